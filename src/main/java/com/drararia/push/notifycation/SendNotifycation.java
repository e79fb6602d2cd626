/*
 * Turns a push message into a screen for the user to open. The message is JSON, and only those
 * with display_type "custom" go further: the string under body.custom becomes a CustomNotify. Its
 * appId array then picks the target. Several ids open the app list, one id opens the detail page,
 * and none hands webUrl to an external ad browser, falling back to the in-app webview. Every
 * launch carries the pushId and FLAG_ACTIVITY_NEW_TASK, since the Context may not be an Activity.
 */
package com.drararia.push.notifycation;

import android.content.Context;
import android.content.Intent;

import com.drararia.push.activity.ActWebview;
import com.drararia.push.activity.AppDetailActivity;
import com.drararia.push.activity.AppListActivity;
import com.drararia.push.bean.CustomNotify;
import com.drararia.push.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据不同的消息类型，执行相应的动作：打开相应的activity
 */
public class SendNotifycation {

	/**
	 * Returns null when display_type is not "custom" or the JSON does not parse. optString gives
	 * "" for a missing key, so a message without display_type also ends here.
	 */
	private static CustomNotify getNotifBean(String uMessage) {
		try {
			JSONObject jsonObject = new JSONObject(uMessage);
			String display_type = jsonObject.optString("display_type");

			if (display_type.equals("custom")) {
				JSONObject jbody = jsonObject.optJSONObject("body");
				String jback = jbody.optString("custom");
				return CustomNotify.newInstance(jback);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析推送消息并打开相应的Activity
	 * 
	 * @param context
	 * @param uMessage
	 */
	public static void startAppActivity(Context context, final String uMessage) {
		CustomNotify customNotify = getNotifBean(uMessage);
		if (customNotify != null) {
			// Only a parsed bean reaches the overload that builds and starts the Intent.
			startAppActivity(context, customNotify);
		}else{
			LogUtil.e("parase error costomNotify");
		}
	}

	/**
	 * 打开应用列表、应用详情或网页页面
	 * 
	 * @param context
	 * @param customNotify
	 */
	public static void startAppActivity(Context context, final CustomNotify customNotify) {
		Intent i = null;
		// For example, two ids open AppListActivity with the whole array, and one id opens
		// AppDetailActivity with appId[0]. A null or empty array goes to the web branch.
		if (customNotify.appId != null && customNotify.appId.length > 0) {
			if (customNotify.appId.length > 1) {
				// 跳转到应用列表界面
				i = new Intent(context, AppListActivity.class);
				i.putExtra("dataa1", customNotify.appId);
			} else {
				i = new Intent(context, AppDetailActivity.class);
				i.putExtra("dataa1", customNotify.appId[0]);
			}
		} else {
			// Returning here keeps the webview from opening on top of an ad browser that already
			// started.
			if(startAdBrowserActivity(context, customNotify.webUrl, customNotify.pushId)){
				return;
			}
			i = new Intent(context, ActWebview.class);
			i.putExtra("webview_url", customNotify.webUrl);
		}
		// Added to whichever Intent was built, so the target screen can tell which push opened it.
		i.putExtra("data3", customNotify.pushId);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	public static boolean startAdBrowserActivity(Context context, String adUrl, int pushId) {
		boolean res = false;
		try {
			// An implicit action, so it works only if some installed app handles it. If none does,
			// startActivity throws, the catch returns false, and the caller falls back to
			// ActWebview.
			Intent i = new Intent("com.drararia.browser.AdActivity");
			i.putExtra("data1", adUrl);
			i.putExtra("pushId", pushId);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			res=true;
		}catch(Exception ex) {
			res=false;
		}
		return res;
	}
}
