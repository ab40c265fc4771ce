// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had: only the members the app uses.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
