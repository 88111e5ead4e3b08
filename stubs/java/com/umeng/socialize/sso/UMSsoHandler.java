// Stand-in for the Umeng social share SDK's single sign-on handler (an outside service that no
// registry serves). Here no platform sign-on exists, so no handler is ever registered.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
