/*
 * Robolectric tests that drive the writing flows from the home activity. They cover the template
 * gallery, the redeem code, the template editor, image picking, preview and publishing, drafts and
 * their reminder, and editing or deleting one's own article. Each test starts through AppHost and
 * usually logs in, then follows each started activity with AppHost.follow and acts on its views.
 * Results are checked in the UI, in the backend's state and in the local database. Tests that seed
 * backend.State do so inside synchronized blocks on the state object, and async work is awaited
 * with AppHost.waitFor. Private helpers at the end find views, rows and fragments, type into
 * editor rows and run a closed screen's pause, stop and destroy.
 */
package com.calmevel.zilihj;

import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.editpage.LightEditFragmentNotLogIn;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.component.light.mepage.LightMePageFragment;
import com.calmevel.zilihj.component.light.settings.DefaultTemplateActivity;
import com.calmevel.zilihj.component.light.settings.ExChangeTemplateActivity;
import com.calmevel.zilihj.component.light.settings.SettingActivity;
import com.calmevel.zilihj.model.PreViewActivity;
import com.calmevel.zilihj.model.editor.ModelActivity;
import com.calmevel.zilihj.model.editor.item.Model;
import com.calmevel.zilihj.model.editor.item.ModelEditText;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.model.editor.ui.TemplatePreViewNotLogInActivity;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;

import com.calmevel.zilihj.model.draft.DraftActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The template editor, drafts, preview and templates, publishing, one's own articles. */
public class WritingJobsTest extends AppTest {

    /** The template gallery logged out, then the default template and a redeemed code. */
    @Test
    public void templateGalleryDefaultTemplateAndRedeemCode() {
        LightHomeActivity home = AppHost.start();
        // Logged out, the Write tab shows LightEditFragmentNotLogIn, and the test reads its grid
        // through fragmentView.
        home.findViewById(R.id.edit_container).performClick();
        AppHost.idle(0);
        RecyclerView grid = fragmentView(home, LightEditFragmentNotLogIn.class).findViewById(R.id.recycle_view);
        // The grid fills asynchronously with exactly two templates; AppHost.show runs before
        // getChildAt so the rows exist as child views to click.
        AppHost.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        AppHost.show(home);
        grid.getChildAt(0).performClick();
        TemplatePreViewNotLogInActivity preview = AppHost.follow(home);
        assertTrue(AppHost.text(preview).contains("使用"));
        preview.findViewById(R.id.down_load).performClick();
        // Logged out, the use button leads to the login screen instead of applying the template.
        assertEquals(LogInActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        AppHost.loginWithWeChat(home);
        // After login, the settings entry is reached through the Me page fragment's view.
        fragmentView(home, LightMePageFragment.class).findViewById(R.id.settings).performClick();
        SettingActivity settings = AppHost.follow(home);
        settings.findViewById(R.id.default_template_container).performClick();
        DefaultTemplateActivity defaults = AppHost.follow(settings);
        RecyclerView list = defaults.findViewById(R.id.recycle_view);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 2);
        AppHost.show(defaults);
        // The second row is template t2, and choosing it stores t2 under default_template_id in
        // shared preferences.
        list.getChildAt(1).performClick();
        AppHost.idle(0);
        assertEquals("t2", SharedPreferenceUtil.getInstance().getString("default_template_id", ""));
        AppHost.show(defaults);
        assertTrue(AppHost.text(defaults).contains("默认"));

        defaults.findViewById(R.id.right_view).performClick();
        ExChangeTemplateActivity exchange = AppHost.follow(defaults);
        EditText code = exchange.findViewById(R.id.edit_text);
        code.setText("NIGHT2024");
        // An Enter key press in the code field submits the code; no button is clicked.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        String me = SharedPreferenceUtil.getInstance().getString("customerId", "");
        // The exchange screen finishing marks the redemption as done, and only then is t3 looked
        // for in the user's templates on the backend.
        AppHost.waitFor(exchange::isFinishing);
        assertTrue(AppHost.backend().state().users.get(me).templates.contains("t3"));
    }

