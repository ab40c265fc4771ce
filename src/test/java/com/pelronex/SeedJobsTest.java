/*
 * Drives the seed screens end to end under Robolectric after logging in through AppTestBase. Each
 * test builds activities from the intents the app starts, then fills lists, clicks rows and
 * popups. It asserts on views, toasts, preferences, the DatabaseImp tables and the requests
 * WXAPIFactory records. QR texts are drawn with ZXing's QRCodeWriter and handed either to
 * MipcaActivityCapture as an NV21 camera frame or to HomeActivity as a cropped gallery bitmap.
 * Several tests first empty a table through DatabaseImp, always opening it before and closing it
 * after, so that the screen under test must fetch from the server or show its empty state.
 */
package com.pelronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.pelronex.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.participate.SeedActivity;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.stubserver.StubSeedPaths;
import com.pelronex.stubserver.StubServer;
import com.pelronex.tabs.FavoriteSeedActivity;
import com.pelronex.tabs.HomeActivity;
import com.pelronex.tabs.IntroduceActivity;
import com.pelronex.tabs.ParticipateActivity;
import com.pelronex.tabs.PopularActivity;
import com.pelronex.tabs.RecommendedActivity;
import com.pelronex.tabs.RouteActivity;
import com.pelronex.tabs.SameCitySeedActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs: discover seeds, a seed's detail, favourites, share, route, QR scan and decode, claim by code. */
public class SeedJobsTest extends AppTestBase {

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() runs create, start, post-create, resume and visible, so the returned activity
		// has its views and has done its onResume work.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** A seed row as the discover lists give it. */
	private static SeedActivity seed(String id, String from) {
		return open(SeedActivity.class, new Intent().putExtra("SEED_ID", id).putExtra("ACTIVITY_FROM", from));
	}

	private static ListView filled(Activity a) {
		final ListView lv = (ListView) a.findViewById(R.id.listview);
		// Rows arrive after the screen's own loading, so the list is polled instead of being read
		// right after setup. Both conditions are checked because the adapter itself may be set
		// after the view exists.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return lv;
	}

	private static String row(ListView lv, int i) {
		// Rows are compared through the item's toString, so tests match a substring such as a
		// seed's name rather than one field.
		return lv.getAdapter().getItem(i).toString();
	}

