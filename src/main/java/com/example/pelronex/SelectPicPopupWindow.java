/*
 * A bottom menu in three variants, one per constructor: share, scan or pick a QR code from the
 * album, and confirm a call or a link. Each constructor inflates its own layout, wires its own
 * buttons, then calls init. init wires cancel, builds the focusable full-width PopupWindow and
 * closes it on a tap above the menu panel. Callers show the menu with showAtLocation and close it
 * with dismiss.
 */
package com.example.pelronex;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 从底部弹出的菜单：分享到微信好友、扫一扫/相册二维码，或确认电话/链接。点菜单外面或“取消”关闭。
 * 它包着一个PopupWindow而不继承它：调用方把findViewById(...)直接传给showAtLocation，
 * PopupWindow的showAtLocation(View…)/showAtLocation(IBinder…)两个重载会使这种调用有歧义。
 */
public class SelectPicPopupWindow {

	/**
	 * Every layout used here must contain cancel and pop_layout, because init looks both of them
	 * up.
	 */
	private View mMenuView;
	private PopupWindow mWindow;

	/** 分享：imageButton1（微信好友）交给itemsOnClick */
	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		mMenuView = LayoutInflater.from(context).inflate(R.layout.show_popup_window, null);
		mMenuView.findViewById(R.id.imageButton1).setOnClickListener(itemsOnClick);
		init();
	}

	/** 扫一扫 / 从相册选取二维码 */
	public SelectPicPopupWindow(Activity context, OnClickListener sweepClick, OnClickListener photoClick) {
		mMenuView = LayoutInflater.from(context).inflate(R.layout.show_sweep_popup_window, null);
		mMenuView.findViewById(R.id.first).setOnClickListener(sweepClick);
		mMenuView.findViewById(R.id.second).setOnClickListener(photoClick);
		init();
	}

	/** 确认：显示text，确认按钮执行action；type 0、3为电话，1、4为链接 */
	public SelectPicPopupWindow(Activity context, final OnClickListener action, String text, int type) {
		mMenuView = LayoutInflater.from(context).inflate(R.layout.show_tele_popup_window, null);
		((TextView) mMenuView.findViewById(R.id.popup_text)).setText(text);
		Button ok = (Button) mMenuView.findViewById(R.id.ok);
		// Types 1 and 4 label the button for a link. Every other value, not only 0 and 3, labels
		// it for a call.
		ok.setText(type == 1 || type == 4 ? "打开链接" : "呼叫");
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The menu is dismissed before the action runs, so it is already gone when the
				// action starts.
				dismiss();
				action.onClick(v);
			}
		});
		init();
	}

	private void init() {
		mMenuView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// The window is focusable, spans the full width, and is only as tall as the menu content.
		mWindow = new PopupWindow(mMenuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mWindow.setAnimationStyle(R.style.AnimBottom);
		mWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 点菜单外面关闭
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// This is pop_layout's top within the root view, so an up event above it lies
				// outside the panel. The listener returns true, consuming every touch on the root.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
					dismiss();
				}
				return true;
			}
		});
	}

	/**
	 * Delegates to the wrapped window; the menu appears only after this call.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		mWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
