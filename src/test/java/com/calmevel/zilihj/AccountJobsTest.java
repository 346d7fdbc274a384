/*
 * Drives the app's account flows through AppHost, the way a user would: it taps views, opens each
 * started activity with follow, and runs the main looper with idle or waitFor until the backend's
 * answers arrive. Each test then checks the result in three places: the backend's in-memory State
 * (read under its lock), SharedPreferenceUtil's token, customerId and mobile, and the local
 * greenDAO user table. The backend keeps its state from one test to the next, so tests that need a
 * new WeChat or Weibo user first detach that account from every stored user. Phone logins go
 * through a chain of helpers: openPhoneLogin, then choosePhone, then loginWithPhone.
 */
package com.calmevel.zilihj;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.login.AddHeadImgActivity;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.component.light.login.LoginWithMobileActivity;
import com.calmevel.zilihj.component.light.settings.AccountSettingsActivity;
import com.calmevel.zilihj.component.light.settings.SettingActivity;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.database.UserDao;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: log in (WeChat, Weibo, phone), the agreement, account settings and log out, forced logout. */
public class AccountJobsTest extends AppTest {
    /** The one account the Weibo stand-in signs in. */
    private static final String WEIBO_UID = "5000000001";

    @Test
    public void logInWithWeChatFromMeTabRebuildsTabsForTheUser() {
        // start runs the splash screen and any permission screen, then returns the home activity
        // that the splash opens.
        LightHomeActivity home = AppHost.start();
        home.findViewById(R.id.me_container).performClick();
        // idle(0) runs the work posted by the tab click, so the Me tab has its content before
        // anything is asserted.
        AppHost.idle(0);
        // Before login the message tab is hidden, which gives a baseline for the VISIBLE check
        // after login.
        assertEquals(View.GONE, home.findViewById(R.id.message_container).getVisibility());
        // loginWithWeChat first clears the WeChat openid from every backend user, so this sign-in
        // creates a fresh account.
        AppHost.loginWithWeChat(home);

        // Finds the backend record by the customerId that the app stored locally, which links the
        // two sides of the check.
        State.User onServer = server(DBUtils.getInstance().getUser().getCustomerId());
        assertEquals(onServer.token, SharedPreferenceUtil.getInstance().getString("token", ""));
        assertNotNull(onServer.wxOpenId);
        assertEquals(onServer.nickname, storedUser().getNickname());
        // the tabs of a logged-in user: the message tab shows and the Me tab holds the profile
        assertEquals(View.VISIBLE, home.findViewById(R.id.message_container).getVisibility());
        home.findViewById(R.id.me_container).performClick();
        // The profile text arrives asynchronously, so waitFor polls the looper (up to 30 seconds)
        // instead of asserting at once.
        AppHost.waitFor(() -> AppHost.text(home).contains(onServer.nickname));
        assertFalse(AppHost.text(home).contains("微信登录"));
    }

