/*
 * Robolectric tests that drive the Me-tab screens of the app against an in-process backend and
 * check the result on both sides. Each test starts the home activity, usually logs in, then sets
 * up server data through helpers that act as other users over HTTP or write straight into the
 * backend's `State`. It then clicks through screens and dialogs and polls with `AppHost.waitFor`
 * until the backend's objects, the local `DBUtils` user or the shown text match. Helpers that read
 * the token from `SharedPreferenceUtil` or the user from `DBUtils` need a login first, so
 * `loggedIn()` comes before them in every test that uses them.
 */
package com.calmevel.zilihj;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.mepage.LightMePageFragment;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.util.Config;
import com.lvfq.pickerview.lib.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me jobs: profile editing, wallet and withdraw, statistics, messages, settings, feedback. */
public class MeJobsTest extends AppTest {

    @Test
    public void editProfileChangesServerAndLocalUser() throws Exception {
        // Logging in first stores the local user row, and `serverUser()` needs that row to find
        // the matching backend user.
        LightHomeActivity home = loggedIn();
        // `me` is the backend's own `State.User` object, so the checks below see its fields change
        // as the app's requests land, without fetching it again.
        State.User me = serverUser();
        Activity info = openProfileEditor(home);

        // nickname: one the code refuses keeps save off, a good one is saved
        info.findViewById(R.id.nick_name_container).performClick();
        // `follow` hands back the activity that the click on the info screen started.
        Activity nick = AppHost.follow(info);
        ((EditText) nick.findViewById(R.id.edit_text)).setText("_坏名字");
        // With this nickname the save button stays disabled, so no request can go out.
        assertFalse(nick.findViewById(R.id.save).isEnabled());
        ((EditText) nick.findViewById(R.id.edit_text)).setText("新的笔名abc");
        nick.findViewById(R.id.save).performClick();
        // The editor finishes only after the save has gone through, so the backend nickname can be
        // checked right after.
        AppHost.waitFor(nick::isFinishing);
        assertEquals("新的笔名abc", me.nickname);

        info.findViewById(R.id.sex_container).performClick();
        Activity sex = AppHost.follow(info);
        // Picks the opposite of the current value: with `sex == 1` it taps the female row and
        // expects 2, otherwise it taps the male row and expects 1.
        sex.findViewById(me.sex == 1 ? R.id.female_container : R.id.male_container).performClick();
        int wanted = me.sex == 1 ? 2 : 1;
        AppHost.waitFor(sex::isFinishing);
        assertEquals(wanted, me.sex);

        info.findViewById(R.id.sign_container).performClick();
        Activity sign = AppHost.follow(info);
        ((EditText) sign.findViewById(R.id.edit_text)).setText("写字的人");
        sign.findViewById(R.id.complete).performClick();
        AppHost.waitFor(sign::isFinishing);
        assertEquals("写字的人", me.sign);

        // address: the wheel picker, a province and its second city
        info.findViewById(R.id.address_container).performClick();
        // The address picker is a dialog inside the info screen, not a new activity, so it is
        // taken from `ShadowDialog`.
        Dialog address = ShadowDialog.getLatestDialog();
        ((WheelView) address.findViewById(R.id.province)).setCurrentItem(1);
        ((WheelView) address.findViewById(R.id.city)).setCurrentItem(1);
        address.findViewById(R.id.confirm).performClick();
        // The backend city stays null until the picker's save arrives, so waiting on it marks the
        // end of the request.
        AppHost.waitFor(() -> me.city != null);
        // Wheel item 1 of the province wheel is entry 1 of this resource array, which is what the
        // server should now hold.
        String[] provinces = info.getResources().getStringArray(R.array.provinces);
        assertEquals(provinces[1], me.province);

        // head image from the gallery, cropped and uploaded
        info.findViewById(R.id.head_img_container).performClick();
        Activity head = AppHost.follow(info);
        head.findViewById(R.id.edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_container).performClick();
        // The gallery option asks for a result with `ACTION_PICK`; the test answers it with a file
        // URI below.
        ShadowActivity.IntentForResult pick = shadowOf(head).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(head).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // The picked picture opens the crop screen, which loads the image on its own schedule,
        // hence the wait for a drawable.
        Activity crop = AppHost.follow(head);
        android.view.View cropView = crop.findViewById(R.id.crop_view);
        AppHost.waitFor(() -> ((android.widget.ImageView) cropView).getDrawable() != null);
        // touches on the picture fit it to the round window
        for (int i = 0; i < 3; i++) {
            // Three down/up taps at the same point, 10 ms apart, are all the crop view gets before
            // completing.
            cropView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
            cropView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        }
        crop.findViewById(R.id.complete).performClick();
        // Robolectric does not deliver one activity's result to another, so the crop screen's
        // result code and intent are passed back to the head screen by hand.
        shadowOf(head).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        String before = me.headImgUrl;
        // First waits for the server URL to change, then for the local database to copy it,
        // because the two updates happen at different times.
        AppHost.waitFor(() -> !before.equals(me.headImgUrl));
        AppHost.waitFor(() -> me.headImgUrl.equals(DBUtils.getInstance().getUser().getHeadImgUrl()));
        // The backend keys stored images by path, so the URL is cut at "/img/" to drop the host
        // part.
        assertTrue(AppHost.backend().state().images.containsKey(me.headImgUrl.substring(me.headImgUrl.indexOf("/img/"))));

        User local = DBUtils.getInstance().getUser();
        assertEquals("新的笔名abc", local.getNickname());
        assertEquals(wanted, local.getSex());
        assertEquals("写字的人", local.getSign());
        assertEquals(me.province, local.getProvince());
        assertEquals(me.city, local.getCity());
        // A freshly opened editor must show the new values, read back from local storage.
        String shown = AppHost.text(openProfileEditor(home));
        assertTrue(shown, shown.contains("新的笔名abc") && shown.contains("写字的人") && shown.contains(me.city));
    }


