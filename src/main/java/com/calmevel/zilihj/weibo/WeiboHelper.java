/*
 * Wraps the Weibo SDK for two jobs: sharing content to the Weibo client, and signing in or binding
 * a Weibo account. A lazily created singleton registers the share API once at construction and
 * keeps the login state between calls: a weak reference to the calling activity, the SSO handler,
 * the auth info, an async runner and a bind flag. Login runs in this order. login or bind starts
 * SSO, and the host activity must forward onActivityResult so the handler can reach AuthListener.
 * AuthListener stores the token and fetches the Weibo profile, which goes to the bind endpoint or
 * the register endpoint depending on the bind flag. Sharing builds a multi-message or
 * single-message request depending on the installed client's API level.
 */
package com.calmevel.zilihj.weibo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.login.AddHeadImgActivity;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.database.UserDao;
import com.calmevel.zilihj.database.request.ChangeDBUserRequest;
import com.calmevel.zilihj.event.UserInfoChangedEvent;
import com.calmevel.zilihj.event.UserLoginSuccessEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.UserLoginResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 微博分享登陆的所有操作封装
 */

public class WeiboHelper {

    /**
     * Shared-preference keys for the OAuth token fields; AuthListener writes them, and getToken,
     * clearToken and getWeiboUserInfo read or reset them.
     */
    public static final String TOKEN = "weibo_token";
    public static final String REF_TOKEN = "weibo_ref_token";
    public static final String EXP_TIME = "weibo_exp_time";
    public static final String UID = "weibo_uid";

    /**
     * The single instance, created on first use by getInstance with double-checked locking.
     */
    private static WeiboHelper helper;

    /**
     * The constant getUserInfoUrl.
     */
    public static final String GET_USER_INFO_URL = "https://api.weibo.com/2/users/show.json";

    /**
     * App key used by the share API, by AuthInfo and by the request parameters.
     */
    public static final String APP_ID = "YOUR_WEIBO_APP_ID";
    public static final String REDIRECT_URL = "http://app.example/weibo/callback";

    public static final String SCOPE = "all";

    /**
     * Created and registered once in the constructor, so every share call uses the same registered
     * API object.
     */
    private IWeiboShareAPI weiboShareAPI;

    /**
     * Held weakly so the long-lived singleton does not keep the login activity alive; navigation
     * after sign-in is skipped if the activity has been collected.
     */
    private WeakReference<Activity> act;

    private SsoHandler ssoHandler;

    private AuthInfo authInfo;

    /**
     * True while a bind flow, rather than a plain login, is in progress. bind sets it, the profile
     * callback reads it to choose the endpoint, and cancel, errors and a finished bind reset it.
     */
    private boolean bind;

    /**
     * Created on the first login from the application context; getWeiboUserInfo depends on it, so
     * that method must not run before login.
     */
    private AsyncWeiboRunner runner;

    /**
     * One parameter object shared by every profile request; getWeiboUserInfo adds to this same
     * instance on each call instead of building a new one.
     */
    WeiboParameters params = new WeiboParameters(APP_ID);


    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static WeiboHelper getInstance() {
        if (helper == null) {
            synchronized (WeiboHelper.class) {
                if (helper == null) {
                    helper = new WeiboHelper();
                }
            }
        }
        return helper;
    }


    /**
     * Private so instances come only from getInstance; registration uses the application context
     * and does not depend on any activity.
     */
    private WeiboHelper() {
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(BaseApplication.getInstance(), APP_ID);
        weiboShareAPI.registerApp();
    }


    /**
     * 检查微博有没有安装
     *
     * @return 安装状态 boolean
     */
    public boolean isWeiboInstalled() {
        return weiboShareAPI.isWeiboAppInstalled();
    }


    /**
     * Takes the thumbnail from the first source that decodes: the path from Utils.getFontFilePath,
     * then a file in the external download directory, then the bundled drawable. It passes
     * share=false so the image is compressed but not rescaled, and empty title, desc and url so
     * the media becomes a plain ImageObject.
     */
    public boolean shareApp(Activity activity) {

        Bitmap thumb = BitmapFactory.decodeFile(Utils.getFontFilePath("https://data.app.example/share.jpg"));
        if (thumb == null) {
            File df = new File(Utils.getExternalDownloadPath(), Utils.getLocalFontName("https://data.app.example/share.jpg"));
            // Only the file's existence is checked; if it exists but fails to decode, thumb stays
            // null and the share goes out without an image.
            if (df.exists()) {
                thumb = BitmapFactory.decodeFile(df.getAbsolutePath());
            } else {
                Resources res = BaseApplication.getInstance().getResources();
                thumb = BitmapFactory.decodeResource(res, R.drawable.png_weibo_share_img);
            }
        }

        return shareToWeibo(activity, thumb, "#字里行间# 现在开始使用「字里行间」，用美丽的中文，讲述你的故事。https://app.example", false, "", "", "");
    }

