package cn.teltevex.abi.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;

import cn.teltevex.abi.util.MyTextWatcher;

/**
 * An input that refuses emoji: any typed or pasted is taken out again. It works as a text
 * watcher, so callers stay free to set their own input filters.
 */
public class ContainsEmojiEditText extends AppCompatEditText {

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        MyTextWatcher.addEditWatch(this, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // A delete calls this watcher again, which takes out the next one.
                for (int i = 0; i < s.length(); i++) {
                    int type = Character.getType(s.charAt(i));
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        s.delete(i, i + 1);
                        return;
                    }
                }
            }
        });
    }
}
