/*
 * Movie is an editor list row that shows an embedded video node. setParam keeps a weak reference
 * to the Model, the node and a fallback position, then init wraps the node's HTML in a black page,
 * loads it into a new WebView and lays a delete button over the top right corner. Most of the
 * text-editing callbacks it must implement do nothing here. While attached, it listens on the
 * default EventBus for PauseMovieEvent, and attaching and detaching resume or pause the WebView.
 * Delete swaps the node for an empty paragraph in the model's params list.
 */
package com.calmevel.zilihj.model.editor.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.event.PauseMovieEvent;
import com.calmevel.zilihj.model.editor.IViewHolder;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.model.editor.params.HtmlTextParam;
import com.calmevel.zilihj.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

/*
* 视频应用
* */
public class Movie extends RelativeLayout implements ModelGroups, View.OnClickListener {

    private WebView webView;

    private VideoView videoView;

    private FrameLayout delete;

    /**
     * Held weakly so this view does not keep the Model alive; getModel returns null before
     * setParam or once the referent is cleared.
     */
    private WeakReference<Model> modelRef;

    private WeakReference<IViewHolder> viewHolderRef;

    private HtmlNodeParam param;

    /**
     * Position given to setParam; getPosition uses it only when no holder is set or the holder has
     * been cleared.
     */
    private int currentPosition;

    public Movie(Context context) {
        this(context, null);
    }

    public Movie(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Movie(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Movie(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void requestChildFocus(int direction, int top) {

    }

    @Override
    public String getParamTag() {
        return "iframe";
    }

    @Override
    public HtmlNodeParam getPreviousNode() {

        return null;
    }

    @Override
    public void merge(HtmlNodeParam node,int position) {

    }

    @Override
    public void changeStyle(List<HtmlTextParam> nodes, String finalStyleClass, int start, int end) {

    }

    @Override
    public void addLineAfterAndRequestFocus() {

    }

    @Override
    public void insertNodeAfter(HtmlNodeParam node, boolean newLine) {

    }

    @Override
    public Model getModel() {
        return modelRef == null ? null : modelRef.get();
    }

    @Override
    public void setParam(Model model, HtmlNodeParam param, int position) {
        this.modelRef = new WeakReference<>(model);
        // init reads this field, so it must be set before init runs.
        this.param = param;
        this.currentPosition = position;
        init();
    }

    @Override
    public void setHolder(IViewHolder holder) {
        this.viewHolderRef = new WeakReference<>(holder);
    }

    @Override
    public void savePosition() {
        //不响应
    }

    @Override
    public int getPosition() {
        // The holder's current position is preferred over the value stored at setParam time.
        if (viewHolderRef != null && viewHolderRef.get() != null) {
            return viewHolderRef.get().getPosition();
        } else {
            return currentPosition;
        }
    }

    /**
     * The editor posts this when it is paused, so the video stops while the editor is not shown.
     */
    @Subscribe
    public void onEvent(PauseMovieEvent event) {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration comes before the null check, so every attach is matched by the unregister
        // in onDetachedFromWindow even when no WebView was built.
        EventBus.getDefault().register(this);
        if (webView == null) {
            return;
        }
        webView.onResume();
        // Each reattach resumes the page and loads it again from the data given in init.
        webView.reload();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        if (webView == null) {
            return;
        }
        webView.onPause();
    }

    private void init() {
        int padding = Utils.dip2px(10);
        this.setPadding(0, padding, 0, padding);
        // Minimum height is five eighths of the screen width; for example, a 1080 px wide screen
        // gives 675 px.
        this.setMinimumHeight(Utils.getScreenWidth() * 5 / 8);
        this.setBackgroundColor(Color.BLACK);
        // Without a start node only the black padded frame is shown and webView stays null, so the
        // attach, detach and pause handlers return early.
        if (this.param == null || this.param.startNode == null) {
            return;
        }
        // The node's HTML is placed inside a full UTF-8 page whose body is black and centred.
        String data =
                "<html><head><meta charset=\"utf-8\" /><title></title></head><body bgcolor=\"#000000\" align=\"center\">" +this.param.startNode.toHtml()+
                        "</body></html>";
        webView = new WebView(getContext());
        webView.setBackgroundColor(Color.GREEN);
        WebSettings webSettings = webView.getSettings();
        // These settings let the embedded content run scripts, open windows, use plugins and read
        // files.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        // Setting a WebViewClient keeps page navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        webView.setLayoutParams(layoutParams);
        this.addView(webView);
        // A null base URL and a null history URL are passed, so the page has no origin of its own.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        delete = new FrameLayout(getContext());
        LayoutParams layoutParams1 = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int dp15 = Utils.dip2px(15);
        // The delete button sits 15 dp from the top and right edges, and its icon is 28 dp square.
        layoutParams1.topMargin = layoutParams1.rightMargin = dp15;
        delete.setLayoutParams(layoutParams1);
        AppCompatImageView imageView = new AppCompatImageView(getContext());
        int width = Utils.dip2px(28);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
        // onClick uses this id to recognise the delete tap.
        imageView.setId(R.id.delete);
        imageView.setImageResource(R.drawable.svg_icon_x_delete);
        imageView.setOnClickListener(this);
        delete.addView(imageView);
        this.addView(delete);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                // Deleting swaps the video node for an empty "p" paragraph at the same index
                // rather than removing it, so the list size is unchanged and only this row needs
                // notifyItemChanged. It uses the holder's current position from getPosition().
                int position = getPosition();
                // The model is marked changed before its params list is edited.
                getModel().setDataChanged(true);
                getModel().params.remove(position);
                HtmlNodeParam node = new HtmlNodeParam();
                node.setTag("p");
                getModel().params.add(position, node);
                getModel().adapter.notifyItemChanged(position);
                // Focus then moves to the new empty paragraph at the same position, with 0 as the
                // second argument.
                getModel().requestViewFocus(position, 0);
                break;
        }
    }
}