    /**
     * 分享到微博
     *
     * @param activity the activity
     * @param thumb    the thumb
     * @param content  the content
     * @return the boolean 分享状态
     */
    public boolean shareToWeibo(Activity activity, Bitmap thumb, String content, String title, String desc, String url) {
        // Public entry point; passes share=true so the thumbnail is scaled to 150 px wide before
        // compression.
        return shareToWeibo(activity, thumb, content, true, title, desc, url);
    }

    /**
     * 分享到微博
     *
     * @param activity the activity
     * @param thumb    the thumb
     * @param content  the content
     * @return the boolean 分享状态
     */
    private boolean shareToWeibo(Activity activity, Bitmap thumb, String content, boolean share, String title, String desc, String url) {
        // The share event is logged before the client check, so it is recorded even when the share
        // is refused.
        GAUtils.onShare(content, 3);
        // When the installed client does not support the share API, a toast asks the user to
        // upgrade and the method returns false without sending anything.
        if (weiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = weiboShareAPI.getWeiboAppSupportAPI();
            // Clients reporting API level 10351 or higher get a WeiboMultiMessage, which carries
            // text and media together; older clients get a single WeiboMessage.
            if (supportApi >= 10351) {
                return shareMultipleMessage(activity, thumb, content, share, title, desc, url);
            } else {
                return shareSingleMessage(activity, thumb, content, share, title, desc, url);
            }
        } else {
            ToastUtils.showShort("微博客户端版本过低，请先升级微博客户端");
            return false;
        }
    }

    /**
     * 分享单条消息
     *
     * @return 是否分享成功
     */
    private boolean shareSingleMessage(Activity activity, Bitmap thumb, String text, boolean share, String title, String desc, String url) {
        // Returns false only when both inputs are null; an empty string still counts as text.
        if (thumb == null && text == null)
            return false;

        WeiboMessage msg = new WeiboMessage();
        if (thumb != null) {
            float width = thumb.getWidth();
            float height = thumb.getHeight();
            // Scales to 150 px wide and keeps the aspect ratio: a 600x400 bitmap gives 150 * 400 /
            // 600 = 100 px high. Because the dimensions are floats, the ratio is not truncated
            // before the cast.
            if (share) {
                thumb = Bitmap.createScaledBitmap(thumb, 150, (int) (150 * height / width), true);
            }
            // Compression runs in both modes, whether or not the bitmap was rescaled.
            thumb = ImageUtils.compressImage(thumb, 32);
        }
        if (text != null) {
            msg.mediaObject = getTextObject(text);
        }
        // A WeiboMessage holds only one media object, so when a thumbnail exists the image or
        // webpage object replaces the text object set just above and the text is not sent.
        if (thumb != null) {
            msg.mediaObject = getMediaObject(thumb, title, desc, url);
        }
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = msg;

        return weiboShareAPI.sendRequest(activity, request);
    }

    /**
     * 分享微博的多媒体消息
     * 将文字（text），图片（image）封装成微博多媒体消息（WeiboMultiMessage），分享到微博。
     *
     * @return 是否分享成功
     */
    private boolean shareMultipleMessage(Activity activity, Bitmap thumb, String text, boolean share, String title, String desc, String url) {
        // Same 150 px scaling and compression as the single-message path.
        if (thumb != null) {
            float width = thumb.getWidth();
            float height = thumb.getHeight();
            if (share) {
                thumb = Bitmap.createScaledBitmap(thumb, 150, (int) (150 * height / width), true);
            }
            thumb = ImageUtils.compressImage(thumb, 32);
        }
        WeiboMultiMessage weiboMsg = new WeiboMultiMessage();

        // 初始化对象
        if (thumb != null) {
            // Here text and media go into separate fields of the multi-message, so both are sent
            // when both are present.
            weiboMsg.mediaObject = getMediaObject(thumb, title, desc, url);
        }
        if (text != null) {
            weiboMsg.textObject = getTextObject(text);
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMsg;

        return weiboShareAPI.sendRequest(activity, request);
    }


    /**
     * Gets media object.
     */
    private BaseMediaObject getMediaObject(Bitmap thumb, String title, String desc, String url) {
        // When title, desc and url are all empty, the thumbnail is shared as a plain image. If any
        // one is set, a webpage card is built with a missing title or desc as an empty string and
        // a missing url replaced by the app's site URL.
        boolean titleEmpty = TextUtils.isEmpty(title);
        boolean descEmpty = TextUtils.isEmpty(desc);
        boolean urlEmpty = TextUtils.isEmpty(url);

        if (titleEmpty && descEmpty && urlEmpty) {
            ImageObject object = new ImageObject();
            object.setImageObject(thumb);
            return object;
        }

        title = titleEmpty ? "" : title;

        desc = descEmpty ? "" : desc;

        url = urlEmpty ? "https://app.example" : url;

        WebpageObject mediaObject = new WebpageObject();
        // Each card gets a fresh GUID from Utility.generateGUID as its identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = desc;
        mediaObject.setThumbImage(thumb);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "字里行间";
        return mediaObject;
    }

    /**
     * Gets text object.
     *
     * @param text the text
     * @return the text object
     */
    private TextObject getTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }


