/*
 * Checks, through the running app, the behaviour its screens depend on: Utils.dealUrl sending
 * links to screens, HttpUtils handing each request outcome to one BaseRequest callback, DBUtils
 * storing the user and drafts, HttpUtils.download recording font lengths, horizontal rows
 * rebinding, and CropRoundImageView's fit and pinch. Each test starts the home screen through
 * AppHost, drives the app, then uses AppHost.waitFor and AppHost.idle to let background work and
 * the main looper settle before asserting. The helpers route, answer, touch and cropView wrap the
 * repeated steps. Probe and Download record each callback as a string, so assertions can compare
 * exact outcomes and their order.
 */
package com.calmevel.zilihj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.commen.SimpleTag;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.light.findpage.TopicAndArticleWebActivity;
import com.calmevel.zilihj.component.light.findpage.TopicDetailActivity;
import com.calmevel.zilihj.component.light.messagepage.DynamicHeadImagesView;
import com.calmevel.zilihj.component.light.publication.PublicationDetailActivity;
import com.calmevel.zilihj.component.ui.CropRoundImageView;
import com.calmevel.zilihj.component.ui.HorizontalMoreArticles;
import com.calmevel.zilihj.component.ui.HorizontalMoreUserTags;
import com.calmevel.zilihj.component.ui.HorizontalRoundCornerImgListViewArticleDetail;
import com.calmevel.zilihj.component.ui.HorizontalRoundImgListViewTopic;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.Dynamic;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.database.request.GetDBArticleIdRequest;
import com.calmevel.zilihj.database.request.GetDBDraftRequest;
import com.calmevel.zilihj.database.request.UpdateDBArticleRequest;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.net.FileDownloadCallback;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.PayInfo;
import com.calmevel.zilihj.responseentity.RelatedArticlesResponse;
import com.calmevel.zilihj.responseentity.Topic;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on: link routing, request answers, forced logout, the local DB, downloads, the rows of cards and the crop. */
public class CoreRulesTest extends AppTest {