    /** Write in the template editor; the draft is kept locally and on the backend. */
    @Test
    public void writeDraftInEditor() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        ModelActivity editor = openEditor(home);
        AppHost.idle(100);
        Model model = editor.findViewById(R.id.body);
        // Adapter position 2 holds the title, since draftOf later finds the draft by that text;
        // position 4 is the first body line.
        type(model, 2, "春天的信");
        type(model, 4, "小标题");
        // The t button turns the focused line at position 4 into a heading, which the check for a
        // closing h tag after 小标题 expects.
        model.menu.findViewById(R.id.t).performClick();
        AppHost.idle(0);
        editor.findViewById(R.id.exit).performClick();
        // The draft is looked for only after close has run the editor down, and the test waits for
        // it because it is saved asynchronously.
        close(editor);
        String me = SharedPreferenceUtil.getInstance().getString("customerId", "");
        AppHost.waitFor(() -> draftOf(me, "春天的信") != null);
        assertTrue(draftOf(me, "春天的信").work.content.contains("小标题</h"));
        com.calmevel.zilihj.database.Article local = DBUtils.getInstance().getArticleDao().queryBuilder()
                .where(com.calmevel.zilihj.database.ArticleDao.Properties.Title.eq("春天的信")).unique();
        // The local row's desc is the heading text plus a trailing newline.
        assertEquals("小标题\n", local.desc);
    }

    /** With the keyboard open, the menu turns text into a quote and a list and inserts a rule, code and a video, which stops when the editor is left. */
    @Test
    public void editorInsertsQuoteListRuleCodeAndVideo() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        ModelActivity editor = openEditor(home);
        AppHost.idle(100);
        Model model = editor.findViewById(R.id.body);
        type(model, 2, "秋日札记");
        type(model, 4, "落叶");
        // the keyboard opens: the window's content gives up its lower part
        View root = editor.findViewById(R.id.root_view);
        root.getLayoutParams().height = root.getHeight() - 400;
        root.requestLayout();
        AppHost.idle(0);
        // The menu appears only once the root has shrunk by 400 px, so its visibility is asserted
        // before any menu button is used.
        assertEquals(View.VISIBLE, model.menu.getVisibility());
        model.menu.findViewById(R.id.quote).performClick();
        AppHost.idle(0);
        model.menu.findViewById(R.id.more).performClick();
        // The popup is fetched once and reused after each later click on more, so the test relies
        // on the editor showing the same popup window each time.
        android.widget.PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // left_top inserts the rule under the quote, the hr that the final HTML expects between
        // the blockquote and the list.
        more.getContentView().findViewById(R.id.left_top).performClick();
        AppHost.idle(0);
        // the line under the rule becomes a numbered list
        type(model, 6, "银杏");
        // paragraph turns the new line at position 6 into an ordered list item, ol li 银杏.
        model.menu.findViewById(R.id.paragraph).performClick();
        AppHost.idle(0);
        model.menu.findViewById(R.id.more).performClick();
        // right_bottom inserts the empty code block, checked at the end as an empty pre and code.
        more.getContentView().findViewById(R.id.right_bottom).performClick();
        AppHost.idle(0);
        model.menu.findViewById(R.id.more).performClick();
        // left_bottom opens a dialog for a video link, and the iframe shows in getParams only
        // after the link is submitted.
        more.getContentView().findViewById(R.id.left_bottom).performClick();
        android.app.Dialog movie = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) movie.findViewById(R.id.top_text)).setText("https://video.example/v/1");
        movie.findViewById(R.id.submit).performClick();
        AppHost.waitFor(() -> model.getParams().toString().contains("iframe"));
        android.webkit.WebView video = find(model, android.webkit.WebView.class, null);
        // While the editor is in front, the video's WebView has not been paused.
        assertFalse(shadowOf(video).wasOnPauseCalled());
        editor.findViewById(R.id.exit).performClick();
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pause alone is run first, so the assertion sees that the pause, not the stop or destroy,
        // paused the video.
        host.callActivityOnPause(editor);
        // the editor left: its video stops
        assertTrue(video.isAttachedToWindow() && shadowOf(video).wasOnPauseCalled());
        // The same order as close: whatever the pause started settles before stop and destroy.
        AppHost.settle();
        host.callActivityOnStop(editor);
        host.callActivityOnDestroy(editor);
        AppHost.idle(0);
        String me = SharedPreferenceUtil.getInstance().getString("customerId", "");
        AppHost.waitFor(() -> draftOf(me, "秋日札记") != null);
        String html = draftOf(me, "秋日札记").work.content;
        // Only the part from the body tag on is checked, so anything before it does not affect the
        // asserts.
        html = html.substring(html.indexOf("<body>"));
        assertTrue(html, html.contains("<blockquote>落叶</blockquote><hr/><ol><li>银杏</li></ol>"));
        assertTrue(html, html.contains("<pre><code></code></pre>"));
        assertTrue(html, html.contains("<iframe src=\"https://video.example/v/1\" frameborder=\"0\" allowfullscreen></iframe>"));
    }

    /** An image picked from the device's photos goes into the article, uploaded to the backend. */
    @Test
    public void editorInsertsPickedImageAndUploadsIt() throws Exception {
        // A real 40x30 blue PNG is written to the cache dir, so the uploaded bytes can be compared
        // with the file's length.
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(android.graphics.Color.BLUE);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // a device's photos lie under /mnt or /storage, as the editor expects of a picked file
        Photos.path = "/mnt/.." + photo.getAbsolutePath();
        // Photos is registered under the media authority, so the chooser's MediaStore queries are
        // answered by it.
        org.robolectric.Robolectric.setupContentProvider(Photos.class, "media");
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        ModelActivity editor = openEditor(home);
        AppHost.idle(100);
        Model model = editor.findViewById(R.id.body);
        type(model, 2, "窗外");
        // Typing an empty string only focuses position 4, which is where the image goes.
        type(model, 4, "");
        model.menu.findViewById(R.id.img).performClick();
        AppHost.idle(200);
        // The image button starts an activity for result; the test builds the chooser itself from
        // that recorded intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        android.app.Activity chooser = org.robolectric.Robolectric.buildActivity(com.calmevel.zilihj.img.ChooseImageActivity.class, pick.intent).setup().get();
        RecyclerView grid = chooser.findViewById(R.id.recycle_view);
        // a tap enlarges the photo, a second tap picks it
        AppHost.waitFor(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.user_head_img).hasOnClickListeners());
        grid.getChildAt(0).findViewById(R.id.user_head_img).performClick();
        AppHost.idle(1000);
        grid.getChildAt(0).findViewById(R.id.user_head_img).performClick();
        // After the second tap the chooser is finishing, and its result code and intent are handed
        // back to the editor by hand with receiveResult.
        assertTrue(chooser.isFinishing());
        shadowOf(editor).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        backend.State s = AppHost.backend().state();
        AppHost.waitFor(() -> model.getParams().toString().contains("/img/up/"));
        editor.findViewById(R.id.exit).performClick();
        close(editor);
        String me = SharedPreferenceUtil.getInstance().getString("customerId", "");
        AppHost.waitFor(() -> draftOf(me, "窗外") != null);
        String html = draftOf(me, "窗外").work.content;
        // The regex takes the /img/up/ path from the figure's img src, whatever host precedes it.
        // That path keys the stored image, whose byte count must equal the PNG file's length.
        java.util.regex.Matcher img = java.util.regex.Pattern.compile("<figure><img src=\"[^\"]*(/img/up/[^\"]+)\"").matcher(html);
        assertTrue(html, img.find());
        assertEquals(photo.length(), s.images.get(img.group(1)).length);
    }

    /** The device's photo library, the host's part: one photo on the device. */
    public static class Photos extends android.content.ContentProvider {
        /**
         * The value returned in the _data column; set before the provider is registered.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            // Answers any query with one row: _data gets path, _id gets "1" and every other column
            // gets "Camera". The uri, selection, args and order are ignored.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals("_data") ? path : columns[i].equals("_id") ? "1" : "Camera";
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Type lookups and writes return null or zero; the tests only query this provider.
         */
        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Preview, change the template, publish privately as original; the article opens. */
    @Test
    public void previewChangeTemplateAndPublish() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        ModelActivity editor = openEditor(home);
        Model model = editor.findViewById(R.id.body);
        type(model, 2, "夏夜");
        type(model, 4, "蝉声一片");
        // The right arrow both saves the draft and opens the preview, so the wait covers both
        // conditions together.
        editor.findViewById(R.id.right_arrow).performClick();
        String me = SharedPreferenceUtil.getInstance().getString("customerId", "");
        AppHost.waitFor(() -> draftOf(me, "夏夜") != null && startedLast(editor, PreViewActivity.class));
        PreViewActivity preview = AppHost.follow(editor);
        android.view.ViewGroup menu = preview.findViewById(R.id.menu_container);
        // The template menu holds two entries, and clicking the second sets the backend draft's
        // templateId to t2.
        AppHost.waitFor(() -> menu.getChildCount() == 2);
        menu.getChildAt(1).performClick();
        AppHost.waitFor(() -> "t2".equals(draftOf(me, "夏夜").work.templateId));

        preview.findViewById(R.id.send).performClick();
        android.app.Activity publish = AppHost.follow(preview);
        // getNextStartedActivity removes what it returns, so the loop drains the list until it
        // yields null.
        while (shadowOf(preview).getNextStartedActivity() != null) {
            // forget what was started before, so the article's screen is next
        }
        // These two settings are what the asserts on condition and pub.origin check below.
        publish.findViewById(R.id.privacy_container).performClick();
        ((android.widget.CompoundButton) publish.findViewById(R.id.ori_cre_switch)).setChecked(true);
        publish.findViewById(R.id.publish).performClick();
        assertTrue(publish.isFinishing());
        // The publish screen's result is passed back to the preview by hand, from the intent the
        // preview started for result.
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent,
                shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        // a is the article object held in the backend's articles map, and the wait reads its pub
        // field as publishing completes.
        backend.State.Article a = draftOf(me, "夏夜");
        AppHost.waitFor(() -> a.pub != null && shadowOf(preview).peekNextStartedActivity() != null);
        assertEquals(1, a.condition);
        assertEquals(1, a.pub.origin);
        assertEquals("t2", a.pub.templateId);
        android.content.Intent open = shadowOf(preview).getNextStartedActivity();
        // The article screen is opened with type 158 in its intent.
        assertEquals(158, open.getIntExtra("type", 0));
    }

    /** Tags added on the publish screen, and the article published into one of one's publications. */
    @Test
    public void publishWithTagsIntoOwnPublication() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        String me = SharedPreferenceUtil.getInstance().getString("customerId", "");
        backend.State s = AppHost.backend().state();
        backend.State.Publication mine = new backend.State.Publication();
        // The publication is added under the state's lock with the logged-in user as owner, so it
        // appears in the publish screen's list.
        synchronized (s) {
            mine.publicationId = s.nextId("p");
            mine.userId = me;
            mine.title = mine.desc = "散步集";
            mine.createTime = mine.updateTime = System.currentTimeMillis();
            s.publications.put(mine.publicationId, mine);
        }
        ModelActivity editor = openEditor(home);
        Model model = editor.findViewById(R.id.body);
        type(model, 2, "河边");
        type(model, 4, "柳树");
        editor.findViewById(R.id.right_arrow).performClick();
        AppHost.waitFor(() -> startedLast(editor, PreViewActivity.class));
        PreViewActivity preview = AppHost.follow(editor);
        preview.findViewById(R.id.send).performClick();
        android.app.Activity publish = AppHost.follow(preview);

        // the tag search pages on: a pull-up adds the next names after the first twenty
        synchronized (s) {
            // 25 tags begin with the search word; the first page holds 20, and paging must bring
            // the other 5.
            for (int i = 1; i <= 25; i++) s.addTags(java.util.Collections.singletonList("雨季" + i));
        }
        publish.findViewById(R.id.tags_container).performClick();
        android.app.Activity search = org.robolectric.Robolectric.buildActivity(com.calmevel.zilihj.model.AddTagsActivity.class,
                shadowOf(publish).getNextStartedActivityForResult().intent).setup().get();
        find(search.findViewById(R.id.flow_layout), EditText.class, null).setText("雨季");
        RecyclerView found = find(search.getWindow().getDecorView(), RecyclerView.class, null);
        AppHost.waitFor(() -> found.getAdapter().getItemCount() == 20);
        // the finger drags the list up to its end
        long t = android.os.SystemClock.uptimeMillis();
        // The drag runs from y 600 to 0 in 20-pixel steps. The times are t+600-y, so y 580 falls
        // at t+20 and y 0 at t+600, and the up event comes at t+620.
        found.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 600, 0));
        for (int y = 580; y >= 0; y -= 20) {
            found.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600 - y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        found.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 620, android.view.MotionEvent.ACTION_UP, 100, 0, 0));
        AppHost.waitFor(() -> found.getAdapter().getItemCount() == 25);

        addTag(publish, "散步");

        publish.findViewById(R.id.publications).performClick();
        Fragment page = null;
        // The last PublishArticlePublicationFragment among the activity's fragments is kept; page
        // stays null if there is none.
        for (Fragment f : ((android.support.v4.app.FragmentActivity) publish).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.calmevel.zilihj.kotlin.model.PublishArticlePublicationFragment) page = f;
        }
        View pubs = page.getView();
        AppHost.waitFor(() -> AppHost.text(publish).contains("散步集"));
        View title = find(pubs, TextView.class, "散步集");
        while (!(title.getParent() instanceof RecyclerView)) title = (View) title.getParent();
        title.performClick();
        pubs.findViewById(R.id.publish).performClick();
        assertTrue(publish.isFinishing());
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent,
                shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        backend.State.Article a = draftOf(me, "河边");
        AppHost.waitFor(() -> {
            // Read under the state's lock, the same way the publication was seeded.
            synchronized (s) {
                return a.pub != null && mine.articleIds.contains(a.articleId);
            }
        });
        // The tag list holds only the one tag added here.
        assertEquals(java.util.Collections.singletonList("散步"), a.pub.tags);
    }

    /** A numbered item turned into a bullet joins the bullet list above at its end, or the one below at its start, and keeps the focus. */
    @Test
    public void numberedItemsTurnedToBulletsJoinTheNeighbouringBulletList() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        backend.State.Article draft = new backend.State.Article();
        synchronized (AppHost.backend().state()) {
            draft.articleId = AppHost.backend().state().nextId("a");
            draft.customerId = SharedPreferenceUtil.getInstance().getString("customerId", "");
            draft.work.title = "清单";
            // The draft holds a one-item ol, a ul of 二 and 三, and an ol of 四 and 五.
            draft.work.content = "<html><body><header></header><h1>清单</h1><ol><li>一</li></ol><ul><li>二</li><li>三</li></ul><ol><li>四</li><li>五</li></ol></body></html>";
            draft.version = 1;
            draft.createTime = draft.updateTime = System.currentTimeMillis();
            AppHost.backend().state().articles.put(draft.articleId, draft);
        }
        com.calmevel.zilihj.database.Article local = new com.calmevel.zilihj.database.Article();
        local.setArticleId(draft.articleId);
        // Only the article id is set on the local Article; the test waits for item 五 to appear
        // before acting.
        ModelActivity.startActivity(home, local);
        ModelActivity editor = AppHost.follow(home);
        Model model = editor.findViewById(R.id.body);
        AppHost.waitFor(() -> find(model, ModelEditText.class, "五") != null);
        View root = editor.findViewById(R.id.root_view);
        // The root shrinks by 400 px, as the keyboard would make it, so the menu shows.
        root.getLayoutParams().height = root.getHeight() - 400;
        root.requestLayout();
        AppHost.idle(0);
        // Trace: 四 first, the first item of the lower ol, becomes a bullet at the end of the ul
        // above, giving ul 二 三 四 and ol 五. Then 一, the only item of the top ol, joins that ul at
        // its start, giving ul 一 二 三 四.
        for (String item : new String[]{"四", "一"}) {
            find(model, ModelEditText.class, item).requestFocus();
            model.menu.findViewById(R.id.paragraph).performClick();
            // Focus must come back to an edit text showing the same item, which is how keeping the
            // focus is checked.
            AppHost.waitFor(() -> model.findFocus() instanceof ModelEditText && item.contentEquals(((ModelEditText) model.findFocus()).getText()));
        }
        String items = model.getParams().toString();
        assertTrue(items, items.contains("<ul><li>一</li><li>二</li><li>三</li><li>四</li></ul>, <ol><li>五</li></ol>"));
    }

    /** A new draft is reminded a day later; the tap opens the drafts. */
    @Test
    public void newDraftIsRemindedNextDayAndOpensDrafts() {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        ModelActivity editor = openEditor(home);
        type(editor.findViewById(R.id.body), 2, "未完的稿");
        editor.findViewById(R.id.exit).performClick();
        close(editor);
        String me = SharedPreferenceUtil.getInstance().getString("customerId", "");
        // a day later the draft has long been saved
        AppHost.waitFor(() -> draftAlarm() != null && draftOf(me, "未完的稿") != null);
        // 23*3600*1000 is 82,800,000 ms, so the alarm must lie more than 23 hours ahead.
        assertTrue(draftAlarm().triggerAtTime > System.currentTimeMillis() + 23 * 3600 * 1000L);

        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        // The running tasks are set to show only a launcher on top before the alarm fires.
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
        alarms().fireAlarm(draftAlarm());
        AppHost.idle(0);
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 9 is read, the same number as the type extra of the draft alarm's intent.
        PendingIntent tap = shadowOf(nm).getNotification(9).contentIntent;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // forget the screens opened before
        }
        try {
            // A cancelled PendingIntent fails the test as an AssertionError.
            tap.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        LightHomeActivity opened = AppHost.follow(home);
        // The tap opens the home activity with type 5, which in turn opens the drafts list.
        assertEquals(5, opened.getIntent().getIntExtra("type", 0));
        DraftActivity drafts = AppHost.follow(opened);
        AppHost.waitFor(() -> AppHost.text(drafts).contains("未完的稿"));
    }

    /** The drafts list merges a draft saved elsewhere, opens it in the editor and deletes one. */
    @Test
    public void draftsListSyncsOpensAndDeletes() throws Exception {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        String me = SharedPreferenceUtil.getInstance().getString("customerId", "");
        ModelActivity editor = openEditor(home);
        type(editor.findViewById(R.id.body), 2, "手边的稿");
        editor.findViewById(R.id.exit).performClick();
        close(editor);
        AppHost.waitFor(() -> draftOf(me, "手边的稿") != null);
        // A second draft is put only on the backend, so the drafts list must fetch it.
        backend.State.Article far = new backend.State.Article();
        synchronized (AppHost.backend().state()) {
            far.articleId = AppHost.backend().state().nextId("a");
            far.customerId = me;
            far.work.title = "远方来稿";
            far.work.desc = "山那边的信";
            far.work.content = "<html><body><header></header><h1>远方来稿</h1><p>山那边的信</p></body></html>";
            far.version = 1;
            far.createTime = far.updateTime = System.currentTimeMillis();
            AppHost.backend().state().articles.put(far.articleId, far);
        }

        editor = openEditor(home);
        editor.findViewById(R.id.draft).performClick();
        DraftActivity drafts = AppHost.follow(editor);
        AppHost.waitFor(() -> AppHost.text(drafts).contains("远方来稿"));
        AppHost.show(drafts);
        assertTrue(AppHost.text(drafts).contains("手边的稿"));
        // The fetched draft is stored locally exactly once.
        assertEquals(1, DBUtils.getInstance().getArticleDao().queryBuilder()
                .where(com.calmevel.zilihj.database.ArticleDao.Properties.ArticleId.eq(far.articleId)).count());

        RecyclerView list = drafts.findViewById(R.id.recycle_view);
        titledRow(list, "远方来稿").performClick();
        ModelActivity opened = AppHost.follow(drafts);
        AppHost.waitFor(() -> AppHost.text(opened).contains("山那边的信"));
        assertTrue(AppHost.text(opened).contains("远方来稿"));
        opened.findViewById(R.id.exit).performClick();
        close(opened);

        String hand = draftOf(me, "手边的稿").articleId;
        // A long click asks for confirmation in an AlertDialog, and its positive button deletes
        // the draft.
        titledRow(list, "手边的稿").performLongClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion marks the backend article as deleted and removes the local row, and the row
        // leaves the list.
        AppHost.waitFor(() -> AppHost.backend().state().articles.get(hand).deleted);
        assertEquals(0, DBUtils.getInstance().getArticleDao().queryBuilder()
                .where(com.calmevel.zilihj.database.ArticleDao.Properties.ArticleId.eq(hand)).count());
        assertTrue(!AppHost.text(drafts).contains("手边的稿"));

        // signed out meanwhile, a pull-down ends at once
        SharedPreferenceUtil.getInstance().putString("token", "");
        android.support.v4.widget.SwipeRefreshLayout swipe = (android.support.v4.widget.SwipeRefreshLayout) list.getParent();
        // Refreshing is switched on before the pull, so the assert shows the refresh was ended,
        // not that it never began.
        swipe.setRefreshing(true);
        AppHost.pullDown(list);
        AppHost.idle(100);
        assertFalse(swipe.isRefreshing());
    }

    /** One's own article on the profile: edit it again, then delete it. */
    @Test
    public void ownArticleEditAgainAndDeleteFromProfile() throws Exception {
        LightHomeActivity home = AppHost.start();
        AppHost.loginWithWeChat(home);
        String me = SharedPreferenceUtil.getInstance().getString("customerId", "");
        backend.State.Article mine = new backend.State.Article();
        synchronized (AppHost.backend().state()) {
            mine.articleId = AppHost.backend().state().nextId("a");
            mine.customerId = me;
            // Both the work and the published body get the same title, desc, content and tags.
            mine.pub = new backend.State.Body();
            for (backend.State.Body b : new backend.State.Body[]{mine.work, mine.pub}) {
                b.title = "旧日书简";
                b.desc = "写给故乡";
                b.content = "<html><body><header></header><h1>旧日书简</h1><p>写给故乡</p></body></html>";
                b.tags.addAll(java.util.Arrays.asList("山", "水"));
            }
            mine.version = 1;
            mine.createTime = mine.updateTime = mine.firstPublicTime = mine.publicTime = System.currentTimeMillis();
            AppHost.backend().state().articles.put(mine.articleId, mine);
        }
        RecyclerView list = profileList(home);
        // the user pulls the profile's list down
        AppHost.pullDown(list);
        AppHost.waitFor(() -> AppHost.text(home).contains("旧日书简"));

        titledRow(list, "旧日书简").findViewById(R.id.more).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.edit_container).performClick();
        ModelActivity editor = AppHost.follow(home);
        AppHost.waitFor(() -> AppHost.text(editor).contains("写给故乡"));
        assertTrue(AppHost.text(editor).contains("旧日书简"));
        // published again, its tags kept and one added
        editor.findViewById(R.id.right_arrow).performClick();
        AppHost.waitFor(() -> startedLast(editor, PreViewActivity.class));
        PreViewActivity preview = AppHost.follow(editor);
        preview.findViewById(R.id.send).performClick();
        android.app.Activity publish = AppHost.follow(preview);
        // The kept tags 山 and 水 show as separate lines in the publish screen's text.
        AppHost.waitFor(() -> AppHost.text(publish).contains("山\n水"));
        addTag(publish, "云");
        publish.findViewById(R.id.publish).performClick();
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent,
                shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        // The order of the tags is checked: the kept tags come first, then the added one.
        AppHost.waitFor(() -> java.util.Arrays.asList("山", "水", "云").equals(mine.pub.tags));

        titledRow(list, "旧日书简").findViewById(R.id.more).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.delete_container).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The confirm dialog uses its own positiveButton view, not an AlertDialog button.
        confirm.findViewById(R.id.positiveButton).performClick();
        AppHost.waitFor(() -> mine.deleted);
        AppHost.waitFor(() -> !AppHost.text(home).contains("旧日书简"));
    }

    /**
     * Looks one level down, in each top fragment's child fragments, for UserDetailFragment, and
     * throws AssertionError if none is found.
     */
    private static RecyclerView profileList(LightHomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof com.calmevel.zilihj.component.light.mepage.UserDetailFragment) {
                    return child.getView().findViewById(R.id.recycle_view);
                }
            }
        }
        throw new AssertionError("no profile");
    }

    /** The laid-out row whose title shows the text. */
    private static View titledRow(RecyclerView list, String title) {
        // Only rows laid out as children are searched, and the first whose title matches is
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            android.widget.TextView t = row.findViewById(R.id.title);
            if (t != null && title.contentEquals(t.getText())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowAlarmManager.ScheduledAlarm draftAlarm() {
        // Iterates over a copy of the scheduled alarms. Returns the first whose saved intent has
        // type 9, or null; a missing extra reads as -1.
        for (ShadowAlarmManager.ScheduledAlarm a : new java.util.ArrayList<>(alarms().getScheduledAlarms())) {
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("type", -1) == 9) return a;
        }
        return null;
    }

    /** On the publish screen, the tags page adds one tag. */
    private static void addTag(android.app.Activity publish, String tag) {
        // The tags page is built from the intent the publish screen started for result.
        publish.findViewById(R.id.tags_container).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(publish).getNextStartedActivityForResult();
        android.app.Activity tags = org.robolectric.Robolectric.buildActivity(com.calmevel.zilihj.model.AddTagsActivity.class, ask.intent).setup().get();
        // The trailing newline enters the tag as an Enter press would, before ok is clicked.
        find(tags.findViewById(R.id.flow_layout), EditText.class, null).setText(tag + "\n");
        tags.findViewById(R.id.ok).performClick();
        // The tags page's result is handed back to the publish screen by hand.
        shadowOf(publish).receiveResult(ask.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        AppHost.idle(0);
    }

    /** The Write tab opens the editor. */
    private static ModelActivity openEditor(LightHomeActivity home) {
        home.findViewById(R.id.edit_container).performClick();
        return AppHost.follow(home);
    }

    /** Runs what Android runs after a screen finishes: pause, stop, destroy. */
    private static void close(android.app.Activity activity) {
        // Pause, settle, stop, destroy, then idle, matching the order in which Android runs a
        // screen down.
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(activity);
        // Android stops a screen only after the next one shows: what the pause started is done by then
        AppHost.settle();
        host.callActivityOnStop(activity);
        host.callActivityOnDestroy(activity);
        AppHost.idle(0);
    }

    /** Whether the screen started last from the activity is of the class. */
    private static boolean startedLast(android.app.Activity from, Class<?> cls) {
        // peekNextStartedActivity leaves the intent queued instead of removing it.
        android.content.Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
    }

    /** The first view of the class under v, showing text when text is given. */
    private static <T extends View> T find(View v, Class<T> cls, String text) {
        // Depth-first search, parent before children. When text is given, cls must be a TextView
        // type, since v is cast to TextView for the comparison.
        if (cls.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) return cls.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), cls, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void type(Model model, int position, String text) {
        // The row at position must be bound; findViewHolderForAdapterPosition gives null for an
        // unbound position.
        ModelEditText edit = model.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.edit_text);
        edit.requestFocus();
        // as the keyboard commits text: at the cursor, which moves on after it
        edit.getText().insert(edit.getSelectionStart(), text);
        AppHost.idle(0);
    }

    private static backend.State.Article draftOf(String customerId, String title) {
        // Returns the first article with the matching customerId and work title, or null; each
        // article's customerId must be non-null.
        for (backend.State.Article a : AppHost.backend().state().articles.values()) {
            if (a.customerId.equals(customerId) && title.equals(a.work.title)) return a;
        }
        return null;
    }

    private static View fragmentView(LightHomeActivity home, Class<? extends Fragment> type) {
        // Only the activity's top-level fragments are searched; a missing fragment throws
        // AssertionError.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
