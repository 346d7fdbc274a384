/*
 * Shows the user's notification feed as a paged list in which each row groups one or more notices
 * of a single kind, such as comments, mentions, favourites, follows, tips, editorial picks, topic
 * inclusions and publication reviews or subscriptions. Rows are added to the list only by database
 * reads in getDBData. The network request stores fresh notices through InsertDynamicDBRequest and
 * then rereads page 0, so the server reaches the screen only by way of the local database. A row's
 * type string picks its view type, which then picks its layout, holder and bind method. EventBus
 * events trigger reloads and the publication flow, so the fragment registers in onCreate and
 * unregisters in onDestroy.
 */
package com.calmevel.zilihj.component.light.messagepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.light.commen.AddCommentActivity;
import com.calmevel.zilihj.component.light.commen.NewPayTipsActivity;
import com.calmevel.zilihj.component.light.commen.NewReadersActivity;
import com.calmevel.zilihj.component.light.publication.CreatePublicationActivity;
import com.calmevel.zilihj.component.light.publication.PublicationDetailActivity;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.Dynamic;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.database.request.GetDynamicDBRequest;
import com.calmevel.zilihj.database.request.InsertDynamicDBRequest;
import com.calmevel.zilihj.event.DynamicEvent;
import com.calmevel.zilihj.event.MessageBeSeen;
import com.calmevel.zilihj.event.RealNameSuccessEvent;
import com.calmevel.zilihj.event.UserLogoutEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.DynamicResponse;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The rows are DynamicEntity objects whose type string decides how they look and whose data list
 * holds the grouped Dynamic notices; most bind and click code reads only data.get(0).
 */
public class LightMessageDynamicFragment extends BaseListFragment<DynamicEntity>  {
    /**
     * Returned for any type string not matched in getItemViewType; such rows get UnSupportedHolder
     * and the activity_empty layout and are never bound.
     */
    private static final int TYPE_UNSUPPORTED = -1;
    /**
     * Zero-based index of the last database page read. Pull-up increments it before reading, and
     * any page-0 read resets it; for example after two pull-ups it is 2 and the read starts at
     * offset 40.
     */
    private int pageNum = 0;
    /**
     * Page size for database reads; GetNetDynamicRequest sends its own literal "20", so the two
     * must be changed together to stay equal.
     */
    private final int pageSize = Integer.parseInt("20");
    /**
     * Type string of the placeholder row added when page 0 of the database is empty.
     */
    private static final String EMPTY = "EMPTY";

    /**
     * The noticeId of the first notice in the first row of the latest non-empty page-0 read. It
     * stays null until such a read; GetNetDynamicRequest sends it as a parameter and passes it on
     * to InsertDynamicDBRequest.
     */
    private String noticeId;
    /**
     * Loaded in initViews; its isPublication flag decides whether the permission row is added, and
     * RealNameSuccessEvent sets isReal on it.
     */
    private User user;
    /**
     * Type string of the synthetic row placed at index 0 for publication users; getItemViewType
     * maps it to TYPE_PUBLICATION_PERMISSION.
     */
    private static final String PUBLICATION_PERMISSION_EMPTY = "PE";

