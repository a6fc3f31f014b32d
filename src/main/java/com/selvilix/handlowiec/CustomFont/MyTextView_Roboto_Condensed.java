/*
 * A TextView whose three constructors all route into init, which swaps the typeface for the
 * fonts/Lato-Medium.ttf asset. The swap is skipped in the layout editor's edit mode, so previews
 * there keep the default font.
 */
package com.selvilix.handlowiec.CustomFont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView_Roboto_Condensed extends TextView {

    public MyTextView_Roboto_Condensed(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MyTextView_Roboto_Condensed(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyTextView_Roboto_Condensed(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/Lato-Medium.ttf"));
        }
    }
}
