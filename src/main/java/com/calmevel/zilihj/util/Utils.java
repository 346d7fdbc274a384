/*
 * Stateless static helpers, reached through the application context, for sizes, status-bar
 * colouring, colour parsing, number and text formatting, nickname and tag rules, Chinese dates,
 * package and network queries, cache folders, zip extraction, and routing links to screens. The
 * link helpers work as a pair: getUrlType picks the kind of screen and getUrlId the key that
 * dealUrl passes to it. Several helpers read SharedPreferenceUtil keys ("token", "customerId",
 * "deviceID", and a url mapped to the length of its download) that other code writes.
 */
package com.calmevel.zilihj.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.commen.UploadUserPhoneInfoRequest;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.light.findpage.TopicAndArticleWebActivity;
import com.calmevel.zilihj.component.light.findpage.TopicDetailActivity;
import com.calmevel.zilihj.component.light.publication.PublicationDetailActivity;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.net.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 常用工具方法，上下文取自 BaseApplication
 */
public class Utils {

    /**
     * An optional minus sign, digits, then an optional fraction: "-3.5px" gives -3.5, and ".5"
     * matches only "5".
     */
    private static final Pattern NUM_PATTERN = Pattern.compile("-?\\d+(\\.\\d+)?");
    /**
     * Both tables are indexed by digit value, 0 to 9.
     */
    private static final String[] CAPITAL_NUM = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    private static final String[] SIMPLE_NUM = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private Utils() {
    }

    /**
     * Every helper depends on BaseApplication having been created, but none of them needs an
     * Activity.
     */
    private static Context getContext() {
        return BaseApplication.getInstance();
    }

    /************ 尺寸 ********************/

