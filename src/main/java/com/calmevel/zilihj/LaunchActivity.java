/*
 * Launch screen that locks itself to portrait, shows its layout, and checks the required
 * permissions on every resume. While any permission is missing it opens PermissionsActivity. The
 * first time a resume finds them all granted, it runs init once, guarded by firstEnter. That init
 * requests a remote image download, starts push setup through Utils, and schedules a START message
 * 2.5 seconds later. The handler answers that message by opening LightHomeActivity with a fade and
 * finishing this screen. onDestroy removes any START still queued so the switch cannot fire after
 * the screen is gone.
 */
package com.calmevel.zilihj;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.model.PermissionsActivity;
import com.calmevel.zilihj.model.temp.NodeParam;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.PermissionsChecker;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;

public class LaunchActivity extends AppCompatActivity {

    /**
     * Message code shared by sendEmptyMessageDelayed, the check in handleMessage and both
     * removeMessages calls; only these uses have to agree on its value.
     */
    private final int START = 17;
    /**
     * Cleared after the first init, so coming back to this screen (for example from the permission
     * screen) does not schedule a second download and timer.
     */
    private boolean firstEnter = true;
    /**
     * Stays null until initDefault runs, which is why onDestroy checks for null: the screen can be
     * destroyed before permissions are ever granted.
     */
    private Handler myHandler;


