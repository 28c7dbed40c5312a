/*
 * Handles broadcasts from the push service and acts on each intent action. It saves the
 * registration id to SharedPreferences, turns custom messages into a local notification, opens
 * MainActivity when a pushed notification is tapped, and only logs the remaining actions. For a
 * custom message, processCustomMessage reads the EXTRA JSON. Its sound key is both the
 * notification channel id and the choice of raw sound resource. Its terminal fields become a
 * MonitorItem that the notification's tap hands to MultiChannelActivity. Each new message reuses
 * one notification id, so it replaces the one before.
 */
package com.galsalor.emergency.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.galsalor.emergency.R;
import com.galsalor.emergency.model.MonitorItem;
import com.galsalor.emergency.ui.main.MainActivity;
import com.galsalor.emergency.ui.video.MultiChannelActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    private static final String TAG = "MyReceiver";
    /**
     * Display name given to every channel this receiver creates; the channel id itself comes from
     * each message's sound key.
     */
    private static final String CHANNEL_NAME = "SOUND";
    private static final String CHANNEL_ID = "123456";

    /**
     * Dispatches on the intent action. Any exception, such as a missing extras bundle, ends up in
     * the catch below and is only printed, so the broadcast never crashes the app.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // printBundle runs before any branch, so a null extras bundle throws here and no
            // action is handled.
            Log.e(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                // Written under file and key "RegId" with apply(), so the write finishes
                // asynchronously after onReceive returns.
                SharedPreferences.Editor editor = context.getSharedPreferences("RegId", Context.MODE_PRIVATE).edit();
                editor.putString("RegId", regId).apply();
                Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

                //打开自定义的Activity
                Intent i = new Intent(context, MainActivity.class);
                // The push extras are forwarded whole, plus the SHOW flag, so MainActivity
                // receives both the message data and the screen to show.
                bundle.putInt(MainActivity.SHOW, MainActivity.SHOW_MESSAGE);
                i.putExtras(bundle);
                // NEW_TASK is needed because a receiver's Context is not an Activity. SINGLE_TOP
                // reuses a MainActivity already on top instead of stacking another one.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(i);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

	/**
	 * Returns silently unless EXTRA, MESSAGE and TITLE are all present and EXTRA is non-empty. The
	 * EXTRA JSON must carry sound, terminalID, terminalName and terminalState, because getString
	 * throws when a key is missing.
	 */
	private void processCustomMessage(Context context, Bundle bundle) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String extra;
		String message;
		String title;
		String terminalId = "";
		String terminalName = "";
		String terminalState = "";
		if (bundle.containsKey("cn.jpush.android.EXTRA")) {
			extra = bundle.getString("cn.jpush.android.EXTRA");
		} else {
			return;
		}

		message = bundle.getString("cn.jpush.android.MESSAGE");
		title = bundle.getString("cn.jpush.android.TITLE");

		if (message == null || title == null || TextUtils.isEmpty(extra)) {
			return;
		}

		String channelId = "";
		NotificationCompat.Builder builder = null;
		try {
			JSONObject jsonObject = new JSONObject(extra);
			// The sound value is used twice: as the channel id on Android O and later, and to pick
			// the raw resource below.
			channelId = jsonObject.getString("sound");
			terminalId = jsonObject.getString("terminalID");
			terminalName = jsonObject.getString("terminalName");
			terminalState = jsonObject.getString("terminalState");
			// The builder is only created once all four JSON fields have been read.
			builder = new NotificationCompat.Builder(context, channelId);
			builder.setAutoCancel(true)
					.setContentTitle(title)
					.setContentText(message)
					.setSmallIcon(R.mipmap.android_login_logo);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 设置声音
		Uri uri = null;
		// A sound name outside this list leaves uri null, so the channel or notification gets no
		// custom sound.
		if(!TextUtils.isEmpty(channelId)) {
			if (channelId.equals("alarming")) {
				uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarming);
			} else if (channelId.equals("alarming_failure")) {
				uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarming_failure);
			} else if (channelId.equals("disalarming")) {
				uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.disalarming);
			} else if (channelId.equals("disalarming_failure")) {
				uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.disalarming_failure);
			} else if (channelId.equals("online")) {
				uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.online);
			} else if (channelId.equals("offline")) {
				uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.offline);
			} else if (channelId.equals("waring")) {
				uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.waring);
			}
		}

		// From Android O the sound belongs to the channel. Once a channel id exists the system
		// keeps its original sound, so the uri chosen here only matters the first time that id is
		// created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = mNotificationManager.getNotificationChannel(channelId);
			if (channel == null) {
				channel = new NotificationChannel(channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
			}
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build();
			channel.setSound(uri, audioAttributes);
			mNotificationManager.createNotificationChannel(channel);

		} else {
			// Before Android O the sound is set on the notification itself.
			if (uri != null) {
				builder.setSound(uri);
			}
		}



		MonitorItem monitorItem = new MonitorItem();
		// terminalID must be a decimal integer string.
		monitorItem.setId(Integer.valueOf(terminalId));
		monitorItem.setName(terminalName);
		monitorItem.setImageUrl("");
		monitorItem.setAddress("");
		monitorItem.setTime("");
		monitorItem.setDeviceIds(new ArrayList<>());

		// Maps the pushed state code to a MonitorItem state: "1"→4, "2"→5, "4"→6, "3"→2, "5"→3,
		// and anything else →0.
		if(terminalState.equals("1")) {
			monitorItem.setState(4);
		} else if(terminalState.equals("2")) {
			monitorItem.setState(5);
		} else if(terminalState.equals("4")) {
			monitorItem.setState(6);
		} else if(terminalState.equals("3")) {
			monitorItem.setState(2);
		} else if(terminalState.equals("5")) {
			monitorItem.setState(3);
		} else {
			monitorItem.setState(0);
		}



		Intent intent = new Intent(context, MultiChannelActivity.class);
		intent.putExtra("monitor_item", monitorItem);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


		// Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent and builds a
		// new one, so the tap carries the latest MonitorItem.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		if (resultPendingIntent != null) {
			builder.setContentIntent(resultPendingIntent);
		}



		// A fixed id makes every custom message replace the previously shown notification instead
		// of adding another.
		int notifyId = 2;
		mNotificationManager.notify(notifyId, builder.build());
	}

}
