/*
 * Drives the app's discovery screens end to end against the in-process backend: following authors,
 * profiles, topics and contributions, categories, rankings, search history, favorites, read
 * history and the Find tab's return to the top. Tests seed or inspect backend.State directly,
 * mostly under synchronized (state), then reach screens by tapping visible text and take over each
 * started Activity through AppHost.follow. The view helpers search the live view tree. withText
 * finds a visible TextView with exact text; tapRow climbs from it to the RecyclerView's row; tap
 * climbs to the nearest view with a click listener; findPage returns the list of the Find page
 * currently shown.
 */
package com.calmevel.zilihj;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.commen.FollowingActivity;
import com.calmevel.zilihj.component.light.commen.SelfShareDialog;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.light.findpage.SearchActivity;
import com.calmevel.zilihj.component.light.findpage.SelectArticleActivity;
import com.calmevel.zilihj.component.light.findpage.TopicDeliverActivity;
import com.calmevel.zilihj.component.light.findpage.TopicDetailActivity;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.model.UserInfoPop;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discovery: profiles and following, topics, categories, rankings, authors, search, favorites, read history. */
public class DiscoveryJobsTest extends AppTest {

    /** Follow and unfollow an author from a profile and from a list; logged out, login comes first. */
    @Test
    public void followAndUnfollowAuthor() {
        LightHomeActivity home = AppHost.start();
        // Logged out, the follow button on a hot author's row must open the login screen instead
        // of following.
        tapRow(findPage(home, "热门作者"), "北岸", R.id.add);
        assertEquals(LogInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        AppHost.loginWithWeChat(home);
        State.User me = AppHost.me();
        tapRow(findPage(home, "热门作者"), "半夏", R.id.add);
        AppHost.waitFor(() -> following(me, "u3"));
        // Opening this author's profile: its button must go from follow to followed and back,
        // while the earlier follow of u3 stays untouched.
        tapRow(findPage(home, "热门作者"), "北岸", 0);
        UserDetailActivity profile = AppHost.follow(home);
        // "已关注" also contains "关注", so this first wait only shows the button has loaded; the waits
        // after each click test for the longer text and its absence.
        AppHost.waitFor(() -> AppHost.text(profile).contains("关注"));
        profile.findViewById(R.id.loading_container).performClick();
        AppHost.waitFor(() -> AppHost.text(profile).contains("已关注"));
        assertTrue(following(me, "u2"));
        profile.findViewById(R.id.loading_container).performClick();
        AppHost.waitFor(() -> !AppHost.text(profile).contains("已关注"));
        assertFalse(following(me, "u2"));
        assertTrue(following(me, "u3"));
    }

    @Test
    public void viewAuthorProfileAndOwn() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        tapRow(findPage(home, "热门作者"), "林间听雨", 0);
        UserDetailActivity profile = AppHost.follow(home);
        // Waiting for text from the loaded profile makes sure its content arrived before every
        // expected string is read at once.
        AppHost.waitFor(() -> AppHost.text(profile).contains("雨天读物"));
        AppHost.show(profile);
        String text = AppHost.text(profile);
        for (String s : new String[]{"林间听雨", "写一点日常，记一点读过的书。", "他的字刊", "关注"}) {
            assertTrue(s, text.contains(s));
        }
        // Either title suffices, so the check does not depend on which article the list shows.
        assertTrue(text.contains("重读《城南旧事》") || text.contains("雨天的书店"));

        home.findViewById(R.id.me_container).performClick();
        // The Me tab of a fresh WeChat login must show the nickname and the placeholder for an
        // empty signature.
        AppHost.waitFor(() -> AppHost.text(home).contains(AppHost.me().nickname) && AppHost.text(home).contains("暂无签名"));
        AppHost.show(home);
    }

