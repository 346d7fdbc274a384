/*
 * Collects push payloads from start intents, waits for a quiet period, then posts system
 * notifications for them. onStartCommand puts each payload at the front of notices and restarts a
 * 2-second timer on the handler. When the timer fires, handleMessage posts up to three queued
 * payloads through notice and empties the queue. notice parses a payload into a PushEntity, routes
 * its content URL with getType and getId to an activity intent, and posts a notification that
 * opens that activity when tapped, but only while a user is logged in.
 */
package com.calmevel.zilihj.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.light.findpage.TopicAndArticleWebActivity;
import com.calmevel.zilihj.component.light.publication.PublicationDetailActivity;
import com.calmevel.zilihj.model.ModelWebViewActivity;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;
import java.util.Random;

public class PushService extends Service {

	private static final int POLLING_MSG = 4351;
	/**
	 * Holds pending payloads, newest first. Service callbacks and the handler all run on the main
	 * thread, so the list is never touched concurrently.
	 */
	private ArrayList<String> notices = new ArrayList<>(3);
	private Handler handler;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it is driven only through start
		// intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread, so handleMessage runs there as well.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int size = 0;

				if (notices == null) {
					size = 0;
				} else {
					// At most three notifications are posted per burst. New payloads go to index
					// 0, so these are the three most recent, and the clear below drops the rest.
					// For example, five payloads arriving within two seconds of each other post
					// only the last three.
					if (notices.size() > 3) {
						size = 3;
					} else {
						size = notices.size();
					}
				}

				if (size > 0) {
					for (int i = 0; i < size; i++) {
						notice(notices.get(i));
					}
				}
				notices.clear();
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing the pending message here and sending it again below restarts the timer on every
		// push, so a batch fires 2 seconds after the last push in it.
		handler.removeMessages(POLLING_MSG);

		if (intent == null) {
			// START_STICKY lets the system restart the service with a null intent, and that case
			// returns at this point.
			return START_STICKY;
		}