    /**
     * 登陆
     */
    public void login(Activity activity) {
        // The activity is stored weakly for later navigation. The runner and auth info are created
        // once and reused, but a new SsoHandler is built on every call because it is tied to this
        // activity.
        act = new WeakReference<>(activity);
        if (runner == null) {
            runner = new AsyncWeiboRunner(activity.getApplicationContext());
        }
        if (authInfo == null) {
            authInfo = new AuthInfo(activity, APP_ID, REDIRECT_URL, SCOPE);
        }
        ssoHandler = new SsoHandler(activity, authInfo);
        try {
            // The authorization result arrives only through onActivityResult, which the host
            // activity must forward.
            ssoHandler.authorize(new AuthListener(this));
        } catch (Exception e) {
            // If authorize throws, the bind flag is cleared so a later plain login is not routed
            // to the bind endpoint.
            bind = false;
            ToastUtils.showShort("微博出问题了,sadly☹️");
        }
    }

    /**
     * 返回
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a handler, because login never ran or clear was called, the result is dropped
        // and any pending bind is cancelled.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        } else {
            bind = false;
        }
    }


    /**
     * 授权绑定微博
     *
     * @param activity the activity
     */
    public void bind(Activity activity) {
        // The flag must be set before login starts so the profile callback sends the account to
        // the bind endpoint.
        bind = true;
        this.login(activity);
    }


    /**
     * 清除
     */
    public void clear() {
        // Drops the handler and the auth info, and the next login rebuilds both; the runner and
        // the activity reference are kept. After clear, a pending authorization result is no
        // longer delivered.
        if (ssoHandler != null) {
            ssoHandler = null;
        }
        if (authInfo != null) {
            authInfo = null;
        }
    }


    /**
     * Receives the SSO result. It holds the helper weakly and ignores the callback if the helper
     * is gone.
     */
    private static class AuthListener implements WeiboAuthListener {

        private WeakReference<WeiboHelper> reference;

        AuthListener(WeiboHelper helper) {
            this.reference = new WeakReference<>(helper);
        }

        Oauth2AccessToken accessToken;

        @Override
        public void onComplete(Bundle bundle) {
            if (reference != null && reference.get() != null) {
                // On a valid session it saves uid, token, expiry and refresh token first, because
                // getWeiboUserInfo reads the token and uid back from preferences.
                accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                if (accessToken.isSessionValid()) {

                    SharedPreferenceUtil.getInstance().putString(UID, accessToken.getUid());
                    SharedPreferenceUtil.getInstance().putString(TOKEN, accessToken.getToken());
                    SharedPreferenceUtil.getInstance().putLong(EXP_TIME, accessToken.getExpiresTime());
                    SharedPreferenceUtil.getInstance().putString(REF_TOKEN, accessToken.getRefreshToken());

                    if (reference != null && reference.get() != null) {
                        reference.get().getWeiboUserInfo();
                    }
                } else {

                    String code = bundle.getString("code", "");
                    // An invalid session cancels any bind and shows a server-error toast; nothing
                    // is stored.
                    reference.get().bind = false;
                    ToastUtils.showShort("服务器异常,请稍后再试!");
                }
            }
        }

        @Override
        public void onCancel() {
            if (reference != null && reference.get() != null) {
                reference.get().bind = false;
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            if (reference != null && reference.get() != null) {
                reference.get().bind = false;
                e.printStackTrace();
                ToastUtils.showShort("服务器异常,请稍后再试!");
            }
        }
    }

