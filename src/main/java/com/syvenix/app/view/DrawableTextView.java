package com.syvenix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose state (icon on the left, text and text colour) is set in one call.
 */
public class DrawableTextView extends TextView {

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the left icon is set; top, right and bottom are cleared. A drawableResId of 0 shows no
     * icon. colorResId must be a colour resource id, not a colour value.
     */
    public void setTextViewStatus(int drawableResId, String text, int colorResId) {
        setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
        setText(text);
        setTextColor(getResources().getColor(colorResId));
    }
}
