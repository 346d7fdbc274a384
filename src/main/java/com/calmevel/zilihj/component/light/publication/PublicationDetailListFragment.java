/*
 * Shows one publication as a list: a header row with its cover, author and subscribe button, then
 * its articles twenty per page, or a placeholder row when the first page has none. The id comes
 * from the launching intent. The detail request runs first, and only its success stores
 * publicationEntity, decides isSelf and fetches the first article page; that response rebuilds
 * getData with the header at index 0. The subscribe button opens editing for the owner, toggles
 * the subscription, or, when the server asks for payment, opens a bottom pay dialog whose submit
 * fetches a charge for Pingpp. The owner can long-press an article to remove it, and header scroll
 * offsets go to the hosting PublicationDetailActivity.
 */
package com.calmevel.zilihj.component.light.publication;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.event.PublicationChangeEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.ArticlesResponse;
import com.calmevel.zilihj.responseentity.ObjectResponse;
import com.calmevel.zilihj.responseentity.PublicationEntity;
import com.calmevel.zilihj.responseentity.PublicationOrderResponse;
import com.calmevel.zilihj.responseentity.PublicationResponse;
import com.calmevel.zilihj.util.DialogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;
import com.pingplusplus.android.Pingpp;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * Each list entry is a PublicationDetailWrapper whose type selects the row: 240 is the header, 241
 * is the empty placeholder, and any other value, 0 by default, is an article row. The
 * View.OnClickListener side of the class serves only the pay dialog's channel and submit views.
 */
