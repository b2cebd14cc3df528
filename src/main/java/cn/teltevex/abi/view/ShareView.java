/*
 * A share panel that sends one web page, made of a title, description, link and thumbnail image,
 * to QQ friends, WeChat friends or WeChat Moments. setData loads that content and creates the
 * WeChat and QQ API objects, so it must run before any share button is tapped. WeChat shares fetch
 * the thumbnail on a background thread and report failures through handler as a toast. Success is
 * signalled by the QQ listener or by a WeChat success broadcast, which is received only while the
 * view is attached. It closes the panel through ShareViewListener and shows a SuccessDialog for
 * two seconds.
 */
package cn.teltevex.abi.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.R;
import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.home.Util;
import cn.teltevex.abi.util.ShareToastUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ShareView extends LinearLayout {
    private String TAG = ShareView.class.getSimpleName();
    private Context mContext;
    private IWXAPI wxapi;
    /**
     * The share content fields are static, so values written by setData are shared by every
     * ShareView and remain for later instances.
     */
    private static String title = "ABI知未来";
    private static String description = "超过十亿人使用的手机应用\n支持发送语音短信、视频、图片和文字\n可以群聊，仅耗少量流量，适合大部分智能手机\n免费下载\n";
    private static String url = "http://203.0.113.71/";
    private static String imgUrl = "https://ss3.bdstatic.com/70cFv8Sh_Q1YnxGkpoWK1HF6hhy/it/u=3503120487,1984942156&fm=27&gp=0.jpg";

    /**
     * Created on the thread that builds the view. It turns strings sent from the thumbnail thread
     * into toasts on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                String message = (String) msg.obj;
                toastShow(message);
            } catch (Exception e) {
                Log.i(TAG, "handleMessage error: " + e.getMessage());
            }
        }
    };
    //****************QQ接口******************//
    private Tencent mTencent;
    /**
     * QQ分享回调
     */
    public IUiListener qqShareListener = new MyIUiListener() {
        @Override
        public void onComplete(Object response) {
            super.onComplete(response);
        }
    };

    /**
     * 监听微信分享是否成功
     */
    BroadcastReceiver WXReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the success action is acted on, and it is also the only action that the filter
            // registered in onAttachedToWindow admits.
            String action = intent.getAction();
            if (ABIApplication.WXSHARE_ACTION_SUCCESS.equals(action)) {
                dialogShow("分享成功", true);
            }
        }
    };

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.view_share, this, true);
        ButterKnife.bind(view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter(ABIApplication.WXSHARE_ACTION_SUCCESS);//微信分享成功广播
        // Registered on every attach; it is paired with the unregister in
        // onDetachedFromWindow.
        mContext.registerReceiver(WXReceiver, intentFilter);
    }


    /**
     * Example: "T|D|link|img" sets all four fields. A shorter string such as "T|D" sets the title
     * and description, then the out-of-range index at data[2] is swallowed, so url and imgUrl keep
     * their previous values. A null info changes none of them. The API objects and the listener
     * are set up in every case.
     */
    public void setData(String info, ShareViewListener shareViewListener) {
        try {
            String[] data = info.split("\\|");
            title = data[0];
            description = data[1];
            url = data[2];
            imgUrl = data[3];
        } catch (Exception e) {
        }
        wxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
        wxapi.registerApp("YOUR_WX_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        this.shareViewListener = shareViewListener;
    }

    @OnClick({R.id.blank_area, R.id.QQHY_Share, R.id.WXHY_Share, R.id.WXPYQ_Share})
    void onViewClick(View view) {
        switch (view.getId()) {
            // Tapping outside the share buttons only asks the owner to dismiss the panel.
            case R.id.blank_area:
                if (shareViewListener != null) {
                    shareViewListener.onDismiss();
                }
                break;
            case R.id.QQHY_Share:
                QQShareWebPage();
                break;
            case R.id.WXHY_Share:
                WXShareWebPage(SHARE_WXHY);
                break;
            case R.id.WXPYQ_Share:
                WXShareWebPage(SHARE_WXPYQ);
                break;
        }
    }

    private void toastShow(String message) {
        ShareToastUtils.makeText(mContext, message, 0).show();
    }

    /**
     * Does nothing when isSuccess is false. Otherwise it closes the panel first, then shows the
     * dialog and dismisses it 2000 ms later through a Handler on the calling thread's looper.
     */
    private void dialogShow(String message, boolean isSuccess) {
        if (isSuccess) {
            if (shareViewListener != null) {
                shareViewListener.onDismiss();
            }
            final SuccessDialog dialog = new SuccessDialog(mContext);
            dialog.setMessage(message);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 2000);
        }
    }

    /**
     * Scene codes passed from onViewClick to WXShareWebPage and then on to SendReq.
     */
    private final static int SHARE_WXPYQ = 1;
    private final static int SHARE_WXHY = 2;

    //***************微信分享***************//
    private void WXShareWebPage(final int code) {
        // Stops with a toast if WeChat is not installed or if its supported API level is below the
        // SDK's own.
        if (!wxapi.isWXAppInstalled()) {
            toastShow("请先安装微信应用");
            return;
        } else if (wxapi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.SDK_INT) {
            toastShow("请先更新微信应用");
            return;
        }
        Log.i(TAG, "WXShareWebPage: " + code);
        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The thumbnail download runs here because network access must stay off the main thread.
        // The share request is then sent from this thread as well.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //设置缩略图
                    URL url = new URL(imgUrl);
                    InputStream inputStream = url.openStream();
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    if (bitmap == null) {
                        throw new IOException("image decode failed");
                    }
                    // Scales the decoded image to 120 by 150 pixels and recycles the full-size
                    // bitmap, since only the small copy goes into thumbData.
                    Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 120, 150, true);
                    bitmap.recycle();
                    msg.thumbData = Util.bmpToByteArray(thumbBitmap, true);
                    SendReq(msg, code, "webpage");
                } catch (IOException e) {
                    Message message = new Message();
                    message.obj = "图片地址不存在";
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    // 请求过程
    private void SendReq(WXMediaMessage msg, int st, String req) {
        Log.i(TAG, "SendReq: " + msg.title);
        SendMessageToWX.Req re = new SendMessageToWX.Req();
        re.transaction = buildTransaction(req); // transaction字段用于唯一标识
        // 发送的消息对象
        re.message = msg;
        // Code 1 selects Moments and code 2 a friend chat. Any other value leaves scene at the
        // request's default.
        if (st == SHARE_WXPYQ) {
            re.scene = SendMessageToWX.Req.WXSceneTimeline; // 发送给朋友圈
        } else if (st == SHARE_WXHY) {
            re.scene = SendMessageToWX.Req.WXSceneSession; // 发送给好友
        }
        // 调用api接口发送数据到微信
        wxapi.sendReq(re);
    }

    private String buildTransaction(String type) {
        // "webpage" gives "webpage" followed by the current time in milliseconds; null gives only
        // the time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //******************QQ分享**************//
    private void QQShareWebPage() {
        // Same install check as for WeChat. The content then goes into a Bundle under QQ's keys,
        // with the host HomeActivity as the calling activity.
        if (!mTencent.isQQInstalled(mContext)) {
            toastShow("请先安装QQ应用");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", description);
        bundle.putString("targetUrl", url);
        bundle.putString("imageUrl", imgUrl);
        bundle.putInt("req_type", 1);
        mTencent.shareToQQ((HomeActivity) mContext, bundle, qqShareListener);
    }

    /**
     * QQ分享回调
     */
    private class MyIUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            dialogShow("分享成功", true);
        }

        /**
         * Errors and cancellations do nothing, so the panel stays open and no message is shown.
         */
        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    }

    private ShareViewListener shareViewListener;

    public interface ShareViewListener {
        void onDismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(TAG, "onDetachedFromWindow: ");
        // unregisterReceiver throws if the receiver is not registered, and that exception is
        // ignored here.
        try {
            mContext.unregisterReceiver(WXReceiver);
        } catch (Exception e) {
        }
    }
}
