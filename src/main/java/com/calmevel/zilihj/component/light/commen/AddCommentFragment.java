package com.calmevel.zilihj.component.light.commen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseListFragment;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.event.DeleteCommentSuccessEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.Comment;
import com.calmevel.zilihj.responseentity.CommentResponse;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

import org.greenrobot.eventbus.EventBus;

public class AddCommentFragment extends BaseListFragment<Comment> implements DeleteCommentListener {

	public static final String ARTICLE = "article";

	/**
	 * Zero-based page index, incremented before a pull-up request and rolled back by onFailed if
	 * that request fails.
	 */
	private int pageNum = 0;
	
	private int colorBlue,colorRed,colorGray;
	
	private Article article;
	
	private String contentUid;
	
	/**
	 * True when the stored customerId equals the article author's id; only then does a long press
	 * offer deletion.
	 */
	private boolean isSelfArticle;
	
	/**
	 * Position and row of the last long press, read by the confirm dialog's delete and background
	 * reset.
	 */
	private int selectedPosition;
	
	private View selectedView;
	
	private Dialog deleteDialog;
	@Override
	protected int getItemViewId(int viewType) {
		// The placeholder row, of type TYPE_EMPTY, uses the empty layout; all other rows use the
		// list item.
		return viewType == TYPE_EMPTY ? R.layout.fragment_add_comment_empty :  R.layout.fragment_add_comment_list_item;
	}

	@Override
	protected boolean showTopLine() {
		return false;
	}

	/**
	 * Marks the placeholder row, whose commentId is empty.
	 */
	private final int TYPE_EMPTY = -1;

	@Override
	protected int getItemViewType(int position) {
		return TextUtils.isEmpty(getData().get(position).commentId) ? TYPE_EMPTY : super.getItemViewType(position);
	}

