// Stand-in for the Umeng social share SDK's controller (an outside service that no registry serves).
// Here it only holds the share configuration; the sharing itself goes through the platform's
// share sheet (see com.syvenix.app.utils.ShareHandler).
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

    private final SocializeConfig mConfig = new SocializeConfig();

    public SocializeConfig getConfig() {
        return mConfig;
    }
}
