/*
 * Holds the relative request paths the app's networking code uses for the server API, as public
 * string constants and nothing else. Each value starts with a slash and carries no host. All but
 * DETAIL_ARTICLE sit under /zi/. The constants that end in a question mark are prefixes: a caller
 * appends its query string straight after them, with no further separator.
 */
package com.calmevel.zilihj.net;

/**
 * Only static constants live here; no instance holds any state, so the values are read through the
 * class name.
 */
public class Test {
    /**
     * Article draft and publishing actions each get their own path under /zi/article/: delete,
     * publish, roll back and save draft.
     */
    public final static String DELETE_ARTICLE="/zi/article/delete";//删除草稿
    public final static String GET_CATEGORY="/zi/category/list";
    public final static String HAS_SUBSCRIBE="/zi/user/has_subscribe";
    public final static String PUBLISH_ARTICLE="/zi/article/publish";//发布文章
    public final static String ROLLBACK_ARTICLE="/zi/article/roll_back";//撤销发布
    public final static String SAVE_ARTICLE="/zi/article/save_draft";//保存草稿

    /**
     * Reading history has a pair of paths, one to fetch it and one to delete it.
     */
    public final static String DELETE_READ_HISTORY="/zi/read/delete";
    public final static String GET_READ_HISTORY="/zi/read/get_read_history";

    /**
     * Ends with '?', so parameters are appended directly; adding another '?' would give a
     * malformed query.
     */
    public final static String SHOUCANG_IF = "/zi/favorites_article/isFavorite?";//我的收藏是否存在
    public final static String SHOUCANG_ADD = "/zi/favorites_article/favorite";//我的收藏添加

    /**
     * The only path outside /zi/. It is an .html page prefix ending in '?', so query parameters go
     * straight on after it.
     */
    public final static String DETAIL_ARTICLE = "/article.html?";
    /**
     * Comment paths: like, add, delete, a list per article and a list per user.
     */
    public final static String COMMENT_ADD_LOVE = "/zi/comment/addLove";//文章点赞
    public final static String COMMENT_ADD_NEW = "/zi/comment/addComments";//新建评论
    public final static String COMMENT_DELETE = "/zi/comment/delete";//删除评论
    public final static String COMMENT_LIST = "/zi/comment/list";//评论列表
    public final static String COMMENT_USER_COMMENT_LIST = "/zi/comment/userCommentList";//用户评论列表

    public final static String FAVORITE_USER = "/zi/favorites_user/favorite";//添加用户关注-用户屏蔽

    /**
     * Article fetch and the read figures for the current user's own creations.
     */
    public final static String GET_ARTICLE = "/zi/article/get_app";
    public final static String GET_ARTICLE_READ = "/zi/user/creation_article_read";

    /**
     * GET_CATEGORY_ALL is a separate path from GET_CATEGORY above, so the two return different
     * category lists.
     */
    public final static String GET_CATEGORY_ALL = "/zi/category/list_all";
    public final static String GET_MY_CREATION_ARTICLE = "/zi/user/creation_article";
    public final static String GET_MY_CREATION_PICTURE = "/zi/user/creation_pic";
    /**
     * Overall statistics; the more detailed statistics paths appear further down, near GET_RANK.
     */
    public final static String GET_STATS = "/zi/statistics/allCountStatistic";

    public final static String FEED_BACK = "/zi/feedback";

    /**
     * Three personal-creation paths differ only in their last segment, so pick the exact constant
     * the server expects.
     */
    public final static String GET_USER_CREATION = "/zi/user/personal_creation";
    public final static String GET_USER_ARTICLE = "/zi/user/personal_creation_new";//用户创作文章
    public final static String GET_USER_FAVOURITE_ARTICLE = "/zi/favorites_article/articles";

    /**
     * Favourites for articles and pictures. Like SHOUCANG_IF, PICTURE_IF ends with '?' and takes
     * its parameters appended.
     */
    public final static String ARTICLE_FAVORITE_LIST = "/zi/favorites_article/list";
    public final static String PICTURE_ADD = "/zi/favorites_pic/favorite";//收藏图片
    public final static String PICTURE_FAVORITE_LIST = "/zi/favorites_pic/list";
    public final static String PICTURE_IF = "/zi/favorites_pic/isFavorite?";

    /**
     * The mixed-case name CONTRIBUTION_submission is the real identifier, so references must match
     * it exactly.
     */
    public final static String CONTRIBUTION_submission = "/zi/contribution/submission";//稿件投稿
    public final static String CONTRIBUTION_TOPIC = "/zi/contribution/topic" ;
    public final static String CONTRIBUTION_LIST = "/zi/contribution/list" ;

    /**
     * Follow lists in both directions, plus a user's personal home data.
     */
    public final static String GET_USER_FOCUS = "/zi/favorites_user/my_collect";
    public final static String GET_USER_FOCUS_ME = "/zi/favorites_user/favorite_me";
    public final static String GET_USER_HOME = "/zi/user/personal_user";