    /**
     * View type codes shared by getItemViewType, getViewHolder, getItemViewId and onBind; the
     * values must stay distinct from each other and from TYPE_UNSUPPORTED.
     */
    private static final int TYPE_COMMENT = 0x1;
    private static final int TYPE_COMMENT_AT = 0x2;
    private static final int TYPE_FAVORITE = 0x3;
    private static final int TYPE_FOLLOW = 0x4;
    private static final int TYPE_IN_TOPIC = 0x5;
    private static final int TYPE_EDIT_OFFER = 0x6;
    private static final int TYPE_EMPTY = 0x7;
    private static final int TYPE_PAY_TIPS = 0x8;
    private static final int TYPE_PUBLICATION_VERIFY = 0x9;
    private static final int TYPE_PUBLICATION_ORDER = 0xa;
    private static final int TYPE_PUBLICATION_PERMISSION = 0xb;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the @Subscribe methods below receive events; onDestroy unregisters to keep the
        // bus from holding on to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Maps a row's type string to a view type, checking the placeholder type first; for example
     * "comment_at" gives TYPE_COMMENT_AT (2) and an unknown string such as "like" gives
     * TYPE_UNSUPPORTED.
     */
    @Override
    protected int getItemViewType(int position) {
        String type = getData().get(position).type;
        if (!TextUtils.isEmpty(type) && EMPTY.equals(type)) {
            return TYPE_EMPTY;
        }

        switch (type) {
            case "comment_at":
                return TYPE_COMMENT_AT;
            case "comment":
                return TYPE_COMMENT;
            case "favorite_article":
                return TYPE_FAVORITE;
            case "follower":
                return TYPE_FOLLOW;
            case "in_topic":
                return TYPE_IN_TOPIC;
            case "pay_article":
                return TYPE_PAY_TIPS;
            case "selection_article":
                return TYPE_EDIT_OFFER;
            case "publication_pass":
                return TYPE_PUBLICATION_VERIFY;
            case "publication_user":
                return TYPE_PUBLICATION_ORDER;
            case PUBLICATION_PERMISSION_EMPTY:
                return TYPE_PUBLICATION_PERMISSION;
            default:
                return TYPE_UNSUPPORTED;
        }
    }

    /**
     * Comment and mention rows share CommentHolder, and the permission row reuses EmptyHolder
     * because it binds nothing; its different look comes from getItemViewId.
     */
    @Override
    protected BlfViewHolder getViewHolder(View view, int viewType) {
        switch (viewType) {
            case TYPE_COMMENT:
            case TYPE_COMMENT_AT:
                return new CommentHolder(view, this);
            case TYPE_FAVORITE:
                return new FavoriteHolder(view, this);
            case TYPE_FOLLOW:
                return new FollowersHolder(view, this);
            case TYPE_IN_TOPIC:
                return new InTopicHolder(view, this);
            case TYPE_EDIT_OFFER:
                return new EditOfferHolder(view, this);
            case TYPE_EMPTY:
                return new EmptyHolder(view, this);
            case TYPE_PAY_TIPS:
                return new PayHolder(view, this);
            case TYPE_PUBLICATION_VERIFY:
                return new PublicationHolder(view, this);
            case TYPE_PUBLICATION_ORDER:
                return new PublicationOrderHolder(view, this);
            case TYPE_PUBLICATION_PERMISSION:
                return new EmptyHolder(view, this);
            default:
                return new UnSupportedHolder(view, this);
        }
    }

    /**
     * Each cast relies on getViewHolder having built the matching holder for the same view type;
     * the flag passed for comments is true and for mentions false, which selects the title text.
     */
    @Override
    protected void onBind(int viewType, BlfViewHolder holder, DynamicEntity entity, int position) {
        // A malformed item is left unbound instead of crashing the list.
        switch(viewType) {
            case TYPE_FAVORITE:
                try {
                    initFavorite((FavoriteHolder) holder, entity);
                } catch (Exception e) {
                }
                break;
            case TYPE_PAY_TIPS:
                try {
                    initPay((PayHolder) holder, entity);
                } catch (Exception e) {
                }
                break;
            case TYPE_FOLLOW:
                try {
                    initFollowers((FollowersHolder) holder, entity);
                } catch (Exception e) {
                }
                break;
            case TYPE_COMMENT:
                try {
                    initCommentOrCommentAt((CommentHolder) holder, entity, true);
                } catch (Exception e) {
                }
                break;
            case TYPE_COMMENT_AT:
                try {
                    initCommentOrCommentAt((CommentHolder) holder, entity, false);
                } catch (Exception e) {
                }
                break;
            case TYPE_EDIT_OFFER:
                try {
                    initEditOffer((EditOfferHolder) holder, entity);
                } catch (Exception e) {
                }
                break;
            case TYPE_IN_TOPIC:
                try {
                    initInTopic((InTopicHolder) holder, entity);
                } catch (Exception e) {
                }
                break;
            case TYPE_PUBLICATION_ORDER:
                try {
                    initPublicationOrder((PublicationOrderHolder) holder, entity);
                } catch (Exception e) {
                }
                break;
            case TYPE_PUBLICATION_VERIFY:
                try {
                    initPublication((PublicationHolder) holder, entity);
                } catch (Exception e) {
                }
                break;
            // The permission, placeholder and unsupported rows show static layouts with no data to
            // bind.
            case TYPE_PUBLICATION_PERMISSION:
                break;
            case TYPE_UNSUPPORTED:
            case TYPE_EMPTY:
                break;
        }
    }

