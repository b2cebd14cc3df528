/*
 * Builds a PopupWindow that offers attachment sources (camera photo, image picker, any-file
 * picker, audio recording, video capture, drawing and a screen-record entry) for either an
 * Activity or a support Fragment host. A host sets it up through one of the long constructors or
 * the nested Builder. Either path stores per-source flags and request codes, then initView
 * inflates the layout, hides disabled buttons and wires one shared click listener to the anchor
 * view and the popup buttons. Clicking the anchor shows the popup at the bottom. Clicking a source
 * dismisses it, requests runtime permissions where needed and launches an intent through the
 * host's startActivityForResult, so results come back with the caller's request code.
 * onRequestPermissionsResult lets the host relaunch the camera or audio flow for a matching code.
 */
package cn.teltevex.afframework.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.a12study.drawing.DrawingActivity;
import cn.teltevex.afframework.R;
import cn.teltevex.afframework.permission.PermissionDialogUtil;
import cn.teltevex.afframework.permission.RxPermissions;
import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.utils.AppInfoUtil;
import cn.teltevex.aflibraries.utils.Logger;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AttachmentPopWindow {

    private Logger logger = Logger.getLogger();
    /**
     * Host kind kept in type; every inflate and launch branches on it, so results go back through
     * Activity.startActivityForResult or Fragment.startActivityForResult.
     */
    private static final int TYPE_FRAGMENT = 1;
    private static final int TYPE_ACTIVITY = 2;

    /**
     * Stays 0 only on the private constructor path until a Builder constructor assigns it; the
     * public constructors and both Builder constructors always set it.
     */
    private int type = 0;
    private Activity activity = null;
    private Fragment fragment = null;
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * Anchor view: initView gives it the shared listener, and its id is cached in viewID so
     * onClick can tell an anchor click from a popup button click.
     */
    private View view = null;
    private int viewID = 0;
    /**
     * Created only by initView, and only when at least one source is enabled; the show, dismiss
     * and click paths null-check it, so with nothing enabled the object does nothing visible.
     */
    private PopupWindow popupWindow = null;

    /**
     * Per-source flags: each true flag keeps that button visible in initView and adds one to
     * getShowCount. drawingStatus has no constructor parameter, so only Builder.addDrawing sets
     * it.
     */
    private Boolean cameraStatus = false;
    private Boolean dcimStatus = false;
    private Boolean fileStatus = false;
    private Boolean audioStatus = false;
    private Boolean videoStatus = false;
    private Boolean recordScreenStatus = false;
    private Boolean drawingStatus = false;

    /**
     * Codes handed to startActivityForResult so the host's onActivityResult can tell sources
     * apart; codes for sources never added stay 0.
     */
    private int cameraReqCode = 0;
    private int dcimReqCode = 0;
    private int fileReqCode = 0;
    private int audioReqCode = 0;
    private int videoReqCode = 0;
    private int recordScreenReqCode = 0;
    private int drawingReqCode = 0;


    /**
     * Path the camera app is asked to write the photo to; when it is null or empty, EXTRA_OUTPUT
     * is not set and the camera app decides how to deliver the result.
     */
    private String cameraFile = null;

    /**
     * Used only by Builder, which fills the fields directly and calls initView from create().
     */
    private AttachmentPopWindow() {
    }

    /**
     * Activity host: the popup is inflated with the activity's LayoutInflater and results return
     * to the activity. attachmentView must be non-null because its id is read here.
     */
    public AttachmentPopWindow(Activity activity, View attachmentView, Boolean cameraStatus, int cameraReqCode, String cameraFile, Boolean dcimStatus, int dcimReqCode, Boolean fileStatus, int fileReqCode, Boolean audioStatus, int audioReqCode, Boolean videoStatus, int videoReqCode, Boolean recordScreenStatus, int recordScreenReqCode) {
        this.type = TYPE_ACTIVITY;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.view = attachmentView;
        this.viewID = attachmentView.getId();
        this.cameraStatus = cameraStatus;
        this.dcimStatus = dcimStatus;
        this.fileStatus = fileStatus;
        this.audioStatus = audioStatus;
        this.videoStatus = videoStatus;
        this.recordScreenStatus = recordScreenStatus;

        this.cameraReqCode = cameraReqCode;
        this.dcimReqCode = dcimReqCode;
        this.fileReqCode = fileReqCode;
        this.audioReqCode = audioReqCode;
        this.videoReqCode = videoReqCode;
        this.recordScreenReqCode = recordScreenReqCode;

        this.cameraFile = cameraFile;

        // initView reads the flags assigned above, so it has to run last.
        initView();
    }

    /**
     * Fragment host: inflater builds the popup layout, activity is taken from the fragment for
     * permission requests and dialogs, and results return to the fragment.
     */
    public AttachmentPopWindow(Fragment fragment, LayoutInflater inflater, View attachmentView, Boolean cameraStatus, int cameraReqCode, String cameraFile, Boolean dcimStatus, int dcimReqCode, Boolean fileStatus, int fileReqCode, Boolean audioStatus, int audioReqCode, Boolean videoStatus, int videoReqCode, Boolean recordScreenStatus, int recordScreenReqCode) {
        this.type = TYPE_FRAGMENT;
        this.fragment = fragment;
        // With a null fragment, activity and context stay null and every fragment launch branch is
        // skipped by its fragment != null check.
        if (fragment != null) {
            this.activity = fragment.getActivity();
            this.context = fragment.getActivity().getApplicationContext();
        }
        this.inflater = inflater;
        this.view = attachmentView;
        this.viewID = attachmentView.getId();
        this.cameraStatus = cameraStatus;
        this.dcimStatus = dcimStatus;
        this.fileStatus = fileStatus;
        this.audioStatus = audioStatus;
        this.videoStatus = videoStatus;
        this.recordScreenStatus = recordScreenStatus;

        this.cameraReqCode = cameraReqCode;
        this.dcimReqCode = dcimReqCode;
        this.fileReqCode = fileReqCode;
        this.audioReqCode = audioReqCode;
        this.videoReqCode = videoReqCode;
        this.recordScreenReqCode = recordScreenReqCode;

        this.cameraFile = cameraFile;

        initView();
    }

    /**
      * description : 初始化布局
      */
    public void initView() {

        // Returns before any listener is attached when no source is enabled, so the anchor click
        // then does nothing and popupWindow stays null.
        if (getShowCount() == 0) {
            logger.e("没有需要显示的数据");
            return;
        }

        // The anchor shares the popup's listener; onClick recognises it by viewID and shows the
        // popup.
        view.setOnClickListener(clickListener);
        //1.加载布局
        View contentView = null;
        if (type == TYPE_ACTIVITY) {
            // Null root because PopupWindow supplies its own container; attachToRoot false leaves
            // the inflated view detached.
            contentView = activity.getLayoutInflater().inflate(R.layout.popwindow_attachment, null, false);
        } else if (type == TYPE_FRAGMENT) {
            contentView = inflater.inflate(R.layout.popwindow_attachment, null, false);
        } else {
            logger.e("错误数据");
            return;
        }
        // A tap on the content area outside any button reaches the listener's final branch and
        // dismisses the popup, unless its id equals one of the handled ids.
        contentView.setOnClickListener(clickListener);

        // Full screen width, height fitted to the visible buttons; the final true makes the window
        // focusable so it receives key events such as Back.
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //设置背景图片，点击非PopupWindow的时候会消失。
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(cd);

        // Ids are looked up in popwindow_attachment; if one were absent the setOnClickListener
        // calls below would throw NullPointerException.
        Button btnCamera = (Button) contentView.findViewById(R.id.btnCamera);
        Button btnDCIM = (Button) contentView.findViewById(R.id.btnDCIM);
        Button btnFile = (Button) contentView.findViewById(R.id.btnFile);
        Button btnAudio = (Button) contentView.findViewById(R.id.btnAudio);
        Button btnVideo = (Button) contentView.findViewById(R.id.btnVideo);
        Button btnRecordScreen = (Button) contentView.findViewById(R.id.btnRecordScreen);
        Button btnDrawing = (Button) contentView.findViewById(R.id.btnDrawing);
        Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);

        btnCamera.setOnClickListener(clickListener);
        btnDCIM.setOnClickListener(clickListener);
        btnFile.setOnClickListener(clickListener);
        btnAudio.setOnClickListener(clickListener);
        btnVideo.setOnClickListener(clickListener);
        btnRecordScreen.setOnClickListener(clickListener);
        btnDCIM.setOnClickListener(clickListener);
        btnDrawing.setOnClickListener(clickListener);
        // Cancel has no branch of its own in onClick; its id falls through to the final else,
        // which only dismisses.
        btnCancel.setOnClickListener(clickListener);

        // Only disabled sources are changed here; GONE also frees their space, so with camera and
        // file enabled the WRAP_CONTENT popup shrinks to those two plus Cancel.
        if (!cameraStatus) {
            btnCamera.setVisibility(View.GONE);
        }
        if (!dcimStatus) {
            btnDCIM.setVisibility(View.GONE);
        }
        if (!fileStatus) {
            btnFile.setVisibility(View.GONE);
        }
        if (!audioStatus) {
            btnAudio.setVisibility(View.GONE);
        }
        if (!videoStatus) {
            btnVideo.setVisibility(View.GONE);
        }
        if (!recordScreenStatus) {
            btnRecordScreen.setVisibility(View.GONE);
        }
        if (!drawingStatus) {
            btnDrawing.setVisibility(View.GONE);
        }
    }

    /**
     * Single handler for the anchor, the popup content and the popup buttons, dispatching on the
     * clicked view's id. The anchor id is tested first, so if the anchor shared an id with a popup
     * button the anchor branch would win.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == viewID) {/*点击了附件按钮*/
                View subView = null;
                if (type == TYPE_ACTIVITY) {
                    // showAtLocation needs a view attached to the host window for its token; the
                    // first child of android.R.id.content is the host's own layout root.
                    ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    subView = rootView.getChildAt(0);
                } else if (type == TYPE_FRAGMENT) {
                    ViewGroup rootView = (ViewGroup) fragment.getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                    subView = rootView.getChildAt(0);
                } else {
                    logger.e("错误数据");
                }

                // Skips when the popup is already showing, when it was never built, and when the
                // content root has no child yet.
                if (popupWindow != null && !popupWindow.isShowing() && subView != null) {
                    popupWindow.showAtLocation(subView, Gravity.BOTTOM, 0, 0);
                }

            } else if (id == R.id.btnCamera) {/*相机*/
                // Dismissed before the request so the popup is gone whether the permission dialog
                // or the camera app appears next.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                //存在动态权限
                RxPermissions.getInstance(activity).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // granted is one Boolean covering CAMERA and WRITE_EXTERNAL_STORAGE
                        // together; observeOn(mainThread) above keeps this callback on the UI
                        // thread, which startActivityForResult and the dialog need. False shows
                        // the permission dialog for the same pair.
                        if (granted) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // 指定了拍照文件路径时，设置输出位置
                            if (cameraFile != null && !cameraFile.isEmpty()) {
                                File cameraFileObj = new File(cameraFile);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri imageUri = FileProvider.getUriForFile(AFApplication.applicationContext,AppInfoUtil.getInstance().getPackageName() + ".fileprovider",cameraFileObj);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                }else{
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFileObj));
                                }
                            }

                            // Result returns with cameraReqCode to whichever host built the popup;
                            // with an unknown type or a null host nothing starts.
                            if (type == TYPE_ACTIVITY && activity != null)
                                activity.startActivityForResult(intent, cameraReqCode);

                            else if (type == TYPE_FRAGMENT && fragment != null) {
                                fragment.startActivityForResult(intent, cameraReqCode);
                            }
                        } else {
                            PermissionDialogUtil.showPermissionDialog(activity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                });

            } else if (id == R.id.btnDCIM) {/*相册*/
                //存在动态权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // READ_EXTERNAL_STORAGE was introduced in API 16 (JELLY_BEAN), so the runtime
                    // request is made only from that level up.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    RxPermissions.getInstance(activity).request(Manifest.permission.READ_EXTERNAL_STORAGE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted) {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                if (type == TYPE_ACTIVITY && activity != null) {
                                    activity.startActivityForResult(intent, dcimReqCode);
                                } else if (type == TYPE_FRAGMENT && fragment != null) {
                                    fragment.startActivityForResult(intent, dcimReqCode);
                                }
                            } else {
                                PermissionDialogUtil.showPermissionDialog(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                            }
                        }
                    });
                } else {
                    // Below API 16 there is no such permission to request, so the picker starts at
                    // once and the popup is dismissed afterwards.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    if (type == TYPE_ACTIVITY && activity != null) {
                        activity.startActivityForResult(intent, dcimReqCode);
                    } else if (type == TYPE_FRAGMENT && fragment != null) {
                        fragment.startActivityForResult(intent, dcimReqCode);
                    }
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            } else if (id == R.id.btnFile) {/*文件*/
                //存在动态权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    RxPermissions.getInstance(activity).request(Manifest.permission.READ_EXTERNAL_STORAGE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted) {
                                // 设置类型
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                intent.addCategory(Intent.CATEGORY_OPENABLE);

                                if (type == TYPE_ACTIVITY && activity != null) {
                                    // createChooser forces the system chooser titled with
                                    // please_select_file; the fragment branch also reads that
                                    // title through activity.
                                    activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.please_select_file)), fileReqCode);
                                } else if (type == TYPE_FRAGMENT && fragment != null) {
                                    fragment.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.please_select_file)), fileReqCode);
                                }
                            } else {
                                PermissionDialogUtil.showPermissionDialog(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                            }
                        }
                    });
                } else {

                    // 设置类型
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    if (type == TYPE_ACTIVITY && activity != null) {
                        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.please_select_file)), fileReqCode);
                    } else if (type == TYPE_FRAGMENT && fragment != null) {
                        fragment.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.please_select_file)), fileReqCode);
                    }
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }

            } else if (id == R.id.btnAudio) {/*录音*/
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                //存在动态权限
                RxPermissions.getInstance(activity).request(Manifest.permission.RECORD_AUDIO).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // Explicit intent to AudioRecordActivity in this package; the fragment
                        // branch builds it from fragment.getContext().
                        if (granted) {
                            Intent intent = null;
                            if (type == TYPE_ACTIVITY && activity != null) {
                                intent = new Intent(activity, AudioRecordActivity.class);
                                activity.startActivityForResult(intent, audioReqCode);
                            } else if (type == TYPE_FRAGMENT && fragment != null) {
                                intent = new Intent(fragment.getContext(), AudioRecordActivity.class);
                                fragment.startActivityForResult(intent, audioReqCode);
                            }
                        } else {
                            PermissionDialogUtil.showPermissionDialog(activity, Manifest.permission.RECORD_AUDIO);
                        }
                    }
                });
            } else if (id == R.id.btnVideo) {/*视频*/
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                //存在动态权限
                RxPermissions.getInstance(activity).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            // Per MediaStore, quality 0 asks for low quality and 1 for high.
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                            // Duration limit is in seconds: 120 caps a clip at two minutes.
                            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120);
                            // Size limit is in bytes: 1024L * 1024 * 15 = 15,728,640, i.e. 15 MiB;
                            // the L makes the product a long, the type this extra is read as.
                            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024L * 1024 * 15);

                            if (type == TYPE_ACTIVITY && activity != null)
                                activity.startActivityForResult(intent, videoReqCode);

                            else if (type == TYPE_FRAGMENT && fragment != null) {
                                fragment.startActivityForResult(intent, videoReqCode);
                            }
                        } else {
                            PermissionDialogUtil.showPermissionDialog(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                        }
                    }
                });

            } else if (id == R.id.btnRecordScreen) {/*录屏*/
                // 录屏不做处理，弹出框保持显示
            } else if (id == R.id.btnDrawing) {/*手绘*/

                // Drawing asks for no permission; DrawingActivity starts first and the popup is
                // dismissed after it.
                if (type == TYPE_ACTIVITY && activity != null) {
                    Intent intent = new Intent(activity, DrawingActivity.class);
                    activity.startActivityForResult(intent, drawingReqCode);
                } else if (type == TYPE_FRAGMENT && fragment != null) {
                    Intent intent = new Intent(fragment.getContext(), DrawingActivity.class);
                    fragment.startActivityForResult(intent, drawingReqCode);
                }

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            } else {
                // Cancel, the content background and any other unmatched id end here and only
                // dismiss.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
    };

    /**
      * description : 获取总共显示的条数
      */
    private int getShowCount(){
        // Counts enabled sources so initView can skip building an empty popup; e.g. camera and
        // dcim enabled gives 2. The screen-record flag counts too, even though its click launches
        // nothing.
        int showCount = 0;
        if(cameraStatus){
            showCount += 1;
        }
        if(dcimStatus){
            showCount += 1;
        }
        if(fileStatus){
            showCount += 1;
        }
        if(audioStatus){
            showCount += 1;
        }
        if(videoStatus){
            showCount += 1;
        }
        if(recordScreenStatus){
            showCount += 1;
        }
        if(drawingStatus){
            showCount += 1;
        }

        return showCount;
    }

    public void showPopwindow(View view) {
        int[] location = new int[2];
        // Screen coordinates of the given view; with CENTER gravity the offsets move the popup
        // from the screen centre, so a view at (40, 800) places it 40 px right and 700 px down
        // from centre.
        view.getLocationOnScreen(location);
        if (popupWindow != null) {
            popupWindow.showAtLocation(view, Gravity.CENTER, location[0], location[1] - 100);
        }
    }

    public void showPopwindowBottom(View view) {
        if (popupWindow != null) {
            // INPUT_METHOD_NOT_NEEDED lets the popup cover the soft keyboard area rather than
            // being moved to fit beside it.
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
      * description : 弹出框消失
      */
    public void dismissPopWindow() {
        // Does nothing when the popup was never built or is already hidden.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
      * description : 成功回调
      */
    public void onRequestPermissionsResult(int requestCode) {
        // For the host to call after a permission result, relaunching the camera or audio flow
        // without asking again. The camera code is compared first, so if both codes are equal, or
        // both still 0, the camera branch runs; any other code is ignored.
        if (requestCode == cameraReqCode) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定了拍照文件路径时，设置输出位置
            if (cameraFile != null && !cameraFile.isEmpty()) {
                File cameraFileObj = new File(cameraFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri imageUri = FileProvider.getUriForFile(AFApplication.applicationContext,AppInfoUtil.getInstance().getPackageName() + ".fileprovider",cameraFileObj);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                }else{
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFileObj));
                }

            }

            if (type == TYPE_ACTIVITY && activity != null)
                activity.startActivityForResult(intent, cameraReqCode);

            else if (type == TYPE_FRAGMENT && fragment != null) {
                fragment.startActivityForResult(intent, cameraReqCode);
            }

            // On this path the popup is dismissed after the launch rather than before it.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else if (requestCode == audioReqCode) {
            Intent intent = null;
            if (type == TYPE_ACTIVITY && activity != null) {
                intent = new Intent(activity, AudioRecordActivity.class);
                activity.startActivityForResult(intent, audioReqCode);
            } else if (type == TYPE_FRAGMENT && fragment != null) {
                intent = new Intent(fragment.getContext(), AudioRecordActivity.class);
                fragment.startActivityForResult(intent, audioReqCode);
            }

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }


    /**
     * Fluent alternative to the long constructors: each add method enables one source and records
     * its request code, and create() builds the popup from whatever was added. Call all add
     * methods before create(), since initView reads the flags only when it runs.
     */
    public static class Builder {
        private AttachmentPopWindow popWindow = new AttachmentPopWindow();

        /**
         * activity and attachmentView must be non-null; both are dereferenced here.
         */
        public Builder(Activity activity, View attachmentView) {
            popWindow.type = TYPE_ACTIVITY;
            popWindow.activity = activity;
            popWindow.context = activity.getApplicationContext();
            popWindow.view = attachmentView;
            popWindow.viewID = attachmentView.getId();
        }

        /**
         * Unlike the Fragment constructor, fragment must be non-null here and already attached,
         * since getActivity() is called on it and the result is dereferenced.
         */
        public Builder(Fragment fragment, LayoutInflater inflater, View attachmentView) {
            popWindow.type = TYPE_FRAGMENT;
            popWindow.fragment = fragment;
            popWindow.inflater = inflater;
            popWindow.activity = fragment.getActivity();
            popWindow.context = fragment.getActivity().getApplicationContext();
            popWindow.view = attachmentView;
            popWindow.viewID = attachmentView.getId();
        }

        /**
         * Every call runs initView again on the same instance, which builds a fresh PopupWindow
         * and replaces the previous one.
         */
        public AttachmentPopWindow create() {
            if (popWindow == null) {
                popWindow = new AttachmentPopWindow();
            }

            popWindow.initView();
            return popWindow;
        }

        /**
         * filePath may be null or empty to leave EXTRA_OUTPUT unset on the capture intent.
         */
        public Builder addCamera(String filePath, int requestCode) {
            popWindow.cameraStatus = true;
            popWindow.cameraReqCode = requestCode;
            popWindow.cameraFile = filePath;
            return this;
        }

        public Builder addDcim(int requestCode) {
            popWindow.dcimStatus = true;
            popWindow.dcimReqCode = requestCode;
            return this;
        }

        public Builder addFile(int requestCode) {
            popWindow.fileStatus = true;
            popWindow.fileReqCode = requestCode;
            return this;
        }

        public Builder addAudio(int requestCode) {
            popWindow.audioStatus = true;
            popWindow.audioReqCode = requestCode;
            return this;
        }

        public Builder addVideo(int requestCode) {
            popWindow.videoStatus = true;
            popWindow.videoReqCode = requestCode;
            return this;
        }

        /**
         * Shows the screen-record button, whose click leaves the popup open and starts nothing.
         */
        public Builder addRecordScreen(int requestCode) {
            popWindow.recordScreenStatus = true;
            popWindow.recordScreenReqCode = requestCode;
            return this;
        }

        /**
         * The only way to enable drawing; the constructors leave drawingStatus false.
         */
        public Builder addDrawing(int requestCode) {
            popWindow.drawingStatus = true;
            popWindow.drawingReqCode = requestCode;
            return this;
        }
    }
}
