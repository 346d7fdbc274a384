/*
 * Hosts the app's main screen: a non-swipeable pager of tab fragments whose set depends on login
 * state, plus a bottom bar of tab containers whose "selected" overlays are toggled by alpha. init
 * fires template, update-check and settings requests, registers with EventBus, builds the page
 * list (five pages logged in, four logged out) and then routes the launching intent. Login and
 * logout events rebuild the fragments and selectedViews lists in place and reattach the adapter,
 * so both lists must keep matching indexes. Template responses from two requests are merged into
 * the list field and cached in the database, and the update check may start a background download
 * on wifi.
 */
package com.calmevel.zilihj.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.component.light.commen.GetExchangedTemplateRequest;
import com.calmevel.zilihj.component.light.commen.GetTemplateListener;
import com.calmevel.zilihj.component.light.commen.GetTemplateRequest;
import com.calmevel.zilihj.component.light.commen.GetUserInfoRequest;
import com.calmevel.zilihj.component.light.commen.OnGetUserInfoListener;
import com.calmevel.zilihj.component.light.editpage.LightEditFragmentNotLogIn;
import com.calmevel.zilihj.component.light.editpage.LightEditPageFragment;
import com.calmevel.zilihj.component.light.findpage.LightFindPageFragment;
import com.calmevel.zilihj.component.light.homepage.LightHomePageFragment;
import com.calmevel.zilihj.component.light.login.AddHeadImgActivity;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.component.light.mepage.LightMePageFragment;
import com.calmevel.zilihj.component.light.mepage.UserNotLoginFragment;
import com.calmevel.zilihj.component.light.messagepage.DynamicEntity;
import com.calmevel.zilihj.component.light.messagepage.LightMessagePageFragment;
import com.calmevel.zilihj.component.light.publication.PublicationDetailActivity;
import com.calmevel.zilihj.component.ui.NoScrollViewPager;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.database.request.DeleteAllDBDataRequest;
import com.calmevel.zilihj.database.request.GetDynamicDBRequest;
import com.calmevel.zilihj.database.request.InsertDBCacheRequest;
import com.calmevel.zilihj.event.DynamicEvent;
import com.calmevel.zilihj.event.MessageBeSeen;
import com.calmevel.zilihj.event.NewMessageReceived;
import com.calmevel.zilihj.event.ShowUpdateChangedEvent;
import com.calmevel.zilihj.event.UserLoginEvent;
import com.calmevel.zilihj.event.UserLoginSuccessEvent;
import com.calmevel.zilihj.event.UserLogoutEvent;
import com.calmevel.zilihj.event.WeChatToModifyNickNameEvent;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.model.PreViewUtils;
import com.calmevel.zilihj.model.draft.DraftActivity;
import com.calmevel.zilihj.model.draft.SyncDraftUtils;
import com.calmevel.zilihj.model.draft.SyncListener;
import com.calmevel.zilihj.model.editor.ModelActivity;
import com.calmevel.zilihj.net.FileDownloadCallback;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.CheckUpdateResponse;
import com.calmevel.zilihj.responseentity.DynamicResponse;
import com.calmevel.zilihj.responseentity.SettingsConfigResponse;
import com.calmevel.zilihj.responseentity.Template;
import com.calmevel.zilihj.responseentity.TemplateResponse;
import com.calmevel.zilihj.util.AppUtils;
import com.calmevel.zilihj.util.Config;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.weibo.WeiboHelper;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LightHomeActivity extends LightBaseActivity implements View.OnClickListener, IWeiboHandler.Request, IWeiboHandler.Response, SyncListener, GetTemplateListener, OnGetUserInfoListener {

    /**
     * Scrolling is switched off in init, so pages change only through onClick, dealIntent and the
     * login/logout handlers.
     */
    private NoScrollViewPager viewPager;
    private View homeContainer;
    private View findContainer;
    private View editContainer;
    private View messageContainer;
    private View meContainer;
    private LightHomePageFragment home;
    private LightFindPageFragment find;
    private LightEditPageFragment edit;
    private LightMessagePageFragment message;
    private LightMePageFragment me;
    private UserNotLoginFragment meNotLogin;
    private LightEditFragmentNotLogIn editNotLogin;
    private View messageRedPoint;
    /**
     * Pages in pager order: 0 home, 1 find, then either edit, message, me (logged in) or
     * editNotLogin, meNotLogin (logged out); the adapter's instantiateItem writes live instances
     * back into this list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>(0);
    /**
     * One selected-state overlay per visible tab, in the same order as fragments, so a page index
     * also indexes its overlay in reset.
     */
    private ArrayList<View> selectedViews = new ArrayList<>(5);
    private FragmentStatePagerAdapter adapter;
    /**
     * noticeId of the newest locally stored notice, or empty; GetNetDynamicRequest reads it in its
     * constructor, so it must be set before that request is built.
     */
    private String lastDynamicId;
    /**
     * Template response from GetTemplateRequest, extended with exchanged templates when the user
     * is logged in.
     */
    private TemplateResponse response;
    /**
     * Merged templates kept across fetches; initData adds to it and stores it in the database as
     * JSON.
     */
    private ArrayList<Template> list = new ArrayList<>();

    @Override
    protected void beforeViewInit() {
        super.beforeViewInit();
    }

    @Override
    protected void init() {
        // The three requests below are posted before the layout exists; their results come back
        // through onGetTemplateSuccess and the onSuccess methods of the nested request classes.
        AppUtils.getInstance().initAppSettings();
        HttpUtils.getInstance().post(new GetTemplateRequest(this));
        HttpUtils.getInstance().post(new CheckUpdateRequest(this));
        HttpUtils.getInstance().post(new GetSettingsConfigRequest(this));
        // Registration lets the @Subscribe handlers receive login, logout and message events;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_light_main);
        Intent intent = getIntent();
        // All seven fragments are created here so the login and logout handlers can swap them into
        // fragments without creating new ones.
        home = new LightHomePageFragment();
        find = new LightFindPageFragment();
        edit = new LightEditPageFragment();
        message = new LightMessagePageFragment();
        me = new LightMePageFragment();
        meNotLogin = new UserNotLoginFragment();
        editNotLogin = new LightEditFragmentNotLogIn();
        fragments.add(home);
        fragments.add(find);
        // Logged in: load user info, start draft sync with this as listener, check for new
        // notices, and add the three logged-in pages.
        if (Utils.isUserLogined()) {
            getUserInfo();
            SyncDraftUtils.startSync(this);
            checkDynamic();
            fragments.add(edit);
            fragments.add(message);
            fragments.add(me);
        } else {
            fragments.add(editNotLogin);
            fragments.add(meNotLogin);
        }
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setCanScroll(false);
        viewPager.setAdapter(adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After state restore the fragment manager can return an instance other than the
                // one in the list; storing it back keeps fragments.get(position) pointing at the
                // page on screen, which onClick's double-tap dispatch depends on.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page,
                // which the login and logout handlers need after replacing entries from index 2
                // on.
                return POSITION_NONE;
            }
        });

        // A limit of 4 keeps up to four pages on each side alive, so all five pages stay created
        // while switching tabs.
        viewPager.setOffscreenPageLimit(4);
        // findViews has to run after setContentView and before reset, which walks selectedViews.
        findViews();
        viewPager.setCurrentItem(0);
        reset(0);
        // Intent routing runs last because its cases use viewPager and reset.
        dealIntent(intent);
    }

    private void getUserInfo() {
        HttpUtils.getInstance().post(new GetUserInfoRequest(this));
    }

    /**
     * Index of the page on screen; onClick compares against it to tell a repeat tap from a tab
     * switch.
     */
    private int currentPosition;

    /**
     * Gives the overlay at currentPosition alpha 1 and every other overlay alpha 0; for example
     * reset(3) when logged in highlights only the message tab.
     */
    private void reset(int currentPosition) {
        this.currentPosition = currentPosition;
        int length = selectedViews.size();
        for (int i = 0; i < length; i++) {
            selectedViews.get(i).setAlpha(i == currentPosition ? 1 : 0);
        }
    }

    /**
     * The order of adds fixes each overlay's index: when logged in, home, find and edit already
     * fill indexes 0 to 2, so the message overlay goes to 3 and me to 4; when logged out the
     * message tab is hidden and me ends at 3.
     */
    private void findViews() {
        messageRedPoint = findViewById(R.id.message_red_point);
        homeContainer = findViewById(R.id.home_container);
        homeContainer.setOnClickListener(this);
        selectedViews.add(findViewById(R.id.light_home_selected));
        findContainer = findViewById(R.id.find_container);
        findContainer.setOnClickListener(this);
        selectedViews.add(findViewById(R.id.light_find_selected));
        editContainer = findViewById(R.id.edit_container);
        editContainer.setOnClickListener(this);
        selectedViews.add(findViewById(R.id.light_edit_selected));
        messageContainer = findViewById(R.id.message_container);
        messageContainer.setOnClickListener(this);
        if (Utils.isUserLogined()) {
            // A persisted flag (default false) decides whether the red point is shown at startup;
            // MessageBeSeen clears it.
            if (SharedPreferenceUtil.getInstance().getBoolean("n.m.s.gr", false) && messageRedPoint.getVisibility() != View.VISIBLE) {
                messageRedPoint.setVisibility(View.VISIBLE);
            }
            messageContainer.setVisibility(View.VISIBLE);
            selectedViews.add(3, findViewById(R.id.light_message_selected));
        } else {
            selectedViews.remove(findViewById(R.id.light_message_selected));
            messageContainer.setVisibility(View.GONE);
        }
        meContainer = findViewById(R.id.me_container);
        meContainer.setOnClickListener(this);
        selectedViews.add(findViewById(R.id.light_me_selected));
    }

    /**
     * Sends an analytics event only when the notification_click extra is true, passing the
     * notification name and url extras; any other intent is ignored.
     */
    private void dealGAEvent(Intent intent) {
        if (intent == null) {
            return;
        }
        boolean fromNotification = intent.getBooleanExtra("notification_click", false);
        String name = intent.getStringExtra("notification_name");
        String id = intent.getStringExtra("notification_url");
        if (fromNotification) {
            GAUtils.onEvent("notification", name, id, 0L, false);
        }
    }

    /**
     * Later intents delivered to this running instance go through the same routing as the launch
     * intent in init.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.e("NewIntent");
        dealIntent(intent);
    }

    /**
     * 处理从外部跳转
     */
    private void dealIntent(Intent intent) {
        dealGAEvent(intent);
        if (intent != null) {
            // A missing extra gives -1, and startActivity(activity) sends 0; both fall to the
            // default branch and do nothing.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                // Logged in: posts DynamicEvent and shows page 3, which is the message page in the
                // logged-in layout; logged out: opens the login screen instead.
                case 157:
                    //消息中心
                    if (Utils.isUserLogined()) {
                        EventBus.getDefault().post(new DynamicEvent());
                        if (viewPager == null) {
                            return;
                        }
                        viewPager.setCurrentItem(3, false);
                        reset(3);
                    } else {
                        LogInActivity.startActivity(this);
                    }
                    break;
                case 158:
                    // The param extra is treated as a url here and opened only when non-empty.
                    String url = intent.getStringExtra("param");
                    if (!TextUtils.isEmpty(url)) {
                        ModelWebViewActivity.startActivity(this, url);
                    }
                    break;
                // Switches to the home page, then opens the publication detail for the id in param
                // when it is non-empty.
                case 245:
                    viewPager.setCurrentItem(0, false);
                    String id = intent.getStringExtra("param");
                    if (!TextUtils.isEmpty(id)) {
                        PublicationDetailActivity.startActivity(this, id);
                    }
                    break;
                // The draft list opens only for a logged-in user; otherwise the intent is ignored.
                case 5:
                    //草稿箱
                    if (Utils.isUserLogined()) {
                        DraftActivity.startActivity(this);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    public static void startActivity(Activity activity) {
        startActivity(activity, 0, "");
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of this screen; the
     * type and param extras are read back by dealIntent.
     */
    public static void startActivity(Activity activity, int type, String param) {
        Intent intent = new Intent(activity, LightHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", type);
        intent.putExtra("param", param);
        activity.startActivity(intent);
    }

    /**
     * On each return to this screen the me page rechecks its head image and PreViewUtils is
     * cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //检查更新我的页面头像
        if (me != null) {
            me.isHeadImgChanged();
        }
        PreViewUtils.getInstance().clear();
    }

    /**
     * 用户登录
     */
    @Subscribe
    public void onEvent(UserLoginEvent event) {
        if(event!=null && event.user!=null && !TextUtils.isEmpty(event.user.phone)){
            SharedPreferenceUtil.getInstance().putString("mobile", event.user.phone);
        }
        checkDynamic();//检查是否有新消息
        HttpUtils.getInstance().post(new GetTemplateRequest(this));//从网络获取模板和缓存中模板取比较
        SyncDraftUtils.startSync(this);
        WeiboHelper.getInstance().clear();
        // Size 4 means the logged-out layout [home, find, editNotLogin, meNotLogin]; removing
        // index 3 before 2 keeps the second index valid, and appending gives five pages, so a
        // second login event changes nothing.
        if (fragments.size() == 4) {
            fragments.remove(3);
            fragments.remove(2);
            fragments.add(edit);
            fragments.add(message);
            fragments.add(me);
        }
        // The logged-out overlay list has four entries; inserting the message overlay at 3 moves
        // the me overlay to 4, matching the new page order.
        if (selectedViews.size() == 4) {
            selectedViews.add(3, findViewById(R.id.light_message_selected));
            messageContainer.setVisibility(View.VISIBLE);
        }

        // Setting the same adapter again and notifying, together with POSITION_NONE, makes the
        // pager rebuild every page from the new list.
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);
        reset(0);
        Utils.initLeanPush();
    }

    /**
     * Reads the first 20 locally stored notices from offset 0; the network check is posted only
     * after lastDynamicId is set so the request carries the right noticeId.
     */
    private void checkDynamic() {
        DBUtils.getInstance().post(new GetDynamicDBRequest(0,Integer.parseInt("20")) {
            @Override
            protected void onError(String error) {

            }

            @Override
            protected void onSuccess(ArrayList<DynamicEntity> entities) {
                if (entities != null && entities.size() > 0) {
                    // The newest known id is the first notice of the first stored entry; with no
                    // stored entries the id is empty.
                    LightHomeActivity.this.lastDynamicId = entities.get(0).data.get(0).noticeId;
                } else {
                    LightHomeActivity.this.lastDynamicId = "";
                }
                HttpUtils.getInstance().post(new GetNetDynamicRequest(LightHomeActivity.this));
            }


        });
    }

    /**
     * Re-posts as UserLoginEvent with the same user, so both events share the login handler above.
     */
    @Subscribe
    public void onEvent(UserLoginSuccessEvent event) {
        EventBus.getDefault().post(new UserLoginEvent(event.user));
    }

    /**
     * 微信登录的新用户去完善资料
     */
    @Subscribe
    public void onEvent(WeChatToModifyNickNameEvent event) {
        AddHeadImgActivity.startActivity(this);
    }

    /**
     * Deletes the local database data, then swaps back to the logged-out pages: with five pages,
     * removing indexes 4, 3 and 2 in descending order leaves home and find, and the two logged-out
     * pages are appended.
     */
    @Subscribe
    public void onEvent(UserLogoutEvent event) {
        DBUtils.getInstance().post(new DeleteAllDBDataRequest());
        if (fragments.size() == 5) {
            fragments.remove(4);
            fragments.remove(3);
            fragments.remove(2);
            fragments.add(editNotLogin);
            fragments.add(meNotLogin);
        }
        // Removing the overlay at index 3 (message) moves the me overlay back to 3; the pager then
        // shows page 3, the logged-out me page.
        if (selectedViews.size() == 5) {
            selectedViews.remove(3);
            messageContainer.setVisibility(View.GONE);
        }
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(3);
        reset(3);
    }

    /**
     * 收到新消息
     */
    @Subscribe
    public void onEvent(NewMessageReceived event) {
        // The red point is shown only while logged in and only if it is not already visible.
        if (Utils.isUserLogined() && messageRedPoint.getVisibility() != View.VISIBLE) {
            messageRedPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 消息被查看
     */
    @Subscribe
    public void onEvent(MessageBeSeen event) {
        // Clearing the persisted flag keeps findViews from showing the red point the next time
        // this screen is created.
        SharedPreferenceUtil.getInstance().putBoolean("n.m.s.gr", false);
        if (messageRedPoint.getVisibility() != View.GONE) {
            messageRedPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a tab container to a page index; the me tab is page 4 when logged in and 3 when logged
     * out because the message page exists only when logged in.
     */
    @Override
    public void onClick(View v) {
        int position = 0;
        switch (v.getId()) {
            case R.id.home_container:
                position = 0;
                break;
            case R.id.find_container:
                position = 1;
                break;
            case R.id.edit_container:
                // When logged in, the edit tab opens the editor activity and returns without
                // changing page; only logged-out users see the edit page at index 2.
                if (Utils.isUserLogined()) {
                    ModelActivity.startActivity(this, null);
                    return;
                } else {
                    position = 2;
                }
                break;
            case R.id.message_container:
                position = 3;
                break;
            case R.id.me_container:
                if (Utils.isUserLogined()) {
                    position = 4;
                } else {
                    position = 3;
                }
                break;
            default:
                break;
        }
        // Two taps on the current tab less than 300 ms apart call onDoubleClick on that page: taps
        // at 1000 and 1250 ms (250 apart) trigger it, taps at 1000 and 1400 ms do not.
        if (currentPosition == position) {
            currentClickTime = System.currentTimeMillis();
            if (currentClickTime - oldClickTime < 300) {
                // The logged-out pages and the edit page match none of these types, so a double
                // tap on them does nothing.
                Fragment fragment = fragments.get(position);
                if (fragment instanceof LightHomePageFragment) {
                    ((LightHomePageFragment) fragment).onDoubleClick();
                } else if (fragment instanceof LightFindPageFragment) {
                    ((LightFindPageFragment) fragment).onDoubleClick();
                } else if (fragment instanceof LightMessagePageFragment) {
                    ((LightMessagePageFragment) fragment).onDoubleClick();
                } else if (fragment instanceof LightMePageFragment) {
                    ((LightMePageFragment) fragment).onDoubleClick();
                }
            }
            // The timestamp is updated only on repeat taps, so the first repeat tap after a switch
            // compares against the previous repeat tap's time.
            oldClickTime = currentClickTime;
        } else {
            viewPager.setCurrentItem(position, false);
            reset(position);
        }
    }

    /**
     * Millisecond timestamps from System.currentTimeMillis, starting at 0.
     */
    private long oldClickTime;
    private long currentClickTime;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_light_main;
    }

    @Override
    protected boolean hideTitle() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init so the bus stops delivering events to this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Results from the user info and draft sync listeners are accepted with no action here.
     */
    @Override
    public void onError(String error) {

    }

    @Override
    public void onSuccess(User user) {

    }

    @Override
    public void onSuccess(List<Article> articles) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to WeiboHelper so a Weibo flow started from this screen
        // receives its result.
        WeiboHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequest(BaseRequest baseRequest) {
        // Weibo share requests and responses are only logged.
        LogUtil.e(baseRequest.packageName);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        LogUtil.e(baseResponse.reqPackageName + "===");
    }

    //获取模板监听
    @Override
    public void onGetTemplateSuccess(TemplateResponse response) {
        // Stores the base templates; when logged in the exchanged templates are fetched next and
        // initData runs from that callback, otherwise initData runs now.
        this.response = response;
        if (Utils.isUserLogined()) {
            HttpUtils.getInstance().post(new GetExchangedTemplateRequest(this));
        } else {
            initData();
        }
    }

    /**
     * On an error neither initData nor the database cache runs for this fetch.
     */
    @Override
    public void onGetTemplateError(String error) {

    }

    //获取已兑换的模板监听
    @Override
    public void onGetExChangedTemplateSuccess(TemplateResponse response) {
        // Exchanged rows are appended to the base rows, creating the row list if null; for example
        // 3 base rows plus 2 exchanged rows give 5; with no base response the exchanged response
        // is used alone.
        if (this.response != null) {
            if (response.data != null && response.data.rows != null) {
                if (this.response.data.rows == null) {
                    this.response.data.rows = new ArrayList<>();
                }
                this.response.data.rows.addAll(response.data.rows);
            }
        } else {
            this.response = response;
        }
        initData();
    }

    //获取已兑换的失败监听
    @Override
    public void onGetExchagnedTemplateError(String error) {

    }

    /**
     * Merges response into list in one of two modes, depending on whether list already holds
     * templates from an earlier fetch in this activity.
     */
    private void initData() {
        if (list != null && list.size() > 0) {
            // Existing list: collect its ids, refresh css_style from any UNTITLED template with
            // css, then insert unseen templates at the front; list [A, B] with rows [B, C, D]
            // becomes [D, C, A, B].
            List<String> templateIds = new ArrayList<>(list.size());
            for (Template template : list) {
                templateIds.add(template.templateId);
                if ("UNTITLED".equals(template.name) && !TextUtils.isEmpty(template.css)) {
                    SharedPreferenceUtil.getInstance().putString("css_style", template.css);
                }
            }
            if (response != null && response.data != null && response.data.rows != null) {
                for (Template template : response.data.rows) {
                    if (templateIds.indexOf(template.templateId) == -1) {
                        list.add(0, template);
                    }
                }
            }
        } else {
            // Empty list: copy all rows; the first UNTITLED template sets the default template id
            // and name only if no default is stored yet, sets css_style when its css is non-empty,
            // and ends the loop.
            if (response != null && response.data != null && response.data.rows != null) {
                list.addAll(response.data.rows);
                for (int i = 0; i < list.size(); i++) {
                    Template template = list.get(i);
                    if ("UNTITLED".equals(list.get(i).name)) {
                        if (TextUtils.isEmpty(SharedPreferenceUtil.getInstance().getString("default_template_id", ""))) {
                            SharedPreferenceUtil.getInstance().putString("default_template_id", template.templateId);
                            SharedPreferenceUtil.getInstance().putString("default_template_name", template.name);
                        }
                        if (!TextUtils.isEmpty(template.css)) {
                            SharedPreferenceUtil.getInstance().putString("css_style", template.css);
                        }
                        break;
                    }
                }
            }
        }
        // The whole merged list is stored as JSON under the template request path as cache key.
        if (list != null && list.size() > 0) {
            String json = JsonParser.GSON.toJson(list);
            DBUtils.getInstance().post(new InsertDBCacheRequest("/zi/template/get", json));
        }
    }

    /**
     * Fetches the latest version info; the activity is reached through getMainObject rather than
     * held as a field.
     */
    private static class CheckUpdateRequest extends com.calmevel.zilihj.net.BaseRequest<LightHomeActivity, CheckUpdateResponse> {

        public CheckUpdateRequest(LightHomeActivity mainObject) {
            super(mainObject);
        }

        @Override
        protected Class<CheckUpdateResponse> getClazz() {
            return CheckUpdateResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/settings/android_info";
        }

        @Override
        protected void onCodeError(CheckUpdateResponse response) {
        }

        @Override
        protected void onError(String error) {
        }

        @Override
        protected void onSuccess(CheckUpdateResponse response) {
            try {
                // currentVersion is parsed as a double and compared with the installed version
                // code, so "12" becomes 12.0 and triggers update when the installed code is 11.
                double newVersion = Double.parseDouble(response.data.currentVersion);
                int currentVersion = Utils.getAppVersionCode();
                // The md5 from the response is saved before the version comparison, so it is
                // stored even when no update is needed.
                SharedPreferenceUtil.getInstance().putString("XoOf806Q9yfbnx", response.data.md5);
                if (currentVersion < newVersion) {
                    getMainObject().update(response.data.downloadUrl, newVersion);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads only on wifi and never installs; failures inside the try are swallowed.
     */
    private void update(String url, double versionCode) {
        //在wifi条件下，自动下载，仅仅下载，不安装
        if (Utils.isWifiConnected()) {
            try {
                File file = new File(Config.DOWNLOAD_DIRECTORY, Config.DOWNLOAD_FILE_NAME);
                // With no downloaded file present the comparison is against 0, so any positive
                // offered version starts a download; with a file present it is compared with the
                // installed version code.
                int currentVersionCode = 0;
                if (file.exists()) {
                    currentVersionCode = Utils.getAppVersionCode();
                }
                if (currentVersionCode < versionCode) {
                    // A file left under the same name is deleted before the new download writes
                    // there.
                    if (file.exists()) {
                        file.delete();
                    }
                    // The version passed on is String.valueOf(double), for example "12.0".
                    HttpUtils.getInstance().download(url, String.valueOf(versionCode), Config.DOWNLOAD_DIRECTORY, Config.DOWNLOAD_FILE_NAME,
                            new DownloadApkListener(this, url, String.valueOf(versionCode)));
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Holds the activity only through a WeakReference; every callback is empty, so the download
     * completes into the download directory without any UI.
     */
    private static class DownloadApkListener extends FileDownloadCallback {
        private WeakReference<LightHomeActivity> activityRef;

        protected DownloadApkListener(LightHomeActivity activity, String url, String version) {
            super(url, version);
            activityRef = new WeakReference<LightHomeActivity>(activity);
        }

        @Override
        protected void onGetFileLength(String url, long total) {

        }

        @Override
        protected void onDownloadSuccess(String url, long total) {

        }

        @Override
        protected void onDownloadError(String url, String error) {

        }

        @Override
        protected void onDownloadProgress(String url, long total, long current) {

        }
    }


    private static class GetSettingsConfigRequest extends com.calmevel.zilihj.net.BaseRequest<LightHomeActivity,SettingsConfigResponse>{

        public GetSettingsConfigRequest(LightHomeActivity mainObject) {
            super(mainObject);
        }

        @Override
        protected void onSuccess(SettingsConfigResponse response) {
            // Only a true isUpdate is saved and announced with ShowUpdateChangedEvent; a false
            // value leaves the stored flag as it was.
            if(response.data.isUpdate){
                SharedPreferenceUtil.getInstance().putBoolean("d.d.z.s.u",response.data.isUpdate);
                EventBus.getDefault().post(new ShowUpdateChangedEvent());
            }
        }

        @Override
        protected void onCodeError(SettingsConfigResponse response) {

        }

        @Override
        protected void onError(String error) {

        }

        @Override
        protected Class<SettingsConfigResponse> getClazz() {
            return SettingsConfigResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/settings/configure";
        }
    }

    private static class GetNetDynamicRequest extends com.calmevel.zilihj.net.BaseRequest<LightHomeActivity, DynamicResponse> {
        /**
         * Credentials come from shared preferences with empty defaults, and noticeId is read from
         * the activity when the request is built, which is why checkDynamic builds it only after
         * setting lastDynamicId.
         */
        public GetNetDynamicRequest(LightHomeActivity mainObject) {
            super(mainObject);
            putParam("customerId", SharedPreferenceUtil.getInstance().getString("customerId", ""));
            putParam("token", SharedPreferenceUtil.getInstance().getString("token", ""));
            putParam("noticeId", getMainObject().lastDynamicId);
            // The page size of 20 matches the local query in checkDynamic.
            putParam("pageSize", "20");
            putParam("pageNum", "0");
        }

        @Override
        protected Class<DynamicResponse> getClazz() {
            return DynamicResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/notice/center";
        }

        @Override
        protected void onCodeError(DynamicResponse response) {

        }

        @Override
        protected void onError(String error) {

        }

        @Override
        protected void onSuccess(DynamicResponse response) {
            // Any non-empty data counts as new, posting NewMessageReceived, which shows the red
            // point on the message tab.
            boolean hasNew = response.data != null && response.data.size() > 0;
            if (hasNew) {
                EventBus.getDefault().post(new NewMessageReceived());
            }
        }
    }
}