    /**
     * Recommendation feed and recommended topics share the /zi/recommend prefix.
     */
    public final static String GET_RECOMMENT = "/zi/recommend";
    public final static String GET_RECOMMENT_TOPIC = "/zi/recommend/topics" ;
    public final static String UPLOAD_DEVICE = "/zi/user/device";

    /**
     * Ranking lists. LIST_RANK alone ends with '?', so callers add its parameters directly.
     */
    public final static String LIST_FORWORD = "/zi/article/rank_share";
    public final static String LIST_RANK = "/zi/user/rank?";
    public final static String LIST_READING ="/zi/article/rank";

    /**
     * Settings are a read/write pair: NOTIFICATION_CENTER_GET fetches them and
     * NOTIFICATION_CENTER_CHANGE saves them.
     */
    public final static String NOTIFICATION_CENTER = "/zi/notice/center";
    public final static String NOTIFICATION_CENTER_GET = "/zi/settings/get";
    public final static String NOTIFICATION_CENTER_CHANGE = "/zi/settings/save";

    public final static String GET_TEMPLATE = "/zi/template/get";
    public final static String REPORT_URL = "/zi/report/add";

    /**
     * Search has a home result, hot terms and three "more" paths, one each for articles, users and
     * pictures.
     */
    public final static String SEARCH_LIST = "/zi/search/home";
    public final static String SEARCH_HOTLIST = "/zi/search/hot" ;
    public final static String SEARCH_MORE_ARTICLE = "/zi/search/moreArticles";
    public final static String SEARCH_MORE_AUTHOR = "/zi/search/moreUser";
    public final static String SEARCH_MORE_PIC = "/zi/search/morePic";

    /**
     * Share callbacks, with one path for each shared kind: article, topic or user.
     */
    public final static String SHARE_ARTICLE_CALL = "/zi/share/call_article";
    public final static String SHARE_TOPIC_CALL = "/zi/share/call_topic";
    public final static String SHARE_USER_CALL = "/zi/share/call_user";
    public final static String SUBSCRBEL_HOME = "/zi/user/my_subscribe";

    public final static String SUBSCRBEL_USER = "/zi/user/my_subscribe_user";//关注列表

    public final static String ARTICLE_CHANGE_visible="/zi/article/change_self_visible";

    //首页接口
    public final static String HOT_ARTICLE = "/zi/hot_article/get";
    /**
     * The home-screen group covers hot and selected articles and authors, plus recommendations for
     * users who are not logged in.
     */
    public final static String HOT_AUTHOR = "/zi/hot_user/get";//热门作者
    public final static String HOME_NOLOGIN = "/zi/recommend/for_you_nologin";//未登录推荐
    public final static String GOOD_ARTICLE = "/zi/good_article/get";//精选文章
    /**
     * Safety templates come as a pair: one path fetches a template and CHECK_SAFETY_TEMPLATE
     * checks a replacement.
     */
    public final static String GET_SAFETY_TEMPLATE = "/zi/template/get_safety_template";//安全模板
    public final static String GOOD_AUTHOR = "/zi/good_user/get";//精选作者
    public final static String CHECK_SAFETY_TEMPLATE = "/zi/template/check_safety_template";//模板替换检测

    /**
     * Detailed statistics broken down by rank type, by count type and by article source.
     */
    public final static String GET_CONTENT_STAT = "/zi/statistics/contentCountByRankType";
    public final static String GET_STATS_DETAIL = "/zi/statistics/countStatisticByType";
    public final static String GET_ARTICLE_STAT_SOURCE = "/zi/statistics/articleFromStatistic";

    public final static String GET_RANK = "/zi/statistics/countRankByType";//排行榜

    //首页选择接口
    public final static String SELECTION_HOME = "/zi/selection/article/get";

    /**
     * Picture paths for submitting, searching, listing, editing and artists, plus the discovery
     * tab's hot and good pictures.
     */
    public final static String PIC_SUBMIT = "/zi/picture/contribute";//图片投稿
    public final static String PIC_SEARCH = "/zi/picture/search";//图片搜索
    public final static String PIC_IMAGE = "/zi/picture/list";//图片一级分类
    public final static String PIC_EDIT = "/zi/picture/edit";//图片编辑
    public final static String PIC_AUTHOR = "/zi/user/best_artist";//最佳作者列表
    public final static String RECOMMEND_HOTPIC = "/zi/hot_pic/get";//推荐页(发现tab)--热门图片
    public final static String RECOMMEND_EXCELLENTPIC = "/zi/good_pic/get" ;//推荐页(发现tab)--优秀图片
    /**
     * The last constant, for video information. Unlike the others under /zi/, it uses a short /v/
     * segment.
     */
    public final static String VIDEO_INFO = "/zi/v/getVideo" ;
}
