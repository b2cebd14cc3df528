/*
 * Static helpers shared across the app: broadcast action names, phone number checks, soft-keyboard
 * handling, screen-size detection, MD5 hex hashing, the device ID, date formatting and package
 * details. The methods do not depend on each other, apart from the phone check that combines two
 * patterns and the keyboard overload that delegates. The only shared state is the constant strings
 * and the log tag.
 */
package cn.teltevex.abi.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.plugins.InputWindowListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CommonUtil {
    private static String TAG = "CommonUtil";
    public static String ACTION_NETWORK = "cn.teltevex.abi.network.test";
    public static String ACTION_TOKEN_TEST = "cn.teltevex.abi.token.test";
    public static String ACTION_HIDE_TEXT_BOOK = "cn.teltevex.abi.book.hide";
    public static String ACTION_ALARM = "cn.teltevex.abi.alarm.dismiss";
    /**
     * SensorLineService broadcasts each line-tracking sample under this action, with its JSON in
     * the "data" extra.
     */
    public static String ACTION_SENSOR_LINE_DATA = "cn.teltevex.abi.sensor.line.data";
    /**
     * SensorObstacleService broadcasts each obstacle sample under this action, with its JSON in
     * the "data" extra.
     */
    public static String ACTION_SENSOR_OBSTACLE_DATA = "cn.teltevex.abi.sensor.obstacle.data";
    public static String ACTION_CALLJS = "cn.teltevex.abi.engine.jsbridge";
    public static String ACTION_CAMERA_PHOTO = "cn.teltevex.abi.camera.photo";

    /**
     * 功能描述：判断输入的是否是电话号码
     *
     * @return 是否是一个电话号码
     */
    public static boolean isPhoneLegal(String str) throws PatternSyntaxException {
        // The number passes if either the mainland or the Hong Kong pattern matches. A null str
        // throws from Pattern.matcher.
        return isChinaPhoneLegal(str) || isHKPhoneLegal(str);
    }

    /**
     * 中国手机号码可以以13、15、17、18、147开头
     */
    public static boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        // The number must be eleven digits in all: a three-character prefix followed by eight
        // digits. Example: 15412345678 fails because 15[^4] excludes 154, and 17912345678 fails
        // because 17 only allows a third digit of 0 to 8.
        String regExp = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(147))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 香港手机号码8位数，5|6|8|9开头+7位任意数
     */
    public static boolean isHKPhoneLegal(String str) throws PatternSyntaxException {
        // The number must be eight digits starting with 5, 6, 8 or 9. Example: 91234567 passes,
        // while 71234567 and 9123456 fail.
        String regExp = "^(5|6|8|9)\\d{7}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * This overload behaves like the three-argument form, with no listener to notify.
     */
    public static void controlKeyboardLayout(final View root, final View scrollToView) {
        controlKeyboardLayout(root, scrollToView, null);
    }

    /**
     * 当键盘弹出隐藏的时候会 调用此方法。
     *
     * @param root         最外层的layout
     * @param scrollToView 包含EditText的最顶層view，最好是linearlayout
     */
    public static void controlKeyboardLayout(final View root, final View scrollToView, final InputWindowListener listener) {
        // Each call adds another global layout listener, and this method keeps no handle to remove
        // it later.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                //获取root在窗体的可视区域
                root.getWindowVisibleDisplayFrame(rect);
                //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                //若不可视区域高度大于100，则键盘显示
                if (rootInvisibleHeight > 100) {
                    int[] location = new int[2];
                    //获取scrollToView在窗体的坐标
                    scrollToView.getLocationInWindow(location);
                    //计算root滚动高度，使scrollToView在可见区域
                    int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                    // scrollBy is relative, so the overlap is added to any scroll already applied.
                    // Example: a view bottom at 1500 against a visible bottom of 1100 scrolls up
                    // by 400. On the next pass the view's window position includes that scroll, so
                    // the overlap shrinks toward zero.
                    root.scrollBy(0, srollHeight);
                    if (null != listener) {
                        listener.showInputWindow();
                    }
                } else {
                    //键盘隐藏
                    root.scrollTo(0, 0);
                    if (null != listener) {
                        listener.hideInputWindow();
                    }
                }
            }
        });
    }

    public static void showSoftKeyboard(final EditText editText) {//弹出软键盘。
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static void hideInputWindow(Context context, View etg) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(etg.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Activity ctx) {
        //隐藏软键盘
        ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(ctx.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean isInputWindowShow(Context context, View etg) {
        if (context == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive(etg) reports whether etg is the input method's current target view, which is
        // not the same as the keyboard being visible.
        boolean isOpen = imm.isActive(etg);
        return isOpen;
    }


    public static boolean isPhone(Context context) {
        //获取屏幕分辨率   /   ppi(pixel per    inch):像素每英寸
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Each side in inches is its pixels divided by its dots per inch. Example: 1080 px at 400
        // dpi gives 2.7 in, and 1920 px at 400 dpi gives 4.8 in, so the diagonal is sqrt(7.29 +
        // 23.04) ≈ 5.5 in, which counts as a phone.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        // 屏幕尺寸 英寸
        double screenInches = Math.sqrt(x + y);     //勾股定理
        Log.i(TAG, "isPhone screenInches: " + screenInches);
        // A diagonal of seven inches or more counts as not a phone.
        if (screenInches >= 7.0) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * The input bytes use the platform default charset. Each digest byte is made unsigned and
     * padded to two lowercase hex digits, so 0x0a becomes "0a" and -1 becomes 255, or "ff". The
     * result is 32 characters long.
     */
    public static String MD5(String s) {
        String hash = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] mdbytes = md.digest();
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < mdbytes.length; i++) {
                int temp = mdbytes[i];
                if (temp < 0) {
                    temp += 256;
                }
                if (temp < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(temp));
            }
            hash = sb.toString();
            //32位结果
            System.out.println("MD5(" + s + ",32) = " + hash);
            //16位结果，取第9位到第24位
            System.out.println("MD5(" + s + ",16) = " + sb.toString().substring(8, 24));
        } catch (NoSuchAlgorithmException e) {
            System.out.println(e);
        }
        // If MD5 is unavailable, hash keeps its initial empty string and that is returned.
        return hash;

    }

    /**
     * When the lookup throws SecurityException, the empty string is returned; any other exception
     * propagates to the caller.
     */
    public static String getDeviceID() {
        String deviceID = "";
        try {
            TelephonyManager manger = (TelephonyManager) ABIApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            deviceID = manger.getDeviceId();
        } catch (SecurityException e) {
        }
        return deviceID;
    }

    /**
     * 获得现在的时间
     */
    public static String getCurrentTime() {
        // A new formatter is built on each call, since SimpleDateFormat is not thread-safe. It
        // uses the default time zone and a 24-hour clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime = new Date();
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * timpStamp is in milliseconds since the epoch, as the Date constructor expects.
     */
    public static String longToDate(long timpStamp) {//long time
        Date date = new Date(timpStamp);
        SimpleDateFormat formatter_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter_date.format(date);
    }

    public static boolean isNumeric(String str) {
        // The pattern must match the whole string, so "-1" and "1.5" return false, and a null str
        // throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 获取应用程序名称
     */
    public static synchronized String getAppName(Context context) {
        try {
            // Any failure is printed and null is returned instead of the label.
            return  (String)
                    context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 获得版本号
     */
    public static synchronized int getVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // This returns the installed package's versionCode, or 0 if the lookup throws.
            int version = info.versionCode;
           return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