    /**
     * 获取保存的 token
     *
     * @return the token
     */
    public static Oauth2AccessToken getToken() {
        // Rebuilds the token from preferences with "" and -1 as defaults, the same values
        // clearToken writes, so a cleared token and a never-saved one look the same.
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setExpiresTime(SharedPreferenceUtil.getInstance().getLong(EXP_TIME, -1L));
        token.setToken(SharedPreferenceUtil.getInstance().getString(TOKEN, ""));
        token.setUid(SharedPreferenceUtil.getInstance().getString(UID, ""));
        token.setRefreshToken(SharedPreferenceUtil.getInstance().getString(REF_TOKEN, ""));
        return token;
    }


    /**
     * 清除 token 信息
     */
    public static void clearToken() {
        SharedPreferenceUtil.getInstance().putString(TOKEN, "");
        SharedPreferenceUtil.getInstance().putString(UID, "");
        SharedPreferenceUtil.getInstance().putString(REF_TOKEN, "");
        SharedPreferenceUtil.getInstance().putLong(EXP_TIME, -1L);
    }


    /**
     * Gets weibo user info.
     */
    public void getWeiboUserInfo() {
        // Token and uid come from preferences, not from the listener's token object, so
        // AuthListener must have stored them first.
        params.add("access_token", SharedPreferenceUtil.getInstance().getString(TOKEN, ""));
        params.add("uid", SharedPreferenceUtil.getInstance().getString(UID, ""));
        // Sends an asynchronous GET to users/show.json; AsyncGetWeiboUserInfoRequest handles the
        // response.
        runner.requestAsync(GET_USER_INFO_URL, params, "GET", new AsyncGetWeiboUserInfoRequest(this));
    }

    private static class AsyncGetWeiboUserInfoRequest implements RequestListener {

        private WeakReference<WeiboHelper> reference;

        AsyncGetWeiboUserInfoRequest(WeiboHelper helper) {
            this.reference = new WeakReference<>(helper);
        }

