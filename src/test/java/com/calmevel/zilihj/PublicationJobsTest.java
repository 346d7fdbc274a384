/*
 * Drives the publication screens end to end in Robolectric against the backend `State` that
 * `AppHost` serves. Tests seed publications, articles, subscribers and orders directly into that
 * state, restarting the app when it must reload them, and change them only through clicks on real
 * views. They then assert both what the screens show and how the state objects changed, which
 * works because the backend keeps these objects live. Screens started for a result are completed
 * by hand with `returnResult`, and views are located by their visible text, climbing to the
 * nearest clickable ancestor. Toasts and dialogs are read through Robolectric's `ShadowToast` and
 * `ShadowDialog`.
 */
package com.calmevel.zilihj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.publication.CreatePublicationActivity;
import com.calmevel.zilihj.component.ui.ExcPublication;
import com.calmevel.zilihj.component.light.publication.PublicationDetailActivity;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.kotlin.publication.AddArticleToPublicationActivity;
import com.calmevel.zilihj.kotlin.publication.AddPublicationFreeArticleActivity;
import com.calmevel.zilihj.kotlin.publication.MyPublicationsActivity;
import com.calmevel.zilihj.kotlin.statistics.PublicationStatisticsActivity;
import com.calmevel.zilihj.model.ModelWebViewActivity;

import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publications: create and edit, view/subscribe/buy, manage, statistics, my subscriptions. */
public class PublicationJobsTest extends AppTest {

    @Test
    public void createPublicationWithCoverAndEditIt() throws Exception {
        // Creating publications requires the right granted in `loginAsPublisher`; without it the
        // Me page offers no create button.
        LightHomeActivity home = loginAsPublisher();
        String uid = DBUtils.getInstance().getUser().getCustomerId();
        home.findViewById(R.id.me_container).performClick();
        AppHost.waitFor(() -> home.findViewById(R.id.create_publication) != null);
        home.findViewById(R.id.create_publication).performClick();
        // `follow` returns the screen the click started.
        CreatePublicationActivity create = AppHost.follow(home);

        ((TextView) create.findViewById(R.id.title)).setText("夜读");
        ((TextView) create.findViewById(R.id.desc)).setText("睡前读的短文。");
        ((TextView) create.findViewById(R.id.edit_text)).setText("睡前");
        // Cover and illustration are each picked through the screen's own image dialog, so both
        // uploads run before creating.
        pickImage(create, R.id.change_cover_container, R.id.cover);
        pickImage(create, R.id.change_illustration_container, R.id.illustration);
        create.findViewById(R.id.create).performClick();
        // The create screen closes itself on success and opens the new publication's detail
        // screen.
        AppHost.waitFor(create::isFinishing);
        PublicationDetailActivity detail = AppHost.follow(create);
        // Because no publication of this user existed before, `mine` finds the one just made.
        State.Publication pub = mine(uid);
        assertEquals("睡前读的短文。", pub.desc);
        assertEquals("睡前", pub.keywords);
        // Both pictures were uploaded, so their stored URLs point at the backend's upload path.
        assertTrue(pub.coverUrl.contains("/img/up/"));
        assertTrue(pub.illustration.contains("/img/up/"));
        // No price was entered, so the publication is free.
        assertEquals(0, pub.price);

        AppHost.waitFor(() -> AppHost.text(detail).contains("夜读"));
        // On the owner's own publication the subscribe button turns into an edit button.
        assertEquals("编辑", ((TextView) detail.findViewById(R.id.order)).getText().toString());
        detail.findViewById(R.id.order).performClick();
        CreatePublicationActivity edit = AppHost.follow(detail);
        AppHost.waitFor(() -> AppHost.text(edit).contains("更新字刊"));
        assertEquals("夜读", ((TextView) edit.findViewById(R.id.title)).getText().toString());
        ((TextView) edit.findViewById(R.id.title)).setText("夜读小集");
        edit.findViewById(R.id.create).performClick();
        AppHost.waitFor(edit::isFinishing);
        // The detail screen waits for the edit screen's result before reloading, so the result is
        // delivered by hand.
        returnResult(detail, edit);
        AppHost.waitFor(() -> AppHost.text(detail).contains("夜读小集"));
        // `pub` is the live backend object, so the edit is visible on it without another lookup.
        assertEquals("夜读小集", pub.title);
        assertEquals("睡前", pub.keywords);
        // The Me page lists it under its new name.
        AppHost.idle(100);
        assertNotNull(find(home.getWindow().getDecorView(), "夜读小集"));
    }

