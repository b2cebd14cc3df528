/*
 * Shows AlertDialogs that explain missing permissions and offer a shortcut to the app's system
 * settings page. The varargs overload turns each permission string into a group code with
 * getPermissionType, which checks the group arrays in a fixed order. It then turns that code into
 * a bracketed Chinese label with getTrueMessage and joins the distinct labels into one message.
 * Both overloads wire their negative button to startSystemPermissionActivity and their positive
 * button to a plain dismiss, so the button meant to open settings must be passed as the negative
 * one.
 */
package cn.teltevex.afframework.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import cn.teltevex.afframework.R;

/**
 * PermissionDialogUtil
 * 权限dialog
 */
public class PermissionDialogUtil {

    /**
     * 权限请求dialog
     * @param context
     * @param title
     * @param message
     * @param negtorStr
     * @param positiveStr
     */
    public static void showPermissionDialog(final Context context,
                                            int title, int message, int negtorStr, int positiveStr) {
        // Title, message and both button labels are string resource ids, not text; the dialog uses
        // the library's AppCompatDialog style.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppCompatDialog);
        dialog.setTitle(title).setMessage(message)
                .setNegativeButton(negtorStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //进入设置
                        startSystemPermissionActivity(context);
                    }
                })
                .setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 权限申请需要 但有被拒 弹出弹窗
     */
    public static void showPermissionDialog(final Context context, String... permissions) {
        // The message starts with this fixed prefix and gets its suffix after the loop, so an
        // empty permissions array still yields the prefix directly followed by the suffix.
        String message = "该应用需要:";
        // Each group label is appended only once, so READ_SMS and SEND_SMS yield " [短信] "
        // once.
        for (int i = 0; i < permissions.length; i++) {
            // An unrecognised permission maps to -1, getTrueMessage then returns the empty string,
            // and since every string contains the empty string nothing is appended for it.
            String label = getTrueMessage(getPermissionType(permissions[i]), "");
            if (!message.contains(label)) {
                message += label;
            }
        }
        // Example: CAMERA then RECORD_AUDIO gives the prefix, " [相机] ", " [麦克风] " and then 权限。, so
        // adjacent labels end up separated by two spaces.
        message = message + "权限。";
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppCompatDialog);
        dialog.setTitle("").setMessage(message)
                .setNegativeButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //进入设置
                        startSystemPermissionActivity(context);
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Permission groups used to pick a label; a permission not listed in any of these arrays gets
     * no label in the message.
     */
    private static String[] PHONE_PERMISSION = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS};
    private static String[] SMS_PERMISSION = {Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS};
    private static String[] STORAGE_PERMISSION = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA};
    private static String[] CONTACTS_PERMISSION = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS};
    private static String[] LOCATION_PERMISSION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private static String[] CALENDAR_PERMISSION = {Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR};
    private static String[] MICROPHONE_PERMISSION = {Manifest.permission.RECORD_AUDIO};
    private static String[] SENSORS_PERMISSION = {Manifest.permission.BODY_SENSORS};

    /**
     * Group codes shared by getPermissionType and getTrueMessage; they must stay distinct from
     * each other and from the -1 returned for unknown permissions, or a permission would get the
     * wrong label.
     */
    private static int PHONE_PERMISSION_NUM = 1;
    private static int SMS_PERMISSION_NUM = 2;
    private static int STORAGE_PERMISSION_NUM = 3;
    private static int CAMERA_PERMISSION_NUM = 4;
    private static int CONTACTS_PERMISSION_NUM = 5;
    private static int LOCATION_PERMISSION_NUM = 6;
    private static int CALENDAR_PERMISSION_NUM = 7;
    private static int MICROPHONE_PERMISSION_NUM = 8;
    private static int SENSORS_PERMISSION_NUM = 9;

    /**
     * 根据value获取权限类型
     *
     * @param permission 权限
     * @return
     */
    private static int getPermissionType(String permission) {

        // Checks run in a fixed order and the first matching group wins, so a permission added to
        // two arrays would take the earlier group's code.
        if (isPhoneType(permission)) {

            return PHONE_PERMISSION_NUM;
        } else if (isSMSType(permission)) {

            return SMS_PERMISSION_NUM;
        } else if (isSTORAGEType(permission)) {

            return STORAGE_PERMISSION_NUM;
        } else if (isCAMERAType(permission)) {

            return CAMERA_PERMISSION_NUM;
        } else if (isCONTACTSType(permission)) {

            return CONTACTS_PERMISSION_NUM;
        } else if (isLOCATIONType(permission)) {

            return LOCATION_PERMISSION_NUM;
        } else if (isCALENDARType(permission)) {

            return CALENDAR_PERMISSION_NUM;
        } else if (isMICROPHONEType(permission)) {

            return MICROPHONE_PERMISSION_NUM;
        } else if (isSENSORSType(permission)) {

            return SENSORS_PERMISSION_NUM;
        }
        // -1 matches no branch in getTrueMessage, which is how unknown permissions produce an
        // empty label.
        return -1;
    }

    /**
     * 是否为传感器权限
     *
     * @param permission
     * @return
     */
    private static boolean isSENSORSType(String permission) {

        // Each is*Type helper follows this pattern: a linear scan of one group array that stops at
        // the first exact, case-sensitive match.
        boolean bool = false;

        for (int i = 0; i < SENSORS_PERMISSION.length; i++) {

            // equals is called on the array element, so a null permission just yields false here
            // instead of throwing.
            if ((SENSORS_PERMISSION[i]).equals(permission)) {

                bool = true;
                break;
            }
        }

        return bool;
    }

    /**
     * 是否为麦克风权限
     *
     * @param permission
     * @return
     */
    private static boolean isMICROPHONEType(String permission) {

        boolean bool = false;

        for (int i = 0; i < MICROPHONE_PERMISSION.length; i++) {

            if ((MICROPHONE_PERMISSION[i]).equals(permission)) {

                bool = true;
                break;
            }
        }

        return bool;
    }

    /**
     * 是否为日历权限
     *
     * @param permission
     * @return
     */
    private static boolean isCALENDARType(String permission) {

        boolean bool = false;

        for (int i = 0; i < CALENDAR_PERMISSION.length; i++) {

            if ((CALENDAR_PERMISSION[i]).equals(permission)) {

                bool = true;
                break;
            }
        }

        return bool;
    }

    /**
     * 是否为定位权限
     *
     * @param permission
     * @return
     */
    private static boolean isLOCATIONType(String permission) {

        boolean bool = false;

        for (int i = 0; i < LOCATION_PERMISSION.length; i++) {

            if ((LOCATION_PERMISSION[i]).equals(permission)) {

                bool = true;
                break;
            }
        }

        return bool;
    }

    /**
     * 是否为通讯录权限
     *
     * @param permission
     * @return
     */
    private static boolean isCONTACTSType(String permission) {

        boolean bool = false;

        for (int i = 0; i < CONTACTS_PERMISSION.length; i++) {

            if ((CONTACTS_PERMISSION[i]).equals(permission)) {

                bool = true;
                break;
            }
        }

        return bool;
    }

    /**
     * 是否为相机权限 CAMERA
     *
     * @param permission
     * @return
     */
    private static boolean isCAMERAType(String permission) {

        boolean bool = false;

        for (int i = 0; i < CAMERA_PERMISSION.length; i++) {

            if ((CAMERA_PERMISSION[i]).equals(permission)) {

                bool = true;
                break;
            }
        }

        return bool;
    }

    /**
     * 是否为存储权限STORAGE
     *
     * @param permission
     * @return
     */
    private static boolean isSTORAGEType(String permission) {

        boolean bool = false;

        for (int i = 0; i < STORAGE_PERMISSION.length; i++) {

            if ((STORAGE_PERMISSION[i]).equals(permission)) {

                bool = true;
                break;
            }
        }

        return bool;
    }

    /**
     * 是否为短信权限SMS
     *
     * @param permission
     * @return
     */
    private static boolean isSMSType(String permission) {

        boolean bool = false;

        for (int i = 0; i < SMS_PERMISSION.length; i++) {

            if ((SMS_PERMISSION[i]).equals(permission)) {

                bool = true;
                break;
            }
        }

        return bool;
    }

    /**
     * 是否为电话权限phone
     *
     * @param permission
     * @return
     */
    private static boolean isPhoneType(String permission) {

        boolean bool = false;

        for (int i = 0; i < PHONE_PERMISSION.length; i++) {

            if ((PHONE_PERMISSION[i]).equals(permission)) {

                bool = true;
                break;
            }
        }

        return bool;
    }

    /**
     * 拼接权限名称
     *
     * @param message
     * @param permissionType 权限类型
     * @return
     */
    private static String getTrueMessage(int permissionType, String message) {
        // Appends a space-padded bracketed label to the given message; an unknown code leaves
        // message unchanged. The varargs dialog always passes an empty string, so the result is
        // the bare label, e.g. code 4 gives " [相机] ".
        if (permissionType == PHONE_PERMISSION_NUM) {

            message += " [" + "电话" + "] ";
        } else if (permissionType == SMS_PERMISSION_NUM) {

            message += " [" + "短信" + "] ";
        } else if (permissionType == STORAGE_PERMISSION_NUM) {

            message += " [" + "存储" + "] ";
        } else if (permissionType == CAMERA_PERMISSION_NUM) {

            message += " [" + "相机" + "] ";
        } else if (permissionType == CONTACTS_PERMISSION_NUM) {

            message += " [" + "通讯录" + "] ";
        } else if (permissionType == LOCATION_PERMISSION_NUM) {

            message += " [" + "定位" + "] ";
        } else if (permissionType == CALENDAR_PERMISSION_NUM) {

            message += " [" + "日历" + "] ";
        } else if (permissionType == MICROPHONE_PERMISSION_NUM) {

            message += " [" + "麦克风" + "] ";
        } else if (permissionType == SENSORS_PERMISSION_NUM) {

            message += " [" + "身体传感器" + "] ";
        }

        return message;
    }

    /**
     * 跳至系统权限设置界面
     */
    private static void startSystemPermissionActivity(Context context) {

        Intent intent = new Intent();
        // ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI opens this app's own details
        // page in system Settings, where its permissions can be toggled.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is required when the context is not an Activity, such as an application
        // context; NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back
        // stack and the recent-apps list once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
}
