/*
 * Exercises the app's reactions to events that reach it from outside its own screens, in
 * Robolectric against the test backend reached through `AppHost`. Each test starts the home screen
 * and sets up device state through shadows: clipboard, process importance, running task, network,
 * alarms. It then fires the event (a push broadcast, a clipboard link, an alarm, a change to the
 * backend `State`) and runs the main looper with `AppHost.idle` or `AppHost.waitFor`. Finally it
 * checks the screen started, the notifications posted, stored preferences, cached API rows or
 * analytics hits. Screen checks depend on `drain` running before each event, so that
 * `AppHost.follow` returns the screen that event opened rather than an earlier one.
 */
package com.calmevel.zilihj;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.light.findpage.TopicAndArticleWebActivity;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.component.light.publication.PublicationDetailActivity;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBCacheDao;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.push.PushService;
import com.calmevel.zilihj.util.Config;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs that come from outside the app: pushes, copied links, reminders, the start's background work, analytics. */
public class OutsideJobsTest extends AppTest {

    // ---------------------------------------------------------------- push

    @Test
    public void aliPushOpenedOpensTheScreenOfEachType() {
        // Every test begins from a freshly started home screen; the user is logged out until
        // `AppHost.loginWithWeChat` runs.
        LightHomeActivity home = AppHost.start();
        String base = AppHost.backend().baseUrl();

        // A tapped message push does not open a message screen directly: it reopens the home
        // screen with a `type` extra, and the login prompt only appears when that home screen is
        // followed.
        Activity messages = aliOpened(home, "消息", "zi://x?object=activity");
        assertTrue(messages instanceof LightHomeActivity);
        assertEquals(157, messages.getIntent().getIntExtra("type", -1));
        // logged out, the message tab asks for a login first
        assertTrue(AppHost.follow(messages) instanceof LogInActivity);

        // Once logged in, links from pushes open with the user's identity attached, so the next
        // check compares against the `customerId` the login stored.
        AppHost.loginWithWeChat(home);
        Activity article = aliOpened(home, "新文章", base + "/a/a1");
        assertTrue(article instanceof ModelWebViewActivity);
        String url = article.getIntent().getStringExtra("url");
        assertTrue(url, url.contains("customerId=" + SharedPreferenceUtil.getInstance().getString("customerId", ""))
                && url.contains("av=native"));

        // The author id travels in the link's query; the name appears only after the detail
        // screen's request to the backend returns, hence the wait.
        Activity author = aliOpened(home, "作者", "zi://x?object=author&id=u2");
        assertTrue(author instanceof UserDetailActivity);
        AppHost.waitFor(() -> AppHost.text(author).contains("北岸"));

        // Links under the backend's base URL are routed by path: `/w/sp/` to the topic web screen
        // and `/pub/` to the publication detail.
        Activity topic = aliOpened(home, "专题", base + "/w/sp/s1");
        assertTrue(topic instanceof TopicAndArticleWebActivity);

        Activity pub = aliOpened(home, "出版物", base + "/pub/p2");
        assertTrue(pub instanceof PublicationDetailActivity);
        AppHost.waitFor(() -> AppHost.text(pub).contains("行走笔记"));
    }

