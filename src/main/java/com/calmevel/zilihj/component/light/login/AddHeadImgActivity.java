/*
 * Lets a new user choose a head image from the gallery or the camera, crop it, upload it, and then
 * save it together with a nickname. Tapping the head image opens ChooseImageDialog, whose camera
 * and gallery rows call back into onClick. Both results reach onActivityResult, which sends the
 * file to CropHeadImgActivity and then uploads the cropped path. The upload callback stores the
 * returned URL in headImgUrl, and onRightClick posts it with the validated nickname through
 * AddUserInfoRequest. On success, that request updates the stored User, opens the home screen and
 * finishes this activity.
 */
package com.calmevel.zilihj.component.light.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.commen.ChooseImageDialog;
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

/**
 * After the first login a new user sets a head image and a nickname. The head image goes through
 * cropping and upload first; "完成" then saves both with /zi/user/edit_user and goes home.
 */
public class AddHeadImgActivity extends LightBaseActivity implements View.OnClickListener, OnUploadImgListener {
    /**
     * The three request codes are distinct so that onActivityResult can tell the gallery, camera
     * and crop results apart.
     */
    private static final int PICK_IMG_REQUEST_CODE = 153;
    private static final int CAP_IMG_REQUEST_CODE = 156;
    private static final int CROP_IMG = 0x110;

    private ChooseImageDialog dialog;
    private ImageView headImg;
    private EditText nickName;
    /**
     * Passed as the output file name to every crop request.
     */
    private final String cropImg = "crop.png";

    /**
     * The name of the latest capture file; the camera result carries no path, so this name is how
     * the file is found again.
     */
    private String captureName;
    private String captureFolder;
    /**
     * The uploaded head image URL, empty until an upload succeeds.
     */
    private String headImgUrl = "";

    @Override
    protected void init() {
        dialog = new ChooseImageDialog(this);
        // The chooser dialog forwards its item clicks to onClick here.
        dialog.setOnItemClickListener(this);
        headImg = findViewById(R.id.head_img);
        headImg.setOnClickListener(this);
        nickName = findViewById(R.id.edit_text);
        // The same folder is used to create the capture file and to find it again in
        // onActivityResult.
        captureFolder = Utils.getExternalImageCachePath();

        // A stored user's image and nickname prefill the form; with no stored user, both fields
        // keep their defaults.
        User user = DBUtils.getInstance().getUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getHeadImgUrl())) {
                ImageUtils.loadImg(user.getHeadImgUrl(), headImg);
            }
            nickName.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname());
            // Moves the cursor to the end of the prefilled name.
            nickName.setSelection(nickName.length());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_head_img;
    }

    @Override
    protected String getTitleString() {
        return "完善资料";
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }

    @Override
    public String getRightString() {
        return "完成";
    }

    @Override
    protected void onRightClick() {
        String name = nickName.getText().toString().trim();
        // 5: valid; -1: empty; 1, 2: invalid characters; 3, 4: bad length
        switch (Utils.isNickNameVerified(name)) {
            case 5:
                // headImgUrl is still empty if no upload succeeded, and the request then sends
                // only the nickname.
                HttpUtils.getInstance().post(new AddUserInfoRequest(this, name, headImgUrl));
                break;
            case -1:
                ToastUtils.showShort(getResources().getString(R.string.nickname_null));
                break;
            case 3:
            case 4:
                ToastUtils.showShort(getResources().getString(R.string.nickname_length));
                break;
            // Covers codes 1 and 2 and any code not listed above.
            default:
                ToastUtils.showShort(getResources().getString(R.string.nickname_invalid_char));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.head_img:
                dialog.show();
                break;
            case R.id.cap_container:
                // A timestamped name gives a fresh file on every capture. The camera is launched
                // only when createNewFile succeeds.
                captureName = "capture" + System.currentTimeMillis() + ".jpg";
                File captureImage = new File(captureFolder, captureName);
                try {
                    // createNewFile returns false if the file already exists, and then the camera
                    // is not launched at all.
                    if (captureImage.createNewFile()) {
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT makes the camera write the full image to this Uri instead
                        // of returning it in the result intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(captureImage));
                        startActivityForResult(intent, CAP_IMG_REQUEST_CODE);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showError("无法打开相机");
                }
                break;
            case R.id.pic_container:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMG_REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app can cause this activity to be recreated; saving captureName lets the
        // camera result find its file afterwards.
        outState.putString("captureName", captureName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        captureName = savedInstanceState.getString("captureName");
    }

    private Uri getUri(File imgFile) {
        Uri imageUri = null;
        try {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes, including the crop.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case PICK_IMG_REQUEST_CODE:
                if (data == null) return;
                // The picked content Uri is turned into a file path; an empty path stops here
                // before the crop.
                String path = Utils.getPath(data.getData());
                if (TextUtils.isEmpty(path)) return;
                CropHeadImgActivity.startActivity(this, path, CROP_IMG, cropImg);
                break;
            case CAP_IMG_REQUEST_CODE:
                // The path is rebuilt from the folder and the saved name, since data is not used
                // when EXTRA_OUTPUT is set.
                File capImg = new File(captureFolder, captureName);
                CropHeadImgActivity.startActivity(this, capImg.getAbsolutePath(), CROP_IMG, cropImg);
                break;
            case CROP_IMG:
                if (data == null) return;
                // The crop screen returns the cropped file's path in the "data" extra.
                String cropImgPath = data.getStringExtra("data");
                if (TextUtils.isEmpty(cropImgPath)) return;
                // The upload runs asynchronously and reports back to this activity through
                // onUploadSuccess or onUploadImgError.
                ImageUtils.uploadImage(cropImgPath, this);
                break;
        }
    }

    @Override
    public void onUploadSuccess(String imgUrl) {
        // This is the only place headImgUrl changes, so a failed upload keeps the previous URL.
        headImgUrl = imgUrl;
        ImageUtils.loadImg(imgUrl, headImg);
    }

    @Override
    public void onUploadImgError(String errorMsg) {
        ToastUtils.showError("头像上传失败");
    }

    @Override
    public void onUploadProgress(long num, long total) {

    }

    /**
     * Saves the nickname and, when one was uploaded, the head image.
     */
    private static class AddUserInfoRequest extends BaseRequest<AddHeadImgActivity, UserLoginResponse> {
        /**
         * Kept so that onSuccess can update the stored user with the values that were sent.
         */
        private String nickName;
        private String url;

        public AddUserInfoRequest(AddHeadImgActivity activity, String nickName, String url) {
            super(activity);
            this.nickName = nickName;
            this.url = url;
            putParam("nickname", nickName);
            // When no image was uploaded, the headImgUrl parameter is left out of the request.
            if (!TextUtils.isEmpty(url)) {
                putParam("headImgUrl", url);
            }
        }

        @Override
        protected void onSuccess(UserLoginResponse userLoginResponse) {
            // The stored user is updated from the values sent, not from the response; with no
            // stored user, only the toast and the navigation happen.
            User user = DBUtils.getInstance().getUser();
            if (user != null) {
                user.setNickname(nickName);
                if (!TextUtils.isEmpty(url)) {
                    user.setHeadImgUrl(url);
                }
                // insertOrReplace writes the changed row back over the existing one.
                DBUtils.getInstance().getUserDao().insertOrReplace(user);
            }
            ToastUtils.showSuccess("修改成功");
            LightHomeActivity.startActivity(getMainObject());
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

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AddHeadImgActivity.class));
    }
}
