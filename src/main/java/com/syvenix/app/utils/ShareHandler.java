package com.syvenix.app.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.umeng.socialize.controller.UMSocialService;

import java.io.File;

/**
 * Shares through the platform's share sheet (ComUtil.share). Images given as a Bitmap are first
 * saved as a JPEG (ImageUtil.saveImage) and shared as that file. The Umeng controller
 * is kept for the single sign-on callback that SchoolDetailActivity forwards.
 */
public class ShareHandler {

    private static final String CHOOSER_TITLE = "分享到";

    private static ShareHandler sInstance;

    /**
     * A single controller is kept for the whole process through the singleton.
     */
    private final UMSocialService mController = new UMSocialService();

    public static synchronized ShareHandler getInstance() {
        if (sInstance == null) {
            sInstance = new ShareHandler();
        }
        return sInstance;
    }

    public UMSocialService getController() {
        return mController;
    }

    /**
     * The share sheet lists the installed apps itself, so there are no platforms to register.
     */
    public void configPlatforms(Activity activity) {
    }

    /**
     * Shares the title as subject and the text followed by the url. The remote image is not
     * attached (the share sheet takes only local files); a given bitmap is.
     */
    public void shareUrlContent(Activity activity, String title, String text, String url, String imageUrl, Bitmap bmp) {
        // Empty text shares just the url; text "Hi" and url "u" give "Hi\nu".
        String msgText = TextUtils.isEmpty(text) ? url : text + "\n" + url;
        // Every shared bitmap is written to a new JPEG at quality 90, and nothing here deletes it.
        ComUtil.share(activity, CHOOSER_TITLE, title, msgText, bmp == null ? null : ImageUtil.saveImage(bmp, 90));
    }

    /**
     * Shares the bitmap when given; otherwise a local image file, or else the url as text.
     */
    public void shareImageContent(Activity activity, String imagePathOrUrl, Bitmap bmp) {
        // A bitmap takes precedence over the path argument.
        String path = bmp != null ? ImageUtil.saveImage(bmp, 90) : imagePathOrUrl;
        // isFile separates a local image from a URL; anything else, including null, is shared as
        // text.
        if (path != null && new File(path).isFile()) {
            ComUtil.share(activity, CHOOSER_TITLE, null, null, path);
        } else {
            ComUtil.share(activity, CHOOSER_TITLE, null, path, null);
        }
    }
}
