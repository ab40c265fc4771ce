/*
 * Receives MiPush callbacks and stores what they carry in the mypref preferences that the screens
 * read. Pass-through messages and notification messages both go through save, which copies only
 * the known keys from the message's JSON content. A successful set-account command stores the
 * account.
 */
package com.example.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * the push receiver: keeps the push account that was set, and writes what a pushed message tells
 * (its content is JSON: "logout":"true" when the account signed in on another device, or the new
 * record's "record_type" with "num_record_to_read") into the preferences the screens read
 */
public class DemoMessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		save(context, message);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		save(context, message);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		// Only a set-account command with result code 0 is kept. Its first argument, the account,
		// later prefills LoginActivity's username field.
		if (MiPushClient.COMMAND_SET_ACCOUNT.equals(message.getCommand()) && message.getResultCode() == 0) {
			SharedPreferences.Editor editor = context.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit();
			editor.putString("account", message.getCommandArguments().get(0));
			editor.commit();
		}
	}

	private void save(Context context, MiPushMessage message) {
		SharedPreferences.Editor editor = context.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit();
		try {
			// Keys absent from a message are left untouched, so an older stored value stays.
			// getString stores a JSON number such as 3 as the string "3".
			JSONObject json = new JSONObject(message.getContent());
			for (String key : new String[] { "logout", "record_type", "num_record_to_read" }) {
				if (json.has(key)) {
					editor.putString(key, json.getString(key));
				}
			}
		} catch (JSONException e) {
			Log.e("DemoMessageReceiver", e.toString());
		}
		// The commit also runs after a JSONException, keeping any keys that were put before the
		// exception.
		editor.commit();
	}
}
