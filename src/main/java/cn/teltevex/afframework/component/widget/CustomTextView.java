/*
 * A text view that keeps AppCompatTextView's behavior unchanged; the icon it shows is whatever
 * text is set.
 */
package cn.teltevex.afframework.component.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 工具条图标：以文字显示的图标，文字由setText设置
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
