/*
 * Lets the user choose male (1) or female (2), showing a check icon beside the current choice.
 * Tapping the option that is already stored just closes the screen. Tapping the other one posts
 * the new value, then on success updates the icons, the local user record and originalSex, and
 * closes the screen.
 */
package com.calmevel.zilihj.component.light.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.UserLoginResponse;
import com.calmevel.zilihj.util.ToastUtils;

public class ModifySexActivity extends LightBaseActivity implements View.OnClickListener{
	private ImageView male;
	private ImageView female;

	private Drawable checkIcon;

	/**
	 * Sex stored when the screen opened; it stays 0 if no user is stored, so either tap then sends
	 * a request.
	 */
	private int originalSex;

	@Override
	protected void init() {
		male = (ImageView) findViewById(R.id.male);
		female = (ImageView) findViewById(R.id.female);
		findViewById(R.id.male_container).setOnClickListener(this);
		findViewById(R.id.female_container).setOnClickListener(this);

		User user = DBUtils.getInstance().getUser();
		checkIcon = getResources().getDrawable(R.drawable.svg_icon_correct_blue);
		if (user != null) {
			initSex(user.getSex());
			originalSex = user.getSex();
		}
	}

	/**
	 * Only 1 checks male; any other value, including 0, checks female.
	 */
	private void initSex(int sex) {
		if (sex == 1) {
			male.setImageDrawable(checkIcon);
			female.setImageDrawable(null);
		} else {
			male.setImageDrawable(null);
			female.setImageDrawable(checkIcon);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.male_container:
				// For example, with originalSex 1, tapping male closes the screen, while tapping
				// female posts sex 2.
				if (originalSex != 1) {
					HttpUtils.getInstance().post(new UpdateUserSexRequest(this, 1));
				} else {
					finish();
				}
				break;
			case R.id.female_container:
				if (originalSex != 2) {
					HttpUtils.getInstance().post(new UpdateUserSexRequest(this, 2));
				} else {
					finish();
				}
				break;
		}
	}

	public static void startActivity(Activity context) {
		context.startActivity(new Intent(context, ModifySexActivity.class));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_modify_sex;
	}

	@Override
	public int getLeftIcon() {
		return R.drawable.svg_left_arrow;
	}

	@Override
	protected String getTitleString() {
		return "性别";
	}

	@Override
	protected boolean titleCenter() {
		return true;
	}

	private static class UpdateUserSexRequest extends BaseRequest<ModifySexActivity, UserLoginResponse> {
		private int sex;

		public UpdateUserSexRequest(ModifySexActivity activity, int sex) {
			super(activity);
			this.sex = sex;
			// The value is sent as its decimal string, so 2 is sent as "2".
			putParam("sex", String.valueOf(sex));
		}

		@Override
		protected void onSuccess(UserLoginResponse userLoginResponse) {
			// The icons change before the record is written, even when no user is stored.
			getMainObject().initSex(sex);
			User user = DBUtils.getInstance().getUser();
			if (user != null) {
				user.setSex(sex);
				DBUtils.getInstance().getUserDao().insertOrReplace(user);
				getMainObject().originalSex = sex;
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