    @Test
    public void messageTabListsNewFollowerWithRedDot() throws Exception {
        // This follower is registered before the login, so the message tab shows it from the data
        // the login loads.
        String first = register("reader" + System.nanoTime());
        LightHomeActivity home = loggedIn();
        String myId = DBUtils.getInstance().getUser().getCustomerId();
        // The follow is made as the other user, whose token goes first in `call`.
        call("/zi/favorites_user/favorite", first, "favoriteUserId", myId, "isFavorite", "1");
        // the tab as the login made it
        home.findViewById(R.id.message_container).performClick();
        AppHost.waitFor(() -> AppHost.text(home).contains(AppHost.backend().state().byToken(first).nickname));

        String reader = register("reader" + System.nanoTime());
        call("/zi/favorites_user/favorite", reader, "favoriteUserId", myId, "isFavorite", "1");
        String readerName = AppHost.backend().state().byToken(reader).nickname;
        // the next start checks /zi/notice/center and marks the message tab
        LightHomeActivity again = AppHost.start();
        AppHost.waitFor(() -> again.findViewById(R.id.message_red_point).getVisibility() == android.view.View.VISIBLE);
        again.findViewById(R.id.message_container).performClick();
        AppHost.waitFor(() -> AppHost.text(again).contains(readerName));
        AppHost.show(again);
    }

    @Test
    public void settingsSwitchPushClearCacheAndCheckUpdate() {
        LightHomeActivity home = loggedIn();
        State.User me = serverUser();
        Activity settings = openFromMe(home, R.id.settings, false);
        // The settings screen holds a single switch, which `findSwitch` finds depth-first from the
        // window's root.
        android.widget.CompoundButton push = findSwitch(settings.getWindow().getDecorView());
        assertTrue(me.push && push.isChecked());
        push.performClick();
        // Waiting for the switch to be enabled again, as well as for the server flag, makes sure
        // the request has finished.
        AppHost.waitFor(() -> !me.push && push.isEnabled());
        assertFalse(push.isChecked());

        settings.findViewById(R.id.clear_container).performClick();
        // The null check keeps `toast()` from failing while no toast has appeared yet.
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null && "清理成功".equals(toast()));