public class PublicationDetailListFragment
        extends BaseListFragment<PublicationDetailWrapper>
        implements View.OnClickListener {

    /**
     * Used only by initHeader, to format the publication's updateTime for the header.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Resolved once in initViews and sent with every request, and also used as the suffix of the
     * preference key that stores the last visit time.
     */
    private String publicationId;
    /**
     * Stays null until the detail request succeeds. Its isTake, isPay and price fields together
     * decide the subscribe button label, the action taken on a tap, and whether tapping an article
     * opens it.
     */
    private PublicationEntity publicationEntity;

    /**
     * Set to true only in onGetPublicationSuccess, when the publication's userId equals the stored
     * user's customer id. Owners get an edit button and can long-press to remove articles.
     */
    private boolean isSelf = false;
    /**
     * Read from the local database in initViews. When it is null, isSelf stays false and the
     * detail request carries no userId parameter.
     */
    private User user;

    /**
     * Selection marks inside the pay dialog. After any channel tap, exactly one of weChat and ali
     * is visible.
     */
    private View weChat;
    private View ali;

    /**
     * The default of 1 maps to the "wx" channel in GetPublicationPayCodeRequest. The value 11, set
     * by the ali container, maps to "alipay", and any other value also maps to "wx".
     */
    private int payType = 1;

    /**
     * The last article row gets this 24dp bottom padding, and every other article row gets
     * minPadding (0dp).
     */
    private int maxPadding = Utils.dip2px(24);
    private int minPadding = Utils.dip2px(0);

    /**
     * Both dialogs are built once in initDialog and are dismissed in onDestroy if still showing.
     */
    private DialogUtil.ConfirmDialog confirmDeleteDialog;

    private Dialog payDialog;

    /**
     * Filled in by onItemLongClick and read when removal is confirmed. selectedPosition is an
     * index into getData, where index 0 is the header row.
     */
    private String selectedArticleId;
    private int selectedPosition;

    /**
     * Millisecond time stored when the article list was last loaded, or 0 if never. It is read
     * here before the first article response overwrites the stored value, so articles published
     * since the previous visit keep their marker for this whole session.
     */
    private long lastVisitTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the pay dialog and the delete confirmation once per fragment instance.
        initDialog();
    }

    /**
     * Zero-based page index for the article request. It is reset to 0 by update and onPullDown,
     * incremented by onPullUp, and stepped back by restorePageNum when a page request fails.
     */
    private int pageNum = 0;

    @Override
    protected int getItemViewType(int position) {
        // Returns the wrapper's own type field, so header, placeholder and article rows can share
        // one adapter.
        return getData().get(position).type;
    }

    @Override
    protected void initViews() {
        // Loaded before doRequest, because the GetPublicationDetailRequest constructor reads this
        // field to add the userId parameter.
        user = DBUtils.getInstance().getUser();
        // Left off until an article response reports that more pages remain.
        setRefreshEnabled(false);
        // Registers the header's subscribe button, name and avatar, so taps on them reach
        // onItemChildClick.
        setOnItemChildClickListener(R.id.order);
        setOnItemChildClickListener(R.id.name);
        setOnItemChildClickListener(R.id.head_img);

        Intent intent = getActivity().getIntent();
        if (null != intent) {
            // Tries three sources in order: the "id" extra, then the "id" query parameter of the
            // data Uri, then the last path segment. For example, a path of "/p/123" has its last
            // slash at index 2, so the id becomes "123".
            publicationId = intent.getStringExtra("id");
            if (TextUtils.isEmpty(publicationId)) {
                Uri uri = intent.getData();
                if (null != uri) {
                    publicationId = uri.getQueryParameter("id");
                    if (TextUtils.isEmpty(publicationId)) {
                        publicationId = uri.getPath();
                        if (!TextUtils.isEmpty(publicationId)) {
                            int index = publicationId.lastIndexOf("/");
                            if (index != -1) {
                                publicationId = publicationId.substring(index + 1, publicationId.length());
                            }
                        }
                    }
                }
            }
        }

        // Must run before doRequest, because a successful article request overwrites this key with
        // the current time.
        lastVisitTime = SharedPreferenceUtil.getInstance().getLong("zi.log.p_" + publicationId, 0L);

        // Both callbacks do the same thing. While position 0 is the first visible item, they pass
        // the header view's top offset, which is 0 or negative as it scrolls up. Otherwise they
        // pass Integer.MAX_VALUE, so the activity can tell that the header is gone.
        getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Skips scroll events that arrive while the activity is finishing or already
                // detached, because the cast below needs a live activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Assumes a LinearLayoutManager. With position 0 visible, child 0 of the
                // RecyclerView is the header view.
                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                if (firstVisibleItemPosition == 0) {
                    View firstVisibleView = recyclerView.getChildAt(0);
                    int top = firstVisibleView.getTop();
                    ((PublicationDetailActivity) getActivity()).onScrollChange(top);
                } else {
                    ((PublicationDetailActivity) getActivity()).onScrollChange(Integer.MAX_VALUE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                if (firstVisibleItemPosition == 0) {
                    View firstVisibleView = recyclerView.getChildAt(0);
                    int top = firstVisibleView.getTop();
                    ((PublicationDetailActivity) getActivity()).onScrollChange(top);
                } else {
                    ((PublicationDetailActivity) getActivity()).onScrollChange(Integer.MAX_VALUE);
                }
            }
        });


        // Only the detail request starts here. Articles are fetched from onGetPublicationSuccess
        // once publicationEntity is known.
        doRequest();
    }

    private void initDialog() {
        // Full-width dialog anchored to the bottom edge, which can be closed by tapping outside it
        // or with back.
        payDialog = new Dialog(getContext(), R.style.DialogFullScreen);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_order_publication_dialog, null, false);
        payDialog.setContentView(dialogView);
        payDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        payDialog.getWindow().setWindowAnimations(R.style.DialogFullScreen);
        payDialog.getWindow().setGravity(Gravity.BOTTOM);
        payDialog.setCanceledOnTouchOutside(true);
        payDialog.setCancelable(true);

        // The channel containers and the submit button all route to this fragment's onClick.
        dialogView.findViewById(R.id.we_chat_container).setOnClickListener(this);
        dialogView.findViewById(R.id.ali_container).setOnClickListener(this);
        weChat = dialogView.findViewById(R.id.wechat);
        ali = dialogView.findViewById(R.id.ali);

        dialogView.findViewById(R.id.submit).setOnClickListener(this);

        // Confirming dismisses the dialog first and then removes the article chosen by the last
        // long-press.
        confirmDeleteDialog = DialogUtil.getConfirmDialog(getContext());
        confirmDeleteDialog.setContent("您确认将该文章移除字刊吗？");
        confirmDeleteDialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteDialog.dismiss();
                removeArticleFromPublication();
            }
        });
        confirmDeleteDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteDialog.dismiss();
            }
        });
    }

    private void removeArticleFromPublication() {
        // Sends the article and publication ids captured by onItemLongClick.
        HttpUtils.getInstance().post(new RemoveArticleFromPublicationRequest(this, selectedArticleId, publicationId));
    }

    /**
     * Removes the row only when the index is inside the list and above 0, so the header at index 0
     * cannot be removed this way. notifyItemRemoved animates only that one row.
     */
    public void onRemoveArticleSuccess() {
        if (getData().size() > selectedPosition && selectedPosition > 0) {
            getData().remove(selectedPosition);
            notifyItemRemoved(selectedPosition);
        }
    }

    private static class RemoveArticleFromPublicationRequest extends BaseRequest<PublicationDetailListFragment, BaseResponse> {

        public RemoveArticleFromPublicationRequest(PublicationDetailListFragment mainObject, String articleId, String publicationId) {
            super(mainObject);
            putParam("articleId", articleId);
            putParam("publicationId", publicationId);
        }

        @Override
        protected void onSuccess(BaseResponse o) {
            // Posts a change event carrying no entity before the list is updated, so other
            // subscribers can react to the removal.
            EventBus.getDefault().post(new PublicationChangeEvent(null, 0));
            getMainObject().onRemoveArticleSuccess();
        }

        @Override
        protected void onCodeError(BaseResponse o) {
            // Shows the server's error text when the server returns an error code.
            ToastUtils.showError(o.desc);
        }

        /**
         * Network failures are dropped here without any message.
         */
        @Override
        protected void onError(String errorCode) {

        }

        @Override
        protected Class<BaseResponse> getClazz() {
            return BaseResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/publication/article_del";
        }
    }

    /**
     * Public reload. Page 0 is refetched through the detail request, which then reloads the
     * articles.
     */
    public void update() {
        pageNum = 0;
        doRequest();
    }

    @Override
    protected void onPullDown() {
        // A pull-down refetches the publication detail first, so the header and ownership are
        // refreshed before the first article page is rebuilt.
        pageNum = 0;
        doRequest();
    }

    @Override
    protected void onItemChildClick(int position, View childView) {
        super.onItemChildClick(position, childView);
        // Only header children are handled. The header row is added only after publicationEntity
        // is set, so publicationEntity is non-null here.
        if (getItemViewType(position) == 240) {
            switch (childView.getId()) {
                case R.id.order:
                    if (isSelf) {
                        gotoCreatePublication();
                    } else {
                        // An unpaid, priced publication always sends a subscribe request, whatever
                        // isTake says. For example, price 5, isPay 0, isTake 1 still sends true,
                        // so the server can answer that payment is needed and the pay dialog
                        // opens.
                        if (0 == publicationEntity.isPay
                                && publicationEntity.price > 0) {
                            HttpUtils.getInstance().post(new OrderPublicationRequest(this, publicationId, true));
                            return;
                        }
                        // In every other case the button toggles the subscription: isTake 0
                        // subscribes, and any other value unsubscribes.
                        HttpUtils.getInstance().post(new OrderPublicationRequest(this, publicationId, 0 == publicationEntity.isTake));
                    }
                    break;
                case R.id.name:
                case R.id.head_img:
                    // Only non-owners are taken to the author's detail screen.
                    if (null != publicationEntity && !isSelf) {
                        UserDetailActivity.startActivity(getActivity(), publicationEntity.userId);
                    }
                    break;
            }
        }
    }

    public void gotoCreatePublication() {
        CreatePublicationActivity.startActivity(getActivity(), publicationId, false, 61681);
    }


    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // An article opens only for the owner, or for a subscriber when the publication is free or
        // paid. For example, isTake 1 and price 0 opens it; isTake 1, price 3 and isPay 0 does
        // nothing.
        if (getItemViewType(position) == 0) {
            PublicationDetailWrapper wrapper = getData().get(position);
            if (null != wrapper && null != wrapper.article) {
                if (isSelf || (1 == publicationEntity.isTake && (0 == publicationEntity.price || 0 != publicationEntity.isPay))) {
                    ModelWebViewActivity.startActivity(getActivity(), wrapper.article.detailUrl);
                }
            }
        }
    }

    @Override
    protected void onItemLongClick(View view, int position) {
        // Long-press removal is limited to the owner and to article rows (type 0).
        if (!isSelf || 0 != getItemViewType(position)) {
            return;
        }
        PublicationDetailWrapper wrapper = getData().get(position);
        if (null != wrapper && null != wrapper.article) {
            selectedArticleId = wrapper.article.articleId;
            // Kept alongside the article id so that onRemoveArticleSuccess can remove the matching
            // row.
            this.selectedPosition = position;
            if (null != confirmDeleteDialog) {
                confirmDeleteDialog.show();
            }
        }
    }

    @Override
    protected void onPullUp() {
        // The request constructor copies pageNum, so it must be incremented before getArticles
        // builds the request.
        pageNum++;
        getArticles();
    }

    private void doRequest() {
        HttpUtils.getInstance().post(new GetPublicationDetailRequest(this, publicationId));
    }

    /**
     * Loads the publication itself. Its success is the only path that calls
     * onGetPublicationSuccess.
     */
    private static class GetPublicationDetailRequest extends BaseRequest<PublicationDetailListFragment, PublicationResponse> {

        public GetPublicationDetailRequest(PublicationDetailListFragment mainObject, String publicationId) {
            super(mainObject);
            putParam("id", publicationId);
            // Reads the fragment's user field inside the constructor, so the user must be loaded
            // before the request is created.
            if (null != getMainObject().user && !TextUtils.isEmpty(getMainObject().user.getCustomerId())) {
                putParam("userId", getMainObject().user.getCustomerId());
            }
        }

        @Override
        protected void onSuccess(PublicationResponse o) {
            if (null != o) {
                // The event is posted even when o.data is null, in which case
                // onGetPublicationSuccess returns without loading articles.
                EventBus.getDefault().post(new PublicationChangeEvent(o.data, 1));
                getMainObject().onGetPublicationSuccess(o.data);
            }
        }

        @Override
        protected void onCodeError(PublicationResponse o) {
            // Ends the pull state through pullDone, because no article request will follow to end
            // it.
            getMainObject().pullDone();
            ToastUtils.showError(o.desc);
        }

        @Override
        protected void onError(String errorCode) {
            getMainObject().pullDone();
        }

        @Override
        protected Class<PublicationResponse> getClazz() {
            return PublicationResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/publication/get";
        }
    }

    public void setHasArticle(boolean hasArticle) {
        // Skips the call when the host is finishing, detached or not a PublicationDetailActivity.
        if (getActivity() == null || getActivity().isFinishing() || !(getActivity() instanceof PublicationDetailActivity)) {
            return;
        }
        ((PublicationDetailActivity) getActivity()).setHasArticle(hasArticle);
    }

    /**
     * The header is bound from publicationEntity rather than its wrapper, which carries no
     * article. The placeholder row needs no binding.
     */
    @Override
    protected void onBind(int type, BlfViewHolder viewHolder, PublicationDetailWrapper data, int position) {
        switch (type) {
            case 240:
                initHeader((HeaderHolder) viewHolder, publicationEntity, position);
                break;
            case 241:
                break;
            default:
                initItem((ItemHolder) viewHolder, data, position);
        }

    }

    @Override
    protected BlfViewHolder getViewHolder(View v, int type) {
        // Each type maps to the holder that matches the layout chosen by getItemViewId.
        BlfViewHolder holder = null;
        switch (type) {
            case 240:
                holder = new HeaderHolder(v, this);
                break;
            case 241:
                holder = new EmptyHolder(v, this);
                break;
            default:
                holder = new ItemHolder(v, this);
        }
        return holder;
    }

    /**
     * Binds the header layout. Its description and tags start collapsed and can be expanded once
     * through the more button.
     */
    private static class HeaderHolder extends BlfViewHolder implements View.OnClickListener {

        //背景
        public View coverContainer;
        //标题
        public ImageView headImg;
        public TextView userName;
        public TextView order;

        //简介
        public ImageView cover;
        public ImageView illustration;
        public TextView title;
        public TextView desc;
        public View more;
        public View tagsContainer;
        public TextView orderNum;
        public TextView lastUpdateTime;
        public TextView tags;
        public TextView articleNum;

        //        156 ： 360
        private float rate = 0.43F;
        /**
         * Sizes the cover area to 0.43 of the screen width, close to the 156:360 ratio noted
         * above. On a 1080px-wide screen, 0.43 × 1080 = 464.4, which the cast truncates to 464.
         */
        private int imgHeight = (int) (rate * Utils.getScreenWidth());


        public HeaderHolder(View root, BaseListFragment mainObject) {
            super(root, mainObject);

            //背景
            coverContainer = root.findViewById(R.id.illustration_container);
            // Applies imgHeight as the fixed height of the illustration container, so the cover
            // keeps that ratio on every screen.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) coverContainer.getLayoutParams();
            layoutParams.height = imgHeight;
            coverContainer.setLayoutParams(layoutParams);

            //标题
            headImg = root.findViewById(R.id.head_img);
            userName = root.findViewById(R.id.name);
            order = root.findViewById(R.id.order);

            //简介
            coverContainer = root.findViewById(R.id.change_cover_container);
            cover = root.findViewById(R.id.cover);
            illustration = root.findViewById(R.id.illustration);
            title = root.findViewById(R.id.title);
            desc = root.findViewById(R.id.desc);
            more = root.findViewById(R.id.more_id_container);
            more.setOnClickListener(this);
            tagsContainer = root.findViewById(R.id.tags_container);
            orderNum = root.findViewById(R.id.order_num);
            lastUpdateTime = root.findViewById(R.id.last_update);
            tags = root.findViewById(R.id.tags);
            articleNum = root.findViewById(R.id.article_num);
        }

        /**
         * In Android's visibility constants, 8 is View.GONE and 0 is View.VISIBLE. The tap hides
         * the more button, lifts the description's line limit and shows the tags. initHeader
         * collapses both again on the next bind.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_id_container:
                    if (8 != more.getVisibility()) {
                        more.setVisibility(View.GONE);
                        desc.setMaxLines(Integer.MAX_VALUE);
                    }
                    if (0 != tagsContainer.getVisibility()) {
                        tagsContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holder for the single placeholder row added when the first page has no articles.
     */
    private static class EmptyHolder extends BlfViewHolder {

        public EmptyHolder(View root, BaseListFragment mainObject) {
            super(root, mainObject);
        }
    }

    /**
     * Holds an article row's views. isRead and dataImg are looked up from the same view id.
     */
    private static class ItemHolder extends BlfViewHolder {
        public TextView title;
        public TextView desc;
        public TextView date;
        public ImageView dataImg;
        public ImageView cover;
        public View divider;
        public View isRead;

        public ItemHolder(View root, BaseListFragment mainObject) {
            super(root, mainObject);
            title = root.findViewById(R.id.title);
            desc = root.findViewById(R.id.desc);
            date = root.findViewById(R.id.date);
            dataImg = root.findViewById(R.id.date_img);
            cover = root.findViewById(R.id.image_view);
            divider = root.findViewById(R.id.divider);
            isRead = root.findViewById(R.id.date_img);
        }
    }

    /**
     * Marks the publication as paid and refreshes the button. With isTake 1, the label then reads
     * "已订阅".
     */
    public void paySuccess() {
        publicationEntity.isPay = 1;
        dealOrderStatus();
    }

    /**
     * publicationEntity is updated only when it is set, but the event and label refresh run either
     * way.
     */
    private void orderSuccess(boolean isOrder) {
        if (null != publicationEntity) {
            publicationEntity.isTake = isOrder ? 1 : 0;
        }
        dealOrderStatus();
    }

    /**
     * Updates the header label in place when the header is on screen. If it is scrolled away,
     * initHeader rebuilds the label from the entity on the next bind. For example, isTake 1 with
     * price 6 and isPay 0 gives "待付款", isTake 1 with price 0 gives "已订阅", and isTake 0 gives "订阅".
     */
    private void dealOrderStatus() {
        EventBus.getDefault().post(new PublicationChangeEvent(this.publicationEntity, 1));

        RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
        int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == 0) {
            RecyclerView.ViewHolder holder = getRecyclerView().getChildViewHolder(getRecyclerView().getChildAt(0));
            if (holder instanceof HeaderHolder) {
                HeaderHolder headViewHolder = (HeaderHolder) holder;
                if (null != publicationEntity) {
                    headViewHolder.order.setText(
                            1 == publicationEntity.isTake
                                    ? (0 != publicationEntity.price && 0 == publicationEntity.isPay) ? "待付款" : "已订阅"
                                    : "订阅");
                }
            }
        }
    }

    /**
     * The isOrder flag picks the endpoint: subscribe when true, unsubscribe when false. The
     * payType parameter is always sent as "0".
     */
    private static class OrderPublicationRequest extends BaseRequest<PublicationDetailListFragment, PublicationOrderResponse> {

        private boolean isOrder;

        public OrderPublicationRequest(PublicationDetailListFragment mainObject, String publicationId, boolean isOrder) {
            super(mainObject);
            putParam("publicationId", publicationId);
            putParam("payType", "0");
            this.isOrder = isOrder;
        }

        @Override
        protected void onSuccess(PublicationOrderResponse o) {
            if (isOrder) {
                // On a subscribe, a non-zero data value means the subscription took effect. Zero
                // means payment is needed, so the pay dialog opens while isTake stays unchanged
                // locally.
                if (0 != o.data) {
                    getMainObject().orderSuccess(isOrder);
                } else {
                    getMainObject().getPublicationCode();
                }
            } else {
                getMainObject().orderSuccess(isOrder);

            }
        }

        @Override
        protected void onCodeError(PublicationOrderResponse o) {
            // Server error codes on subscribe or unsubscribe show the server's text. Network
            // errors below are dropped.
            ToastUtils.showError(o.desc);
        }

        @Override
        protected void onError(String errorCode) {

        }

        @Override
        protected Class<PublicationOrderResponse> getClazz() {
            return PublicationOrderResponse.class;
        }

        @Override
        protected String getUrl() {
            return isOrder ? "/zi/publication/add_subscribe" : "/zi/publication/my_subscribe_del";
        }
    }

    /**
     * Marks the visible header as pending payment and shows the pay dialog. The charge itself is
     * requested only when the dialog's submit is tapped.
     */
    private void getPublicationCode() {
        RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
        int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == 0) {
            RecyclerView.ViewHolder holder = getRecyclerView().getChildViewHolder(getRecyclerView().getChildAt(0));
            if (holder instanceof HeaderHolder) {
                HeaderHolder headViewHolder = (HeaderHolder) holder;
                if (null != publicationEntity) {
                    headViewHolder.order.setText("待付款");
                }
            }
        }

        if (null != payDialog) {
            payDialog.show();
        }
    }

    /**
     * A null entity ends the load here, leaving the list untouched.
     */
    public void onGetPublicationSuccess(PublicationEntity data) {
        if (null == data) {
            return;
        }
        // Ownership is decided by comparing the publication's userId with the logged-in customer
        // id.
        if (null != user && !TextUtils.isEmpty(data.userId) && data.userId.equals(user.getCustomerId())) {
            isSelf = true;
        }
        // Must be set before getArticles, because its response adds the header row, whose binding
        // and click handling read this field.
        publicationEntity = data;
        getArticles();
        ((PublicationDetailActivity) getActivity()).getFreeArticle(data, isSelf);
    }

    /**
     * The header row always sits at position 0, so the position argument is not used.
     */
    private void initHeader(HeaderHolder holder, PublicationEntity data, int position) {
        // Recycled headers may still be expanded, so every bind restores the four-line description
        // and visible more button, and hides the tags further down.
        if (holder.more.getVisibility() != View.VISIBLE) {
            holder.more.setVisibility(View.VISIBLE);
            holder.desc.setMaxLines(4);
        }

        // The owner sees a gray "编辑" button, which leads to gotoCreatePublication. Others see the
        // blue subscribe button, with the same three-way label as dealOrderStatus.
        if (isSelf) {
            holder.order.setBackgroundResource(R.drawable.shape_round_corner_bg_light_gray);
            holder.order.setTextColor(getResources().getColor(R.color.color_D0D3D9));
            holder.order.setText("编辑");
        } else {
            holder.order.setBackgroundResource(R.drawable.shape_round_corner_bg_blue);
            holder.order.setTextColor(Color.WHITE);
            holder.order.setText(
                    1 == data.isTake
                            ? (0 != publicationEntity.price && 0 == publicationEntity.isPay) ? "待付款" : "已订阅"
                            : "订阅");
        }

        if (holder.tagsContainer.getVisibility() != View.GONE) {
            holder.tagsContainer.setVisibility(View.GONE);
        }

        String title = data.title;
        holder.title.setText(TextUtils.isEmpty(title) ? "" : title);

        // Falls back to the fixed text "暂无描述" when the publication has no description.
        if (!TextUtils.isEmpty(data.desc)) {
            holder.desc.setText(data.desc);
        } else {
            holder.desc.setText("暂无描述");
        }

        // Cover and illustration each fall back to a bundled drawable when their URL is empty, so
        // a recycled header does not keep an old image.
        String imgUrl = data.coverUrl;
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageUtils.loadImg(imgUrl, holder.cover);
        } else {
            holder.cover.setImageResource(R.drawable.png_create_publication_cover);
        }

        imgUrl = data.illustration;
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageUtils.loadImg(imgUrl, holder.illustration);
        } else {
            holder.illustration.setImageResource(R.drawable.png_create_publication_bg);
        }

        String headImgUrl = data.headImgUrl;
        if (!TextUtils.isEmpty(headImgUrl)) {
            ImageUtils.loadImg(headImgUrl, holder.headImg);
        }

        int price = data.price;
        if (0 != price) {
            String.valueOf(price);
        }

        holder.userName.setText(TextUtils.isEmpty(data.nickname) ? "" : data.nickname);
        holder.articleNum.setText(String.valueOf(data.articleCount));
        holder.orderNum.setText(String.valueOf(data.orderCount));

        // Both ASCII and full-width commas become "、". For example, "a,b，c" becomes "a、b、c".
        String tags = data.keywords;
        tags = !TextUtils.isEmpty(tags) ?
                tags.replaceAll(",", "、")
                        .replaceAll("，", "、")
                : "";
        holder.tags.setText(tags);

        holder.lastUpdateTime.setText(sdf.format(data.updateTime));
    }

    /**
     * Rows without an article are left as they are.
     */
    private void initItem(ItemHolder holder, PublicationDetailWrapper data, int position) {
        if (null == data || null == data.article) {
            return;
        }

        // Holders are recycled, so both branches set padding and divider visibility explicitly.
        // The last index counts the header row too, so with a header and three articles, index 3
        // gets maxPadding and no divider.
        if (position == getData().size() - 1) {
            if (holder.itemView.getPaddingBottom() != maxPadding) {
                holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), maxPadding);
            }
            if (holder.divider.getVisibility() != View.GONE) {
                holder.divider.setVisibility(View.GONE);
            }
        } else {
            if (holder.itemView.getPaddingBottom() != minPadding) {
                holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), minPadding);
            }
            if (holder.divider.getVisibility() != View.VISIBLE) {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        String title = data.article.title;
        holder.title.setText(TextUtils.isEmpty(title) ? "" : title);

        String desc = data.article.desc;
        holder.desc.setText(TextUtils.isEmpty(desc) ? "" : desc);

        String date = data.article.firstPublicTimeStr;
        holder.date.setText(TextUtils.isEmpty(date) ? "" : date);

        // Image choice goes coverUrl first, then illustration, and hides the image view when
        // neither is set.
        String coverUrl = data.article.coverUrl;
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = data.article.illustration;
            if (!TextUtils.isEmpty(coverUrl)) {
                if (holder.cover.getVisibility() != View.VISIBLE) {
                    holder.cover.setVisibility(View.VISIBLE);
                }
                ImageUtils.loadImg(coverUrl, holder.cover);
            } else {
                if (holder.cover.getVisibility() != View.GONE) {
                    holder.cover.setVisibility(View.GONE);
                }
                holder.cover.setImageResource(R.drawable.png_create_publication_cover);
            }

        } else {
            if (holder.cover.getVisibility() != View.VISIBLE) {
                holder.cover.setVisibility(View.VISIBLE);
            }
            ImageUtils.loadImg(coverUrl, holder.cover);
        }

        // Shows the new-article marker when the article was first published after the last
        // recorded visit. With lastVisitTime 0, every article with a positive firstPublicTime is
        // marked.
        if (data.article.firstPublicTime > lastVisitTime) {
            if (holder.isRead.getVisibility() != View.VISIBLE) {
                holder.isRead.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.isRead.getVisibility() != View.GONE) {
                holder.isRead.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected int getItemViewId(int type) {
        // Any type other than 240 and 241 uses the article row layout, which matches the default
        // branches in getViewHolder and onBind.
        switch (type) {
            case 240:
                return R.layout.layout_fragment_edit_publication_list_header;
            case 241:
                return R.layout.layout_fragment_articles_in_publication_list_empty;
            default:
                return R.layout.layout_fragment_articles_in_publication_list_item;
        }
    }

    /**
     * Returns the channel choice as 1 by default or 11 after the ali container is tapped.
     */
    public int getPayType() {
        return payType;
    }

    private void onGetPayCodeSuccess(String payCode) {
        // Hands the charge JSON produced by GetPublicationPayCodeRequest to the Pingpp SDK along
        // with the host activity.
        Pingpp.createPayment(getActivity(), payCode);
    }

    /**
     * Requests a charge for this publication, with the author's userId as recipient, the
     * publication price as amount, and the publication id as payId.
     */
    private static class GetPublicationPayCodeRequest extends BaseRequest<PublicationDetailListFragment, ObjectResponse> {

        public GetPublicationPayCodeRequest(PublicationDetailListFragment mainObject, String toUserId, int payType, int amount, String payId) {
            super(mainObject);
            putParam("touserId", toUserId);
            putParam("channel", payType == 11 ? "alipay" : "wx");
            putParam("amount", amount);
            putParam("payId", payId);

        }

        @Override
        protected void onSuccess(ObjectResponse o) {
            // Serializes the untyped data object back to a JSON string with Gson, because
            // createPayment takes the charge as a string.
            String payCode = JsonParser.GSON.toJson(o.data);
            ((PublicationDetailListFragment) getMainObject()).onGetPayCodeSuccess(payCode);
        }

        @Override
        protected void onCodeError(ObjectResponse o) {
            ToastUtils.showError(o.desc);
        }

        @Override
        protected void onError(String errorCode) {

        }

        @Override
        protected Class<ObjectResponse> getClazz() {
            return ObjectResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/pingpay/reward_pub";
        }
    }

    private void getArticles() {
        HttpUtils.getInstance().post(new GetPublicationArticlesRequest(this, publicationId));
    }

    /**
     * Copies the fragment's pageNum when it is built, so the response is handled against the page
     * actually requested even if the fragment's counter changes in between.
     */
    private static class GetPublicationArticlesRequest extends BaseRequest<PublicationDetailListFragment, ArticlesResponse> {
        private String publicationId;
        private int pageNum;

        public GetPublicationArticlesRequest(PublicationDetailListFragment mainObject, String publicationId) {
            super(mainObject);
            putParam("publicationId", publicationId);
            this.publicationId = publicationId;
            this.pageNum = getMainObject().pageNum;
            putParam("pageNum", pageNum);
            // Requests pages of 20 articles.
            putParam("pageSize", "20");

        }

        @Override
        protected void onSuccess(ArticlesResponse o) {
            // Records the visit time on any successful response, even one without rows.
            // lastVisitTime itself is not updated until initViews runs again.
            SharedPreferenceUtil.getInstance().putLong("zi.log.p_" + publicationId, System.currentTimeMillis());

            getMainObject().pullDone();
            if (null == o || null == o.data || null == o.data.rows) {
                return;
            }

            // Load-more stays enabled while a later page exists. With totalPage 3, pageNum 0 gives
            // 1 < 3 (enabled), and pageNum 2 gives 3 < 3 (disabled).
            if (o.data.pageNum + 1 < o.data.totalPage) {
                getMainObject().setRefreshEnabled(true);
            } else {
                getMainObject().setRefreshEnabled(false);
            }

            // A first page replaces the whole list and starts it with the header wrapper, keeping
            // the header at index 0 for the other methods.
            if (pageNum == 0) {
                getMainObject().setHasArticle(o.data.rows.size() != 0);
                if (getMainObject().getData().size() != 0) {
                    getMainObject().getData().clear();
                }
                PublicationDetailWrapper wrapper = new PublicationDetailWrapper();
                wrapper.type = 240;
                getMainObject().addData(wrapper);
            }

            int articleSize = o.data.rows.size();
            // The placeholder is added only when the first page is empty. An empty later page adds
            // nothing.
            if (pageNum != 0 || articleSize != 0) {
                for (int i = 0; i < o.data.rows.size(); i++) {
                    PublicationDetailWrapper wrapper = new PublicationDetailWrapper();
                    wrapper.article = o.data.rows.get(i);
                    getMainObject().addData(wrapper);
                }
            } else {
                PublicationDetailWrapper wrapper = new PublicationDetailWrapper();
                wrapper.type = 241;
                getMainObject().addData(wrapper);
            }

            getMainObject().notifyDataSetChanged();

        }

        @Override
        protected void onCodeError(ArticlesResponse o) {
            restorePageNum();
            getMainObject().pullDone();
        }

        @Override
        protected void onError(String errorCode) {
            restorePageNum();
            getMainObject().pullDone();
        }

        /**
         * Steps the counter back only when this request advanced it and the fragment is still on
         * that page. For example, if page 2 fails, pageNum goes from 2 to 1 and the next pull-up
         * retries page 2. After a reset to 0 in between, nothing changes.
         */
        private void restorePageNum() {
            if (pageNum > 0 && getMainObject().pageNum == pageNum) {
                getMainObject().pageNum--;
            }
        }

        @Override
        protected Class<ArticlesResponse> getClazz() {
            return ArticlesResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/publication/pub_artilce";
        }
    }

    /**
     * Sets the header illustration's vertical offset through a zero-duration animator, so it jumps
     * at once. It does nothing when the header is not on screen or the offset is already equal.
     */
    public void dealIllustration(int translationY) {
        RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
        int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == 0) {
            RecyclerView.ViewHolder holder = getRecyclerView().getChildViewHolder(getRecyclerView().getChildAt(0));
            if (holder instanceof HeaderHolder) {
                HeaderHolder headViewHolder = (HeaderHolder) holder;
                if (translationY != headViewHolder.illustration.getTranslationY()) {
                    ObjectAnimator.ofFloat(headViewHolder.illustration, "translationY", headViewHolder.illustration.getTranslationY(), translationY).setDuration(0).start();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any open dialog before the fragment goes away.
        if (null != payDialog && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        if (null != confirmDeleteDialog && confirmDeleteDialog.isShowing()) {
            confirmDeleteDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Channel taps record payType and show only the tapped channel's mark. Submit closes the
        // dialog and requests a charge with the current choice.
        switch (v.getId()) {
            case R.id.we_chat_container:
                payType = 1;
                if (0 != weChat.getVisibility()) {
                    weChat.setVisibility(View.VISIBLE);
                }
                if (View.GONE != ali.getVisibility()) {
                    ali.setVisibility(View.GONE);
                }
                break;
            case R.id.ali_container:
                payType = 11;
                if (0 != ali.getVisibility()) {
                    ali.setVisibility(View.VISIBLE);
                }
                if (View.GONE != weChat.getVisibility()) {
                    weChat.setVisibility(View.GONE);
                }
                break;
            case R.id.submit:
                if (null != payDialog && payDialog.isShowing()) {
                    payDialog.dismiss();
                }
                // Reads the author's userId and price from publicationEntity, which is set by the
                // time the pay dialog can be opened from the header.
                HttpUtils.getInstance().post(new GetPublicationPayCodeRequest(this, publicationEntity.userId, payType, publicationEntity.price, publicationId));
                break;
            default:
                break;
        }
    }
}
