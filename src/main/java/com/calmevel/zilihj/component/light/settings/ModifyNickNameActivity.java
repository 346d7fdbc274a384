/*
 * Edits the user's nickname. A text watcher checks every change, shows a tip and a right or wrong
 * icon, and turns the save button on or off with a matching colour. Save sends the trimmed name to
 * the server only if it differs from the stored one; otherwise the screen just closes. A
 * successful reply writes the name into the local user record and closes the screen.
 */
package com.calmevel.zilihj.component.light.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.UserLoginResponse;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

public class ModifyNickNameActivity extends LightBaseActivity implements View.OnClickListener {
	private TextView complete;
	private TextView notice;
	private ImageView isOk;
	private EditText editText;

	private int colorGray;
	private int colorDark;

	private User user;

	/**
	 * Nickname at the time the screen opened, compared on save to decide whether a request is
	 * needed.
	 */
	private String originalNickName;

	@Override
	protected void init() {
		user = DBUtils.getInstance().getUser();
		originalNickName = user == null ? null : user.getNickname();
		colorGray = getResources().getColor(R.color.color_9198A3);
		colorDark = getResources().getColor(R.color.color_464D5C);

		editText = (EditText) findViewById(R.id.edit_text);
		notice = (TextView) findViewById(R.id.tips);
		isOk = (ImageView) findViewById(R.id.is_ok);
		complete = (TextView) findViewById(R.id.save);

		TextView cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		complete.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int nickNameVerified = Utils.isNickNameVerified(s.toString());
				// 5: valid; -1: empty; 1, 2: invalid characters; 3, 4: bad length
				if (5 == nickNameVerified) {
					notice.setText("");
					isOk.setImageDrawable(getResources().getDrawable(R.drawable.svg_icon_correct_right));
					// The enabled state and colour are changed only when they differ from what
					// they should be.
					if (!complete.isEnabled()) {
						complete.setEnabled(true);
					}
					if (complete.getCurrentTextColor() != colorDark) {
						complete.setTextColor(colorDark);
					}
				} else {
					isOk.setImageDrawable(getResources().getDrawable(R.drawable.svg_icon_incrrect_red_bg));
					switch (nickNameVerified) {
						case 1:
							notice.setText(getResources().getString(R.string.nickname_invalid_char));
							break;
						case 2:
							notice.setText(getResources().getString(R.string.nickname_invalid_char));
							break;
						case -1:
							notice.setText(getResources().getString(R.string.nickname_null));
							break;
						case 3:
						case 4:
							notice.setText(getResources().getString(R.string.nickname_length));
							break;
						default:
							notice.setText("");
							break;
					}
					if (complete.isEnabled()) {
						complete.setEnabled(false);
					}
					if (complete.getCurrentTextColor() != colorGray) {
						complete.setTextColor(colorGray);
					}
				}
			}
		});
		// The watcher is already attached, so filling in the current name runs the check once and
		// sets the initial button state. The cursor is then moved to the end.
		if (user != null) {
			String nickName = TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname();
			editText.setText(nickName);
			editText.setSelection(editText.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				finish();
				break;
			case R.id.save:
				// The check above runs on the raw text, but the trimmed text is what gets compared
				// and sent.
				String newNickName = editText.getText().toString().trim();
				if (!Utils.isEqual(originalNickName, newNickName)) {
					HttpUtils.getInstance().post(
							new UpdateUserNickNameRequest(ModifyNickNameActivity.this, editText.getText().toString().trim()));
				} else {
					finish();
				}
				break;
		}
	}

	public static void startActivity(Activity context) {
		context.startActivity(new Intent(context, ModifyNickNameActivity.class));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_nick_name;
	}

	@Override
	protected boolean hideTitle() {
		return true;
	}

	private static class UpdateUserNickNameRequest extends BaseRequest<ModifyNickNameActivity, UserLoginResponse> {
		private String nickName;

		public UpdateUserNickNameRequest(ModifyNickNameActivity modifyNickNameActivity, String nickName) {
			super(modifyNickNameActivity);
			this.nickName = nickName;
			putParam("nickname", nickName);
		}

		@Override
		protected void onSuccess(UserLoginResponse userLoginResponse) {
			// The local record is updated only when a user is stored; the toast and finish still
			// happen either way.
			User user = DBUtils.getInstance().getUser();
			if (user != null) {
				user.setNickname(nickName);
				DBUtils.getInstance().getUserDao().insertOrReplace(user);
				getMainObject().originalNickName = nickName;
			}
			ToastUtils.showSuccess("修改成功");
			getMainObject().finish();
		}

		@Override
		protected void onError(String message) {
			ToastUtils.showError("修改失败");
		}

		@Override
		protected void onCodeError(UserLoginResponse userLoginResponse) {
			// A server-side rejection shows the message from the response's desc field.
			ToastUtils.showError(userLoginResponse.desc);
		}

		@Override
		protected Class<UserLoginResponse> getClazz() {
			return UserLoginResponse.class;
		}

		@Override
		protected String getUrl() {
			return "/zi/user/edit_user";
		}
	}
}