        settings.findViewById(R.id.check_update_container).performClick();
        // No release has been offered in this test, so the check reports the current version.
        AppHost.waitFor(() -> "已是最新版本".equals(toast()));
    }

    @Test
    public void checkUpdateDownloadsTheNewVersionAndHandsItToTheInstaller() throws Exception {
        // From here on the backend reports a newer version and serves these bytes as its package.
        byte[] apk = AppHost.offerRelease();
        Activity settings = openFromMe(loggedIn(), R.id.settings, false);
        // Where the app saves the downloaded package; it is also the data URI the installer intent
        // must carry.
        File file = new File(Config.DOWNLOAD_DIRECTORY, Config.DOWNLOAD_FILE_NAME);

        // no card to write on: the download stops and says so
        settings.findViewById(R.id.check_update_container).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("发现新版本"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download stops before any bytes are written, so the target file must not exist.
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null && "请确认sd卡有足够的存储空间".equals(toast()));
        assertFalse(file.exists());

        // a card with room, but the server has lost the package: nothing is handed to the installer
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1000 total, free and available blocks for the external storage root, so the
        // space check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // Without this key the backend has no package to serve, so the download fails after the
        // free-space check.
        AppHost.backend().state().apks.remove("/apk/zi-2.apk");
        settings.findViewById(R.id.check_update_container).performClick();
        AppHost.waitFor(() -> dialogText().contains("发现新版本"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks the end of the failed download; the short idle lets
        // any queued follow-up run before checking that no installer was started.
        AppHost.waitFor(() -> !progress.isShowing());
        AppHost.idle(100);
        assertNull(shadowOf(settings).getNextStartedActivity());
        // The package is put back so the next check can succeed.
        AppHost.backend().state().apks.put("/apk/zi-2.apk", apk);

        // a card with room: the package is downloaded and handed to the installer
        settings.findViewById(R.id.check_update_container).performClick();
        AppHost.waitFor(() -> dialogText().contains("发现新版本"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda store the intent it polls for, since a lambda cannot
        // assign a local variable.
        Intent[] install = new Intent[1];
        AppHost.waitFor(() -> (install[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(Uri.fromFile(file), install[0].getData());
        // The saved file must hold exactly the bytes the backend served.
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(file.toPath()));

        // the next check finds the package ready and offers to install it
        settings.findViewById(R.id.check_update_container).performClick();
        // The file is already on disk, so this check offers to install it instead of downloading
        // again.
        AppHost.waitFor(() -> dialogText().contains("新版本已准备好，是否安装"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        assertEquals(Uri.fromFile(file), shadowOf(settings).getNextStartedActivity().getData());
    }

    @Test
    public void feedbackNeedsEmailAndReachesBackend() {
        LightHomeActivity home = loggedIn();
        Activity settings = openFromMe(home, R.id.settings, false);
        settings.findViewById(R.id.feedback_container).performClick();
        Activity feedback = AppHost.follow(settings);
        ((EditText) feedback.findViewById(R.id.feedback)).setText("字体太小了");
        feedback.findViewById(R.id.complete).performClick();
        // The email check runs without a network round trip, so one idle pass is enough before
        // reading the toast.
        AppHost.idle(0);
        assertEquals("请输入您的邮箱", toast());
        ((EditText) feedback.findViewById(R.id.email)).setText("reader@example.com");
        feedback.findViewById(R.id.complete).performClick();
        AppHost.waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", toast());
        // Feedback entries are appended, so the newest one is last.
        com.google.gson.JsonObject last = AppHost.backend().state().feedbacks.get(AppHost.backend().state().feedbacks.size() - 1);
        assertEquals("字体太小了", last.get("content").getAsString());
        assertEquals("reader@example.com", last.get("contact").getAsString());
    }

    @Test
    public void walletListsPaidTipsByTimeAndByArticleAndPaidOrders() throws Exception {
        LightHomeActivity home = loggedIn();
        String lamp = publishAsMe("灯下札记"), river = publishAsMe("河边的槐树");
        String reader = register("tipper" + System.nanoTime()), other = register("tipper" + System.nanoTime());
        // The first tip is left unpaid, so the first wallet visit shows no tips and a balance of
        // 0.
        String first = tip(reader, lamp, 7);
        Activity wallet = openFromMe(home, R.id.wallet_container, true);
        AppHost.waitFor(() -> AppHost.text(wallet).contains("暂无赞赏记录"));
        assertTrue(AppHost.text(wallet).contains("余额（元）\n0\n"));

        // the provider confirms the payments (the app's Ping++ stand-in never does); I also bought a publication
        State s = AppHost.backend().state();
        // `pay` marks an order paid as the payment provider would; only paid orders count in the
        // wallet.
        s.pay(first);
        s.pay(tip(other, river, 15));
        String myToken = com.calmevel.zilihj.util.SharedPreferenceUtil.getInstance().getString("token", "");
        // The logged-in user buys a publication under `payId` "p2"; the order it creates is the
        // last one, and it is paid next.
        call("/zi/pingpay/reward_pub", myToken, "payId", "p2", "channel", "wx");
        s.pay(s.orders.get(s.orders.size() - 1).orderNo);
        String a = s.byToken(reader).nickname, b = s.byToken(other).nickname;

        Activity again = openFromMe(home, R.id.wallet_container, true);
        AppHost.waitFor(() -> AppHost.text(again).contains("\n" + a + "\n7\n"));
        String byTime = AppHost.text(again);
        // Tips are grouped by day, newest first: `b` (15) and then `a` (7), for a balance of 7 +
        // 15 = 22.
        assertTrue(byTime, byTime.contains("今天\n" + b + "\n15\n" + a + "\n7\n") && byTime.contains("余额（元）\n22\n"));
        // the order list (支出记录's second page) shows the publication's price
        assertTrue(byTime, byTime.matches("(?s).*行走笔记\n[-0-9: ]+\n12\n.*"));
        // The right-hand tab groups tips by article: the river article's 15 from `b`, then the
        // lamp article's 7 from `a`.
        again.findViewById(R.id.right_click_area).performClick();
        AppHost.waitFor(() -> AppHost.text(again).contains("河边的槐树\n" + b + "\n15\n灯下札记\n" + a + "\n7\n"));
    }

    @Test
    public void withdrawAsksForRealNameAboveLimitThenWithdraws() throws Exception {
        LightHomeActivity home = loggedIn();
        State.User me = serverUser();
        String reader = register("patron" + System.nanoTime());
        // A single paid tip of 900 makes up the whole balance to be withdrawn.
        AppHost.backend().state().pay(tip(reader, publishAsMe("长夜"), 900));
        Activity wallet = openFromMe(home, R.id.wallet_container, true);
        // The withdraw button is enabled only once the wallet has loaded the balance.
        AppHost.waitFor(() -> wallet.findViewById(R.id.withdraw).isEnabled());

        withdraw(wallet, "900");
        // This first attempt of 900 is answered with a confirm dialog, and its positive button
        // opens the real-name form.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.calmevel.zilihj.util.DialogUtil.ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Activity real = AppHost.follow(wallet);
        ((EditText) real.findViewById(R.id.name)).setText("林小雨");
        ((EditText) real.findViewById(R.id.cardNum)).setText("11010519491231002x");
        real.findViewById(R.id.submit).performClick();
        AppHost.waitFor(real::isFinishing);
        assertEquals(1, me.isReal);
        // The server saves the identity number with its final letter in upper case.
        assertEquals("11010519491231002X", me.cardNum);

        withdraw(wallet, "900");
        // Other tests may have added withdrawals, so the newest one must also belong to this user.
        AppHost.waitFor(() -> !AppHost.backend().state().withdraws.isEmpty()
                && AppHost.backend().state().withdraws.get(AppHost.backend().state().withdraws.size() - 1).userId.equals(me.customerId));
        assertEquals(900, AppHost.backend().state().withdraws.get(AppHost.backend().state().withdraws.size() - 1).amount);

        // with a withdrawal under check, the wallet fetches the WeChat account and the next one names it
        AppHost.backend().state().pay(tip(reader, publishAsMe("短昼"), 20));
        Activity again = openFromMe(home, R.id.wallet_container, true);
        // The second withdrawal waits until the withdraw dialog holds an open id, which
        // `wxOpenIdOf` reads by reflection.
        AppHost.waitFor(() -> again.findViewById(R.id.withdraw).isEnabled() && wxOpenIdOf(again) != null);
        withdraw(again, "20");
        AppHost.waitFor(() -> AppHost.backend().state().withdraws.get(AppHost.backend().state().withdraws.size() - 1).amount == 20);
    }

    @Test
    public void statisticsCountReadsLikesAndComments() throws Exception {
        LightHomeActivity home = loggedIn();
        String articleId = publishAsMe("晨雾");
        String reader = register("fan" + System.nanoTime());
        // The read is counted from a request to the article page, made with the reader's token.
        read(reader, articleId);
        call("/zi/favorites_article/favorite", reader, "articleId", articleId, "isFavorite", "1");
        call("/zi/comment/addComments", reader, "tid", articleId, "content", "写得真好");
        Activity stats = openFromMe(home, R.id.statistics_container, true);
        // One article, with one read, one like and one comment, as the header's figures laid out
        // line by line.
        AppHost.waitFor(() -> AppHost.text(stats).contains("1\n文章\n1\n阅读\n1\n喜欢\n1\n评论"));
        AppHost.show(stats);
    }

    @Test
    public void settingsAboutAccountAndShareTheApp() {
        LightHomeActivity home = loggedIn();
        Activity settings = openFromMe(home, R.id.settings, false);

        settings.findViewById(R.id.about_container).performClick();
        Activity about = AppHost.follow(settings);
        assertTrue(AppHost.text(about), AppHost.text(about).contains("字里行间\nv1.0"));

        settings.findViewById(R.id.account_container).performClick();
        Activity account = AppHost.follow(settings);
        AppHost.idle(100);
        // The login in this test went through WeChat, so that account shows as bound while no
        // phone is.
        assertEquals("已绑定", ((TextView) account.findViewById(R.id.we_chat)).getText().toString());
        assertEquals("未绑定", ((TextView) account.findViewById(R.id.phone)).getText().toString());

        settings.findViewById(R.id.share_container).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.share).performClick();
        // The share button closes the sheet before the system share starts.
        assertFalse(share.isShowing());
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // The started intent is a chooser, and the actual `ACTION_SEND` intent travels inside its
        // `EXTRA_INTENT`.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://app.example"));
    }

    @Test
    public void withdrawWithoutWeChatShowsTheBindDialog() throws Exception {
        // Holds the state's monitor while changing users, and removes this Weibo uid from any user
        // that has it, before the Weibo login below.
        synchronized (AppHost.backend().state()) {
            for (State.User u : AppHost.backend().state().users.values()) {
                if ("5000000001".equals(u.weiboUid)) u.weiboUid = null;
            }
        }
        LightHomeActivity home = AppHost.start();
        home.findViewById(R.id.me_container).performClick();
        AppHost.idle(0);
        home.findViewById(R.id.weibo_container).performClick();
        AppHost.idle(0);
        // The login goes through the Weibo button, so this user has no WeChat login.
        AppHost.agree();
        AppHost.waitFor(() -> com.calmevel.zilihj.util.Utils.isUserLogined() && DBUtils.getInstance().getUser() != null);
        AppHost.idle(100);
        AppHost.backend().state().pay(tip(register("giver" + System.nanoTime()), publishAsMe("无名"), 8));
        Activity wallet = openFromMe(home, R.id.wallet_container, true);
        AppHost.waitFor(() -> wallet.findViewById(R.id.withdraw).isEnabled());
        // Counting withdrawals first lets the end of the test prove that none was added.
        int withdraws = AppHost.backend().state().withdraws.size();

        withdraw(wallet, "8");
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.calmevel.zilihj.util.DialogUtil.ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The confirm dialog shows the binding instructions in place of a withdrawal.
        assertTrue(dialogText(), dialogText().contains("https://wallet.example/tixian"));
        assertEquals(withdraws, AppHost.backend().state().withdraws.size());
    }

    @Test
    public void messageGroupsOpenNewReadersAndNewTips() throws Exception {
        LightHomeActivity home = loggedIn();
        String myId = DBUtils.getInstance().getUser().getCustomerId();
        String articleId = publishAsMe("秋夜");
        String first = register("r1" + System.nanoTime()), second = register("r2" + System.nanoTime());
        call("/zi/favorites_user/favorite", first, "favoriteUserId", myId, "isFavorite", "1");
        call("/zi/favorites_user/favorite", second, "favoriteUserId", myId, "isFavorite", "1");
        // Two paid tips of 3 and 5 on one article; the tips screen should show their sum, 8.
        AppHost.backend().state().pay(tip(first, articleId, 3));
        AppHost.backend().state().pay(tip(second, articleId, 5));
        String name1 = AppHost.backend().state().byToken(first).nickname, name2 = AppHost.backend().state().byToken(second).nickname;

        LightHomeActivity again = AppHost.start();
        again.findViewById(R.id.message_container).performClick();
        AppHost.waitFor(() -> AppHost.text(again).contains(name2));
        // Taps the first shown list row that holds a `content_before` view, which opens the
        // new-readers list.
        assertTrue(clickRow(again.getWindow().getDecorView(), R.id.content_before));
        Activity readers = AppHost.follow(again);
        AppHost.waitFor(() -> AppHost.text(readers).contains(name1) && AppHost.text(readers).contains(name2));

        // The row holding an article cover opens the list of new tips.
        assertTrue(clickRow(again.getWindow().getDecorView(), R.id.article_cover));
        Activity tips = AppHost.follow(again);
        AppHost.idle(100);
        String shown = AppHost.text(tips);
        assertTrue(shown, shown.contains("新赞赏\n8\n") && shown.contains(name1 + "\n3") && shown.contains(name2 + "\n5"));
    }

    // ------------------------------------------------------------------ helpers

    private static LightHomeActivity loggedIn() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        return home;
    }

    private static State.User serverUser() {
        // Finds the backend user by the local user's customer id; without a local user row this
        // throws.
        return AppHost.backend().state().users.get(DBUtils.getInstance().getUser().getCustomerId());
    }

    /** Me tab, then the edit button of one's own profile header. */
    private static Activity openProfileEditor(LightHomeActivity home) {
        home.findViewById(R.id.me_container).performClick();
        // The profile header is filled in after the Me page loads, so its view is waited for
        // before clicking.
        AppHost.waitFor(() -> mePage(home).findViewById(R.id.loading_container) != null);
        mePage(home).findViewById(R.id.loading_container).performClick();
        return AppHost.follow(home);
    }

    private static android.view.View mePage(LightHomeActivity home) {
        // Returns the view of the first `LightMePageFragment` found among the home's fragments,
        // and fails the test if there is none.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof LightMePageFragment) return f.getView();
        }
        throw new AssertionError("no Me page");
    }


    /** Opens a screen from the Me tab: a page button, or an item of its "more" sheet. */
    private static Activity openFromMe(LightHomeActivity home, int id, boolean inSheet) {
        home.findViewById(R.id.me_container).performClick();
        // One idle pass lets the tab switch finish before its views are looked up.
        AppHost.idle(0);
        if (inSheet) {
            // Items of the "more" sheet live in a dialog, so the item is found in the latest
            // dialog and not in the page.
            mePage(home).findViewById(R.id.settings_more).performClick();
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
        } else {
            mePage(home).findViewById(id).performClick();
        }
        return AppHost.follow(home);
    }

    private static android.widget.CompoundButton findSwitch(android.view.View v) {
        // Depth-first from `v`: returns `v` itself or the first compound button below it, or null
        // if there is none.
        if (v instanceof android.widget.CompoundButton) return (android.widget.CompoundButton) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.CompoundButton b = findSwitch(((android.view.ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Publishes an article of the logged-in user at the backend; returns its id. */
    private static String publishAsMe(String title) throws Exception {
        // The logged-in user's token, or "" if none is saved.
        String token = com.calmevel.zilihj.util.SharedPreferenceUtil.getInstance().getString("token", "");
        // Action "1" saves the article as published; the new id is read from `data.articleId`.
        return call("/zi/article/save_draft", token, "title", title, "content", "<p>" + title + "</p>", "action", "1")
                .getAsJsonObject("data").get("articleId").getAsString();
    }

    /** Another user tips an article; the order stays unpaid. */
    private static String tip(String token, String articleId, int amount) throws Exception {
        // The reward order is appended by the backend, so the last order is this tip's; it stays
        // unpaid until `State.pay` is called.
        call("/zi/pingpay/reward", token, "payId", articleId, "amount", String.valueOf(amount), "channel", "wx");
        java.util.List<State.Order> orders = AppHost.backend().state().orders;
        return orders.get(orders.size() - 1).orderNo;
    }

    /** Another user opens the article in the app's reader. */
    private static void read(String token, String articleId) throws Exception {
        // Opening the stream is enough to register the read; it is closed without reading the
        // page.
        java.net.URL url = new java.net.URL(AppHost.backend().baseUrl() + "/a/" + articleId + "?av=native&token=" + token);
        url.openStream().close();
    }

    /** The WeChat open id the wallet's withdraw dialog holds once the wallet's check has answered. */
    private static Object wxOpenIdOf(Activity wallet) {
        try {
            for (android.support.v4.app.Fragment page : ((android.support.v4.app.FragmentActivity) wallet).getSupportFragmentManager().getFragments()) {
                // Only the wallet page fragment holds the withdraw dialog, so other pages are
                // skipped.
                if (!(page instanceof com.calmevel.zilihj.component.light.mepage.WalletPageFragment)) continue;
                java.lang.reflect.Field dialog = page.getClass().getDeclaredField("withDrawDialog");
                dialog.setAccessible(true);
                java.lang.reflect.Field openId = com.calmevel.zilihj.component.light.commen.WithDrawDialog.class.getDeclaredField("openId");
                openId.setAccessible(true);
                // Returns null while the dialog or its open id is not set yet, so the caller can
                // keep polling.
                if (dialog.get(page) != null && openId.get(dialog.get(page)) != null) return openId.get(dialog.get(page));
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // A missing field or access failure fails the test instead of reading as "not ready
            // yet".
            throw new AssertionError(e);
        }
    }

    private static void withdraw(Activity wallet, String amount) {
        wallet.findViewById(R.id.withdraw).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(amount);
        dialog.findViewById(R.id.withdraw).performClick();
    }

    /** Another user signs in at the backend as the WeChat app would; returns the token. */
    private static String register(String code) throws Exception {
        // Each call needs a new code, so callers append `System.nanoTime()` to get a fresh user
        // per call.
        return call("/zi/user/register_wechat_full", null, "wxcode", code).getAsJsonObject("data").get("token").getAsString();
    }

    /** Another user's call to the backend. */
    private static com.google.gson.JsonObject call(String path, String token, String... kv) throws Exception {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        if (token != null) body.addProperty("token", token);
        // `kv` holds name/value pairs; an odd count throws `ArrayIndexOutOfBoundsException` at the
        // last name.
        for (int i = 0; i < kv.length; i += 2) body.addProperty(kv[i], kv[i + 1]);
        // The request body is JSON; the token is added only when one is given, as for
        // registration.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppHost.backend().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // `getInputStream` throws `IOException` for an error status, so a failed call fails the
        // test instead of returning a body.
        try (java.io.InputStreamReader in = new java.io.InputStreamReader(c.getInputStream(), "UTF-8")) {
            return com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** A picture in the gallery. */
    private static File picture() throws Exception {
        // Writes a 200x200 PNG of one solid colour to the cache directory, replacing the file on
        // each call.
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "me-gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String dialogText() {
        StringBuilder b = new StringBuilder();
        // Reads the latest dialog; when no dialog has been shown yet this throws, so callers that
        // poll early check for null first.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(android.view.View v, StringBuilder b) {
        // Appends each text view's text, edit texts included, followed by a newline, in
        // depth-first order.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), b);
        }
    }

    /** Taps the row of a shown list that holds the given view: the row itself. */
    private static boolean clickRow(android.view.View v, int childId) {
        // Only lists that are shown count, so lists on hidden tabs are passed over.
        if (v instanceof android.support.v7.widget.RecyclerView && v.isShown()) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only rows laid out as children are searched; rows scrolled out of view are not
                // found.
                if (list.getChildAt(i).findViewById(childId) != null) {
                    list.getChildAt(i).performClick();
                    return true;
                }
            }
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickRow(((android.view.ViewGroup) v).getChildAt(i), childId)) return true;
            }
        }
        // False means no shown row anywhere under `v` held the view.
        return false;
    }

    private static String toast() {
        // Toasts use a custom layout, so the text is read from its `text_view`; calling this
        // before any toast throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_view)).getText().toString();
    }
}