    /**
     * Comment and mention share one layout, and any view type not listed falls back to
     * activity_empty.
     */
    @Override
    protected int getItemViewId(int viewType) {
        switch (viewType) {
            case TYPE_FAVORITE:
                return R.layout.fragment_light_dynamic_list_item_favorite;
            case TYPE_PAY_TIPS:
                return R.layout.fragment_light_dynamic_list_item_pay;
            case TYPE_FOLLOW:
                return R.layout.fragment_light_dynamic_list_item_new_readers;
            case TYPE_COMMENT:
            case TYPE_COMMENT_AT:
                return R.layout.fragment_light_dynamic_list_item_new_comment;
            case TYPE_EDIT_OFFER:
                return R.layout.fragment_light_dynamic_list_item_in_edit_offer;
            case TYPE_IN_TOPIC:
                return R.layout.fragment_light_dynamic_list_item_in_topic;
            case TYPE_PUBLICATION_VERIFY:
                return R.layout.fragment_light_dynamic_list_item_publication;
            case TYPE_PUBLICATION_ORDER:
                return R.layout.fragment_light_dynamic_list_item_publication_order;
            case TYPE_PUBLICATION_PERMISSION:
                return R.layout.fragment_light_me_publication_item_empty;
            case TYPE_EMPTY:
                return R.layout.fragment_light_dynamic_list_item_empty;
        }
        return R.layout.activity_empty;
    }

    @Override
    protected void initViews() {

        // The user must be loaded before any getDBData callback, since that callback reads
        // user.isPublication.
        user = DBUtils.getInstance().getUser();
        initDialog();

        // These child ids are routed to onItemChildClick whichever row layout contains them.
        setOnItemChildClickListener(R.id.content_before);
        setOnItemChildClickListener(R.id.content_after);
        setOnItemChildClickListener(R.id.article_cover);
        setOnItemChildClickListener(R.id.publication_cover);
        setOnItemChildClickListener(R.id.create_publication);

    }