    @Test
    public void newWeChatUserWhoseNicknameTheAppCannotTakeSetsOneFirst() {
        LightHomeActivity home = AppHost.start();
        home.findViewById(R.id.me_container).performClick();
        AppHost.idle(0);
        // The click shows the agreement dialog, and the sign-in runs only after agree() below.
        home.findViewById(R.id.we_chat_container).performClick();
        AppHost.idle(0);
        // at the server this WeChat account is new and its nickname has a space
        State.User u = weChatHolder("微信 用户");
        AppHost.agree();
        // Opens the activity that the WeChat answer started, which completes the sign-in.
        AppHost.follow(home);
        AppHost.waitFor(() -> Utils.isUserLogined() && DBUtils.getInstance().getUser() != null);

        // A second follow picks up the profile screen that home started after login, because the
        // nickname with a space was not accepted.
        AddHeadImgActivity profile = AppHost.follow(home);
        assertTrue(AppHost.text(profile).contains("完善资料"));
        EditText nickname = profile.findViewById(R.id.edit_text);
        // An empty nickname is rejected on the device with a toast, and the screen stays open.
        nickname.setText("");
        profile.findViewById(R.id.right_view).performClick();
        assertEquals("昵称不能为空", toast());
        nickname.setText("新的昵称");
        profile.findViewById(R.id.right_view).performClick();
        // The screen finishes only after the backend has accepted the new nickname.
        AppHost.waitFor(profile::isFinishing);
        assertEquals("新的昵称", server(u.customerId).nickname);
        assertEquals("新的昵称", storedUser().getNickname());
        assertEquals(LightHomeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInWithWeiboFromMeTab() {
        // Without this step the fixed Weibo uid could still belong to a user from an earlier test,
        // and this login would not create a new user.
        freeWeiboAccount();
        LightHomeActivity home = AppHost.start();
        home.findViewById(R.id.me_container).performClick();
        AppHost.idle(0);
        home.findViewById(R.id.weibo_container).performClick();
        AppHost.idle(0);
        AppHost.agree();
        AppHost.waitFor(() -> Utils.isUserLogined() && DBUtils.getInstance().getUser() != null);
        // idle(100) lets the navigation that follows login run, so the started activity can be
        // checked at the end.
        AppHost.idle(100);

        State.User onServer = server(DBUtils.getInstance().getUser().getCustomerId());
        assertEquals(WEIBO_UID, onServer.weiboUid);
        assertEquals(onServer.token, SharedPreferenceUtil.getInstance().getString("token", ""));
        // A new Weibo user is named "weibo_" plus the uid, which gives "weibo_5000000001" here.
        assertEquals("weibo_" + WEIBO_UID, storedUser().getNickname());
        assertEquals(View.VISIBLE, home.findViewById(R.id.message_container).getVisibility());
        // a name the app takes: the new user goes straight home
        assertEquals(LightHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInWithPhoneNumberAndCode() {
        LightHomeActivity home = AppHost.start();
        // loginWithPhone returns the random number it typed, so the same value can be compared
        // with the backend and the preferences.
        String mobile = loginWithPhone(home);

        State.User onServer = server(DBUtils.getInstance().getUser().getCustomerId());
        assertEquals(mobile, onServer.phone);
        assertEquals(onServer.token, SharedPreferenceUtil.getInstance().getString("token", ""));
        assertEquals(mobile, SharedPreferenceUtil.getInstance().getString("mobile", ""));
        assertEquals(View.VISIBLE, home.findViewById(R.id.message_container).getVisibility());
    }

    /** The login screen that a like or a comment opens closes once the user has logged in by phone. */
    @Test
    public void phoneLoginFromTheLoginScreenClosesIt() {
        LightHomeActivity home = AppHost.start();
        // Opens the login screen directly, as other screens do, so choosePhone is called on it
        // rather than on home.
        LogInActivity.startActivity(home);
        LogInActivity login = AppHost.follow(home);
        loginWithPhone(choosePhone(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneLoginRefusesAnEmptyOrWrongCode() {
        LightHomeActivity home = AppHost.start();
        String mobile = newMobile();
        LoginWithMobileActivity screen = openPhoneLogin(home);
        ((EditText) screen.findViewById(R.id.mobile)).setText(mobile);
        screen.findViewById(R.id.send_code).performClick();
        // A code exists for this mobile only after the backend has handled the send request.
        AppHost.waitFor(() -> smsCode(mobile) != null);

        // Pressing login with the code field empty is refused on the device, before any request is
        // sent.
        screen.findViewById(R.id.login).performClick();
        assertEquals("请输入验证码", toast());
        ((EditText) screen.findViewById(R.id.code)).setText(smsCode(mobile).equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.login).performClick();
        // The wrong-code toast comes from the backend's answer, so the test has to wait for it.
        AppHost.waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(Utils.isUserLogined());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void agreementComesFirstAndRefusingItLogsNobodyIn() {
        LightHomeActivity home = AppHost.start();
        // The user count is saved so the last checks can show that refusing created no account.
        int users = AppHost.backend().state().users.size();
        home.findViewById(R.id.me_container).performClick();
        AppHost.idle(0);
        home.findViewById(R.id.we_chat_container).performClick();
        AppHost.idle(0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("http://docs.example/protocol.html", shadowOf((WebView) dialog.findViewById(R.id.web_view)).getLastLoadedUrl());
        // agreeing waits until the page is read to its end
        assertFalse(dialog.findViewById(R.id.positiveButton).isEnabled());
        // Scrolling half of the distance (1200 minus the page view's height, times 0.5) is not
        // enough to enable agreeing.
        AppHost.readAgreement(dialog, 0.5f);
        assertFalse(dialog.findViewById(R.id.positiveButton).isEnabled());
        dialog.findViewById(R.id.negativeButton).performClick();
        AppHost.idle(100);
        assertFalse(dialog.isShowing());
        assertFalse(Utils.isUserLogined());
        // No request reached the backend, so its user count is unchanged.
        assertEquals(users, AppHost.backend().state().users.size());
        assertTrue(AppHost.text(home).contains("微信登录"));
    }

    /** Account settings: the bindings, binding Weibo, logging out; WeChat then signs in the same account again. */
    @Test
    public void accountSettingsShowBindingsBindWeiboAndLogOut() {
        // Clears the Weibo uid from earlier users, so binding it to this account is not refused.
        freeWeiboAccount();
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        State.User onServer = server(DBUtils.getInstance().getUser().getCustomerId());
        AccountSettingsActivity account = openAccountSettings(openSettings(home));
        assertEquals("未绑定", text(account, R.id.phone));
        assertEquals("已绑定", text(account, R.id.we_chat));
        assertEquals("未绑定", text(account, R.id.weibo));

        account.findViewById(R.id.weibo_container).performClick();
        // The binding label changes only after the backend answers, so the test waits for it.
        AppHost.waitFor(() -> "已绑定".equals(text(account, R.id.weibo)));
        assertEquals(WEIBO_UID, server(onServer.customerId).weiboUid);

        account.findViewById(R.id.logout).performClick();
        AppHost.idle(100);
        assertTrue(account.isFinishing());
        assertFalse(Utils.isUserLogined());
        assertEquals(View.GONE, home.findViewById(R.id.message_container).getVisibility());
        assertTrue(AppHost.text(home).contains("微信登录"));
        // Logging out deletes the local user row as well as the login state.
        assertEquals(0, DBUtils.getInstance().getUserDao().count());

        // WeChat signs in the same account again
        AppHost.signInWithWeChat(home);
        assertEquals(onServer.customerId, DBUtils.getInstance().getUser().getCustomerId());
        assertEquals(onServer.nickname, storedUser().getNickname());
        // The Weibo binding made before logout is still on the account that comes back.
        assertEquals("已绑定", text(openAccountSettings(openSettings(home)), R.id.weibo));
    }

    @Test
    public void phoneUserBindsWeChatInAccountSettings() {
        LightHomeActivity home = AppHost.start();
        // the WeChat of this phone's WeChat app belongs to another account
        weChatHolder("另一个账号");
        String mobile = loginWithPhone(home);
        String id = DBUtils.getInstance().getUser().getCustomerId();
        SettingActivity settings = openSettings(home);
        AccountSettingsActivity account = openAccountSettings(settings);
        assertEquals(mobile, text(account, R.id.phone));
        assertEquals("未绑定", text(account, R.id.we_chat));

        account.findViewById(R.id.we_chat_container).performClick();
        AppHost.idle(0);
        AppHost.follow(account);
        AppHost.waitFor(() -> "该微信已绑定其他账号".equals(toast()));
        // The refused bind leaves this account's openid unset on the server.
        assertEquals(null, server(id).wxOpenId);

        // once it is free, it binds
        AppHost.forgetWeChatAccount();
        account.findViewById(R.id.we_chat_container).performClick();
        AppHost.idle(0);
        AppHost.follow(account);
        AppHost.waitFor(() -> "绑定成功".equals(toast()));
        assertNotNull(server(id).wxOpenId);
        assertEquals(server(id).weChat, storedUser().getWeChat());
        // A freshly opened account settings screen reads the stored binding again.
        assertEquals("已绑定", text(openAccountSettings(settings), R.id.we_chat));
    }

    @Test
    public void answerWithCode40030LogsTheUserOut() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        State.User onServer = server(DBUtils.getInstance().getUser().getCustomerId());
        // the user signed in on another phone, so this token is no longer valid
        synchronized (AppHost.backend().state()) {
            onServer.token = "signed-in-elsewhere";
        }
        home.findViewById(R.id.me_container).performClick();
        AppHost.idle(0);
        // Opening settings makes the app call the backend with its old token, and the backend's
        // refusal logs the user out.
        home.findViewById(R.id.settings).performClick();
        AppHost.follow(home);
        AppHost.waitFor(() -> !Utils.isUserLogined());
        AppHost.idle(100);

        // Logout clears the stored customerId, so storedUser would find no row.
        assertEquals("", SharedPreferenceUtil.getInstance().getString("customerId", ""));
        assertEquals(View.GONE, home.findViewById(R.id.message_container).getVisibility());
        assertTrue(AppHost.text(home).contains("微信登录"));
        assertEquals(0, DBUtils.getInstance().getUserDao().count());
    }

    @Test
    public void startRefreshesTheLoggedInUsersInfo() {
        AppHost.loginWithWeChat(AppHost.start());
        State.User onServer = server(DBUtils.getInstance().getUser().getCustomerId());
        // changed on another device
        synchronized (AppHost.backend().state()) {
            onServer.nickname = "别处改的昵称";
            onServer.weibo = "weibo_other";
        }
        // A second start acts as a relaunch; the app then fetches the user's info again and
        // overwrites the local row.
        AppHost.start();
        AppHost.waitFor(() -> "别处改的昵称".equals(storedUser().getNickname()));
        assertEquals("weibo_other", storedUser().getWeibo());
    }

    private static LoginWithMobileActivity openPhoneLogin(LightHomeActivity home) {
        home.findViewById(R.id.me_container).performClick();
        AppHost.idle(0);
        return choosePhone(home);
    }

    /**
     * Takes any Activity because both home and the login screen offer the phone option. The order
     * matters: click, idle so the dialog shows, agree, then follow the activity that agreeing
     * started.
     */
    private static LoginWithMobileActivity choosePhone(android.app.Activity from) {
        from.findViewById(R.id.phone_container).performClick();
        AppHost.idle(0);
        AppHost.agree();
        return AppHost.follow(from);
    }

    private static String loginWithPhone(LightHomeActivity home) {
        return loginWithPhone(openPhoneLogin(home));
    }

    private static String loginWithPhone(LoginWithMobileActivity screen) {
        String mobile = newMobile();
        ((EditText) screen.findViewById(R.id.mobile)).setText(mobile);
        screen.findViewById(R.id.send_code).performClick();
        AppHost.waitFor(() -> smsCode(mobile) != null);
        ((EditText) screen.findViewById(R.id.code)).setText(smsCode(mobile));
        screen.findViewById(R.id.login).performClick();
        // Both conditions must hold, the login flag and the local row, before the screen is
        // expected to finish.
        AppHost.waitFor(() -> Utils.isUserLogined() && DBUtils.getInstance().getUser() != null);
        AppHost.idle(100);
        assertTrue(screen.isFinishing());
        return mobile;
    }

    private static SettingActivity openSettings(LightHomeActivity home) {
        home.findViewById(R.id.me_container).performClick();
        AppHost.idle(0);
        home.findViewById(R.id.settings).performClick();
        return AppHost.follow(home);
    }

    private static AccountSettingsActivity openAccountSettings(SettingActivity settings) {
        settings.findViewById(R.id.account_container).performClick();
        return AppHost.follow(settings);
    }

    private static String newMobile() {
        // nextInt(100000000) gives 0 to 99999999, padded to eight digits, so 42 becomes
        // "13900000042"; the result always has 11 digits.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private static String smsCode(String mobile) {
        // Locks the shared state because the backend writes codes from its own threads; returns
        // null until a code exists for the number.
        synchronized (AppHost.backend().state()) {
            State.SmsCode c = AppHost.backend().state().smsCodes.get(mobile);
            return c == null ? null : c.code;
        }
    }

    private static State.User server(String customerId) {
        synchronized (AppHost.backend().state()) {
            return AppHost.backend().state().users.get(customerId);
        }
    }

    /** At the server, the WeChat stand-in's account belongs to a new user of its own. */
    private static State.User weChatHolder(String nickname) {
        // Clearing first means only the user created here holds the WeChat openid.
        AppHost.forgetWeChatAccount();
        State.User u = new State.User();
        State state = AppHost.backend().state();
        synchronized (state) {
            u.customerId = state.nextId("u");
            u.nickname = nickname;
            u.wxOpenId = AppHost.WECHAT_OPENID;
            // isNew = 1 makes the next WeChat sign-in be treated as a new user's first login.
            u.isNew = 1;
            state.users.put(u.customerId, u);
        }
        return u;
    }

    /** Makes the Weibo stand-in's account unknown to the server again (the backend keeps state across tests). */
    private static void freeWeiboAccount() {
        synchronized (AppHost.backend().state()) {
            // Clears the uid from every matching user, so the next Weibo login or binding finds it
            // free.
            for (State.User u : AppHost.backend().state().users.values()) {
                if (WEIBO_UID.equals(u.weiboUid)) {
                    u.weiboUid = null;
                }
            }
        }
    }

    /** The logged-in user's row as the local DB holds it. */
    private static User storedUser() {
        // Clearing the session's cached entities makes the query read the row as the app last
        // wrote it, not a stale cached object. The row is keyed by the customerId in preferences,
        // and unique() gives null when no row matches.
        DBUtils.getInstance().getSession().clear();
        return DBUtils.getInstance().getUserDao().queryBuilder().where(UserDao.Properties.CustomerId
                .eq(SharedPreferenceUtil.getInstance().getString("customerId", ""))).unique();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns "" when no toast has been shown, so equals checks inside waitFor never meet
        // null. The text is read from the toast's own text_view.
        return t == null ? "" : ((TextView) t.getView().findViewById(R.id.text_view)).getText().toString();
    }
}
