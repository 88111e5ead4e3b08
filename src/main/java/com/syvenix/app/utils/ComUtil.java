/*
 * Static Android helpers shared across screens: soft-keyboard control, storage and network checks,
 * share, dial and email intents, login state kept in SpHandler preferences, app version lookup,
 * and small checks on school data, user id lists and elapsed hours. isLogin, isBindPush and logout
 * read or write the same SpHandler keys. Because logout resets token and user_uid, isLogin returns
 * false afterwards. The share, dial and email helpers and getVersion catch every exception and
 * only print it, so callers get no signal of failure.
 */
package com.syvenix.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.syvenix.app.activity.LoginActivity;
import com.syvenix.app.network.school.Name_Value;
import com.syvenix.app.network.school.School;

import java.io.File;
import java.util.List;

public class ComUtil {

    /**
     * 隐藏系统软键盘
     *
     * @param context 当前上下文
     */
    public static void hideSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current keyboard state rather than forcing it hidden, so with
        // no keyboard on screen this call may show one. HIDE_NOT_ALWAYS also leaves alone a
        // keyboard opened with SHOW_FORCED, such as the one showSoftKeyboard opens.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏系统软键盘
     *
     * @param context 当前上下文
     */
    public static void hideSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window that holds editText. Unlike the toggle above, it never
        // shows the keyboard, and with no restricting flags it hides the keyboard however it was
        // opened.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 显示系统软键盘
     *
     * @param context 当前上下文
     */
    public static void showSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden. That is why the
        // one-argument hideSoftKeyboard cannot close it and the EditText overload is needed.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 检查sd卡是否可用
     *
     * @return
     */
    public static boolean isSdCardAvailable() {
        String status = Environment.getExternalStorageState();
        // Only the fully mounted, writable state counts. Read-only, removed or shared storage all
        // return false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 检查网络是否是wifi连接，或者正常连接。
     *
     * @param context
     * @return 0：没有网络，1：WIFI网络，2：cmwap网络，3：其他移动网络
     */
    public static int isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return 0;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                // Scans networks in the order getAllNetworkInfo returns them and stops at the
                // first connected one that is wifi or mobile. Connected networks of any other type
                // are skipped, so a device on only such a network gets 0.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
                            return 1;
                        }
                        if (info[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                            String extraInfo = info[i].getExtraInfo();
                            // Calling equalsIgnoreCase on the literal handles a null extraInfo,
                            // which falls through to 3. The value CMWAP in any letter case gives
                            // 2.
                            if ("cmwap".equalsIgnoreCase(extraInfo)
                                    || "cmwap:gsm".equalsIgnoreCase(extraInfo))
                                return 2;
                            else {
                                return 3;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 分享
     *
     * @param context
     * @param title    选择分享方式界面的标题
     * @param msgTitle 分享邮件的标题信息
     * @param msgText  分享的内容
     * @param imgPath  图片地址
     */
    public static void share(Context context, String title, String msgTitle, String msgText, String imgPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // A null or empty imgPath means text-only sharing.
            if (TextUtils.isEmpty(imgPath)) {
                intent.setType("text/plain"); // 纯文本
            } else {
                File f = new File(imgPath);
                // An image is attached only when the path names an existing regular file.
                // Otherwise the intent gets no MIME type and no stream, but the subject and text
                // below are still set.
                if (f != null && f.exists() && f.isFile()) {
                    Uri u = Uri.fromFile(f);
                    intent.setType("image/jpg");
                    intent.putExtra(Intent.EXTRA_STREAM, u);
                }
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
            intent.putExtra(Intent.EXTRA_TEXT, msgText);
            // Starting an activity from a context that is not an Activity requires a new task, so
            // the flag lets this run from any context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//为Activity创建新的栈
            // The chooser appears on every call, with title as its heading, so no default app
            // takes the intent silently.
            context.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            // Failures, such as no app being able to receive the intent, are only logged.
            e.printStackTrace();
        }
    }

    /**
     * 是否登录
     *
     * @param context
     * @return
     */
    public static boolean isLogin(Context context) {
        String token = SpHandler.getInstance(context).getString("token");
        String user_uid = SpHandler.getInstance(context).getString("user_uid");
        // Both keys must be non-empty. logout writes empty strings to both, so a logged-out state
        // reads as false here.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(user_uid)) {
            return false;
        }
        return true;
    }

    /**
     * 是否绑定推送
     * @param context
     * @return
     */
    public static boolean isBindPush(Context context) {
        // Returns false when the key was never stored. logout does not reset push_unicast, so this
        // value survives a logout.
        boolean push_unicast = SpHandler.getInstance(context).getBoolean("push_unicast", false);
        return push_unicast;
    }

    /**
     * 退出
     *
     * @param context
     */
    public static void logout(Context context) {
        // Keys are overwritten with empty, zero or false values rather than removed, so later
        // reads see these values and not each getter's default.
        SpHandler.getInstance(context).putBoolean("ignore", false);
        SpHandler.getInstance(context).putString("token", "");
        SpHandler.getInstance(context).putLong("user_id", 0L);

        SpHandler.getInstance(context).putString("user_uid", "");

        SpHandler.getInstance(context).putInteger("user_role", 0);

        SpHandler.getInstance(context).putBoolean("message_mark", false);

        SpHandler.getInstance(context).putBoolean("apply_mark", false);
        SpHandler.getInstance(context).putBoolean("timeline_mark", false);

        // The login screen is opened only after every key above has been reset.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersion(Context context) {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Reads versionName from the installed package. On any lookup failure, the empty
            // string set above is returned.
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 学生统计数据
     *
     * @param school
     * @return
     */
    public static boolean hasStudentInfo(School school) {
        // A null school, or one whose lists are null or empty, gives false.
        if (school != null) {
            if (school.student_race_rate != null && school.student_race_rate.size() > 0) {
                // Returns at the first entry with a non-empty value in either list. For example,
                // if every race rate is empty but one grade entry holds the value 10, the second
                // loop returns true.
                for (Name_Value value : school.student_race_rate) {
                    if (!TextUtils.isEmpty(value.value)) {
                        return true;
                    }
                }
            }
            if (school.grade != null && school.grade.size() > 0) {
                for (Name_Value value : school.grade) {
                    if (!TextUtils.isEmpty(value.value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 用户id列表是否包含
     *
     * @param array
     * @param id
     * @return
     */
    public static boolean isContainUser(List<Long> array, Long id) {
        for (Long value : array) {
            // Compares primitive values because == on two Long objects tests identity, which fails
            // for equal values outside the small boxed cache. The array, id and every element must
            // be non-null, or unboxing throws.
            if (value.longValue() == id.longValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 拨打电话
     *
     * @param context
     * @param phone
     */
    public static void openCall(Context context, String phone) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            Uri uri = Uri.parse("tel:" + phone);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享到邮件
     *
     * @param context
     * @param email
     */
    public static void openEmail(Context context, String email) {
        try {
            // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email. The
            // address is appended exactly as given, without encoding.
            Uri uri = Uri.parse("mailto:" + email);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 距离现在多少小时
     *
     * @param timeSec 以秒为单位的时间
     * @return
     */
    public static int timeFromReference(Long timeSec) {
        // Zero is treated as unset and gives 0 hours. timeSec is unboxed for this comparison, so a
        // null value throws.
        if (timeSec == 0) {
            return 0;
        }
        // timeSec is in seconds, so it is scaled to milliseconds to match currentTimeMillis.
        long timeDiff = System.currentTimeMillis() - timeSec * 1000; // 毫秒为单位
        // abs treats past and future times alike: 90 minutes ago or ahead both give 5400 seconds.
        // Then 5400 / 3600 = 1 by integer division, so floor has nothing left to round.
        long seconds = Math.abs(timeDiff) / 1000; // 秒
        return (int) Math.floor(seconds / 3600);
    }
}