    /**
     * On an empty list the cached page 0 is shown first, and because isFirstEnter is true the
     * database callback then starts the network refresh; a list that already has rows goes
     * straight to the network.
     */
    public void firstEnter() {
        if (getData() != null && getData().size() == 0) {
            getDBData(0, true);
        } else {
            doRequest();
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // The view type is derived again from the row at this position; each branch reads the
        // row's first notice or passes the whole notice group.
        switch (getItemViewType(position)) {
            case TYPE_COMMENT:
            case TYPE_COMMENT_AT:
                // The comment screen gets the article id and the operator id of the first notice
                // in the group.
                Article article = new Article();
                article.articleId = getData().get(position).data.get(0).articleId;
                article.customerId = getData().get(position).data.get(0).operatorId;
                AddCommentActivity.startActivity(getActivity(), article);
                break;
            case TYPE_FAVORITE:
                ModelWebViewActivity.startActivity(getActivity(), getData().get(position).data.get(0).articleDetailUrl);
                break;
            case TYPE_FOLLOW:
                NewReadersActivity.startActivity(getActivity(), getData().get(position).data);
                break;
            case TYPE_IN_TOPIC:
                ModelWebViewActivity.startActivity(getActivity(), getData().get(position).data.get(0).articleDetailUrl);
                break;
            case TYPE_EDIT_OFFER:
                ModelWebViewActivity.startActivity(getActivity(), getData().get(position).data.get(0).articleDetailUrl);
                break;
            case TYPE_PAY_TIPS:
                NewPayTipsActivity.startActivity(getActivity(), getData().get(position).data);
                break;

        }
    }

    @Override
    protected void onItemChildClick(int position, View view) {
        // Handled before the data check because the permission row that holds this button has no
        // notices.
        if (view.getId() == R.id.create_publication) {
            CreatePublicationActivity.startActivity(getActivity());
            return;
        }

        // Rows with a null or empty notice list ignore child clicks.
        if (getData().get(position) == null || getData().get(position).data == null || getData().get(position).data.size() == 0) {
            return;
        }

        // Every child click acts on the first notice of the group.
        Dynamic dynamic = getData().get(position).data.get(0);

        switch (view.getId()) {
            case R.id.publication_cover:
                PublicationDetailActivity.startActivity(getActivity(), dynamic.publicationId);
                break;
            case R.id.article_cover:
                ModelWebViewActivity.startActivity(getActivity(), dynamic.articleDetailUrl);
                break;
            case R.id.content_before:
            case R.id.content_after:
                NewReadersActivity.startActivity(getActivity(), getData().get(position).data);
                break;
        }
    }

    /**
     * Restarts paging and re-enables pull-up, which an earlier short or empty page may have turned
     * off; the network callbacks then reload page 0 from the database.
     */
    @Override
    protected void onPullDown() {
        pageNum = 0;
        setPullUpEnabled(true);
        doRequest();
    }

    /**
     * Reads the next database page, for example pageNum 1 reads from offset 20.
     */
    @Override
    protected void onPullUp() {
        pageNum++;
        getDBData(pageNum * pageSize, false);
    }

    /**
     * Scrolls the list back to its first row, doing nothing before the layout manager exists.
     */
    public void onDoubleClick() {
        if (getLayoutManager() != null) {
            getLayoutManager().smoothScrollToPosition(getRecyclerView(), null, 0);
        }
    }

    private void doRequest() {
        // The request reads noticeId when it is constructed, so the value sent is whichever one
        // the last page-0 read left.
        HttpUtils.getInstance().post(new GetNetDynamicRequest(this));
    }

    @Subscribe
    public void onEvent(UserLogoutEvent event) {
    }

    /**
     * Marks the cached user as real-named and opens the publication creation screen with fixed
     * arguments, but only while this fragment is visible.
     */
    @Subscribe
    public void onEvent(RealNameSuccessEvent event) {
        user.isReal = 1;
        if (isVisible()) {
            CreatePublicationActivity.startActivity(getActivity(), null, true, 61681);
        }
    }

    /**
     * Reloads page 0 from the database only, without a network request.
     */
    @Subscribe
    public void onEvent(DynamicEvent event) {
        getDBData(0, true);
    }

    private void initDialog() {
    }

    /**
     * Reads pageSize rows from the database at the given offset; page 0 replaces the list, later
     * pages are appended, and when isFirstEnter is true the network refresh starts afterwards.
     */
    private void getDBData(final int offset, final boolean isFirstEnter) {
        DBUtils.getInstance().post(new GetDynamicDBRequest(offset, pageSize) {
            @Override
            protected void onSuccess(ArrayList<DynamicEntity> list) {
                // Ends any running pull indicator whatever the read returned.
                LightMessageDynamicFragment.this.pullDone();

                if (list != null && list.size() > 0) {
                    // When the list already holds exactly as many rows as this read returned, the
                    // list is left untouched; on first entry the network refresh still starts
                    // before returning.
                    if (LightMessageDynamicFragment.this.getData().size() == list.size()) {
                        if (isFirstEnter) {
                            doRequest();
                        }
                        return;
                    }

                    // A page that read fewer notices than pageSize is the last one. Groups merge
                    // neighbours, so a full page can give fewer than pageSize rows.
                    if (rowCount < pageSize) {
                        LightMessageDynamicFragment.this.setPullUpEnabled(false);
                    }

                    // Remembers the newest noticeId for the next network request; a row whose data
                    // list is empty would throw here.
                    if (offset == 0) {
                        noticeId = list.get(0).data.get(0).noticeId;
                    }

                    // Page 0 replaces the list and restarts paging, and later pages are appended.
                    if (offset == 0) {
                        pageNum = 0;
                        LightMessageDynamicFragment.this.getData().clear();
                    }
                    LightMessageDynamicFragment.this.addAll(list);

                    // The permission row is added after the page-0 rows so that index 0 puts it
                    // above them.
                    if (offset == 0 && user.isPublication == 1) {
                        DynamicEntity permission = new DynamicEntity();
                        permission.type = PUBLICATION_PERMISSION_EMPTY;
                        LightMessageDynamicFragment.this.getData().add(0, permission);
                    }
                    LightMessageDynamicFragment.this.notifyDataSetChanged();
                } else if (pageNum == 0) {
                    LightMessageDynamicFragment.this.getData().clear();

                    DynamicEntity empty = new DynamicEntity();
                    empty.type = EMPTY;
                    LightMessageDynamicFragment.this.getData().add(empty);

                    if (user.isPublication == 1) {
                        DynamicEntity permission = new DynamicEntity();
                        permission.type = PUBLICATION_PERMISSION_EMPTY;
                        LightMessageDynamicFragment.this.getData().add(0, permission);
                    }
                    LightMessageDynamicFragment.this.notifyDataSetChanged();
                    LightMessageDynamicFragment.this.setPullUpEnabled(false);
                }

                // Network refresh follows the cached rows only on first entry; the network
                // callbacks call this method with isFirstEnter false, so the two never loop.
                if (isFirstEnter) {
                    doRequest();
                }
            }

            // A failed database read still triggers the network refresh on first entry.
            @Override
            protected void onError(String error) {
                LightMessageDynamicFragment.this.pullDone();
                if (isFirstEnter) {
                    doRequest();
                }
            }
        });
    }

    /**
     * Builds the title from the operator names: one gives "A 喜欢了你的文章", two give "A 和 B 喜欢了你的文章",
     * and three or more give "A 等 3 位读者喜欢了你的文章".
     */
    private void initFavorite(FavoriteHolder holder, DynamicEntity entity) {
        if (entity == null) {
            return;
        }

        if (entity.data == null || entity.data.size() == 0) {
            return;
        }

        int count = entity.data.size();

        StringBuilder firstHalf = new StringBuilder();

        if (count == 1) {
            firstHalf.append(entity.data.get(0).operatorName).append(" ");
        } else if (count == 2) {
            firstHalf.append(entity.data.get(0).operatorName).append(" 和 ").append(entity.data.get(1).operatorName).append(" ");
        } else {
            firstHalf.append(entity.data.get(0).operatorName).append(" 等 ").append(count).append(" ").append("位读者");
        }
        firstHalf.append("喜欢了你的文章");
        holder.title.setText(firstHalf.toString());

        // Passes the time elapsed in milliseconds since the first notice's operatorTime to
        // Utils.timeToDay.
        holder.date.setText(Utils.timeToDay(System.currentTimeMillis() - entity.data.get(0).operatorTime));

        holder.content.setText(entity.data.get(0).articleTitle);
        // Without a cover URL the square logo drawable is shown instead.
        if (TextUtils.isEmpty(entity.data.get(0).articleCoverUrl)) {
            holder.cover.setImageDrawable(getResources().getDrawable(R.drawable.svg_icon_logo_square));
        } else {
            ImageUtils.loadImg(entity.data.get(0).articleCoverUrl, holder.cover);
        }

        holder.imagesView.setData(entity.data, false);

    }

    /**
     * Same shape as initFavorite but with the tipping text; for example two tippers give "A 和 B
     * 赞赏了你的文章".
     */
    private void initPay(PayHolder holder, DynamicEntity entity) {
        if (entity == null) {
            return;
        }

        if (entity.data == null || entity.data.size() == 0) {
            return;
        }

        int count = entity.data.size();

        StringBuilder firstHalf = new StringBuilder();

        if (count == 1) {
            firstHalf.append(entity.data.get(0).operatorName).append(" ");
        } else if (count == 2) {
            firstHalf.append(entity.data.get(0).operatorName).append(" 和 ").append(entity.data.get(1).operatorName).append(" ");
        } else {
            firstHalf.append(entity.data.get(0).operatorName).append(" 等 ").append(count).append(" ").append("位读者");
        }
        firstHalf.append("赞赏了你的文章");
        holder.title.setText(firstHalf.toString());

        holder.date.setText(Utils.timeToDay(System.currentTimeMillis() - entity.data.get(0).operatorTime));
        holder.content.setText(entity.data.get(0).articleTitle);

        if (TextUtils.isEmpty(entity.data.get(0).articleCoverUrl)) {
            holder.cover.setImageDrawable(getResources().getDrawable(R.drawable.svg_icon_logo_square));
        } else {
            ImageUtils.loadImg(entity.data.get(0).articleCoverUrl, holder.cover);
        }

        holder.imagesView.setData(entity.data, true);

    }

    /**
     * The title comes from a string resource formatted with the notice count, and the summary
     * sentence below follows the same one, two or more pattern, for example "A 等 5 个用户关注了你".
     */
    private void initFollowers(FollowersHolder holder, DynamicEntity entity) {
        if (entity == null) {
            return;
        }

        if (entity.data == null || entity.data.size() == 0) {
            return;
        }

        int count = entity.data.size();
        holder.title.setText(getResources().getString(R.string.you_have_x_new_readers, count));
        holder.imagesView.setData(entity.data, false);

        holder.date.setText(Utils.timeToDay(System.currentTimeMillis() - entity.data.get(0).operatorTime));

        StringBuilder firstHalf = new StringBuilder();

        if (count == 1) {
            firstHalf.append(entity.data.get(0).operatorName).append(" 关注了你");
        } else if (count == 2) {
            firstHalf.append(entity.data.get(0).operatorName).append(" 和 ").append(entity.data.get(1).operatorName).append(" 关注了你");
        } else {
            firstHalf.append(entity.data.get(0).operatorName).append(" 等 ").append(count).append(" 个用户关注了你");
        }
        // This text view is the content_before child, so tapping it opens the new readers screen
        // through onItemChildClick.
        holder.textView.setText(firstHalf.toString());
    }

    /**
     * The title resource is chosen by isComment and formatted with the notice count; the cover,
     * article title and time all come from the first notice, while the comments view gets the
     * whole group.
     */
    private void initCommentOrCommentAt(CommentHolder holder, DynamicEntity entity, boolean isComment) {
        if (entity == null) {
            return;
        }

        if (entity.data == null || entity.data.size() == 0) {
            return;
        }

        int count = entity.data.size();
        holder.title.setText(isComment ? getResources().getString(R.string.you_have_x_new_comment, count) : getResources().getString(R.string.you_have_x_new_comment_at, count));

        if (TextUtils.isEmpty(entity.data.get(0).articleCoverUrl)) {
            holder.cover.setImageDrawable(getResources().getDrawable(R.drawable.svg_icon_logo_square));
        } else {
            ImageUtils.loadImg(entity.data.get(0).articleCoverUrl, holder.cover);
        }

        holder.content.setText(entity.data.get(0).articleTitle);
        holder.date.setText(Utils.timeToDay(System.currentTimeMillis() - entity.data.get(0).operatorTime));
        holder.commentsView.setData(entity.data);
    }

    /**
     * Shows a fixed title and only the first notice's article title and cover.
     */
    private void initEditOffer(EditOfferHolder holder, DynamicEntity entity) {
        if (entity == null) {
            return;
        }

        if (entity.data == null || entity.data.size() == 0) {
            return;
        }

        holder.title.setText("你的文章已被选入『编辑选荐』");

        holder.content.setText(entity.data.get(0).articleTitle);

        if (TextUtils.isEmpty(entity.data.get(0).articleCoverUrl)) {
            holder.cover.setImageDrawable(getResources().getDrawable(R.drawable.svg_icon_logo_square));
        } else {
            ImageUtils.loadImg(entity.data.get(0).articleCoverUrl, holder.cover);
        }
    }

    /**
     * Same as initEditOffer apart from the title text; this holder's cover comes from the
     * image_view id.
     */
    private void initInTopic(InTopicHolder holder, DynamicEntity entity) {

        if (entity == null) {
            return;
        }

        if (entity.data == null || entity.data.size() == 0) {
            return;
        }

        holder.title.setText("你的文章被选入专题");
        holder.content.setText(entity.data.get(0).articleTitle);

        if (TextUtils.isEmpty(entity.data.get(0).articleCoverUrl)) {
            holder.cover.setImageDrawable(getResources().getDrawable(R.drawable.svg_icon_logo_square));
        } else {
            ImageUtils.loadImg(entity.data.get(0).articleCoverUrl, holder.cover);
        }
    }

    /**
     * The correct icon is shown only when operatorDesc is non-empty and does not contain "未通过"; an
     * empty description or one containing it shows the warning icon.
     */
    private void initPublication(PublicationHolder holder, DynamicEntity entity) {
        if (entity.data == null || entity.data.size() == 0) {
            return;
        }

        Dynamic dynamic = entity.data.get(0);

        boolean isCorrect = !TextUtils.isEmpty(dynamic.operatorDesc) && !dynamic.operatorDesc.contains("未通过");

        holder.icon.setImageResource(isCorrect ? R.drawable.svg_icon_correct_right : R.drawable.svg_icon_warning);

        holder.tips.setText(dynamic.operatorDesc);
        holder.date.setText(Utils.timeToDay(System.currentTimeMillis() - dynamic.operatorTime));

        // A missing cover URL falls back to the publication background image, and a missing title
        // shows an empty string.
        if (!TextUtils.isEmpty(dynamic.coverUrl)) {
            ImageUtils.loadImg(dynamic.coverUrl, holder.cover);
        } else {
            holder.cover.setImageResource(R.drawable.png_create_publication_bg);
        }
        holder.title.setText(TextUtils.isEmpty(dynamic.title) ? "" : dynamic.title);

    }

    /**
     * The tips text counts the notices in the group, for example three notices give "您的字刊有了 3
     * 个新的订阅"; cover, title and time come from the first notice.
     */
    private void initPublicationOrder(PublicationOrderHolder holder, DynamicEntity entity) {
        if (entity.data == null || entity.data.size() == 0) {
            return;
        }

        holder.icon.setImageResource(R.drawable.svg_new_publication_article);

        Dynamic dynamic = entity.data.get(0);
        int count = entity.data.size();

        holder.tips.setText("您的字刊有了 " + count + " 个新的订阅");
        holder.date.setText(Utils.timeToDay(System.currentTimeMillis() - dynamic.operatorTime));

        if (!TextUtils.isEmpty(dynamic.coverUrl)) {
            ImageUtils.loadImg(dynamic.coverUrl, holder.cover);
        } else {
            holder.cover.setImageResource(R.drawable.png_create_publication_bg);
        }
        holder.title.setText(TextUtils.isEmpty(dynamic.title) ? "" : dynamic.title);
        holder.imagesView.setData(entity.data, true);

    }

     /**
      * Network request for the notice center, holding the fragment as its main object. The
      * credentials are read from shared preferences with an empty default, and pageNum is always
      * "0", so it fetches the first server page only.
      */
     private static class GetNetDynamicRequest extends BaseRequest<LightMessageDynamicFragment, DynamicResponse> {

          public GetNetDynamicRequest(LightMessageDynamicFragment activity) {
              super(activity);
              putParam("customerId", SharedPreferenceUtil.getInstance().getString("customerId", ""));
              putParam("token", SharedPreferenceUtil.getInstance().getString("token", ""));
              putParam("noticeId", getMainObject().noticeId);
              putParam("pageSize", "20");
              putParam("pageNum", "0");
          }

          @Override
          protected void onSuccess(DynamicResponse response) {
              getMainObject().pullDone();

              // Announces that messages have been seen whenever the server answers successfully,
              // even with no new notices.
              EventBus.getDefault().post(new MessageBeSeen());

              // An empty or missing data list leaves the current list as it is, with no database
              // write or reload.
              boolean isSuccess = response.data != null && response.data.size() > 0;

              if (isSuccess) {
                  // The list is cleared before the insert, and page 0 is then reread from the
                  // database whether the insert succeeds or fails.
                  getMainObject().getData().clear();
                  getMainObject().notifyDataSetChanged();
                  long currentTime = System.currentTimeMillis();
                  DBUtils.getInstance().post(new InsertDynamicDBRequest(response.data, getMainObject().noticeId) {
                      @Override
                      protected void onSuccess(Boolean aBoolean) {
                          GetNetDynamicRequest.this.getMainObject().getDBData(0, false);
                      }

                      @Override
                      protected void onError(String error) {
                          GetNetDynamicRequest.this.getMainObject().getDBData(0, false);
                      }
                  });

              }
          }

          /**
           * On network or server-code failure the list falls back to page 0 of the database.
           */
          @Override
          protected void onError(String msg) {
              getMainObject().pullDone();
              getMainObject().getDBData(0, false);
          }

          @Override
          protected void onCodeError(DynamicResponse response) {
              getMainObject().pullDone();
              getMainObject().getDBData(0, false);
          }

          @Override
          protected Class<DynamicResponse> getClazz() {
              return DynamicResponse.class;
          }

          @Override
          public String getUrl() {
              // The path is relative; the caller combines it with a base address.
              return "/zi/notice/center";
          }

    }

    /**
     * Used for the placeholder row and the permission row; it binds no child views.
     */
    private static class EmptyHolder extends BlfViewHolder {

        public EmptyHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
        }
    }

