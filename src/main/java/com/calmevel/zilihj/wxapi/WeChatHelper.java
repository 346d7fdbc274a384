/*
 * Starts WeChat authorization and sharing through the application's shared WeChat API. The bind,
 * withdraw and login entry points each set WX_TYPE and then call doRequest. doRequest puts a
 * random state on the request and keeps it in authState, and WXEntryActivity reads and clears that
 * value when the response arrives. shareToWeChat builds a webpage message with a thumbnail and
 * sends it to the chosen scene.
 */
package com.calmevel.zilihj.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.util.GAUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.UUID;

public class WeChatHelper {
    public static final String APP_ID_WITH_DRAW = "YOUR_WECHAT_MP_APP_ID";//公众号appId
    public static final String APP_ID_W_D = "YOUR_WECHAT_MP_APP_ID";//公众号appId
    public static final String APP_ID_LOGIN = "YOUR_WECHAT_OPEN_APP_ID";//开放平台appId
    public static final String APP_ID_PAY = "YOUR_WECHAT_PAY_APP_ID";//支付Appid
    public static final String TOKEN = "YOUR_WECHAT_TOKEN";//开发者中心配置token
    public static final String STATE = "YOUR_WECHAT_ENCODING_AES_KEY";//开发者中心配置encodingAESKey
    public static final String ENCODING_GAESKEY = "YOUR_WECHAT_ENCODING_AES_KEY";//开发者中心配置encodingAESKey

    /**
     * A thumbnail passed in by the caller is scaled to this size in pixels on each side.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * This mutable static is read later by WXEntryActivity to pick the server request. If another
     * entry point is called before the response arrives, it overwrites this value and authState.
     */
    public static int WX_TYPE;
    /**
     * Package-private so only WXEntryActivity and this class can read or clear it.
     */
    static String authState;

    public enum TYPE {
        TYPE_WECHAT,
        TYPE_MOMENT,
        TYPE_FAVORITE
    }

    /**
     * 判断微信是否已安装
     *
     * @return true已安装，false未安装
     */
    public static boolean isWechatInstalled() {
        return BaseApplication.getInstance().getWxApi().isWXAppInstalled();
    }

    public static void bind() {
        WX_TYPE = 2;
        doRequest();
    }

    public static void getCode2WithDraw() {
        WX_TYPE = 3;
        doRequest();
    }

    /**
     * 从微信登录
     */
    public static void loginWithWeChat() {
        WX_TYPE = 1;
        doRequest();
    }

    /**
     * 微信验证 从开放平台
     */
    private static void doRequest() {
        // If WeChat is missing, this returns silently. WX_TYPE has already been changed by the
        // caller, but authState keeps its old value.
        if (!BaseApplication.getInstance().getWxApi().isWXAppInstalled()) {
            return;
        }
        BaseApplication.getInstance().registerWX();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A fresh random state for each request lets WXEntryActivity match the response to this
        // exact request.
        req.state = UUID.randomUUID().toString();
        authState = req.state;
        BaseApplication.getInstance().getWxApi().sendReq(req);
    }

    public static void shareApp(TYPE type) {
        String destUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.calmevel.zilihj&from=singlemessage&isappinstalled=1";
        String title = "在「字里行间」发现创作的乐趣";
        String description = "用美丽的中文，讲述你的故事";
        shareToWeChat(destUrl, title, description, type, null);
    }


    public static void shareToWeChat(String destUrl, String title, String description, TYPE type, Bitmap bitmap) {
        // The analytics channel is 2 for Moments and 1 for both chat and favorites.
        GAUtils.onShare(destUrl, type == TYPE.TYPE_MOMENT? 2 : 1);
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = destUrl;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObject);
        wxMediaMessage.title = title;
        wxMediaMessage.description = description;

        // The caller's bitmap is forced to a 150 by 150 square, which changes its aspect ratio.
        // Without a bitmap, the bundled share icon is used at its own size.
        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        } else {
            bitmap = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.drawable.png_icon_share);
        }

        wxMediaMessage.setThumbImage(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A random transaction id tags this share request.
        req.transaction = UUID.randomUUID().toString();
        req.message = wxMediaMessage;
        switch (type) {
            case TYPE_MOMENT:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case TYPE_FAVORITE:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            // TYPE_WECHAT reaches this default and shares into a chat session.
            default:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }

        BaseApplication.getInstance().getWxApi().sendReq(req);
    }
}