	@Override
	protected void onBind(View view, Comment comment, int position) {
		if(getItemViewType(position)==TYPE_EMPTY){
			return;
		}
		View line = view.findViewById(R.id.divider);
		// The divider is hidden on the last row through alpha, and set only when it differs to
		// avoid redundant updates.
		if (position == getData().size() - 1) {
			if (line.getAlpha() != 0) {
				line.setAlpha(0);
			}
		} else {
			if (line.getAlpha() != 1) {
				line.setAlpha(1);
			}
		}

		((TextView) view.findViewById(R.id.user_name)).setText(comment.uidName);
		((TextView) view.findViewById(R.id.reply_date)).setText(comment.createTime);
		TextView commentContent = (TextView) view.findViewById(R.id.comment);
		commentContent.setMovementMethod(LinkMovementMethod.getInstance());

		StringBuilder t = new StringBuilder();
		String reply = getData().get(position).toUidName;
		String commentStr = comment.content;

		// For a reply to someone, the text is prefixed with a label, '@', the name and a colon.
		if (!TextUtils.isEmpty(reply)) {
			t.append("回复 @" + reply + " : ");
		}
		t.append(commentStr);
		SpannableString spannableString = new SpannableString(t.toString());

		if (!TextUtils.isEmpty(reply)) {
			// The prefix puts '@' at index 3, so the range [3, 4 + length) colours '@' plus the
			// name; for the name "Ann" that is [3, 7).
			spannableString.setSpan(new ForegroundColorSpan(colorBlue), 3, 4 + reply.length(),
					        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		commentContent.setText(spannableString);

		ImageUtils.loadImg(comment.uidHeadImgUrl, (ImageView) view.findViewById(R.id.head_img));
		TextView reply1 = (TextView) view.findViewById(R.id.reply);
		String text = "";
		// The user's own comments get the red label and all others the blue one; onItemChildClick
		// branches on the same uid test.
		if(SharedPreferenceUtil.getInstance().getString("customerId","").equals(comment.uid)){
			text = "删除";
			reply1.setTextColor(colorRed);
		}else{
			text = "回复";
			reply1.setTextColor(colorBlue);
		}
		reply1.setText(text);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The confirm dialog is built once and reused; both buttons and the dismiss listener reset
		// the highlighted row to white.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if(deleteDialog!=null&&deleteDialog.isShowing()){
					deleteDialog.dismiss();
				}
				delete();
				if(selectedView!=null){
					selectedView.setBackgroundColor(0xFFFFFFFF);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if(deleteDialog!=null&&deleteDialog.isShowing()){
					deleteDialog.dismiss();
				}
				if(selectedView!=null){
					selectedView.setBackgroundColor(0xFFFFFFFF);
				}
			}
		}).setMessage("确定要删除这条评论吗？");
		deleteDialog = builder.create();
		deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if(selectedView!=null){
					selectedView.setBackgroundColor(0xFFFFFFFF);
				}
			}
		});
	}

	private void delete() {
		// Uses selectedPosition from the last long press, so it must run after onItemLongClick.
		HttpUtils.getInstance().post(new DeleteCommentRequest(this,getData().get(selectedPosition),article.articleId,selectedPosition));
	}

	@Override
	protected void initViews() {
		colorBlue = getResources().getColor(R.color.text_blue);
		colorRed = getResources().getColor(R.color.red_E6162D);
		colorGray = getResources().getColor(R.color.divider);
		// The article comes from the host activity's intent under the same key that activity uses.
		article = getActivity().getIntent().getParcelableExtra(ARTICLE);
		if(article!=null){
			if(SharedPreferenceUtil.getInstance().getString("customerId","").equals(article.customerId))
			isSelfArticle=true;
		}
		setOnItemChildClickListener(R.id.reply);
		setOnItemChildClickListener(R.id.head_img);
		doRequest();
	}

	@Override
	protected void onPullDown() {
		// A refresh restarts at page 0 and re-enables pull-up, which the last page may have turned
		// off.
		pageNum = 0;
		setPullUpEnabled(true);
		doRequest();
	}

	@Override
	protected void onPullUp() {
		pageNum++;
		doRequest();
	}

	private void doRequest() {
		HttpUtils.getInstance().post(new GetRepliersRequest(this));
	}

	public void insertComment(Comment comment) {
		// With only the placeholder present, it is swapped for the comment; the count stays 1, so
		// notifyItemChanged(0) is used. Otherwise the comment is appended at the end.
		if (getData().size() == 1 && getItemViewType(0) == TYPE_EMPTY) {
			getData().remove(0);
			addData(comment);
			notifyItemChanged(0);
		} else {
			int insertIndex = getData().size();
			getData().add(insertIndex, comment);
			notifyItemInserted(insertIndex);
		}
	}

	@Override
	protected void onItemChildClick(int position, View childClickView){
		// Placeholder rows are ignored; the avatar opens the user's details whether or not anyone
		// is logged in.
		super.onItemChildClick(position, childClickView);
		if(getItemViewType(position)==TYPE_EMPTY){
			return;
		}
		switch (childClickView.getId()) {
		case R.id.reply:
			if(Utils.isUserLogined()){
				if (getActivity() == null || getActivity().isFinishing()||!(getActivity() instanceof AddCommentActivity)) {
					return;
				}
				if(SharedPreferenceUtil.getInstance().getString("customerId","").equals(getData().get(position).uid)){
					// An own comment is deleted here without the confirm dialog that the
					// long-press path uses.
					HttpUtils.getInstance().post(new DeleteCommentRequest(this,getData().get(position),article.articleId,position));
				}else{
					((AddCommentActivity) getActivity()).onReplyClick(getData().get(position),contentUid);
				}
			}else{
				LogInActivity.startActivity(getActivity());
			}
			break;
		case R.id.head_img:
			UserDetailActivity.startActivity(getActivity(),getData().get(position).uid);
			break;
		default:
			break;
		}
	}
	
	
	
	private static class GetRepliersRequest extends BaseRequest<AddCommentFragment, CommentResponse> {

		public GetRepliersRequest(final AddCommentFragment addCommentFragment) {
			super(addCommentFragment);
			// A missing article sends an empty tid.
			putParam("tid", addCommentFragment.article == null ? "":addCommentFragment.article.articleId);
			putParam("toUid","");
			putParam("pageSize", "20");
			// pageNum is read when the request is built, so callers change it before constructing
			// the request.
			putParam("pageNum", String.valueOf(getMainObject().pageNum));

		}

		@Override
		protected void onSuccess(CommentResponse response) {
			if (null == response || null == response.data) {
				return;
			}
			// Pull-up is disabled on the last page; for example, pageNum 1 with totalPages 2 gives
			// 2 >= 2.
			if (getMainObject().pageNum + 1 >= response.data.totalPages) {
				getMainObject().setPullUpEnabled(false);
			}
			getMainObject().contentUid = response.data.contentUid;
			// Page 0 replaces the list, and an empty first page becomes the single placeholder.
			if (getMainObject().pageNum == 0) {
				getMainObject().getData().clear();
			}
			if (response.data.data != null) {
				if (getMainObject().pageNum == 0 && response.data.data.size() == 0) {
					getMainObject().addData(new Comment());
				} else {
					getMainObject().addAll(response.data.data);
				}
			}
			getMainObject().notifyDataSetChanged();
			getMainObject().pullDone();
		}

		@Override
		protected void onError(String errorMessage) {
			onFailed();
		}

		@Override
		protected void onCodeError(CommentResponse response) {
			onFailed();
		}

		private void onFailed() {
			// Undoes the onPullUp increment so a retry asks for the same page; page 0 is never
			// decremented.
			if (getMainObject().pageNum > 0) {
				getMainObject().pageNum--;
			}
			getMainObject().pullDone();
		}

		@Override
		protected Class<CommentResponse> getClazz() {
			return CommentResponse.class;
		}

		@Override
		public String getUrl() {
			return "/zi/comment/list";
		}

	}
	
	@Override
	public void onDeleteSuccess(int position) {
		// If no rows remain, the placeholder is added back and the whole list refreshed, since the
		// count does not drop to zero.
		getData().remove(position);
		if (getData().size() == 0) {
			getData().add(new Comment());
			notifyDataSetChanged();
		}else{
			notifyItemRemoved(position);
		}
		
		EventBus.getDefault().post(new DeleteCommentSuccessEvent(article));
	}

	@Override
	public void onDeleteError(String message) {
		
	}

	@Override
	protected void onItemLongClick(View child,int position) {
		super.onItemLongClick(child,position);
		if(getItemViewType(position)==TYPE_EMPTY){
			return;
		}
		// Only the article's owner may delete by long press, and any comment qualifies.
		if(isSelfArticle){
			selectedPosition = position;
			selectedView = child;
			if(selectedView!=null){
				selectedView.setBackgroundColor(colorGray);
			}
			if(deleteDialog!=null&&!deleteDialog.isShowing()){
				deleteDialog.show();
			}
		}
	}
}
