// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which can't be had: the base class of the
// app's push receiver. It passes a delivered message to onNotificationMessageArrived (notification
// message) or onReceivePassThroughMessage (pass-through message), and a command's result to
// onCommandResult.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	static final String KEY_MESSAGE = "key_message";
	static final String KEY_COMMAND = "key_command";

	@Override
	public final void onReceive(Context context, Intent intent) {
		MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND);
		if (command != null) {
			onCommandResult(context, command);
			return;
		}
		MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
		if (message == null) {
			return;
		}
		if (message.isNotified()) {
			onNotificationMessageArrived(context, message);
		} else {
			onReceivePassThroughMessage(context, message);
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
