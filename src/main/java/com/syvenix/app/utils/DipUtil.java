package com.syvenix.app.utils;

import android.content.Context;

/**
 * dp and px conversion with the screen density.
 */
public class DipUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5f before the cast rounds positive results to the nearest pixel, e.g. 3dp at
        // density 1.5 gives 4.5 + 0.5, so 5px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
