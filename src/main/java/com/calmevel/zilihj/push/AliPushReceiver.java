/*
 * Handles Alibaba Cloud push callbacks. Most callbacks only log. One marks an activity notice as
 * unread, and a tapped notification becomes an activity launch. On a tap, notice parses the
 * payload string as a PushEntity, getType turns its content URL into a kind number and getId pulls
 * an identifier from it. A switch on the kind then picks the screen and its extras. The same kind
 * numbers and routing appear in PushService, so the two stay in step only when both are edited
 * together.
 */
package com.calmevel.zilihj.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.light.findpage.TopicAndArticleWebActivity;
import com.calmevel.zilihj.component.light.publication.PublicationDetailActivity;
import com.calmevel.zilihj.event.NewMessageReceived;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 阿里云推送
 */

public class AliPushReceiver extends MessageReceiver {

    /**
     * After the SDK's own handling, this reads the "content" entry of the extra map. It acts only
     * for kind 5, which getType returns solely for object=activity. In that case it sets the
     * preference flag n.m.s.gr and posts NewMessageReceived on the default EventBus. A null map or
     * empty content does nothing further.
     */
    @Override
    protected void onNotification(Context context, String s, String s1, Map<String, String> map) {
        super.onNotification(context,s,s1,map);
        LogUtil.e("收到一条推送通知 ： s="+s+" s1="+s1);
        if (map != null){
            String content = map.get("content");
            if (!TextUtils.isEmpty(content)) {
                int type = getType(content);
                if (type == 5) {
                    SharedPreferenceUtil.getInstance().putBoolean("n.m.s.gr", true);
                    EventBus.getDefault().post(new NewMessageReceived());
                }
            }
        }
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String s, String s1, Map<String, String> map, int i, String s2, String s3) {
        // Only logs its arguments; no screen is opened for this callback.
        LogUtil.e("onNotificationReceivedInApp ：  : "+s+" : "+s1+"  "+map+" : "+i+" : "+s2+" : "+s3);
    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        // The message is logged after the SDK's handling, and nothing is launched for it.
        super.onMessage(context,cPushMessage);
        LogUtil.e("收到一条推送消息 ： "+cPushMessage.getTitle()+" "+cPushMessage.getContent());
    }

    /**
     * 推送通知被点击
     * @param context
     * @param s
     * @param s1
     * @param s2
     */
    @Override
    protected void onNotificationOpened(Context context, String s, String s1, String s2) {
        // s2 is the payload that notice parses as PushEntity JSON to choose the screen to open.
        super.onNotificationOpened(context,s,s1,s2);
        LogUtil.e("onNotificationOpened s="+s+" s1="+s1+" s2="+s2);
        notice(context,s2);
    }

