package com.calmevel.zilihj.base;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

/**
 * On every resume, checks the clipboard and opens a copied app link once.
 */
public class CommonBaseActivity extends AppCompatActivity{

  @Override protected void onResume() {
    super.onResume();
    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    if (!cm.hasPrimaryClip()) {
      return;
    }
    CharSequence clipText = cm.getText();
    if (clipText == null) {
      return;
    }
    String cpUrl = clipText.toString();
    // Skips text already stored (handled before, or copied in the app), empty text, text not
    // starting with http or zi:, or text whose host is neither app host.
    if (SharedPreferenceUtil.getInstance()
        .getString("zi.cp.u.link", "")
        .equals(cpUrl) || TextUtils.isEmpty(cpUrl) || (!cpUrl.startsWith("http") && !cpUrl.startsWith("zi:"))
        || !Utils.isAppHost(cpUrl)) {
      return;
    }
    // Stored before dealUrl so the same clip is not opened again on the next resume.
    SharedPreferenceUtil.getInstance().putString("zi.cp.u.link", cpUrl);
    Utils.dealUrl(this, cpUrl);
  }
}
