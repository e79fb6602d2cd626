/*
 * Receives push messages through UmengMessageService and posts them as notifications. onMessage
 * reads the raw JSON from the "body" extra and passes it to sendNotify. sendNotify parses it with
 * buildCustomBean, logs an arrival event keyed by pushId, and builds the notification. Tapping or
 * dismissing the notification sends a broadcast that carries the raw message. The custom layouts
 * show icons that are downloaded synchronously inside the same call. The pushId is also the
 * notification id, so a later message with the same pushId replaces the earlier one.
 */
package com.drararia.push.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.drararia.analytics.MobclickAgent;
import com.drararia.analytics.net.DownloadPrograssListener;
import com.drararia.analytics.net.HttpUtils;
import com.drararia.push.R;
import com.drararia.push.bean.CustomNotify;
import com.drararia.push.config.ConfigByDrararia;
import com.umeng.message.UmengMessageService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户解析内容，发送通知栏
 */
public class MyPushIntentService extends UmengMessageService {
	private static final String TAG = MyPushIntentService.class.getName();
	public static final String BODY = "body";

	@Override
	public void onMessage(final Context context, final Intent intent) {
		try {
			String message = intent.getStringExtra(BODY);
			Log.e(TAG, message);
			sendNotify(context, message);
		} catch (Exception e) {
			// String.valueOf is used because getMessage may be null.
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * json数据进行解析并发送通知栏
	 * 
	 * @param context
	 * @param msg
     */
	private void sendNotify(final Context context, final String msg) {
		// Both actions are prefixed with the package name. A receiver must register exactly these
		// strings to get the tap and dismiss broadcasts.
		String ACTION_CLICK = context.getPackageName() + ".broad.actionclick";
		String ACTION_DISMISS = context.getPackageName() + ".borad.actiondismisse";
		// Null means the message was not "custom" or failed to parse, and then nothing is logged
		// or shown.
		CustomNotify notifyBean = buildCustomBean(msg);
		if (notifyBean != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("pushId", notifyBean.pushId);
			MobclickAgent.onEvent(this, "pushArrivaled", map);
			MobclickAgent.onKillProcess(context);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			Intent i = new Intent(ACTION_CLICK);
			// The whole raw JSON goes along so the receiver can parse it again instead of relying
			// on the bean.
			i.putExtra("body", msg);
			// Both PendingIntents use the pushId as request code but have different actions, so they
			// stay distinct. FLAG_CANCEL_CURRENT replaces only the intents of a message with the same
			// pushId, whose notification this one replaces too.
			PendingIntent conIntent = PendingIntent.getBroadcast(context, notifyBean.pushId, i, PendingIntent.FLAG_CANCEL_CURRENT);
			Intent j = new Intent(ACTION_DISMISS);
			j.putExtra("body", msg);
			PendingIntent deleteIntent = PendingIntent.getBroadcast(context, notifyBean.pushId, j, PendingIntent.FLAG_CANCEL_CURRENT);
			
			builder.setContentIntent(conIntent);
			builder.setDeleteIntent(deleteIntent);
			builder.setTicker(notifyBean.ticke);
			builder.setSmallIcon(R.drawable.ic_discuss);
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// In Android's pattern format, the first value is a delay and the rest alternate on
			// and off. So it waits 2000 ms, vibrates 1000 ms, then stays off for 4000 ms.
			builder.setVibrate(new long[]{2000, 1000, 4000});
			
			Notification notification = builder.build();
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
			contentView.setTextViewText(R.id.notification_title, notifyBean.title);
			contentView.setTextViewText(R.id.notification_text, notifyBean.text);
			Bitmap iconBm = null;
			if(!TextUtils.isEmpty(notifyBean.icon)){
				// Blocks until the download finishes, and the listener never cancels. The big icon
				// below is saved to the same cache path, but this bitmap is already decoded into
				// memory before that file is overwritten.
				HttpUtils.ResponseObj obj = HttpUtils.downFile(notifyBean.icon, ConfigByDrararia.getIconCacheFile(context).getAbsolutePath(), new DownloadPrograssListener() {
					@Override
					public void onProgress(long currentBytes, long contentLength, boolean done) {
						
					}
					@Override
					public boolean cancel() {
						return false;
					}
				});
				// Only an HTTP 200 result is decoded, with obj.result used as the file path. If
				// decoding fails, iconBm stays null and the layout keeps its default image.
				if(obj.code ==200) {
					iconBm = BitmapFactory.decodeFile(obj.result);
				}
			}
			if(iconBm !=null) {
				contentView.setImageViewBitmap(R.id.notification_large_icon, iconBm);
			}
			// This is set after build(), so the custom layout replaces the one the builder
			// produced.
			notification.contentView = contentView;
			// bigContentView, the expanded layout, exists only from API 16 (Jelly Bean).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Bitmap bigIconBm = null;
				if(!TextUtils.isEmpty(notifyBean.bigIcon)){
					
					HttpUtils.ResponseObj obj = HttpUtils.downFile(notifyBean.bigIcon, ConfigByDrararia.getIconCacheFile(context).getAbsolutePath(), new DownloadPrograssListener() {
						@Override
						public void onProgress(long currentBytes, long contentLength, boolean done) {
							
						}
						@Override
						public boolean cancel() {
							return false;
						}
					});
					if(obj.code ==200) {
						bigIconBm = BitmapFactory.decodeFile(obj.result);
					}
						
				}
				
				RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_view_big);
				if(bigIconBm !=null) {
					expandedView.setImageViewBitmap(R.id.iv_bigicon, bigIconBm);
				} else {
					// Hiding the view stops the expanded layout from keeping an empty image slot.
					expandedView.setViewVisibility(R.id.iv_bigicon, View.GONE);
				}
				if(iconBm != null) {
					expandedView.setImageViewBitmap(R.id.notification_large_icon, iconBm);
				}
				
				expandedView.setTextViewText(R.id.notification_title, notifyBean.title);
				expandedView.setTextViewText(R.id.notification_text, notifyBean.text);
				notification.bigContentView = expandedView;
			}
			NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			// Reusing pushId as the id also lines up with the PendingIntents cancelled above for
			// the same pushId.
			nm.notify(notifyBean.pushId, notification);
		}
		
	}

	/**
	 * Public and static, so other code can parse a message the same way. It returns null for a
	 * non-"custom" display_type or bad JSON.
	 */
	public static CustomNotify buildCustomBean(final String msg) {
		CustomNotify result = null;
		try {
			JSONObject jsonObject = new JSONObject(msg);
			String display_type = jsonObject.optString("display_type");
			if (display_type.equals("custom")) {
				JSONObject jbody = jsonObject.optJSONObject("body");
				result = CustomNotify.newInstance(jbody.optString("custom"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
