/*
 * Drives the promoter screens end to end under Robolectric. Each test logs in, clicks from the 个人
 * tab, and uses follow to turn every started intent into a freshly built activity, so each screen
 * is created from the intent the previous one launched. Server steps the UI does not perform are
 * done first, straight through RestClient and StubServer: registering, approving a promoter,
 * marking a code as used and paying. List checks wait with waitUntil on the adapter's row count,
 * because the lists fill in the background.
 */
package com.pelronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.merchant.ChangeCurrentRoleActivity;
import com.pelronex.merchant.MerchantHomeActivity;
import com.pelronex.stubserver.StubServer;
import com.pelronex.tabs.InvitationRegisterActivity;
import com.pelronex.tabs.OwnCommericalActivity;
import com.pelronex.tabs.PersonCommercialRegisterOneActivity;
import com.pelronex.tabs.TopPromoterActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs: promoter sign-up, my invitation codes, top promoters, switching the role. */
public class PromoterJobsTest extends AppTestBase {

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T follow(Activity from, Class<T> c) {
		// Checks that the intent this activity started targets exactly class c. It then builds and
		// sets up that activity from the same intent, so its extras reach the new screen; the
		// unchecked cast holds because buildActivity was given c.
		Intent next = nextStarted(from);
		assertEquals(c.getName(), next.getComponent().getClassName());
		return (T) Robolectric.buildActivity(c, next).setup().get();
	}

	/** Logs in and opens 个人 → 邀请注册. */
	private static InvitationRegisterActivity entry() throws Exception {
		// Tab 3 of the logged-in main screen holds own_invitation, and follow fails if the click
		// starts anything but InvitationRegisterActivity.
		Activity own = tab(logIn(), 3);
		own.findViewById(R.id.own_invitation).performClick();
		return follow(own, InvitationRegisterActivity.class);
	}

	private static String personStatus(Context c) {
		DatabaseImp db = new DatabaseImp(c);
		db.open();
		// Looks the person up by the person_id saved in mypref. With no saved id the default empty
		// string makes Long.parseLong throw, so this only works after a login.
		String status = db.findPersonById(Long.parseLong(c.getSharedPreferences("mypref", 0)
				.getString("person_id", ""))).getPerson_status();
		db.close();
		return status;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String cell(ListView list, int row, int id) {
		// Builds a fresh view for the row through the adapter, with no convert view, so the check
		// does not depend on which rows the ListView has laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Returns -1 while no adapter is set; that never equals an expected count, so waitUntil
		// keeps polling until the list is filled.
		return a == null ? -1 : a.getCount();
	}

	@Test
	public void promoterSignUpGoesPending() throws Exception {
		InvitationRegisterActivity entry = entry();
		entry.findViewById(R.id.own_commercial).performClick();
		PersonCommercialRegisterOneActivity form = follow(entry, PersonCommercialRegisterOneActivity.class);

		type(form, R.id.input_name, "张三");
		type(form, R.id.idCard, "110101199001011234");
		type(form, R.id.phone, USER);
		// This first submit has no address, so the form must stay open and show register_error.
		form.findViewById(R.id.register_submit).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.register_error).getVisibility());

		type(form, R.id.address, "北京市朝阳区");
		form.findViewById(R.id.register_submit).performClick();
		// With all four fields filled, the form returns to InvitationRegisterActivity and the
		// stored person status is Pending.
		InvitationRegisterActivity back = follow(form, InvitationRegisterActivity.class);
		assertEquals("Pending", personStatus(back));
		assertEquals(View.VISIBLE, back.findViewById(R.id.msg).getVisibility());

