/*
 * Shows the stored user's head image, nickname, sex, address and signature, and sends each row to
 * its own edit screen, except address, which is picked in a dialog that calls back
 * onAddressSelected. initInfo reads the local User and fills the views. It runs again in onResume,
 * so values saved by the child screens appear on return. An address pick is posted only when
 * province or city differs from the last known values, and a successful reply writes both into the
 * local User, the baselines and the address label.
 */
package com.calmevel.zilihj.component.light.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.UserLoginResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

public class ModifyUserInfoActivity extends LightBaseActivity implements View.OnClickListener,
        OnAddressSelectedListener {
    private User user;
    private TextView address;
    private ModifyAddressDialog dialog;
    /**
     * Province and city last known to the server, which onAddressSelected uses to skip unchanged
     * picks; they are read from the local User and replaced after each successful update.
     */
    private String originalProvince;
    private String originalCity;

    @Override
    protected void init() {
        initInfo();
        initDialog();
        findViewById(R.id.head_img_container).setOnClickListener(this);
        findViewById(R.id.nick_name_container).setOnClickListener(this);
        findViewById(R.id.address_container).setOnClickListener(this);
        findViewById(R.id.sign_container).setOnClickListener(this);
        findViewById(R.id.sex_container).setOnClickListener(this);
    }

    private void initDialog() {
        dialog = new ModifyAddressDialog(this);
        // The activity receives the dialog's selection through OnAddressSelectedListener.
        dialog.setAddressListener(this);
    }

    private void initInfo() {
        user = DBUtils.getInstance().getUser();
        if (user != null) {
            originalProvince = user.getProvince();
            originalCity = user.getCity();
            ImageView headImg = findViewById(R.id.head_img);
            ImageUtils.loadImg(user.getHeadImgUrl(), headImg);
            TextView nickName = findViewById(R.id.nick_name);
            nickName.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname());
            TextView sex = findViewById(R.id.sex);
            // Sex code 1 shows 男; every other value, including 0, shows 女.
            sex.setText(user.getSex() == 1 ? "男" : "女");
            address = findViewById(R.id.address);
            // A space follows the province only when one is present: 广东 and 深圳 give 广东 深圳, a city
            // alone gives 深圳, and neither gives an empty label.
            address.setText((TextUtils.isEmpty(user.getProvince()) ? "" : user.getProvince() + " ") + (TextUtils.isEmpty(user.getCity()) ? "" : user.getCity()));
            TextView sign = findViewById(R.id.sign);
            sign.setText(TextUtils.isEmpty(user.getSign()) ? "" : user.getSign());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reading here picks up changes saved by the edit screens opened from onClick, such as
        // the signature ModifySignActivity writes to the local User.
        initInfo();
    }

    @Override
    protected String getTitleString() {
        return "个人信息";
    }

    @Override
    public int getLeftIcon() {
        return R.drawable.svg_left_arrow;
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_user_info;
    }

    public static void startActivity(Activity activity) {
        GAUtils.onScreen("/me/edit");
        Intent intent = new Intent(activity, ModifyUserInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_img_container:
                ModifyHeadImgActivity.startActivity(this);
                break;
            case R.id.nick_name_container:
                ModifyNickNameActivity.startActivity(this);
                break;
            case R.id.address_container:
                dialog.show();
                break;
            case R.id.sign_container:
                ModifySignActivity.startActivity(this);
                break;
            case R.id.sex_container:
                ModifySexActivity.startActivity(this);
                break;
            default:
        }
    }

    @Override
    public void onAddressSelected(String province, String city) {
        // A request goes out if either part differs from its baseline; picking the same province
        // and city again sends nothing.
        if (!Utils.isEqual(province, originalProvince) || !Utils.isEqual(city, originalCity)) {
            HttpUtils.getInstance().post(new UpdateUserInfoRequest(this, province, city));
        }
    }

    private static class UpdateUserInfoRequest extends BaseRequest<ModifyUserInfoActivity, UserLoginResponse> {
        private String province;
        private String city;

        public UpdateUserInfoRequest(ModifyUserInfoActivity activity, String province,
                                     String city) {
            super(activity);
            this.province = province;
            this.city = city;
            // Empty parts are left out of the request parameters, but onSuccess still stores them
            // as given, so an empty city also clears the local city.
            if (!TextUtils.isEmpty(province)) {
                putParam("province", province);
            }
            if (!TextUtils.isEmpty(city)) {
                putParam("city", city);
            }
        }

        @Override
        protected void onSuccess(UserLoginResponse response) {
            User user = DBUtils.getInstance().getUser();
            if (user != null) {
                user.setProvince(province);
                user.setCity(city);
                DBUtils.getInstance().getUserDao().insertOrReplace(user);
                getMainObject().originalProvince = province;
                getMainObject().originalCity = city;
                // Redraws the address label using the same joining rule as initInfo.
                getMainObject().address.setText((TextUtils.isEmpty(province) ? "" : province + " ") + (TextUtils.isEmpty(city) ? "" : city));
            }
            ToastUtils.showSuccess("修改成功");
        }

        @Override
        protected void onError(String message) {
            ToastUtils.showError("修改失败");
        }

        @Override
        protected void onCodeError(UserLoginResponse response) {
            // A server-side rejection shows the server's desc text, while a transport failure
            // shows a fixed message.
            ToastUtils.showError(response.desc);
        }

        @Override
        protected Class<UserLoginResponse> getClazz() {
            return UserLoginResponse.class;
        }

        @Override
        protected String getUrl() {
            // Same endpoint as the signature edit; only the parameters put into the request
            // differ.
            return "/zi/user/edit_user";
        }
    }
}