    /** From the reader: the author's panel under the header follows and unfollows. */
    @Test
    public void followAuthorFromReader() throws Exception {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        State.User me = AppHost.me();
        tapRow(findPage(home, "热门作者"), "北岸", 0);
        UserDetailActivity profile = AppHost.follow(home);
        tapRow(profile.getWindow().getDecorView(), "沿着海岸线走", 0);
        ModelWebViewActivity reader = AppHost.follow(profile);
        AppHost.pageLoaded(reader);
        // The header click is expected to show a UserInfoPop; it is looked up by type in the
        // reader's view tree after the 300 ms idle.
        reader.findViewById(R.id.navi_head_container).performClick();
        AppHost.idle(300);
        UserInfoPop pop = find(reader.getWindow().getDecorView(), UserInfoPop.class);
        assertTrue(pop.isShowing());
        pop.findViewById(R.id.loading_container).performClick();
        // Waiting also for the loading view to be GONE makes the follow request finish before the
        // second click, so the unfollow is not sent while the follow is still pending.
        AppHost.waitFor(() -> following(me, "u2") && pop.findViewById(R.id.loading).getVisibility() == View.GONE);
        pop.findViewById(R.id.loading_container).performClick();
        AppHost.waitFor(() -> !following(me, "u2"));
    }

    /** A profile's articles come 10 a page down to the last page; then the end loads no more. */
    @Test
    public void profileArticlesPageToTheLast() {
        // Fourteen extra articles for u3 make its list longer than one page of 10, so paging is
        // needed to reach the end.
        for (int i = 1; i <= 14; i++) publish(AppHost.backend().state().users.get("u3"), "小菜 " + i);
        LightHomeActivity home = AppHost.start();
        tapRow(findPage(home, "热门作者"), "半夏", 0);
        UserDetailActivity profile = AppHost.follow(home);
        RecyclerView list = find(profile.getWindow().getDecorView(), RecyclerView.class);
        AppHost.waitFor(() -> AppHost.text(profile).contains("厨房与四季。"));
        // Drags again and again until "春天的第一锅笋" shows, each drag being a chance to load the next
        // page.
        AppHost.waitFor(() -> {
            AppHost.dragUp(list);
            return withText(list, "春天的第一锅笋") != null;
        });
        // One more drag past the last page; the assertion then checks that the pull is switched
        // off.
        AppHost.dragUp(list);
        // past the last page the end no longer loads: the pull is switched off instead
        assertFalse(find(profile.getWindow().getDecorView(), android.support.v4.widget.SwipeRefreshLayout.class).isEnabled());
    }