    /**
     * The same array feeds both lacksPermissions and the permission request, so the check and the
     * request always cover the same three permissions.
     */
    static final String[] PERMISSIONS = new String[]{
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA"};
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    private static final int REQUEST_CODE = 0; // 请求码

    private static String TEST_HTML = "<!doctype html>\n" +
            "<html>\n" +
            "<head>\n" +
            "<meta charset=\"utf-8\">\n" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0\">\n" +
            "<meta name=\"format-detection\" content=\"telephone=no\">\n" +
            "<meta name=\"format-detection\" content=\"email=no\"/>\n" +
            "<link href=\"css/template05.css\" rel=\"stylesheet\" type=\"text/css\" media=\"screen\">\n" +
            "<title>\u9752\u78e8\u6731\u7802</title>\n" +
            "</head>\n" +
            "<body>\n" +
            "<h1>\u5e84<b>\u5b50<i>\u00b7\u900d</i><code>\u9065</code></b>\u6e38</h1>\n" +
            "<address>\n" +
            "    <h6>\u5b57\u91cc\u884c\u95f4</h6>\n" +
            "    <time data-format=\"\u4e2dM\u6708d\u65e5\">\u9646\u6708\u8d30\u62fe\u53c1\u65e5</time>\n" +
            "    <span>\u8457</span>\n" +
            "</address>\n" +
            "<blockquote>\u671d\u83cc\u4e0d\u77e5\u6666\u6714\uff0c\u87ea\u86c4\u4e0d\u77e5\u6625\u79cb<br></blockquote>\n" +
            "<h2>\u900d\u9065\u6e38</h2>\n" +
            "<h3>\uff08\u6458\u9009\uff09</h3>\n" +
            "<p>\u5317\u51a5\u6709\u9c7c\uff0c\u5176\u540d\u4e3a\u9cb2\u3002\u9cb2\u4e4b\u5927\uff0c\u4e0d\u77e5\u5176\u51e0\u5343\u91cc\u4e5f\u3002\u5316\u800c\u4e3a\u9e1f\uff0c\u5176\u540d\u4e3a\u9e4f\u3002\u9e4f\u4e4b\u80cc\uff0c\u4e0d\u77e5\u5176\u51e0\u5343\u91cc\u4e5f\u3002\u6012\u800c\u98de\uff0c\u5176\u7ffc\u82e5\u5782\u5929\u4e4b\u4e91\u3002\u662f\u9e1f\u4e5f \uff0c\u6d77\u8fd0\u5219\u5c06\u5f99\u4e8e\u5357\u51a5\u3002\u5357\u51a5\u8005\uff0c\u5929\u6c60\u4e5f\u3002</p>\n" +
            "<p>\u300a\u9f50\u8c10\u300b1\u8005\uff0c\u5fd7\u602a\u8005\u4e5f\u3002\u300a\u8c10\u300b\u4e4b\u8a00\u66f0\uff1a\u201c\u9e4f\u4e4b\u5f99\u4e8e\u5357\u51a5\u4e5f\uff0c\u6c34\u51fb\u4e09\u5343\u91cc\uff0c\u629f\u6276\u64472\u800c\u4e0a\u8005\u4e5d\u4e07\u91cc\uff0c\u53bb\u4ee5\u516d\u6708\u606f\u8005\u4e5f\u3002\u201d\u91ce\u9a6c\u4e5f\uff0c\u5c18\u57c3\u4e5f \uff0c\u751f\u7269\u4e4b\u4ee5\u606f\u76f8\u5439\u4e5f\u3002\u5929\u4e4b\u82cd\u82cd\uff0c\u5176\u6b63\u8272\u90aa\uff1f\u5176\u8fdc\u800c\u65e0\u6240\u81f3\u6781\u90aa\uff1f\u5176\u89c6\u4e0b\u4e5f\uff0c\u4ea6\u82e5\u662f\u5219\u5df2\u77e3\u3002</p>\n" +
            "<p>\u4e14\u592b\u6c34\u4e4b\u79ef\u4e5f\u4e0d\u539a\uff0c\u5219\u5176\u8d1f\u5927\u821f\u4e5f\u65e0\u529b\u3002\u590d\u676f\u6c34\u4e8e\u5773\u5802\u4e4b\u4e0a\uff0c\u5219\u82a5\u4e3a\u4e4b\u821f\u3002\u7f6e\u676f\u7109\u5219\u80f6\uff0c\u6c34\u6d45\u800c\u821f\u5927\u4e5f\u3002\u98ce\u4e4b\u79ef\u4e5f\u4e0d\u539a\uff0c\u5219\u5176\u8d1f\u5927\u7ffc\u4e5f\u65e0\u529b\u3002\u6545\u4e5d\u4e07\u91cc\u5219\u98ce\u65af\u5728\u4e0b\u77e3\uff0c\u800c\u540e\u4e43\u4eca\u57f9\u98ce\uff1b\u80cc\u8d1f\u9752\u5929\u800c\u83ab\u4e4b\u592d\u960f\u8005\uff0c\u800c\u540e\u4e43\u4eca\u5c06\u56fe\u5357\u3002</p>\n" +
            "<p>\u87293\u4e0e\u5b66\u9e204\u7b11\u4e4b\u66f0\uff1a\u201c\u6211\u51b3\u8d77\u800c\u98de\uff0c\u62a2\u6986\u678b5\uff0c\u65f6\u5219\u4e0d\u81f3\u800c\u63a7\u4e8e\u5730\u800c\u5df2\u77e3\uff0c\u595a\u4ee5\u4e4b\u4e5d\u4e07\u91cc\u800c\u5357\u4e3a\uff1f\u201d\u9002\u83bd\u82cd\u8005\uff0c\u4e09\u9910\u800c\u53cd\uff0c\u8179\u72b9\u679c\u7136\uff1b\u9002\u767e\u91cc\u8005\uff0c\u5bbf\u8202\u7cae\uff1b\u9002\u5343\u91cc\u8005\uff0c\u4e09\u6708\u805a\u7cae\u3002\u4e4b\u4e8c\u866b\u53c8\u4f55\u77e5\uff01</p>\n" +
            "<p>\u5c0f\u77e5\u4e0d\u53ca\u5927\u77e5\uff0c\u5c0f\u5e74\u4e0d\u53ca\u5927\u5e74\u3002\u595a\u4ee5\u77e5\u5176\u7136\u4e5f\uff1f\u671d\u83cc6\u4e0d\u77e5\u6666\u67147\uff0c\u87ea\u86c4\u4e0d\u77e5\u6625\u79cb\uff0c\u6b64\u5c0f\u5e74\u4e5f\u3002\u2026\uff08\u6a21\u677f\u6837\u6587\uff0c\u6709\u6240\u622a\u53d6\uff09</p>\n" +
            "<hr>\n" +
            "<ol>\n" +
            "    <li>\u300a\u9f50\u8c10\u300b\uff1a\u5fd7\u602a\u5c0f\u8bf4\u96c6\u3002</li>\n" +
            "    <li>\u6276\u6447\uff1a\u65cb\u98ce\u3002</li>\n" +
            "    <li><b><i>\u8729\uff1a</b>\u8749\u3002</i></li>\n" +
            "    <li>\u5b66\u9e20\uff1a\u6591\u9e20\u3002</li>\n" +
            "    <li>\u6986\u678b\uff1a\u6cdb\u6307\u6811\u6728\u3002</li>\n" +
            "    <li>\u671d\u83cc\uff1a\u4e00\u79cd\u671d\u751f\u66ae\u6b7b\u7684\u83cc\u7c7b\u3002</li>\n" +
            "    <li>\u6666\u6714\uff1a</li>\n" +
            "</ol>\n" +
            "<ul>\n" +
            "    <li>\u6666\uff0c\u6bcf\u6708\u6700\u540e\u4e00\u5929\u3002</li>\n" +
            "    <li>\u6714\uff0c\u6bcf\u6708\u7684\u7b2c\u4e00\u5929\u3002</li>\n" +
            "</ul>\n" +
            "<figure>\n" +
            "   <img src=\"images/template05/image.jpg\">\n" +
            "    <figcaption>\u56fe\u7247\u6e90\u81ea\u4e92\u8054\u7f51\u6c11\u95f4\u56fd\u753b\u827a\u672f\u5bb6</figcaption>\n" +
            "</figure>\n" +
            "</body>\n" +
            "</html>";

    /**
     * Only prepares the UI and the checker; all startup work waits for onResume, so it can run
     * after the permission screen returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.dealStatusBarWithDifferentBrand(this, 0);
        mPermissionsChecker = new PermissionsChecker(this);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//固定为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_launch);
    }

    /**
     * Called from onResume at most once; it runs initDefault and then test.
     */
    protected void init() {
        initDefault();
        test();
    }


    private void test() {
    }

    private void initDefault() {
        // The base address comes from the system property "zilihj.api", with a built-in host used
        // when the property is unset; a fixed file name is appended.
        String url = System.getProperty("zilihj.api", "https://data.cdn.example") + "/15384ef00cd9e8b1a71885b05daa3972.jpg";
        // The same URL string is passed as both of the first two arguments, with null as the
        // third.
        HttpUtils.getInstance().download(url, url, null);
        // The no-argument Handler constructor binds to the current thread's Looper, which is the
        // main thread here, so handleMessage runs on the UI thread where starting an activity is
        // allowed.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages other than START only reach super.handleMessage.
                if (msg.what == START) {
                    LightHomeActivity.startActivity(LaunchActivity.this);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // Drops any other queued START so home cannot be opened twice; finish then
                    // removes the splash from the back stack.
                    myHandler.removeMessages(START);
                    finish();
                }
            }
        };
        // The 2500 ms delay counts from init, not from onCreate, so time spent on the permission
        // screen adds to the total wait.
        myHandler.sendEmptyMessageDelayed(START, 2500);
        Utils.initLeanPush();
    }


    /**
     * Starts an activity in another package by explicit class name with request code 999. If that
     * app is not installed, startActivityForResult throws ActivityNotFoundException, and
     * onActivityResult only forwards the result to super.
     */
    private void startThirdApp() {
        Intent intent = new Intent();
        intent.setClassName("com.calmevel.myapplication", "com.calmevel.myapplication.TestActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivityForResult(intent, 999);

    }

    /**
     * Depth-first walk of a NodeParam tree. Each node is logged at its depth, then the walk
     * recurses into its childs; null or empty childs end that branch. Example: A with child B with
     * child C logs A flush left, B indented four spaces and C indented eight.
     */
    private void log(ArrayList<NodeParam> list, int index) {
        for (int i = 0; i < list.size(); i++) {
            NodeParam curentNodeParam = list.get(i);
            logI(index, curentNodeParam);
            if (curentNodeParam.childs != null && curentNodeParam.childs.size() > 0) {
                log(curentNodeParam.childs, index + 1);
            }
        }
    }

    /**
     * Depth 0 logs the text as is; any deeper level adds four spaces per level. Appending "" turns
     * the result of getText into a String, and a null result becomes "null".
     */
    private void logI(int index, NodeParam curentNodeParam) {
        StringBuilder logTag = new StringBuilder();
        if (index == 0) {
            LogUtil.e(curentNodeParam.tagNode.getText() + "");
        } else {
            for (int i = 0; i < index; i++) {
                logTag.append("    ");
            }
            LogUtil.e(logTag + curentNodeParam.tagNode.getText() + "");
        }
    }

    /**
     * Runs on every return to this screen, so the permission check repeats after
     * PermissionsActivity closes. As long as anything is still missing, the user is sent back to
     * that screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        } else {
            if (firstEnter) {
                init();
                firstEnter = false;
            }
        }
    }

    /**
     * Static helper that starts this screen from another activity with a plain explicit intent.
     */
    public static void startActivity(Activity act) {
        Intent it = new Intent(act, LaunchActivity.class);
        act.startActivity(it);
    }

    /**
     * 请求所需权限
     */
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    /**
     * Only forwards to super; the permission outcome is not read here but picked up by the recheck
     * in the next onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without this removal, a START still queued could open home and call finish on an activity
     * that has already been destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myHandler != null) {
            myHandler.removeMessages(START);
        }
    }

    /**
     * Delegates to the inherited equals, so behavior matches not overriding it.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }
}
