/*
 * A vertical ScrollView that stacks a WebView article above more content and decides, gesture by
 * gesture, whether touches scroll the WebView or the outer scroller. onInterceptTouchEvent keeps
 * events with the WebView until its content is scrolled to the end, then may let the scroller take
 * upward drags. onTouchEvent snaps the scroller on release to the top or to the area below the
 * WebView, updating a tips label and notifying the hosting ModelWebViewActivity. Both paths feed
 * resetBottom, which tracks drag direction and calls showNavi to animate a sibling navi bar in or
 * out while shrinking or restoring the WebView's height. The layout needs child 0 as a ViewGroup
 * holding R.id.web_view and a second child with R.id.tips, R.id.navi in the parent, and a
 * ModelWebViewActivity as context.
 */
package com.calmevel.zilihj.component.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;

public class WebViewScroller extends ScrollView {
    /**
     * What-code of the polling message; every send removes pending ones first, so at most one poll
     * is queued.
     */
    private static final int UPDATE_MSG = 4504;
    private int statBarHeight = Utils.getStatusBarHeight();
    /**
     * Scroll distance of 120dp in pixels that decides where a release snaps in onTouchEvent.
     */
    private int triggleScrollOffset = Utils.dip2px(120);
    /**
     * Touch position recorded on intercepted events; resetBottom measures its 5-pixel drag
     * threshold from it.
     */
    private PointF downPoint = new PointF();
    /**
     * Timestamp paired with oldHeight that gates interception until the WebView content height has
     * stopped changing.
     */
    private long time = System.currentTimeMillis();
    private View bottom;
    private TextView tips;
    /**
     * Content height seen at the previous non-intercepting pass, compared with contentHeight to
     * detect a page that is still growing.
     */
    private int oldHeight;
    /**
     * The next three fields are refreshed by reGetParam; scrollY is the WebView's own offset, not
     * this scroller's, and contentHeight is multiplied by scale before being compared with pixel
     * values.
     */
    private int contentHeight;
    private int scrollY;
    private int webHeight;
    /**
     * Previous event position; resetBottom compares each new y with it to classify the drag as
     * PULL_DOWN, NOT_CHANGE or PULL_UP.
     */
    private PointF pointF = new PointF();
    private final int PULL_DOWN = 1; // ↓
    private final int NOT_CHANGE = 0;
    private final int PULL_UP = -1; // ↑
    /**
     * Direction of the latest non-UP event; it keeps that value through ACTION_UP so onTouchEvent
     * and showNavi can use it.
     */
    private int pullType;
    private float scale;
    private WebView webView;
    private View navi;
    /**
     * Set when a drag passed to the WebView moves more than 5 pixels from downPoint; while set,
     * onTouchEvent consumes events without scrolling. Cleared on ACTION_DOWN.
     */
    private boolean isWebViewActionMoving;
    private Handler myHandler;
    /**
     * Screen height, the WebView height while navi is hidden; minWebHeight is that minus maxMargin
     * (50dp), the height while navi is shown, and -maxMargin is navi's hidden bottom margin.
     */
    private int maxWebHeight;
    private int maxMargin;
    private int minWebHeight;
    private String articleId;
    /**
     * True only while the matching margin animation runs, so repeated requests do not restart it;
     * removeAnim clears both.
     */
    private boolean isShowing;
    private boolean isDismissing;

