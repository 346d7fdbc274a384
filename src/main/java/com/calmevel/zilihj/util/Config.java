/*
 * Central switches and string constants: the debug flag, the update-download location,
 * notification and preference keys, intent extra names, identifiers and keys for outside services,
 * Android system property names, and two nested groups of topic type codes and statistics report
 * keys. Every interface field is implicitly public, static and final, so callers read these as
 * Config.NAME. LOG_DEBUG copies DEBUG, so while DEBUG is false every LogUtil call prints nothing.
 */
package com.calmevel.zilihj.util;

public interface Config {

    /**
     * debug module
     */
    public static final boolean DEBUG = false;

    /**
     * The trailing slash lets DOWNLOAD_FILE_NAME be appended directly, giving
     * "/mnt/sdcard/zi.apk". The system property zilihj.sdcard points it at another folder (the
     * test host's storage).
     */
    public static final String DOWNLOAD_DIRECTORY = System.getProperty("zilihj.sdcard", "/mnt/sdcard/");
    public static final String DOWNLOAD_FILE_NAME = "zi.apk";
    public static final String ALARM_ACTION = "co.d.n.notify";
    public static final String NOTIFICATION_URL = "notification_url";
    public static final String NOTIFICATION_NAME = "notification_name";
    public static final String NOTIFICATION_CLICK = "notification_click";
    /**
     * log control
     */
    public static final boolean LOG_DEBUG = DEBUG;

    public static final String LOGIN_TYPE = "login_type";

    /**
     * zi 小记
     */
    public static final String ZI = "57639e300cf215f4e18c8822";
    public static final String MD5 = "YOUR_MD5_SALT";

    public static final String PHONE_OLD = "OLD_PHONE";
    public static final String PHONE_NEW = "NEW_PHONE";
    public static final String PHONE_BIND = "BIND_PHONE";
    public static final String URL = "url";

    public static final String TOKEN = "token";
    public static final String USER_ID = "customerId";

    public static final String XIAO_JI_ID = "0a071e3a-9060-490f-86e7-d82c85012907";
    /**
     * Starts with a slash so it can be appended to a directory path that has no trailing one.
     */
    public static final String CRASH_LOG_FILE_NAME = "/zi_crash_log.txt";


    /**
     * A platform name string, unrelated to the integer share-target code Code.OS.
     */
    public static final String OS = "android";

    public static final String IS_FIRST_ENTER = "is_first_enter";
    public static final String FIRST_ENTER_EDITOR = "c.d.z.c.f.e.e";
    public static final String DEVICE_ID = "deviceID";
    public static final String FIRST_OPEN = "ro.zi.fir.oa";
    /**
     * These three strings have the form of Android read-only system property names (ro. prefix),
     * not of preference keys.
     */
    public static final String EMUI_VERSION_CODE = "ro.build.hw_emui_api_level";
    public static final String MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    public static final String SMART = "ro.smartisan.version";

    public static final String MOBILE = "mobile";


    /** 版本更新展示 **/
    public static final String SHOW_UPDATE = "d.d.z.s.u";

    /** 复制链接 */
    public static final String COPY_URL = "zi.cp.u.link";

    public static final String DYNAMICS = "dynamics";

    public static final String NAME = "name";
    public static final String ARTICLE = "article";
    public static final String ID = "id";
    public static final String NEW_MESSAGE = "n.m.s.gr";
    public static final String PARAM = "param";
    public static final String DATA = "data";
    public static final String SEARCH_HISTORY = "sea_his_arch_ray";
    public static final String DEFAULT_TEMPLATE_ID = "default_template_id";
    public static final String DEFAULT_TEMPLATE_NAME = "default_template_name";
    public static final String TEMPLATE = "template";
    public static final String EMPTY = "empty";
    public static final String MI_ID = "YOUR_MI_APP_ID";
    public static final String MI_KEY = "YOUR_MI_APP_KEY";
    public static final String SCREEN_SHOT_PATH = "Screenshots";
    public static final String TYPE = "type";
    public static final String CATEGORY_ID = "category_id";
    public static final String TOPIC_ID = "topic_id";
    public static final String CSS = "css_style";
    public static final String MARK_DOWN_SWITCH = "mark_down_status";
    public static final String SWITCH_STATUS = "switch_status";
    /**
     * 出版物标记前缀
     */
    public static final String PUBLICATION_SP_TAG = "zi.log.p_";
    /**
     * Distinct from ChannelUtils.PREF_KEY_CHANNEL; ChannelUtils stores the resolved channel under
     * its own key, not this one.
     */
    public static final String CHANNEL = "CHANNEL";

    public static final String TOPIC = "topic";

    /**
     * Topic kinds appear both as integer codes and as lowercase string names. The strings include
     * user and image entries that have no integer counterpart, so the two sets do not map one to
     * one.
     */
    public static interface TopicType {
        int TYPE_NULL = -1;
        int TYPE_DEFAULT = 1;
        int TYPE_ARTICLE = 2;
        int TYPE_AUTHOR = 3;
        int TYPE_TOPIC = 4;
        int TYPE_ACTIVITY = 5;
        int TYPE_TOPIC_DELIVER = 6;
        /** 出版物 */
        int TYPE_PUBLICATIONS = 7;


        /**
         * TYPE_NULL_STRING is the literal text NULL, not a null reference, and TYPE_DEFAULT_STRING
         * is the empty string, so both can safely be passed to equals.
         */
        String TYPE_NULL_STRING = "NULL";
        String TYPE_DEFAULT_STRING = "";

        String TOPIC_DELIVER = "topicdeliver";
        String USER = "user";
        String ARTICLE = "article";
        String AUTHOR = "author";
        String TOPIC = "topic";
        String ACTIVITY = "activity";
        String PUBLICATIONS = "publications";
        String IMAGE = "image";
    }

    /** 统计中小报表用到的key */
    public static interface Statistics {
        /**
         * Period keys put the unit before the count, for example TWO_WEEK is WEEK2. Field names
         * and values do not always match either: FAVORITE_COUNT is LIKEARTICLECOUNT.
         */
        String ONE_MONTH = "MONTH1";
        String ONE_WEEK = "WEEK1";
        String TWO_WEEK = "WEEK2";
        String ARTICLE_COUNT = "ARTICLECOUNT";
        String READ_COUNT = "ARTICLEREADCOUNT";
        String ONE_DAY = "DAY1";
        String ALL = "ALL";
        String COMMENT_COUNT ="COMMENTCOUNT";
        String FAVORITE_COUNT ="LIKEARTICLECOUNT";
    }


}
