/*
 * Forwards only the after-change step of an EditText's text watcher to a one-method listener. The
 * before and during callbacks stay empty, so the listener sees the whole edited text once per
 * change.
 */
package cn.teltevex.abi.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Hands an EditText's afterTextChanged to a one-method listener.
 */
public class MyTextWatcher {

    public static void addEditWatch(EditText editText, final WatcherListener listener) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs again after any edit the listener makes to s, because s is the live
                // buffer.
                listener.afterTextChanged(s);
            }
        });
    }

    public interface WatcherListener {
        void afterTextChanged(Editable s);
    }
}