    /**
     * 如果是有布局文件的，这样构造
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public WebViewScroller(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WebViewScroller(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public WebViewScroller(Context context) {
        this(context, null);
    }

    public WebViewScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        myHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == UPDATE_MSG) {
                    reGetParam();
                    // Each poll rereads WebView state and shows navi once the visible bottom is
                    // within maxMargin + 20 pixels of the scaled content end, else re-posts itself
                    // in 10 ms. Example: contentHeight 1000 at scale 3 is 3000; with maxMargin 150
                    // navi shows once scrollY + maxWebHeight exceeds 2830.
                    if (scrollY + maxWebHeight
                            > (int) (contentHeight * scale) - maxMargin - 20) {
                        showNavi(PULL_DOWN);
                    } else {
                        Message e = Message.obtain();
                        e.what = UPDATE_MSG;
                        e.arg1 = scrollY;
                        removeMessages(UPDATE_MSG);
                        sendMessageDelayed(e, 10);
                    }
                }
            }
        };
        maxWebHeight = Utils.getScreenHeight();
        maxMargin = Utils.dip2px(50);
        minWebHeight = maxWebHeight - maxMargin;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the polling loop, which otherwise keeps re-posting itself on the main looper after
        // detach.
        myHandler.removeMessages(UPDATE_MSG);
    }

    /**
     * Caches the first match; returns without change while this scroller has no child yet.
     */
    private void getWB() {
        if (webView == null) {
            if (getChildAt(0) == null) {
                return;
            }
            webView = getChildAt(0).findViewById(R.id.web_view);
        }
    }

    private void getSY() {
        scrollY = webView.getScrollY();
    }

    private void getSH() {
        contentHeight = webView.getContentHeight();
    }

    private void getSC() {
        scale = webView.getScale();
    }

