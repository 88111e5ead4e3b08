package com.syvenix.app.activity;

import com.syvenix.app.R;

/**
 * Shows the map page at extra "url" (R.string.google_map with the school's point).
 */
public class MapActivity extends WebActivity {

    /**
     * Only the layout differs. The title, settings and loading all come from WebActivity.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_map;
    }
}