    @Test
    public void viewSubscribeUnsubscribeAndBuyUnpaid() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        String uid = DBUtils.getInstance().getUser().getCustomerId();
        State s = AppHost.backend().state();

        // A free one from the home page's picks: subscribe, then unsubscribe.
        clickPick(home, "雨天读物");
        PublicationDetailActivity free = AppHost.follow(home);
        // The header's `order` button subscribes, buys or edits depending on the publication and
        // the user.
        TextView order = waitForHeader(free, "雨天读物");
        assertEquals("订阅", order.getText().toString());
        order.performClick();
        AppHost.waitFor(() -> order.getText().toString().equals("已订阅"));
        // Subscribers are kept by user id in the publication's map, so the subscription is checked
        // directly on the server side.
        assertTrue(s.publication("p1").subscribers.containsKey(uid));
        order.performClick();
        AppHost.waitFor(() -> order.getText().toString().equals("订阅"));
        assertFalse(s.publication("p1").subscribers.containsKey(uid));
        // Closing the screen makes the next `follow(home)` return the next publication's screen.
        free.finish();

        // A priced one: subscribing asks for payment; Ping++ answers unpaid.
        clickPick(home, "行走笔记");
        PublicationDetailActivity priced = AppHost.follow(home);
        TextView buy = waitForHeader(priced, "行走笔记");
        buy.performClick();
        // Tapping a priced publication first places an order, after which the button reads pending
        // payment.
        AppHost.waitFor(() -> buy.getText().toString().equals("待付款"));
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        // `started` only peeks, so the payment screen is still queued for `follow`.
        AppHost.waitFor(() -> started(priced, PaymentActivity.class));
        Activity pay = AppHost.follow(priced);
        // The payment screen's result is handed back as it stands, with no result set by the test,
        // and the app reports the subscription as cancelled.
        returnResult(priced, pay);
        AppHost.idle(0);
        assertEquals("订阅取消", toast());
        assertEquals("待付款", buy.getText().toString());
        // The order just placed is the last one: payer is the user, target is `p2`, and the amount
        // is that publication's price of 12.
        State.Order o = s.orders.get(s.orders.size() - 1);
        assertEquals(uid, o.payerId);
        assertEquals("p2", o.payId);
        assertEquals(12, o.amount);
        assertFalse(o.paid);
        // Without a paid order the user still has no access to `p2`.
        assertFalse(s.paidFor(s.users.get(uid), s.publication("p2")));
    }

    @Test
    public void manageOwnPublicationArticlesOrderFreeArticlePublishAndDelete() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        String uid = DBUtils.getInstance().getUser().getCustomerId();
        // Two articles are seeded so the ordering switch and the free-article choice have
        // something to act on.
        article(uid, "第一篇");
        article(uid, "第二篇");
        // Price 6 and status 0 make a priced publication not yet published.
        State.Publication pub = publication(uid, "小集", 6, 0);
        // Restarting makes the app load the seeded items from the server.
        LightHomeActivity me = restart(home);
        PublicationDetailActivity detail = openFromMe(me, "小集");
        waitForHeader(detail, "小集");
        // A priced, unpublished publication offers to submit it for review.
        assertEquals("提交审核", ((TextView) detail.findViewById(R.id.publish)).getText().toString());

        // Add both articles.
        detail.findViewById(R.id.add_article).performClick();
        AddArticleToPublicationActivity add = AppHost.follow(detail);
        AppHost.waitFor(() -> AppHost.text(add).contains("第二篇"));
        clickText(add, "第一篇");
        clickText(add, "第二篇");
        // The header's right button confirms the selection, adding both articles.
        add.findViewById(R.id.right_view).performClick();
        AppHost.waitFor(add::isFinishing);
        assertEquals(2, pub.articleIds.size());
        returnResult(detail, add);
        AppHost.waitFor(() -> AppHost.text(detail).contains("第一篇"));

        // Oldest first, then choose the free article.
        detail.findViewById(R.id.settings).performClick();
        // The settings button shows a dialog; the same dialog object is reused further down.
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.switch_button).performClick();
        // The sort switch is saved on the server as ascending order.
        AppHost.waitFor(() -> "asc".equals(pub.orderType));
        settings.findViewById(R.id.free_t).performClick();
        AddPublicationFreeArticleActivity free = AppHost.follow(detail);
        AppHost.waitFor(() -> AppHost.text(free).contains("第二篇"));
        clickText(free, "第二篇");
        AppHost.waitFor(free::isFinishing);
        returnResult(detail, free);
        // The second article added becomes the free one.
        assertEquals(s().article(pub.articleIds.get(1)).articleId, pub.freeArticleId);
        // The settings dialog shows the chosen free article's title at its bottom.
        AppHost.waitFor(() -> "第二篇".equals(((TextView) settings.findViewById(R.id.bottom_container).findViewById(R.id.title)).getText().toString()));

        // Remove the first article with a long press.
        longClickText(detail, "第一篇");
        // A long press asks for confirmation before removing the article.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        AppHost.waitFor(() -> pub.articleIds.size() == 1);
        AppHost.waitFor(() -> !AppHost.text(detail).contains("第一篇"));

        // Publish: a priced one goes to review.
        detail.findViewById(R.id.publish).performClick();
        // Status 2 is what a priced publication gets when submitted; compare status 1 for the free
        // one in the publish test.
        AppHost.waitFor(() -> pub.status == 2);
        AppHost.waitFor(() -> AppHost.text(detail).contains("审核中"));

        // Delete after two confirmations.
        detail.findViewById(R.id.settings).performClick();
        // The settings click shows the dialog kept above again, so its delete entry is clicked
        // through that reference.
        settings.findViewById(R.id.delete_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        AppHost.idle(0);
        // The first confirmation only leads to a second dialog; nothing is deleted yet.
        assertFalse(pub.deleted);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        AppHost.waitFor(detail::isFinishing);
        assertTrue(pub.deleted);
        assertEquals("删除成功", toast());
        AppHost.idle(100);
        // Once deleted, the publication is gone from the Me page's list.
        assertNull(find(me.getWindow().getDecorView(), "小集"));
    }

    @Test
    public void publicationStatisticsShowViewsOrdersAndSales() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        String uid = DBUtils.getInstance().getUser().getCustomerId();
        // Status 1 makes it published, so the statistics entry is shown.
        State.Publication pub = publication(uid, "统计小集", 8, 1);
        long now = System.currentTimeMillis();
        // Five views are seeded: three today, one two days ago and one 20 days ago. The week view
        // counts only today's three, while the month chart also shows the older days.
        pub.views.add(now);
        pub.views.add(now);
        pub.views.add(now);
        long day = 24L * 3600 * 1000;
        pub.views.add(now - 2 * day);
        pub.views.add(now - 20 * day);
        // One subscriber and one paid order of 8 give the subscription and sales counts checked
        // below.
        pub.subscribers.put("u1", now);
        State.Order o = new State.Order();
        // `nextId` hands out a fresh id with the given prefix.
        o.orderNo = s().nextId("o");
        o.payerId = "u1";
        o.toUserId = uid;
        o.payId = pub.publicationId;
        o.kind = "publication";
        o.amount = 8;
        o.paid = true;
        o.createTime = o.payTime = now;
        s().orders.add(o);

        PublicationDetailActivity detail = openFromMe(restart(home), "统计小集");
        AppHost.waitFor(() -> detail.findViewById(R.id.statis).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.statis).performClick();
        PublicationStatisticsActivity stats = AppHost.follow(detail);
        // Each page lists its count by day: 3 views, 1 subscription, 8 yuan sold.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now));
        // `(?s)` lets `.` cross line breaks, so the pattern requires the three sections in order,
        // each followed by today's date and its count.
        AppHost.waitFor(() -> AppHost.text(stats).matches("(?s).*浏览量\n.*" + today + "\n3\n订阅量\n.*" + today + "\n1\n销售量\n.*" + today + "\n8\n.*"));
        // a month of views: three days on the chart
        String earlier = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now - 20 * day));
        stats.findViewById(R.id.one_month_container).performClick();
        // The 20-day-old view appears only on the month chart, as a day with count 1.
        AppHost.waitFor(() -> AppHost.text(stats).contains(earlier + "\n1\n"));
        // The screen is shown after the checks have passed.
        AppHost.show(stats);
    }

    @Test
    public void mySubscribedPublications() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        String uid = DBUtils.getInstance().getUser().getCustomerId();
        // The user is subscribed to the priced `p2` on the server without paying for it.
        s().publication("p2").subscribers.put(uid, System.currentTimeMillis());
        home.findViewById(R.id.me_container).performClick();
        // the count over the button is the number of publications it lists
        AppHost.waitFor(() -> home.findViewById(R.id.order) != null && "1".equals(((TextView) home.findViewById(R.id.order)).getText().toString()));
        home.findViewById(R.id.order_container).performClick();
        MyPublicationsActivity mine = AppHost.follow(home);
        AppHost.waitFor(() -> AppHost.text(mine).contains("行走笔记"));
        String text = AppHost.text(mine);
        assertTrue(text, text.contains("我的订阅"));
        // Only subscriptions are listed, and the user is not subscribed to the free `p1`.
        assertFalse(text, text.contains("雨天读物"));
        clickText(mine, "行走笔记");
        PublicationDetailActivity detail = AppHost.follow(mine);
        // A subscription without a paid order still shows the pending payment button.
        assertEquals("待付款", waitForHeader(detail, "行走笔记").getText().toString());
    }

    @Test
    public void articlesOpenOnlyForSubscribersOfFreeOrPaidPublications() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        clickPick(home, "雨天读物");
        PublicationDetailActivity free = AppHost.follow(home);
        TextView order = waitForHeader(free, "雨天读物");
        AppHost.waitFor(() -> find(free.getWindow().getDecorView(), "雨天的书店") != null);
        // Before subscribing, tapping an article of even a free publication opens nothing.
        assertNothingStarted(free, () -> clickText(free, "雨天的书店"));
        order.performClick();
        AppHost.waitFor(() -> order.getText().toString().equals("已订阅"));
        clickText(free, "雨天的书店");
        // After subscribing, an article opens in the web view screen.
        assertEquals(ModelWebViewActivity.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());
        free.finish();

        clickPick(home, "行走笔记");
        PublicationDetailActivity priced = AppHost.follow(home);
        TextView buy = waitForHeader(priced, "行走笔记");
        AppHost.waitFor(() -> find(priced.getWindow().getDecorView(), "胡同里的早晨") != null);
        buy.performClick();
        AppHost.waitFor(() -> buy.getText().toString().equals("待付款"));
        // Cancelling the payment dialog leaves only an unpaid order, so the article must stay
        // closed.
        ShadowDialog.getLatestDialog().cancel();
        assertNothingStarted(priced, () -> clickText(priced, "胡同里的早晨"));
    }

    @Test
    public void publishNeedsAnArticleFreeGoesOutAtOnceRejectedAsksForChanges() {
        LightHomeActivity first = AppHost.start();
        AppHost.loginWithWeChat(first);
        String uid = DBUtils.getInstance().getUser().getCustomerId();
        // Three seeded cases: an empty free publication, a free one with one article, and a priced
        // one in status 3 carrying a review remark.
        State.Publication empty = publication(uid, "空集", 0, 0);
        State.Publication one = publication(uid, "一篇集", 0, 0);
        one.articleIds.add(article(uid, "唯一一篇").articleId);
        State.Publication refused = publication(uid, "退回集", 5, 3);
        refused.remark = "封面不清晰";
        // Restarting makes the app load the three publications from the server.
        LightHomeActivity home = restart(first);

        PublicationDetailActivity detail = openFromMe(home, "空集");
        detail.findViewById(R.id.publish).performClick();
        // Publishing is refused on the spot while the publication has no articles.
        assertEquals("字刊必须至少包含一篇文章", toast());
        detail.findViewById(R.id.add_article).performClick();
        AddArticleToPublicationActivity add = AppHost.follow(detail);
        AppHost.waitFor(() -> AppHost.text(add).contains("唯一一篇"));
        // Confirming with no article selected is refused, and the screen stays open.
        add.findViewById(R.id.right_view).performClick();
        assertEquals("请选则需要添加到字刊的文章", toast());
        assertFalse(add.isFinishing());
        // Neither refusal changed the publication on the server.
        assertEquals(0, empty.status);
        assertTrue(empty.articleIds.isEmpty());
        detail.finish();

        PublicationDetailActivity free = openFromMe(home, "一篇集");
        assertEquals("发布", ((TextView) free.findViewById(R.id.publish)).getText().toString());
        free.findViewById(R.id.publish).performClick();
        // A free publication with an article is published at once: its status becomes 1, the
        // statistics entry appears and the publish button is hidden.
        AppHost.waitFor(() -> free.findViewById(R.id.statis).getVisibility() == View.VISIBLE);
        assertEquals(1, one.status);
        assertEquals(View.GONE, free.findViewById(R.id.publish).getVisibility());
        free.finish();

        PublicationDetailActivity back = openFromMe(home, "退回集");
        // Opening a rejected publication shows a dialog with the reviewer's remark.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("封面不清晰", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals("审核未通过", ((TextView) back.findViewById(R.id.publish)).getText().toString());
        // Dismissing the dialog does not unlock editing: any further action brings it back.
        dialog.findViewById(R.id.negativeButton).performClick();
        back.findViewById(R.id.add_article).performClick();
        assertTrue(dialog.isShowing());
        // Accepting opens the edit screen for the rejected publication.
        dialog.findViewById(R.id.positiveButton).performClick();
        CreatePublicationActivity edit = AppHost.follow(back);
        AppHost.waitFor(() -> AppHost.text(edit).contains("退回集"));
    }

    @Test
    public void createPublicationRefusesMissingFieldsAndKeepsAtMostThreeTags() {
        LightHomeActivity home = loginAsPublisher();
        String uid = DBUtils.getInstance().getUser().getCustomerId();
        home.findViewById(R.id.me_container).performClick();
        AppHost.waitFor(() -> home.findViewById(R.id.create_publication) != null);
        home.findViewById(R.id.create_publication).performClick();
        CreatePublicationActivity create = AppHost.follow(home);
        EditText tags = create.findViewById(R.id.edit_text);
        // Each newline ends a tag, so four tags are attempted.
        type(tags, "甲\n乙\n丙\n丁\n");
        assertEquals("最多添加三个标签", toast());
        // The fourth tag is refused and left in the input field, while the first three are shown
        // as tags.
        assertEquals("丁", tags.getText().toString());
        String text = AppHost.text(create);
        assertTrue(text, text.contains("甲\n乙\n丙\n"));
        View submit = create.findViewById(R.id.create);
        // Fields are checked one at a time: title, then description, then cover, each with its own
        // toast.
        submit.performClick();
        assertEquals("字刊名称不可为空", toast());
        ((TextView) create.findViewById(R.id.title)).setText("无封面");
        submit.performClick();
        assertEquals("描述信息不可为空", toast());
        ((TextView) create.findViewById(R.id.desc)).setText("没有封面。");
        submit.performClick();
        assertEquals("请上传封面图片", toast());
        AppHost.idle(300);
        // Every attempt failed validation, so no publication of this user may exist on the server.
        for (State.Publication p : s().publications.values()) assertFalse(p.userId.equals(uid));
    }

    // ------------------------------------------------------------------ helpers

    private static State s() {
        return AppHost.backend().state();
    }

    /** Logs a new user in and has the platform grant the right to make publications; the next start reads it. */
    private static LightHomeActivity loginAsPublisher() {
        // Logs in, grants the right to make publications on the server, then restarts and waits
        // until the locally stored user has the flag.
        LightHomeActivity first = AppHost.start();
        AppHost.loginWithWeChat(first);
        s().users.get(DBUtils.getInstance().getUser().getCustomerId()).isPublication = 1;
        LightHomeActivity home = restart(first);
        AppHost.waitFor(() -> DBUtils.getInstance().getUser().isPublication == 1);
        return home;
    }

    private static State.Publication mine(String uid) {
        // Returns the first publication whose owner is `uid`, or fails if there is none.
        for (State.Publication p : s().publications.values()) if (p.userId.equals(uid)) return p;
        throw new AssertionError("no publication of " + uid);
    }

    private static State.Publication publication(String uid, String title, int price, int status) {
        // Writes to the backend state under its lock; the new publication has default description
        // and keywords and was made an hour ago.
        State s = s();
        synchronized (s) {
            State.Publication p = new State.Publication();
            p.publicationId = s.nextId("p");
            p.userId = uid;
            p.title = title;
            p.desc = title + "的简介";
            p.keywords = "随笔";
            p.price = price;
            p.status = status;
            p.createTime = p.updateTime = System.currentTimeMillis() - 3600_000;
            s.publications.put(p.publicationId, p);
            return p;
        }
    }

    private static State.Article article(String uid, String title) {
        // Seeds an article with matching working and published bodies under the state's lock.
        State s = s();
        synchronized (s) {
            State.Article a = new State.Article();
            a.articleId = s.nextId("a");
            a.customerId = uid;
            a.work.title = title;
            a.work.desc = title + "的摘要";
            a.work.content = "<p>" + title + "</p>";
            a.pub = new State.Body();
            a.pub.title = title;
            a.pub.desc = a.work.desc;
            a.pub.content = a.work.content;
            // With n articles already stored, the new one is n seconds in the past: with n = 5 the
            // next is 5 s back and the one after 6 s, so later articles are older.
            a.createTime = a.updateTime = a.firstPublicTime = a.publicTime = System.currentTimeMillis() - s.articles.size() * 1000L;
            s.articles.put(a.articleId, a);
            return a;
        }
    }

    /** Starts the app again (the user stays logged in), as after a change made at the server. */
    private static LightHomeActivity restart(LightHomeActivity home) {
        // Finishes the old home screen and starts a new one; the login survives, so the server's
        // changes are loaded fresh.
        home.finish();
        return AppHost.start();
    }

    /** Opens one of the user's own publications from the Me page's list. */
    private static PublicationDetailActivity openFromMe(LightHomeActivity home, String title) {
        // Switches to the Me tab, waits for its list, then opens the publication and waits for its
        // header.
        home.findViewById(R.id.me_container).performClick();
        AppHost.waitFor(() -> find(home.getWindow().getDecorView(), title) != null);
        clickText(home, title);
        PublicationDetailActivity detail = AppHost.follow(home);
        waitForHeader(detail, title);
        return detail;
    }

    private static TextView waitForHeader(PublicationDetailActivity detail, String title) {
        // The header is loaded once the title shows and the `order` button exists.
        AppHost.waitFor(() -> AppHost.text(detail).contains(title) && detail.findViewById(R.id.order) != null);
        AppHost.show(detail);
        return detail.findViewById(R.id.order);
    }

    /** Chooses a picture from the gallery through the screen's image dialog and waits until it shows. */
    private static void pickImage(CreatePublicationActivity create, int container, int imageView) throws Exception {
        // Drawable at the start is kept so the wait below can see the picture actually change.
        ImageView image = create.findViewById(imageView);
        Drawable before = image.getDrawable();
        create.findViewById(container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_container).performClick();
        // The gallery request is taken from Robolectric's queue of activities started for a
        // result.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        // A 40x20 blue PNG is written to the cache directory, with one file per container so cover
        // and illustration differ.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + container + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file's URI is returned as the gallery's result, as a real picker would.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppHost.waitFor(() -> image.getDrawable() != null && image.getDrawable() != before);
    }

    /** Hands the finished child's result back to the screen that started it for one. */
    private static void returnResult(Activity parent, Activity child) {
        // Robolectric does not pass a finished child's result to its parent, so the child's code
        // and intent are handed over here.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppHost.idle(0);
    }

    /** Types text where the caret is, one key at a time, as a keyboard does. */
    private static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            // Each character replaces the current selection, so text watchers see it as typed,
            // including each newline that ends a tag.
            field.getText().replace(field.getSelectionStart(), field.getSelectionEnd(), String.valueOf(c));
        }
        AppHost.idle(0);
    }

    private static String toast() {
        // The app's toasts use their own layout, so the text is read from that layout's
        // `text_view`.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_view)).getText().toString();
    }

    /** Taps a publication card among the home page's picks. */
    private static void clickPick(LightHomeActivity home, String title) {
        // Searches only inside publication cards, so a same-titled text elsewhere on the page is
        // never clicked.
        View v = findIn(home.getWindow().getDecorView(), ExcPublication.class, title);
        assertNotNull(title, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        AppHost.idle(0);
    }

    private static boolean started(Activity activity, Class<?> cls) {
        // Looks at the next queued start without removing it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
    }

    private static void assertNothingStarted(Activity activity, Runnable action) {
        // The queue's head is compared by identity: if the action started anything, a different
        // intent would be at the head.
        Intent before = shadowOf(activity).peekNextStartedActivity();
        action.run();
        assertTrue(before == shadowOf(activity).peekNextStartedActivity());
    }

    private static void clickText(Activity activity, String text) {
        clickable(activity, text).performClick();
        AppHost.idle(0);
    }

    private static void longClickText(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!v.isLongClickable()) v = (View) v.getParent();
        v.performLongClick();
        AppHost.idle(0);
    }

    private static View clickable(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** The view showing text inside the first view of the given class that shows it. */
    private static View findIn(View view, Class<?> cls, String text) {
        // Depth-first: the first view of the class found hands the text search to `find`, and
        // siblings are tried only if that returns nothing.
        if (cls.isInstance(view)) return find(view, text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findIn(((ViewGroup) view).getChildAt(i), cls, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // Invisible views and their whole subtrees are skipped, so text in hidden views is never
        // matched.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Matches the full text exactly, depth-first, returning the first match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
