// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which can't be had: the message a
// PushMessageReceiver gets. A test builds one and passes it to MiPushClient.deliverMessage.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
	private String content;
	private String title;
	private String description;
	private String userAccount;
	private boolean notified;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	/** True for a notification message (shown by the SDK), false for a pass-through message. */
	public boolean isNotified() {
		return notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}
}
