/*
 * Sets up process-wide services when the app starts and exposes them through a static instance.
 * The cloud push service is registered with a callback that retries on failure, the database
 * helper is initialised, and two WeChat API objects are created, one per app id, with
 * WeChatHelper.WX_TYPE choosing which one getWxApi and registerWX use. The application also
 * listens to the system clipboard and, while this app's process is in the foreground, saves the
 * copied text under the same preference key that CommonBaseActivity compares against. The
 * analytics tracker is built lazily on first request.
 */
package com.calmevel.zilihj.base;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.wxapi.WeChatHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class BaseApplication extends MultiDexApplication implements ClipboardManager.OnPrimaryClipChangedListener {

  private Tracker mDefaultTracker;//GA
  /**
   * Set only by the push registration success callback and read through isAliInited.
   */
  private boolean isInited;//android_push
  private IWXAPI apiLogin;
  private IWXAPI apiWithDraw;
  /**
   * Assigned first thing in onCreate, so getInstance returns null before then.
   */
  private static BaseApplication application;

  @Override
  public void onCreate() {
    super.onCreate();
    // Must come before initAliPush, whose first register call passes getInstance() as the context.
    application = this;
    initAliPush();
    DBUtils.getInstance().init();
    apiLogin = WXAPIFactory.createWXAPI(this, "WX_LOGIN_APP_ID");// 微信登录
    apiWithDraw = WXAPIFactory.createWXAPI(this, "WX_WITHDRAW_APP_ID");//微信提现
    initClipListener();
  }

  private void initClipListener() {
    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    clipboardManager.addPrimaryClipChangedListener(this);
  }

  /**
   * 阿里推送注册完成否
   */
  public boolean isAliInited() {
    return isInited;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installs the secondary dex files before onCreate runs, so classes outside the main dex can
    // be loaded by then.
    MultiDex.install(this);
  }

  /**
   * 阿里推送：
   * 1.初始化
   * 2.注册
   */
  private void initAliPush() {
    PushServiceFactory.init(this);
    final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
    cloudPushService.setNotificationSmallIcon(R.drawable.svg_icon_logo);
    LogUtil.e("Alipush_init======================================================");
    // The field is assigned before the first register call because onFailed re-registers with this
    // same callback, retrying a minute after each failure.
    callback = new CommonCallback() {
      @Override
      public void onSuccess(String s) {
        LogUtil.e("------------------Alipush_init_success------------------");
        // Marks registration as done for isAliInited before the second push setup in Utils is
        // started.
        isInited = true;
        Utils.initLeanPush();
      }

      @Override
      public void onFailed(String errorCode, String errorMessage) {
        // The handler is bound to the main looper, so the retry runs on the main thread whichever
        // thread reports the failure; there is no retry limit, so every failure schedules another
        // attempt.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            cloudPushService.register(application, callback);
          }
        }, 60 * 1000);
        LogUtil.e("------------------Alipush_init_fail------------------errorCode=" + errorCode + " errorMessage=" + errorMessage);
      }
    };
    cloudPushService.register(getInstance(), callback);
  }

  private CommonCallback callback;

  /**
   * Gets the default {@link Tracker} for this application.
   *
   * @return tracker
   */
  synchronized public Tracker getDefaultTracker() {
    // The synchronized method plus this null check builds the tracker once, even when several
    // threads ask at the same time, and every later call returns that same object with the channel
    // value from manifest meta-data set under both the "&cd1" and "1" keys.
    if (mDefaultTracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      mDefaultTracker = analytics.newTracker(R.xml.global_tracker);
      String channel = Utils.getMetaString("CHANNEL");
      LogUtil.e("channel=" + channel);
      mDefaultTracker.set("&cd1", channel);
      mDefaultTracker.set("1", channel);
      mDefaultTracker.enableExceptionReporting(true);
      mDefaultTracker.setSessionTimeout(600L);//600s内重回，统计为一次活跃
      mDefaultTracker.enableAutoActivityTracking(false);//关闭自动追踪Activity
    }
    return mDefaultTracker;
  }

  public IWXAPI getWxApi() {
    // WX_TYPE 3 selects the withdraw API and any other value selects the login one; registerWX
    // makes the same test, so the API registered there is the one returned here.
    if (WeChatHelper.WX_TYPE != 3) {
      return apiLogin;
    }
    return apiWithDraw;
  }

  public void registerWX() {
    if (WeChatHelper.WX_TYPE != 3) {
      apiLogin.registerApp("WX_LOGIN_APP_ID");
    } else {
      apiWithDraw.registerApp("WX_WITHDRAW_APP_ID");
    }
  }

  public static BaseApplication getInstance() {
    return application;
  }

  @Override
  public void onPrimaryClipChanged() {
    // Copies made while the app is in the background are not stored here;
    // CommonBaseActivity.onResume picks them up later and skips any text equal to the value stored
    // here.
    if (isRunningForeground()) {
      ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      CharSequence clipText = clipboardManager.getText();
      if (clipText == null) {
        return;
      }
      String clipUrl = clipText.toString();
      SharedPreferenceUtil.getInstance().putString("zi.cp.u.link", clipUrl);
    }
  }

  public boolean isRunningForeground() {
    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processInfos
        = am.getRunningAppProcesses();
    for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
      // A process counts only if it has foreground importance and its name equals this app's
      // process name.
      if (processInfo.importance == ActivityManager
          .RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        if (processInfo.processName.equals(getApplicationInfo().processName)) {
          return true;
        }
      }
    }
    return false;
  }
}
