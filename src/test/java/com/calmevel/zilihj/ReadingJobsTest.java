/*
 * Robolectric tests that act out the app's reading tasks as a user would and check both the
 * screens and the in-memory backend `State`. Each test starts the home activity through `AppHost`,
 * finds a feed's `RecyclerView` one level down in the fragments' child managers, scrolls and
 * clicks rows by their visible text, and follows the activity that click started. Tests that add
 * articles do so inside `synchronized (s)`. Some tests first drain the queue of started
 * activities, so the next started activity they read comes from the action under test. The helpers
 * at the end search view trees depth-first, and `click` climbs to the nearest ancestor that has a
 * click listener.
 */
package com.calmevel.zilihj;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.calmevel.zilihj.database.DBCacheDao;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.util.Utils;
import com.pingplusplus.android.PaymentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.alibaba.sdk.android.push.MessageReceiver;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.homepage.LightHomeEditOfferFragment;
import com.calmevel.zilihj.component.light.homepage.LightHomeMysubFragment;
import com.calmevel.zilihj.model.ModelWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading: the home feeds, the article reader, like, comment, tip and share. */
public class ReadingJobsTest extends AppTest {

    @Test
    public void editorPicksShowBannerAndArticlesByDayAndOpenThem() {
        LightHomeActivity home = AppHost.start();
        RecyclerView list = list(home, LightHomeEditOfferFragment.class);
        // Waiting for a known pick title shows the first page has arrived before the screen text
        // is read.
        AppHost.waitFor(() -> AppHost.text(home).contains("菜市场的颜色"));
        String text = AppHost.text(home);
        assertTrue(text.contains("城市漫步"));
        // the newest pick heads the list; the next day's picks get their day as a title row
        scrollTo(list, "胡同里的早晨");
        text = AppHost.text(home);
        // The whole screen text is the failure message, so a failed check shows what was actually
        // on screen.
        assertTrue(text, text.contains("2024-05-07") && text.contains("重读《城南旧事》"));

        row(list, "胡同里的早晨").performClick();
        // `follow` returns the activity started from `home`, here the reader for the clicked row.
        ModelWebViewActivity reader = AppHost.follow(home);
        assertTrue(loadedUrl(reader).contains("/a/a3?av=native"));
        // The banner row was scrolled out of the laid-out children, and `find` only sees laid-out
        // rows, so the list goes back to the top and idles so layout can run.
        list.scrollToPosition(0);
        AppHost.idle(100);
        row(list, "城市漫步").performClick();
        Activity topic = AppHost.follow(home);
        // The topic screen's class is not imported here, so only the prefix of its simple name is
        // checked.
        assertTrue(topic.getClass().getSimpleName(), topic.getClass().getSimpleName().startsWith("Topic"));
    }

    /** The picks come 20 a page; the list's end loads the next page below them. */
    @Test
    public void editorPicksLoadNextPageAtTheEnd() {
        State s = AppHost.backend().state();
        // The articles are added while holding the `State`'s lock, as every `State` edit in this
        // file is.
        synchronized (s) {
            for (int i = 1; i <= 25; i++) {
                State.Article a = new State.Article();
                a.articleId = s.nextId("a");
                a.customerId = "u1";
                // After this assignment `pub` and `work` are the same object, so the title and
                // content set on `pub` are also on `work`.
                a.pub = a.work;
                a.pub.title = a.pub.desc = "旧信 " + i;
                a.pub.content = "<p>旧信</p>";
                // Article i is set i days (86400000 ms each) before the fixed base time, so "旧信
                // 25" is the oldest of the 25. With 20 picks a page it can only appear after a
                // later page has loaded.
                a.createTime = a.firstPublicTime = a.publicTime = a.onlineTime = 1704067200000L - i * 86400000L;
                s.articles.put(a.articleId, a);
            }
        }
        LightHomeActivity home = AppHost.start();
        RecyclerView list = list(home, LightHomeEditOfferFragment.class);
        AppHost.waitFor(() -> AppHost.text(home).contains("菜市场的颜色"));
        // `waitFor` reruns the lambda, and each pass drags the list up once more, until the oldest
        // row is laid out.
        AppHost.waitFor(() -> {
            AppHost.dragUp(list);
            return find(list, "旧信 25") != null;
        });
        // More than 31 adapter items shows that rows past the first page were appended to the
        // list.
        assertTrue(list.getAdapter().getItemCount() > 31);
    }

