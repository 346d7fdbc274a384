/*
 * Turns an alarm broadcast into a notification. onReceive reads the type extra and picks a title,
 * text and home-screen intent for the three known types; for any other type it returns early. It
 * then builds the notification and posts it only when isAppBackGround reports the app is not in
 * front. The type serves as both the PendingIntent request code and the notification id, so each
 * type replaces its own earlier notification.
 */
package com.calmevel.zilihj.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightHomeActivity;

import java.util.List;

/**
 * Description: 接收本地定时广播, 应用不在前台时弹出通知
 */

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the default when no type extra is sent. It matches no case, leaves retIntent null,
        // and so nothing is posted.
        int type = intent.getIntExtra("type", -1);
        int icon = R.mipmap.icon;
        String title = "";
        String content = "";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent retIntent = null;
        switch (type) {
            case AppUtils.TYPE_FIRST_ENTER:
                retIntent = new Intent(context, LightHomeActivity.class);
                title = "在「字里行间」发现创作的乐趣。";
                content = "来「字里行间」看看有什么好内容吧。";
                LogUtil.e("==============================================\n");
                break;
            case AppUtils.TYPE_NOT_LAUNCH_FOR_72_HOURS:
                retIntent = new Intent(context, LightHomeActivity.class);
                title = "过去三天都有哪些新鲜的文章？";
                content = "打开字里行间看看吧。";
                LogUtil.d("==============================================");
                LogUtil.e("==============================================");
                LogUtil.d("==============================================\n\n\n");
                break;
            case AppUtils.TYPE_NEW_DRAFT_FOR_24_HOURS:
                retIntent = new Intent(context, LightHomeActivity.class);
                // Only the draft reminder passes extra type 5 to the home screen; the other two
                // types open it with no extra.
                retIntent.putExtra("type", 5);
                title = "草稿箱中还有未发布的文章";
                content = "草稿箱中还有未发布的文章，别忘了发布哦。";
                LogUtil.d("==============================================");
                LogUtil.e("==============================================\n\n");
                break;
        }
        if (retIntent == null) return;
        // The request code is the type. With flags 0, a later call for the same type gets the
        // existing PendingIntent back, because Intent matching ignores extras, and that
        // PendingIntent keeps the extras it was first made with.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, type, retIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentText(content)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setTicker(title)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        // The accent colour is applied only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(context.getResources().getColor(R.color.black));
        }

        builder.setSmallIcon(icon);

        // In the foreground the broadcast is simply dropped. No notification is shown and nothing
        // is rescheduled here.
        if (isAppBackGround(context)) {
            Notification notification = builder.build();
            // Because the type is used as the id, a second broadcast of the same type replaces the
            // first notification instead of adding another.
            notificationManager.notify(type, notification);
        }
    }

    /**
     * True when the top activity of the top running task belongs to another package. From Lollipop
     * on, that list holds only the app's own tasks, so it is also true when the app's own process
     * is not in the foreground.
     */
    public static boolean isAppBackGround(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Asking for 1 returns at most the top task.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if (!runningTasks.isEmpty()) {
            ComponentName topActivity = runningTasks.get(0).topActivity;
            // Any other package on top counts as background at once.
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        // Otherwise, from Lollipop on, the process named exactly like the package decides: any
        // importance other than foreground counts as background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.processName.equals(context.getPackageName())) {
                        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
        }
        // Reached before Lollipop when the top task is the app's own or the list is empty, and
        // from Lollipop on when processes is null or no process has the package name. Each of
        // these counts as foreground.
        return false;
    }
}