    private void getWH() {
        // Reads the layout-param height, the value ChangeHeight animates, rather than the measured
        // height.
        webHeight = webView.getLayoutParams().height;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Looked up in the parent, not inside this scroller, and cached on the first intercepted
     * event.
     */
    private void initNavi() {
        if (navi == null) {
            navi = ((View) getParent()).findViewById(R.id.navi);
        }
    }

    /**
     * 重新获取必要的参数
     */
    private void reGetParam() {
        // Runs before every threshold check because WebView scroll, content height, zoom and
        // layout height change between events.
        getWB();
        getSY();
        getSH();
        getSC();
        getWH();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        initNavi();
        // Calling super for every event, including those returned as false, lets ScrollView keep
        // tracking the gesture; its own verdict in flag is used further down.
        boolean flag = super.onInterceptTouchEvent(ev);
        reGetParam();
        if (this.getScrollY() == 0) { // ScrollView处于顶部(ScrollView本身还有滚动的空间)
            // Example: contentHeight 1000 at scale 3 is 3000 pixels; with webHeight 1770 the
            // WebView keeps events while its scrollY is below 1225, a 5-pixel tolerance.
            if (scrollY + webHeight < (int) (contentHeight * scale) - 5) { // WebView内容没到尾部
                downPoint.x = ev.getX();
                downPoint.y = ev.getY();
                resetBottom(ev, true);
                return false;
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN) { // 记录位置
                downPoint.x = ev.getX();
                downPoint.y = ev.getY();
                resetBottom(ev, true);
                return false;
            }
            // A y greater than downPoint.y means the finger moved down since the previous
            // intercepted event.
            if (ev.getY() > downPoint.y) { // WebView内容已至尾部, 且是向下滑的
                downPoint.x = ev.getX();
                downPoint.y = ev.getY();
                resetBottom(ev, true);
                return false;
            }
            downPoint.x = ev.getX();
            downPoint.y = ev.getY();
            if (flag) {
                // 内容高度稳定且距上次超过100ms时拦截事件交于ScrollView, 否则返回false, 事件交于WebView
                if (webView.isEnabled()) {
                    long now = System.currentTimeMillis();
                    // Interception happens only when contentHeight equals the value recorded at
                    // the previous non-intercepting pass and at least 100 ms have passed since it;
                    // any other pass rerecords height and time, so closely spaced events keep
                    // deferring to the WebView.
                    if (oldHeight == contentHeight) {
                        if (now - time >= 100) {
                            return flag;
                        }
                    }

                    oldHeight = contentHeight;
                    time = now;
                    resetBottom(ev, true);
                    return false;
                }
                resetBottom(ev, true);
                return false;
            } else { // WebView点击事件交于WebView
                resetBottom(ev, true);
                return false;
            }
        } else {
            // With the scroller already scrolled, touches inside user_container go to the children
            // and all others are taken by the scroller through the final true.
            downPoint.x = ev.getX();
            downPoint.y = ev.getY();
            if (inRangeOfView(ev)) {
                resetBottom(ev, true);
                return false;
            }
        }
        return true;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtil.e("isWebViewActionMoving=" + isWebViewActionMoving);
        // A drag that began as a WebView scroll is swallowed whole so the outer scroller does not
        // move under it.
        if (isWebViewActionMoving) {
            return true;
        } else {
            boolean flag = super.onTouchEvent(ev);
            // Example with webHeight 1770, statBarHeight 72 and triggleScrollOffset 360: after a
            // downward drag, positions above 1842 only change the tips text, below 1410 snap to 0,
            // and 1410 to 1842 snap to 1842; for other directions below 360 snaps to 0, above 1842
            // only changes the text, and the rest snap to 1842.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                pointF.set(ev.getX(), ev.getY());
                int curScrollY = getScrollY();
                if (pullType == PULL_DOWN) {
                    if (curScrollY > webHeight + statBarHeight) {
                        tips.setText("下拉返回文章");
                    } else if (curScrollY < webHeight - triggleScrollOffset) {
                        smoothScrollTo(0, 0);
                        tips.setText("上拉查看更多");
                        ((ModelWebViewActivity) getContext()).sendUpdateUserInfo();
                    } else {
                        smoothScrollTo(0, webHeight + statBarHeight);
                        if (!TextUtils.isEmpty(articleId)) {
                            // Reports a screen view for the lower section only when setArticleId
                            // supplied a non-empty id.
                            GAUtils.onScreen("/items/" + articleId + "/more");
                        }
                        ((ModelWebViewActivity) getContext()).sendUpdateUserInfo();
                        tips.setText("下拉返回文章");
                    }
                } else {// NOT_CHANGE PULL_UP）
                    if (curScrollY < triggleScrollOffset) {
                        smoothScrollTo(0, 0);
                        ((ModelWebViewActivity) getContext()).sendUpdateUserInfo();
                        tips.setText("上拉查看更多");
                    } else if (curScrollY > webHeight + statBarHeight) {
                        tips.setText("下拉返回文章");
                    } else {
                        smoothScrollTo(0, webHeight + statBarHeight);
                        ((ModelWebViewActivity) getContext()).sendUpdateUserInfo();
                        if (!TextUtils.isEmpty(articleId)) {
                            GAUtils.onScreen("/items/" + articleId + "/more");
                        }
                        tips.setText("下拉返回文章");
                    }
                }
                // With isMe false an ACTION_UP only records the point in resetBottom; navi is not
                // changed.
                resetBottom(ev, false);
                return true;
            } else {
                // Non-UP events handled by the scroller itself always push navi toward shown,
                // since resetBottom with isMe false calls showNavi(PULL_DOWN).
                resetBottom(ev, false);
            }
            return flag;
        }
    }