    @Test
    public void subscriptionsShowFollowedAuthorsAndAuthorRowAndAreCached() throws Exception {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        State.User me = AppHost.me();
        // The follow is written straight into the backend user after login, so the app only learns
        // of it from the next fetch.
        me.following.put("u2", System.currentTimeMillis());
        // Switches to the subscriptions tab by its label text.
        click(home.getWindow().getDecorView(), "我的订阅");
        RecyclerView list = list(home, LightHomeMysubFragment.class);
        // the user pulls the list down
        AppHost.pullDown(list);
        // The pull-down makes the list fetch again, which picks up the newly followed author's
        // article.
        AppHost.waitFor(() -> find(list, "胡同里的早晨") != null);
        String text = AppHost.text(home);
        assertTrue(text, text.contains("北岸"));
        scrollTo(list, "林间听雨");
        // The `more` view inside that author's row opens the list of authors.
        row(list, "林间听雨").findViewById(R.id.more).performClick();
        assertEquals("NewAuthorsActivity", AppHost.follow(home).getClass().getSimpleName());
        // the first page is kept for the next start
        AppHost.waitFor(() -> !DBUtils.getInstance().getDBCacheDao().queryBuilder()
                .where(DBCacheDao.Properties.Api.eq("/zi/user/my_subscribe_v2")).list().isEmpty());
    }

    @Test
    public void readArticleShowsFooterRelatedArticlesAndAuthor() throws Exception {
        ModelWebViewActivity reader = openArticle(AppHost.start(), "重读《城南旧事》");
        AppHost.pageLoaded(reader);
        // The related-articles footer loads after the page itself, so the test waits for one of
        // its titles to appear.
        AppHost.waitFor(() -> AppHost.text(reader).contains("雨天的书店"));
        String text = AppHost.text(reader);
        assertTrue(text, text.contains("林间听雨") && text.contains("请作者喝咖啡") && text.contains("读书"));
        // Tapping the author's name opens that user's detail screen.
        reader.findViewById(R.id.name).performClick();
        assertEquals("UserDetailActivity", AppHost.follow(reader).getClass().getSimpleName());
    }

    @Test
    public void likeAndUnlikeKeepFeedInStepAndNeedLogin() throws Exception {
        LightHomeActivity home = AppHost.start();
        RecyclerView list = list(home, LightHomeEditOfferFragment.class);
        AppHost.waitFor(() -> find(list, "菜市场的颜色") != null);
        // No one is logged in yet, so liking from the feed has to send the user to the login
        // screen.
        row(list, "菜市场的颜色").findViewById(R.id.favorite).performClick();
        assertEquals("LogInActivity", AppHost.follow(home).getClass().getSimpleName());

        AppHost.loginWithWeChat(home);
        ModelWebViewActivity reader = openArticle(home, "菜市场的颜色");
        AppHost.pageLoaded(reader);
        // `a6` is the live backend object, so the waits below see its `likes` map change.
        State.Article a6 = AppHost.backend().state().articles.get("a6");
        int before = a6.likes.size();
        reader.findViewById(R.id.favorite_img).performClick();
        // Both the backend like and the reader's counter must update: the counter reads `before +
        // 1`, for example "1" when the article had no likes.
        AppHost.waitFor(() -> a6.likes.containsKey(AppHost.me().customerId)
                && String.valueOf(before + 1).contentEquals(((TextView) reader.findViewById(R.id.favorite)).getText()));
        RecyclerView feed = list(home, LightHomeEditOfferFragment.class);
        // The feed row, which is not reloaded here, shows the same count as the reader.
        assertEquals(String.valueOf(before + 1), ((TextView) row(feed, "菜市场的颜色").findViewById(R.id.favorite)).getText().toString());

        reader.findViewById(R.id.favorite_img).performClick();
        AppHost.waitFor(() -> !a6.likes.containsKey(AppHost.me().customerId)
                && (before == 0 ? "" : String.valueOf(before)).contentEquals(((TextView) reader.findViewById(R.id.favorite)).getText()));

        // a like in the feed lands on its own article, though the list was pulled down, and a newer pick
        // took its place, before the answer came
        State s = AppHost.backend().state();
        // The new article copies a6's author and publish time and is online 1 ms later, so after a
        // refresh it takes a6's place in the list.
        State.Article newer = new State.Article();
        synchronized (s) {
            newer.articleId = s.nextId("a");
            newer.customerId = a6.customerId;
            newer.pub = newer.work;
            newer.pub.title = newer.pub.desc = "晚市";
            newer.pub.content = "<p>晚市</p>";
            newer.createTime = newer.firstPublicTime = newer.publicTime = a6.publicTime;
            newer.onlineTime = a6.onlineTime + 1;
            s.articles.put(newer.articleId, newer);
        }
        AppHost.pullDown(feed);
        AppHost.answered();
        // Likes a6's row after the refresh has changed what the rows hold.
        row(feed, "菜市场的颜色").findViewById(R.id.favorite).performClick();
        AppHost.answered();
        AppHost.settle();
        // The like must be counted on a6's row, and the newer article's row must stay empty.
        assertEquals(String.valueOf(before + 1), ((TextView) row(feed, "菜市场的颜色").findViewById(R.id.favorite)).getText().toString());
        assertEquals("", ((TextView) row(feed, "晚市").findViewById(R.id.favorite)).getText().toString());
        // Removes the added article from the shared `State` once the checks are done.
        synchronized (s) {
            s.articles.remove(newer.articleId);
        }
    }

