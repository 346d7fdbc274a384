/*
 * Shared integer codes used as constants across the app: activity request codes, result and status
 * codes, option and share-target codes, and list item view types. Several names share a value:
 * FIXED, LOGIN, WE_CHAT and TYPE_UPDATE are all 1, and EDIT and TYPE_DRAFT are both 5. A code is
 * therefore meaningful only together with the place that checks it.
 */
package com.calmevel.zilihj.util;

public interface Code {
    int REQUEST_CODE = 0xf0f1;
    /************ 请求code ********************/
    int REQUEST_CODE_ADD_ARTICLE = 0xf0f2;
    int REQUEST_CODE_ADD_FREE_PUBLICATION_ARTICLE = 0xf0f3;
    int REQUEST_CODE_REAL_NAME = 0xf0f4;
    int REQUEST_CODE_TOPIC_DELIVER = 0x1011;
    /************ 返回code ********************/
    int USER_ALREADY_REGISTED = 40004;
    int FIXED = 1;
    int STATUS_BAR_WHITE_COLOR = 0xfffffe;
    int PHONE = -1;
    int NICKNAME_INVALID_BEGIN = 1;
    int NICKNAME_CONTAINS_INVALID_CHAR = 2;
    int NICKNAME_LENGTH_NOT_ENOUGH = 3;
    int NICKNAME_LENGTH_OVER = 4;
    int NICKNAME_VERIFIED = 5;
    int NICKNAME_NULL = -1;
    /*********** 升级code **********/
    int CODE_UPDATE = 0xf01f;
    int CODE_PUBLICATION = 0x0F03;
    int USER = 2;
    int ALI = 11;
    /**
     * WE_CHAT, WEI_CHAT_MOMENT, WEI_BO, COPY and OS are case labels in GAUtils.onShare, so their
     * values must stay distinct or that switch no longer compiles.
     */
    int WE_CHAT = 1;
    int WITH_DRAW = 3;
    int TYPE_UPDATE = 1;
    /*** 发布相关code ***/
    int CODE_PUBLISH = 17;
    int REAL_NAME__AUTH_WITH_DRAW = 1;
    /*** 保存草稿相关code ***/
    int CODE_SAVE_DRAFT = 18;
    int REAL_NAME_AUTH_PUBLICATION = 2;
    int TYPE_NEW = 0x00;
    int TYPE_BIND_PHONE = 0x01;
    int TYPE_NEW_PHONE = 0x02;
    int TYPE_OLD_PHONE = 0x03;
    int TYPE_REPLACE_PHONE = 0x04;
    int CANCELED = 0;
    int LOGIN = 1;
    int BIND = 2;
    /** 微信朋友圈 */
    int WEI_CHAT_MOMENT = 2;
    /*** 微博 */
    int WEI_BO = 3;
    int TYPE_DEFAULT = 0;
    int SHARE = 4;
    int EDIT = 5;
    int TYPE_DRAFT = 5;
    int DELETE = 6;
    int PRIVATE = 7;
    /*** 复制链接 */
    int COPY = 8;
    int MORE = 9;
    int OS = 10;

    /**
     * Named small integers from zero to ten, each equal to the number in its name.
     */
    int ZERO = 0;
    int ONE = 1;
    int TWO = 2;
    int THREE = 3;
    int FOUR = 4;
    int FIVE = 5;
    int SIX = 6;
    int SEVEN = 7;
    int EIGHT = 8;
    int NINE = 9;
    int TEN = 10;

    int CHOOSE_IMG_REQUEST_CODE = 153;
    int EDIT_PHOTO = 154;
    int REPLACE_IMG = 155;
    int CAPTURE_IMG = 156;

    /**
     * item type
     */
    int TYPE_NORMAL = 0xff;
    /**
     * All item view types here, the publication ones included, currently hold different values, so
     * one type is never mistaken for another.
     */
    int TYPE_HEADER = 0xf0;
    int TYPE_ACTIVITY = 0x9d;
    int TYPE_ARTICLE = 0xf2;
    int TYPE_EMPTY = 0xf1;
    int TYPE_BANNER = 0xf4;
    int TYPE_TITLE = 0xf3;
    int TYPE_ARTICLE_DETAIL = 0x9e;
    /**
     * 出版物类型
     */
    int TYPE_PUBLICATION = 0xf5;
    int TYPE_PUBLICATION_EMPTY = 0xf7;
    int TYPE_PUBLICATION_HEADER = 0xf6;
}
