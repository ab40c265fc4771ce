/*
 * Exercises DatabaseImp under Robolectric against a real SQLite file in the test application's
 * context. Each test drives its save, sync and create calls with model objects, most of them built
 * by the models' JSON converters, then reads the rows back through its getters and compares field
 * by field. setUp opens the database before every test body and tearDown closes it, and the only
 * test that closes and reopens it mid-way leaves it open for tearDown. The checks cover type
 * conversion (epoch numbers, numeric strings and formatted dates into Date), lookups by foreign
 * key, sync semantics (replace versus add-new versus update), a version upgrade, and tolerance of
 * rows with missing keys.
 */
package com.pelronex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.pelronex.models.Alipay_Deposit;
import com.pelronex.models.Bonus;
import com.pelronex.models.Discovery;
import com.pelronex.models.Favorite;
import com.pelronex.models.Invitations;
import com.pelronex.models.Promoter;
import com.pelronex.models.Record;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.models.WithdrawAccountUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DatabaseImpTest {

	/**
	 * Instance under test, rebuilt for every test so no handle outlives one test.
	 */
	private DatabaseImp db;

	@Before
	public void setUp() {
		db = new DatabaseImp(RuntimeEnvironment.getApplication());
		// Every save and get call below goes through the opened database, so open() runs before
		// any test body.
		db.open();
	}

	@After
	public void tearDown() {
		// Also closes the handle that olderDatabaseUpgradesAndAccountNumbersStayText reopens
		// itself.
		db.close();
	}

	/** Each array element is re-parsed from its text, as the sync tasks do. */
	private static ArrayList<JSONObject> items(JSONObject body, String key) throws Exception {
		// Every element must be a JSON object: a bare number or string element would make the
		// JSONObject constructor below throw.
		JSONArray array = body.getJSONArray(key);
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			// Going through toString and parsing again hands each converter a fresh JSONObject
			// built from text rather than the array's own element.
			list.add(new JSONObject(array.get(i).toString()));
		}
		return list;
	}

	// A server reply with every list the login/sync jobs store: parsed by the models'
	// converters, saved by the same DatabaseImp calls as the tasks, read back by the screens' calls.
	@Test
	public void serverListsAreParsedStoredAndReadBack() throws Exception {
		// The same epoch-millisecond value is sent as a number for records, accounts, withdraws
		// and pays but as the string "1700000000000" in bonus_list, and every read-back expects
		// getDate().getTime() == t, so the Bonus converter must accept the numeric string.
		long t = 1700000000000L;
		// The invitation date is text in yyyy-MM-dd HH:mm:ss and is formatted back with that
		// pattern, so it must survive to the second; withdraw and pay amounts are strings ("10.5",
		// "3") and are expected back as the same strings.
		JSONObject body = new JSONObject("{"
				+ "\"records\":[{\"id\":300,\"type\":\"Seed_bonus\",\"sender_account\":\"a@x\",\"receiver_account\":\"b@x\","
				+ "\"amount\":2.5,\"seed_id\":9,\"date\":" + t + ",\"status\":\"Pending\"}],"
				+ "\"bonus_list\":[{\"id\":400,\"sender_id\":1000,\"receiver_id\":2000,\"seed_id\":9,\"amount\":1.25,\"date\":\"" + t + "\"}],"
				+ "\"invitation_list\":[{\"id\":500,\"replied\":\"false\",\"seed_id\":9,\"receiver_account\":\"b@x\","
				+ "\"sender_id\":1000,\"date\":\"2024-05-06 07:08:09\"}],"
				+ "\"discovery_list\":[{\"id\":600,\"seed_id\":9,\"tag\":\"popular\"}],"
				+ "\"withdraw_account_list\":[{\"id\":700,\"bank\":\"cmb\",\"account_no\":\"6225880000000000\","
				+ "\"account_name\":\"张三\",\"user_id\":2000,\"status\":\"Pending\",\"date\":" + t + ",\"default_account\":\"false\"}],"
				+ "\"withdraw_account_utils\":[{\"id\":710,\"withdraw_account_id\":700,\"num_attempt\":2}],"
				+ "\"withdraw_list\":[{\"id\":800,\"account_id\":700,\"amount\":\"10.5\",\"date\":" + t + ",\"withdraw_status\":\"Pending\"}],"
				+ "\"pay_list\":[{\"id\":900,\"username\":\"b@x\",\"amount\":\"3\",\"type\":\"alipay\",\"account\":\"b@alipay\","
				+ "\"date\":" + t + ",\"deposit_status\":\"Pending\"}],"
				+ "\"promoter_list\":[{\"account\":\"a@x\",\"amount\":88.5}]}");

		ArrayList<Record> records = new ArrayList<Record>();
		for (JSONObject j : items(body, "records")) records.add(Record.convertFromJSONRecord(j));
		ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
		for (JSONObject j : items(body, "bonus_list")) bonus_list.add(Bonus.convertFromJSONBonus(j));
		ArrayList<Invitations> invitations = new ArrayList<Invitations>();
		for (JSONObject j : items(body, "invitation_list")) invitations.add(Invitations.convertFromJSONInvitations(j));
		ArrayList<Discovery> discoveries = new ArrayList<Discovery>();
		for (JSONObject j : items(body, "discovery_list")) discoveries.add(Discovery.convertFromJSONDiscovery(j));
		ArrayList<WithdrawAccount> accounts = new ArrayList<WithdrawAccount>();
		for (JSONObject j : items(body, "withdraw_account_list")) accounts.add(WithdrawAccount.convertFromJSONWithdrawAccount(j));
		ArrayList<WithdrawAccountUtils> utils = new ArrayList<WithdrawAccountUtils>();
		for (JSONObject j : items(body, "withdraw_account_utils")) utils.add(WithdrawAccountUtils.convertFromJSONWithdrawAccountUtils(j));
		ArrayList<Withdraw> withdraws = new ArrayList<Withdraw>();
		for (JSONObject j : items(body, "withdraw_list")) withdraws.add(Withdraw.convertFromJSONWithdraw(j));
		ArrayList<Alipay_Deposit> pays = new ArrayList<Alipay_Deposit>();
		for (JSONObject j : items(body, "pay_list")) pays.add(Alipay_Deposit.convertFromJSONAlipayDeposit(j));
		ArrayList<Promoter> promoters = new ArrayList<Promoter>();
		for (JSONObject j : items(body, "promoter_list")) promoters.add(Promoter.convertFromJSONPromoter(j));

		// Seed 9 is stored first because every list below points at seed_id 9, and
		// get_discovery_seed_list returns seed rows, not discovery rows.
		db.save_seeds_not_supported(new ArrayList<Seed>(Arrays.asList(
				new Seed(9L, "种子", "t", "d", "true", "http://l", "123", "北京市", 5.0, "false", "9.jpg", "Enabled", 0))));
		db.save_records(records);
		db.save_bonus_list(bonus_list);
		db.save_invitations_list(invitations);
		db.save_discovery_list(discoveries);
		db.save_withdraw_account_to_db(accounts);
		db.save_withdraw_account_util_to_db(utils);
		db.save_withdraw_list(withdraws);
		db.save_alipay_list(pays);
		db.save_promoter_server_to_db(promoters);

		Record r = db.get_records_with_type("Seed_bonus").get(0);
		// One list comparison checks all fields at once; Arrays.asList equality boxes 300L as Long
		// and 2.5 as Double, so the getters must give those types back.
		assertEquals(Arrays.asList(300L, "a@x", "b@x", 2.5, 9L, t, "Pending"),
				Arrays.asList(r.getId(), r.getSender_account(), r.getReceiver_account(), r.getAmount(),
						r.getSeed_id(), r.getDate().getTime(), r.getStatus()));

		// sender/receiver ids above the Long cache still compare equal to the user's id with ==
		Long sender = 1000L, receiver = 2000L;
		// The inbound list is keyed by receiver id (2000) and the outbound list by sender id
		// (1000); the single stored bonus appears in both.
		Bonus b = db.get_bonus_in_list(receiver).get(0);
		assertTrue(b.getSender_id() == sender && b.getReceiver_id() == receiver);
		assertEquals(Arrays.asList(400L, 9L, 1.25, t), Arrays.asList(b.getId(), b.getSeed_id(), b.getAmount(), b.getDate().getTime()));
		assertEquals(1, db.get_bonus_out_list(sender).size());

		// Invitations are looked up by receiver_account, here "b@x".
		Invitations inv = db.get_invitation_with_account("b@x").get(0);
		assertEquals(Arrays.asList(500L, "false", 9L, 1000L, "2024-05-06 07:08:09"),
				Arrays.asList(inv.getId(), inv.getReplied(), inv.getSeed_id(), inv.getSender_id(),
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(inv.getDate())));

		// The asserted id is 9, the seed's id, not the discovery row's 600.
		assertEquals(9L, (long) db.get_discovery_seed_list("popular").get(0).getId());
		// A tag with no rows gives an empty list, not null.
		assertEquals(0, db.get_discovery_seed_list("recommended").size());

		WithdrawAccount a = db.get_widthdraw_account_with_id(700L);
		// The 16-digit account number must come back as identical text.
		assertEquals(Arrays.asList("cmb", "6225880000000000", "张三", 2000L, "Pending", t, "false"),
				Arrays.asList(a.getBank(), a.getAccount_no(), a.getAccount_name(), a.getUser_id(), a.getStatus(),
						a.getDate().getTime(), a.getDefault_account()));
		// Looked up by withdraw account id 700, not by the util row's own id 710.
		assertEquals(2L, (long) db.get_withdraw_account_util_with_id(700L).getNum_attempt());

		Withdraw w = db.get_widthdraw_with_id(800L);
		assertEquals(Arrays.asList(700L, "10.5", t, "Pending"),
				Arrays.asList(w.getAccount_id(), w.getAmount(), w.getDate().getTime(), w.getWithdraw_status()));

		Alipay_Deposit p = db.get_alipay_with_id(900L);
		assertEquals(Arrays.asList("b@x", "3", "alipay", "b@alipay", t, "Pending"),
				Arrays.asList(p.getUsername(), p.getAmount(), p.getType(), p.getAccount(), p.getDate().getTime(),
						p.getDeposit_status()));

		// Promoter rows carry no id; the one stored row is read back by position.
		Promoter pr = db.get_promoter_list().get(0);
		assertEquals(Arrays.asList("a@x", 88.5), Arrays.asList(pr.getAccount(), pr.getAmount()));
	}

	// A seed or user row missing a key is a failed parse: skipped, the stored seed kept as it was.
	@Test
	public void seedOrUserMissingAKeyIsSkipped() throws Exception {
		// A known stored seed is needed so that an update which must not happen can be detected.
		db.save_seeds_not_supported(new ArrayList<Seed>(Arrays.asList(
				new Seed(9L, "种子", "t", "d", "true", "http://l", "123", "北京市", 5.0, "false", "9.jpg", "Enabled", 0))));
		// Only id and name are present; whatever the converter yields for this, the save below
		// must leave seed 9's name as 种子.
		Seed partial = Seed.convertFromJSONSeed(new JSONObject("{\"id\":9,\"name\":\"新\"}"));
		db.save_seeds_server_to_db(new ArrayList<Seed>(Arrays.asList(partial)), new ArrayList<Seed>());
		assertEquals("种子", db.get_seed_with_id(9L).getName());
		// A user object missing keys converts to null rather than to a half-filled object.
		assertNull(Userd.convertFromJSONUserd(new JSONObject("{\"id\":8,\"nickname\":\"小明\"}")));
	}

	// A database file of the version before, with every table, opens as the new one; account
	// numbers keep their leading zeros and all their digits.
	@Test
	public void olderDatabaseUpgradesAndAccountNumbersStayText() {
		// The DatabaseImp handle is closed first so the raw handle below is the only one open on
		// the file.
		db.close();
		SQLiteDatabase old = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("Pelronex_db").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		// Lowering the stored version by one makes the next open() meet a file one version behind
		// the code.
		old.setVersion(old.getVersion() - 1);
		old.close();
		db.open();
		// 22 digits with two leading zeros: as an integer this would lose the "00" and also exceed
		// long's 19-digit range, so getting the exact text back shows the column keeps text.
		db.create_withdraw_account(new WithdrawAccount(1L, "cmb", "0012345678901234567890", "张三", 2L, "Valid", new Date(), "false"));
		assertEquals("0012345678901234567890", db.get_widthdraw_account_with_id(1L).getAccount_no());
	}

	// Sync of favorites replaces the stored list; sync of bonuses adds only ids not yet stored
	// (ids compared by value, also above the Long cache).
	@Test
	public void syncReplacesFavoritesAndAddsOnlyNewBonuses() {
		// Stored seeds {11, 12}; the server sends {12, 13}; a replace leaves exactly {12, 13}, so
		// 11 must be gone.
		db.save_favorite_list(new ArrayList<Favorite>(Arrays.asList(new Favorite(1L, 11L), new Favorite(2L, 12L))));
		db.save_favorites_server_to_db(new ArrayList<Favorite>(Arrays.asList(new Favorite(2L, 12L), new Favorite(3L, 13L))));
		ArrayList<Long> seeds = new ArrayList<Long>();
		for (Favorite f : db.get_favorite_list()) seeds.add(f.getSeed_id());
		assertEquals(2, seeds.size());
		assertTrue(seeds.containsAll(Arrays.asList(12L, 13L)));
		// favorite_exist takes the seed id as a string.
		assertEquals(Arrays.asList(true, false), Arrays.asList(db.favorite_exist("13"), db.favorite_exist("11")));

		Date now = new Date();
		// Stored bonus id is 1000; the server sends 1000 and 1001, so adding only unseen ids gives
		// 2 rows, where a blind insert of both would give 3.
		db.save_bonus_list(new ArrayList<Bonus>(Arrays.asList(new Bonus(1000L, 1L, 2L, 9L, 1.0, now))));
		db.save_bonus_server_to_db(new ArrayList<Bonus>(Arrays.asList(new Bonus(1000L, 1L, 2L, 9L, 1.0, now),
				new Bonus(1001L, 1L, 2L, 9L, 2.0, now))));
		assertEquals(2, db.get_all_bonus_list().size());
	}

	// Sync of records adds a record not yet stored and updates the status of one that is.
	@Test
	public void syncRecordsAddsNewOnesAndUpdatesStatus() {
		Date now = new Date();
		// Record 1 starts Pending; the sync brings it back as Accepted alongside new record 2, so
		// the result is 2 rows, with record 1 updated rather than duplicated.
		db.create_record(new Record(1L, "Bonus", "a@x", "b@x", 1.0, 9L, now, "Pending"));
		db.sync_records(new ArrayList<Record>(Arrays.asList(new Record(1L, "Bonus", "a@x", "b@x", 1.0, 9L, now, "Accepted"),
				new Record(2L, "Bonus", "a@x", "b@x", 2.0, 9L, now, "Pending"))));
		assertEquals(2, db.get_records().size());
		assertEquals("Accepted", db.get_record_with_id(1L).getStatus());
	}

	// A server row with missing keys still converts to a storable object (no null date or id),
	// and an account with no validation row counts zero attempts until one is stored.
	@Test
	public void incompleteRowsAreStoredAndAttemptsCountFromZero() throws Exception {
		JSONObject partial = new JSONObject("{\"id\":42}");
		// -1 is treated as the failed-insert result, so each converter must fill every column
		// needed to store the row.
		assertNotEquals(-1L, db.create_record(Record.convertFromJSONRecord(partial)));
		assertNotEquals(-1L, db.create_bonus(Bonus.convertFromJSONBonus(partial)));
		assertNotEquals(-1L, db.create_withdraw_account(WithdrawAccount.convertFromJSONWithdrawAccount(partial)));
		assertNotEquals(-1L, db.create_withdraw(Withdraw.convertFromJSONWithdraw(partial)));
		assertNotEquals(-1L, db.create_alipay(Alipay_Deposit.convertFromJSONAlipayDeposit(partial)));
		// The return value is not checked here; the list size below checks the insert instead.
		db.create_invitations(Invitations.convertFromJSONInvitations(partial));
		assertEquals(1, db.get_invitation_list().size());

		// Account 5 has no util row yet; the getter still returns an object with 0 attempts
		// instead of null.
		assertEquals(0L, (long) db.get_withdraw_account_util_with_id(5L).getNum_attempt());
		db.create_withdraw_account_util(new WithdrawAccountUtils(1L, 5L, 1L));
		// Starting from one stored attempt, a single update gives 2, so the update adds one and is
		// keyed by the withdraw account id 5.
		db.update_withdraw_account_util_num(5L);
		assertEquals(2L, (long) db.get_withdraw_account_util_with_id(5L).getNum_attempt());
	}
}