    @Test
    public void commentIsSentAndEmptyIsRefused() throws Exception {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        ModelWebViewActivity reader = openArticle(home, "胡同里的早晨");
        AppHost.pageLoaded(reader);
        reader.findViewById(R.id.reply_img).performClick();
        Activity comments = AppHost.follow(reader);
        EditText box = comments.findViewById(R.id.reply_edit_text);
        View send = comments.findViewById(R.id.send);
        box.setText("豆浆要趁热");
        // Typing and then clearing the text checks that the send button is disabled again when the
        // box goes back to empty, not only at the start.
        box.setText("");
        assertFalse(send.isEnabled());
        box.setText("豆浆要趁热");
        send.performClick();
        // A one-element array lets the lambda hand back the comment it found, since a lambda
        // cannot assign a local variable.
        State.Comment[] mine = new State.Comment[1];
        AppHost.waitFor(() -> (mine[0] = comment(AppHost.me().customerId, "豆浆要趁热")) != null);
        // "a3" is this title's article id, the same id as in the `/a/a3` reader URL checked above.
        assertEquals("a3", mine[0].articleId);
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("评论成功", toast());
    }

    @Test
    public void tipIsNotPaidByStandInAndPaidTipsAreListed() throws Exception {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        ModelWebViewActivity reader = openArticle(home, "胡同里的早晨");
        AppHost.pageLoaded(reader);
        // The empty loop drains both the application's queue of started activities and the
        // reader's queue of for-result starts. The peek below then sees only the payment request.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null
                || shadowOf(reader).getNextStartedActivityForResult() != null) {
            // forget the screens opened before
        }
        reader.findViewById(R.id.pay).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        // Picks the second payment channel in the tip dialog before submitting.
        pay.findViewById(R.id.second_chn).performClick();
        pay.findViewById(R.id.submit).performClick();
        State state = AppHost.backend().state();
        AppHost.waitFor(() -> shadowOf(reader).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The requested `PaymentActivity` is built from the same intent, and its result code and
        // intent are handed back to the reader as the returned result.
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, asked.intent).setup().get();
        shadowOf(reader).receiveResult(asked.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        // A cancelled payment shows the cancel toast and leaves the order unpaid.
        assertEquals("赞赏取消", toast());
        // The newest order is last in the list, so it is the one this tip just created.
        State.Order order = state.orders.get(state.orders.size() - 1);
        assertEquals(AppHost.me().customerId, order.payerId);
        assertEquals(5, order.amount);
        assertFalse(order.paid);

        // paid here by the test alone, as the payment provider would confirm it
        state.pay(order.orderNo);
        // The list of tippers opens from the reader and must show this user's nickname once the
        // order is paid.
        reader.findViewById(R.id.tip_users).performClick();
        Activity tips = AppHost.follow(reader);
        AppHost.waitFor(() -> AppHost.text(tips).contains(AppHost.me().nickname));
    }