        @Override
        public void onComplete(String response) {
            // The sso event is logged on every response, before parsing or checking the helper.
            GAUtils.onEvent("account", "sso", null, 1L, true);
            if (reference != null && reference.get() != null) {

                // Gson maps the profile into WeiboU; a null result, such as from an empty body,
                // only shows an error toast.
                WeiboU weiboU = JsonParser.GSON.fromJson(response, WeiboU.class);
                if (weiboU == null) {
                    ToastUtils.showShort("UNKNOWN ERROR");
                } else {
                    // In bind mode the profile goes to the bind endpoint and the flag is reset;
                    // otherwise it goes to the register/sign-in endpoint.
                    if (reference.get().bind) {
                        reference.get().bindToServer(weiboU);
                        reference.get().bind = false;
                    } else {
                        reference.get().sendToServer(weiboU);
                    }
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            if (reference != null && reference.get() != null) {
                reference.get().bind = false;
                e.printStackTrace();
                ToastUtils.showShort("服务器异常,请稍后再试!");
            }
        }
    }

    private void sendToServer(WeiboU weiboU) {
        HttpUtils.getInstance().post(new SendToServerRequest(this, weiboU));
    }

    private static class SendToServerRequest extends BaseRequest<WeiboHelper, UserLoginResponse> {

        /**
         * Sends the Weibo profile fields, including the timestamp taken when the WeiboU was
         * created; with a null profile the request is built with no parameters.
         */
        public SendToServerRequest(WeiboHelper helper, WeiboU weiboU) {
            super(helper);
            if (weiboU == null) {
                return;
            }
            putParam("statusesCount", weiboU.statusesCount);
            putParam("userID", weiboU.userID);
            putParam("followersCount", weiboU.followersCount);
            putParam("timestamp", weiboU.timestamp);
            putParam("friendsCount", weiboU.friendsCount);
            putParam("favouritesCount", weiboU.favouritesCount);
            putParam("location", weiboU.location);
            putParam("name", weiboU.name);
            putParam("gender", weiboU.gender);
        }

        @Override
        protected void onSuccess(UserLoginResponse baseResponse) {
            GAUtils.onEvent("account", "signin", "success", 0L, false);
            if (getMainObject() == null) {
                return;
            }
            User user = baseResponse.data;
            if (user == null) {
                return;
            }

            // The server token and customerId are saved to preferences; UpdateBindDBInfoRequest
            // later uses this customerId to find the local user record.
            Map<String, String> map = new HashMap<>();
            map.put("token", user.getToken());
            map.put("customerId", user.getCustomerId());

            SharedPreferenceUtil.getInstance().putAll(map);

            // The user is written to the local database asynchronously, and its empty callbacks
            // mean the outcome of the write is not acted on.
            DBUtils.getInstance().post(new ChangeDBUserRequest(user) {
                @Override
                protected void onSuccess(Boolean aBoolean) {

                }

                @Override
                protected void onError(String e) {

                }
            });

            // Records login_type as 3 for this sign-in path.
            SharedPreferenceUtil.getInstance().putInt("login_type", 3);

            // Listeners are told of the login before the screen changes.
            EventBus.getDefault().post(new UserLoginSuccessEvent(user));

            // New users whose nickname check from Utils.isNickNameVerified does not return 5 go to
            // AddHeadImgActivity; everyone else goes to the home page.
            if (1 == user.isNew && Utils.isNickNameVerified(user.getNickname()) != 5) {
                getMainObject().toInputUserNameActivity();
            } else {
                getMainObject().goMainPage();
            }
        }

        @Override
        protected void onError(String error) {
            GAUtils.onEvent("account", "signin", "fail", 0L, false);
            ToastUtils.showError("登录失败,请稍后再试");
        }

        @Override
        protected void onCodeError(UserLoginResponse error) {
            GAUtils.onEvent("account", "signin", "fail", 0L, false);
            ToastUtils.showError(error.desc);
        }

        @Override
        protected Class<UserLoginResponse> getClazz() {
            return UserLoginResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/user/register_sina";
        }
    }


    private void toInputUserNameActivity() {
        // Navigation is silently skipped when the activity reference is missing or collected.
        if (act == null || act.get() == null) {
            return;
        }
        AddHeadImgActivity.startActivity(act.get());
    }

    private void goMainPage() {
        if (act == null || act.get() == null) {
            return;
        }
        LightHomeActivity.startActivity(act.get());
    }

    private void bindToServer(WeiboU weiboU) {
        HttpUtils.getInstance().post(new BindToServerRequest(this, weiboU));
    }

    /**
     * 绑定到服务器
     */
    private static class BindToServerRequest extends BaseRequest<WeiboHelper, UserLoginResponse> {

        public BindToServerRequest(WeiboHelper helper, WeiboU weiboU) {
            super(helper);

            // Binding sends only the Weibo id and name.
            putParam("userID", weiboU.userID);
            putParam("name", weiboU.name);
        }

        @Override
        protected void onSuccess(UserLoginResponse baseResponse) {

            // The user returned by the server is merged into the local record on the database
            // thread.
            DBUtils.getInstance().post(new UpdateBindDBInfoRequest(baseResponse.data));

        }

        @Override
        protected void onError(String error) {
            ToastUtils.showError("绑定失败");
        }

        @Override
        protected void onCodeError(UserLoginResponse error) {
            ToastUtils.showError(error.desc);
        }

        @Override
        protected Class<UserLoginResponse> getClazz() {
            return UserLoginResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/user/bind_sina";
        }
    }

    /**
     * Copies the bound account's fields onto the stored user that matches the customerId saved in
     * preferences.
     */
    private static class UpdateBindDBInfoRequest extends BaseDBRequest<User> {

        private User user;

        UpdateBindDBInfoRequest(User user) {
            this.user = user;
        }

        @Override
        protected User init() {
            UserDao userDao = DBUtils.getInstance().getUserDao();
            // Clearing the DAO session drops its cached entities, so the query below reads current
            // rows instead of stale objects.
            DBUtils.getInstance().getSession().clear();
            String customerId = SharedPreferenceUtil.getInstance().getString("customerId", "");
            List<User> list = userDao.queryBuilder().where(UserDao.Properties.CustomerId.eq(customerId)).build().list();

            User original = null;
            // Only the first match is updated; with no match nothing is written and null is
            // returned.
            if (list != null && list.size() > 0) {
                original = list.get(0);
                original.setCustomerId(user.getCustomerId());
                original.setNickname(user.getNickname());
                original.setHeadImgUrl(user.getHeadImgUrl());
                original.setSex(user.getSex());
                original.setWeChat(user.getWeChat());
                original.setWeibo(user.getWeibo());
                original.isNew = user.isNew;
            }
            if (original != null) {
                userDao.insertOrReplace(original);
                // Reloads the cached user info after the record is replaced.
                DBUtils.getInstance().initUserInfo();
            }

            return original;
        }

        @Override
        protected void onSuccess(User data) {
            ToastUtils.showSuccess("绑定成功");
            // Posts UserInfoChangedEvent so screens that show the user can refresh.
            EventBus.getDefault().post(new UserInfoChangedEvent());
        }

        @Override
        protected void onError(String error) {
            ToastUtils.showShort("绑定失敗");
        }
    }
}
