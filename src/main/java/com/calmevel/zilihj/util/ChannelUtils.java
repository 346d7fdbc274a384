/*
 * Resolves the app's distribution channel name by trying an in-memory cache, then the stored
 * preference, then a marker entry inside the installed APK, and finally a caller-supplied default.
 * A value found in the APK is written to preferences, so later process starts skip the zip scan.
 * The default is never cached, so each call that ends on it repeats the preference and APK
 * lookups.
 */
package com.calmevel.zilihj.util;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.calmevel.zilihj.base.BaseApplication;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取渠道
 */
public class ChannelUtils {
    public static final String PREF_KEY_CHANNEL = "pref_key_channel";
    private static final String CHANNEL_KEY = "channel";
    private static final String CHANNEL_DEFAULT = "tencent";
    /**
     * Process-wide cache; it stays empty until a non-empty channel is found.
     */
    private static String mChannel;

    public static String getChannel() {
        return getChannel(CHANNEL_DEFAULT);
    }

    public static String getChannel(String defaultChannel) {
        if (!TextUtils.isEmpty(mChannel)) return mChannel;
        mChannel = getChannelFromSP();
        if (!TextUtils.isEmpty(mChannel)) return mChannel;
        mChannel = getChannelFromApk(CHANNEL_KEY);
        if (!TextUtils.isEmpty(mChannel)) {
            saveChannelInSP(mChannel);
            return mChannel;
        }
        // mChannel is left empty here, so the next call tries the preference and the APK again.
        return defaultChannel;
    }

    private static String getChannelFromApk(String channelKey) {
        String channelName = "";
        //从apk包中获取
        ApplicationInfo appinfo = BaseApplication.getInstance().getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        //默认放在meta-inf/里， 所以需要再拼接一下
        String key = "META-INF/" + channelKey;
        ZipFile apkZip = null;
        try {
            apkZip = new ZipFile(sourceDir);
            Enumeration<?> entries = apkZip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // This is a prefix match, so the first entry in zip order whose name begins with
                // META-INF/channel wins.
                if (entryName.startsWith(key)) {
                    channelName = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            // 读取失败时按空渠道处理
        } finally {
            if (null != apkZip) {
                try {
                    apkZip.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
        // Keeps everything after the first underscore: META-INF/channel_abc gives abc and
        // META-INF/channel_a_b gives a_b. A name with no underscore, or no match at all
        // (channelName still empty), yields an empty string.
        String[] split = channelName.split("_");
        if (null != split && split.length >= 2) {
            return channelName.substring(split[0].length() + 1);
        } else {
            return "";
        }
    }

    private static void saveChannelInSP(String channel) {
        SharedPreferenceUtil.getInstance().putString(PREF_KEY_CHANNEL, channel);
    }

    private static String getChannelFromSP() {
        return SharedPreferenceUtil.getInstance().getString(PREF_KEY_CHANNEL, "");
    }
}