    @Test
    public void dealUrlSendsEachOwnLinkToItsScreenAndOutsideLinksToTheWebPage() {
        LightHomeActivity home = AppHost.start();
        String base = AppHost.backend().baseUrl();

        Intent article = route(home, base + "/a/a1");
        assertEquals(ModelWebViewActivity.class.getName(), article.getComponent().getClassName());
        // Only the prefix is fixed, so anything the router appends to the article URL does not
        // fail the check.
        assertTrue(article.getStringExtra("url").startsWith(base + "/a/a1"));
        Intent author = route(home, base + "/w/per/u1");
        assertEquals(UserDetailActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("u1", author.getStringExtra("customerId"));
        // the banners' topic links are relative
        Intent topic = route(home, "/w/sp/s1");
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("s1", topic.getStringExtra("topic_id"));
        Intent publication = route(home, base + "/pub/p1");
        assertEquals(PublicationDetailActivity.class.getName(), publication.getComponent().getClassName());
        assertEquals("p1", publication.getStringExtra("id"));
        Intent topicByObject = route(home, "zi://open?object=topic&id=s2");
        assertEquals("s2", topicByObject.getStringExtra("topic_id"));
        Intent activity = route(home, "zi://open?object=activity");
        assertEquals(LightHomeActivity.class.getName(), activity.getComponent().getClassName());
        // getIntExtra falls back to 0 when the extra is absent, so a missing "type" fails this
        // check as surely as a wrong value.
        assertEquals(157, activity.getIntExtra("type", 0));
        assertEquals(TopicAndArticleWebActivity.class.getName(),
                route(home, "https://www.example.org/news/1").getComponent().getClassName());
        // a NULL object opens nothing
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the screen started before
        }
        // The started queue was drained just above, so a null next intent proves this link started
        // nothing.
        Utils.dealUrl(home, "zi://open?object=NULL&id=1");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void requestAnswersGoToTheirCallbacksOnlyWhileTheOwnerLives() throws Exception {
        // Each case posts a Probe and takes its first recorded callback; the string's prefix tells
        // which of the four callbacks fired, so one equality or prefix check shows the path the
        // response took.
        LightHomeActivity home = AppHost.start();
        // code > 0: onCodeError with the server's desc (send_code without a mobile)
        assertEquals("code 40000 缺少参数 mobile", answer(new Probe(home, "/zi/user/send_code")));
        // a body that is no answer (unknown path, 404 text) goes to onError
        assertTrue(answer(new Probe(home, "/zi/no/such/path")).startsWith("error "));
        // a network failure goes to onError
        int closed;
        // Binding port 0 and closing the socket yields a port that had no listener, so connecting
        // to it fails at the network level rather than with an HTTP answer.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertTrue(answer(new Probe(home, "http://127.0.0.1:" + closed + "/zi/x")).startsWith("error "));

        // hits counts requests the stub server has finished. This lets the test know when the late
        // request reached the server, even though that request's callbacks must never fire.
        AtomicInteger hits = new AtomicInteger();
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            // Status 200 with length -1 sends headers and no body, the case expected to arrive as
            // onEmptyResponse, recorded as "empty".
            ex.sendResponseHeaders(200, -1);
            ex.close();
            hits.incrementAndGet();
        });
        empty.start();
        try {
            String url = "http://127.0.0.1:" + empty.getAddress().getPort() + "/zi/empty";
            assertEquals("empty", answer(new Probe(home, url)));
            // once the owner is finishing, the answer is dropped
            Activity gone = Robolectric.buildActivity(Activity.class).setup().get();
            Probe late = new Probe(gone, url);
            gone.finish();
            HttpUtils.getInstance().post(late);
            // hits reaches 2 once both the earlier empty probe and the late one were served; the
            // sleep and the idle then give any callback time to be posted and run on the main
            // looper before checking that none arrived.
            AppHost.waitFor(() -> hits.get() == 2);
            Thread.sleep(200);
            AppHost.idle(100);
            assertTrue(late.calls.isEmpty());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server bound to its
            // port.
            empty.stop(0);
        }
    }

    @Test
    public void dbKeepsTheDraftAndReturnsTheUserOfTheStoredCustomerId() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        // The stored customerId is the key getUser must follow. Switching it to "nobody" must give
        // null, and restoring it must bring the same user back, so each call has to read the
        // current preference.
        String customerId = SharedPreferenceUtil.getInstance().getString("customerId", "");
        User user = DBUtils.getInstance().getUser();
        assertEquals(customerId, user.getCustomerId());
        assertEquals(AppHost.backend().state().users.get(customerId).nickname, user.getNickname());
        // another customerId stored: no user for it
        SharedPreferenceUtil.getInstance().putString("customerId", "nobody");
        assertNull(DBUtils.getInstance().getUser());
        SharedPreferenceUtil.getInstance().putString("customerId", customerId);
        assertEquals(customerId, DBUtils.getInstance().getUser().getCustomerId());

        // the editor's new draft: no server articleId, a row of its own
        Article draft = new Article();
        // An empty articleId marks an editor draft not yet on the server. The request is expected
        // to insert it and write the row id back into this same object, which the getId() > 0
        // check below reads.
        draft.setArticleId("");
        draft.setTitle("草稿标题");
        draft.setContent("<html><body><h1>草稿标题</h1></body></html>");
        DBUtils.getInstance().post(new GetDBArticleIdRequest(draft));
        // A published article with a server id is saved alongside, so the draft query must leave
        // it out and still return exactly one row.
        Article published = new Article();
        published.setArticleId("server-1");
        published.setType(2);
        DBUtils.getInstance().post(new UpdateDBArticleRequest(published));
        // AppHost.idle(0) runs the queued work before getId is read; without it the id could still
        // be unset.
        AppHost.idle(0);
        assertTrue(draft.getId() > 0);
        // a second save of the draft keeps its row and, given no content, its content
        Article again = new Article();
        again.setId(draft.getId());
        again.setArticleId("");
        again.setTitle("改过的标题");
        DBUtils.getInstance().post(new UpdateDBArticleRequest(again));

        List<Article> drafts = new ArrayList<>();
        // The anonymous subclass copies the list from onSuccess into drafts, which is read only
        // after the idle that lets the callback run.
        DBUtils.getInstance().post(new GetDBDraftRequest() {
            @Override
            protected void onSuccess(List<Article> list) {
                drafts.addAll(list);
            }
        });
        AppHost.idle(0);
        assertEquals(1, drafts.size());
        assertEquals(draft.getId(), drafts.get(0).getId());
        assertEquals("改过的标题", drafts.get(0).getTitle());
        assertEquals("<html><body><h1>草稿标题</h1></body></html>", drafts.get(0).getContent());
    }

    @Test
    public void downloadStoresTheLengthAndASecondCallDoesNotFetchAgain() throws Exception {
        AppHost.start();
        String url = AppHost.backend().baseUrl() + "/font/RulesFont.ttf";
        assertFalse(Utils.isFontDownloaded(url));
        // The wait needs both the success callback and isFontDownloaded, so the length checks
        // below read a finished download and its stored state together.
        Download first = new Download(url);
        HttpUtils.getInstance().download(url, "t2", first);
        AppHost.waitFor(() -> first.calls.stream().anyMatch(c -> c.startsWith("success")) && Utils.isFontDownloaded(url));
        // The file's size on disk must equal the long stored in SharedPreferences under the URL
        // itself as the key, and the same number must appear in both the length and the success
        // callbacks.
        long length = new File(Utils.getFontFilePath(url)).length();
        assertTrue(length > 0);
        assertEquals(Long.valueOf(length), SharedPreferenceUtil.getInstance().getLong(url, 0L));
        assertTrue(first.calls.toString(), first.calls.contains("length " + length) && first.calls.contains("success " + length));

        // A second download of the same URL must not fetch again: its calls are exactly one
        // success carrying the stored length, with no length callback before it.
        Download second = new Download(url);
        HttpUtils.getInstance().download(url, "t2", second);
        AppHost.waitFor(() -> !second.calls.isEmpty());
        assertEquals(Collections.singletonList("success " + length), second.calls);

        // a failed download stores no length
        int closed;
        // Same closed-port trick as above: the download fails on connect and must leave no stored
        // length behind.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String bad = "http://127.0.0.1:" + closed + "/font/Missing.ttf";
        Download failed = new Download(bad);
        HttpUtils.getInstance().download(bad, "t9", failed);
        AppHost.waitFor(() -> !failed.calls.isEmpty());
        assertTrue(failed.calls.get(0).startsWith("error"));
        assertFalse(Utils.isFontDownloaded(bad));

        // an error page (404) is no font
        String missing = AppHost.backend().baseUrl() + "/font/Missing.otf";
        // The backend answers this path with an error page. The download must report an error and
        // not mark the URL downloaded, so an error body is never kept as a font.
        Download gone = new Download(missing);
        HttpUtils.getInstance().download(missing, "t8", gone);
        // The wait accepts either error or success, so a wrong success ends the wait at once and
        // fails the next assertion instead of timing out.
        AppHost.waitFor(() -> gone.calls.stream().anyMatch(c -> c.startsWith("error") || c.startsWith("success")));
        assertTrue(gone.calls.toString(), gone.calls.get(0).startsWith("error"));
        assertFalse(Utils.isFontDownloaded(missing));
    }

    @Test
    public void rowsOfCardsAvatarsAndTagsShowOnlyTheirLatestData() {
        // Each row view gets the same list twice. A child count equal to the list size, here 2,
        // shows the second setData replaced the first rows instead of appending to make 4.
        LightHomeActivity home = AppHost.start();
        ArrayList<RelatedArticlesResponse.Row> related = new ArrayList<>(Arrays.asList(new RelatedArticlesResponse.Row(), new RelatedArticlesResponse.Row()));
        HorizontalMoreArticles cards = new HorizontalMoreArticles(home);
        cards.setData(related);
        cards.setData(related);
        assertEquals(2, cards.getChildCount());
        ArrayList<PayInfo> payers = new ArrayList<>(Arrays.asList(new PayInfo(), new PayInfo()));
        HorizontalRoundCornerImgListViewArticleDetail avatars = new HorizontalRoundCornerImgListViewArticleDetail(home);
        avatars.setData(payers);
        avatars.setData(payers);
        assertEquals(2, avatars.getChildCount());

        // set twice before it is laid out, as a list row rebound at once
        SimpleTag tag = new SimpleTag();
        tag.cname = "散文";
        HorizontalMoreUserTags tags = new HorizontalMoreUserTags(home);
        tags.setData(Arrays.asList(tag, tag));
        // setData(null) between two lists must neither throw nor leave children from the first
        // list once the second is set.
        tags.setData(null);
        tags.setData(Arrays.asList(tag, tag));
        Topic.SimpUser reader = new Topic.SimpUser();
        HorizontalRoundImgListViewTopic topicAvatars = new HorizontalRoundImgListViewTopic(home);
        topicAvatars.setData(new ArrayList<>(Arrays.asList(reader, reader)));
        topicAvatars.setData(new ArrayList<>(Arrays.asList(reader, reader)));
        Dynamic notice = new Dynamic();
        DynamicHeadImagesView noticeAvatars = new DynamicHeadImagesView(home);
        noticeAvatars.setData(Arrays.asList(notice, notice), false);
        noticeAvatars.setData(Arrays.asList(notice, notice), false);
        // Only these three are attached to the window, with a fixed 600 by 200 size, and the
        // looper runs before counting. The counts therefore reflect each view after layout, after
        // being given data while still detached.
        home.addContentView(tags, new android.view.ViewGroup.LayoutParams(600, 200));
        home.addContentView(topicAvatars, new android.view.ViewGroup.LayoutParams(600, 200));
        home.addContentView(noticeAvatars, new android.view.ViewGroup.LayoutParams(600, 200));
        AppHost.idle(100);
        assertEquals(2, tags.getChildCount());
        assertEquals(2, topicAvatars.getChildCount());
        assertEquals(2, noticeAvatars.getChildCount());
    }

    @Test
    public void cropFillsTheRoundWindowAndKeepsAPinchWhenOneFingerLifts() {
        LightHomeActivity home = AppHost.start();
        // a narrow picture is scaled to the window's width and put inside it
        CropRoundImageView narrow = cropView(home, 100, 400);
        // A tap with no movement; the image matrix is read after it, as the view leaves it.
        narrow.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 150));
        narrow.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 150));
        // Mapping the bitmap's bounds through the image matrix gives the rectangle where the
        // picture is drawn on screen.
        RectF shown = new RectF(0, 0, 100, 400);
        narrow.getImageMatrix().mapRect(shown);
        // The round window is taken as inset by half of 70dp on each side. If 70dp came to 140 px,
        // the picture would have to span from 70 to screen width minus 70, with 1 px of tolerance
        // for rounding.
        int windowLeft = Utils.dip2px(70f) / 2;
        assertEquals(windowLeft, shown.left, 1f);
        assertEquals(Utils.getScreenWidth() - windowLeft, shown.right, 1f);

        // pinched to twice the size, one finger lifts and the other drags on
        CropRoundImageView big = cropView(home, 1000, 1000);
        big.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        float[] values = new float[9];
        big.getImageMatrix().getValues(values);
        float before = values[Matrix.MSCALE_X];
        // Pointer 1 goes down at (200,200) while pointer 0 is at (100,100), about 141 px apart.
        // The move spreads them to (50,50) and (250,250), about 283 px apart, twice the distance,
        // so the scale is expected to double.
        big.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 200));
        big.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50, 250, 250));
        big.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 50, 250, 250));
        // After pointer 1 lifts, the remaining finger only drags. If the lift reset or reapplied
        // the scale, MSCALE_X would not stay at twice the value read before the pinch.
        big.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 60));
        big.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 60));
        big.getImageMatrix().getValues(values);
        assertEquals(2 * before, values[Matrix.MSCALE_X], 0.01f);
    }

    private static CropRoundImageView cropView(Activity host, int width, int height) {
        // The bitmap is blank ARGB_8888, so only its width and height matter; -1 is MATCH_PARENT,
        // so the view fills the screen before the idle lays it out.
        CropRoundImageView view = new CropRoundImageView(host);
        view.setImageDrawable(new GlideBitmapDrawable(host.getResources(), Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        host.addContentView(view, new android.view.ViewGroup.LayoutParams(-1, -1));
        AppHost.idle(0);
        return view;
    }

    /** A touch with one finger at each x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // xy holds x,y pairs, so half its length is the finger count. Pointer ids equal their
        // indices, matching the pointer index shifted into ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Times, meta state, buttons, device, edge flags, source and flags are all 0, and
        // precision is 1, so only action and positions vary between events.
        return MotionEvent.obtain(0, 0, action, fingers.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Posts the request through HttpUtils and returns the first callback it got. */
    private static String answer(Probe probe) {
        // calls.get(0) is read only after waitFor has seen the list non-empty, so it is the
        // request's first callback.
        HttpUtils.getInstance().post(probe);
        AppHost.waitFor(() -> !probe.calls.isEmpty());
        return probe.calls.get(0);
    }

    /** Opens the url as the app does and returns the screen it started. */
    private static Intent route(Activity from, String url) {
        // The URL is the assertion message, so a failure names the link that started nothing.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // what the screen started before
        }
        Utils.dealUrl(from, url);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue(url, next != null);
        return next;
    }

    /**
     * Records each callback as a string: "success", "empty", "error " plus the message, or "code "
     * plus code and desc. The list is synchronized because callbacks and the test's waitFor
     * polling may run on different threads.
     */
    private static class Probe extends BaseRequest<Activity, BaseResponse> {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        private final String url;

        Probe(Activity owner, String url) {
            super(owner);
            this.url = url;
        }

        @Override
        protected String getUrl() {
            return url;
        }

        @Override
        protected void onSuccess(BaseResponse response) {
            calls.add("success");
        }

        @Override
        protected void onEmptyResponse() {
            calls.add("empty");
        }

        @Override
        protected void onError(String msg) {
            calls.add("error " + msg);
        }

        @Override
        protected void onCodeError(BaseResponse response) {
            calls.add("code " + response.code + " " + response.desc);
        }
    }

    /**
     * Records the length, success and error callbacks with their numbers or message, in a
     * synchronized list for the same reason as Probe; progress calls are ignored.
     */
    private static class Download extends FileDownloadCallback {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        Download(String url) {
            super("t2", url);
        }

        @Override
        protected void onGetFileLength(String url, long total) {
            calls.add("length " + total);
        }

        @Override
        protected void onDownloadSuccess(String url, long total) {
            calls.add("success " + total);
        }

        @Override
        protected void onDownloadError(String url, String error) {
            calls.add("error " + error);
        }

        @Override
        protected void onDownloadProgress(String url, long current, long total) {
        }
    }
}
