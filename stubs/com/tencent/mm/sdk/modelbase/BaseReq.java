// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had: only the members the app uses.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