		// Clears the toast history so the latest toast can only come from the next click; while
		// pending, that click shows the under-review toast and starts no activity.
		ShadowToast.reset();
		back.findViewById(R.id.own_commercial).performClick();
		assertEquals("信息正在审核中", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(back).getNextStartedActivity());
	}

	@Test
	public void approvedPromoterCopiesCodesAndSeesUsedOnes() throws Exception {
		// the application sent (the job above) and approved by the review
		registerUser(USER, PASSWORD);
		// Sends the same application the form sends and approves it on StubServer, so
		// own_commercial now opens the code list instead of the form.
		RestClient.connect_person_register(URL_UTIL.serverUrl() + "person_register", USER, PASSWORD, "张三",
				"110101199001011234", USER, "北京市朝阳区");
		StubServer.approvePromoter(USER);
		InvitationRegisterActivity entry = entry();
		entry.findViewById(R.id.own_commercial).performClick();
		OwnCommericalActivity codes = follow(entry, OwnCommericalActivity.class);
		ListView unused = (ListView) codes.findViewById(R.id.not_used);
		waitUntil(() -> rows(unused) == 3);
		String code = cell(unused, 0, R.id.invitation_code);
		View row = unused.getAdapter().getView(0, null, unused);
		((ViewGroup) row.findViewWithTag("rootLL2")).getChildAt(0).performClick();
		ClipboardManager cm = (ClipboardManager) codes.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, cm.getText().toString());

		StubServer.useInvitationCode(code, "merchant@example.com");
		// A new activity is built after the code is marked used, so both lists load again. The
		// used code appears at row 1 of having_used, and not_used drops from three rows to two.
		OwnCommericalActivity later = Robolectric.buildActivity(OwnCommericalActivity.class).setup().get();
		ListView used = (ListView) later.findViewById(R.id.having_used);
		waitUntil(() -> rows(used) == 2);
		assertEquals(code, cell(used, 1, R.id.invitation_code));
		assertEquals("merchant@example.com", cell(used, 1, R.id.receiver_account));
		assertEquals(2, rows((ListView) later.findViewById(R.id.not_used)));
	}

	@Test
	public void topPromotersListed() throws Exception {
		// a friend the user invited buys seed 3, and the user collects the dividend (20.0)
		String url = URL_UTIL.serverUrl(), friend = "friend@example.com";
		registerUser(USER, PASSWORD);
		registerUser(friend, PASSWORD);
		RestClient.connect_invitation(url + "send_invitation", USER, PASSWORD, "3", friend);
		// The friend pays for seed 3 with type 04, and the returned prepayid is passed to
		// StubServer.paid to complete the payment.
		StubServer.paid(server(() -> RestClient.connect_wechat_pay(url + "wechat_pay", friend, PASSWORD, "04", "3", "127.0.0.1")).getString("prepayid"));
		JSONArray records = server(() -> RestClient.connect_sync_record_list(url + "sync_record_list", USER, PASSWORD)).getJSONArray("records");
		// Confirms every Reply_invitation record of the user through father_confirm, which
		// collects the dividend.
		for (int i = 0; i < records.length(); i++)
			if (records.getJSONObject(i).getString("type").equals("Reply_invitation"))
				RestClient.connect_record(url + "father_confirm", USER, PASSWORD, "3", friend,
						records.getJSONObject(i).getString("id"));
		InvitationRegisterActivity entry = entry();
		entry.findViewById(R.id.linearLayout1).performClick();
		TopPromoterActivity top = follow(entry, TopPromoterActivity.class);
		ListView list = (ListView) top.findViewById(android.R.id.list);
		// Row 0 is a header whose account cell reads 账户; row 1 is the user, with the collected
		// amount shown as 20.0.
		waitUntil(() -> rows(list) == 2);
		assertEquals("账户", cell(list, 0, R.id.account));
		assertEquals(USER, cell(list, 1, R.id.account));
		assertEquals("20.0", cell(list, 1, R.id.amount));
	}

	@Test
	public void roleSwitchOpensMerchantHomeOrMain() throws Exception {
		Activity own = tab(logIn(), 3);
		own.findViewById(R.id.own_change).performClick();
		ChangeCurrentRoleActivity change = follow(own, ChangeCurrentRoleActivity.class);
		change.findViewById(R.id.bt_merchant).performClick();
		// bt_merchant must lead to MerchantHomeActivity.
		follow(change, MerchantHomeActivity.class);

		// A new chooser is built with no intent to check the other choice: bt_person must start
		// MainActivity.
		ChangeCurrentRoleActivity back = Robolectric.buildActivity(ChangeCurrentRoleActivity.class).setup().get();
		back.findViewById(R.id.bt_person).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(back).getComponent().getClassName());
	}
}
