package com.calmevel.zilihj;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.model.PermissionsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android plays it: starts the backend replacement on loopback and points the app
 * at it, launches LaunchActivity from the launcher, grants what it asks for, runs the splash and
 * follows the app from screen to screen. Each screen it opens is printed and drawn under
 * target/screens/.
 */
public final class AppHost {
    /** The one WeChat account that the WeChat stand-in signs in, as the backend knows it. */
    public static final String WECHAT_OPENID = "openid-wx0000000001";
    /** The agreement page's height as a device lays it out, in view pixels. */
    private static final int AGREEMENT_HEIGHT = 1200;
    private static BackendServer backend;
    private static com.google.gson.JsonObject seededUpdate;

    private AppHost() {
    }

    public static BackendServer backend() {
        try {
            if (backend == null) {
                backend = BackendServer.start(0);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("zilihj.api", backend.baseUrl());
        if (System.getProperty("zilihj.sdcard") == null) {
            // The device's storage, where the code's download folder (Config.DOWNLOAD_DIRECTORY) lies.
            try {
                File card = java.nio.file.Files.createTempDirectory("sdcard").toFile();
                card.deleteOnExit();
                System.setProperty("zilihj.sdcard", card + "/");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }

    /**
     * The backend offers version 2 of the app for download (a package that holds only the app's
     * manifest, with versionCode 2), not a forced update. Returns the package's bytes; when the
     * test's process ends, the backend answers its seeded record again.
     */
    public static byte[] offerRelease() throws java.io.IOException {
        byte[] apk = okio.Okio.buffer(okio.Okio.source(AppHost.class.getResourceAsStream("/zi-2.apk"))).readByteArray();
        backend.State s = backend().state();
        if (seededUpdate == null) {
            seededUpdate = s.update;
        }
        s.apks.put("/apk/zi-2.apk", apk);
        s.update = new com.google.gson.JsonObject();
        s.update.addProperty("currentVersion", "2");
        s.update.addProperty("minVersion", "0");
        s.update.addProperty("md5", okio.ByteString.of(apk).md5().hex());
        s.update.addProperty("downloadUrl", "/apk/zi-2.apk");
        return apk;
    }

    /** Starts the app from its launcher entry and returns the home screen it opens. */
    public static LightHomeActivity start() {
        backend();
        if (Boolean.getBoolean("zilihj.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        show(splash.get());
        ShadowActivity.IntentForResult ask = shadowOf(splash.get()).getNextStartedActivityForResult();
        if (ask != null && ask.intent.getComponent().getClassName().equals(PermissionsActivity.class.getName())) {
            // The user grants every permission the screen asks for.
            ActivityController<PermissionsActivity> perm = Robolectric.buildActivity(PermissionsActivity.class, ask.intent).setup();
            // The permission screens are the system's and are done with: no later screen follows them.
            shadowOf(perm.get()).getNextStartedActivityForResult();
            shadowOf(app).clearNextStartedActivities();
            String[] wanted = ask.intent.getStringArrayExtra("permissions");
            shadowOf(app).grantPermissions(wanted);
            int[] granted = new int[wanted.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            perm.get().onRequestPermissionsResult(0, wanted, granted);
            shadowOf(splash.get()).receiveResult(ask.intent, shadowOf(perm.get()).getResultCode(), null);
            splash.pause().resume();
        }
        idle(2600);
        return follow(splash.get());
    }

    /**
     * A new WeChat user logs in: the backend forgets the WeChat stand-in's one account (the backend
     * keeps its state from test to test), then the user signs in with it.
     */
    public static void loginWithWeChat(LightHomeActivity home) {
        forgetWeChatAccount();
        signInWithWeChat(home);
    }

    /** The backend forgets the WeChat stand-in's account: the next WeChat sign-in is a new user's. */
    public static void forgetWeChatAccount() {
        synchronized (backend().state()) {
            for (backend.State.User u : backend().state().users.values()) {
                if (WECHAT_OPENID.equals(u.wxOpenId)) {
                    u.wxOpenId = u.wxUnionId = u.weChat = null;
                }
            }
        }
    }

    /**
     * Logs in as a user does from the home screen: Me tab, WeChat, agree to the terms; the WeChat
     * stand-in answers through the app's WXEntryActivity, which signs in at the backend.
     */
    public static void signInWithWeChat(LightHomeActivity home) {
        home.findViewById(R.id.me_container).performClick();
        idle(0);
        home.findViewById(R.id.we_chat_container).performClick();
        idle(0);
        agree();
        follow(home);
        waitFor(() -> Utils.isUserLogined() && DBUtils.getInstance().getUser() != null);
        idle(100);
    }

    /** Opens the activity that `from` started last, as Android would, and shows it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("no activity was started from " + from.getClass().getSimpleName());
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, next).setup().get();
            idle(0);
            show(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, the clock moved on by ms, and lets background answers arrive. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (the backend answers on OkHttp's threads). */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle(20);
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger drags the view up from its lower part to its upper part and lets go; the scroll settles. */
    public static void dragUp(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 700, 0));
        for (int y = 650; y >= 100; y -= 50) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + (700 - y) / 5, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        idle(1000);
    }

    /**
     * The agreement dialog is showing: the user reads its page to the end and taps 同意, which the
     * app enables only then.
     */
    public static void agree() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        readAgreement(dialog, 1);
        View ok = dialog.findViewById(R.id.positiveButton);
        if (!ok.isEnabled()) {
            throw new AssertionError("同意 is still disabled after the agreement was read to its end");
        }
        ok.performClick();
        idle(0);
    }

    /**
     * A finger drags the agreement's page up until the part of it given (1: all) has been read and
     * lets go. The page is laid out as on a device and follows the finger; the scroll settles.
     */
    public static void readAgreement(android.app.Dialog dialog, float part) {
        android.webkit.WebView page = dialog.findViewById(R.id.web_view);
        ((LaidOutWebView) org.robolectric.shadow.api.Shadow.extract(page)).pageHeight = AGREEMENT_HEIGHT;
        int end = (int) ((AGREEMENT_HEIGHT - page.getHeight()) * part);
        long t = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 340, 0));
        for (int step = 1; step <= 10; step++) {
            page.scrollTo(0, end * step / 10);
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 20, android.view.MotionEvent.ACTION_MOVE, 100, 340 - step * 30, 0));
        }
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, 100, 40, 0));
        idle(200);
    }

    /**
     * Robolectric's WebView loads no page and lays none out (its page is 0 high at scale 0). A test
     * gives one the height of its laid-out page, at scale 1, as a device's WebView reports it.
     */
    @org.robolectric.annotation.Implements(android.webkit.WebView.class)
    public static class LaidOutWebView extends org.robolectric.shadows.ShadowWebView {
        int pageHeight;

        @org.robolectric.annotation.Implementation
        protected int getContentHeight() {
            return pageHeight;
        }

        @org.robolectric.annotation.Implementation
        protected float getScale() {
            return pageHeight == 0 ? 0 : 1;
        }
    }

    /** Runs the app until it rests: nothing due on the main looper and no call to the backend under way. */
    public static void settle() {
        okhttp3.Dispatcher calls = calls();
        waitFor(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The user pulls the list down: the listener of the SwipeRefreshLayout around it runs, as when a pull ends. */
    public static void pullDown(View list) {
        try {
            Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(list.getParent())).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits, the main looper standing still, until the backend has answered every call: the answers wait on the looper. */
    public static void answered() throws InterruptedException {
        for (int i = 0; i < 1500 && calls().runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
    }

    private static okhttp3.Dispatcher calls() {
        try {
            Field client = Class.forName("com.calmevel.zilihj.net.HttpApi").getDeclaredField("okHttpClient");
            client.setAccessible(true);
            return ((okhttp3.OkHttpClient) client.get(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The logged-in user as the backend holds it. */
    public static backend.State.User me() {
        return backend().state().users.get(com.calmevel.zilihj.util.SharedPreferenceUtil.getInstance().getString("customerId", ""));
    }

    /**
     * The host's part of the reader: the WebView loads the page and the page's script hands the
     * #template element to the app's JavaScript interface "android".
     */
    public static void pageLoaded(com.calmevel.zilihj.model.ModelWebViewActivity reader) throws Exception {
        pageLoaded((android.webkit.WebView) reader.findViewById(R.id.web_view), "android", "onGetShareData");
    }

    /** The page's script hands the #template element to the app's interface bridge, method callback. */
    public static void pageLoaded(android.webkit.WebView web, String bridge, String callback) throws Exception {
        String page;
        try (java.io.InputStream in = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        int from = page.indexOf('>', page.indexOf("id=\"template\"")) + 1;
        String template = page.substring(from, page.indexOf("</script>", from));
        Object android = shadowOf(web).getJavascriptInterface(bridge);
        java.lang.reflect.Method m = android.getClass().getMethod(callback, String.class);
        m.setAccessible(true);
        m.invoke(android, template);
        idle(100);
    }

    /** The text a user sees on the activity's screen, one view a line. */
    public static String text(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Prints the screen's text and writes its picture to target/screens/. */
    public static void show(Activity activity) {
        String name = activity.getClass().getSimpleName();
        System.out.println("=== " + name + " ===\n" + text(activity));
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the process: what is under way finishes and the database closes (Robolectric deletes its
     * files after the test, and a connection left open there can crash the next test natively), then
     * drops the app's process-wide singletons, as a new process would start without them, and
     * empties the clipboard, whose app links every screen opens on resume.
     */
    public static void newProcess() {
        settle();
        com.calmevel.zilihj.database.DaoSession session = DBUtils.getInstance().getSession();
        if (session != null) {
            session.getDatabase().close();
        }
        if (seededUpdate != null) {
            backend.state().update = seededUpdate;
            seededUpdate = null;
        }
        File[] stored = new File(System.getProperty("zilihj.sdcard", "")).listFiles();
        for (int i = 0; stored != null && i < stored.length; i++) {
            stored[i].delete();
        }
        ((android.content.ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        for (String name : new String[]{"com.calmevel.zilihj.util.SharedPreferenceUtil",
                "com.calmevel.zilihj.database.DBUtils", "org.greenrobot.eventbus.EventBus",
                "com.bumptech.glide.Glide",
                "com.calmevel.zilihj.weibo.WeiboHelper", "com.calmevel.zilihj.model.draft.DraftUtils",
                "com.calmevel.zilihj.model.PreViewUtils", "com.calmevel.zilihj.model.editor.params.ModelParams",
                "com.calmevel.zilihj.model.editor.parser.HtmlParser", "com.calmevel.zilihj.model.editor.parser.CssParser",
                "com.calmevel.zilihj.model.temp.HtmlNodeParser", "com.calmevel.zilihj.util.AppUtils",
                "com.calmevel.zilihj.util.ThreadTool", "com.calmevel.zilihj.database.ThreadHelper",
                "com.calmevel.zilihj.net.HttpUtils", "com.calmevel.zilihj.net.HttpApi",
                "com.calmevel.zilihj.img.ImageHelper", "com.calmevel.zilihj.util.eventbus.EventBus"}) {
            try {
                Class<?> cls = Class.forName(name);
                for (Field f : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && f.getType() == cls) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
