/*
 * Declares the local database operations: creating seeds, stages, records, bonuses and favorites,
 * bulk-saving lists of them from server data, and reading them back by id, type or user.
 */
package com.pelronex.db;

import android.database.SQLException;

import com.pelronex.models.Bonus;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Favorite;
import com.pelronex.models.Record;
import com.pelronex.models.Seed;

import java.util.ArrayList;

/*
 * the local store's operations, implemented by DatabaseImp
 */
public interface Database {

	/**
	 * android.database.SQLException is unchecked, so callers such as WXPayEntryActivity and
	 * SimpleRecordAdapter call these methods without try blocks.
	 */
	long create_seed_not_supported(Seed s) throws SQLException;

	long create_seed_supported(Seed s) throws SQLException;

	long create_stage(Bonus_Stage stage) throws SQLException;

	long create_record(Record r) throws SQLException;

	long create_bonus(Bonus b) throws SQLException;

	ArrayList<Record> get_records() throws SQLException;

	ArrayList<Record> get_records_with_type(String s) throws SQLException;

	ArrayList<Bonus> get_bonus_list() throws SQLException;

	ArrayList<Favorite> get_favorite_list() throws SQLException;

	ArrayList<Seed> get_favorite_seed_list() throws SQLException;

	ArrayList<Bonus> get_bonus_in_list(Long user_id) throws SQLException;

	ArrayList<Bonus> get_all_bonus_list() throws SQLException;

	ArrayList<Bonus> get_bonus_out_list(Long user_id) throws SQLException;

	/**
	 * favorite_exist takes the seed id as a String, while removeFavoriteBySeedId and the id
	 * lookups take Long, so callers must convert to match each method.
	 */
	Boolean favorite_exist(String seed_id) throws SQLException;

	String get_seedname_with_id(Long seed_id) throws SQLException;

	String get_seedstatus_with_id(Long seed_id) throws SQLException;

	ArrayList<Seed> get_seeds() throws SQLException;

	ArrayList<Bonus_Stage> get_stage_list() throws SQLException;

	Bonus_Stage get_stage_with_seedid(Long seedId) throws SQLException;

	/**
	 * Callers hold ids as strings and convert them with Long.parseLong before calling.
	 */
	Seed get_seed_with_id(Long seedId) throws SQLException;

	void save_records(ArrayList<Record> records) throws SQLException;

	/**
	 * Seeds come in two kinds, not supported and supported, each with its own create and bulk-save
	 * method; this method takes both lists in one call.
	 */
	void save_seeds_server_to_db(ArrayList<Seed> seeds_not_support, ArrayList<Seed> seeds_support) throws SQLException;

	void save_bonus_server_to_db(ArrayList<Bonus> bonus_list) throws SQLException;

	void save_stages_server_to_db(ArrayList<Bonus_Stage> stage_list) throws SQLException;

	void removeFavorite(Long favorite_id) throws SQLException;

	void deleteWithdrawAccount(Long account_id) throws SQLException;

	void removeFavoriteBySeedId(Long seed_id) throws SQLException;

	void save_favorites_server_to_db(ArrayList<Favorite> favorite_list) throws SQLException;

	void save_bonus_list(ArrayList<Bonus> bonus_list) throws SQLException;

	void save_favorite_list(ArrayList<Favorite> favorite_list) throws SQLException;

	void save_seeds_not_supported(ArrayList<Seed> seeds) throws SQLException;

	void save_seeds_supported(ArrayList<Seed> seeds) throws SQLException;

	void clear_record() throws SQLException;

	/**
	 * Record ids and statuses are passed as strings here.
	 */
	void updateRecordStatus(String record_id, String status) throws SQLException;

	int get_record_unread_num() throws SQLException;

	void sync_records(ArrayList<Record> records) throws SQLException;
}