    /**
     * Starts one activity based on the kind of the content URL. Kinds 4 and 6 open
     * TopicAndArticleWebActivity with the raw URL. Kind 2 opens ModelWebViewActivity with an
     * extended URL. Kinds 3 and 7 open a user or publication detail when getId finds an id, and
     * the home screen otherwise. Kind 5 opens the home screen with type 157, and any other kind,
     * including -1 and 1, opens the plain home screen. A parse failure or other exception is
     * caught and printed, and nothing is launched.
     */
    private void notice(Context context, String s) {
        try {
            PushEntity entity = JsonParser.GSON.fromJson(s, PushEntity.class);
            if (entity != null) {
                Intent notificationIntent = null;

                String id = getId(entity.content);
                int type = getType(entity.content);
                switch (type) {
                    case 4:
                    case 6:
                        notificationIntent = new Intent(BaseApplication.getInstance(), TopicAndArticleWebActivity.class);
                        notificationIntent.putExtra("url", entity.content);
                        break;
                    case 2:
                        notificationIntent = new Intent(BaseApplication.getInstance(), ModelWebViewActivity.class);
                        String content = entity.content;
                        if (!TextUtils.isEmpty(content)) {
                            String customerId = SharedPreferenceUtil.getInstance().getString("customerId", "");
                            if (!TextUtils.isEmpty(customerId) && Utils.isAppOrServerHost(content)) {
                                if (content.contains("?")) {
                                    content += "&customerId=" + customerId;
                                } else {
                                    content += "?customerId=" + customerId;
                                }
                            }
                            String token = SharedPreferenceUtil.getInstance().getString("token", "");
                            if (!TextUtils.isEmpty(token) && Utils.isAppOrServerHost(content)) {
                                if (content.contains("?")) {
                                    content += "&token=" + token;
                                } else {
                                    content += "?token=" + token;
                                }
                            }
                            // av=native is appended whatever the host, so every non-empty article
                            // URL leaves this branch with a query string.
                            if (content.contains("?")) {
                                content += "&av=" + "native";
                            } else {
                                content += "?av=" + "native";
                            }
                        }
                        // Empty content passes through unchanged, with no parameters added.
                        notificationIntent.putExtra("url", content);
                        break;
                    case 3:
                        if (TextUtils.isEmpty(id)) {
                            notificationIntent = new Intent(BaseApplication.getInstance(), LightHomeActivity.class);
                        } else {
                            notificationIntent = new Intent(BaseApplication.getInstance(), UserDetailActivity.class);
                            notificationIntent.putExtra("customerId", id);
                        }
                        break;
                    case 5:
                        notificationIntent = new Intent(BaseApplication.getInstance(), LightHomeActivity.class);
                        // The type extra 157 is the only thing that sets this launch apart from
                        // the default branch's home launch.
                        notificationIntent.putExtra("type", 157);
                        break;
                    case 7:
                        if (TextUtils.isEmpty(id)) {
                            notificationIntent = new Intent(BaseApplication.getInstance(), LightHomeActivity.class);
                        } else {
                            notificationIntent = new Intent(BaseApplication.getInstance(), PublicationDetailActivity.class);
                            notificationIntent.putExtra("id", id);
                        }
                        break;
                    default:
                        notificationIntent = new Intent(BaseApplication.getInstance(), LightHomeActivity.class);
                        break;
                }
                // These extras are set after the switch, so every branch's screen gets the raw
                // content URL and the title, whatever the kind.
                notificationIntent.putExtra("notification_click", true);
                notificationIntent.putExtra("notification_url", entity.content);
                notificationIntent.putExtra("notification_name", entity.title);
                // The receiver's context is not an Activity, and starting an activity from such a
                // context needs FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(notificationIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送通知被删除
     * @param context
     * @param s
     */
    @Override
    protected void onNotificationRemoved(Context context, String s) {
        super.onNotificationRemoved(context, s);
        LogUtil.e("onNotificationRemoved s="+s);
    }

    /**
     * 点击通知将打开网页
     * @param context
     * @param s
     * @param s1
     * @param s2
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String s, String s1, String s2) {
        super.onNotificationClickedWithNoAction(context, s, s1, s2);
        LogUtil.e("onNotificationClickedWithNoAction s="+s+" s1="+s1+" s2="+s2);
    }

    /**
     * Turns a content URL into a kind number. If the URL contains object=, the text after it up to
     * the next '&' is matched: NULL gives -1, article 2, author 3, topic 4, activity 5,
     * topicdeliver 6, publications 7, and any other value 1. For example, ...?object=topic&id=8
     * gives 4. Without object=, path fragments are checked instead, and empty input gives -1.
     */
    private int getType(String s) {
        if (TextUtils.isEmpty(s)) {
            return -1;
        }

        int index = s.indexOf("object=");
        if (index != -1) {
            // 7 is the length of "object=", so the substring starts at the value itself.
            String object = s.substring(index + 7);
            int adIndex = object.indexOf("&");
            if (adIndex != -1) {
                object = object.substring(0, adIndex);
            }
            switch (object) {
                case "NULL":
                    return -1;
                case "article":
                    return 2;
                case "author":
                    return 3;
                case "topic":
                    return 4;
                case "activity":
                    return 5;
                case "topicdeliver":
                    return 6;
                case "publications":
                    return 7;
            }
            return 1;
        }

        // The checks run in order and the first match wins. So a URL containing both /pub and /a/
        // is kind 7, and one with no match falls through to 1.
        if (s.contains("/pub")) {
            return 7;
        }

        if (s.contains("/w/sp/")) {
            return 4;
        }

        if (s.contains("/specials/")) {
            return 4;
        }

        if (s.contains("/profile/")) {
            return 3;
        }

        if (s.contains("/w/per/")) {
            return 3;
        }

        if (s.contains("/w/a/")) {
            return 2;
        }

        if (s.contains("/a/")) {
            return 2;
        }
        return 1;
    }

    public String getId(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int i = url.indexOf("object=");
        if (i != -1) {
            // The search covers the whole URL, not just the part after object=, so the first id=
            // anywhere is the one taken.
            int adIndex = url.indexOf("id=");
            if (!TextUtils.isEmpty(url) && adIndex != -1) {
                url = url.substring(adIndex + 3);
                int adIndexs = url.indexOf("&");
                if (adIndexs != -1) {
                    url = url.substring(0, adIndexs);
                }
            } else {
                url = "";
            }
        } else {
            int index = url.lastIndexOf("/");
            if (index != -1) {
                url = url.substring(index + 1, url.length());
            }
            int adIndex = url.indexOf("?");
            if (adIndex != -1) {
                url = url.substring(0, adIndex);
            }
        }
        return url;
    }
}
