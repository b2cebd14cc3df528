/*
 * Inflates a prompt from view_video_flow into itself and shows how many megabytes of mobile data
 * playback would use. A tap on llFlowPlay first calls the listener given to setFlowNum, then asks
 * HomeActivity's page script to start the video. NoWifiPlayView_ViewBinding attaches that click
 * handler, and the view's context must be a HomeActivity.
 */
package cn.teltevex.abi.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.teltevex.abi.R;
import cn.teltevex.abi.home.HomeActivity;

public class NoWifiPlayView extends LinearLayout {
    /**
     * The context this instance was created with.
     */
    private Context mContext;
    @BindView(R.id.txtFlowPlay)
    TextView txtFlowPlay;

    public NoWifiPlayView(Context context) {
        this(context, null);
    }

    public NoWifiPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.view_video_flow, this, true);
        // inflate with attachToRoot true returns this view, so this call binds the view's own
        // field and click handler.
        ButterKnife.bind(view);
    }

    private MyListener mListener;
    /**
     * Example: length "35" shows "35M流量". Each call replaces the listener; with null, a tap only
     * starts playback.
     */
    public void setFlowNum(String length, MyListener listener){
        if (txtFlowPlay != null){
            txtFlowPlay.setText(length + "M流量");
        }
        mListener = listener;
    }

    @OnClick({R.id.llFlowPlay})
    void viewClick(View view){
        switch (view.getId()){
            case R.id.llFlowPlay:
                if (mListener != null){
                    mListener.onDismiss();
                }
                //进行流量播放视频
                ((HomeActivity)mContext).callJSFunc("onStartVideoPlay", "");
                break;
        }
    }

    public interface MyListener{
        void onDismiss();
    }
}
