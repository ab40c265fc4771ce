/*
 * Adds two actions to each list row after the base adapter has bound its texts, both using the
 * code shown in the row's first text view. The copy button puts that code on the system clipboard
 * and shows a short toast. The invitation button opens a SelectPicPopupWindow at the bottom of the
 * activity's R.id.commercial view. Choosing imageButton1 there sends a WeChat text message that
 * quotes the code. The constructor's context must be an Activity, because the popup and its anchor
 * lookup both cast it.
 */
package com.pelronex.layout;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

public class SimpleCommercialAdapter extends SimpleAdapter{

	/**
	 * Context from the constructor, used for the clipboard service and toasts, and cast to
	 * Activity for the popup.
	 */
	Context con;
	/**
	 * A new popup is stored here on each invitation click, and its listener dismisses whichever
	 * popup is current.
	 */
	SelectPicPopupWindow menuWindow;
	/**
	 * Recreated and registered on every getView call, so a popup click sends through the most
	 * recently created handle.
	 */
	private IWXAPI api;

	public SimpleCommercialAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		con = context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		// get the base view
		View v = super.getView(position, convertView, parent);
		
		// register to wechat
		api = WXAPIFactory.createWXAPI(con, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		// get the related view in base view
		TextView commercial = (TextView) ((ViewGroup)v.findViewWithTag("rootLL1")).getChildAt(0);
		// Views are found by tag and then by child index: rootLL2's first and second children must
		// be the copy and invitation buttons, or these casts fail.
		Button copy = (Button) ((ViewGroup)v.findViewWithTag("rootLL2")).getChildAt(0);
		Button invitation =(Button) ((ViewGroup)v.findViewWithTag("rootLL2")).getChildAt(1);
		
		// add onclick event listener 
		copy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ClipboardManager cm = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
				// copy commercial code to clipboard
				cm.setText(commercial.getText().toString());
				Toast.makeText(con, "复制成功", Toast.LENGTH_SHORT).show();
			}
		});

		
		invitation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The popup listener dismisses the popup first, so ids other than imageButton1
				// only close it.
				menuWindow = new SelectPicPopupWindow((Activity) con, new View.OnClickListener() {
					
					public void onClick(View v) {
						menuWindow.dismiss();
						switch(v.getId()){
						case R.id.imageButton1:
							
							// 初始化一个WXTextObject对象
							WXTextObject textObj = new WXTextObject();
							// The text and the description both read the code at click time and
							// wrap it in full-width brackets.
							textObj.text = "我邀请你用这个邀请码注册成为示例平台的商户，因为我特别看好你的生意！［"+commercial.getText().toString()+"］ ";
							// 用WXTextObject对象初始化一个WXMediaMessage对象
							WXMediaMessage msg = new WXMediaMessage();
							msg.mediaObject = textObj;
							msg.description = "我邀请你用这个邀请码注册成为示例平台的商户，因为我特别看好你的生意！ ［"+commercial.getText().toString()+"］";
							
							// 构造一个Req
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
							req.message = msg;
							
							// 调用api接口发送数据到微信
							api.sendReq(req);
							break;
					}
						
						
					
					}
					
					
					
				});
				//显示窗口
				menuWindow.showAtLocation(((Activity) con).
	                        findViewById(R.id.commercial),
	                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				

			}});

		return v;
	}
	/**
	 * Appends the current milliseconds to the type, or uses the milliseconds alone when type is
	 * null; "text" at 1234 ms gives "text1234".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
