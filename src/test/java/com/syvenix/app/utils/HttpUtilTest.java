/*
 * Checks how HttpUtil.getUrl joins the configured base address with a path and parameters, and
 * that addRequest declines a Volley request when no network is connected.
 */
package com.syvenix.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.toolbox.StringRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void urlIsBasePlusPathWithQueryOnlyForParams() {
        // LinkedHashMap fixes the order, so the query lists the parameters in the order they were
        // put in.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("per-page", "10");
        params.put("keyword", "a b&c");
        // Values are form-encoded: the space becomes + and & becomes %26, so it cannot split the
        // value into a new parameter.
        assertEquals("http://localhost:18080/school?per-page=10&keyword=a+b%26c",
                HttpUtil.getUrl(ctx, "school", params));
        // With null params, a path that already carries a query passes through unchanged.
        assertEquals("http://localhost:18080/inbox/read?id=5", HttpUtil.getUrl(ctx, "inbox/read?id=5", null));
        // An empty map adds no ? either.
        assertEquals("http://localhost:18080/version", HttpUtil.getUrl(ctx, "version", new HashMap<String, String>()));
    }

    @Test
    public void addRequestWithoutNetworkReturnsFalseAndQueuesNothing() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Mobile and Wi-Fi are both reported disconnected, so neither counts as a connection.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // Null listeners are enough because the request is never sent here.
        StringRequest request = new StringRequest(HttpUtil.getUrl(ctx, "version", null), null, null);
        // Volley's getSequence throws IllegalStateException until a queue assigns a sequence, so
        // reaching fail below would mean addRequest queued the request despite returning false.
        assertFalse(HttpUtil.addRequest(ctx, request));
        try {
            request.getSequence(); // set only when a queue takes the request
            fail("request was queued");
        } catch (IllegalStateException expected) {
        }
    }
}