    /** The lists of who one follows and who follows an author. */
    @Test
    public void followersAndFollowingLists() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        State.User me = AppHost.me();
        tapRow(findPage(home, "热门作者"), "半夏", R.id.add);
        AppHost.waitFor(() -> following(me, "u3"));
        // The own following list must show the followed author's name and their one-line
        // signature.
        meTab(home).findViewById(R.id.my_following).performClick();
        FollowingActivity following = AppHost.follow(home);
        AppHost.waitFor(() -> AppHost.text(following).contains("半夏"));
        assertTrue(AppHost.text(following).contains("厨房与四季。"));
        tapRow(following.getWindow().getDecorView(), "半夏", 0);
        UserDetailActivity profile = AppHost.follow(following);
        // Waiting for "已关注" confirms the follow state reached the profile before its followers
        // list is opened, which must show the current user.
        AppHost.waitFor(() -> AppHost.text(profile).contains("已关注"));
        profile.findViewById(R.id.my_follower).performClick();
        FollowingActivity readers = AppHost.follow(profile);
        AppHost.waitFor(() -> AppHost.text(readers).contains(me.nickname));
        assertTrue(AppHost.text(readers).contains("读者"));
    }

    /** Topics on the Find tab, a topic's detail, and contributing one's own article to it. */
    @Test
    public void topicDetailAndContribute() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        // An own article published at the server, so the select screen has something to offer.
        State.Article mine = publish(AppHost.me(), "投稿的文章");
        RecyclerView topics = findPage(home, "发现");
        // Topic rows show "篇文章" only once their counts are bound, so the list is known to be
        // loaded before the tap.
        AppHost.waitFor(() -> rowText(topics).contains("篇文章"));
        tapRow(topics, "城市漫步", 0);
        TopicDetailActivity topic = AppHost.follow(home);
        AppHost.waitFor(() -> AppHost.text(topic).contains("胡同里的早晨"));
        topic.findViewById(R.id.send).performClick();
        SelectArticleActivity select = AppHost.follow(topic);
        AppHost.waitFor(() -> AppHost.text(select).contains("投稿的文章"));
        tapRow(select.getWindow().getDecorView(), "投稿的文章", 0);
        TopicDeliverActivity deliver = AppHost.follow(select);
        deliver.findViewById(R.id.deliver).performClick();
        // The deliver screen finishing marks the end of the contribution; the backend must then
        // list the article under topic s1.
        AppHost.waitFor(deliver::isFinishing);
        assertTrue(AppHost.backend().state().topics.get("s1").articleIds.contains(mine.articleId));
    }

    /** Contributing one's own article to a topic from the reader's share sheet. */
    @Test
    public void contributeOwnArticleFromShareSheet() throws Exception {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        State.Article mine = publish(AppHost.me(), "分享投稿");
        // meTab returns home itself, so the row is looked up in the home window's view tree.
        tapRow(meTab(home).getWindow().getDecorView(), "分享投稿", 0);
        ModelWebViewActivity reader = AppHost.follow(home);
        AppHost.pageLoaded(reader);
        reader.findViewById(R.id.more).performClick();
        AppHost.idle(0);
        // The latest dialog must be SelfShareDialog, the sheet offered for one's own article.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof SelfShareDialog);
        sheet.findViewById(R.id.contribute_wrap).performClick();
        AppHost.idle(500);
        android.widget.TextView send = sheet.findViewById(R.id.send);
        // The send label changes from "投稿至该专题" to "已投稿该专题" once contributed; contentEquals
        // compares it with whatever CharSequence the TextView holds.
        AppHost.waitFor(() -> "投稿至该专题".contentEquals(send.getText()));
        send.performClick();
        AppHost.waitFor(() -> "已投稿该专题".contentEquals(send.getText()));
        assertTrue(AppHost.backend().state().topics.get("s1").articleIds.contains(mine.articleId));
    }

    /** Categories on the Find tab and a tag's recent and hot articles. */
    @Test
    public void categoryHotAndRecent() {
        LightHomeActivity home = AppHost.start();
        findPage(home, "热门标签");
        // The list findPage returns is not needed here; the test only waits for the "读书" tag to
        // appear on the page.
        AppHost.waitFor(() -> withText(home.getWindow().getDecorView(), "读书") != null);
        tap(home.getWindow().getDecorView(), "读书");
        Activity category = AppHost.follow(home);
        AppHost.waitFor(() -> AppHost.text(category).contains("重读《城南旧事》"));
        category.findViewById(R.id.recent_hot).performClick();
        AppHost.idle(100);
        AppHost.show(category);
    }

    /** The article ranking, hot authors and recommended new authors. */
    @Test
    public void rankingHotAndNewAuthors() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        RecyclerView rank = findPage(home, "排行榜");
        AppHost.waitFor(() -> rowText(rank).contains("雨天的书店"));
        RecyclerView authors = findPage(home, "热门作者");
        AppHost.waitFor(() -> rowText(authors).contains("北岸"));
        AppHost.show(home);
        // Back on the home tab, the subscriptions view's "更多" must open a screen that lists
        // recommended authors such as "半夏".
        home.findViewById(R.id.home_container).performClick();
        tap(home.getWindow().getDecorView(), "我的订阅");
        AppHost.waitFor(() -> withText(home.getWindow().getDecorView(), "更多") != null);
        tap(home.getWindow().getDecorView(), "更多");
        Activity more = AppHost.follow(home);
        AppHost.waitFor(() -> AppHost.text(more).contains("半夏"));
    }

    /** Search articles, authors, tags and publications, with the history of searches. */
    @Test
    public void searchWithHistory() {
        LightHomeActivity home = AppHost.start();
        findPage(home, "发现");
        tap(home.getWindow().getDecorView(), "搜索");
        SearchActivity search = AppHost.follow(home);
        // An empty query must show no results section and store nothing in the history preference.
        enter(search, "");
        assertFalse(AppHost.text(search).contains("文集"));
        assertEquals("", SharedPreferenceUtil.getInstance().getString("sea_his_arch_ray", ""));
        // History is stored newest first and comma-joined: after "旅行" then "城市" it reads "城市,旅行".
        enter(search, "旅行");
        enter(search, "城市");
        AppHost.waitFor(() -> AppHost.text(search).contains("胡同里的早晨"));
        String text = AppHost.text(search);
        for (String s : new String[]{"北岸", "行走笔记", "没有「城市」的搜索结果"}) {
            assertTrue(s, text.contains(s));
        }
        assertEquals("城市,旅行", SharedPreferenceUtil.getInstance().getString("sea_his_arch_ray", ""));

        search.finish();
        tap(home.getWindow().getDecorView(), "搜索");
        SearchActivity again = AppHost.follow(home);
        // Tapping the older entry "旅行" searches it again and moves it to the front, giving
        // "旅行,城市".
        tapRow(again.getWindow().getDecorView(), "旅行", 0);
        AppHost.waitFor(() -> AppHost.text(again).contains("沿着海岸线走"));
        assertEquals("旅行,城市", SharedPreferenceUtil.getInstance().getString("sea_his_arch_ray", ""));
    }

    /** The favorites list and read history, deleting an entry. */
    @Test
    public void favoritesAndReadHistory() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        State.User me = AppHost.me();
        State s = AppHost.backend().state();
        // Seeds a like on a5 and a read of a6 for the user under the state's lock; the read's id
        // from nextId with an empty prefix is parsed as a long.
        synchronized (s) {
            s.articles.get("a5").likes.put(me.customerId, System.currentTimeMillis());
            State.Read r = new State.Read();
            r.id = Long.parseLong(s.nextId(""));
            r.articleId = "a6";
            r.readerId = me.customerId;
            r.time = System.currentTimeMillis();
            s.reads.add(r);
        }
        meTab(home).findViewById(R.id.my_favorite).performClick();
        Activity favorites = AppHost.follow(home);
        AppHost.waitFor(() -> AppHost.text(favorites).contains("春天的第一锅笋"));

        home.findViewById(R.id.settings_more).performClick();
        AppHost.idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.read_history_container).performClick();
        Activity history = AppHost.follow(home);
        AppHost.waitFor(() -> AppHost.text(history).contains("菜市场的颜色"));
        View row = withText(history.getWindow().getDecorView(), "菜市场的颜色");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performLongClick();
        AppHost.idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> !AppHost.text(history).contains("菜市场的颜色"));
        // The read appended above is last in s.reads; the delete must mark it hidden rather than
        // remove it.
        AppHost.waitFor(() -> {
            synchronized (s) {
                return s.reads.get(s.reads.size() - 1).hidden;
            }
        });
    }

    /** A double tap on the Find tab brings the topics page, the one its pager holds, back to the top. */
    @Test
    public void doubleTapOnFindTabScrollsTopicsToTop() {
        State s = AppHost.backend().state();
        // Three extra topics make the list tall enough to scroll; putIfAbsent leaves any topic
        // already under the same id as it is.
        synchronized (s) {
            for (int i = 1; i <= 3; i++) {
                State.Topic t = new State.Topic();
                t.topicId = "find-" + i;
                t.title = "专题" + i;
                t.desc = t.title;
                s.topics.putIfAbsent(t.topicId, t);
            }
        }
        LightHomeActivity home = AppHost.start();
        RecyclerView topics = findPage(home, "发现");
        AppHost.waitFor(() -> rowText(topics).contains("书与人"));
        topics.scrollBy(0, 400);
        AppHost.idle(100);
        // A positive offset proves the scroll happened, so the final zero shows a real return to
        // the top.
        assertTrue(topics.computeVerticalScrollOffset() > 0);
        // Two clicks on the Find tab in a row; the 2000 ms idle leaves the list time to settle at
        // the top.
        home.findViewById(R.id.find_container).performClick();
        home.findViewById(R.id.find_container).performClick();
        AppHost.idle(2000);
        assertEquals(0, topics.computeVerticalScrollOffset());
    }

    /** Opens the Me tab and waits for the own profile's header. */
    private static LightHomeActivity meTab(LightHomeActivity home) {
        // Waits for my_favorite, which exists only once the own profile header is built.
        home.findViewById(R.id.me_container).performClick();
        AppHost.waitFor(() -> home.findViewById(R.id.my_favorite) != null);
        return home;
    }

    /**
     * Reads the user's following map under the state's lock, since the backend may change it while
     * the test polls.
     */
    private static boolean following(State.User me, String id) {
        synchronized (AppHost.backend().state()) {
            return me.following.containsKey(id);
        }
    }

    /** A published article of user's, made at the server as if written and published earlier. */
    private static State.Article publish(State.User user, String title) {
        // Fills both the working copy and the published body with the title and the same content,
        // and sets all four times to now.
        State s = AppHost.backend().state();
        synchronized (s) {
            State.Article a = new State.Article();
            a.articleId = s.nextId("a");
            a.customerId = user.customerId;
            a.work.title = title;
            a.work.desc = title;
            a.work.content = "<p>" + title + "</p>";
            a.pub = new State.Body();
            a.pub.title = a.pub.desc = title;
            a.pub.content = a.work.content;
            a.createTime = a.updateTime = a.firstPublicTime = a.publicTime = System.currentTimeMillis();
            s.articles.put(a.articleId, a);
            return a;
        }
    }

    /** Types text into the search box and presses Enter. */
    private static void enter(SearchActivity search, String text) {
        android.widget.EditText box = search.findViewById(R.id.edit_text);
        box.setText(text);
        // Enter is sent as a key-down only; the 100 ms idle lets the search and its history update
        // run.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.idle(100);
    }

    /** Clicks the list row showing text, or the view id within it (0: the row). */
    private static void tapRow(View root, String text, int id) {
        // With id 0 the whole row is clicked, otherwise the view with that id inside it, such as
        // R.id.add for a row's follow button.
        AppHost.waitFor(() -> withText(root, text) != null);
        View v = withText(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        (id == 0 ? v : v.findViewById(id)).performClick();
        AppHost.idle(0);
    }

    /** Opens the Find tab and its page titled title, and returns that page's list. */
    private static RecyclerView findPage(LightHomeActivity home, String title) {
        // Tapping the title switches the pager. The shown page is the child fragment whose
        // user-visible hint is true and whose view exists, and its first RecyclerView in tree
        // order is returned.
        home.findViewById(R.id.find_container).performClick();
        AppHost.idle(0);
        tap(home.getWindow().getDecorView(), title);
        AppHost.idle(100);
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.calmevel.zilihj.component.light.findpage.LightFindPageFragment) {
                for (android.support.v4.app.Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page.getUserVisibleHint() && page.getView() != null) return find(page.getView(), RecyclerView.class);
                }
            }
        }
        // Reached when no child fragment of the Find tab is both visible and has a view.
        throw new AssertionError("no Find page shown");
    }

    /** Clicks the visible text view showing exactly text, or the first clickable view around it. */
    private static void tap(View root, String text) {
        // Matching is exact; if no ancestor has click listeners, the climb stops at the top View
        // and clicks it.
        View v = withText(root, text);
        if (v == null) throw new AssertionError("nothing shows " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppHost.idle(0);
    }

    private static View withText(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree, so the search skips it; the first
        // match in depth-first child order wins.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = withText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first with the view itself checked first, and no visibility test, unlike withText.
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static String rowText(View v) {
        // Joins the text of every TextView in the subtree, each followed by a newline, whatever
        // its visibility, so callers test with contains.
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(rowText(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
