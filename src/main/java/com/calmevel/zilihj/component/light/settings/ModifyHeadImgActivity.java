/*
 * Lets the user replace their head image and shows the current one from the stored user's URL. The
 * chooser dialog offers camera or gallery, and either result goes to CropHeadImgActivity. The
 * cropped file is uploaded, and the returned URL is posted to the server. On success the URL is
 * written into the stored user and the image view is reloaded. Each step starts from
 * onActivityResult or a request callback, and each depends on the step before it succeeding.
 */
package com.calmevel.zilihj.component.light.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.component.light.commen.ChooseImageDialog;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.img.CropHeadImgActivity;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.img.OnUploadImgListener;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.UserLoginResponse;
import com.calmevel.zilihj.util.AndroidNCameraFileProvider;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ModifyHeadImgActivity extends LightBaseActivity implements View.OnClickListener {
	private static final int PICK_IMG_REQUEST_CODE = 153;
	private static final int CAP_IMG_REQUEST_CODE = 156;

	private ChooseImageDialog dialog;
	private ImageView headImg;
	private String path;
	/**
	 * File name handed to the crop screen for its output.
	 */
	private final String cropImg = "crop.png";

	/**
	 * Name of the camera output file inside captureFolder; it is saved in the instance state so
	 * the camera result can still find the file if the activity is recreated.
	 */
	private String captureName;
	private String captureFolder;

	/**
	 * 0x110 is 272, which differs from 153 and 156, so onActivityResult can tell the three results
	 * apart.
	 */
	final int CROP_IMG = 0x110;

	@Override
	protected void init() {
		User user = DBUtils.getInstance().getUser();
		// The screen needs both a stored user and a non-empty head image URL; without them it
		// shows an error and closes at once.
		if (user == null || TextUtils.isEmpty(user.getHeadImgUrl())) {
			ToastUtils.showError("用户信息异常，请退出重新登录");
			finish();
			return;
		}

		findViewById(R.id.back).setOnClickListener(this);
		TextView edit = (TextView) findViewById(R.id.edit);
		edit.setOnClickListener(this);
		headImg = (ImageView) findViewById(R.id.head_img);

		captureFolder = Utils.getExternalImageCachePath();

		ImageUtils.loadImg(user.getHeadImgUrl(), headImg);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			captureName = savedInstanceState.getString("captureName");
		}
		dialog = new ChooseImageDialog(this);
		// The chooser dialog reports its item clicks to this activity, which is how cap_container
		// and pic_container reach onClick.
		dialog.setOnItemClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("captureName", captureName);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_head_img;
	}

	@Override
	protected boolean hideTitle() {
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.edit:
				dialog.show();
				break;
			case R.id.cap_container:
				// Deletes the file from the previous capture before naming a new one, so at most
				// one capture file from this screen remains.
				if (!TextUtils.isEmpty(captureName)) {
					File captureFile = new File(captureFolder, captureName);
					if (captureFile.exists() && captureFile.isFile()) {
						captureFile.delete();
					}
				}
				captureName = "capture" + System.currentTimeMillis() + ".jpg";
				File captureImage = new File(captureFolder, captureName);
				// The camera opens only if a fresh file was created; if the file already exists or
				// creation fails, the tap does nothing.
				if (!captureImage.exists()) {
					try {
						boolean newFile = captureImage.createNewFile();
						if (newFile) {
							intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(captureImage));
							startActivityForResult(intent, CAP_IMG_REQUEST_CODE);
							overridePendingTransition(R.anim.activity_anim_bottom_to_top, R.anim.activity_anim_not_change);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				break;
			case R.id.pic_container:
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMG_REQUEST_CODE);
				overridePendingTransition(R.anim.activity_anim_bottom_to_top, R.anim.activity_anim_not_change);
				break;
		}
	}

	private Uri getUri(File imgFile) {
		Uri imageUri = null;
		try {
			// Above API 23 the file is shared through the file provider, using the package name as
			// its authority; older versions pass a plain file Uri. A failure returns null.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				imageUri = AndroidNCameraFileProvider.getUriForFile(this, getApplicationInfo().packageName, imgFile);
			} else {
				imageUri = Uri.fromFile(imgFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageUri;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from any of the three requests are ignored.
		if (resultCode != RESULT_OK) return;

		switch (requestCode) {
			case PICK_IMG_REQUEST_CODE:
				if (data == null) return;
				Uri uri = data.getData();
				// Turns the gallery Uri into a file path for the crop screen; an empty path ends
				// the flow here.
				path = Utils.getPath(uri);
				if (TextUtils.isEmpty(path)) return;
				CropHeadImgActivity.startActivity(this, path, CROP_IMG, cropImg);
				break;
			case CROP_IMG:
				if (data == null) return;
				// The crop screen returns the cropped file's path in the "data" extra.
				String cropImgPath = data.getStringExtra("data");
				if (TextUtils.isEmpty(cropImgPath)) return;
				ImageUtils.uploadImage(cropImgPath, new OnUploadImgListener() {
					@Override
					public void onUploadSuccess(String imgUrl) {
						// The upload only yields a URL; this request is what records it on the
						// server.
						HttpUtils.getInstance().post(new ModifyHeadImgRequest(ModifyHeadImgActivity.this, imgUrl));
					}

					@Override
					public void onUploadImgError(String errorMsg) {
						ToastUtils.showError("头像修改失败");
					}

					@Override
					public void onUploadProgress(long num, long total) {

					}
				});
				break;
			case CAP_IMG_REQUEST_CODE:
				// Relies on captureName still naming the file the camera wrote to, which the saved
				// state keeps across recreation.
				File capImg = new File(captureFolder, captureName);
				CropHeadImgActivity.startActivity(this, capImg.getAbsolutePath(), CROP_IMG, cropImg);
				break;
		}
	}

	/**
	 * Sends the uploaded URL as headImgUrl; on success it passes the URL to the activity so the
	 * local user record gets updated.
	 */
	private static class ModifyHeadImgRequest extends BaseRequest<ModifyHeadImgActivity, UserLoginResponse> {
		private String url;

		public ModifyHeadImgRequest(ModifyHeadImgActivity activity, String url) {
			super(activity);
			this.url = url;
			putParam("headImgUrl", url);
		}

		@Override
		protected void onSuccess(UserLoginResponse userLoginResponse) {
			getMainObject().insertDB(url);
		}

		@Override
		protected void onError(String message) {
			ToastUtils.showError("头像修改失败");

		}

		@Override
		protected void onCodeError(UserLoginResponse userLoginResponse) {
			ToastUtils.showError("头像修改失败");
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

	private void insertDB(String url) {
		DBUtils.getInstance().post(new ModifyDBHeadImgRequest(this, url));
	}

	/**
	 * Runs through DBUtils and holds the activity only weakly, so a closed activity is not kept
	 * alive. init always returns true, so the success toast shows even when no user is stored. The
	 * image view is refreshed only while the activity still exists.
	 */
	private static class ModifyDBHeadImgRequest extends BaseDBRequest<Boolean> {
		private String url;
		private WeakReference<ModifyHeadImgActivity> w;
		public ModifyDBHeadImgRequest(ModifyHeadImgActivity activity, String imgUrl) {
			this.url = imgUrl;
			w = new WeakReference<>(activity);
		}

		@Override
		protected Boolean init() {
			User user = DBUtils.getInstance().getUser();
			if (user != null) {
				user.setHeadImgUrl(url);
				DBUtils.getInstance().getUserDao().insertOrReplace(user);
			}
			return true;
		}

		@Override
		protected void onSuccess(Boolean aBoolean) {
			if (aBoolean) {
				if (w != null && w.get() != null) {
					ImageUtils.loadImg(url, w.get().headImg);
				}
				ToastUtils.showSuccess("头像修改成功");
			}
		}

		@Override
		protected void onError(String message) {
			ToastUtils.showError("头像修改失败");
		}
	}

	public static void startActivity(Activity context) {
		context.startActivity(new Intent(context, ModifyHeadImgActivity.class));
	}
}