		try {
			String dictStr = intent.getStringExtra("data");
			if (!TextUtils.isEmpty(dictStr)) {
				// Inserting at the front keeps the list newest first, which decides which three
				// payloads survive the cap.
				notices.add(0, dictStr);
				// 延迟合并短时间内到达的多条推送
				handler.sendEmptyMessageDelayed(POLLING_MSG, 2000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return START_STICKY;
	}

	private void notice(String s) {
		try {
			PushEntity entity = JsonParser.GSON.fromJson(s, PushEntity.class);
			if (entity != null) {
				NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Intent notificationIntent = null;
				// The random value is both the notification id and the PendingIntent request code.
				// PendingIntents that differ only in extras are treated as the same one, so with
				// flags 0 a shared code would reuse the first intent's extras. An equal id would
				// also replace an earlier notification.
				Random rand = new Random();
				int mNotificationId = rand.nextInt();
				String id = getId(entity.content);
				int type = getType(entity.content);
				// The kind-to-screen mapping is the same as in AliPushReceiver.notice, but here
				// the intent is wrapped for a notification tap instead of being started at once.
				switch (type) {
					case 4:
					case 6:
						notificationIntent = new Intent(BaseApplication.getInstance(), TopicAndArticleWebActivity.class);
						notificationIntent.putExtra("url", entity.content);
						break;
					case 2:
						notificationIntent = new Intent(BaseApplication.getInstance(), ModelWebViewActivity.class);
						String content = entity.content;
						if (!TextUtils.isEmpty(content)) {
							// customerId, then token, then av=native are appended exactly as in
							// AliPushReceiver; the first two only when Utils.isAppOrServerHost
							// accepts the URL.
							String customerId = SharedPreferenceUtil.getInstance().getString("customerId", "");
							if (!TextUtils.isEmpty(customerId) && Utils.isAppOrServerHost(content)) {
								if (content.contains("?")) {
									content += "&customerId=" + customerId;
								} else {
									content += "?customerId=" + customerId;
								}
							}
							String token = SharedPreferenceUtil.getInstance().getString("token", "");
							if (!TextUtils.isEmpty(token) && Utils.isAppOrServerHost(content)) {
								if (content.contains("?")) {
									content += "&token=" + token;
								} else {
									content += "?token=" + token;
								}
							}
							if (content.contains("?")) {
								content += "&av=" + "native";
							} else {
								content += "?av=" + "native";
							}
						}
						notificationIntent.putExtra("url", content);
						break;
					case 3:
						if (TextUtils.isEmpty(id)) {
							notificationIntent = new Intent(BaseApplication.getInstance(), LightHomeActivity.class);
						} else {
							notificationIntent = new Intent(BaseApplication.getInstance(), UserDetailActivity.class);
							notificationIntent.putExtra("customerId", id);
						}
						break;
					case 5:
						notificationIntent = new Intent(BaseApplication.getInstance(), LightHomeActivity.class);
						notificationIntent.putExtra("type", 157);
						break;
					case 7:
						if (TextUtils.isEmpty(id)) {
							notificationIntent = new Intent(BaseApplication.getInstance(), LightHomeActivity.class);
						} else {
							notificationIntent = new Intent(BaseApplication.getInstance(), PublicationDetailActivity.class);
							notificationIntent.putExtra("id", id);
						}
						break;
					default:

						notificationIntent = new Intent(BaseApplication.getInstance(), LightHomeActivity.class);
						break;
				}
				notificationIntent.putExtra("notification_click", true);
				notificationIntent.putExtra("notification_url", entity.content);
				notificationIntent.putExtra("notification_name", entity.title);
				PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
						mNotificationId, notificationIntent, 0);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
				mBuilder.setContentText(entity.alert)
						.setContentTitle(entity.title)
						.setAutoCancel(true)
						.setContentIntent(pendingIntent)
						.setTicker(entity.alert)
						.setPriority(Notification.PRIORITY_DEFAULT)
						.setOngoing(false)
						.setDefaults(Notification.DEFAULT_VIBRATE |
								Notification.DEFAULT_LIGHTS |
								Notification.DEFAULT_SOUND
						);
				// setColor runs only on Lollipop and later; both branches set the same small icon.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mBuilder.setSmallIcon(R.mipmap.icon);
					mBuilder.setColor(getResources().getColor(R.color.black));
				} else {
					mBuilder.setSmallIcon(R.mipmap.icon);
				}
				// The notification is built in every case but posted only when
				// Utils.isUserLogined() returns true; otherwise the payload is dropped without a
				// trace.
				if (Utils.isUserLogined()) {
					mManager.notify(mNotificationId, mBuilder.build());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Matches AliPushReceiver.getType except for where NULL is listed, which changes no result.
	 * object= values map to 2 through 7, NULL and empty input to -1, and anything else to 1.
	 */
	private int getType(String s) {
		if (TextUtils.isEmpty(s)) {
			return -1;
		}

		int index = s.indexOf("object=");
		if (index != -1) {
			String object = s.substring(index + 7);
			int adIndex = object.indexOf("&");
			if (adIndex != -1) {
				object = object.substring(0, adIndex);
			}
			switch (object) {
				case "article":
					return 2;
				case "author":
					return 3;
				case "topic":
					return 4;
				case "activity":
					return 5;
				case "topicdeliver":
					return 6;
				case "publications":
					return 7;
				case "NULL":
					return -1;
			}
			return 1;
		}

		if (s.contains("/pub")) {
			return 7;
		}

		if (s.contains("/w/sp/")) {
			return 4;
		}

		if (s.contains("/specials/")) {
			return 4;
		}

		if (s.contains("/profile/")) {
			return 3;
		}

		if (s.contains("/w/per/")) {
			return 3;
		}

		if (s.contains("/w/a/")) {
			return 2;
		}

		if (s.contains("/a/")) {
			return 2;
		}
		return 1;
	}

	/**
	 * Same extraction as AliPushReceiver.getId: the id= value when object= is present, otherwise
	 * the last path segment without its query.
	 */
	public String getId(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		int i = url.indexOf("object=");
		if (i != -1) {
			int adIndex = url.indexOf("id=");
			if (!TextUtils.isEmpty(url) && adIndex != -1) {
				url = url.substring(adIndex + 3);
				int adIndexs = url.indexOf("&");
				if (adIndexs != -1) {
					url = url.substring(0, adIndexs);
				}
			} else {
				url = "";
			}
		} else {
			int index = url.lastIndexOf("/");
			if (index != -1) {
				url = url.substring(index + 1, url.length());
			}
			int adIndex = url.indexOf("?");
			if (adIndex != -1) {
				url = url.substring(0, adIndex);
			}
		}
		return url;
	}
}