    @Test
    public void leanPushShowsANotificationThatOpensItsScreen() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        leanPush(push("出版物更新", "行走笔记更新了", AppHost.backend().baseUrl() + "/pub/p2"));
        // Notifications are held back until 2 s pass without another push (see the merge test), so
        // the clock is advanced before counting them.
        AppHost.idle(2000);

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("出版物更新", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        Activity pub = open(home, shown.get(0).contentIntent);
        assertTrue(pub instanceof PublicationDetailActivity);
        AppHost.waitFor(() -> AppHost.text(pub).contains("行走笔记"));

        // an article on another site opens without the user's token and id
        leanPush(push("外站文章", "", "https://elsewhere.example/a/a9"));
        AppHost.idle(2000);
        // The first push's notification is still posted, so the second is picked out by its title
        // rather than by position.
        Notification away = null;
        for (Notification n : notifications()) {
            if ("外站文章".equals(n.extras.getString(Notification.EXTRA_TITLE))) away = n;
        }
        // `open` returns the screen the tap started; the `url` extra is the address it loads,
        // which must keep its own path and gain a query.
        String url = open(home, away.contentIntent).getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith("https://elsewhere.example/a/a9?") && !url.contains("token=") && !url.contains("customerId="));
    }

    @Test
    public void pushesWithin2sAreMergedToAtMost3AndNoneShownLoggedOut() {
        LightHomeActivity home = AppHost.start();
        // The returned service instance is reused below, so later pushes go through
        // `onStartCommand` of the same running service.
        PushService service = leanPush(push("一", "1", "zi://x?object=NULL"));
        AppHost.idle(2000);
        assertEquals("logged out", 0, notifications().size());

        AppHost.loginWithWeChat(home);
        // Four pushes 500 ms apart, at 0, 0.5, 1.0 and 1.5 s, each arrive inside the 2 s window of
        // the previous one. The start ids begin at 2 because `leanPush` used 1.
        for (int i = 0; i < 4; i++) {
            service.onStartCommand(new Intent().putExtra("data", push("推送" + i, "", "zi://x?object=NULL")), 0, i + 2);
            AppHost.idle(500);
        }
        assertEquals("merged until 2 s pass", 0, notifications().size());
        // Only after 2 s pass with no new push does the merged batch appear, and it holds three of
        // the four.
        AppHost.idle(2000);
        assertEquals(3, notifications().size());
    }

    @Test
    public void aliActivityNotificationLightsTheMessageRedPoint() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        View redPoint = home.findViewById(R.id.message_red_point);
        assertFalse(redPoint.getVisibility() == View.VISIBLE);

        // `ACTION_RECEIVE` is the SDK's broadcast for an arriving message; only the `content`
        // field of `extraMap` is filled, as that is what picks the message type.
        Intent received = new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(home.getPackageName());
        JsonObject extra = new JsonObject();
        extra.addProperty("content", "zi://x?object=activity");
        received.putExtra("extraMap", extra.toString());
        home.sendBroadcast(received);
        // `idle(0)` runs the receiver's queued work without moving the clock.
        AppHost.idle(0);

        assertEquals(View.VISIBLE, redPoint.getVisibility());
        assertTrue(SharedPreferenceUtil.getInstance().getBoolean("n.m.s.gr", false));
    }

    // ---------------------------------------------------------------- copied links

    @Test
    public void linkCopiedOutsideOpensItsScreenOnReturnOnce() {
        // The app's process is marked as cached before start, so the clipboard content counts as
        // copied in another app.
        processIsForeground(false);
        clipboard().setPrimaryClip(ClipData.newPlainText("", "https://www.zi.com/w/per/u2"));
        LightHomeActivity home = AppHost.start();
        // `follow(home)` yields the screen the home screen started from the clipboard link.
        Activity author = AppHost.follow(home);
        assertTrue(author instanceof UserDetailActivity);
        AppHost.waitFor(() -> AppHost.text(author).contains("北岸"));

        // opened once: the next return to the app finds it handled
        assertNull(nextScreen(AppHost.start()));
    }

    @Test
    public void linkCopiedInsideTheAppOrOfAnotherSiteIsNotOpened() {
        // With the process in the foreground the copy counts as made inside the app, so no screen
        // may open.
        processIsForeground(true);
        clipboard().setPrimaryClip(ClipData.newPlainText("", "https://www.zi.com/w/per/u2"));
        LightHomeActivity home = AppHost.start();
        assertNull(nextScreen(home));

        processIsForeground(false);
        // Same path, but on another host: only links on the app's own site are opened.
        clipboard().setPrimaryClip(ClipData.newPlainText("", "https://example.com/w/per/u2"));
        home = AppHost.start();
        assertNull(nextScreen(home));
    }

    // ---------------------------------------------------------------- reminders

    @Test
    public void firstLaunchRemindersAreScheduledAndOpenTheApp() {
        LightHomeActivity home = AppHost.start();
        // The first start schedules alarms whose intents carry `type` 7 and 8, and caches the
        // notification schedule; all three must exist before firing.
        AppHost.waitFor(() -> alarm(7) != null && alarm(8) != null && notifySchedule() != null);
        // The launcher is on top, so the app counts as in the background and the reminder may
        // show.
        appInBackground(true);

        fire(alarm(7));
        // The reminder posts its notification under the same id as the alarm's type.
        Notification first = notification(7);
        assertEquals("在「字里行间」发现创作的乐趣。", first.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(open(home, first.contentIntent) instanceof LightHomeActivity);
    }

    @Test
    public void reminderIsNotShownWhileTheAppIsInFront() {
        AppHost.start();
        AppHost.waitFor(() -> alarm(8) != null);
        // The app's own screen tops the running task, and the process keeps its default state, so
        // the reminder must be suppressed.
        appInBackground(false);
        fire(alarm(8));
        assertEquals(0, notifications().size());
    }

    @Test
    public void reminderIsShownWhenTheAppsOwnTaskIsOnTopButItsProcessIsInTheBackground() {
        AppHost.start();
        AppHost.waitFor(() -> alarm(8) != null);
        appInBackground(false);
        // Same task as above, but the process importance is cached: being shown or not follows the
        // process, not only the top task.
        processIsForeground(false);
        fire(alarm(8));
        assertEquals(1, notifications().size());
    }

    // ---------------------------------------------------------------- the start's background work

    @Test
    public void startChecksUpdateConfigTemplatesAndFetchesTheSplashImage() {
        // The test changes shared backend state; the originals are kept and restored in `finally`
        // so later tests see the usual update and configure answers.
        State s = AppHost.backend().state();
        JsonObject update = s.update, configure = s.configure;
        // Deep copies let the changed objects be swapped in while the original objects stay
        // untouched for the restore.
        s.update = update.deepCopy();
        s.update.addProperty("currentVersion", "99");
        s.update.addProperty("md5", "0123abcd");
        s.configure = configure.deepCopy();
        s.configure.addProperty("isUpdate", true);
        try {
            AppHost.start();
            SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance();
            // The start's background work is finished when the update's md5 and the update flag
            // are stored in preferences and the templates answer is cached.
            AppHost.waitFor(() -> "0123abcd".equals(sp.getString("XoOf806Q9yfbnx", ""))
                    && sp.getBoolean("d.d.z.s.u", false) && cache("/zi/template/get") != null);
            assertTrue(cache("/zi/template/get").contains("宋韵"));
            // The first template the backend returns becomes the default one.
            assertEquals("t1", sp.getString("default_template_id", ""));
            String splash = AppHost.backend().baseUrl() + "/15384ef00cd9e8b1a71885b05daa3972.jpg";
            // `Utils.isFontDownloaded` serves here to check that the splash image file has arrived
            // in local storage.
            AppHost.waitFor(() -> Utils.isFontDownloaded(splash));
        } finally {
            s.update = update;
            s.configure = configure;
        }
    }

    @Test
    public void startDownloadsANewerVersionOnWifiAndTheSubscriptionsOfferIt() throws Exception {
        // `offerRelease` makes the backend announce a newer release and returns the package bytes
        // it will serve.
        byte[] apk = AppHost.offerRelease();
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is the condition under which the start downloads the package
        // without asking.
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LightHomeActivity home = AppHost.start();
        File file = new File(Config.DOWNLOAD_DIRECTORY, Config.DOWNLOAD_FILE_NAME);
        // The download is complete once the file at the configured path is exactly as long as the
        // served package.
        AppHost.waitFor(() -> file.length() == apk.length);
        AppHost.loginWithWeChat(home);
        home.findViewById(R.id.home_container).performClick();
        // the user swipes to the subscriptions, which list the update first
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The subscriptions page places the ready-to-install notice at the top of its list.
        AppHost.waitFor(() -> AppHost.text(home).contains("安装包已准备好"));
    }

    @Test
    public void startShowsTheRedPointForNewMessages() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        State s = AppHost.backend().state();
        // The new follow notification is addressed to the logged-in user, whose id the login
        // stored in preferences.
        String me = SharedPreferenceUtil.getInstance().getString("customerId", "");
        // The backend answers the app's requests from this same object, so the change is made
        // under its lock.
        synchronized (s) {
            s.notify(me, "follow", s.users.get("u2"), "", null, null, 0);
        }
        // A new start must query unread messages on its own; no push announces this one.
        LightHomeActivity again = AppHost.start();
        AppHost.waitFor(() -> again.findViewById(R.id.message_red_point).getVisibility() == View.VISIBLE);
    }

    // ---------------------------------------------------------------- analytics

    @Test
    public void screensAndNotificationClicksReachTheTracker() {
        LightHomeActivity home = AppHost.start();
        aliOpened(home, "消息", "zi://x?object=activity");
        aliOpened(home, "新文章", AppHost.backend().baseUrl() + "/a/a1");

        List<Map<String, String>> hits = BaseApplication.getInstance().getDefaultTracker().getSentHits();
        // Each tapped push sends one event hit: category `notification`, action the push title,
        // label its content, and custom dimension 1 set to `official`.
        Map<String, String> click = hit(hits, "&el", "zi://x?object=activity");
        assertEquals("notification", click.get("&ec"));
        assertEquals("消息", click.get("&ea"));
        assertEquals("official", click.get("&cd1"));
        assertEquals("notification", hit(hits, "&el", AppHost.backend().baseUrl() + "/a/a1").get("&ec"));
        // the login screen the message push led to
        assertEquals("screenview", hit(hits, "&cd", "/account/signin").get("&t"));
    }

    // ---------------------------------------------------------------- helpers

    private static String push(String title, String alert, String content) {
        // Builds the push body shared by both push paths: the `data` extra for the push service
        // and the `extraMap` of the SDK broadcast.
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("alert", alert);
        o.addProperty("content", content);
        return o.toString();
    }

    /** The Alibaba push SDK's broadcast for a tapped notification, then the screen it opens. */
    private static Activity aliOpened(Activity from, String title, String content) {
        // Queued starts are cleared first, so the screen followed afterwards is the one this
        // broadcast opened.
        drain(from);
        Intent opened = new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(from.getPackageName());
        opened.putExtra("title", title);
        // The title doubles as summary and alert, because these tests check only the title and the
        // content link.
        opened.putExtra("summary", title);
        opened.putExtra("extraMap", push(title, title, content));
        from.sendBroadcast(opened);
        AppHost.idle(0);
        return AppHost.follow(from);
    }

    /** LeanCloud's broadcast; the service it starts is run as Android would. */
    private static PushService leanPush(String data) {
        // The app's receiver only starts `PushService`; Robolectric records that start instead of
        // running it.
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.calmevel.zilihj.PUSH").setPackage(app.getPackageName())
                .putExtra("com.avos.avoscloud.Data", data));
        AppHost.idle(0);
        // The service is therefore built from the recorded intent and run through `create` and
        // `onStartCommand` with start id 1, as Android would.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(PushService.class, started).create().startCommand(0, 1).get();
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Lists every notification posted to the shadow manager, so earlier ones in the same test
        // are included.
        return shadowOf(nm).getAllNotifications();
    }

    private static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks a notification up by id; the reminder test relies on that id matching the alarm's
        // `type`.
        return shadowOf(nm).getNotification(id);
    }

    /** The user taps the notification. */
    private static Activity open(Activity from, PendingIntent tap) {
        // Drains earlier starts so that the screen returned is the one the tap opened.
        drain(from);
        try {
            tap.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled intent ends the test as an assertion failure instead of being ignored.
            throw new AssertionError(e);
        }
        AppHost.idle(0);
        return AppHost.follow(from);
    }

    /** Forgets the screens opened before, so the next one followed is the one the outside event opens. */
    private static void drain(Activity from) {
        // Pops queued starts from both the activity and the application until both queues are
        // empty; the loop condition does all the work. Because `||` short-circuits, the
        // application queue is read only once the activity queue is empty.
        while (shadowOf(from).getNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    private static void processIsForeground(boolean foreground) {
        // Android names the process after the package when the manifest names none.
        android.content.pm.ApplicationInfo app = RuntimeEnvironment.getApplication().getApplicationInfo();
        // A null process name would not match the app, so it is set to the package name, as
        // Android does by default.
        if (app.processName == null) {
            app.processName = app.packageName;
        }
        // Robolectric then reports exactly one running process, with pid 1, whose importance gives
        // the state asked for.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.processName, 1, null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activityManager()).setProcesses(Collections.singletonList(info));
    }

    private static void appInBackground(boolean background) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The single running task is topped either by the launcher (background) or by the app's
        // home screen (front).
        task.topActivity = background ? new ComponentName("com.android.launcher", "com.android.launcher.Launcher")
                : new ComponentName(RuntimeEnvironment.getApplication(), LightHomeActivity.class);
        shadowOf(activityManager()).setTasks(Collections.singletonList(task));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(int type) {
        // Walks a copy of the scheduled alarms and returns the first whose pending intent carries
        // the wanted `type`; the default of -1 matches none of the types used, so a missing alarm
        // gives null.
        for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarms().getScheduledAlarms())) {
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("type", -1) == type) {
                return a;
            }
        }
        return null;
    }

    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Firing only delivers the alarm's intent; `idle(0)` lets the app react before the checks
        // run.
        alarms().fireAlarm(alarm);
        AppHost.idle(0);
    }

    private static String notifySchedule() {
        // The schedule is read from the API cache under its own key; null means it has not been
        // fetched yet.
        return cache("co.d.z.api.all");
    }

    private static String cache(String api) {
        // Reads the cached body stored for an API key in the local database, or null when no row
        // exists.
        DBCache row = DBUtils.getInstance().getDBCacheDao().queryBuilder()
                .where(DBCacheDao.Properties.Api.eq(api)).unique();
        return row == null ? null : row.content;
    }

    private static Map<String, String> hit(List<Map<String, String>> hits, String key, String value) {
        // Returns the first hit whose field `key` equals `value`; a miss fails with all hits
        // listed to help diagnosis.
        for (Map<String, String> h : hits) {
            if (value.equals(h.get(key))) {
                return h;
            }
        }
        throw new AssertionError("no hit with " + key + "=" + value + " in " + hits);
    }

    /** The next screen the activity opened, leaving out the host's permission prompts. */
    private static Intent nextScreen(Activity from) {
        // Each loop pops an entry, so skipped starts are consumed. Starts without a component or
        // of `PermissionsActivity` are passed over, and null means no other screen opened.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && !next.getComponent().getClassName().endsWith(".PermissionsActivity")) {
                return next;
            }
        }
        return null;
    }
}
