/*
 * Answers whether the network is up by delegating to a new Networking, built on the stored
 * context, each time it is asked.
 */
package com.pelronex.main;

import android.content.Context;

import com.pelronex.util.Networking;

/*
 * network check before a submit (same check as Networking)
 */
public class ConnectionDetector {

	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		return new Networking(context).isNetworkOnline();
	}
}