    /**
     * show导航
     */
    private void resetBottom(final MotionEvent ev, boolean isMe) {
        // isMe is true for events left to the WebView by onInterceptTouchEvent and false for
        // events this scroller handles in onTouchEvent.
        if (ev.getAction() != MotionEvent.ACTION_UP) {
            // ACTION_UP is skipped so the release keeps the direction of the last move.
            pullType = ev.getY() > pointF.y ? PULL_DOWN
                    : ev.getY() == pointF.y ? NOT_CHANGE : PULL_UP;
        }
        pointF.set(ev.getX(), ev.getY());
        // webView处理事件的的event序列 ACTION_DOWN，ACTION_MOVE，ACTION_UP，ACTION_MOVE等
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isWebViewActionMoving = false;
            return;
        }
        // 手指移动大于一定阈值时，认定是滑动webview事件,此时滑动时拦截webview事件
        if (ev.getAction() == MotionEvent.ACTION_MOVE && isMe) {
            // The distance is measured from downPoint, which onInterceptTouchEvent updates on each
            // event.
            if (Math.abs(ev.getY() - downPoint.y) > 5) {
                isWebViewActionMoving = true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A release on the WebView starts the 10 ms polling loop so navi appears if a fling
            // carries the page to its end; arg1 holds the WebView offset at release.
            if (isMe) {
                Message msg = Message.obtain();
                msg.what = UPDATE_MSG;
                msg.arg1 = webView.getScrollY();
                myHandler.removeMessages(UPDATE_MSG);
                myHandler.sendMessageDelayed(msg, 10);
            }
            return;
        }
        // While the host reports its picture popup status as true, navi is left as it is.
        if ((((ModelWebViewActivity) getContext()).getPicPopStatus())) {
            return;
        }
        if (isMe) {
            reGetParam();
            // Same end-of-content test as the poll: near the end navi is forced shown, elsewhere
            // it follows pullType, so a downward drag shows it, an upward one hides it and
            // NOT_CHANGE leaves it.
            if (scrollY + maxWebHeight > (int) (contentHeight * scale) - maxMargin - 20) {
                showNavi(PULL_DOWN);
            } else {
                showNavi(pullType);
            }
        } else {
            showNavi(PULL_DOWN);
        }
    }

