// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which can't be had: only the members the app
// uses. It keeps the user accounts set in memory and reaches no server. A message arrives only when a
// test calls deliverMessage: it is broadcast, as the SDK does, to the app's receiver declared in the
// manifest with the action RECEIVE_MESSAGE (a PushMessageReceiver), and only if its user account (when
// given) is one that is set. setUserAccount reports its result to that receiver (onCommandResult).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {
	public static final String RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String COMMAND_SET_ACCOUNT = "set-account";

	private static final Set<String> accounts = new LinkedHashSet<String>();
	private static String appId;

	public static void registerPush(Context context, String appId, String appKey) {
		// appKey is ignored and no register result is broadcast, unlike the SDK, which reports the
		// register command to the receiver.
		MiPushClient.appId = appId;
	}

	public static void setUserAccount(Context context, String userAccount, String category) {
		accounts.add(userAccount);
		// as the SDK does, the receiver is told the result (0 = success)
		Intent intent = new Intent(RECEIVE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.KEY_COMMAND, new MiPushCommandMessage(COMMAND_SET_ACCOUNT,
				new ArrayList<String>(Arrays.asList(userAccount)), 0));
		context.sendBroadcast(intent);
	}

	public static void unsetUserAccount(Context context, String userAccount, String category) {
		// Nothing is broadcast here, while the SDK also reports the unset-account result to the
		// receiver.
		accounts.remove(userAccount);
	}

	public static List<String> getAllUserAccount(Context context) {
		return new ArrayList<String>(accounts);
	}

	/** Test hook: sends the message to the app's receiver; false when its account is not set. */
	public static boolean deliverMessage(Context context, MiPushMessage message) {
		if (message.getUserAccount() != null && !accounts.contains(message.getUserAccount())) {
			return false;
		}
		Intent intent = new Intent(RECEIVE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.KEY_MESSAGE, message);
		context.sendBroadcast(intent);
		return true;
	}

	/** Test hook: forget the accounts and the registration. */
	public static void reset() {
		accounts.clear();
		appId = null;
	}
}
