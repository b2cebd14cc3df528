package cn.teltevex.abi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;
import cn.teltevex.abi.login.EventLogin;
import cn.teltevex.abi.util.KeyboardChangeListener;

/**
 * Base of the app's native screens: binds the layout's views after setContentView, tells
 * onSoftKeyboardChange when the soft keyboard shows or hides, and hears EventLogin on the main
 * thread while the screen lives. The bindings stay until the screen is gone: screens read their
 * fields after super.onDestroy (LoginForgetActivity's returnData).
 */
public class CustomSizeActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
        new KeyboardChangeListener(this).setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                onSoftKeyboardChange();
            }

            @Override
            public void onKeyboardChange() {
            }
        });
    }

    protected void onSoftKeyboardChange() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEventBus(EventLogin eventLogin) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