    /**
     * 判断坐标是否在控件内
     *
     * @param ev
     * @return
     */
    private boolean inRangeOfView(MotionEvent ev) {
        // Requires child 0; a missing user_container counts as outside.
        View user_container = getChildAt(0).findViewById(R.id.user_container);
        if (user_container == null) {
            return false;
        }
        int[] location = new int[2];
        user_container.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
        int x = location[0];
        int y = location[1];
        // Edges count as inside; the event coordinates are compared with the container's bounds
        // from getLocationOnScreen.
        if (ev.getX() < x || ev.getX() > (x + user_container.getWidth())
                || ev.getY() < y || ev.getY() > (y + user_container
                .getHeight())) {
            return false;
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        // Runs after inflation from XML; bottom is the second child of the content view, and tips
        // must exist in it because onTouchEvent sets its text without a null check.
        bottom = ((ViewGroup) getChildAt(0)).getChildAt(1);
        tips = bottom.findViewById(R.id.tips);
        super.onFinishInflate();
    }

    /**
     * true requests showing; false requests hiding, which still happens only when the last drag
     * direction was PULL_UP.
     */
    public void showNavi(boolean isUp) {
        if (isUp) {
            showNavi(PULL_DOWN);
        } else {
            showNavi(PULL_UP);
        }
    }

    /**
     * In the hide branch the field this.pullType, not the parameter, must be PULL_UP. Each path
     * runs two 200 ms animations side by side: WebView layout height and navi bottom margin.
     */
    private void showNavi(final int pullType) {
        if (pullType == PULL_DOWN) {
            getWH();
            // A bottom margin of 0 means navi is fully shown.
            if (((ViewGroup.MarginLayoutParams) navi.getLayoutParams()).bottomMargin
                    == 0
                    || isShowing) {//显示推荐
                //已经显示着
                return;
            }
            // Ends any running pair first so two animators never write the same layout params.
            removeAnim();
            final ChangeHeight changeHeight = new ChangeHeight(webView);
            // ObjectAnimator drives property "x" through ChangeHeight's getX and setX, resizing
            // the WebView from its current layout height to minWebHeight.
            ObjectAnimator objectAnimator = ObjectAnimator
                    .ofInt(changeHeight, "x", changeHeight.getX()
                            , minWebHeight
                    );
            objectAnimator.setDuration(200).start();
            // Stored as view tags so removeAnim can find and end them later.
            webView.setTag(objectAnimator);
            final ChangeMargin changeMargin = new ChangeMargin(navi);
            objectAnimator = ObjectAnimator
                    .ofInt(changeMargin, "x", changeMargin.getX()
                            , 0);
            objectAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                    isShowing = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isShowing = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            objectAnimator.setDuration(200).start();
            navi.setTag(objectAnimator);
        } else {
            if (this.pullType == PULL_UP) {
                getWH();
                // Hides only if navi is not already at -maxMargin and no hide animation is
                // running.
                if (((ViewGroup.MarginLayoutParams) navi.getLayoutParams())
                        .bottomMargin != -maxMargin
                        && !isDismissing) {
                    removeAnim();
                    final ChangeHeight changeHeight = new ChangeHeight(webView);
                    ObjectAnimator objectAnimator = ObjectAnimator
                            .ofInt(changeHeight, "x", changeHeight.getX()
                            , maxWebHeight);
                    objectAnimator.setDuration(200).start();
                    webView.setTag(objectAnimator);
                    final ChangeMargin changeMargin = new ChangeMargin(navi);
                    objectAnimator = ObjectAnimator
                            .ofInt(changeMargin, "x", changeMargin.getX(), -maxMargin);
                    objectAnimator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animator) {
                            isDismissing = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            isDismissing = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    objectAnimator.setDuration(200).start();
                    navi.setTag(objectAnimator);
                }
            }
        }
    }

    /**
     * Listeners are removed before end() so the ended animators skip onAnimationEnd; end() jumps
     * each to its final value, leaving height and margin at the interrupted target.
     */
    private void removeAnim() {
        isShowing = false;
        isDismissing = false;
        if (navi.getTag() != null) {
            ObjectAnimator oa = (ObjectAnimator) navi.getTag();
            oa.removeAllListeners();
            oa.end();
        }
        if (webView.getTag() != null) {
            ObjectAnimator oa = (ObjectAnimator) webView.getTag();
            oa.removeAllListeners();
            oa.end();
        }
    }

    /**
     * Exposes a view's bottomMargin as an int property "x" for ObjectAnimator, holding the view
     * weakly; getX returns 0 and setX does nothing once the view has been collected.
     */
    private static class ChangeMargin {

        private WeakReference<View> viewRef;
        private ViewGroup.MarginLayoutParams params;

        public ChangeMargin(View view) {
            viewRef = new WeakReference<>(view);
        }

        public int getX() {
            if (viewRef != null && viewRef.get() != null) {
                params = (ViewGroup.MarginLayoutParams) viewRef.get()
                        .getLayoutParams();
                return params.bottomMargin;
            }
            return 0;
        }

        public void setX(int attr) {
            if (viewRef != null && viewRef.get() != null) {
                params = (ViewGroup.MarginLayoutParams) viewRef.get()
                        .getLayoutParams();
                params.bottomMargin = attr;
                // Reassigning the params makes the view request a new layout so the change is
                // drawn.
                viewRef.get().setLayoutParams(params);
            }
        }

    }

    /**
     * Same adapter for layout height, used on the WebView; the params are cast to
     * MarginLayoutParams, so the WebView's parent must supply that type.
     */
    private static class ChangeHeight {

        private WeakReference<View> viewRef;
        private ViewGroup.MarginLayoutParams params;

        public ChangeHeight(View view) {
            viewRef = new WeakReference<>(view);
        }

        public int getX() {
            if (viewRef != null && viewRef.get() != null) {
                params = (ViewGroup.MarginLayoutParams) viewRef.get()
                        .getLayoutParams();
                return params.height;
            }
            return 0;
        }

        public void setX(int attr) {
            if (viewRef != null && viewRef.get() != null) {
                params = (ViewGroup.MarginLayoutParams) viewRef.get()
                        .getLayoutParams();
                params.height = attr;
                viewRef.get().setLayoutParams(params);
            }
        }
    }
}
