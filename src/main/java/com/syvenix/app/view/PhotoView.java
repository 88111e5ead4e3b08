package com.syvenix.app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable image of the photo preview; the library's PhotoView does the work.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    /**
     * All constructors pass straight through, so behaviour is the library view's.
     */
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
