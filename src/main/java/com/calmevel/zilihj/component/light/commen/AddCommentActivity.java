/*
 * A screen for writing a comment on an article, or a reply to one of its comments, above the
 * comment list that AddCommentFragment shows. Keyboard open and close are detected from height
 * changes of the container layout. On open it restores a per-target draft, keyed by comment id or
 * by ARTICLE for the article itself. On close it saves that draft and clears the field. Send posts
 * a ReplyRequest, whose success path clears the draft, appends the new comment to the fragment and
 * posts AddCommentSuccessEvent. The fragment picks a reply target through onReplyClick.
 */
package com.calmevel.zilihj.component.light.commen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.event.AddCommentSuccessEvent;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.Comment;
import com.calmevel.zilihj.responseentity.ReplyCommentResponse;
import com.calmevel.zilihj.util.DialogUtil;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.KeyBoardUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AddCommentActivity extends LightBaseActivity implements
		View.OnClickListener, View.OnLayoutChangeListener {

	/**
	 * Intent extra key for the article, also reused as the draft-map key for a comment on the
	 * article itself.
	 */
	public static final String ARTICLE = "article";

	/**
	 * space is visible only while the keyboard is up, and tapping it closes the keyboard;
	 * replySpace is visible only while it is down, and tapping it opens the keyboard for an
	 * article-level comment.
	 */
	private View space, replySpace;

	private Article  article;
	private EditText editText;

	private TextView send;

	private AddCommentFragment fragment;
	
	/**
	 * Null means the text is a comment on the article; non-null means it is a reply to this
	 * comment, which also decides the draft key and the request parameters.
	 */
	private Comment currentSelectedComment;

	/**
	 * Set only by onLayoutChange; each toggleSoftInput call is guarded by it, so the toggle is
	 * used only while the keyboard is up.
	 */
	private boolean isSoftPoped;
	
	
	/**
	 * Unsent drafts, keyed by commentId for replies or by ARTICLE for the article comment.
	 */
	private HashMap<String, String> replyMessage = new HashMap<String, String>();
	
	/**
	 * Cursor position saved when the keyboard closes and clamped to the draft length when it
	 * reopens.
	 */
	private int selection;
	
	/**
	 * Set by onReplyClick from the fragment's last list response; ReplyRequest reads it when
	 * building a reply.
	 */
	private String contentUid;
	
	private Dialog dialog;
	
	private int colorBlack,colorGray,colorTextGray,colorWhite;
	
	@Override
	protected void init() {
		colorBlack = getResources().getColor(R.color.black);
		colorGray = getResources().getColor(R.color.color_FBFBFB);
		colorTextGray = getResources().getColor(R.color.color_9198A3);
		colorWhite = getResources().getColor(R.color.white);

		findViewById(R.id.back).setOnClickListener(this);
		
		findViewById(R.id.container).addOnLayoutChangeListener(this);
		space = findViewById(R.id.space);
		replySpace = findViewById(R.id.reply_space);
		replySpace.setOnClickListener(this);
		space.setOnClickListener(this);
		
		dialog = DialogUtil.getLoadingDialog(this);

		// The literal key equals ARTICLE, the key startActivity uses, so the article arrives here.
		article = getIntent().getParcelableExtra("article");

		send = (TextView)findViewById(R.id.send);
		
		fragment = (AddCommentFragment) getSupportFragmentManager().findFragmentById(R.id.comment_fragment);

		send.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.reply_edit_text);
		editText.setHint("发表评论...");
		// Keeps the send button enabled and coloured in step with whether the field is empty; the
		// isEnabled checks restyle only on a change of state.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (TextUtils.isEmpty(editable)) {
					if (send.isEnabled()) {
						send.setEnabled(false);
						send.setTextColor(colorTextGray);
						send.setBackgroundColor(colorGray);
					}

				} else {
					if (!send.isEnabled()) {
						send.setEnabled(true);
						send.setTextColor(colorWhite);
						send.setBackgroundColor(colorBlack);
					}
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the exit animation mirrors the entry animation set in
		// startActivity.
		overridePendingTransition(R.anim.activity_anim_left_half_to_current,
				R.anim.activity_anim_current_to_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * A null article opens nothing; otherwise the screen view is logged as, for article id 42,
	 * "/items/42/comment".
	 */
	public static void startActivity(Activity activity, Article article) {
		if (article == null)
			return;
		Intent intent = new Intent(activity, AddCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(ARTICLE, article);
		intent.putExtras(bundle);
		GAUtils.onScreen("/items/" + article.getArticleId() + "/comment");
		activity.startActivity(intent);
		activity.overridePendingTransition(
				R.anim.activity_anim_right_to_current,
				R.anim.activity_anim_current_to_left_half);
	}

	/**
	 * The target is stored before the keyboard is shown, because onLayoutChange reloads the draft
	 * for currentSelectedComment when the keyboard opens; the hint set here stays until the
	 * keyboard closes.
	 */
	public void onReplyClick(Comment comment,String contentUid) {
		if(comment == null){
			return;
		}
		String message = replyMessage.get(comment.commentId);
		if(TextUtils.isEmpty(message)){
			message = "";
		}
		editText.setText(message);
		currentSelectedComment = comment;
		this.contentUid = contentUid;
		editText.requestFocus();
		KeyBoardUtil.showSoft(editText);
		editText.setHint("回复 " + currentSelectedComment.uidName + " :");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.space:
				if (isSoftPoped) {
					KeyBoardUtil.toggleSoftInput();
				}
				break;
			case R.id.send:
				if (isSoftPoped) {
					KeyBoardUtil.toggleSoftInput();
				}
				// When logged in, the loading dialog is shown before posting; ReplyRequest
				// dismisses it in each outcome callback.
				if(Utils.isUserLogined()){
					dialog.show();
					if(article!=null)
					{
						HttpUtils.getInstance().post(new ReplyRequest(this,article,currentSelectedComment,editText.getText().toString()));
					}
				}else{
					LogInActivity.startActivity(this);
				}
				break;
			case R.id.back:
				if (isSoftPoped) {
					KeyBoardUtil.toggleSoftInput();
				}
				finish();
				break;
			case R.id.reply_space:
				// Clearing the target makes the next keyboard open restore the article-level draft
				// instead of a reply draft.
				if(currentSelectedComment!=null){
					currentSelectedComment = null;
				}
				editText.requestFocus();
				KeyBoardUtil.showSoft(editText);
				break;
			default: break;
		}
	}

	@Override
	public void onLayoutChange(View view, int i, int i1, int i2, int bottom, int i4, int i5, int i6, int oldBottom) {
		// The keyboard counts as opened when the container bottom shrinks by more than a third of
		// the screen height; for example, on a 1920 px screen the threshold is 640, so a bottom
		// going from 1800 to 1000 counts. Zero bottoms, as on the first layout, are ignored.
		if(oldBottom!=0&&bottom!=0&&oldBottom - bottom > Utils.getScreenHeight() / 3){
			isSoftPoped = true;
			space.setVisibility(View.VISIBLE);
			replySpace.setVisibility(View.GONE);
			String message ;
			if(currentSelectedComment!=null){
				message = replyMessage.get(currentSelectedComment.commentId);
			}else{
				message = replyMessage.get(ARTICLE);
			}
			if(TextUtils.isEmpty(message)){
				message = "";
			}
			editText.setText(message);
			editText.setCursorVisible(true);
			// Clamps the saved cursor: a saved selection of 10 with a 6-character draft puts the
			// cursor at 6.
			editText.setSelection(selection >= editText.length() ? editText.length():selection);
			if(View.GONE == send.getVisibility()){
				send.setVisibility(View.VISIBLE);
			}
		}else if (oldBottom!=0&&bottom!=0&&bottom - oldBottom  > Utils.getScreenHeight() / 3){
			isSoftPoped = false;
			space.setVisibility(View.GONE);
			replySpace.setVisibility(View.VISIBLE);
			if(currentSelectedComment!=null){
				replyMessage.put(currentSelectedComment.commentId,editText.getText().toString());
			}else{
				replyMessage.put(ARTICLE,editText.getText().toString());
			}
			 // The cursor is read before the field is cleared, since setText("") would reset it.
			 selection = editText.getSelectionStart();
			 editText.setText("");
			editText.setHint("发表评论...");
			editText.setCursorVisible(false);
			if(View.VISIBLE == send.getVisibility()){
				send.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Called from ReplyRequest on success; it empties the draft for the target just sent, and the
	 * reply target is dropped so the next comment goes to the article.
	 */
	private void replySuccess(Comment comment){
		if(isSoftPoped){
			KeyBoardUtil.toggleSoftInput();
		}
		if(currentSelectedComment!=null){
			replyMessage.put(currentSelectedComment.commentId,"");
			currentSelectedComment = null;
		}else{
			replyMessage.put(ARTICLE,"");
		}
		editText.setText("");
		if(fragment!=null){
			fragment.insertComment(comment);
			// The count bump and the event both happen only when the fragment exists.
			article.commentCount ++;
			EventBus.getDefault().post(new AddCommentSuccessEvent(article));
		}
	}
	
	
	
	/**
	 * A static nested class, so it holds no implicit reference to the activity; it reaches the
	 * activity only through getMainObject.
	 */
	private static class ReplyRequest extends BaseRequest<AddCommentActivity,ReplyCommentResponse>{

		private String articleId;
		
		public ReplyRequest(AddCommentActivity activity,Article article,Comment comment,String content){
			super(activity);
			articleId = article.articleId;
			// Defaults to the article author; for a reply it is overwritten with the activity's
			// contentUid from the list response.
			putParam("contentUid", article.customerId);
			if(comment!=null){
				putParam("id", comment.commentId);
				putParam("toUid", comment.uid);
				putParam("contentUid", getMainObject().contentUid);
			}
			// The poster's id comes from preferences, with an empty string if none is stored.
			putParam("uid", SharedPreferenceUtil.getInstance().getString("customerId",""));
			putParam("tid", article.articleId);
			putParam("content", content);
			putParam("device", "android");
		}
		
		@Override
		protected void onSuccess(ReplyCommentResponse response) {
				// Logs the submit with value 1; each failure callback logs the same event with
				// value 0.
				GAUtils.onEvent("feed","submit_comment",articleId,1L,true);
				ToastUtils.showSuccess("评论成功");
				if(getMainObject()!=null){
					getMainObject().replySuccess(response.data);
				}
				getMainObject().dialog.dismiss();
		}

		@Override
		protected void onError(String errorMessage) {
			GAUtils.onEvent("feed","submit_comment",articleId,0L,true);
			getMainObject().dialog.dismiss();
		}

		@Override
		protected void onCodeError(ReplyCommentResponse response) {
				GAUtils.onEvent("feed","submit_comment",articleId,0L,true);
				getMainObject().dialog.dismiss();
				ToastUtils.showShort(response.desc);
		}

		@Override
		protected void onEmptyResponse() {
			getMainObject().dialog.dismiss();
			GAUtils.onEvent("feed","submit_comment",articleId,0L,true);
		}

		@Override
		protected Class<ReplyCommentResponse> getClazz() {
			return ReplyCommentResponse.class;
		}

		@Override
		public String getUrl() {
			return "/zi/comment/addComments";
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_comment;
	}

	@Override
	protected boolean hideTitle() {
		return true;
	}
}
