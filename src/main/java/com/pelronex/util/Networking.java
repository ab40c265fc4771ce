/*
 * Reports whether an active network is connected, and answers false whenever the connectivity
 * service or an active network is missing.
 */
package com.pelronex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
 * network check before a request
 */
public class Networking {

	private Context context;

	public Networking(Context context) {
		this.context = context;
	}

	public boolean isNetworkOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
