/*
 * Sends Google Analytics hits through the application's shared default Tracker: custom events,
 * share actions and screen views. Each method is synchronized on the class and catches every
 * exception, printing it, so an analytics failure never reaches the caller. A failed call simply
 * sends nothing.
 */
package com.calmevel.zilihj.util;

import android.text.TextUtils;

import com.calmevel.zilihj.base.BaseApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GAUtils {

    /**
     * The arguments shift by one slot: type becomes the event category, category the action and
     * action the label. Any empty argument is left unset.
     */
    public static synchronized void onEvent(String type, String category, String action, Long value, boolean isUserInTest) {
        try {
            Tracker mTracker = BaseApplication.getInstance().getDefaultTracker();
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            if (!TextUtils.isEmpty(type)){
                event.setCategory(type);
            }
            if (!TextUtils.isEmpty(category)) {
                event.setAction(category);
            }
            if (!TextUtils.isEmpty(action)) {
                event.setLabel(action);
            }
            // value is used only when isUserInTest is true, and it must then be non-null: unboxing
            // a null Long throws, and the catch drops the whole event.
            if (isUserInTest) {
                event.setValue(value);
            }
            mTracker.send(event.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void onShare(String title, int platform){
        try {
            String network = null;
            // WE_CHAT and any unlisted code share the default, so for example Code.EDIT (5) is
            // reported as wechat.
            switch (platform) {
                case Code.COPY:
                    network = "copy_url";
                    break;
                case Code.WEI_CHAT_MOMENT:
                    network = "moments";
                    break;
                case Code.OS:
                    network = "os";
                    break;
                case Code.WEI_BO:
                    network = "weibo";
                    break;
                case Code.WE_CHAT:
                default:
                    network = "wechat";
                    break;
            }
            Tracker mTracker = BaseApplication.getInstance().getDefaultTracker();
            HitBuilders.SocialBuilder social  = new HitBuilders.SocialBuilder();
            social.setNetwork(network);
            social.setAction("share").setTarget(title);
            mTracker.send(social.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static synchronized void onScreen(String screenName){
        try{
            Tracker mTracker = BaseApplication.getInstance().getDefaultTracker();
            // The screen name stays set on the shared tracker, so later hits from that tracker
            // also carry it.
            mTracker.setScreenName(screenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