    @Test
    public void shareArticleCopiesLink() throws Exception {
        LightHomeActivity home = AppHost.start();
        ModelWebViewActivity reader = openArticle(home, "胡同里的早晨");
        AppHost.pageLoaded(reader);
        reader.findViewById(R.id.more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet.getWindow().getDecorView(), "复制链接");
        ClipboardManager clip = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getText().toString().endsWith("/a/a3?from=weixin"));
        assertEquals("已复制到粘贴板", toast());
    }

    @Test
    public void topicPageFromPushLoadsAndSharesLinkAndToWeChat() throws Exception {
        LightHomeActivity home = AppHost.start();
        // The API base comes from the `zilihj.api` system property, and the same base is used to
        // build the expected link below.
        String page = System.getProperty("zilihj.api") + "/w/sp/s1?object=topic&id=s1";
        // A notification-opened broadcast whose `extraMap` JSON carries the title and the page URL
        // in `content`.
        Intent push = new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(home.getPackageName())
                .putExtra("extraMap", "{\"title\":\"城市漫步\",\"content\":\"" + page + "\"}");
        home.sendBroadcast(push);
        // Idling lets the broadcast be delivered and the topic screen start before it is followed.
        AppHost.idle(0);
        Activity topic = AppHost.follow(home);
        WebView web = topic.findViewById(R.id.webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        View share = topic.findViewById(R.id.share);
        // Sharing stays disabled until the page has handed its data to the app.
        assertFalse(share.isEnabled());
        // the host's part: the page's script hands #template to the app's interface "jsObj"
        AppHost.pageLoaded(web, "jsObj", "onGetData");
        assertTrue(share.isEnabled());

        share.performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接");
        ClipboardManager clip = (ClipboardManager) topic.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link keeps the page path, drops the query, and adds `from=link`.
        assertEquals(System.getProperty("zilihj.api") + "/w/sp/s1?from=link", clip.getText().toString());
        assertEquals("已复制到粘贴板", toast());

        while (shadowOf(topic).getNextStartedActivity() != null) ; // anything started before
        share.performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信");
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity wx = AppHost.follow(topic);
        assertEquals("WXEntryActivity", wx.getClass().getSimpleName());
        // The WeChat entry activity answers and finishes right away.
        assertTrue(wx.isFinishing());
    }

    @Test
    public void ownCommentIsDeletedFromListAndBackend() throws Exception {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        ModelWebViewActivity reader = openArticle(home, "胡同里的早晨");
        AppHost.pageLoaded(reader);
        reader.findViewById(R.id.reply_img).performClick();
        Activity comments = AppHost.follow(reader);
        RecyclerView list = comments.findViewById(R.id.recycle_view);
        ((EditText) comments.findViewById(R.id.reply_edit_text)).setText("油条配豆腐脑");
        comments.findViewById(R.id.send).performClick();
        State.Comment[] mine = new State.Comment[1];
        AppHost.waitFor(() -> (mine[0] = comment(AppHost.me().customerId, "油条配豆腐脑")) != null);
        // The new comment may be below the visible rows, so each pass scrolls and then looks
        // again.
        AppHost.waitFor(() -> {
            scrollTo(list, "油条配豆腐脑");
            return find(list, "油条配豆腐脑") != null;
        });
        // On the user's own comment, the row's reply view is labelled as a delete action.
        TextView action = row(list, "油条配豆腐脑").findViewById(R.id.reply);
        assertEquals("删除", action.getText().toString());
        action.performClick();
        // The backend comment is marked deleted, and the next wait, which idles 100 ms per pass,
        // checks that the row leaves the list.
        AppHost.waitFor(() -> mine[0].deleted);
        AppHost.waitFor(() -> { AppHost.idle(100); return find(list, "油条配豆腐脑") == null; });
    }

    @Test
    public void shareArticleToWeChatIsAnsweredOk() throws Exception {
        LightHomeActivity home = AppHost.start();
        ModelWebViewActivity reader = openArticle(home, "胡同里的早晨");
        AppHost.pageLoaded(reader);
        // the feed's scroll comes to rest as a user's does, so it resumes the image loads it paused
        list(home, LightHomeEditOfferFragment.class).smoothScrollBy(0, 1);
        AppHost.idle(1000);
        while (shadowOf(reader).getNextStartedActivity() != null) ; // anything started before
        reader.findViewById(R.id.more).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信");
        AppHost.waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Activity wx = AppHost.follow(reader);
        assertEquals("WXEntryActivity", wx.getClass().getSimpleName());
        assertTrue(wx.isFinishing());
        // Sharing must not close the reader behind it.
        assertFalse(reader.isFinishing());
    }

    /** The cover goes to Weibo with the caption; "more" hands the text and link to the system's chooser. */
    @Test
    public void shareArticleToWeiboAndToOtherApps() throws Exception {
        LightHomeActivity home = AppHost.start();
        ModelWebViewActivity reader = openArticle(home, "胡同里的早晨");
        AppHost.pageLoaded(reader);
        list(home, LightHomeEditOfferFragment.class).smoothScrollBy(0, 1);
        AppHost.idle(1000);
        reader.findViewById(R.id.more).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微博");
        AppHost.waitFor(() -> {
            // Scans the tracker's sent hits for one whose `&sn` is `weibo` and whose `&st` begins
            // with the article caption.
            for (java.util.Map<String, String> hit : BaseApplication.getInstance().getDefaultTracker().getSentHits()) {
                if ("weibo".equals(hit.get("&sn")) && hit.get("&st").startsWith("「胡同里的早晨」作者： ")) return true;
            }
            return false;
        });

        while (shadowOf(reader).getNextStartedActivity() != null) ; // anything started before
        reader.findViewById(R.id.more).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更多");
        // "更多" starts a chooser whose `EXTRA_INTENT` carries the shared text.
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("#墨页 「胡同里的早晨」作者：") && text.contains("/a/a3"));
    }

    // ---------------------------------------------------------------- helpers

    private static State.Comment comment(String uid, String content) {
        // Linear search returning the first comment matching both user and content, or null when
        // there is none.
        for (State.Comment c : AppHost.backend().state().comments) {
            if (c.uid.equals(uid) && c.content.equals(content)) return c;
        }
        return null;
    }

    /** Opens an article from the editor picks as a user does, and returns its reader. */
    private static ModelWebViewActivity openArticle(LightHomeActivity home, String title) {
        // Tapping the home container first makes sure the editor-picks page is the one shown
        // before its list is searched.
        home.findViewById(R.id.home_container).performClick();
        AppHost.idle(0);
        RecyclerView list = list(home, LightHomeEditOfferFragment.class);
        AppHost.waitFor(() -> find(list, "菜市场的颜色") != null);
        scrollTo(list, title);
        row(list, title).performClick();
        return AppHost.follow(home);
    }

    /** Clicks the nearest clickable view around the text. */
    private static void click(View root, String text) {
        // The first search works on views as they are currently laid out.
        View v = findText(root, text);
        if (v == null) {
            // a dialog's window is laid out at the screen's size when it is drawn
            root.measure(View.MeasureSpec.makeMeasureSpec(Utils.getScreenWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Utils.getScreenHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, Utils.getScreenWidth(), Utils.getScreenHeight());
            v = findText(root, text);
        }
        if (v == null) throw new AssertionError("no " + text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Idling lets whatever the click posted run before the caller checks for results.
        AppHost.idle(0);
    }

    /**
     * Depth-first search in child order that returns the first `TextView` whose text equals
     * `text`. `contentEquals` also matches styled `CharSequence` text.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Looks only at the child fragments of each top-level fragment and returns the list of the
     * first instance of `page`. Its view must already exist.
     */
    private static RecyclerView list(LightHomeActivity home, Class<? extends Fragment> page) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (page.isInstance(child)) {
                    return (RecyclerView) child.getView().findViewById(R.id.recycle_view);
                }
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** Scrolls the list until a row showing text is laid out. */
    private static void scrollTo(RecyclerView list, String text) {
        // Scrolls at most 40 steps of 300 px, 12,000 px in all, idling 50 ms per step, and stops
        // without error. A caller's `row` call then fails if the text was never found.
        for (int i = 0; i < 40 && find(list, text) == null; i++) {
            list.scrollBy(0, 300);
            AppHost.idle(50);
        }
    }

    /**
     * Like `find`, but fails the test with the missing text instead of returning null.
     */
    private static View row(RecyclerView list, String text) {
        View row = find(list, text);
        if (row == null) throw new AssertionError("no row " + text);
        return row;
    }

    /**
     * Only rows the `RecyclerView` has laid out count as children, so off-screen rows are not
     * found.
     */
    private static View find(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Returns true when any `TextView` in the subtree shows exactly `text`.
     */
    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String loadedUrl(ModelWebViewActivity reader) {
        // Reads the last URL the Robolectric shadow recorded for the reader's web view.
        return shadowOf((WebView) reader.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /**
     * Joins the text of every `TextView` in the latest toast's view, so toasts with custom layouts
     * can be compared too.
     */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        StringBuilder sb = new StringBuilder();
        collect(t.getView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Text is appended in depth-first order, parent before its children.
        if (v instanceof TextView) sb.append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
