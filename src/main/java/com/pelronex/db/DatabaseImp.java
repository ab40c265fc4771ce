/*
 * Keeps a local SQLite copy of many kinds of data and turns its rows back into model objects.
 * These include seeds, bonuses and bonus stages, records, favorites, invitations, users, discovery
 * tags, withdraw accounts and withdrawals, deposits, payments, persons and promoters. A caller
 * builds the object with a Context, calls open() to create DbHelper and get the writable database,
 * then uses the create_, save_, get_, update_, remove and clear_ methods, and finally close().
 * Every method works through the one SQLiteDatabase in ourDatabase, and DbHelper defines all the
 * tables and rebuilds them when the version changes. The save_*_server_to_db methods merge
 * incoming lists by comparing ids with a snapshot read once at their start, while the plain save_
 * methods insert every item they are given.
 */
package com.pelronex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelronex.models.Alipay_Deposit;
import com.pelronex.models.Bonus;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Discovery;
import com.pelronex.models.Favorite;
import com.pelronex.models.InvitationRegister;
import com.pelronex.models.Invitations;
import com.pelronex.models.Payment;
import com.pelronex.models.Person;
import com.pelronex.models.Promoter;
import com.pelronex.models.Record;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.models.WithdrawAccountUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each KEY_ constant is a column name used verbatim in the CREATE TABLE statements, the
 * ContentValues keys and the query projections. Changing one constant changes the schema, the
 * writes and the reads together. The DATABASE_TABLE_ constants name the tables those columns
 * belong to, and every method here needs open() to have set ourDatabase first.
 */
public class DatabaseImp implements Database {
	
	/**
	 * Autoincrement row id of the seed, record, bonus, stage and favorite tables. Those tables are
	 * keyed by this column rather than by their own id columns, so inserting the same seed,
	 * record, bonus, stage or favorite id twice gives two rows. None of the queries here select
	 * it.
	 */
	public static final String KEY_ROWID = "_num";
	
	/**
	 * Seed columns. The _seed_supported column holds 1 for rows written by create_seed_supported
	 * or update_seed_support and 0 for the not-supported variants; get_seeds and
	 * get_not_online_seeds order their results by that value. The _seed_online column is compared
	 * with the text 'false' by get_not_online_seeds.
	 */
	public static final String KEY_SEEDID = "_seed_id";
	public static final String KEY_SEEDNAME = "_seed_name";
	public static final String KEY_SEEDTYPE = "_seed_type";
	public static final String KEY_SEEDDESC = "_seed_desc";
	public static final String KEY_SEEDONLINE = "_seed_online";
	public static final String KEY_SEEDLINK = "_seed_link";
	public static final String KEY_SEEDCONTACT = "_seed_contact";
	public static final String KEY_SEEDADDRESS = "_seed_address";
	public static final String KEY_SEEDPRICE = "_seed_price";
	public static final String KEY_SEEDPAYBONUS = "_seed_pay_bonus";
	public static final String KEY_SEEDIMGSTR = "_seed_img_str";
	public static final String KEY_SEEDSTATUS = "_seed_status";
	public static final String KEY_SEEDSUPPORTED = "_seed_supported";
	
	/**
	 * Bonus columns. _sender_id and _receiver_id are the user ids that get_bonus_out_list,
	 * get_bonus_in_list and get_limit_bonus filter on, and _bonus_date holds epoch milliseconds
	 * taken from Date.getTime().
	 */
	public static final String KEY_BONUSID = "_bonus_id";
	public static final String KEY_SENDERID = "_sender_id";
	public static final String KEY_RECEIVERID = "_receiver_id";
	public static final String KEY_BONUS_SEEDID = "_bonus_seed_id";
	public static final String KEY_BONUS_AMOUNT = "_bonus_amount";
	public static final String KEY_BONUS_DATE = "_bonus_date";
	
	/**
	 * Bonus stage columns. The columns with the _seed_ prefix hold stage data: _seed_amount is the
	 * stage amount, _seed_percentage is its percentage, and _seed_date is the stage's expire date
	 * in epoch milliseconds. get_stage_with_seedid filters on _stage_seed_id.
	 */
	public static final String KEY_STAGEID = "_bonus_stage_id";
	public static final String KEY_BONUS_RECURSIVE = "_bonus_recursive";
	public static final String KEY_SEEDAMOUNT = "_seed_amount";
	public static final String KEY_SEEDPERCENTAGE = "_seed_percentage";
	public static final String KEY_SEED_DATE = "_seed_date";
	public static final String KEY_STAGE_SEEDID = "_stage_seed_id";
	public static final String KEY_BONUS_EXPIRED = "_bonus_expired";
	
	/**
	 * Record columns. _record_date is epoch milliseconds and is the sort key of get_records and
	 * get_records_with_type. _record_status is rewritten by both updateRecordStatus overloads and
	 * by sync_records.
	 */
	public static final String KEY_RECORDID = "_record_id";
	public static final String KEY_RECORD_RECEIVER_ACCOUNT = "_record_receiver_account";
	public static final String KEY_RECORD_SENDER_ACCOUNT = "_record_sender_account";
	public static final String KEY_RECORD_SEEDID = "_record_seed_id";
	public static final String KEY_RECORD_DATE = "_record_date";
	public static final String KEY_RECORD_TYPE = "_record_type";
	public static final String KEY_RECORD_STATUS = "_record_status";
	public static final String KEY_RECORD_AMOUNT = "_record_amount";
	
	/**
	 * Favorite columns. removeFavorite deletes by _favorite_id, while removeFavoriteBySeedId and
	 * favorite_exist match on _favorite_seed_id.
	 */
	public static final String KEY_FAVORITEID = "_favorite_id";
	public static final String KEY_FAVORITE_SEEDID = "_favorite_seed_id";
	
	/**
	 * Invitation columns. Unlike every other date column here, _invitations_date is TEXT holding a
	 * "yyyy-MM-dd HH:mm:ss" string, which create_invitations writes and the three invitation
	 * readers parse back.
	 */
	public static final String KEY_INVITATIONSID = "_invitations_id";
	public static final String KEY_INVITATIONS_REPLIED = "_invitations_replied";
	public static final String KEY_INVITATIONS_SEEDID = "_invitations_seed_id";
	public static final String KEY_INVITATIONS_RECEIVER_ACCOUNT = "_invitations_receiver_account";
	public static final String KEY_INVITATIONS_SENDERID = "_invitations_sender_id";
	public static final String KEY_INVITATIONS_DATE = "_invitations_date";
	
	/**
	 * User columns. _userd_emailphone is the lookup key of the *_with_account readers, and
	 * _userd_id is the key of get_nickname_with_id and update_profile_img_by_id.
	 */
	public static final String KEY_USERD_ID = "_userd_id";
	public static final String KEY_USERD_NICKNAME = "_user_nickname";
	public static final String KEY_USERD_PROFILEIMG = "_userd_profile_img";
	public static final String KEY_USERD_EMAILPHONE = "_userd_emailphone";
	
	/**
	 * Discovery columns. Each row links one seed id to one tag string, and get_discovery_seed_list
	 * resolves the seeds stored for a tag.
	 */
	public static final String KEY_DISCOVERY_ID = "_discovery_id";
	public static final String KEY_DISCOVERY_SEEDID = "_discovery_seed_id";
	public static final String KEY_DISCOVERY_TAG = "_discovery_tag";
	
	/**
	 * Withdraw account columns. The status column is set to "Valid" by updateWithdrawAccountStatus
	 * and to "Deleted" by update_withdraw_account_with_id. An account marked "Deleted" is still
	 * returned by the readers; only deleteWithdrawAccount removes the row.
	 */
	public static final String KEY_WITHDRAWACCOUNT_ID = "_withdraw_account_id";
	public static final String KEY_WITHDRAWACCOUNT_USERID = "_withdraw_account_user_id";
	public static final String KEY_WITHDRAWACCOUNT_ACCOUNTNO = "_withdraw_account_account_no";
	public static final String KEY_WITHDRAWACCOUNT_ACCOUNTNAME = "_withdraw_account_account_name";
	public static final String KEY_WITHDRAWACCOUNT_BANK = "_withdraw_account_bank";
	public static final String KEY_WITHDRAWACCOUNT_DEFAULTACCOUNT = "_withdraw_account_default_account";
	public static final String KEY_WITHDRAWACCOUNT_STATUS = "_withdraw_account_status";
	public static final String KEY_WITHDRAWACCOUNT_DATE = "_withdraw_account_date";
	
	/**
	 * Attempt counter columns. Rows are looked up by _withdraw_account_utils_account_id rather
	 * than by their own id, and update_withdraw_account_util_num adds one to
	 * _withdraw_account_utils_num_attempt.
	 */
	public static final String KEY_WITHDRAWACCOUNTUTILS_ID = "_withdraw_account_utils_id";
	public static final String KEY_WITHDRAWACCOUNTUTILS_ACCOUNTID = "_withdraw_account_utils_account_id";
	public static final String KEY_WITHDRAWACCOUNTUTILS_NUM_ATTEMPT = "_withdraw_account_utils_num_attempt";
	
	
	public static final String KEY_WITHDRAW_ID = "_withdraw_id";
	/**
	 * Same string as KEY_WITHDRAWACCOUNT_ID. In the Withdraw table it holds the account a
	 * withdrawal belongs to, while in WithdrawAccountTable it is that table's primary key, so the
	 * linked value carries the same column name in both tables.
	 */
	public static final String KEY_WITHDRAW_ACCOUNT_ID = "_withdraw_account_id";
	public static final String KEY_WITHDRAW_AMOUNT = "_withdraw_amount";
	public static final String KEY_WITHDRAW_DATE = "_withdraw_date";
	public static final String KEY_WITHDRAW_STATUS = "_withdraw_status";
	
	/**
	 * Person columns. updatePersonStatus overwrites the status with "Pending", and the address,
	 * Alipay account and WeChat account columns each have their own single-column update method.
	 */
	public static final String KEY_PERSON_ID = "_person_id";
	public static final String KEY_PERSON_FEEDBACK = "_person_feedback";
	public static final String KEY_PERSON_ADDRESS = "_person_address";
	public static final String KEY_PERSON_ALIPAY_ACCOUNT = "_person_alipay_account";
	public static final String KEY_PERSON_WECHAT_ACCOUNT = "_person_wechat_account";
	public static final String KEY_PERSON_PERSON_STATUS = "_person_status";
	
	/**
	 * Invitation register columns. _invitation_register_replied holds the text 'true' or 'false',
	 * and the used and unused list queries compare against exactly those strings.
	 */
	public static final String KEY_INVITATIONREGISTER_ID = "_invitation_register_id";
	public static final String KEY_INVITATIONREGISTER_CODE = "_invitation_register_code";
	public static final String KEY_INVITATIONREGISTER_SENDERID = "_invitation_register_sender_id";
	public static final String KEY_INVITATIONREGISTER_RECEIVERACCOUNT = "_invitation_register_receiver_account";
	public static final String KEY_INVITATIONREGISTER_REPLIED = "_invitation_register_replied";
	public static final String KEY_INVITATIONREGISTER_DATE = "_invitation_register_date";
	
	/**
	 * Promoter columns. The account is the primary key, so each account has at most one row and a
	 * second insert for it fails.
	 */
	public static final String KEY_PROMOTER_AMOUNT = "_promoter_amount";
	public static final String KEY_PROMOTER_ACCOUNT = "_promoter_account";
	
	/**
	 * Deposit columns. The amount is declared TXT and read back as a string, and
	 * updateAlipayStatus sets the status to "Canceled".
	 */
	public static final String KEY_ALIPAY_ID = "_alipay_id";
	public static final String KEY_ALIPAY_USERNAME = "_alipay_username";
	public static final String KEY_ALIPAY_AMOUNT = "_alipay_amount";
	public static final String KEY_ALIPAY_DATE = "_alipay_date";
	public static final String KEY_ALIPAY_STATUS = "_alipay_status";
	public static final String KEY_ALIPAY_TYPE = "_alipay_type";
	public static final String KEY_ALIPAY_ACCOUNT = "_alipay_account";
	
	/**
	 * Payment columns. The payment id is the primary key and also the sort key of
	 * get_limit_payment.
	 */
	public static final String KEY_PAYMENT_ID = "_payment_id";
	public static final String KEY_PAYMENT_SEEDID = "_payment_seed_id";
	public static final String KEY_PAYMENT_TYPE = "_payment_type";
	public static final String KEY_PAYMENT_DATE = "_payment_date";
	
	/**
	 * Name of the database file that SQLiteOpenHelper opens through the Context; the table names
	 * below are shared by DbHelper and every query.
	 */
	private static final String DATABASE_NAME = "Pelronex_db";
	private static final String DATABASE_TABLE_SEED = "SeedTable";
	private static final String DATABASE_TABLE_BONUS_STAGE = "BonusStageTable";
	private static final String DATABASE_TABLE_BONUS = "BonusTable";
	private static final String DATABASE_TABLE_FAVORITE = "FavoriteTable";
	private static final String DATABASE_TABLE_INVITATIONS = "InvitationsTable";
	private static final String DATABASE_TABLE_USERD = "UserDTable";
	private static final String DATABASE_TABLE_DISCOVERY = "DiscoveryTable";
	private static final String DATABASE_TABLE_WITHDRAWACCOUNT = "WithdrawAccountTable";
	private static final String DATABASE_TABLE_WITHDRAWACCOUNTUTILS = "WithdrawAccountUtils";
	private static final String DATABASE_TABLE_WITHDRAW = "Withdraw";
	private static final String DATABASE_TABLE_RECORD = "RecordTable";
	private static final String DATABASE_TABLE_PERSON = "PersonTable";
	private static final String DATABASE_TABLE_INVITATIONREGISTER = "InvitationRegister";
	private static final String DATABASE_TABLE_PROMOTER = "PromoterTable";
	private static final String DATABASE_TABLE_ALIPAYDEPOSIT = "AlipayDepositTable";
	private static final String DATABASE_TABLE_PAYMENT = "PaymentTable";
	
	
	
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes
	 * onUpgrade drop and recreate every table on the next open(), which erases all local rows. An
	 * installed file with a higher version reaches SQLiteOpenHelper's default onDowngrade, which
	 * throws.
	 */
	private static final int DATABASE_VERSION = 5;
	
	/**
	 * ourHelper and ourDatabase are set only by open(). Every query, insert and clear needs
	 * open() to have been called first.
	 */
	private DbHelper ourHelper;
	/**
	 * Used only by open() to construct DbHelper; the class never reads it otherwise.
	 */
	private final Context ourContext;
	private SQLiteDatabase ourDatabase;
	
	 /**
	  * Creates all sixteen tables on the first open and rebuilds them on an upgrade. Which of the
	  * two runs is decided inside getWritableDatabase, from the version passed to the superclass.
	  */
	 private static class DbHelper extends SQLiteOpenHelper{

		public DbHelper(Context context) {
			// The null factory makes the database hand out the default cursor type.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// LONG and TXT are not SQLite type names. By SQLite's affinity rules both get NUMERIC
			// affinity and DOUBLE gets REAL. So digit strings such as "42" from Long.toString are
			// stored as the integer 42, and a quoted condition like _seed_id='42' still matches
			// that row numerically. The many queries below build their WHERE clauses with quoted
			// ids and depend on this.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_SEED+" ("
						+KEY_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
						+KEY_SEEDID+" LONG NOT NULL, "
						+KEY_SEEDNAME+" TEXT NOT NULL, "
						+KEY_SEEDTYPE+" TEXT NOT NULL, "
						+KEY_SEEDDESC+" TEXT NOT NULL, "
						+KEY_SEEDONLINE+" TEXT NOT NULL, "
						+KEY_SEEDLINK+" TEXT NOT NULL, "
						+KEY_SEEDCONTACT+" TEXT NOT NULL, "
						+KEY_SEEDADDRESS+" TEXT NOT NULL, "
						+KEY_SEEDPRICE+" DOUBLE NOT NULL, "
						+KEY_SEEDPAYBONUS+" TXT NOT NULL, "
						+KEY_SEEDIMGSTR+" TEXT NOT NULL, "
						+KEY_SEEDSTATUS+" TEXT NOT NULL, "
						+KEY_SEEDSUPPORTED+" INT NOT NULL);");
			
