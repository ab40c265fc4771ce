// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had: only the members the app uses.
// No WeChat app is reached. Every request sent is kept in sentRequests() for tests to read; a share
// gets no answer. A pay request is answered as WeChat would: the app's <package>.wxapi.WXPayEntryActivity
// is started (on the main looper, after sendReq returns) with the response in its intent, and its
// api.handleIntent(getIntent(), this) passes a PayResp to onResp. The answer is "not paid" (user
// cancelled, -2) unless a test calls setNextPayResult(0) (paid) or another code first.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	private static final String EXTRA_COMMAND = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERRSTR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String EXTRA_PREPAYID = "_wxapi_payresp_prepayid";
	private static final String EXTRA_EXTDATA = "_wxapi_payresp_extdata";

	private static final List<BaseReq> sent = new ArrayList<BaseReq>();
	private static Integer nextPayResult;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is ignored here, whereas the SDK uses it to decide whether WeChat's app
	 * signature is verified.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sent.add(req);
				if (req instanceof PayReq) {
					final PayReq pay = (PayReq) req;
					final int errCode = nextPayResult != null ? nextPayResult : BaseResp.ErrCode.ERR_USER_CANCEL;
					nextPayResult = null;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setComponent(new ComponentName(context.getPackageName(),
									context.getPackageName() + ".wxapi.WXPayEntryActivity"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
							intent.putExtra(EXTRA_ERRCODE, errCode);
							intent.putExtra(EXTRA_ERRSTR, errCode == BaseResp.ErrCode.ERR_OK ? null : "");
							intent.putExtra(EXTRA_TRANSACTION, pay.transaction);
							intent.putExtra(EXTRA_PREPAYID, pay.prepayId);
							intent.putExtra(EXTRA_EXTDATA, pay.extData);
							context.startActivity(intent);
						}
					});
				}
				// Always true in this stub; the SDK's sendReq returns false when the request fails
				// its checkArgs test or WeChat is absent.
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Only pay answers are read, with no checksum test; the SDK also turns other
				// commands, such as a share, into their own response.
				if (intent == null || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
				resp.errStr = intent.getStringExtra(EXTRA_ERRSTR);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				resp.prepayId = intent.getStringExtra(EXTRA_PREPAYID);
				resp.extData = intent.getStringExtra(EXTRA_EXTDATA);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** Test hook: the requests sent so far, oldest first. */
	public static List<BaseReq> sentRequests() {
		return sent;
	}

	/** Test hook: the errCode the next pay request answers with (0 = paid, -1 = error, -2 = cancelled). */
	public static void setNextPayResult(int errCode) {
		nextPayResult = errCode;
	}

	/** Test hook: forget the requests and the pay result set. */
	public static void reset() {
		sent.clear();
		nextPayResult = null;
	}
}