    public static int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2sp(float pxValue) {
        final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        // The same rounding, using the font scale: 42 px at scaledDensity 3 gives 14.
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        // getIdentifier returns 0 when the resource does not exist, and the height is then 0.
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getContext().getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 状态栏颜色：透明（alpha 为 0）时内容延伸到状态栏下；浅色状态栏用深色图标（6.0 起），
     * 6.0 以下浅色无法显示图标，保持系统状态栏
     */
    public static void dealStatusBarWithDifferentBrand(Activity activity, int color) {
        // Status-bar colours can only be set from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // A transparent colour never counts as light, whatever its RGB values.
        boolean light = Color.alpha(color) != 0 && isLightColor(color);
        // Below M, light status-bar icons are not available, so a light colour leaves the bar
        // untouched.
        if (light && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (Color.alpha(color) == 0) {
            // With a transparent bar, the layout extends underneath it.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For a dark colour the light-icon flag is cleared, so an earlier light setting does
            // not stay behind.
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        // setStatusBarColor takes effect only when the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    private static boolean isLightColor(int color) {
        // Weighted brightness compared with 192. White gives 255 and counts as light; pure red
        // gives 255 * 0.299, about 76, and counts as dark.
        return Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 >= 192;
    }

    /**
     * from 到 to 之间按 fraction（0 到 1）取过渡色
     */
    public static int caculateColor(int fromColor, int toColor, float fraction) {
        // Each channel is interpolated linearly and the result truncated: from 0 to 255 at a
        // fraction of 0.5 gives 127.
        int a = (int) (Color.alpha(fromColor) + (Color.alpha(toColor) - Color.alpha(fromColor)) * fraction);
        int r = (int) (Color.red(fromColor) + (Color.red(toColor) - Color.red(fromColor)) * fraction);
        int g = (int) (Color.green(fromColor) + (Color.green(toColor) - Color.green(fromColor)) * fraction);
        int b = (int) (Color.blue(fromColor) + (Color.blue(toColor) - Color.blue(fromColor)) * fraction);
        return Color.argb(a, r, g, b);
    }

    /**
     * css 颜色：#rgb、#rrggbb、#aarrggbb、rgb(r,g,b)、rgba(r,g,b,a) 或颜色名
     */
    public static int parseColor(String colorStr) {
        String color = colorStr.trim().toLowerCase();
        if (color.startsWith("rgb")) {
            // Reads the text between the first "(" and the first ")" and splits it on commas;
            // spaces around each value are trimmed below.
            String[] values = color.substring(color.indexOf("(") + 1, color.indexOf(")")).split(",");
            // The alpha is a 0 to 1 fraction, scaled and truncated: "rgba(255, 0, 0, 0.5)" gives
            // alpha 127. Without a fourth value the colour is opaque.
            int alpha = values.length > 3 ? (int) (Float.parseFloat(values[3].trim()) * 255) : 255;
            return Color.argb(alpha, Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
                    Integer.parseInt(values[2].trim()));
        }
        if (color.startsWith("#") && color.length() == 4) {
            // Short hex is widened by doubling each digit, so "#abc" becomes "#aabbcc".
            color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2)
                    + color.charAt(3) + color.charAt(3);
        }
        // Color.parseColor throws IllegalArgumentException for a string it does not recognise.
        return Color.parseColor(color);
    }

    /************ 数字与文字 ********************/

    /**
     * 字符串中第一个数字取整，"12px" 为 12，"1.5em" 为 1，没有数字为 0
     */
    public static int getIntNum(String str) {
        return (int) getNum(str);
    }

    /**
     * 字符串中第一个数字，"1.5em" 为 1.5，没有数字为 0
     */
    public static float getNum(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        Matcher matcher = NUM_PATTERN.matcher(str);
        // Only the first match counts: "10px 20px" gives 10.
        return matcher.find() ? Float.parseFloat(matcher.group()) : 0;
    }

    /**
     * 计数显示，一万起以万为单位保留一位小数：9999 为 "9999"，12345 为 "1.2万"，20000 为 "2万"
     */
    public static String getCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // The thousands digit, truncated: 19999 gives 9, so "1.9万".
        int decimal = count % 10000 / 1000;
        return count / 10000 + (decimal == 0 ? "" : "." + decimal) + "万";
    }

    /**
     * 长度：中文等非 ASCII 字符计 2，其余计 1
     */
    public static int getStrLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            // Any char above 0xff counts 2, so accented Latin-1 letters still count 1.
            length += str.charAt(i) > 0xff ? 2 : 1;
        }
        return length;
    }

    /**
     * 标签截到前 10 个中文（20 个字母或数字）的长度
     */
    public static String getTagPreTenCharacter(String tag) {
        int length = 0;
        for (int i = 0; i < tag.length(); i++) {
            length += tag.charAt(i) > 0xff ? 2 : 1;
            // Cuts just before the char that pushes the weight past 20. With eleven Chinese chars,
            // i = 10 brings the weight to 22, so the first ten are kept.
            if (length > 20) {
                return tag.substring(0, i);
            }
        }
        return tag;
    }

    /**
     * 标签仅支持中文、字母、数字、空格
     */
    public static boolean isTagVerified(String tag) {
        // The Chinese range is the basic CJK block, so full-width punctuation fails the check.
        return !TextUtils.isEmpty(tag) && tag.matches("[\\u4e00-\\u9fa5a-zA-Z0-9 ]+");
    }

    /**
     * 去掉标签中中文、字母、数字、空格以外的字符
     */
    public static String trimTag(String tag) {
        return tag.replaceAll("[^\\u4e00-\\u9fa5a-zA-Z0-9 ]", "");
    }

    /**
     * 昵称校验（见 Code）：-1 为空；1 以下划线开头；2 含中文、字母、数字、下划线以外的字符；
     * 3 长度不足 4（中文计 2）；4 长度超过 24；5 通过
     */
    public static int isNickNameVerified(String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            return Code.NICKNAME_NULL;
        }
        // The underscore check comes first, so "_!" reports the invalid start, not the invalid
        // char.
        if (nickName.startsWith("_")) {
            return Code.NICKNAME_INVALID_BEGIN;
        }
        if (!nickName.matches("[\\u4e00-\\u9fa5a-zA-Z0-9_]+")) {
            return Code.NICKNAME_CONTAINS_INVALID_CHAR;
        }
        // Uses the weighted length: "abc" is 3 and too short, while two Chinese chars weigh 4 and
        // pass.
        int length = getStrLength(nickName);
        if (length < 4) {
            return Code.NICKNAME_LENGTH_NOT_ENOUGH;
        }
        if (length > 24) {
            return Code.NICKNAME_LENGTH_OVER;
        }
        return Code.NICKNAME_VERIFIED;
    }

    /**
     * null 与空串视为相同
     */
    public static boolean isEqual(String str1, String str2) {
        // null and "" count as equal here, unlike TextUtils.equals on its own.
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            return true;
        }
        return TextUtils.equals(str1, str2);
    }

    /**
     * 去掉 html 标签和转义，&lt;br/&gt; 变为换行
     */
    public static String getPlainTextString(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        return Html.fromHtml(html).toString();
    }

    /**
     * Codes with no entry of their own are shown with their number in the message.
     */
    public static String getErrorMsg(int code) {
        switch (code) {
            case Code.USER_ALREADY_REGISTED:
                return "用户已注册";
            case 40010:
                return "验证码错误";
            case 40030:
                return "登录已失效，请重新登录";
            case 40065:
                return "请先完成实名认证";
            case 40072:
                return "请先绑定微信帐号";
            default:
                return "请求失败（" + code + "）";
        }
    }

    /************ 时间 ********************/

    /**
     * 距今的时长：不到 1 分钟为 "刚刚"，然后依次为 "n分钟前"、"n小时前"、"n天前"
     */
    public static String timeToDay(long duration) {
        // The duration is in milliseconds. A negative one falls under "刚刚", and 90 minutes gives
        // "1小时前".
        long minutes = duration / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        // Days are the largest unit, so a year shows as a count of days.
        return minutes / (24 * 60) + "天前";
    }

    public static String longToDate(long time) {
        // Uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * 大写中文日期，如 "陆月贰拾叁日"，withYear 时前加 "贰零壹柒年"
     */
    public static String timeToChinese(long time, boolean withYear) {
        return toChineseDate(time, withYear, CAPITAL_NUM, "拾");
    }

    /**
     * 小写中文日期，如 "六月二十三日"，withYear 时前加 "二〇一七年"
     */
    public static String timeToSimpleChinese(long time, boolean withYear) {
        return toChineseDate(time, withYear, SIMPLE_NUM, "十");
    }

    private static String toChineseDate(long time, boolean withYear, String[] digits, String ten) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        StringBuilder builder = new StringBuilder();
        if (withYear) {
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            for (int i = 0; i < year.length(); i++) {
                // The year is written digit by digit, with no "thousand" or "hundred" words.
                builder.append(digits[year.charAt(i) - '0']);
            }
            builder.append("年");
        }
        // Calendar months start at 0, hence the + 1.
        builder.append(toChineseNum(calendar.get(Calendar.MONTH) + 1, digits, ten)).append("月");
        builder.append(toChineseNum(calendar.get(Calendar.DAY_OF_MONTH), digits, ten)).append("日");
        return builder.toString();
    }

    /**
     * 1 到 99：10 为 "拾"，23 为 "贰拾叁"
     */
    private static String toChineseNum(int num, String[] digits, String ten) {
        if (num < 10) {
            return digits[num];
        }
        // A tens digit of 1 is dropped and a ones digit of 0 is omitted: 10 gives ten on its own,
        // 20 gives "2" + ten, 31 gives "3" + ten + "1".
        return (num / 10 == 1 ? "" : digits[num / 10]) + ten + (num % 10 == 0 ? "" : digits[num % 10]);
    }

    /************ 应用与设备 ********************/

    /**
     * 登录状态：本地存有 token 和 customerId
     */
    public static boolean isUserLogined() {
        // Both keys have to be non-empty to count as logged in.
        return !TextUtils.isEmpty(SharedPreferenceUtil.getInstance().getString("token", ""))
                && !TextUtils.isEmpty(SharedPreferenceUtil.getInstance().getString("customerId", ""));
    }

    public static String getAppVersion() {
        PackageInfo info = getPackageInfo();
        // Gives null when the package info cannot be read, so callers have to handle null.
        return info == null ? null : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 安装包的版本号，不是有效安装包时为 0
     */
    public static int getAppVersionCode(File apkFile) {
        // getPackageArchiveInfo gives null for a file that is not a valid package, which becomes 0
        // here.
        PackageInfo info = getContext().getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * application 的 meta-data 值，没有时为 null
     */
    public static String getMetaString(String key) {
        try {
            ApplicationInfo info = getContext().getPackageManager()
                    .getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all.
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            // toString makes numeric or boolean values come back as text.
            return info.metaData.get(key).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 推送注册：本机设备 id（首次生成后存于 deviceID）连同推送开关上报服务器
     */
    public static void initLeanPush() {
        // The id is created once and then reused, so later calls send the same value.
        if (TextUtils.isEmpty(SharedPreferenceUtil.getInstance().getString("deviceID", ""))) {
            SharedPreferenceUtil.getInstance().putString("deviceID", UUID.randomUUID().toString());
        }
        // The request is owned by the application, not by any screen.
        HttpUtils.getInstance().post(new UploadUserPhoneInfoRequest(BaseApplication.getInstance()));
    }

    /************ 文件 ********************/

    /**
     * 下载目录（字体、模板、网络缓存），不带结尾的 "/"
     */
    public static String getExternalDownloadPath() {
        return getExternalDir("download");
    }

    /**
     * 拍照、裁剪等图片缓存目录，不带结尾的 "/"
     */
    public static String getExternalImageCachePath() {
        return getExternalDir("image");
    }

    private static String getExternalDir(String name) {
        // getExternalFilesDir gives null when external storage is not available; internal storage
        // is used then.
        File dir = getContext().getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), name);
        }
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so the returned path may not exist.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 下载文件的本地文件名：url 最后一段（不含参数），如 ".../template07.zip" 为 "template07.zip"
     */
    public static String getLocalFontName(String url) {
        String name = url;
        // Drops the query first: ".../c.zip?v=2" gives "c.zip". A url with no "/" comes back
        // whole.
        int index = name.indexOf("?");
        if (index != -1) {
            name = name.substring(0, index);
        }
        return name.substring(name.lastIndexOf("/") + 1);
    }

    public static String getFontFilePath(String url) {
        return getExternalDownloadPath() + "/" + getLocalFontName(url);
    }

    /**
     * 已下载完：文件在下载目录中，且长度等于下载完成时记下的长度
     */
    public static boolean isFontDownloaded(String url) {
        // 0 is returned when no length was ever recorded. A partial file has a different length,
        // so it counts as not downloaded.
        long length = SharedPreferenceUtil.getInstance().getLong(url, 0L);
        File file = new File(getFontFilePath(url));
        return length > 0 && file.exists() && file.length() == length;
    }

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for a folder it cannot read; that folder adds 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 相册或文件 uri 对应的文件路径
     */
    public static String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already holds the path; other schemes are looked up in the DATA column of the
        // media store.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContext().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // null when the query matches no row.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 解压到 folderPath（以 "/" 结尾）
     */
    public static void unZipFile(File zipFile, String folderPath) throws IOException {
        ZipFile zf = new ZipFile(zipFile);
        try {
            byte[] buffer = new byte[4096];
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File file = new File(folderPath + entry.getName());
                // Adding the separator means a sibling such as "/x/dir2" does not pass as being
                // inside "/x/dir". An entry that resolves outside the folder stops the whole
                // extraction with an IOException, and files already written stay.
                String rootPath = new File(folderPath).getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries can arrive without separate directory entries, so each file's parent is
                // created here.
                file.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // Both streams are closed even if the copy fails.
                    in.close();
                    out.close();
                }
            }
        } finally {
            zf.close();
        }
    }

    /**
     * 把 view 画成 width x height 的图；scroll 为 true 时画当前滚动位置可见的部分，否则从内容顶部画起
     */
    public static Bitmap viewToBitmap(View view, int width, int height, boolean scroll, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        if (scroll) {
            // Without scroll, the drawing starts at the content's origin and the visible scroll
            // position is ignored.
            canvas.translate(-view.getScrollX(), -view.getScrollY());
        }
        view.draw(canvas);
        return bitmap;
    }

    /************ 链接 ********************/

    /**
     * Glide 加载用的图片地址：本地路径或网络地址原样使用，null 为空串
     */
    public static String getTempImgUrl(String url) {
        // Paths and urls are passed through trimmed; null becomes an empty string for Glide.
        return url == null ? "" : url.trim();
    }

    /**
     * 站外链接：http 链接且主机不是本站（zi.com、zl-hj.com 及其子域名）
     */
    public static boolean isExternalSite(String url) {
        // The "http" prefix also covers https.
        return !TextUtils.isEmpty(url) && url.startsWith("http") && !isAppHost(url);
    }

    /** True when the link's host is the app's own: zi.com, zl-hj.com or a subdomain of either. */
    public static boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        // A relative or malformed link has no host and never counts as the app's own.
        if (host == null) {
            return false;
        }
        // Locale.US keeps the lowercasing independent of the device language.
        host = host.toLowerCase(Locale.US);
        // The leading dot means a host that only ends with the same letters, without the dot, does
        // not match.
        return host.equals("zi.com") || host.endsWith(".zi.com")
                || host.equals("zl-hj.com") || host.endsWith(".zl-hj.com");
    }

    /** True when the link's host is the app's own (isAppHost) or its server's (zilihj.api, as HttpApi reads it). */
    public static boolean isAppOrServerHost(String url) {
        // The server host comes from the zilihj.api system property, or a default when it is not
        // set, and is compared exactly, including case.
        return isAppHost(url) || TextUtils.equals(Uri.parse(url).getHost(),
                Uri.parse(System.getProperty("zilihj.api", "https://api.backend.example")).getHost());
    }

    /**
     * 按链接类型打开对应页面（类型、id 的取法同推送）：文章 -> 文章页；作者 -> 个人页；专题 -> 专题详情；
     * 出版物 -> 出版物详情；活动 -> 消息中心；专题投稿和其它 http 链接 -> 网页
     */
    public static void dealUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The id is worked out for every link, whether or not its type uses it.
        String id = getUrlId(url);
        switch (getUrlType(url)) {
            case Config.TopicType.TYPE_NULL:
                break;
            case Config.TopicType.TYPE_ARTICLE:
                // A non-http article link is handed to the page as intent data, not as a url
                // extra.
                if (url.startsWith("http")) {
                    ModelWebViewActivity.startActivity(activity, url);
                } else {
                    Intent intent = new Intent(activity, ModelWebViewActivity.class);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                }
                break;
            case Config.TopicType.TYPE_AUTHOR:
                UserDetailActivity.startActivity(activity, id);
                break;
            case Config.TopicType.TYPE_TOPIC:
                // A topic or publication link with no id opens nothing.
                if (!TextUtils.isEmpty(id)) {
                    TopicDetailActivity.startActivity(activity, id);
                }
                break;
            case Config.TopicType.TYPE_ACTIVITY:
                LightHomeActivity.startActivity(activity, 157, "");
                break;
            case Config.TopicType.TYPE_PUBLICATIONS:
                if (!TextUtils.isEmpty(id)) {
                    PublicationDetailActivity.startActivity(activity, id);
                }
                break;
            default:
                // Types with no case of their own fall through to here and open only when the link
                // is http.
                if (url.startsWith("http")) {
                    TopicAndArticleWebActivity.startActivity(activity, url);
                }
                break;
        }
    }

    private static int getUrlType(String url) {
        // Takes the text after "object=" up to the next "&".
        int index = url.indexOf("object=");
        if (index != -1) {
            String object = url.substring(index + 7);
            int adIndex = object.indexOf("&");
            if (adIndex != -1) {
                object = object.substring(0, adIndex);
            }
            switch (object) {
                case Config.TopicType.TYPE_NULL_STRING:
                    return Config.TopicType.TYPE_NULL;
                case Config.TopicType.ARTICLE:
                    return Config.TopicType.TYPE_ARTICLE;
                case Config.TopicType.AUTHOR:
                    return Config.TopicType.TYPE_AUTHOR;
                case Config.TopicType.TOPIC:
                    return Config.TopicType.TYPE_TOPIC;
                case Config.TopicType.ACTIVITY:
                    return Config.TopicType.TYPE_ACTIVITY;
                case Config.TopicType.TOPIC_DELIVER:
                    return Config.TopicType.TYPE_TOPIC_DELIVER;
                case Config.TopicType.PUBLICATIONS:
                    return Config.TopicType.TYPE_PUBLICATIONS;
            }
            // An "object=" value not listed above gives the default type, and the path checks
            // below are skipped.
            return Config.TopicType.TYPE_DEFAULT;
        }
        // The order matters: "/pub" is checked first and "/a/", the broadest pattern, last, so
        // ".../pub/a/1" counts as a publication.
        if (url.contains("/pub")) {
            return Config.TopicType.TYPE_PUBLICATIONS;
        }
        if (url.contains("/w/sp/") || url.contains("/specials/")) {
            return Config.TopicType.TYPE_TOPIC;
        }
        if (url.contains("/profile/") || url.contains("/w/per/")) {
            return Config.TopicType.TYPE_AUTHOR;
        }
        if (url.contains("/w/a/") || url.contains("/a/")) {
            return Config.TopicType.TYPE_ARTICLE;
        }
        return Config.TopicType.TYPE_DEFAULT;
    }

    /**
     * object= 链接取 id= 参数，其它取最后一段路径（不含参数）
     */
    private static String getUrlId(String url) {
        if (url.contains("object=")) {
            // The first "id=" in the link is used, up to the next "&".
            int index = url.indexOf("id=");
            if (index == -1) {
                return "";
            }
            url = url.substring(index + 3);
            int adIndex = url.indexOf("&");
            return adIndex == -1 ? url : url.substring(0, adIndex);
        }
        // Otherwise the last path segment, without its query: ".../w/a/123?s=1" gives "123".
        url = url.substring(url.lastIndexOf("/") + 1);
        int adIndex = url.indexOf("?");
        return adIndex == -1 ? url : url.substring(0, adIndex);
    }
}