    private static class UnSupportedHolder extends BlfViewHolder {

        public UnSupportedHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
        }
    }

    /**
     * The title field is bound to the content id rather than a title id.
     */
    private static class PublicationHolder extends BlfViewHolder {
        public TextView tips;
        public TextView date;
        public ImageView cover;
        public ImageView icon;
        public TextView title;

        public PublicationHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            tips = (TextView) itemView.findViewById(R.id.tips);
            date = (TextView) itemView.findViewById(R.id.date);
            title = (TextView) itemView.findViewById(R.id.content);
            cover = (ImageView) itemView.findViewById(R.id.cover_img);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    private static class PublicationOrderHolder extends BlfViewHolder {
        public TextView tips;
        public TextView date;
        public ImageView cover;
        public ImageView icon;
        public TextView title;
        public DynamicHeadImagesView imagesView;

        public PublicationOrderHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            tips = (TextView) itemView.findViewById(R.id.tips);
            date = (TextView) itemView.findViewById(R.id.date);
            title = (TextView) itemView.findViewById(R.id.content);
            cover = (ImageView) itemView.findViewById(R.id.cover_img);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            imagesView = (DynamicHeadImagesView) itemView.findViewById(R.id.images);

        }
    }

    private static class FavoriteHolder extends BlfViewHolder {
        public TextView title;
        public TextView date;
        public TextView content;
        public ImageView cover;
        public DynamicHeadImagesView imagesView;

        public FavoriteHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            content = (TextView) itemView.findViewById(R.id.content);
            cover = (ImageView) itemView.findViewById(R.id.cover_img);
            imagesView = (DynamicHeadImagesView) itemView.findViewById(R.id.images);
        }
    }

    private static class PayHolder extends BlfViewHolder {
        public TextView title;
        public TextView date;
        public TextView content;
        public ImageView cover;
        public DynamicHeadImagesView imagesView;

        public PayHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            content = (TextView) itemView.findViewById(R.id.content);
            cover = (ImageView) itemView.findViewById(R.id.cover_img);
            imagesView = (DynamicHeadImagesView) itemView.findViewById(R.id.images);
        }
    }

    /**
     * The summary text lives in content_before, one of the child ids registered in initViews.
     */
    private static class FollowersHolder extends BlfViewHolder {
        public TextView title;
        public TextView date;
        public DynamicHeadImagesView imagesView;
        public TextView textView;

        public FollowersHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            title = (TextView) itemView.findViewById(R.id.title);
            imagesView = (DynamicHeadImagesView) itemView.findViewById(R.id.images);
            date = (TextView) itemView.findViewById(R.id.date);
            textView = (TextView) itemView.findViewById(R.id.content_before);
        }
    }

    private static class CommentHolder extends BlfViewHolder {

        public ImageView cover;
        public TextView title;
        public TextView content;
        public TextView date;
        public DynamicCommentsView commentsView;

        public CommentHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            title = (TextView) itemView.findViewById(R.id.title);
            cover = (ImageView) itemView.findViewById(R.id.cover_img);
            content = (TextView) itemView.findViewById(R.id.content);
            date = (TextView) itemView.findViewById(R.id.date);
            commentsView = (DynamicCommentsView) itemView.findViewById(R.id.comments);
        }
    }

    private static class EditOfferHolder extends BlfViewHolder {
        public TextView title;
        public TextView content;
        public ImageView cover;

        public EditOfferHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            cover = (ImageView) itemView.findViewById(R.id.cover_img);
        }
    }

    /**
     * Unlike the other holders, the cover here is found under the image_view id.
     */
    private static class InTopicHolder extends BlfViewHolder {
        public TextView title;
        public TextView content;
        public ImageView cover;

        public InTopicHolder(View itemView, BaseListFragment fragment) {
            super(itemView, fragment);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            cover = (ImageView) itemView.findViewById(R.id.image_view);
        }
    }

}
