/*
 * Runs the settings screen. It wires each row to an action, shows the image cache size, manages
 * the push-notification switch and checks for app updates. The switch mirrors a stored flag and
 * the login state. A user toggle disables it and posts ChangePushRequest, whose success or error
 * callback re-enables it and either saves the new state or flips it back, with isUserClick marking
 * the flip so it is not sent again. The update check compares server versions with the installed
 * app and with a downloaded APK, then offers installation, a forced or optional update, or reports
 * that the app is current.
 */
package com.calmevel.zilihj.component.light.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.component.light.commen.GetUserInfoRequest;
import com.calmevel.zilihj.component.light.commen.OnGetUserInfoListener;
import com.calmevel.zilihj.component.light.commen.ShareDialog;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.CheckUpdateResponse;
import com.calmevel.zilihj.util.Config;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.UpdateManager;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.weibo.WeiboHelper;
import com.calmevel.zilihj.wxapi.WeChatHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class SettingActivity extends LightBaseActivity implements
        View.OnClickListener, ChangePushRequestListener, OnGetUserInfoListener {
    private ShareDialog shareDialog;
    private AlertDialog installDialog;
    private TextView cacheText;
    private UpdateManager updateManager;
    private SwitchCompat switchCompat;
    /**
     * Last push state confirmed by the server or read at start; it is saved under switch_status
     * after each success.
     */
    private boolean isOpenSwitch = true;
    /**
     * False while the code itself changes the switch, telling the change listener not to send that
     * change to the server; the listener sets it back to true.
     */
    private boolean isUserClick = true;
    private int colorBlue, colorGray, halfColorBlue, halfColorGray;
    /**
     * Downloaded APK that the update check found valid, read by install when the dialog is
     * confirmed.
     */
    private File file;
    private DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Created with the activity on the main thread, so runnables posted from the cache-clearing
     * thread run there and may touch views.
     */
    private Handler handler = new Handler();

    private static class CheckUpdateRequest extends
            BaseRequest<SettingActivity, CheckUpdateResponse> {

        public CheckUpdateRequest(SettingActivity settingActivity) {
            super(settingActivity);
        }

        @Override
        protected void onSuccess(CheckUpdateResponse response) {
            try {
                // The server checksum is saved in shared preferences under a fixed key before any
                // decision is made.
                SharedPreferenceUtil.getInstance().putString("XoOf806Q9yfbnx",
                        response.data.md5);
                // Versions arrive as strings, are parsed as doubles and are compared with integer
                // version codes; a value that does not parse lands in the catch and the user sees
                // nothing.
                double minVersion = Double
                        .parseDouble(response.data.minVersion);
                double currentVersion = Double
                        .parseDouble(response.data.currentVersion);

                int versionCode = Utils.getAppVersionCode();
                int apkVersion = 0;
                File file = new File(Config.DOWNLOAD_DIRECTORY, Config.DOWNLOAD_FILE_NAME);
                if (file.exists()) {
                    apkVersion = Utils.getAppVersionCode(file);
                }
                // A downloaded APK is offered only if its version code reaches the server's
                // current version, is above the installed one and its MD5 matches; installed 12,
                // APK 15, current 15 shows the dialog. Otherwise installed 9 with minimum 10
                // forces an update, installed 12 with current 15 offers one, and installed 15 with
                // current 15 reports the app is current.
                if (apkVersion >= currentVersion && apkVersion > versionCode
                        && matchesMd5(file, response.data.md5)) {
                    // The file is stored before the dialog shows so its confirm button can hand it
                    // to install.
                    getMainObject().file = file;
                    getMainObject().installDialog.show();
                } else {
                    if (versionCode < minVersion) {
                        getMainObject().forceUpdate(response.data.downloadUrl);
                    } else if (versionCode < currentVersion) {
                        getMainObject().update(response.data.downloadUrl);
                    } else {
                        ToastUtils.showShort("已是最新版本");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(String message) {
            // Transport failures and server error codes show the same network hint.
            ToastUtils.showShort("请检查网络状况并稍后再试");
        }

        @Override
        protected void onCodeError(CheckUpdateResponse response) {
            ToastUtils.showShort("请检查网络状况并稍后再试");
        }

        @Override
        protected Class<CheckUpdateResponse> getClazz() {
            return CheckUpdateResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/settings/android_info";
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private void getUserInfo() {
        HttpUtils.getInstance().post(new GetUserInfoRequest(this));
    }

    @Override
    protected void init() {
        // Profile data is requested only for a logged-in user; the reply arrives in
        // onSuccess(User).
        if (Utils.isUserLogined()) {
            getUserInfo();
        }
        colorBlue = getResources().getColor(R.color.blue_0076FF);
        halfColorBlue = getResources().getColor(R.color.blue_880076FF);
        colorGray = getResources().getColor(R.color.gray);
        halfColorGray = getResources().getColor(R.color.gray_half_trans);

        updateManager = UpdateManager.getInstance(this);
        findViewById(R.id.clear_container).setOnClickListener(this);
        findViewById(R.id.account_container).setOnClickListener(this);
        findViewById(R.id.share_container).setOnClickListener(this);
        findViewById(R.id.check_update_container).setOnClickListener(this);
        findViewById(R.id.feedback_container).setOnClickListener(this);
        findViewById(R.id.about_container).setOnClickListener(this);
        findViewById(R.id.default_template_container).setOnClickListener(this);

        cacheText = findViewById(R.id.cache);

        switchCompat = findViewById(R.id.switch_button);
        // The switch starts on only if the stored flag, which defaults to true, is set and a user
        // is logged in, so a logged-out user always sees it off.
        isOpenSwitch = SharedPreferenceUtil.getInstance().getBoolean(
                "switch_status", true)
                && Utils.isUserLogined();
        switchCompat.setChecked(isOpenSwitch);
        updateSwitchStatus();
        switchCompat
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Turning it on while logged out reverts the switch and opens login
                        // instead; the revert re-enters this listener unchecked, and the branch
                        // below sets isUserClick back to true.
                        if (!Utils.isUserLogined()) {
                            if (isChecked) {
                                isUserClick = false;
                                switchCompat.setChecked(false);
                                GAUtils.onEvent("settings", "switch_notification", null, isChecked ? 1L : 0L, true);
                                LogInActivity.startActivity(SettingActivity.this);
                            } else {
                                isUserClick = true;
                            }
                        } else if (isUserClick) {
                            // The switch stays disabled until onChangePushSuccess or
                            // onChangePushError re-enables it, so a second toggle cannot be sent
                            // while one is pending.
                            switchCompat.setEnabled(false);
                            GAUtils.onEvent("settings", "switch_notification", null, isChecked ? 1L : 0L, true);
                            HttpUtils.getInstance().post(new ChangePushRequest(SettingActivity.this, isChecked));
                        } else {
                            // a programmatic toggle (reverting after failure) is not sent to the server
                            isUserClick = true;
                        }
                    }
                });
        initDialog();

        updateSize();
    }

    private void initDialog() {
        shareDialog = new ShareDialog(this);
        // This activity is also the share dialog's item listener; onClick handles the wechat,
        // wechat_moment, share and weibo ids, which init does not bind.
        shareDialog.setOnItemClick(this);
        installDialog = new AlertDialog.Builder(this)
                .setTitle("新版本安装")
                .setMessage("新版本已准备好，是否安装")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        installDialog.dismiss();
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        install();
                    }
                })
                .create();
    }

    private void changeSwitchStatusSuccess() {
        // Reads the state from the switch itself, which already shows the value the server
        // accepted.
        isOpenSwitch = switchCompat.isChecked();
        SharedPreferenceUtil.getInstance().putBoolean("switch_status",
                isOpenSwitch);
        updateSwitchStatus();
    }

    /**
     * A checked switch gets a blue thumb over a half-transparent blue track, an unchecked one the
     * gray pair; this runs whenever the checked state is set in code or confirmed.
     */
    private void updateSwitchStatus() {
        if (switchCompat.isChecked()) {
            switchCompat.setThumbTintList(ColorStateList.valueOf(colorBlue));
            switchCompat.setTrackTintList(ColorStateList
                    .valueOf(halfColorBlue));
        } else {
            switchCompat.setThumbTintList(ColorStateList.valueOf(colorGray));
            switchCompat.setTrackTintList(ColorStateList
                    .valueOf(halfColorGray));
        }
    }

    private void updateSize() {
        // The folder size is treated as bytes and shown in megabytes with at most two decimals,
        // for example 1572864 bytes gives 1.5 MB.
        double fileSize = Utils.getFolderSize(new File(Utils.getExternalImageCachePath()));
        cacheText.setText(df.format(fileSize / 1024 / 1024) + " MB");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }

    @Override
    protected String getTitleString() {
        return "设置";
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        GAUtils.onScreen("/settings");
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_container:
                shareDialog.show();
                GAUtils.onScreen("/settings/share");
                break;
            case R.id.check_update_container:
                GAUtils.onEvent("settings", "check_update", null, 1L, true);
                HttpUtils.getInstance().post(new CheckUpdateRequest(this));
                break;
            case R.id.feedback_container:
                FeedBackActivity.startActivity(this);
                break;
            case R.id.about_container:
                AboutActivity.startActivity(this);
                break;
            case R.id.default_template_container:
                DefaultTemplateActivity.startActivity(this);
                break;
            case R.id.wechat:
                WeChatHelper.shareApp(WeChatHelper.TYPE.TYPE_WECHAT);
                break;
            case R.id.wechat_moment:
                WeChatHelper.shareApp(WeChatHelper.TYPE.TYPE_MOMENT);
                break;
            case R.id.share:
                Intent shareSelector = new Intent(Intent.ACTION_SEND);
                GAUtils.onShare("#字里行间 现在开始使用「字里行间」，用美丽的中文，讲述你的故事。https://app.example", 10);
                shareSelector.setType("text/plain");
                shareSelector.putExtra(Intent.EXTRA_SUBJECT, "字里行间");
                shareSelector
                        .putExtra(
                                Intent.EXTRA_TEXT,
                                "#字里行间 现在开始使用「字里行间」，用美丽的中文，讲述你的故事。https://app.example");
                shareSelector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareSelector, "share"));
                break;
            case R.id.weibo:
                WeiboHelper.getInstance().shareApp(this);
                break;
            case R.id.clear_container:
                GAUtils.onEvent("settings", "clean_cache", null, 0L, false);
                // Glide's disk cache is cleared on a background thread because that call may not
                // run on the main thread; the toast and the new size are then posted back through
                // handler.
                new Thread() {
                    @Override
                    public void run() {
                        Glide.get(BaseApplication.getInstance()).clearDiskCache();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showSuccess("清理成功");
                                updateSize();
                            }
                        });
                    }
                }.start();
                break;
            case R.id.account_container:
                AccountSettingsActivity.startActivity(this);
                break;
            default:
        }
    }

    @Override
    public void onChangePushSuccess() {
        switchCompat.setEnabled(true);
        changeSwitchStatusSuccess();
    }

    @Override
    public void onChangePushError(String message) {
        switchCompat.setEnabled(true);
        // isUserClick is cleared before the switch is flipped back, so the listener treats the
        // flip as programmatic, resets the flag and sends nothing.
        isUserClick = false;
        switchCompat.setChecked(!switchCompat.isChecked());
        updateSwitchStatus();
        ToastUtils.showShort("操作失败，请检查网络是否通畅");
    }

    @Override
    public void onSuccess(User user) {

    }

    private void update(String downloadUrl) {
        if (updateManager != null) {
            // false marks an optional update; forceUpdate passes true for installed versions below
            // the server minimum.
            updateManager.confirmUpdate(downloadUrl, false);
        }
    }

    private void install() {
        // Does nothing unless the update check stored a file that still exists; otherwise it opens
        // the APK with a view intent and the package-archive MIME type.
        if (file != null && file.exists()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    private void forceUpdate(String downloadUrl) {
        if (updateManager != null) {
            updateManager.confirmUpdate(downloadUrl, true);
        }
    }

    private static boolean matchesMd5(File file, String md5) {
        // A missing or blank checksum never matches, so no APK is offered without one.
        if (md5 == null || md5.trim().length() == 0) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks so the whole APK is never held in memory.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns a negative byte such as -1 into 255, printed as ff, so every byte
                // gives two lowercase hex digits and the digest gives 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            // The comparison ignores case and trims the server value, so uppercase hex also
            // matches.
            return sb.toString().equalsIgnoreCase(md5.trim());
        } catch (IOException e) {
            // A read failure or a missing MD5 algorithm counts as no match; the stream is closed
            // in finally either way.
            return false;
        } catch (NoSuchAlgorithmException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