	private static View popup() {
		// Returns the content of the application's latest popup window, so it must be called right
		// after the click that shows the wanted popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A seed's short QR text: type and 20-digit id. */
	private static String qr22(String type, long seedId) {
		// %020d left-pads to 20 digits. For example, qr22("00", 4) gives "00", then nineteen zeros
		// and a 4: 22 characters in all.
		return type + String.format("%020d", seedId);
	}

	private static BitMatrix qr(String text) throws Exception {
		// The 240 by 240 size includes ZXing's quiet zone. Callers place the code at an offset of
		// 10 or 30 pixels, so the frame or bitmap must be wider and taller than 250 or 270 pixels.
		return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
	}

	/** The device's camera sees the code: the surface comes up and a preview frame (NV21) shows it. */
	private static void scan(MipcaActivityCapture capture, String text) throws Exception {
		SurfaceView view = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Every registered callback is told the surface exists before the camera field is read,
		// since the screen is expected to open its camera on surfaceCreated.
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(view.getHolder());
		// The camera is kept in a private field named camera and is reached by reflection;
		// renaming that field breaks this helper.
		Field f = MipcaActivityCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full luma plane of width*height bytes followed by interleaved chroma at
		// quarter resolution, hence 3/2. A 640 by 480 preview gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Every byte starts at 255, so the luma plane is white behind the code.
		Arrays.fill(frame, (byte) 255);
		BitMatrix m = qr(text);
		// Dark modules are written as 0 into the luma plane only, at index (y + 10) * width + x +
		// 10. For example, module (0,0) lands at byte 10*width + 10, ten pixels right of and below
		// the corner.
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y))
					frame[(y + 10) * size.width + x + 10] = 0;
		// Hands the frame to the preview callback registered on the shadow camera, which is what
		// the screen decodes from.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** 首页 扫一扫 → 从相册: a picture is picked and cropped; a null text gives a picture with no code. */
	private static Intent pickPicture(HomeActivity home, String text) throws Exception {
		home.findViewById(R.id.sweep).performClick();
		// In the sweep popup, R.id.second is the gallery entry; R.id.first opens the camera
		// scanner, as scanASeedNotHeldLocally shows.
		popup().findViewById(R.id.second).performClick();
		// Each getNextStartedActivityForResult consumes one queued request, so the pick is
		// answered before the crop request can be read.
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
		// A white 300 by 300 bitmap: a 240-pixel code at offset 30 ends at pixel 270, which leaves
		// a white margin of at least 30 on every side.
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffffffff);
		if (text != null) {
			BitMatrix m = qr(text);
			for (int y = 0; y < m.getHeight(); y++)
				for (int x = 0; x < m.getWidth(); x++)
					if (m.get(x, y))
						b.setPixel(x + 30, y + 30, 0xff000000);
		}
		// The cropped bitmap comes back in the "data" extra. The activity started after that is
		// what the home screen chose for the decoded text.
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", b));
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void browseTheDiscoverTabsAndOpenASeed() throws Exception {
		// Tab 1 of the main screen is the discover TabActivity. Its tabs 0, 1 and 2 hold the
		// recommended, popular and same-city lists.
		TabActivity discover = (TabActivity) tab(logIn(), 1);
		ListView recommended = filled(tab(discover, 0));
		assertTrue(row(recommended, 0).contains("有机大米礼盒"));
		assertTrue(row(filled(tab(discover, 1)), 0).contains("咖啡体验券"));
		assertTrue(row(filled(tab(discover, 2)), 0).contains("健身月卡")); // offline, in the device's city
		// The click is handled by the list's own activity, so the started intent is read from that
		// activity, not from the main screen.
		shadowOf(recommended).performItemClick(0);
		final SeedActivity s = open(SeedActivity.class, nextStarted((Activity) recommended.getContext()));
		assertEquals("有机大米礼盒", ((TextView) s.findViewById(R.id.tv_seed_name)).getText().toString());
		// The amount is shown as "5.0", a double's text form.
		assertEquals("5.0", ((TextView) s.findViewById(R.id.tv_seed_amount)).getText().toString());
		assertTrue(((TextView) s.findViewById(R.id.telephone)).getText().toString().contains("13800000001"));
		// The picture loads after the text fields, so the test only waits for a BitmapDrawable
		// rather than comparing pixels.
		waitUntil(() -> ((ImageView) s.findViewById(R.id.tv_seed_img)).getDrawable() instanceof BitmapDrawable);
	}

	private static Bitmap seedImage(View row) {
		// The seed image is the first child of the view tagged rootLL2. These casts fail if that
		// nesting changes or if no image has been set yet.
		return ((BitmapDrawable) ((ImageView) ((ViewGroup) row.findViewWithTag("rootLL2")).getChildAt(0)).getDrawable()).getBitmap();
	}

