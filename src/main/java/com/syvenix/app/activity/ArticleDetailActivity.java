/*
 * Shows one article in a WebView above a bar of like, favorite, comment and share buttons that
 * reflect the signed-in user's state. onCreate loads the article page and, separately, fetches the
 * article record through Volley; the parsed record in mArticle gates every button tap. Like and
 * favorite POSTs return fresh user-id lists that redraw their own button, while the login and
 * comment screens report back through onActivityResult. A single progress dialog is shown when a
 * request is queued, and it is dismissed either in that request's response listener or in
 * onErrorResponse.
 */
package com.syvenix.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.network.find.Article;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.ShareHandler;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.view.DrawableTextView;
import com.syvenix.app.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the comment screen; a RESULT_OK reply triggers a fresh article request so
     * the comment count is redrawn.
     */
    private static final int REQUEST_CODE_COMMENT = 7777;
    /**
     * Action of the broadcast sent after a login result and after a favorite response, with the
     * extra "refresh_reason" set to "login" or "favorite".
     */
    private static final String BROADCAST_ACTION_REFRESH = "com.syvenix.app.refresh";
    /**
     * Request code for the login screen opened when a like or favorite tap comes from a signed-out
     * user.
     */
    private static final int REQUEST_CODE_LOGIN = 1111;

    /**
     * Shared by all three requests: shown once a request is queued, dismissed by each success
     * listener and by onErrorResponse.
     */
    private ProgressDialog mDialog;

    /**
     * Read from the "article_id" extra with a default of 0, then used for the page URL, the detail
     * request and the comment screen.
     */
    private Long mArticleId;
    private ToolBarView mToolBar;
    private WebView mWebView;

    private DrawableTextView mLikeTextView;
    private DrawableTextView mFavoriteTextView;
    private DrawableTextView mCommentTextView;
    private DrawableTextView mShareTextView;

    /**
     * Null until the detail response parses; onClick ignores every tap while it is null, and each
     * new detail response replaces it.
     */
    private Article mArticle;

    /**
     * Keeps navigation from the loaded page inside the app; the two page callbacks only log.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            Log.v(TAG, "onPageStarted: " + url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            Log.v(TAG, "onPageFinished: " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading: " + url);
            // Every link tapped inside the page opens a new ArticleDetailActivity instead of
            // navigating in place (one that names no article opens nothing). Returning true stops
            // the WebView from loading the URL itself.
            openArticleInNewWindow(url);
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        Intent intent = getIntent();
        if (intent != null) {
            // getLongExtra returns a primitive 0 when the extra is absent, and autoboxing it into
            // a Long lets toString and the request path work below.
            mArticleId = intent.getLongExtra("article_id", 0);
            mDialog = new ProgressDialog(this);
            mToolBar = (ToolBarView) findViewById(R.id.tool_bar_view);
            String url = getString(R.string.article_url, mArticleId.toString());
            Log.v(TAG, url);
            mWebView = (WebView) findViewById(R.id.article_web_view);
            // Appends ";syvenix" to the WebView's default user agent, so every page request from
            // this view carries that marker.
            mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + ";syvenix");
            Log.v(TAG, mWebView.getSettings().getUserAgentString());
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            // With LOAD_CACHE_ELSE_NETWORK a cached copy is shown even when stale, and the network
            // is used only when nothing is cached.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mWebView.setWebViewClient(mWebViewClient);
            mWebView.loadUrl(url);
            mLikeTextView = (DrawableTextView) findViewById(R.id.tv_article_like);
            mFavoriteTextView = (DrawableTextView) findViewById(R.id.tv_article_favorite);
            mCommentTextView = (DrawableTextView) findViewById(R.id.tv_article_comment);
            mShareTextView = (DrawableTextView) findViewById(R.id.tv_article_share);
            mLikeTextView.setOnClickListener(this);
            mFavoriteTextView.setOnClickListener(this);
            mCommentTextView.setOnClickListener(this);
            mShareTextView.setOnClickListener(this);
            // Share platforms are configured here, before any share tap can reach shareUrlContent.
            ShareHandler.getInstance().configPlatforms(this);
            articleRequest(mArticleId);
        }
    }

    @Override
    public void onClick(View view) {
        if (mArticle != null) {
            switch (view.getId()) {
                case R.id.tv_article_like:
                    MobclickAgent.onEvent(this, "article_detail_like_click");
                    if (ComUtil.isLogin(this)) {
                        likeRequest(mArticle.id);
                    } else {
                        Intent loginIntent = new Intent(this, LoginInnerActivity.class);
                        startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
                    }
                    break;
                case R.id.tv_article_favorite:
                    MobclickAgent.onEvent(this, "article_detail_favorite_click");
                    if (ComUtil.isLogin(this)) {
                        favoriteRequest(mArticle.id);
                    } else {
                        Intent loginIntent = new Intent(this, LoginInnerActivity.class);
                        startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
                    }
                    break;
                case R.id.tv_article_comment:
                    MobclickAgent.onEvent(this, "article_detail_comment_click");
                    Intent intent = new Intent(this, ArticleCommentActivity.class);
                    // Passes mArticleId, the id this screen was opened with, rather than mArticle.id.
                    intent.putExtra("article_id", mArticleId);
                    startActivityForResult(intent, REQUEST_CODE_COMMENT);
                    break;
                case R.id.tv_article_share:
                    MobclickAgent.onEvent(this, "article_detail_share_click");
                    String url = getString(R.string.article_url, mArticle.id.toString());
                    String title = mArticle.heading;
                    String text = mArticle.brief;
                    String image = mArticle.font_cover;
                    ShareHandler.getInstance().shareUrlContent(this, title, text, url, image, null);
                    break;
                default: break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,  Intent data) {
        if (resultCode == RESULT_OK){
            switch(requestCode) {
                case REQUEST_CODE_COMMENT:
                    articleRequest(mArticleId);
                    break;
                case REQUEST_CODE_LOGIN:
                    if (mArticle != null) {
                        // After a successful login this reads the id the login screen stored, so
                        // the highlight now matches the new user.
                        Long userId = SpHandler.getInstance(ArticleDetailActivity.this).getLong("user_id");
                        // If the list contains the user the icon is highlighted; the count is the
                        // list size either way, e.g. likes_user [3, 8] with user 8 gives
                        // icon_like_r, "喜欢(2)" in orange.
                        if (ComUtil.isContainUser(mArticle.likes_user, userId)) {
                            mLikeTextView.setTextViewStatus(R.mipmap.icon_like_r, "喜欢(" + mArticle.likes_user.size() + ")", R.color.orange_color);
                        } else {
                            mLikeTextView.setTextViewStatus(R.mipmap.icon_like_n, "喜欢(" + mArticle.likes_user.size() + ")", R.color.text_secondary_color);
                        }

                        if (ComUtil.isContainUser(mArticle.fav_user, userId)) {
                            mFavoriteTextView.setTextViewStatus(R.mipmap.icon_favorite_s, "收藏(" + mArticle.fav_user.size() + ")", R.color.red_color);
                        } else {
                            mFavoriteTextView.setTextViewStatus(R.mipmap.icon_favorite_n, "收藏(" + mArticle.fav_user.size() + ")", R.color.text_secondary_color);
                        }
                    }
                    // The refresh broadcast goes out even when mArticle is still null and nothing
                    // was redrawn.
                    Intent broadcastIntent = new Intent(BROADCAST_ACTION_REFRESH);
                    broadcastIntent.putExtra("refresh_reason", "login");
                    sendBroadcast(broadcastIntent);
                    break;
                default: break;
            }
        }
    }

    private void openArticleInNewWindow(String url) {
        // The id is the text after the last slash, so ".../article/42" opens article 42; a last
        // segment that is not a number opens nothing.
        String id = url.substring(url.lastIndexOf("/") + 1);
        Long articleId;
        try {
            // A trailing slash leaves an empty id, and a segment such as "42?a=1" also fails to
            // parse, so both cases return without opening anything.
            articleId = Long.valueOf(id);
        } catch (NumberFormatException e) {
            return;
        }
        // The new screen is stacked on this one, so Back returns to the article that held the
        // link.
        Intent intent = new Intent(ArticleDetailActivity.this, ArticleDetailActivity.class);
        intent.putExtra("article_id", articleId);
        startActivity(intent);
    }

    /**
     * GETs article/detail/<id> with no access token, so like and favorite highlighting is worked
     * out locally by comparing the stored user id with the returned lists. Whatever the parser
     * returns is stored in mArticle before the null check, so a null result also disables the
     * buttons.
     */
    private void articleRequest(Long id) {
        String path = "article/detail/" + id.toString();
        StringRequest articleRequest = new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, path, null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mDialog.dismiss();
                try {
                    mArticle = GsonHandler.getInstance().parseJson2Obj(response, Article.class);
                    if (mArticle != null) {
                        // The toolbar title comes from the category pair and is empty for any pair
                        // getFindType does not map.
                        mToolBar.getTitle().setText(getFindType(mArticle.category_top, mArticle.category_second));

                        Long userId = SpHandler.getInstance(ArticleDetailActivity.this).getLong("user_id");
                        if (ComUtil.isContainUser(mArticle.likes_user, userId)) {
                            mLikeTextView.setTextViewStatus(R.mipmap.icon_like_r, "喜欢(" + mArticle.likes_user.size() + ")", R.color.orange_color);
                        } else {
                            mLikeTextView.setTextViewStatus(R.mipmap.icon_like_n, "喜欢(" + mArticle.likes_user.size() + ")", R.color.text_secondary_color);
                        }

                        if (ComUtil.isContainUser(mArticle.fav_user, userId)) {
                            mFavoriteTextView.setTextViewStatus(R.mipmap.icon_favorite_s, "收藏(" + mArticle.fav_user.size() + ")", R.color.red_color);
                        } else {
                            mFavoriteTextView.setTextViewStatus(R.mipmap.icon_favorite_n, "收藏(" + mArticle.fav_user.size() + ")", R.color.text_secondary_color);
                        }

                        // Comments show only a count from comment_total, with no per-user
                        // highlight.
                        mCommentTextView.setTextViewStatus(R.mipmap.icon_comment, "评论(" + mArticle.comment_total + ")", R.color.text_secondary_color);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {
            // Unlike the like and favorite requests, this one sends no x-access-token header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }
        };
        // The dialog is shown only when addRequest reports the request was queued, so a rejected
        // request never leaves a dialog waiting for a response.
        if (HttpUtil.addRequest(this, articleRequest)) {
            mDialog.show();
        }
    }

    /**
     * POSTs the article id as a JSON string value, e.g. {"article_id":"42"}, with the stored
     * token. The reply replaces only the like button's state; mArticle.likes_user is left
     * unchanged, so a later redraw after login uses the list from the last detail response.
     */
    private void likeRequest(final Long articleId) {
        StringRequest likeRequest = new StringRequest(Request.Method.POST, HttpUtil.getUrl(this, "article/praise", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                mDialog.dismiss();
                try {
                    // The like reply is a bare JSON array of user ids, e.g. [3, 8] gives a count
                    // of 2; any parse error is caught and leaves the button as it was.
                    JSONArray jsonArray = new JSONArray(response);
                    List<Long> likesUser = new LinkedList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Long id = jsonArray.getLong(i);
                        likesUser.add(id);
                    }
                    Long userId = SpHandler.getInstance(ArticleDetailActivity.this).getLong("user_id");
                    if (ComUtil.isContainUser(likesUser, userId)) {
                        mLikeTextView.setTextViewStatus(R.mipmap.icon_like_r, "喜欢(" + likesUser.size() + ")", R.color.orange_color);
                    } else {
                        mLikeTextView.setTextViewStatus(R.mipmap.icon_like_n, "喜欢(" + likesUser.size() + ")", R.color.text_secondary_color);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("x-access-token", SpHandler.getInstance(ArticleDetailActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("article_id", articleId.toString());
                JSONObject json = new JSONObject(map);
                Log.v(TAG, "body = " + json.toString());
                return json.toString().getBytes();
            }
        };
        if (HttpUtil.addRequest(this, likeRequest)) {
            mDialog.show();
        }
    }

    /**
     * Same body and headers as likeRequest, but the reply is an object whose "fav_user" array
     * holds the ids. Only after that array parses does it redraw, broadcast and set the result, so
     * a malformed reply skips all three.
     */
    private void favoriteRequest(final Long articleId) {
        StringRequest favoriteRequest = new StringRequest(Request.Method.POST, HttpUtil.getUrl(this, "article/fav", null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);
                mDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("fav_user");
                    List<Long> favUser = new LinkedList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Long id = jsonArray.getLong(i);
                        favUser.add(id);
                    }
                    Long userId = SpHandler.getInstance(ArticleDetailActivity.this).getLong("user_id");
                    if (ComUtil.isContainUser(favUser, userId)) {
                        mFavoriteTextView.setTextViewStatus(R.mipmap.icon_favorite_s, "收藏(" + favUser.size() + ")", R.color.red_color);
                    } else {
                        mFavoriteTextView.setTextViewStatus(R.mipmap.icon_favorite_n, "收藏(" + favUser.size() + ")", R.color.text_secondary_color);
                    }
                    Intent intent = new Intent(BROADCAST_ACTION_REFRESH);
                    intent.putExtra("refresh_reason", "favorite");
                    sendBroadcast(intent);
                    // Marks this screen's eventual result as RESULT_OK, so an activity that
                    // started it for a result sees the OK when it finishes.
                    setResult(RESULT_OK, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("x-access-token", SpHandler.getInstance(ArticleDetailActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");
                Log.v(TAG, "header = " + header.keySet().toString());
                return header;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("article_id", articleId.toString());
                JSONObject json = new JSONObject(map);
                Log.v(TAG, "body = " + json.toString());
                return json.toString().getBytes();
            }
        };
        if (HttpUtil.addRequest(this, favoriteRequest)) {
            mDialog.show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mDialog.dismiss();
    }

    /**
     * Only top category 2 with a second category of 1 to 5 maps to a label; e.g. (2, 3) gives
     * "留学攻略", while (1, 3) or any null gives "". Each null check precedes its comparison, so a
     * null Integer is never unboxed and cannot throw.
     */
    private String getFindType(Integer categoryTop, Integer categorySecond) {
        String result;
        if ((categoryTop != null) && (categoryTop == 2) && (categorySecond != null) && (categorySecond == 1)) {
            result = "语言考试";
        } else if ((categoryTop != null) && (categoryTop == 2) && (categorySecond != null) && (categorySecond == 2)) {
            result = "留学动态";
        } else if ((categoryTop != null) && (categoryTop == 2) && (categorySecond != null) && (categorySecond == 3)) {
            result = "留学攻略";
        } else if ((categoryTop != null) && (categoryTop == 2) && (categorySecond != null) && (categorySecond == 4)) {
            result = "海外采风";
        } else if ((categoryTop != null) && (categoryTop == 2) && (categorySecond != null) && (categorySecond == 5)) {
            result = "平台公告";
        } else {
            result = "";
        }
        return result;
    }
}
