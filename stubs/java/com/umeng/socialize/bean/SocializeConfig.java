// Stand-in for the Umeng social share SDK's configuration (an outside service that no registry serves).
// Here it keeps the single sign-on handlers by request code; none are registered, so
// getSsoHandler answers null.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private final SparseArray<UMSsoHandler> mSsoHandlers = new SparseArray<UMSsoHandler>();

    public UMSsoHandler getSsoHandler(int requestCode) {
        return mSsoHandlers.get(requestCode);
    }
}
