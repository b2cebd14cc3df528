/*
 * A Button that loads its typeface from the bundled asset font file in every constructor; the
 * layout editor preview skips loading and keeps the default font.
 */
package cn.teltevex.abi.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CusFntButton extends Button {
    public CusFntButton(Context context) {
        super(context);
        init();
    }

    public CusFntButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CusFntButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            // A new Typeface is read from assets for each button created.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "static/font/hlt.ttf");
            setTypeface(tf);
        }
    }
}