	/** Waits until no seed image is on its way, and lets the rows show those that came. */
	private static void imagesLoaded() {
		// Polls until no thread's stack holds a frame of a class whose name starts with
		// com.pelronex.util.AsyncImageLoader; the prefix also matches its nested and anonymous
		// classes.
		waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(t -> Arrays.stream(t)
				.anyMatch(f -> f.getClassName().startsWith("com.pelronex.util.AsyncImageLoader"))));
		// Idling the main looper runs what the loader threads posted, so rows show their images
		// before assertions read them.
		ShadowLooper.idleMainLooper();
	}

	/** A seed list's row view reused for another row, as a scrolled list does, shows that row's seed. */
	@Test
	public void aReusedSeedRowShowsItsOwnSeed() throws Exception {
		// A filled list supplies only the context and parent here; the adapter under test is built
		// by hand below.
		ListView lv = filled(tab((TabActivity) tab(logIn(), 1), 0));
		// as the lists build them: the 已支持 header (id 0, no stage) and two seeds
		SimpleSeedAdapter adapter = new SimpleSeedAdapter(lv.getContext(), Arrays.asList(
				Map.of("name", "已支持", "id", "0", "amount", "0.0"),
				Map.of("name", "有机大米礼盒", "id", "1", "amount", "5.0", "date", "还有1天0小时结束分红"),
				Map.of("name", "咖啡体验券", "id", "2", "amount", "2.0", "date", "还有1天0小时结束分红")),
				R.layout.custom_row_view, new String[] { "name", "id", "amount", "date" },
				new int[] { R.id.textView1, R.id.textView2, R.id.textView3, R.id.tv_date });
		// Showing seed 1 once and waiting loads its image before the reuse sequence starts.
		adapter.getView(1, null, lv);
		imagesLoaded();
		tasksDone();
		// Deleting seed 2's stored picture makes its image miss the cache, so the row built for it
		// next starts a load.
		new File(Environment.getExternalStorageDirectory(), "pelronex/2.jpg").delete();
		View row;
		synchronized (StubServer.class) { // seed 2's image is still on its way when its row view is reused
			// One view goes through seed 2, the header row and seed 1 in turn, as a scrolled
			// ListView recycles it. The header carries no date and id 0, so it differs most from
			// the seed rows.
			row = adapter.getView(2, null, lv);
			adapter.getView(0, row, lv);
			adapter.getView(1, row, lv);
		}
		imagesLoaded();
		// Every part must be visible again for seed 1, whatever the header row did to it.
		for (View part : new View[] { row.findViewWithTag("rootLL2"), row.findViewWithTag("rootLL5"),
				row.findViewById(R.id.textView3), row.findViewById(R.id.tv_date) })
			assertEquals(View.VISIBLE, part.getVisibility());
		View seed1 = adapter.getView(1, null, lv);
		imagesLoaded();
		// assertSame, not equality: the reused row must hold the very bitmap a fresh row for seed
		// 1 gets. If seed 2's image landed late on that view, this check fails.
		assertSame(seedImage(seed1), seedImage(row));
	}

	@Test
	public void discoverListsShownOnceTheirSeedsAreStored() throws Exception {
		MainActivity main = logIn();
		tasksDone();
		for (Class<? extends Activity> c : Arrays.asList(RecommendedActivity.class, PopularActivity.class)) {
			DatabaseImp db = new DatabaseImp(main);
			db.open();
			db.clear_discovery(); // no seed of the tab stored yet
			db.close();
			// The controller is kept, not just the activity, so the same instance can be paused
			// and resumed.
			ActivityController<? extends Activity> tab = Robolectric.buildActivity(c).setup();
			filled(tab.get()); // the sync stored them
			tasksDone();
			// The resume makes the screen decide again what to show, now with its seeds stored.
			// linearLayout1, the panel these tests expect when a list has nothing, must stay
			// hidden.
			tab.pause().resume();
			assertEquals(View.VISIBLE, tab.get().findViewById(R.id.listview).getVisibility());
			assertEquals(View.GONE, tab.get().findViewById(R.id.linearLayout1).getVisibility());
		}
	}

	@Test
	public void sameCityWhereTheAddressNamesNoCity() throws Exception {
		// The same-city tab is reached through the discover tabs, so it is set up as the app sets
		// it up.
		SameCitySeedActivity same = (SameCitySeedActivity) tab((TabActivity) tab(logIn(), 1), 2);
		// the geocoder's answer for a county of an autonomous prefecture (its table holds cities alone)
		Constructor<RegeocodeAddress> address = RegeocodeAddress.class.getDeclaredConstructor(String.class);
		// The geocoder types' declared constructors are opened by reflection. The query is passed
		// as null and only the address is given.
		Constructor<RegeocodeResult> result = RegeocodeResult.class.getDeclaredConstructor(RegeocodeQuery.class, RegeocodeAddress.class);
		address.setAccessible(true);
		result.setAccessible(true);
		// Result code 0 with an address that names no city; the screen must then show its empty
		// panel.
		same.onRegeocodeSearched(result.newInstance(null, address.newInstance("四川省阿坝藏族羌族自治州汶川县")), 0);
		assertEquals(View.VISIBLE, same.findViewById(R.id.linearLayout1).getVisibility());
		tasksDone();
	}

	@Test
	public void addListAndRemoveAFavourite() throws Exception {
		MainActivity main = logIn();
		// Seed 2 is opened as if from the popular list, and its name 咖啡体验券 must then appear among
		// the favourites.
		SeedActivity s = seed("2", "popular");
		final Button like = (Button) s.findViewById(R.id.ib_like_seed);
		like.performClick();
		// The label switches to 取消收藏 asynchronously, so it is polled rather than read after the
		// click.
		waitUntil(() -> like.getText().toString().equals("取消收藏"));
		Activity setting = tab(main, 3);
		// own_collect on the personal tab (tab 3) opens FavoriteSeedActivity.
		setting.findViewById(R.id.own_collect).performClick();
		assertTrue(row(filled(open(FavoriteSeedActivity.class, nextStarted(setting))), 0).contains("咖啡体验券"));
		// A second click on the same button removes the favourite; the label must go back to 收  藏,
		// two spaces included.
		like.performClick();
		waitUntil(() -> like.getText().toString().equals("收  藏"));
	}

	@Test
	public void seedsWithNoStageRowAreNotListed() throws Exception {
		MainActivity main = logIn();
		// Both seeds are liked, seed 2 first, so both are favourites before seed 1's stage row is
		// removed.
		for (String id : new String[] { "2", "1" }) {
			final Button like = (Button) seed(id, "popular").findViewById(R.id.ib_like_seed);
			like.performClick();
			waitUntil(() -> like.getText().toString().equals("取消收藏"));
		}
		tasksDone();
		// seed 1's stage row is gone, and with the network off no sync brings it back
		DatabaseImp db = new DatabaseImp(main);
		db.open();
		// The stages are read before the table is cleared and saved back without seed 1. Reversing
		// the order would save an empty list.
		ArrayList<Bonus_Stage> stages = db.get_stage_list();
		stages.removeIf(st -> st.getSeed_id() == 1);
		db.clear_bonus_stage_list();
		db.save_stages_server_to_db(stages);
		db.close();
		// With no active network, the screens must work from the local tables alone.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity recommended = open(RecommendedActivity.class, new Intent());
		// With seed 1's stage gone, the recommended list must show its empty panel.
		assertEquals(View.VISIBLE, recommended.findViewById(R.id.linearLayout1).getVisibility());
		Activity favorites = open(FavoriteSeedActivity.class, new Intent());
		ListView list = (ListView) favorites.findViewById(R.id.listview);
		// Both seeds are favourites, but only seed 2 keeps a stage row, so it is the one listed,
		// and its row leads to SEED_ID "2".
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals("2", nextStarted(favorites).getStringExtra("SEED_ID"));
	}

	@Test
	public void participateListsNoSeedWhileNoneIsSupported() throws Exception {
		logIn();
		tasksDone(); // the seeds are stored, none supported
		ParticipateActivity participate = Robolectric.buildActivity(ParticipateActivity.class).setup().get();
		tasksDone(); // its sync lists them again
		// Zero rows: neither the stored data nor the screen's own sync lists any seed.
		assertEquals(0, ((ListView) participate.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void shareASeedToWeChat() throws Exception {
		logIn();
		SeedActivity s = seed("1", "recommended");
		s.findViewById(R.id.inv).performClick();
		// inv opens a popup whose imageButton1 sends to WeChat. The request checked is the last
		// one WXAPIFactory recorded.
		popup().findViewById(R.id.imageButton1).performClick();
		List<?> sent = WXAPIFactory.sentRequests();
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(sent.size() - 1);
		// The shared link ends with wechat_invent/, then the user id kept in mypref under userid
		// (0 if missing), then the seed id 1.
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("wechat_invent/"
				+ s.getSharedPreferences("mypref", 0).getLong("userid", 0) + "/1"));
	}

	@Test
	public void shareASeedWhoseImageIsNotCached() throws Exception {
		logIn();
		SeedActivity s = seed("1", "recommended");
		// The image is waited for first, so its stored file exists before it is deleted.
		waitUntil(() -> ((ImageView) s.findViewById(R.id.tv_seed_img)).getDrawable() instanceof BitmapDrawable);
		new File(Environment.getExternalStorageDirectory(), "pelronex/1.jpg").delete();
		s.findViewById(R.id.inv).performClick();
		popup().findViewById(R.id.imageButton1).performClick();
		List<?> sent = WXAPIFactory.sentRequests();
		// thumbData must still be set when the stored picture is gone.
		assertNotNull(((SendMessageToWX.Req) sent.get(sent.size() - 1)).message.thumbData); // the logo
	}

	@Test
	public void routeToAnOfflineSeed() throws Exception {
		logIn();
		// Seed 3 is opened as from the same-city list; its details button starts the route screen
		// with the address in "end".
		SeedActivity s = seed("3", "samecity");
		s.findViewById(R.id.details).performClick();
		Intent i = nextStarted(s);
		assertEquals("北京市海淀区中关村大街27号", i.getStringExtra("end"));
		final RouteActivity route = open(RouteActivity.class, i);
		// map is a TextView here; the route counts as ready once its text shows a distance in 公里
		// (kilometres).
		waitUntil(() -> ((TextView) route.findViewById(R.id.map)).getText().toString().contains("公里"));
		route.findViewById(R.id.imagebtn_roadsearch_tab_driving).performClick();
		// Driving mode then search hands the route to an amap URI with mode=car.
		route.findViewById(R.id.imagebtn_roadsearch_search).performClick();
		Uri uri = shadowOf(route).getNextStartedActivity().getData();
		assertEquals("uri.amap.com", uri.getHost());
		assertEquals("car", uri.getQueryParameter("mode"));
		// Back must start SeedActivity again with the same SEED_ID and ACTIVITY_FROM the route
		// screen received, so the seed page can be rebuilt.
		route.onBackPressed();
		Intent back = shadowOf(route).getNextStartedActivity();
		assertEquals("3", back.getStringExtra("SEED_ID"));
		assertEquals("samecity", back.getStringExtra("ACTIVITY_FROM"));
	}

	@Test
	public void scanASeedNotHeldLocally() throws Exception {
		HomeActivity home = (HomeActivity) tab(logIn(), 0);
		DatabaseImp db = new DatabaseImp(home);
		db.open();
		// Both seeds and stages are emptied, so seed 4 can only come from the server.
		db.clear_seed_list();
		db.clear_bonus_stage_list();
		db.close();
		home.findViewById(R.id.sweep).performClick();
		// R.id.first in the sweep popup opens the camera scanner.
		popup().findViewById(R.id.first).performClick();
		MipcaActivityCapture capture = open(MipcaActivityCapture.class, nextStarted(home));
		scan(capture, qr22("00", 4));
		Intent i = nextStarted(capture);
		// ACTIVITY_FROM names the scanner, so the seed page knows it was reached by a scan.
		assertEquals("MipcaActivityCapture", i.getStringExtra("ACTIVITY_FROM"));
		SeedActivity s = open(SeedActivity.class, i);
		// The name shown is the server's name for seed 4, since no local copy was left.
		assertEquals("旧款蓝牙耳机", ((TextView) s.findViewById(R.id.tv_seed_name)).getText().toString());
	}

	@Test
	public void decodeAQrCodeFromAGalleryPicture() throws Exception {
		MainActivity main = logIn();
		// The decoded text splits into a 2-digit type and a 20-digit id whose leading zeros are
		// dropped, so "03" plus id 2 gives type "03" and SEED_ID "2".
		Intent i = pickPicture((HomeActivity) tab(main, 0), qr22("03", 2));
		assertEquals(SeedActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("SEED_ID"));
		assertEquals("03", i.getStringExtra("type"));
		// A null text gives a white picture with no code, which must end in the decode-failure
		// toast.
		pickPicture((HomeActivity) tab(main, 0), null);
		assertEquals("解码失败，请截图的时候放大二维码图片并到方框的正中央", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryCodesOfEveryFormTheScannerGives() throws Exception {
		MainActivity main = logIn();
		tasksDone();
		// a claim code without its code, and an id beyond the long range, can't be used
		for (String text : new String[] { qr22("01", 1), "00" + "9".repeat(20) }) {
			// The toast record is reset each round, so the assertion reads this round's toast.
			ShadowToast.reset();
			pickPicture((HomeActivity) tab(main, 0), text);
			assertEquals("这个二维码用不了，换一个试试？", ShadowToast.getTextOfLatestToast());
		}
		// a pay code of a seed not held locally
		DatabaseImp db = new DatabaseImp(main);
		db.open();
		db.clear_seed_list();
		db.close();
		// The home tab is fetched after the table change. pickPicture's returned intent is not
		// used here; the seed intent is read after the queue is cleared.
		HomeActivity home = (HomeActivity) tab(main, 0);
		pickPicture(home, qr22("04", 1));
		shadowOf(home).clearNextStartedActivities(); // the gallery and the crop
		// Seed 1 is not held locally, yet a type-04 pay code must still lead to its page with
		// SEED_ID "1" and type "04".
		Intent i = nextStarted(home);
		assertEquals("1", i.getStringExtra("SEED_ID"));
		assertEquals("04", i.getStringExtra("type"));
	}

	/** What the scanner, opened from a seed's page, starts for a code. */
	private static Intent scanned(String text) throws Exception {
		MipcaActivityCapture capture = open(MipcaActivityCapture.class, new Intent().putExtra("log", "2"));
		scan(capture, text);
		return nextStarted(capture);
	}

	@Test
	public void claimADividendByCode() throws Exception {
		logIn();
		// qrCode(1, "01") yields a text whose characters after the first 22 are the claim code, as
		// the next assertion checks.
		String text = StubSeedPaths.qrCode(1, "01");
		Intent i = scanned(text);
		assertEquals(text.substring(22), i.getStringExtra("code"));
		SeedActivity s = open(SeedActivity.class, i);
		// introduce claims the dividend; on success it starts MainActivity with invitation "true".
		s.findViewById(R.id.introduce).performClick();
		Intent main = nextStarted(s);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("true", main.getStringExtra("invitation"));
		// the code serves once
		open(SeedActivity.class, i).findViewById(R.id.introduce).performClick();
		// The same intent is opened again; the used code is refused, and the refusal shows as the
		// 二维码错误 toast.
		waitUntil(() -> "二维码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void claimByTheCodeOfASeedOneIsInvitedTo() throws Exception {
		String friend = "13900000001";
		registerUser(friend, PASSWORD);
		// The friend invites USER to seed 1, sender first and receiver last, so USER holds an
		// invitation before claiming.
		RestClient.connect_invitation(URL_UTIL.serverUrl() + "send_invitation", friend, PASSWORD, "1", USER);
		logIn();
		SeedActivity s = open(SeedActivity.class, scanned(StubSeedPaths.qrCode(1, "02")));
		s.findViewById(R.id.introduce).performClick();
		// A claim through an invitation passes invitation "false", unlike a code claim's "true".
		assertEquals("false", nextStarted(s).getStringExtra("invitation"));
		// the invitation is answered once: it serves no second claim
		SeedActivity again = open(SeedActivity.class, scanned(StubSeedPaths.qrCode(1, "02")));
		assertEquals("没有接受过邀请", toastAfter(() -> again.findViewById(R.id.introduce).performClick()));
		// The friend has exactly one Reply_invitation record, so the refused second claim wrote
		// nothing.
		assertEquals(1, records(friend, "Reply_invitation").size());
	}

	@Test
	public void introduceLeadsFromASeedToTheScannerAndBack() throws Exception {
		logIn();
		SeedActivity s = seed("1", "recommended");
		// sweep on the seed page opens IntroduceActivity, whose btn_pelronex opens the scanner.
		s.findViewById(R.id.sweep).performClick();
		IntroduceActivity intro = open(IntroduceActivity.class, nextStarted(s));
		intro.findViewById(R.id.btn_pelronex).performClick();
		MipcaActivityCapture capture = open(MipcaActivityCapture.class, nextStarted(intro));
		capture.onBackPressed();
		// Backing out of the scanner must return to the seed the introduction came from, with both
		// extras carried through the two screens.
		Intent back = nextStarted(capture);
		assertEquals("1", back.getStringExtra("SEED_ID"));
		assertEquals("recommended", back.getStringExtra("ACTIVITY_FROM"));
	}

	@Test
	public void unusableCodesAndUnpublishedSeedsReturnHome() throws Exception {
		logIn();
		// not a seed's code, a claim code without its code, an id beyond the long range, and a seed the server doesn't know
		for (String text : new String[] { "https://example.com/x", qr22("01", 1), "00" + "9".repeat(20), qr22("00", 999) }) {
			Intent i = scanned(text);
			assertEquals("0", i.getStringExtra("CURRENT_TAB"));
			assertEquals("这个二维码用不了，换一个试试？", i.getStringExtra("msg"));
		}
		DatabaseImp db = new DatabaseImp(RuntimeEnvironment.getApplication());
		db.open();
		// Without stage rows, seed 1 counts as not published.
		db.clear_bonus_stage_list();
		db.close();
		// Only create() runs, since the redirect home is expected during onCreate.
		SeedActivity s = Robolectric.buildActivity(SeedActivity.class,
				new Intent().putExtra("SEED_ID", "1").putExtra("ACTIVITY_FROM", "recommended")).create().get();
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals("0", i.getStringExtra("CURRENT_TAB"));
		assertEquals("商品还没有发布", i.getStringExtra("msg"));
	}

	@Test
	public void aSeedIdThatIsNoNumberReturnsHome() throws Exception {
		// Neither "x1" nor an empty id parses as a number, so the seed screen returns home with
		// the unusable-code message.
		for (String id : new String[] { "x1", "" })
			assertEquals("这个二维码用不了，换一个试试？", shadowOf(seed(id, "MipcaActivityCapture")).getNextStartedActivity().getStringExtra("msg"));
	}
}