			// The record id has no unique constraint, so one record id can sit in several rows.
			// sync_records checks with get_record_with_id before inserting, but save_records and
			// create_record do not.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_RECORD+" ("
						+KEY_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
						+KEY_RECORDID+" LONG NOT NULL, "
						+KEY_RECORD_RECEIVER_ACCOUNT+" TEXT NOT NULL, "
						+KEY_RECORD_SENDER_ACCOUNT+" TEXT NOT NULL, "
						+KEY_RECORD_SEEDID+" LONG NOT NULL, "
						+KEY_RECORD_DATE+" LONG NOT NULL, "
						+KEY_RECORD_TYPE+" TXT NOT NULL,"
						+KEY_RECORD_STATUS+" TXT NOT NULL,"
						+KEY_RECORD_AMOUNT+" DOUBLE NOT NULL);");
			
			// The bonus id is not unique either. save_bonus_server_to_db avoids repeats by
			// comparing ids itself, while save_bonus_list inserts everything it is given.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_BONUS+" ("
					+KEY_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
					+KEY_BONUSID+" LONG NOT NULL, "
					+KEY_SENDERID+" LONG NOT NULL, "
					+KEY_RECEIVERID+" LONG NOT NULL, "
					+KEY_BONUS_SEEDID+" LONG NOT NULL, "
					+KEY_BONUS_AMOUNT+" DOUBLE NOT NULL, "
					+KEY_BONUS_DATE+" LONG NOT NULL);");
			
			// Stage rows are keyed by the autoincrement column; save_stages_server_to_db compares
			// stage ids so a known stage is not inserted again.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_BONUS_STAGE+" ("
					+KEY_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
					+KEY_STAGEID+" LONG NOT NULL, "
					+KEY_BONUS_RECURSIVE+" TEXT NOT NULL, "
					+KEY_SEEDAMOUNT+" DOUBLE NOT NULL, "
					+KEY_SEEDPERCENTAGE+" INT NOT NULL, "
					+KEY_SEED_DATE+" LONG NOT NULL, "
					+KEY_BONUS_EXPIRED+" TEXT NOT NULL, "
					+KEY_STAGE_SEEDID+" LONG NOT NULL);");
			
			// Favorites are keyed by the autoincrement row, so the same favorite id may appear
			// more than once; removeFavorite then deletes every row carrying it.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_FAVORITE+" ("
					+KEY_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
					+KEY_FAVORITEID+" LONG NOT NULL, "
					+KEY_FAVORITE_SEEDID+" LONG NOT NULL);");
			
			// The invitation id is the primary key. Because it is declared LONG rather than
			// INTEGER, it is a separate unique column and not the rowid. A second insert with an
			// existing id fails, and SQLiteDatabase.insert reports that as -1 instead of throwing,
			// leaving the old row in place.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_INVITATIONS+" ("
					+KEY_INVITATIONSID+" LONG PRIMARY KEY, "
					+KEY_INVITATIONS_REPLIED+" TEXT NOT NULL, "
					+KEY_INVITATIONS_SEEDID+" LONG NOT NULL,"
					+KEY_INVITATIONS_RECEIVER_ACCOUNT+" TEXT NOT NULL, "
					+KEY_INVITATIONS_DATE+" TEXT NOT NULL, "
					+KEY_INVITATIONS_SENDERID+" LONG NOT NULL);");
			
			// The user id is the primary key, so create_userd keeps the first row stored for an
			// id.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_USERD+" ("
					+KEY_USERD_ID+" LONG PRIMARY KEY, "
					+KEY_USERD_NICKNAME+" TEXT NOT NULL, "
					+KEY_USERD_PROFILEIMG+" TEXT NOT NULL, "
					+KEY_USERD_EMAILPHONE+" TXT NOT NULL);");
			
			// The discovery id is the primary key, so the same discovery inserted twice keeps only
			// the first row.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_DISCOVERY+" ("
					+KEY_DISCOVERY_ID+" LONG PRIMARY KEY, "
					+KEY_DISCOVERY_SEEDID+" LONG NOT NULL, "
					+KEY_DISCOVERY_TAG+" TXT NOT NULL);");
			
			// The account number is TEXT, so a value like "0012" keeps its leading zeros. The
			// bank, name, status and default flag are TXT with NUMERIC affinity, so any of them
			// that looks like a number is stored as one.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_WITHDRAWACCOUNT+" ("
					+KEY_WITHDRAWACCOUNT_ID+" LONG PRIMARY KEY, "
					+KEY_WITHDRAWACCOUNT_BANK+" TXT NOT NULL, "
					+KEY_WITHDRAWACCOUNT_ACCOUNTNO+" TEXT NOT NULL, "
					+KEY_WITHDRAWACCOUNT_ACCOUNTNAME+" TXT NOT NULL, "
					+KEY_WITHDRAWACCOUNT_USERID+" LONG NOT NULL, "
					+KEY_WITHDRAWACCOUNT_STATUS+" TXT NOT NULL, "
					+KEY_WITHDRAWACCOUNT_DATE+" LONG NOT NULL, "
					+KEY_WITHDRAWACCOUNT_DEFAULTACCOUNT+" TXT NOT NULL);");
			
			// One attempt counter per utils id; readers and the updater find rows by the account
			// id column instead.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_WITHDRAWACCOUNTUTILS+" ("
					+ KEY_WITHDRAWACCOUNTUTILS_ID+" LONG PRIMARY KEY, "
					+ KEY_WITHDRAWACCOUNTUTILS_ACCOUNTID+" LONG NOT NULL, "
					+ KEY_WITHDRAWACCOUNTUTILS_NUM_ATTEMPT+" LONG NOT NULL);");
			
			// The amount is declared TXT and therefore has NUMERIC affinity. An amount string
			// "12.50" is stored as the real 12.5 and read back through getString as "12.5".
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_WITHDRAW+" ("
					+ KEY_WITHDRAW_ID+ " LONG PRIMARY KEY, "
					+ KEY_WITHDRAW_ACCOUNT_ID+" LONG NOT NULL, "
					+ KEY_WITHDRAW_AMOUNT+" TXT NOT NULL, "
					+ KEY_WITHDRAW_DATE+" LONG NOT NULL, "
					+ KEY_WITHDRAW_STATUS+" TXT NOT NULL);");
			
			// The person id is the primary key. create_person writes it as a decimal string, which
			// NUMERIC affinity stores as an integer.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_PERSON+" ("
					+ KEY_PERSON_ID+" LONG PRIMARY KEY, "
					+ KEY_PERSON_FEEDBACK+" TXT NOT NULL, "
					+ KEY_PERSON_ADDRESS+" TXT NOT NULL,"
					+ KEY_PERSON_ALIPAY_ACCOUNT+" TXT NOT NULL,"
					+ KEY_PERSON_WECHAT_ACCOUNT+" TXT NOT NULL,"
					+ KEY_PERSON_PERSON_STATUS+" TXT NOT NULL);");
			
			// The register id is the primary key and the date is epoch milliseconds; replied holds
			// 'true' or 'false' as text.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_INVITATIONREGISTER+" ("
					+ KEY_INVITATIONREGISTER_ID+" LONG PRIMARY KEY, "
					+ KEY_INVITATIONREGISTER_CODE+" TXT NOT NULL, "
					+ KEY_INVITATIONREGISTER_SENDERID+" LONG NOT NULL, "
					+ KEY_INVITATIONREGISTER_RECEIVERACCOUNT+" TXT NOT NULL, "
					+ KEY_INVITATIONREGISTER_REPLIED+" TXT NOT NULL, "
					+ KEY_INVITATIONREGISTER_DATE+" LONG NOT NULL);");
			
			// The promoter account is the primary key, and the amount is a DOUBLE.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_PROMOTER+" ("
					+ KEY_PROMOTER_ACCOUNT+" TXT PRIMARY KEY, "
					+ KEY_PROMOTER_AMOUNT+" DOUBLE NOT NULL);");
			
			// The deposit id is the primary key; amount, type, account and status are TXT and are
			// read back as strings.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_ALIPAYDEPOSIT+" ("
					+ KEY_ALIPAY_ID+" LONG PRIMARY KEY, "
					+ KEY_ALIPAY_USERNAME+" TXT NOT NULL, "
					+ KEY_ALIPAY_AMOUNT+" TXT NOT NULL, "
					+ KEY_ALIPAY_DATE+" LONG NOT NULL, "
					+ KEY_ALIPAY_TYPE+" TXT NOT NULL,"
					+ KEY_ALIPAY_ACCOUNT+" TXT NOT NULL,"
					+ KEY_ALIPAY_STATUS+" TXT NOT NULL);");
			
			// The payment id is the primary key; the date is epoch milliseconds and the type is
			// text.
			db.execSQL("CREATE TABLE "+DATABASE_TABLE_PAYMENT+" ("
					+ KEY_PAYMENT_ID+" LONG PRIMARY KEY, "
					+ KEY_PAYMENT_DATE+" LONG NOT NULL, "
					+ KEY_PAYMENT_SEEDID+" LONG NOT NULL, "
					+ KEY_PAYMENT_TYPE+" TXT NOT NULL);");
		}

		/**
		 * Runs when the stored version is lower than DATABASE_VERSION, for example 4 on a device
		 * being opened with 5. It keeps no data: every table is dropped, and IF EXISTS lets a
		 * missing table pass without an error.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_SEED);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_BONUS_STAGE);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_RECORD);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_BONUS);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_FAVORITE);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_INVITATIONS);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_USERD);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_DISCOVERY);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_WITHDRAWACCOUNT);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_WITHDRAWACCOUNTUTILS);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_WITHDRAW);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_PERSON);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_INVITATIONREGISTER);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_PROMOTER);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_ALIPAYDEPOSIT);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_PAYMENT);
			// Rebuilding through onCreate keeps one schema definition. A table added to onCreate
			// must also be added to the drop list above, or its CREATE TABLE would run against a
			// table that still exists and fail during the upgrade.
			onCreate(db);			
		}
	}
	
	/**
	 * Only stores the Context; no database is opened until open() is called.
	 */
	public DatabaseImp(Context c){
		ourContext = c;
	}
	/**
	 * Synchronized on this instance like open(), so the two cannot interleave on the same object.
	 * Closing the helper closes the database that getWritableDatabase returned.
	 */
	public synchronized void close() {
		ourHelper.close();
	}
	
	/**
	 * Inserts with the supported flag 0. It returns the new _num, or -1 if the insert fails, for
	 * example when a NOT NULL field is null, or for a null seed (a failed parse). There is no
	 * duplicate check: the same seed id twice gives two rows.
	 */
	@Override
	public long create_seed_not_supported(Seed s) throws SQLException {
		// Gives a null seed the same -1 result that a failed insert gives, so callers test a
		// single value.
		if(s == null) return -1;
		ContentValues cv = new ContentValues();
		cv.put(KEY_SEEDID, s.getId());
		cv.put(KEY_SEEDNAME, s.getName());
		cv.put(KEY_SEEDTYPE, s.getType());
		cv.put(KEY_SEEDDESC, s.getDescription());
		cv.put(KEY_SEEDONLINE, s.getOnline());
		cv.put(KEY_SEEDLINK, s.getLink_for_sale());
		cv.put(KEY_SEEDCONTACT, s.getContact());
		cv.put(KEY_SEEDADDRESS, s.getAddress());
		cv.put(KEY_SEEDPRICE, s.getPrice());
		cv.put(KEY_SEEDPAYBONUS, s.getPay_bonus());
		cv.put(KEY_SEEDIMGSTR, s.getImage_str());
		cv.put(KEY_SEEDSTATUS, s.getSeed_status());
		// Flag 0 places the row in the second pass of get_seeds and get_not_online_seeds.
		cv.put(KEY_SEEDSUPPORTED, 0);
		
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return ourDatabase.insert(DATABASE_TABLE_SEED, null, cv);
	}
	
	/**
	 * Same as create_seed_not_supported except that the supported flag is 1, which get_seeds lists
	 * first. A null seed returns -1 and a repeated seed id adds another row.
	 */
	@Override
	public long create_seed_supported(Seed s) throws SQLException {
		if(s == null) return -1;
		ContentValues cv = new ContentValues();
		cv.put(KEY_SEEDID, s.getId());
		cv.put(KEY_SEEDNAME, s.getName());
		cv.put(KEY_SEEDTYPE, s.getType());
		cv.put(KEY_SEEDDESC, s.getDescription());
		cv.put(KEY_SEEDONLINE, s.getOnline());
		cv.put(KEY_SEEDLINK, s.getLink_for_sale());
		cv.put(KEY_SEEDCONTACT, s.getContact());
		cv.put(KEY_SEEDADDRESS, s.getAddress());
		cv.put(KEY_SEEDPRICE, s.getPrice());
		cv.put(KEY_SEEDPAYBONUS, s.getPay_bonus());
		cv.put(KEY_SEEDIMGSTR, s.getImage_str());
		cv.put(KEY_SEEDSTATUS, s.getSeed_status());
		cv.put(KEY_SEEDSUPPORTED, 1);
		
		return ourDatabase.insert(DATABASE_TABLE_SEED, null, cv);
	}
	
	/**
	 * Stores the stage's expire date as epoch milliseconds in the _seed_date column. There is no
	 * null check, so a null stage or a null expire date throws NullPointerException before
	 * anything is written. It returns the new row id or -1.
	 */
	@Override
	public long create_stage(Bonus_Stage stage) throws SQLException {
		ContentValues cv = new ContentValues();
		cv.put(KEY_STAGEID, stage.getId());
		cv.put(KEY_BONUS_RECURSIVE, stage.getRecursive());
		cv.put(KEY_SEEDAMOUNT, stage.getAmount());
		cv.put(KEY_SEEDPERCENTAGE, stage.getPercentage());
		cv.put(KEY_SEED_DATE, stage.getExpire_date().getTime());
		cv.put(KEY_STAGE_SEEDID, stage.getSeed_id());
		cv.put(KEY_BONUS_EXPIRED, stage.getExpired());
		
		return ourDatabase.insert(DATABASE_TABLE_BONUS_STAGE, null, cv);
	}
	
	/**
	 * The deposit id is the primary key, so inserting an existing id returns -1 and keeps the old
	 * row. The date is stored as epoch milliseconds.
	 */
	public long create_alipay(Alipay_Deposit alipay) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_ALIPAY_ID, alipay.getId());
		cv.put(KEY_ALIPAY_USERNAME, alipay.getUsername());
		cv.put(KEY_ALIPAY_AMOUNT, alipay.getAmount());
		cv.put(KEY_ALIPAY_DATE, alipay.getDate().getTime());
		cv.put(KEY_ALIPAY_STATUS, alipay.getDeposit_status());
		cv.put(KEY_ALIPAY_TYPE, alipay.getType());
		cv.put(KEY_ALIPAY_ACCOUNT, alipay.getAccount());
		return ourDatabase.insert(DATABASE_TABLE_ALIPAYDEPOSIT, null, cv);
	}
	
	/**
	 * The record and seed ids are passed as decimal strings, which NUMERIC affinity turns back
	 * into integers, so quoted lookups by id still match. There is no duplicate check here.
	 */
	@Override
	public long create_record(Record r) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_RECORDID, Long.toString(r.getId()));
		cv.put(KEY_RECORD_SEEDID, Long.toString(r.getSeed_id()));
		cv.put(KEY_RECORD_DATE, r.getDate().getTime());
		cv.put(KEY_RECORD_TYPE, r.getType());
		cv.put(KEY_RECORD_AMOUNT, r.getAmount());
		cv.put(KEY_RECORD_RECEIVER_ACCOUNT, r.getReceiver_account());
		cv.put(KEY_RECORD_SENDER_ACCOUNT, r.getSender_account());
		cv.put(KEY_RECORD_STATUS, r.getStatus());
		
		return ourDatabase.insert(DATABASE_TABLE_RECORD, null, cv);
	}
	
	/**
	 * The payment id is the primary key, so a repeated id returns -1 and the stored payment stays
	 * unchanged.
	 */
	public long create_payment(Payment payment) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_PAYMENT_ID, payment.getId());
		cv.put(KEY_PAYMENT_SEEDID, payment.getSeed_id());
		cv.put(KEY_PAYMENT_TYPE, payment.getPaymentType());
		cv.put(KEY_PAYMENT_DATE, payment.getDate().getTime());
		return ourDatabase.insert(DATABASE_TABLE_PAYMENT, null, cv);
	}
	
	/**
	 * Rewrites every seed row with this seed id and sets the supported flag to 0. Unlike
	 * update_seed_support it writes neither price nor pay bonus, so those keep their stored
	 * values. When no row matches, nothing is inserted.
	 */
	public void update_seed_not_support(Seed s) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_SEEDNAME, s.getName());
		cv.put(KEY_SEEDTYPE, s.getType());
		cv.put(KEY_SEEDDESC, s.getDescription());
		cv.put(KEY_SEEDONLINE, s.getOnline());
		cv.put(KEY_SEEDLINK, s.getLink_for_sale());
		cv.put(KEY_SEEDCONTACT, s.getContact());
		cv.put(KEY_SEEDADDRESS, s.getAddress());
		cv.put(KEY_SEEDIMGSTR, s.getImage_str());
		cv.put(KEY_SEEDSTATUS, s.getSeed_status());
		cv.put(KEY_SEEDSUPPORTED, 0);
		// The quoted id matches the integer column through NUMERIC affinity, for example
		// _seed_id='7' matches a stored 7.
		ourDatabase.update(DATABASE_TABLE_SEED, cv, KEY_SEEDID+"='"+s.getId()+"'", null);
	}
	
	/**
	 * Rewrites every seed row with this seed id, including price and pay bonus, and sets the
	 * supported flag to 1. An absent seed is left absent.
	 */
	public void update_seed_support(Seed s) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_SEEDNAME, s.getName());
		cv.put(KEY_SEEDTYPE, s.getType());
		cv.put(KEY_SEEDDESC, s.getDescription());
		cv.put(KEY_SEEDONLINE, s.getOnline());
		cv.put(KEY_SEEDLINK, s.getLink_for_sale());
		cv.put(KEY_SEEDCONTACT, s.getContact());
		cv.put(KEY_SEEDADDRESS, s.getAddress());
		cv.put(KEY_SEEDPRICE, s.getPrice());
		cv.put(KEY_SEEDPAYBONUS, s.getPay_bonus());
		cv.put(KEY_SEEDIMGSTR, s.getImage_str());
		cv.put(KEY_SEEDSTATUS, s.getSeed_status());
		cv.put(KEY_SEEDSUPPORTED, 1);
		ourDatabase.update(DATABASE_TABLE_SEED, cv, KEY_SEEDID+"='"+s.getId()+"'", null);
	}
	
	/**
	 * Marks the account "Valid". A null id yields the condition _withdraw_account_id='null', which
	 * matches no numeric id.
	 */
	public void updateWithdrawAccountStatus(Long account_id) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_WITHDRAWACCOUNT_STATUS, "Valid");
		
		ourDatabase.update(DATABASE_TABLE_WITHDRAWACCOUNT, cv, KEY_WITHDRAWACCOUNT_ID+"='"+account_id+"'", null);
	}
	
	/**
	 * Writes only the address column of the matching person; the other person columns keep their
	 * values.
	 */
	public void updatePersonAddress(String address,Long person_id) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_PERSON_ADDRESS, address);
		ourDatabase.update(DATABASE_TABLE_PERSON, cv, KEY_PERSON_ID+"='"+person_id+"'", null);
	}
	
	/**
	 * Writes only the Alipay account column of the matching person.
	 */
	public void updatePersonAlipayAccount(String alipay_account,Long person_id) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_PERSON_ALIPAY_ACCOUNT, alipay_account);
		ourDatabase.update(DATABASE_TABLE_PERSON, cv, KEY_PERSON_ID+"='"+person_id+"'", null);
	}
	
	/**
	 * Writes only the WeChat account column of the matching person.
	 */
	public void updatePersonWechatAccount(String wechat_account,Long person_id) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_PERSON_WECHAT_ACCOUNT, wechat_account);
		ourDatabase.update(DATABASE_TABLE_PERSON, cv, KEY_PERSON_ID+"='"+person_id+"'", null);
	}
	
	/**
	 * Always writes "Pending", whatever the current status is.
	 */
	public void updatePersonStatus(Long person_id) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_PERSON_PERSON_STATUS, "Pending");
		ourDatabase.update(DATABASE_TABLE_PERSON, cv, KEY_PERSON_ID+"='"+person_id+"'", null);
	}
	
	/**
	 * Marks the withdrawal "Canceled"; the row stays and is still returned by get_widthdraw_list.
	 */
	public void updateWithdrawStatus(Long withdraw_id) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_WITHDRAW_STATUS, "Canceled");
		ourDatabase.update(DATABASE_TABLE_WITHDRAW, cv, KEY_WITHDRAW_ID+"='"+withdraw_id+"'", null);
	}
	
	/**
	 * Marks the deposit "Canceled"; the row stays in the table.
	 */
	public void updateAlipayStatus(Long alipay_id) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_ALIPAY_STATUS, "Canceled");
		ourDatabase.update(DATABASE_TABLE_ALIPAYDEPOSIT, cv, KEY_ALIPAY_ID+"='"+alipay_id+"'", null);
	}
	
	/**
	 * Sets "Replied" on every row carrying this record id; the String overload further down writes
	 * any status.
	 */
	public void updateRecordStatus(Long record_id) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_RECORD_STATUS, "Replied");
		ourDatabase.update(DATABASE_TABLE_RECORD, cv, KEY_RECORDID+"='"+record_id+"'", null);
	}
	
	/**
	 * The bonus id goes in as a decimal string and the date as epoch milliseconds. There is no
	 * duplicate check, which save_bonus_server_to_db performs beforehand.
	 */
	@Override
	public long create_bonus(Bonus b) throws SQLException {
		ContentValues cv = new ContentValues();
		cv.put(KEY_BONUSID, Long.toString(b.getId()));
		cv.put(KEY_SENDERID, b.getSender_id());
		cv.put(KEY_RECEIVERID, b.getReceiver_id());
		cv.put(KEY_BONUS_SEEDID, b.getSeed_id());
		cv.put(KEY_BONUS_AMOUNT, b.getAmount());
		cv.put(KEY_BONUS_DATE, b.getDate().getTime());
		
		return ourDatabase.insert(DATABASE_TABLE_BONUS, null, cv);
	}
	
	/**
	 * Both ids go in as decimal strings. Favorites are keyed by the autoincrement row, so the same
	 * favorite twice gives two rows.
	 */
	public long create_favorite(Favorite favorite) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_FAVORITEID, Long.toString(favorite.getId()));
		cv.put(KEY_FAVORITE_SEEDID, Long.toString(favorite.getSeed_id()));
		
		return ourDatabase.insert(DATABASE_TABLE_FAVORITE, null, cv);
	}
	
	/**
	 * The account is the primary key, so a promoter account that is already stored returns -1 and
	 * keeps its old amount.
	 */
	public long create_promoter(Promoter promoter) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_PROMOTER_ACCOUNT, promoter.getAccount());
		cv.put(KEY_PROMOTER_AMOUNT, promoter.getAmount());
		return ourDatabase.insert(DATABASE_TABLE_PROMOTER, null, cv);
	}
	
	/**
	 * The id is written as a string, which NUMERIC affinity stores as an integer. The insert
	 * result is dropped, so a person whose id already exists silently keeps the old row.
	 */
	public void create_person(Person person) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_PERSON_ID, ""+person.getId());
		cv.put(KEY_PERSON_FEEDBACK, person.getFeedback());
		cv.put(KEY_PERSON_ADDRESS, person.getAddress());
		cv.put(KEY_PERSON_PERSON_STATUS, person.getPerson_status());
		cv.put(KEY_PERSON_ALIPAY_ACCOUNT, person.getAlipay_account());
		cv.put(KEY_PERSON_WECHAT_ACCOUNT, person.getWechat_account());
		
		ourDatabase.insert(DATABASE_TABLE_PERSON, null, cv);
	}
	
	/**
	 * The discovery id is the primary key, so a repeated discovery returns -1.
	 */
	public long create_discovery(Discovery discovery) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_DISCOVERY_ID, Long.toString(discovery.getId()));
		cv.put(KEY_DISCOVERY_SEEDID, Long.toString(discovery.getSeed_id()));
		cv.put(KEY_DISCOVERY_TAG, discovery.getTag());
		
		return ourDatabase.insert(DATABASE_TABLE_DISCOVERY, null, cv);
	}
	
	/**
	 * The date is written as text in the default time zone with second precision, so 12:30:45.678
	 * is stored as "…12:30:45" and reads back with zero milliseconds. The insert result is
	 * dropped, so a repeated invitation id keeps the old row.
	 */
	public void create_invitations(Invitations invitations) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_INVITATIONSID, invitations.getId());
		cv.put(KEY_INVITATIONS_REPLIED, invitations.getReplied());
		cv.put(KEY_INVITATIONS_SEEDID, invitations.getSeed_id());
		cv.put(KEY_INVITATIONS_RECEIVER_ACCOUNT, invitations.getReceiver_account());
		cv.put(KEY_INVITATIONS_SENDERID, invitations.getSender_id());
		// SimpleDateFormat is not thread-safe, so a fresh instance per call needs no sharing. The
		// pattern must stay identical to the one the invitation readers parse with.
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		cv.put(KEY_INVITATIONS_DATE, sdf.format(invitations.getDate()));
		
		ourDatabase.insert(DATABASE_TABLE_INVITATIONS, null, cv);
	}
	
	/**
	 * The result of the insert is dropped. A user whose id already exists keeps its old row, and a
	 * null user (a failed parse) is skipped.
	 */
	public void create_userd(Userd userd) throws SQLException{
		if(userd == null) return;
		ContentValues cv = new ContentValues();
		cv.put(KEY_USERD_ID, userd.getId());
		cv.put(KEY_USERD_NICKNAME, userd.getNickname());
		cv.put(KEY_USERD_EMAILPHONE, userd.getEmailphone());
		cv.put(KEY_USERD_PROFILEIMG, userd.getProfile_img());
		
		ourDatabase.insert(DATABASE_TABLE_USERD, null, cv);
	}
	
	/**
	 * The account id is the primary key, so a repeated account returns -1. The date is stored as
	 * epoch milliseconds.
	 */
	public long create_withdraw_account(WithdrawAccount account) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_WITHDRAWACCOUNT_ID, account.getId());
		cv.put(KEY_WITHDRAWACCOUNT_ACCOUNTNO, account.getAccount_no());
		cv.put(KEY_WITHDRAWACCOUNT_ACCOUNTNAME, account.getAccount_name());
		cv.put(KEY_WITHDRAWACCOUNT_BANK, account.getBank());
		cv.put(KEY_WITHDRAWACCOUNT_STATUS, account.getStatus());
		cv.put(KEY_WITHDRAWACCOUNT_DATE, account.getDate().getTime());
		cv.put(KEY_WITHDRAWACCOUNT_USERID, account.getUser_id());
		cv.put(KEY_WITHDRAWACCOUNT_DEFAULTACCOUNT, account.getDefault_account());
		
		return ourDatabase.insert(DATABASE_TABLE_WITHDRAWACCOUNT, null, cv);
	}
	
	/**
	 * The register id is the primary key and the date is stored as epoch milliseconds; replied is
	 * whatever string the model holds, and the list queries expect 'true' or 'false'.
	 */
	public long create_invitationRegister(InvitationRegister iRegister) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_INVITATIONREGISTER_ID, iRegister.getId());
		cv.put(KEY_INVITATIONREGISTER_CODE, iRegister.getInvitation_code());
		cv.put(KEY_INVITATIONREGISTER_SENDERID, iRegister.getSender_id());
		cv.put(KEY_INVITATIONREGISTER_RECEIVERACCOUNT, iRegister.getReceiver_account());
		cv.put(KEY_INVITATIONREGISTER_REPLIED, iRegister.getReplied());
		cv.put(KEY_INVITATIONREGISTER_DATE, iRegister.getDate().getTime());
		
		return ourDatabase.insert(DATABASE_TABLE_INVITATIONREGISTER, null, cv);
	}
	
	/**
	 * The utils id is the primary key; the account id stored here is what the utils reader and
	 * updater look up.
	 */
	public long create_withdraw_account_util(WithdrawAccountUtils account) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_WITHDRAWACCOUNTUTILS_ID, account.getId());
		cv.put(KEY_WITHDRAWACCOUNTUTILS_ACCOUNTID, account.getWithdraw_account_id());
		cv.put(KEY_WITHDRAWACCOUNTUTILS_NUM_ATTEMPT, account.getNum_attempt());
		
		return ourDatabase.insert(DATABASE_TABLE_WITHDRAWACCOUNTUTILS, null, cv);
	}
	
	/**
	 * The withdraw id is the primary key; the amount string goes into a NUMERIC-affinity column
	 * and the date is stored as epoch milliseconds.
	 */
	public long create_withdraw(Withdraw withdraw) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_WITHDRAW_ID, withdraw.getId());
		cv.put(KEY_WITHDRAW_AMOUNT, withdraw.getAmount());
		cv.put(KEY_WITHDRAW_DATE, withdraw.getDate().getTime());
		cv.put(KEY_WITHDRAW_ACCOUNT_ID, withdraw.getAccount_id());
		cv.put(KEY_WITHDRAW_STATUS, withdraw.getWithdraw_status());
		
		return ourDatabase.insert(DATABASE_TABLE_WITHDRAW, null, cv);
	}
	
	/**
	 * Returns every record, newest first. The query sorts by date ascending and the loop walks
	 * from the last row back to the first, so dates 100, 200 and 300 come out as 300, 200 and 100.
	 */
	@Override
	public ArrayList<Record> get_records() throws SQLException{
		String[] temp = new String[]{KEY_RECORDID, KEY_RECORD_AMOUNT, KEY_RECORD_SENDER_ACCOUNT, KEY_RECORD_SEEDID, KEY_RECORD_DATE, KEY_RECORD_RECEIVER_ACCOUNT, KEY_RECORD_TYPE, KEY_RECORD_STATUS};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_RECORD, temp, null, null, null, null, KEY_RECORD_DATE+" ASC");
		ArrayList<Record> records = new ArrayList<Record>();
		
		int index_id = cursor.getColumnIndex(KEY_RECORDID);
		int index_seedid = cursor.getColumnIndex(KEY_RECORD_SEEDID);
		int index_date = cursor.getColumnIndex(KEY_RECORD_DATE);
		int index_type = cursor.getColumnIndex(KEY_RECORD_TYPE);
		int index_amount = cursor.getColumnIndex(KEY_RECORD_AMOUNT);
		int index_sender_account = cursor.getColumnIndex(KEY_RECORD_SENDER_ACCOUNT);
		int index_receiver_account = cursor.getColumnIndex(KEY_RECORD_RECEIVER_ACCOUNT);
		int index_status = cursor.getColumnIndex(KEY_RECORD_STATUS);
		// On an empty result moveToLast leaves the cursor before the first row, so the loop does
		// not run and an empty list is returned.
		cursor.moveToLast();
		while(!cursor.isBeforeFirst()){
			Long id = cursor.getLong(index_id);
			Long seed_id = cursor.getLong(index_seedid);
			Long date = cursor.getLong(index_date);
			String type = cursor.getString(index_type);
			Double amount = cursor.getDouble(index_amount);
			String sender_account = cursor.getString(index_sender_account);
			String receiver_account = cursor.getString(index_receiver_account);
			String status = cursor.getString(index_status);
			records.add(new Record(id, type, sender_account, receiver_account, amount, seed_id, new Date(date), status));
			cursor.moveToPrevious();
		}
		cursor.close();
		return records;
	}
	
	/**
	 * Same as get_records but limited to one type, and also newest first. String.valueOf turns a
	 * null type into the text "null", which matches only rows whose type is that string.
	 */
	@Override
	public ArrayList<Record> get_records_with_type(String s) throws SQLException{
		String[] temp = new String[]{KEY_RECORDID, KEY_RECORD_AMOUNT, KEY_RECORD_SENDER_ACCOUNT, KEY_RECORD_SEEDID, KEY_RECORD_DATE, KEY_RECORD_RECEIVER_ACCOUNT, KEY_RECORD_TYPE, KEY_RECORD_STATUS};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_RECORD, temp, KEY_RECORD_TYPE+"=?", new String[]{String.valueOf(s)}, null, null, KEY_RECORD_DATE+" ASC");
		ArrayList<Record> records = new ArrayList<Record>();
		
		int index_id = cursor.getColumnIndex(KEY_RECORDID);
		int index_seedid = cursor.getColumnIndex(KEY_RECORD_SEEDID);
		int index_date = cursor.getColumnIndex(KEY_RECORD_DATE);
		int index_type = cursor.getColumnIndex(KEY_RECORD_TYPE);
		int index_amount = cursor.getColumnIndex(KEY_RECORD_AMOUNT);
		int index_sender_account = cursor.getColumnIndex(KEY_RECORD_SENDER_ACCOUNT);
		int index_receiver_account = cursor.getColumnIndex(KEY_RECORD_RECEIVER_ACCOUNT);
		int index_status = cursor.getColumnIndex(KEY_RECORD_STATUS);
		cursor.moveToLast();
		while(!cursor.isBeforeFirst()){
			Long id = cursor.getLong(index_id);
			Long seed_id = cursor.getLong(index_seedid);
			Long date = cursor.getLong(index_date);
			String type = cursor.getString(index_type);
			Double amount = cursor.getDouble(index_amount);
			String sender_account = cursor.getString(index_sender_account);
			String receiver_account = cursor.getString(index_receiver_account);
			String status = cursor.getString(index_status);
			records.add(new Record(id, type, sender_account, receiver_account, amount, seed_id, new Date(date), status));
			cursor.moveToPrevious();
		}
		cursor.close();
		return records;
	}
	
	/**
	 * There is no ORDER BY, so the list is SQLite's return order reversed. save_bonus_server_to_db
	 * uses it only to check which bonus ids are already stored.
	 */
	@Override
	public ArrayList<Bonus> get_bonus_list() throws SQLException{
		String[] temp = new String[]{KEY_BONUSID, KEY_SENDERID, KEY_RECEIVERID, KEY_BONUS_SEEDID, KEY_BONUS_AMOUNT, KEY_BONUS_DATE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS, temp, null, null, null, null, null);
		ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
		
		int index_id = cursor.getColumnIndex(KEY_BONUSID);
		int index_senderid = cursor.getColumnIndex(KEY_SENDERID);
		int index_receiverid = cursor.getColumnIndex(KEY_RECEIVERID);
		int index_seedid = cursor.getColumnIndex(KEY_BONUS_SEEDID);
		int index_amount = cursor.getColumnIndex(KEY_BONUS_AMOUNT);
		int index_date = cursor.getColumnIndex(KEY_BONUS_DATE);
		cursor.moveToLast();
		while(!cursor.isBeforeFirst()){
			Long id = cursor.getLong(index_id);
			Long sender_id = cursor.getLong(index_senderid);
			Long receiver_id = cursor.getLong(index_receiverid);
			Long seed_id = cursor.getLong(index_seedid);
			Double amount = cursor.getDouble(index_amount);
			Long date = cursor.getLong(index_date);
			bonus_list.add(new Bonus(id, sender_id, receiver_id, seed_id, amount, new Date(date)));
			cursor.moveToPrevious();
		}
		cursor.close();
		return bonus_list;
	}
	
	/**
	 * Returns every favorite row in reverse query order. save_favorites_server_to_db compares it
	 * against the incoming list in both directions.
	 */
	@Override
	public ArrayList<Favorite> get_favorite_list() throws SQLException{
		String[] temp = new String[]{KEY_FAVORITEID, KEY_FAVORITE_SEEDID};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_FAVORITE, temp, null, null, null, null, null);
		ArrayList<Favorite> favorite_list = new ArrayList<Favorite>();
		
		int index_id = cursor.getColumnIndex(KEY_FAVORITEID);
		int index_seedid = cursor.getColumnIndex(KEY_FAVORITE_SEEDID);
		cursor.moveToLast();
		while(!cursor.isBeforeFirst()){
			Long id = cursor.getLong(index_id);
			Long seed_id = cursor.getLong(index_seedid);
			
			favorite_list.add(new Favorite(id, seed_id));
			cursor.moveToPrevious();
		}
		cursor.close();
		return favorite_list;
	}
	
	/**
	 * Resolves each stored favorite to its seed and leaves out favorites whose seed is not in the
	 * seed table. When a seed is found, get_seed_with_id runs twice for it, once for the test and
	 * once to add it.
	 */
	@Override
	public ArrayList<Seed> get_favorite_seed_list() throws SQLException{
		String[] temp = new String[]{KEY_FAVORITEID, KEY_FAVORITE_SEEDID};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_FAVORITE, temp, null, null, null, null, null);
		ArrayList<Seed> favorite_seed_list = new ArrayList<Seed>();
		
		int index_seedid = cursor.getColumnIndex(KEY_FAVORITE_SEEDID);
		cursor.moveToLast();
		while(!cursor.isBeforeFirst()){
			Long seed_id = cursor.getLong(index_seedid);
			Log.i("++++++", ""+seed_id);
			if(get_seed_with_id(seed_id) != null){
				favorite_seed_list.add(get_seed_with_id(seed_id));
			}
			
			cursor.moveToPrevious();
		}
		cursor.close();
		return favorite_seed_list;
	}
	
	/**
	 * Walks the discovery rows for one tag from last to first and adds the seed that
	 * get_seed_with_id returns for each one.
	 */
	public ArrayList<Seed> get_discovery_seed_list(String tag) throws SQLException{
		String[] temp = new String[]{KEY_DISCOVERY_ID, KEY_DISCOVERY_SEEDID, KEY_DISCOVERY_TAG};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_DISCOVERY, temp, KEY_DISCOVERY_TAG+"=?", new String[]{String.valueOf(tag)}, null, null, null);
		ArrayList<Seed> discovery_seed_list = new ArrayList<Seed>();
		
		int index_seedid = cursor.getColumnIndex(KEY_DISCOVERY_SEEDID);
		cursor.moveToLast();
		while(!cursor.isBeforeFirst()){
			Long seed_id = cursor.getLong(index_seedid);
			discovery_seed_list.add(get_seed_with_id(seed_id));
			cursor.moveToPrevious();
		}
		cursor.close();
		return discovery_seed_list;
	}
	
	/**
	 * Returns one page of the bonuses a user sent or received. SQLite reads "offset,num" as skip
	 * then take, so with ids 1 to 30, an offset of 10 and num 5 it selects 20, 19, 18, 17 and 16.
	 * The backward walk then returns them as 16 to 20.
	 */
	public ArrayList<Bonus> get_limit_bonus(Long user_id,int offest, int num) throws SQLException{
		String[] temp = new String[]{KEY_BONUSID, KEY_SENDERID, KEY_RECEIVERID, KEY_BONUS_SEEDID, KEY_BONUS_AMOUNT, KEY_BONUS_DATE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS, temp, KEY_RECEIVERID+"='"+user_id+"' or "+KEY_SENDERID+"='"+user_id+"'", null, null, null, KEY_BONUSID+" DESC", offest+","+num);
		ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
		
		int index_id = cursor.getColumnIndex(KEY_BONUSID);
		int index_senderid = cursor.getColumnIndex(KEY_SENDERID);
		int index_receiverid = cursor.getColumnIndex(KEY_RECEIVERID);
		int index_seedid = cursor.getColumnIndex(KEY_BONUS_SEEDID);
		int index_amount = cursor.getColumnIndex(KEY_BONUS_AMOUNT);
		int index_date = cursor.getColumnIndex(KEY_BONUS_DATE);
		cursor.moveToLast();
		while(!cursor.isBeforeFirst()){
			Long id = cursor.getLong(index_id);
			Long sender_id = cursor.getLong(index_senderid);
			Long receiver_id = cursor.getLong(index_receiverid);
			Long seed_id = cursor.getLong(index_seedid);
			Double amount = cursor.getDouble(index_amount);
			Long date = cursor.getLong(index_date);
			bonus_list.add(new Bonus(id, sender_id, receiver_id, seed_id, amount, new Date(date)));
			cursor.moveToPrevious();
		}
		cursor.close();
		return bonus_list;
	}
	
	/**
	 * Bonuses received by the user, in reverse query order; the quoted id matches numerically.
	 */
	@Override
	public ArrayList<Bonus> get_bonus_in_list(Long user_id) throws SQLException{
		String[] temp = new String[]{KEY_BONUSID, KEY_SENDERID, KEY_RECEIVERID, KEY_BONUS_SEEDID, KEY_BONUS_AMOUNT, KEY_BONUS_DATE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS, temp, KEY_RECEIVERID+"='"+user_id+"'", null, null, null, null);
		ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
		
		int index_id = cursor.getColumnIndex(KEY_BONUSID);
		int index_senderid = cursor.getColumnIndex(KEY_SENDERID);
		int index_receiverid = cursor.getColumnIndex(KEY_RECEIVERID);
		int index_seedid = cursor.getColumnIndex(KEY_BONUS_SEEDID);
		int index_amount = cursor.getColumnIndex(KEY_BONUS_AMOUNT);
		int index_date = cursor.getColumnIndex(KEY_BONUS_DATE);
		cursor.moveToLast();
		while(!cursor.isBeforeFirst()){
			Long id = cursor.getLong(index_id);
			Long sender_id = cursor.getLong(index_senderid);
			Long receiver_id = cursor.getLong(index_receiverid);
			Long seed_id = cursor.getLong(index_seedid);
			Double amount = cursor.getDouble(index_amount);
			Long date = cursor.getLong(index_date);
			bonus_list.add(new Bonus(id, sender_id, receiver_id, seed_id, amount, new Date(date)));
			cursor.moveToPrevious();
		}
		cursor.close();
		return bonus_list;
	}
	
	/**
	 * Reads the same rows in the same order as get_bonus_list.
	 */
	@Override
	public ArrayList<Bonus> get_all_bonus_list() throws SQLException{
		String[] temp = new String[]{KEY_BONUSID, KEY_SENDERID, KEY_RECEIVERID, KEY_BONUS_SEEDID, KEY_BONUS_AMOUNT, KEY_BONUS_DATE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS, temp, null, null, null, null, null);
		ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
		
		int index_id = cursor.getColumnIndex(KEY_BONUSID);
		int index_senderid = cursor.getColumnIndex(KEY_SENDERID);
		int index_receiverid = cursor.getColumnIndex(KEY_RECEIVERID);
		int index_seedid = cursor.getColumnIndex(KEY_BONUS_SEEDID);
		int index_amount = cursor.getColumnIndex(KEY_BONUS_AMOUNT);
		int index_date = cursor.getColumnIndex(KEY_BONUS_DATE);
		cursor.moveToLast();
		while(!cursor.isBeforeFirst()){
			Long id = cursor.getLong(index_id);
			Long sender_id = cursor.getLong(index_senderid);
			Long receiver_id = cursor.getLong(index_receiverid);
			Long seed_id = cursor.getLong(index_seedid);
			Double amount = cursor.getDouble(index_amount);
			Long date = cursor.getLong(index_date);
			bonus_list.add(new Bonus(id, sender_id, receiver_id, seed_id, amount, new Date(date)));
			cursor.moveToPrevious();
		}
		cursor.close();
		return bonus_list;
	}
	
	/**
	 * Bonuses sent by the user, in reverse query order.
	 */
	@Override
	public ArrayList<Bonus> get_bonus_out_list(Long user_id) throws SQLException{
		String[] temp = new String[]{KEY_BONUSID, KEY_SENDERID, KEY_RECEIVERID, KEY_BONUS_SEEDID, KEY_BONUS_AMOUNT, KEY_BONUS_DATE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS, temp, KEY_SENDERID+"='"+user_id+"'", null, null, null, null);
		ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
		
		int index_id = cursor.getColumnIndex(KEY_BONUSID);
		int index_senderid = cursor.getColumnIndex(KEY_SENDERID);
		int index_receiverid = cursor.getColumnIndex(KEY_RECEIVERID);
		int index_seedid = cursor.getColumnIndex(KEY_BONUS_SEEDID);
		int index_amount = cursor.getColumnIndex(KEY_BONUS_AMOUNT);
		int index_date = cursor.getColumnIndex(KEY_BONUS_DATE);
		cursor.moveToLast();
		while(!cursor.isBeforeFirst()){
			Long id = cursor.getLong(index_id);
			Long sender_id = cursor.getLong(index_senderid);
			Long receiver_id = cursor.getLong(index_receiverid);
			Long seed_id = cursor.getLong(index_seedid);
			Double amount = cursor.getDouble(index_amount);
			Long date = cursor.getLong(index_date);
			bonus_list.add(new Bonus(id, sender_id, receiver_id, seed_id, amount, new Date(date)));
			cursor.moveToPrevious();
		}
		cursor.close();
		return bonus_list;
	}
	
	
	/**
	 * True when at least one favorite row has this seed id. The bound string "7" matches the
	 * stored integer 7 through the column's NUMERIC affinity.
	 */
	@Override
	public Boolean favorite_exist(String seed_id) throws SQLException{
		String[] temp = new String[]{KEY_FAVORITEID, KEY_FAVORITE_SEEDID};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_FAVORITE, temp, KEY_FAVORITE_SEEDID+"=?", new String[]{String.valueOf(seed_id)}, null, null, null);
		
		Log.i("favorite_exist", "cursor count: "+cursor.getCount());
		return (cursor.getCount()!= 0)? true : false;
	}
	
	/**
	 * Selects every seed column but reads only the name of the first matching row, and returns ""
	 * when the seed is not stored.
	 */
	@Override
	public String get_seedname_with_id(Long seed_id) throws SQLException{
		String[] temp = new String[]{KEY_SEEDID, KEY_SEEDNAME, KEY_SEEDTYPE, KEY_SEEDDESC, KEY_SEEDONLINE, KEY_SEEDPRICE, KEY_SEEDPAYBONUS, KEY_SEEDLINK, KEY_SEEDCONTACT, KEY_SEEDADDRESS, KEY_SEEDIMGSTR, KEY_SEEDSTATUS, KEY_SEEDSUPPORTED};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_SEED, temp, KEY_SEEDID+"='"+seed_id+"'", null, null, null, null);
		
		if(!(cursor.getCount()==0)){
			int index_seed_name = cursor.getColumnIndex(KEY_SEEDNAME);
			Log.e("Test DB", "index_seed_name: "+index_seed_name);
			if(cursor != null){
				cursor.moveToFirst();
				String seed_name = cursor.getString(index_seed_name);
				cursor.close(); 
				return seed_name;
			}
			cursor.close();
			return "";
		}
		cursor.close();
		return "";
	}
	
	/**
	 * Looks the user up by email/phone. It returns "" when no user matches.
	 */
	public String get_nickname_with_account(String email_phone) throws SQLException{
		// With several users sharing one email or phone, the nickname comes from the first row the
		// query returns.
		String[] temp = new String[]{KEY_USERD_ID, KEY_USERD_NICKNAME, KEY_USERD_EMAILPHONE, KEY_USERD_PROFILEIMG};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_USERD, temp, KEY_USERD_EMAILPHONE+"=?", new String[]{String.valueOf(email_phone)}, null, null, null);
		
		if(!(cursor.getCount()==0)){
			int index_user_nickname = cursor.getColumnIndex(KEY_USERD_NICKNAME);
			if(cursor != null){
				cursor.moveToFirst();
				String user_nickname = cursor.getString(index_user_nickname);
				cursor.close();
				return user_nickname;
			}
			cursor.close();
			return "";
		}
		cursor.close();
		return "";
	}
	
	/**
	 * Returns the user id as text read with getString, so a stored 42 comes back as "42", and
	 * returns "" when no user has that email or phone.
	 */
	public String get_id_with_account(String email_phone) throws SQLException{
		String[] temp = new String[]{KEY_USERD_ID, KEY_USERD_NICKNAME, KEY_USERD_EMAILPHONE, KEY_USERD_PROFILEIMG};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_USERD, temp, KEY_USERD_EMAILPHONE+"=?", new String[]{String.valueOf(email_phone)}, null, null, null);
		
		if(!(cursor.getCount()==0)){
			int index_user_id = cursor.getColumnIndex(KEY_USERD_ID);
			if(cursor != null){
				cursor.moveToFirst();
				String user_id = cursor.getString(index_user_id);
				cursor.close();
				return user_id;
			}
			cursor.close();
			return "";
		}
		cursor.close();
		return "";
	}
	
	/**
	 * Builds a full Userd from the first row with this id, or returns null when there is none.
	 */
	public Userd get_nickname_with_id(Long id) throws SQLException{
		String[] temp = new String[]{KEY_USERD_ID, KEY_USERD_NICKNAME, KEY_USERD_EMAILPHONE, KEY_USERD_PROFILEIMG};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_USERD, temp, KEY_USERD_ID+"='"+id+"'", null, null, null, null);
		
		if(!(cursor.getCount()==0)){
			int index_id = cursor.getColumnIndex(KEY_USERD_ID);
			int index_user_nickname = cursor.getColumnIndex(KEY_USERD_NICKNAME);
			int index_user_email_phone = cursor.getColumnIndex(KEY_USERD_EMAILPHONE);
			int index_user_profile_img = cursor.getColumnIndex(KEY_USERD_PROFILEIMG);
			if(cursor != null){
				cursor.moveToFirst();
				String nickname = cursor.getString(index_user_nickname);
				Long user_id = cursor.getLong(index_id);
				String emailphone = cursor.getString(index_user_email_phone);
				String profile_img = cursor.getString(index_user_profile_img);
				Userd userd = new Userd(user_id, nickname, emailphone, profile_img);
				cursor.close();
				return userd;
			}
			cursor.close();
			return null;
		}
		cursor.close();
		return null;
	}
	
	/**
	 * Returns the profile image string of the first user with this email or phone, or "" when none
	 * matches.
	 */
	public String get_profile_img_with_account(String email_phone) throws SQLException{
		String[] temp = new String[]{KEY_USERD_ID, KEY_USERD_NICKNAME, KEY_USERD_EMAILPHONE, KEY_USERD_PROFILEIMG};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_USERD, temp, KEY_USERD_EMAILPHONE+"=?", new String[]{String.valueOf(email_phone)}, null, null, null);
		
		if(!(cursor.getCount()==0)){
			int index_user_profile_img = cursor.getColumnIndex(KEY_USERD_PROFILEIMG);
			if(cursor != null){
				cursor.moveToFirst();
				String user_profile_img = cursor.getString(index_user_profile_img);
				cursor.close();
				return user_profile_img;
			}
			cursor.close();
			return "";
		}
		cursor.close();
		return "";
	}
	
	/**
	 * Returns the status text of the first row with this seed id, or "" when the seed is not
	 * stored.
	 */
	@Override
	public String get_seedstatus_with_id(Long seed_id) throws SQLException{
		String[] temp = new String[]{KEY_SEEDID, KEY_SEEDNAME, KEY_SEEDTYPE, KEY_SEEDDESC, KEY_SEEDONLINE, KEY_SEEDPRICE, KEY_SEEDPAYBONUS, KEY_SEEDLINK, KEY_SEEDCONTACT, KEY_SEEDADDRESS, KEY_SEEDIMGSTR, KEY_SEEDSTATUS, KEY_SEEDSUPPORTED};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_SEED, temp, KEY_SEEDID+"='"+seed_id+"'", null, null, null, null);
		
		if(!(cursor.getCount()==0)){
			int index_seed_status = cursor.getColumnIndex(KEY_SEEDSTATUS);
			Log.e("Test DB", "index_seed_status: "+index_seed_status);
			if(cursor != null){
				cursor.moveToFirst();
				String seed_status = cursor.getString(index_seed_status);
				cursor.close();
				return seed_status;
			}
			cursor.close();
			return "";
		}
		cursor.close();
		return "";
	}
	
	@Override
	public ArrayList<Seed> get_seeds() throws SQLException{
		String[] temp = new String[]{KEY_SEEDID, KEY_SEEDNAME, KEY_SEEDTYPE, KEY_SEEDDESC, KEY_SEEDONLINE, KEY_SEEDPRICE, KEY_SEEDPAYBONUS, KEY_SEEDLINK, KEY_SEEDCONTACT, KEY_SEEDADDRESS, KEY_SEEDIMGSTR, KEY_SEEDSTATUS, KEY_SEEDSUPPORTED};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_SEED, temp, null, null, null, null, null);
		ArrayList<Seed> seeds = new ArrayList<Seed>();
		
		int index_id = cursor.getColumnIndex(KEY_SEEDID);
		int index_name = cursor.getColumnIndex(KEY_SEEDNAME);
		int index_type = cursor.getColumnIndex(KEY_SEEDTYPE);
		int index_desc = cursor.getColumnIndex(KEY_SEEDDESC);
		int index_online = cursor.getColumnIndex(KEY_SEEDONLINE);
		int index_link = cursor.getColumnIndex(KEY_SEEDLINK);
		int index_contact = cursor.getColumnIndex(KEY_SEEDCONTACT);
		int index_address = cursor.getColumnIndex(KEY_SEEDADDRESS);
		int index_price = cursor.getColumnIndex(KEY_SEEDPRICE);
		int index_pay_bonus = cursor.getColumnIndex(KEY_SEEDPAYBONUS);
		int index_img_str = cursor.getColumnIndex(KEY_SEEDIMGSTR);
		int index_status = cursor.getColumnIndex(KEY_SEEDSTATUS);
		int index_supported = cursor.getColumnIndex(KEY_SEEDSUPPORTED);
		
		// supported seeds are listed first, then the unsupported ones
		cursor.moveToFirst();
		// Both passes walk the same cursor. For rows A with flag 0, B with flag 1 and C with flag
		// 0, the result is B, A, C. A row whose flag is neither 0 nor 1 appears in neither pass.
		while(!cursor.isAfterLast()){
			Long id = cursor.getLong(index_id);
			String name = cursor.getString(index_name);
			String type = cursor.getString(index_type);
			String desc = cursor.getString(index_desc);
			String online = cursor.getString(index_online);
			String link = cursor.getString(index_link);
			String contact = cursor.getString(index_contact);
			String address = cursor.getString(index_address);
			double price = cursor.getDouble(index_price);
			String pay_bonus = cursor.getString(index_pay_bonus);
			String img_str = cursor.getString(index_img_str);
			String status = cursor.getString(index_status);
			int supported = cursor.getInt(index_supported);
			
			if(supported == 1) seeds.add(new Seed(id, name, type, desc, online, link, contact, address, price, pay_bonus, img_str, status, supported));
			cursor.moveToNext();
		}
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Long id = cursor.getLong(index_id);
			String name = cursor.getString(index_name);
			String type = cursor.getString(index_type);
			String desc = cursor.getString(index_desc);
			String online = cursor.getString(index_online);
			String link = cursor.getString(index_link);
			String contact = cursor.getString(index_contact);
			String address = cursor.getString(index_address);
			double price = cursor.getDouble(index_price);
			String pay_bonus = cursor.getString(index_pay_bonus);
			String img_str = cursor.getString(index_img_str);
			String status = cursor.getString(index_status);
			int supported = cursor.getInt(index_supported);
			
			if(supported == 0){
				seeds.add(new Seed(id, name, type, desc, online, link, contact, address, price, pay_bonus, img_str, status, supported));
			}
			cursor.moveToNext();
		}
		cursor.close();
		return seeds;
	}
	
	/**
	 * Same two-pass order as get_seeds, restricted to rows whose online column is the text
	 * 'false'. A row holding any other spelling, such as 'False', is not included.
	 */
	public ArrayList<Seed> get_not_online_seeds() throws SQLException{
		String[] temp = new String[]{KEY_SEEDID, KEY_SEEDNAME, KEY_SEEDTYPE, KEY_SEEDDESC, KEY_SEEDONLINE, KEY_SEEDPRICE, KEY_SEEDPAYBONUS, KEY_SEEDLINK, KEY_SEEDCONTACT, KEY_SEEDADDRESS, KEY_SEEDIMGSTR, KEY_SEEDSTATUS, KEY_SEEDSUPPORTED};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_SEED, temp, KEY_SEEDONLINE+"='false'", null, null, null, null);
		ArrayList<Seed> seeds = new ArrayList<Seed>();
		
		int index_id = cursor.getColumnIndex(KEY_SEEDID);
		int index_name = cursor.getColumnIndex(KEY_SEEDNAME);
		int index_type = cursor.getColumnIndex(KEY_SEEDTYPE);
		int index_desc = cursor.getColumnIndex(KEY_SEEDDESC);
		int index_online = cursor.getColumnIndex(KEY_SEEDONLINE);
		int index_link = cursor.getColumnIndex(KEY_SEEDLINK);
		int index_contact = cursor.getColumnIndex(KEY_SEEDCONTACT);
		int index_address = cursor.getColumnIndex(KEY_SEEDADDRESS);
		int index_price = cursor.getColumnIndex(KEY_SEEDPRICE);
		int index_pay_bonus = cursor.getColumnIndex(KEY_SEEDPAYBONUS);
		int index_img_str = cursor.getColumnIndex(KEY_SEEDIMGSTR);
		int index_status = cursor.getColumnIndex(KEY_SEEDSTATUS);
		int index_supported = cursor.getColumnIndex(KEY_SEEDSUPPORTED);
		
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Long id = cursor.getLong(index_id);
			String name = cursor.getString(index_name);
			String type = cursor.getString(index_type);
			String desc = cursor.getString(index_desc);
			String online = cursor.getString(index_online);
			String link = cursor.getString(index_link);
			String contact = cursor.getString(index_contact);
			String address = cursor.getString(index_address);
			double price = cursor.getDouble(index_price);
			String pay_bonus = cursor.getString(index_pay_bonus);
			String img_str = cursor.getString(index_img_str);
			String status = cursor.getString(index_status);
			int supported = cursor.getInt(index_supported);
			
			if(supported == 1) seeds.add(new Seed(id, name, type, desc, online, link, contact, address, price, pay_bonus, img_str, status, supported));
			cursor.moveToNext();
		}
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Long id = cursor.getLong(index_id);
			String name = cursor.getString(index_name);
			String type = cursor.getString(index_type);
			String desc = cursor.getString(index_desc);
			String online = cursor.getString(index_online);
			String link = cursor.getString(index_link);
			String contact = cursor.getString(index_contact);
			String address = cursor.getString(index_address);
			double price = cursor.getDouble(index_price);
			String pay_bonus = cursor.getString(index_pay_bonus);
			String img_str = cursor.getString(index_img_str);
			String status = cursor.getString(index_status);
			int supported = cursor.getInt(index_supported);
			
			if(supported == 0){
				seeds.add(new Seed(id, name, type, desc, online, link, contact, address, price, pay_bonus, img_str, status, supported));
			}
			cursor.moveToNext();
		}
		cursor.close();
		return seeds;
	}
	
	/**
	 * Returns every stage in query order, turning the stored milliseconds back into the expire
	 * Date.
	 */
	@Override
	public ArrayList<Bonus_Stage> get_stage_list() throws SQLException{
		String[] temp = new String[]{KEY_STAGEID, KEY_BONUS_RECURSIVE, KEY_SEEDAMOUNT, KEY_SEEDPERCENTAGE, KEY_SEED_DATE, KEY_STAGE_SEEDID, KEY_BONUS_EXPIRED};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS_STAGE, temp, null, null, null, null, null);
		ArrayList<Bonus_Stage> stages = new ArrayList<Bonus_Stage>();
		
		int index_id = cursor.getColumnIndex(KEY_STAGEID);
		int index_recursive = cursor.getColumnIndex(KEY_BONUS_RECURSIVE);
		int index_amount = cursor.getColumnIndex(KEY_SEEDAMOUNT);
		int index_percentage = cursor.getColumnIndex(KEY_SEEDPERCENTAGE);
		int index_date = cursor.getColumnIndex(KEY_SEED_DATE);
		int index_seed_id = cursor.getColumnIndex(KEY_STAGE_SEEDID);
		int index_expired = cursor.getColumnIndex(KEY_BONUS_EXPIRED);
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Long id = cursor.getLong(index_id);
			String recursive = cursor.getString(index_recursive);
			double amount = cursor.getDouble(index_amount);
			int percentage = cursor.getInt(index_percentage);
			Long date = cursor.getLong(index_date);
			Long seed_id = cursor.getLong(index_seed_id);
			String expired = cursor.getString(index_expired);
			
			stages.add(new Bonus_Stage(id, recursive, amount, percentage, new Date(date), seed_id, expired));
			cursor.moveToNext();
		}
		cursor.close();
		return stages;
	}
	
	/**
	 * Returns every invitation in query order. A date string that fails to parse is printed as a
	 * stack trace, and the invitation is still added with a null date.
	 */
	public ArrayList<Invitations> get_invitation_list() throws SQLException{
		String[] temp = new String[]{KEY_INVITATIONSID, KEY_INVITATIONS_REPLIED, KEY_INVITATIONS_SEEDID, KEY_INVITATIONS_RECEIVER_ACCOUNT, KEY_INVITATIONS_SENDERID, KEY_INVITATIONS_DATE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_INVITATIONS, temp, null, null, null, null, null);
		ArrayList<Invitations> invitations = new ArrayList<Invitations>();
		
		int index_id = cursor.getColumnIndex(KEY_INVITATIONSID);
		int index_replied = cursor.getColumnIndex(KEY_INVITATIONS_REPLIED);
		int index_seedid = cursor.getColumnIndex(KEY_INVITATIONS_SEEDID);
		int index_receiver_account = cursor.getColumnIndex(KEY_INVITATIONS_RECEIVER_ACCOUNT);
		int index_sender_id = cursor.getColumnIndex(KEY_INVITATIONS_SENDERID);
		int index_date = cursor.getColumnIndex(KEY_INVITATIONS_DATE);
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Long id = cursor.getLong(index_id);
			String replied = cursor.getString(index_replied);
			Long seed_id = cursor.getLong(index_seedid);
			String receiver_account = cursor.getString(index_receiver_account);
			Long sender_id = cursor.getLong(index_sender_id);
			Date date = null;
			try {
				date = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss").parse(cursor.getString(index_date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			invitations.add(new Invitations(id, replied, seed_id, receiver_account, sender_id, date));
			cursor.moveToNext();
		}
		cursor.close();
		return invitations;
	}
	
	/**
	 * Returns every stored user in query order.
	 */
	public ArrayList<Userd> get_userd_list() throws SQLException{
		String[] temp = new String[]{KEY_USERD_ID, KEY_USERD_NICKNAME, KEY_USERD_EMAILPHONE, KEY_USERD_PROFILEIMG};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_USERD, temp, null, null, null, null, null);
		ArrayList<Userd> userd = new ArrayList<Userd>();
		
		int index_id = cursor.getColumnIndex(KEY_USERD_ID);
		int index_nickname = cursor.getColumnIndex(KEY_USERD_NICKNAME);
		int index_emailphone = cursor.getColumnIndex(KEY_USERD_EMAILPHONE);
		int index_profile_img = cursor.getColumnIndex(KEY_USERD_PROFILEIMG);
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Long id = cursor.getLong(index_id);
			String nickname = cursor.getString(index_nickname);
			String emailphone = cursor.getString(index_emailphone);
			String profile_img = cursor.getString(index_profile_img);
			userd.add(new Userd(id, nickname, emailphone, profile_img));
			cursor.moveToNext();
		}
		return userd;
	}
	
	/**
	 * Returns every promoter in query order.
	 */
	public ArrayList<Promoter> get_promoter_list() throws SQLException{
		String[] temp = new String[]{KEY_PROMOTER_ACCOUNT, KEY_PROMOTER_AMOUNT};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_PROMOTER, temp, null, null, null, null, null);
		ArrayList<Promoter> promoters = new ArrayList<Promoter>();
		
		int index_account = cursor.getColumnIndex(KEY_PROMOTER_ACCOUNT);
		int index_amount = cursor.getColumnIndex(KEY_PROMOTER_AMOUNT);
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			String account = cursor.getString(index_account);
			Double amount = cursor.getDouble(index_amount);
			promoters.add(new Promoter(account, amount));
			cursor.moveToNext();
		}
		return promoters;
	}
	
	/**
	 * Registers whose replied text is exactly 'false', walked from last to first, so the rows come
	 * out in reverse query order.
	 */
	public ArrayList<InvitationRegister> get_unused_invitation_register_list() throws SQLException{
		String[] temp = new String[]{KEY_INVITATIONREGISTER_ID, KEY_INVITATIONREGISTER_CODE, KEY_INVITATIONREGISTER_SENDERID, KEY_INVITATIONREGISTER_RECEIVERACCOUNT, KEY_INVITATIONREGISTER_REPLIED, KEY_INVITATIONREGISTER_DATE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_INVITATIONREGISTER, temp, KEY_INVITATIONREGISTER_REPLIED+"='false'", null, null, null, null);
		ArrayList<InvitationRegister> invitationRegisters = new ArrayList<InvitationRegister>();
		
		int index_id = cursor.getColumnIndex(KEY_INVITATIONREGISTER_ID);
		int index_code = cursor.getColumnIndex(KEY_INVITATIONREGISTER_CODE);
		int index_senderid = cursor.getColumnIndex(KEY_INVITATIONREGISTER_SENDERID);
		int index_receiver_account = cursor.getColumnIndex(KEY_INVITATIONREGISTER_RECEIVERACCOUNT);
		int index_replied = cursor.getColumnIndex(KEY_INVITATIONREGISTER_REPLIED);
		int index_date = cursor.getColumnIndex(KEY_INVITATIONREGISTER_DATE);
		
		cursor.moveToLast();
		while(!cursor.isBeforeFirst()){
			Long id = cursor.getLong(index_id);
			String code = cursor.getString(index_code);
			Date date = new Date(cursor.getLong(index_date));
			Long sender_id = cursor.getLong(index_senderid);
			String receiver_account = cursor.getString(index_receiver_account);
			String replied = cursor.getString(index_replied);
			InvitationRegister invitationRegister = new InvitationRegister(id, code, sender_id, receiver_account, replied, date);
			invitationRegisters.add(invitationRegister);
			cursor.moveToPrevious();
		}
		cursor.close();
		return invitationRegisters;
	}
	
	/**
	 * Registers whose replied text is exactly 'true', in reverse query order.
	 */
	public ArrayList<InvitationRegister> get_used_invitation_register_list() throws SQLException{
		String[] temp = new String[]{KEY_INVITATIONREGISTER_ID, KEY_INVITATIONREGISTER_CODE, KEY_INVITATIONREGISTER_SENDERID, KEY_INVITATIONREGISTER_RECEIVERACCOUNT, KEY_INVITATIONREGISTER_REPLIED, KEY_INVITATIONREGISTER_DATE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_INVITATIONREGISTER, temp, KEY_INVITATIONREGISTER_REPLIED+"='true'", null, null, null, null);
		ArrayList<InvitationRegister> invitationRegisters = new ArrayList<InvitationRegister>();
		
		int index_id = cursor.getColumnIndex(KEY_INVITATIONREGISTER_ID);
		int index_code = cursor.getColumnIndex(KEY_INVITATIONREGISTER_CODE);
		int index_senderid = cursor.getColumnIndex(KEY_INVITATIONREGISTER_SENDERID);
		int index_receiver_account = cursor.getColumnIndex(KEY_INVITATIONREGISTER_RECEIVERACCOUNT);
		int index_replied = cursor.getColumnIndex(KEY_INVITATIONREGISTER_REPLIED);
		int index_date = cursor.getColumnIndex(KEY_INVITATIONREGISTER_DATE);
		
		cursor.moveToLast();
		while(!cursor.isBeforeFirst()){
			Long id = cursor.getLong(index_id);
			String code = cursor.getString(index_code);
			Date date = new Date(cursor.getLong(index_date));
			Long sender_id = cursor.getLong(index_senderid);
			String receiver_account = cursor.getString(index_receiver_account);
			String replied = cursor.getString(index_replied);
			InvitationRegister invitationRegister = new InvitationRegister(id, code, sender_id, receiver_account, replied, date);
			invitationRegisters.add(invitationRegister);
			cursor.moveToPrevious();
		}
		cursor.close();
		return invitationRegisters;
	}
	
	/**
	 * When no stage has this seed id, it returns the object from Bonus_Stage's no-argument
	 * constructor rather than null, so callers cannot use a null check for "missing". With several
	 * matches, the first row wins.
	 */
	@Override
	public Bonus_Stage get_stage_with_seedid(Long seedId) throws SQLException{
		String[] temp = new String[]{KEY_STAGEID, KEY_BONUS_RECURSIVE, KEY_SEEDAMOUNT, KEY_SEEDPERCENTAGE, KEY_SEED_DATE, KEY_STAGE_SEEDID, KEY_BONUS_EXPIRED};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_BONUS_STAGE, temp, KEY_STAGE_SEEDID+"='"+seedId+"'", null, null, null, null);

		Bonus_Stage stage = new Bonus_Stage();
		
		int index_id = cursor.getColumnIndex(KEY_STAGEID);
		int index_recursive = cursor.getColumnIndex(KEY_BONUS_RECURSIVE);
		int index_amount = cursor.getColumnIndex(KEY_SEEDAMOUNT);
		int index_percentage = cursor.getColumnIndex(KEY_SEEDPERCENTAGE);
		int index_date = cursor.getColumnIndex(KEY_SEED_DATE);
		int index_seed_id = cursor.getColumnIndex(KEY_STAGE_SEEDID);
		int index_expired = cursor.getColumnIndex(KEY_BONUS_EXPIRED);
		
		if(cursor != null && cursor.moveToFirst()){
			stage.setId(cursor.getLong(index_id));
			stage.setRecursive(cursor.getString(index_recursive));
			stage.setAmount(cursor.getDouble(index_amount));
			stage.setPercentage(cursor.getInt(index_percentage));
			stage.setExpire_date(new Date(cursor.getLong(index_date)));
			stage.setSeed_id(cursor.getLong(index_seed_id));
			stage.setExpired(cursor.getString(index_expired));
		}
		cursor.close();
		return stage;
	}
	
	/**
	 * Returns null when no row has that id. If the id appears in several rows, the first one
	 * returned is used.
	 */
	public Record get_record_with_id(Long record_id) throws SQLException{
		String[] temp = new String[]{KEY_RECORDID, KEY_RECORD_AMOUNT, KEY_RECORD_DATE, KEY_RECORD_RECEIVER_ACCOUNT, KEY_RECORD_SEEDID, KEY_RECORD_SENDER_ACCOUNT, KEY_RECORD_STATUS, KEY_RECORD_TYPE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_RECORD, temp, KEY_RECORDID+"='"+record_id+"'", null, null, null, null);

		Record record = new Record();
		int index_id = cursor.getColumnIndex(KEY_RECORDID);
		int index_amount= cursor.getColumnIndex(KEY_RECORD_AMOUNT);
		int index_date= cursor.getColumnIndex(KEY_RECORD_DATE);
		int index_receiver_account= cursor.getColumnIndex(KEY_RECORD_RECEIVER_ACCOUNT);
		int index_seedid= cursor.getColumnIndex(KEY_RECORD_SEEDID);
		int index_sender_account= cursor.getColumnIndex(KEY_RECORD_SENDER_ACCOUNT);
		int index_status= cursor.getColumnIndex(KEY_RECORD_STATUS);
		int index_type= cursor.getColumnIndex(KEY_RECORD_TYPE);
		
		if(cursor != null && cursor.moveToFirst()){
			record.setId(cursor.getLong(index_id));
			record.setAmount(cursor.getDouble(index_amount));
			record.setDate(new Date(cursor.getLong(index_date)));
			record.setReceiver_account(cursor.getString(index_receiver_account));
			record.setSeed_id(cursor.getLong(index_seedid));
			record.setSender_account(cursor.getString(index_sender_account));
			record.setStatus(cursor.getString(index_status));
			record.setType(cursor.getString(index_type));
		}else{
			record = null;
		}
		cursor.close();
		return record;
	}

		
	/**
	 * Returns the first account with this id, or null when there is none.
	 */
	public WithdrawAccount get_widthdraw_account_with_id(Long account_id) throws SQLException{
		WithdrawAccount account = new WithdrawAccount();
		String[] temp = new String[]{KEY_WITHDRAWACCOUNT_ID, KEY_WITHDRAWACCOUNT_BANK, KEY_WITHDRAWACCOUNT_ACCOUNTNO, KEY_WITHDRAWACCOUNT_ACCOUNTNAME, KEY_WITHDRAWACCOUNT_USERID, KEY_WITHDRAWACCOUNT_STATUS, KEY_WITHDRAWACCOUNT_DATE, KEY_WITHDRAWACCOUNT_DEFAULTACCOUNT};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_WITHDRAWACCOUNT, temp, KEY_WITHDRAWACCOUNT_ID+"='"+account_id+"'", null, null, null, null);
		
		int index_id = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_ID);
		int index_bank = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_BANK);
		int index_account_no = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_ACCOUNTNO);
		int index_account_name = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_ACCOUNTNAME);
		int index_user_id = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_USERID);
		int index_status = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_STATUS);
		int index_date = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_DATE);
		int index_default_account = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_DEFAULTACCOUNT);
		
		if(cursor != null && cursor.moveToFirst()){
			account.setId(cursor.getLong(index_id));
			account.setBank(cursor.getString(index_bank));
			account.setAccount_no(cursor.getString(index_account_no));
			account.setAccount_name(cursor.getString(index_account_name));
			account.setUser_id(cursor.getLong(index_user_id));
			account.setStatus(cursor.getString(index_status));
			account.setDate(new Date(cursor.getLong(index_date)));
			account.setDefault_account(cursor.getString(index_default_account));
			
			cursor.close();
		}else{
			cursor.close();
			account = null;
		}
		return account;
	}
	
	/**
	 * The argument is matched against the account id column, not against the utils id. When no row
	 * matches, it returns the object from WithdrawAccountUtils' no-argument constructor rather
	 * than null.
	 */
	public WithdrawAccountUtils get_withdraw_account_util_with_id(Long id) throws SQLException{
		WithdrawAccountUtils account = new WithdrawAccountUtils();
		String[] temp = new String[]{KEY_WITHDRAWACCOUNTUTILS_ID, KEY_WITHDRAWACCOUNTUTILS_ACCOUNTID, KEY_WITHDRAWACCOUNTUTILS_NUM_ATTEMPT};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_WITHDRAWACCOUNTUTILS, temp, KEY_WITHDRAWACCOUNTUTILS_ACCOUNTID+"="+"'"+id+"'", null, null, null, null);
		
		int index_id = cursor.getColumnIndex(KEY_WITHDRAWACCOUNTUTILS_ID);
		int index_accountid = cursor.getColumnIndex(KEY_WITHDRAWACCOUNTUTILS_ACCOUNTID);
		int index_num_attempt = cursor.getColumnIndex(KEY_WITHDRAWACCOUNTUTILS_NUM_ATTEMPT);
		
		if(cursor != null && cursor.moveToFirst()){
			account.setId(cursor.getLong(index_id));
			account.setWithdraw_account_id(cursor.getLong(index_accountid));
			account.setNum_attempt(cursor.getLong(index_num_attempt));
		}
		return account;
	}
	
	/**
	 * Reads the current count through get_withdraw_account_util_with_id and writes it back plus
	 * one, so 2 becomes 3 on every utils row with this account id.
	 */
	public void update_withdraw_account_util_num(Long account_id) throws SQLException{
		WithdrawAccountUtils withdrawAccountUtils = get_withdraw_account_util_with_id(account_id);
		ContentValues cv = new ContentValues();
		cv.put(KEY_WITHDRAWACCOUNTUTILS_NUM_ATTEMPT, withdrawAccountUtils.getNum_attempt()+1);
		ourDatabase.update(DATABASE_TABLE_WITHDRAWACCOUNTUTILS, cv, KEY_WITHDRAWACCOUNTUTILS_ACCOUNTID+"='"+account_id+"'", null);
	}
	
	/**
	 * Marks the account "Deleted" but keeps the row; deleteWithdrawAccount removes the row
	 * instead.
	 */
	public void update_withdraw_account_with_id(Long account_id) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_WITHDRAWACCOUNT_STATUS, "Deleted");
		ourDatabase.update(DATABASE_TABLE_WITHDRAWACCOUNT, cv, KEY_WITHDRAWACCOUNT_ID+"='"+account_id+"'", null);
	}
	
	/**
	 * The id is bound as a string, and NUMERIC affinity lets "42" match the stored integer 42.
	 */
	public void update_profile_img_by_id(String user_id, String profile_img) throws SQLException{
		ContentValues cv = new ContentValues();
		cv.put(KEY_USERD_PROFILEIMG, profile_img);
		ourDatabase.update(DATABASE_TABLE_USERD, cv, KEY_USERD_ID+"=?", new String[]{String.valueOf(user_id)});
	}
	
	/**
	 * The id on the returned seed comes from the argument, and the other fields come from the
	 * first matching row. It returns null when the seed is not stored, which is what
	 * get_favorite_seed_list and save_seeds_publish test for.
	 */
	@Override
	public Seed get_seed_with_id(Long seedId) throws SQLException{
		String[] temp = new String[]{KEY_SEEDID, KEY_SEEDNAME, KEY_SEEDTYPE, KEY_SEEDDESC, KEY_SEEDONLINE, KEY_SEEDPRICE, KEY_SEEDPAYBONUS, KEY_SEEDLINK, KEY_SEEDCONTACT, KEY_SEEDADDRESS, KEY_SEEDIMGSTR, KEY_SEEDSTATUS, KEY_SEEDSUPPORTED};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_SEED, temp, KEY_SEEDID+"='"+seedId+"'", null, null, null, null);
		
		int index_name = cursor.getColumnIndex(KEY_SEEDNAME);
		int index_type = cursor.getColumnIndex(KEY_SEEDTYPE);
		int index_desc = cursor.getColumnIndex(KEY_SEEDDESC);
		int index_online = cursor.getColumnIndex(KEY_SEEDONLINE);
		int index_link = cursor.getColumnIndex(KEY_SEEDLINK);
		int index_contact = cursor.getColumnIndex(KEY_SEEDCONTACT);
		int index_address = cursor.getColumnIndex(KEY_SEEDADDRESS);
		int index_price = cursor.getColumnIndex(KEY_SEEDPRICE);
		int index_pay_bonus = cursor.getColumnIndex(KEY_SEEDPAYBONUS);
		int index_img_str = cursor.getColumnIndex(KEY_SEEDIMGSTR);
		int index_status = cursor.getColumnIndex(KEY_SEEDSTATUS);
		int index_supported = cursor.getColumnIndex(KEY_SEEDSUPPORTED);
		Seed s = new Seed();
		if(cursor != null && cursor.moveToFirst()){
			s.setId(seedId);
			s.setName(cursor.getString(index_name));
			s.setType(cursor.getString(index_type));
			s.setDescription(cursor.getString(index_desc));
			s.setOnline(cursor.getString(index_online));
			s.setLink_for_sale(cursor.getString(index_link));
			s.setContact(cursor.getString(index_contact));
			s.setAddress(cursor.getString(index_address));
			s.setPrice(cursor.getDouble(index_price));
			s.setPay_bonus(cursor.getString(index_pay_bonus));
			s.setImage_str(cursor.getString(index_img_str));
			s.setSeed_status(cursor.getString(index_status));
			s.setSupported(cursor.getInt(index_supported));
			
			cursor.close();
		}else{
			cursor.close();
			s = null;
		}
		return s;
	}
	
	/**
	 * Invitations sent by one sender, in query order. The sender id on each result comes from the
	 * argument, and a date that fails to parse is left unset.
	 */
	public ArrayList<Invitations> get_invitation_with_id(Long senderId) throws SQLException{
		String[] temp = new String[]{KEY_INVITATIONSID, KEY_INVITATIONS_REPLIED, KEY_INVITATIONS_SEEDID, KEY_INVITATIONS_RECEIVER_ACCOUNT, KEY_INVITATIONS_SENDERID, KEY_INVITATIONS_DATE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_INVITATIONS, temp, KEY_INVITATIONS_SENDERID+"='"+senderId+"'", null, null, null, null);
		ArrayList<Invitations> invitations = new ArrayList<Invitations>();
		
		int index_id = cursor.getColumnIndex(KEY_INVITATIONSID);
		int index_replied = cursor.getColumnIndex(KEY_INVITATIONS_REPLIED);
		int index_seedid = cursor.getColumnIndex(KEY_INVITATIONS_SEEDID);
		int index_receiver_account = cursor.getColumnIndex(KEY_INVITATIONS_RECEIVER_ACCOUNT);
		int index_date = cursor.getColumnIndex(KEY_INVITATIONS_DATE);
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Invitations i = new Invitations();
			i.setId(cursor.getLong(index_id));
			i.setReplied(cursor.getString(index_replied));
			i.setSeed_id(cursor.getLong(index_seedid));
			i.setReceiver_account(cursor.getString(index_receiver_account));
			i.setSender_id(senderId);
			try {
				i.setDate(new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss").parse(cursor.getString(index_date)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			invitations.add(i);
			cursor.moveToNext();
		}
		return invitations;
	}
	
	
	/**
	 * Returns every withdraw account, including those marked "Deleted", in query order.
	 */
	public ArrayList<WithdrawAccount> get_widthdraw_account_list() throws SQLException{
		String[] temp = new String[]{KEY_WITHDRAWACCOUNT_ID, KEY_WITHDRAWACCOUNT_BANK, KEY_WITHDRAWACCOUNT_ACCOUNTNO, KEY_WITHDRAWACCOUNT_ACCOUNTNAME, KEY_WITHDRAWACCOUNT_USERID, KEY_WITHDRAWACCOUNT_STATUS, KEY_WITHDRAWACCOUNT_DATE, KEY_WITHDRAWACCOUNT_DEFAULTACCOUNT};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_WITHDRAWACCOUNT, temp, null, null, null, null, null);
		
		ArrayList<WithdrawAccount> withdraw_account_list = new ArrayList<WithdrawAccount>();
		int index_id = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_ID);
		int index_bank = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_BANK);
		int index_account_no = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_ACCOUNTNO);
		int index_account_name = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_ACCOUNTNAME);
		int index_user_id = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_USERID);
		int index_status = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_STATUS);
		int index_date = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_DATE);
		int index_default_account = cursor.getColumnIndex(KEY_WITHDRAWACCOUNT_DEFAULTACCOUNT);
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			WithdrawAccount account = new WithdrawAccount();
			account.setId(cursor.getLong(index_id));
			account.setBank(cursor.getString(index_bank));
			account.setAccount_no(cursor.getString(index_account_no));
			account.setAccount_name(cursor.getString(index_account_name));
			account.setUser_id(cursor.getLong(index_user_id));
			account.setStatus(cursor.getString(index_status));
			account.setDate(new Date(cursor.getLong(index_date)));
			account.setDefault_account(cursor.getString(index_default_account));
			
			withdraw_account_list.add(account);
			cursor.moveToNext();
		}
		return withdraw_account_list;
	}
	
	/**
	 * Returns every withdrawal in query order, with the amount read back as a string.
	 */
	public ArrayList<Withdraw> get_widthdraw_list() throws SQLException{
		String[] temp = new String[]{KEY_WITHDRAW_ID, KEY_WITHDRAW_ACCOUNT_ID, KEY_WITHDRAW_AMOUNT, KEY_WITHDRAW_DATE, KEY_WITHDRAW_STATUS};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_WITHDRAW, temp, null, null, null, null, null);
		
		ArrayList<Withdraw> withdraw_list = new ArrayList<Withdraw>();
		int index_id = cursor.getColumnIndex(KEY_WITHDRAW_ID);
		int index_account_id = cursor.getColumnIndex(KEY_WITHDRAW_ACCOUNT_ID);
		int index_amount = cursor.getColumnIndex(KEY_WITHDRAW_AMOUNT);
		int index_date = cursor.getColumnIndex(KEY_WITHDRAW_DATE);
		int index_status = cursor.getColumnIndex(KEY_WITHDRAW_STATUS);
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Withdraw withdraw = new Withdraw();
			withdraw.setId(cursor.getLong(index_id));
			withdraw.setAccount_id(cursor.getLong(index_account_id));
			withdraw.setAmount(cursor.getString(index_amount));
			withdraw.setDate(new Date(cursor.getLong(index_date)));
			withdraw.setWithdraw_status(cursor.getString(index_status));
			withdraw_list.add(withdraw);
			cursor.moveToNext();
		}
		return withdraw_list;
	}
	
	/**
	 * Returns every deposit in query order, with the amount read back as a string.
	 */
	public ArrayList<Alipay_Deposit> get_alipay_list() throws SQLException{
		String[] temp = new String[]{KEY_ALIPAY_ID, KEY_ALIPAY_USERNAME, KEY_ALIPAY_AMOUNT, KEY_ALIPAY_DATE, KEY_ALIPAY_STATUS, KEY_ALIPAY_TYPE, KEY_ALIPAY_ACCOUNT};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_ALIPAYDEPOSIT, temp, null, null, null, null, null);
		
		ArrayList<Alipay_Deposit> alipay_Deposits = new ArrayList<Alipay_Deposit>();
		int index_id = cursor.getColumnIndex(KEY_ALIPAY_ID);
		int index_username = cursor.getColumnIndex(KEY_ALIPAY_USERNAME);
		int index_amount = cursor.getColumnIndex(KEY_ALIPAY_AMOUNT);
		int index_date = cursor.getColumnIndex(KEY_ALIPAY_DATE);
		int index_status = cursor.getColumnIndex(KEY_ALIPAY_STATUS);
		int index_type = cursor.getColumnIndex(KEY_ALIPAY_TYPE);
		int index_account = cursor.getColumnIndex(KEY_ALIPAY_ACCOUNT);
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Alipay_Deposit alipay = new Alipay_Deposit();
			alipay.setId(cursor.getLong(index_id));
			alipay.setUsername(cursor.getString(index_username));
			alipay.setAmount(cursor.getString(index_amount));
			alipay.setDate(new Date(cursor.getLong(index_date)));
			alipay.setDeposit_status(cursor.getString(index_status));
			alipay.setType(cursor.getString(index_type));
			alipay.setAccount(cursor.getString(index_account));
			alipay_Deposits.add(alipay);
			cursor.moveToNext();
		}
		return alipay_Deposits;
	}
	
	/**
	 * Returns every payment in query order, with dates rebuilt from epoch milliseconds.
	 */
	public ArrayList<Payment> get_payment_list() throws SQLException{
		String[] temp = new String[]{KEY_PAYMENT_ID, KEY_PAYMENT_SEEDID, KEY_PAYMENT_TYPE, KEY_PAYMENT_DATE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_PAYMENT, temp, null, null, null, null, null);
		
		ArrayList<Payment> payment_list = new ArrayList<Payment>();
		int index_id = cursor.getColumnIndex(KEY_PAYMENT_ID);
		int index_seedid = cursor.getColumnIndex(KEY_PAYMENT_SEEDID);
		int index_type = cursor.getColumnIndex(KEY_PAYMENT_TYPE);
		int index_date = cursor.getColumnIndex(KEY_PAYMENT_DATE);
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Payment payment = new Payment();
			payment.setId(cursor.getLong(index_id));
			payment.setSeed_id(cursor.getLong(index_seedid));
			payment.setPaymentType(cursor.getString(index_type));
			payment.setDate(new Date(cursor.getLong(index_date)));
			payment_list.add(payment);
			cursor.moveToNext();
		}
		return payment_list;
	}
	
	/**
	 * Returns payments sorted by id descending and keeps that order. With ids 1 to 30, an offset
	 * of 0 and num 10, it yields 30 down to 21.
	 */
	public ArrayList<Payment> get_limit_payment(Long user_id,int offest, int num) throws SQLException{
		String[] temp = new String[]{KEY_PAYMENT_ID, KEY_PAYMENT_SEEDID, KEY_PAYMENT_TYPE, KEY_PAYMENT_DATE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_PAYMENT, temp, null, null, null, null, KEY_PAYMENT_ID+" DESC", offest+","+num);
		ArrayList<Payment> payment_list = new ArrayList<Payment>();
		
		int index_id = cursor.getColumnIndex(KEY_PAYMENT_ID);
		int index_seedid = cursor.getColumnIndex(KEY_PAYMENT_SEEDID);
		int index_type = cursor.getColumnIndex(KEY_PAYMENT_TYPE);
		int index_date = cursor.getColumnIndex(KEY_PAYMENT_DATE);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Payment payment = new Payment();
			payment.setId(cursor.getLong(index_id));
			payment.setSeed_id(cursor.getLong(index_seedid));
			payment.setPaymentType(cursor.getString(index_type));
			payment.setDate(new Date(cursor.getLong(index_date)));
			payment_list.add(payment);
			cursor.moveToNext();
		}
		return payment_list;
	}
	
	/**
	 * Returns the payment with this id, or null; findPaymentById runs the same query.
	 */
	public Payment get_payment_with_id(Long id) throws SQLException{
		String[] temp = new String[]{KEY_PAYMENT_ID, KEY_PAYMENT_SEEDID, KEY_PAYMENT_TYPE, KEY_PAYMENT_DATE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_PAYMENT, temp, KEY_PAYMENT_ID+"='"+id+"'", null, null, null, null);
		
		int index_id = cursor.getColumnIndex(KEY_PAYMENT_ID);
		int index_seedid = cursor.getColumnIndex(KEY_PAYMENT_SEEDID);
		int index_type = cursor.getColumnIndex(KEY_PAYMENT_TYPE);
		int index_date = cursor.getColumnIndex(KEY_PAYMENT_DATE);
		Payment payment = new Payment();
		if(cursor != null && cursor.moveToFirst()){
			payment.setId(cursor.getLong(index_id));
			payment.setSeed_id(cursor.getLong(index_seedid));
			payment.setPaymentType(cursor.getString(index_type));
			payment.setDate(new Date(cursor.getLong(index_date)));
			cursor.close();
		}else{
			cursor.close();
			payment = null;
		}
		
		return payment;
	}
	
	/**
	 * Returns the withdrawal with this id, or null when none is stored.
	 */
	public Withdraw get_widthdraw_with_id(Long id) throws SQLException{
		String[] temp = new String[]{KEY_WITHDRAW_ID, KEY_WITHDRAW_ACCOUNT_ID, KEY_WITHDRAW_AMOUNT, KEY_WITHDRAW_DATE, KEY_WITHDRAW_STATUS};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_WITHDRAW, temp, KEY_WITHDRAW_ID+"='"+id+"'", null, null, null, null);
		
		int index_id = cursor.getColumnIndex(KEY_WITHDRAW_ID);
		int index_account_id = cursor.getColumnIndex(KEY_WITHDRAW_ACCOUNT_ID);
		int index_amount = cursor.getColumnIndex(KEY_WITHDRAW_AMOUNT);
		int index_date = cursor.getColumnIndex(KEY_WITHDRAW_DATE);
		int index_status = cursor.getColumnIndex(KEY_WITHDRAW_STATUS);
		
		Withdraw withdraw = new Withdraw();
		if(cursor != null && cursor.moveToFirst()){
			withdraw.setAccount_id(cursor.getLong(index_account_id));
			withdraw.setId(cursor.getLong(index_id));
			withdraw.setAmount(cursor.getString(index_amount));
			withdraw.setDate(new Date(cursor.getLong(index_date)));
			withdraw.setWithdraw_status(cursor.getString(index_status));
			cursor.close();
		}else{
			cursor.close();
			withdraw = null;
		}
		
		return withdraw;
	}
	
	/**
	 * Returns the deposit with this id, or null when none is stored.
	 */
	public Alipay_Deposit get_alipay_with_id(Long id) throws SQLException{
		String[] temp = new String[]{KEY_ALIPAY_ID, KEY_ALIPAY_TYPE, KEY_ALIPAY_ACCOUNT, KEY_ALIPAY_AMOUNT, KEY_ALIPAY_DATE, KEY_ALIPAY_STATUS, KEY_ALIPAY_USERNAME};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_ALIPAYDEPOSIT, temp, KEY_ALIPAY_ID+"='"+id+"'", null, null, null, null);
		
		int index_id = cursor.getColumnIndex(KEY_ALIPAY_ID);
		int index_username = cursor.getColumnIndex(KEY_ALIPAY_USERNAME);
		int index_account = cursor.getColumnIndex(KEY_ALIPAY_ACCOUNT);
		int index_amount = cursor.getColumnIndex(KEY_ALIPAY_AMOUNT);
		int index_date = cursor.getColumnIndex(KEY_ALIPAY_DATE);
		int index_status = cursor.getColumnIndex(KEY_ALIPAY_STATUS);
		int index_type = cursor.getColumnIndex(KEY_ALIPAY_TYPE);
		
		Alipay_Deposit alipay = new Alipay_Deposit();
		if(cursor != null && cursor.moveToFirst()){
			alipay.setId(cursor.getLong(index_id));
			alipay.setAccount(cursor.getString(index_account));
			alipay.setAmount(cursor.getString(index_amount));
			alipay.setType(cursor.getString(index_type));
			alipay.setUsername(cursor.getString(index_username));
			alipay.setDate(new Date(cursor.getLong(index_date)));
			alipay.setDeposit_status(cursor.getString(index_status));
			cursor.close();
		}else{
			cursor.close();
			alipay = null;
		}
		
		return alipay;
	}
	
	/**
	 * Invitations addressed to one receiver account, in query order. The account on each result is
	 * the argument itself, and a date that fails to parse is left unset.
	 */
	public ArrayList<Invitations> get_invitation_with_account(String account) throws SQLException{
		String[] temp = new String[]{KEY_INVITATIONSID, KEY_INVITATIONS_REPLIED, KEY_INVITATIONS_SEEDID, KEY_INVITATIONS_RECEIVER_ACCOUNT, KEY_INVITATIONS_SENDERID, KEY_INVITATIONS_DATE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_INVITATIONS, temp, KEY_INVITATIONS_RECEIVER_ACCOUNT+"=?", new String[]{String.valueOf(account)}, null, null, null);
		ArrayList<Invitations> invitations = new ArrayList<Invitations>();
		
		int index_id = cursor.getColumnIndex(KEY_INVITATIONSID);
		int index_replied = cursor.getColumnIndex(KEY_INVITATIONS_REPLIED);
		int index_seedid = cursor.getColumnIndex(KEY_INVITATIONS_SEEDID);
		int index_sender_id = cursor.getColumnIndex(KEY_INVITATIONS_SENDERID);
		int index_date = cursor.getColumnIndex(KEY_INVITATIONS_DATE);
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Invitations i = new Invitations();
			i.setId(cursor.getLong(index_id));
			i.setReplied(cursor.getString(index_replied));
			i.setSeed_id(cursor.getLong(index_seedid));
			i.setReceiver_account(account);
			i.setSender_id(cursor.getLong(index_sender_id));
			try {
				i.setDate(new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss").parse(cursor.getString(index_date)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			invitations.add(i);
			cursor.moveToNext();
		}
		return invitations;
	}
	
	/**
	 * Returns the person with this id, or null when none is stored.
	 */
	public Person findPersonById(Long person_id) throws SQLException{
		String[] temp = new String[]{KEY_PERSON_ID, KEY_PERSON_PERSON_STATUS, KEY_PERSON_FEEDBACK, KEY_PERSON_ADDRESS, KEY_PERSON_ALIPAY_ACCOUNT, KEY_PERSON_WECHAT_ACCOUNT};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_PERSON, temp, KEY_PERSON_ID+"='"+person_id+"'", null, null, null, null);
		
		int index_id = cursor.getColumnIndex(KEY_PERSON_ID);
		int index_feedback = cursor.getColumnIndex(KEY_PERSON_FEEDBACK);
		int index_address = cursor.getColumnIndex(KEY_PERSON_ADDRESS);
		int index_status = cursor.getColumnIndex(KEY_PERSON_PERSON_STATUS);
		int index_alipay_account = cursor.getColumnIndex(KEY_PERSON_ALIPAY_ACCOUNT);
		int index_wechat_account = cursor.getColumnIndex(KEY_PERSON_WECHAT_ACCOUNT);
		
		Person person = new Person();
		if(cursor != null && cursor.moveToFirst()){
			person.setId(cursor.getLong(index_id));
			person.setFeedback(cursor.getString(index_feedback));
			person.setAddress(cursor.getString(index_address));
			person.setPerson_status(cursor.getString(index_status));
			person.setAlipay_account(cursor.getString(index_alipay_account));
			person.setWechat_account(cursor.getString(index_wechat_account));
			cursor.close();
		}else{
			cursor.close();
			person = null;
		}
		
		return person;
	}
	
	/**
	 * Same lookup as get_payment_with_id: the payment or null.
	 */
	public Payment findPaymentById(Long payment_id) throws SQLException{
		String[] temp = new String[]{KEY_PAYMENT_ID, KEY_PAYMENT_SEEDID, KEY_PAYMENT_TYPE, KEY_PAYMENT_DATE};
		Cursor cursor = ourDatabase.query(DATABASE_TABLE_PAYMENT, temp, KEY_PAYMENT_ID+"='"+payment_id+"'", null, null, null, null);
		
		int index_id = cursor.getColumnIndex(KEY_PAYMENT_ID);
		int index_seedid = cursor.getColumnIndex(KEY_PAYMENT_SEEDID);
		int index_type = cursor.getColumnIndex(KEY_PAYMENT_TYPE);
		int index_date = cursor.getColumnIndex(KEY_PAYMENT_DATE);
		
		Payment payment = new Payment();
		if(cursor != null && cursor.moveToFirst()){
			payment.setId(cursor.getLong(index_id));
			payment.setSeed_id(cursor.getLong(index_seedid));
			payment.setPaymentType(cursor.getString(index_type));
			payment.setDate(new Date(cursor.getLong(index_date)));
			cursor.close();
		}else{
			cursor.close();
			payment = null;
		}
		
		return payment;
	}
	
	/**
	 * Inserts every record without checking ids, so running it twice with the same list doubles
	 * the rows; sync_records is the variant that checks.
	 */
	@Override
	public void save_records(ArrayList<Record> records) throws SQLException{
		for(Record r : records){
			create_record(r);
		}
	}
	
	// ids are boxed Longs, so they are compared by value rather than by reference
	private static boolean sameId(Long first, Long second){
		// For example, (null, null) gives true, (5, 5) gives true even when the two are separate
		// Long objects, and (null, 5) gives false.
		return first == null ? second == null : first.equals(second);
	}
	
	/**
	 * Scans the whole list without stopping early and is true if any record shares r's id. The
	 * argument r must not be null.
	 */
	public static boolean containRecord(ArrayList<Record> records, Record r){
		boolean exist = false;
		for(Record record : records){
			if(sameId(record.getId(), r.getId())) exist = true;
		}
		return exist;
	}
	
	/**
	 * True if any seed in the list shares s's id; s must not be null.
	 */
	public static boolean containSeed(ArrayList<Seed> seeds, Seed s){
		boolean exist = false;
		for(Seed seed : seeds){
			if(sameId(seed.getId(), s.getId())) exist = true;
		}
		return exist;
	}
	
	/**
	 * True if any bonus in the list shares b's id.
	 */
	public static boolean containBonus(ArrayList<Bonus> bonus_list, Bonus b){
		boolean exist = false;
		for(Bonus bonus : bonus_list){
			if(sameId(bonus.getId(), b.getId())) exist = true;
		}
		return exist;
	}
	
	/**
	 * True if any withdrawal in the list shares w's id.
	 */
	public static boolean containWithdraw(ArrayList<Withdraw> withdraw_list, Withdraw w){
		boolean exist = false;
		for(Withdraw withdraws : withdraw_list){
			if(sameId(withdraws.getId(), w.getId())) exist = true;
		}
		return exist;
	}
	
	/**
	 * True if any stage in the list shares the given stage's id.
	 */
	public static boolean containStage(ArrayList<Bonus_Stage> stage_list, Bonus_Stage stage){
		boolean exist = false;
		for(Bonus_Stage s : stage_list){
			if(sameId(s.getId(), stage.getId())) exist = true;
		}
		return exist;
	}
	
	/**
	 * True if any favorite in the list shares f's id.
	 */
	public static boolean containFavorite(ArrayList<Favorite> favorite_list, Favorite f){
		boolean exist = false;
		for(Favorite favorite : favorite_list){
			if(sameId(favorite.getId(), f.getId())) exist = true;
		}
		return exist;
	}
		
	/**
	 * Inserts seeds that are not yet stored and updates those that are, skipping nulls. The
	 * snapshot is read once before both loops, so a new seed that appears twice in the input is
	 * inserted twice. A stored seed present in both lists is updated twice, and the supported
	 * version is written last.
	 */
	@Override
	public void save_seeds_server_to_db(ArrayList<Seed> seeds_not_support, ArrayList<Seed> seeds_support) throws SQLException{
		ArrayList<Seed> seeds_current = get_seeds();
		for(Seed s : seeds_not_support){
			if(s == null) continue;
			if(!containSeed(seeds_current, s)){
				create_seed_not_supported(s);
			}else{
				update_seed_not_support(s);
			}
		}
		for(Seed s : seeds_support){
			if(s == null) continue;
			if(!containSeed(seeds_current, s)){
				create_seed_supported(s);
			}else{
				update_seed_support(s);
			}
		}
	}
	
	/**
	 * Inserts only bonuses whose id is not in the snapshot. Stored bonuses are neither updated nor
	 * removed, and a new id repeated in the input is inserted once per repeat.
	 */
	@Override
	public void save_bonus_server_to_db(ArrayList<Bonus> bonus_list) throws SQLException{
		ArrayList<Bonus> bonus_list_current = get_bonus_list();
		for(Bonus b : bonus_list){
			if(!containBonus(bonus_list_current, b)){
				create_bonus(b);
			}
		}
	}
	
	/**
	 * Inserts only stages whose id is not already stored. A stage that has changed but keeps its
	 * id is left as it was.
	 */
	@Override
	public void save_stages_server_to_db(ArrayList<Bonus_Stage> stage_list) throws SQLException{
		ArrayList<Bonus_Stage> stage_list_current = get_stage_list();
		for(Bonus_Stage s : stage_list){
			if(!containStage(stage_list_current, s)){
				create_stage(s);
			}
		}
	}
	
	/**
	 * Inserts every account. An account id already stored fails its insert and keeps the old row,
	 * because the id is the primary key.
	 */
	public void save_withdraw_account_to_db(ArrayList<WithdrawAccount> withdraw_account_list) throws SQLException{
		for(WithdrawAccount account : withdraw_account_list){
			create_withdraw_account(account);
		}
	}
	
	/**
	 * Inserts every counter row; a utils id already stored keeps its old row and attempt count.
	 */
	public void save_withdraw_account_util_to_db(ArrayList<WithdrawAccountUtils> withdraw_account_util_list) throws SQLException{
		for(WithdrawAccountUtils account : withdraw_account_util_list){
			create_withdraw_account_util(account);
		}
	}
	
	/**
	 * Inserts every promoter; an account already stored keeps its old amount.
	 */
	public void save_promoter_server_to_db(ArrayList<Promoter> promoter_list) throws SQLException{
		for(Promoter promoter : promoter_list){
			create_promoter(promoter);
		}
	}
	
	/**
	 * Deletes every row carrying this favorite id.
	 */
	@Override
	public void removeFavorite(Long favorite_id) throws SQLException{
		ourDatabase.delete(DATABASE_TABLE_FAVORITE, KEY_FAVORITEID+"='"+favorite_id+"'", null);
	}
	
	/**
	 * Deletes the person row with this id.
	 */
	public void removePerson(Long person_id) throws SQLException{
		ourDatabase.delete(DATABASE_TABLE_PERSON, KEY_PERSON_ID+"='"+person_id+"'", null);
	}
	
	/**
	 * Removes the account row for good, unlike update_withdraw_account_with_id, which only marks
	 * it "Deleted".
	 */
	@Override
	public void deleteWithdrawAccount(Long account_id) throws SQLException{
		ourDatabase.delete(DATABASE_TABLE_WITHDRAWACCOUNT, KEY_WITHDRAWACCOUNT_ID+"='"+account_id+"'", null);
	}
	
	/**
	 * Deletes every favorite row that points at this seed.
	 */
	@Override
	public void removeFavoriteBySeedId(Long seed_id) throws SQLException{
		ourDatabase.delete(DATABASE_TABLE_FAVORITE, KEY_FAVORITE_SEEDID+"='"+seed_id+"'", null);
	}
	
	/**
	 * Makes the stored favorites match the incoming list by id. With stored ids {1, 2} and
	 * incoming ids {2, 3}, favorite 3 is inserted and favorite 1 is removed. The second loop uses
	 * the snapshot taken before the inserts, so favorite 3 is not considered for removal.
	 */
	@Override
	public void save_favorites_server_to_db(ArrayList<Favorite> favorite_list) throws SQLException{
		ArrayList<Favorite> favorite_list_current = get_favorite_list();
		for(Favorite favorite : favorite_list){
			if(!containFavorite(favorite_list_current, favorite)){
				create_favorite(favorite);
			}
		}
		for(Favorite favorite : favorite_list_current){
			if(!containFavorite(favorite_list, favorite)){
				removeFavorite(favorite.getId());
			}
		}
	}
	
	/**
	 * Inserts every favorite without comparing ids, so running it twice with the same list doubles
	 * the rows.
	 */
	public void save_favorites(ArrayList<Favorite> favorite_list) throws SQLException{
		for(Favorite favorite : favorite_list){
			create_favorite(favorite);
		}
	}
	
	/**
	 * Inserts every bonus without comparing ids.
	 */
	@Override
	public void save_bonus_list(ArrayList<Bonus> bonus_list) throws SQLException{
		for(Bonus bonus: bonus_list){
			create_bonus(bonus);
		}
	}
	
	/**
	 * Inserts every favorite without comparing ids, logging after each insert.
	 */
	@Override
	public void save_favorite_list(ArrayList<Favorite> favorite_list) throws SQLException{
		for(Favorite favorite: favorite_list){
			create_favorite(favorite);
			Log.i("save favorite seed", "save success");
		}
	}
	
	/**
	 * Delegates to create_person; an existing person id keeps its old row.
	 */
	public void save_person(Person person) throws SQLException{
		create_person(person);
	}
	
	/**
	 * Inserts every discovery row; ids already stored keep their old tag and seed.
	 */
	public void save_discovery_list(ArrayList<Discovery> discovery_list) throws SQLException{
		for(Discovery discovery : discovery_list){
			create_discovery(discovery);
		}
	}
	
	/**
	 * Inserts every seed with flag 0 without checking for seeds already stored; null entries
	 * produce -1 and nothing is written for them.
	 */
	@Override
	public void save_seeds_not_supported(ArrayList<Seed> seeds) throws SQLException{
		for(Seed seed: seeds){
			create_seed_not_supported(seed);
			Log.i("save not_supported seed", "save success");
		}
	}
	
	/**
	 * Inserts every seed with flag 1 without checking for seeds already stored.
	 */
	@Override
	public void save_seeds_supported(ArrayList<Seed> seeds) throws SQLException{
		for(Seed seed: seeds){
			create_seed_supported(seed);
			Log.i("save supported seed", "save success");
		}
	}
	
	/**
	 * Checks the table for each seed, not a snapshot, so a seed repeated in the list is inserted
	 * only once. A seed that is already stored is left unchanged and is not updated.
	 */
	public void save_seeds_publish(ArrayList<Seed> seeds) throws SQLException{
		for(Seed seed: seeds){
			if(seed != null && get_seed_with_id(seed.getId()) == null){
				create_seed_not_supported(seed);
				Log.i("save publish seed", "save success");
			}
		}
	}
	
	/**
	 * Inserts every invitation; ids already stored keep their old row.
	 */
	public void save_invitations_list(ArrayList<Invitations> invitations) throws SQLException{
		for(Invitations inv: invitations){
			create_invitations(inv);
		}
	}
	
	/**
	 * Inserts every user; create_userd skips nulls, and ids already stored keep their old row.
	 */
	public void save_userd_list(ArrayList<Userd> userd) throws SQLException{
		for(Userd u: userd){
			create_userd(u);
			Log.i("save user", "save success");
		}
	}
	
	/**
	 * Inserts every register row; ids already stored keep their old row.
	 */
	public void save_invitation_register_list(ArrayList<InvitationRegister> invitationRegisters) throws SQLException{
		for(InvitationRegister iRegister : invitationRegisters){
			create_invitationRegister(iRegister);
		}
	}
	
	/**
	 * Inserts every withdrawal; ids already stored keep their old row.
	 */
	public void save_withdraw_list(ArrayList<Withdraw> withdraws) throws SQLException{
		for(Withdraw w : withdraws){
			create_withdraw(w);
		}
	}
	
	/**
	 * Inserts every deposit; ids already stored keep their old row.
	 */
	public void save_alipay_list(ArrayList<Alipay_Deposit> alipay_Deposits) throws SQLException{
		for(Alipay_Deposit a : alipay_Deposits){
			create_alipay(a);
		}
	}
	
	/**
	 * Inserts every payment; ids already stored keep their old row.
	 */
	public void save_payment_list(ArrayList<Payment> payment_list) throws SQLException{
		for(Payment payment : payment_list){
			create_payment(payment);
		}
	}
	
	/**
	 * Asks sqlite_master whether any schema entry belongs to a table with this name. DISTINCT
	 * collapses a table and its indexes into one row, so any count above zero means the table
	 * exists.
	 */
	public boolean isTableExists(String tableName){
		Cursor cursor = ourDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});  
	    if(cursor!=null) {
	        if(cursor.getCount()>0) {
	            cursor.close();
	            return true;  
	        } 
	        cursor.close();
	    }     
	    return false;
	}
		
	
	/**
	 * Empties all sixteen tables but keeps their definitions. DELETE does not reset the
	 * AUTOINCREMENT counters, so new _num values continue from the highest one used before.
	 */
	@Override
	public void clear_record() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_SEED);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_BONUS_STAGE);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_BONUS);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_RECORD);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_FAVORITE);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_INVITATIONS);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_USERD);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_DISCOVERY);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_WITHDRAWACCOUNT);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_WITHDRAWACCOUNTUTILS);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_WITHDRAW);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_PERSON);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_INVITATIONREGISTER);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_PROMOTER);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_ALIPAYDEPOSIT);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_PAYMENT);
	}
	
	/**
	 * Empties the invitation table and also the user table.
	 */
	public void clear_incitation() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_INVITATIONS);
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_USERD);
	}
	
	public void clear_userd() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_USERD);
	}
	
	public void clear_discovery() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_DISCOVERY);
	}
	
	public void clear_withdraw_account() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_WITHDRAWACCOUNT);
	}
	
	public void clear_withdraw_account_util() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_WITHDRAWACCOUNTUTILS);
	}
	
	public void clear_withdraw_list() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_WITHDRAW);
	}
	
	public void clear_alipay_list() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_ALIPAYDEPOSIT);
	}
	
	public void clear_invitation_register() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_INVITATIONREGISTER);
	}
	
	public void clear_record_list() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_RECORD);
	}
	
	public void clear_bonus_stage_list() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_BONUS_STAGE);
	}
	
	public void clear_seed_list() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_SEED);
	}
	
	public void clear_promoter() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_PROMOTER);
	}
	
	public void clear_bonus() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_BONUS);
	}
	
	public void clear_payment() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_PAYMENT);
	}
	
	public void clear_favorite() throws SQLException{
		ourDatabase.execSQL("delete from "+DATABASE_TABLE_FAVORITE);
	}
	
	/**
	 * Each call builds a new helper, and getWritableDatabase runs onCreate or onUpgrade when the
	 * file is new or older than DATABASE_VERSION. Returning this allows new
	 * DatabaseImp(context).open() in one expression.
	 */
	public synchronized DatabaseImp open() throws SQLException{
		ourHelper = new DbHelper(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Writes any status to every row with this record id; the id is bound as text, which matches
	 * the stored integer through NUMERIC affinity.
	 */
	@Override
	public void updateRecordStatus(String record_id, String status) throws SQLException {
		ContentValues cv = new ContentValues();
		cv.put(KEY_RECORD_STATUS, status);
		ourDatabase.update(DATABASE_TABLE_RECORD, cv, KEY_RECORDID+"=?", new String[]{String.valueOf(record_id)});
	}
	
	@Override
	public int get_record_unread_num() throws SQLException{
		return 0;
	}
	
	/**
	 * For each incoming record, it updates only the status if the id is already stored, keeping
	 * the other columns, and inserts it otherwise. A new record repeated in the list is inserted
	 * on its first occurrence and only has its status updated on the next, because the lookup runs
	 * against the table itself.
	 */
	@Override
	public void sync_records(ArrayList<Record> records) throws SQLException {
		for(Record b : records){
			if(get_record_with_id(b.getId())!=null){
				updateRecordStatus(b.getId()+"", b.getStatus());
			}else{
				create_record(b);
			}
		}
	}
	
}
