/*
 * Wraps one writable SQLite database holding user account rows, favourites, call history, access
 * numbers, calling rates, prefix codes, contact caches, messages and achievements. The nested
 * OpenHelper creates every table and seeds the prefix-code table from a bundled CSV asset on first
 * open. It drops and rebuilds everything whenever the schema version changes. Most reads and
 * writes scope rows to the user from WoowTalkService.GetService().getCurrentUser(), falling back
 * to id 0 when there is none. Rate lookup joins the prefix-code and rate tables on upper-cased
 * region names, which both loaders produce. Cursors handed back to callers stay open until they
 * pass them to close(Cursor).
 */
package com.zalvino.talkzilla.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.zalvino.phone.integration.Achievement;
import com.zalvino.phone.integration.CallingCardRate;
import com.zalvino.phone.integration.Message;
import com.zalvino.talkzilla.beans.AccessNumber;
import com.zalvino.talkzilla.beans.Event;
import com.zalvino.talkzilla.beans.Favorite;
import com.zalvino.talkzilla.beans.GlobalCode;
import com.zalvino.talkzilla.beans.PhoneNumber;
import com.zalvino.talkzilla.beans.Rate;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.CSVReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBHelper {

    private static final String TAG = "DBHelper";
    private static final String DATABASE_NAME = "talkzilla.db";
    /**
     * Any change to this number makes SQLiteOpenHelper call onUpgrade on the next open. That drops
     * every table, so all stored rows are lost and the CSV prefix codes are loaded again.
     */
    private static final int DATABASE_VERSION = 26;
    /**
     * Kept for the OpenHelper constructor; the methods below work only through db.
     */
    private Context context;
    /**
     * Opened once in the constructor and shared by every method, so all queries and transactions
     * in one DBHelper run on the same connection.
     */
    private SQLiteDatabase db;

    private static final String GLOBAL_CODES_TABLE = "glocal_codes";

    private static final String HISTORY_TABLE = "dailed_history";
    private static final String USER_TABLE = "user";
    private static final String FAVOURITE_TABLE = "favourite_contacts";
    private static final String INVITED_CONTACT_TABLE = "invited_contact";
    /**
     * Holds a whole CREATE statement rather than a table name. onUpgrade drops this table by the
     * literal name settings, so the two must change together.
     */
    private static final String Settings_Table = "create table settings (SettingsID INTEGER PRIMARY KEY AUTOINCREMENT, AccessNumber varchar,CityName varchar,CountryCode varchar,ANIEnabled int,Country varchar);";
    private static final String ANI_TABLE = "ani";
    private static final String RATES_TABLE = "rates";
    private static final String TALKZILLA_CONTACT_TABLE = "talkzilla_contact";
    private static final String NATIVE_CONTACT_TABLE = "native_contact";
    private static final String MESSAGE_TABLE = "message";
    private static final String ACHIEVEMENT_TABLE = "achievement";

    /**
     * Owns the connection behind db; close() closes both.
     */
    OpenHelper openHelper = null;

    /**
     * Opening the writable database here runs onCreate on a fresh install, or onUpgrade after a
     * version change. The first construction can therefore take as long as the CSV import.
     */
    public DBHelper(Context context) {
        this.context = context;
        openHelper = new OpenHelper(this.context);
        this.db = openHelper.getWritableDatabase();
    }

    /**
     * Pairs with endTransaction. Work done in between commits only if setTransactionSuccessful is
     * first called on the database from getDb(); otherwise endTransaction rolls it back. The bulk
     * insert methods open their own transaction, which nests inside this one. The outer one
     * commits only if every nested one was marked successful.
     */
    public void beginTransaction() {
        this.db.beginTransaction();
    }

    public void endTransaction() {
        this.db.endTransaction();
    }

    public SQLiteDatabase getDb() {
        return this.db;
    }

    /**
     * Closes active cursor
     *
     * @param c Cursor to close
     */
    public void close(Cursor c) {
        // Exceptions from closing are swallowed, so callers can pass a null or already closed
        // cursor without wrapping the call in a try block.
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Lets SQLiteOpenHelper decide when to build or rebuild the schema. ctx is kept only to reach
     * the assets and the app data directory during seeding.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        private Context ctx;
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            ctx = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Flag columns declared int hold 1 or 0, written from Java booleans by insertUser and
            // updateUser; tz_current_balance and the points columns hold doubles.
            db.execSQL("CREATE TABLE " + USER_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "username varchar(56), sip_domain varchar(50), sip_user varchar(50), " +
                    "sip_pass varchar(30), phone_number varchar(30), country varchar(50), " +
                    "product varchar(50), pin varchar(30), pin_partition_code varchar(30), " +
                    "pin_currency varchar(10), pin_currency_symbol varchar(5), ani varchar(30), " +
                    "voip_setting int, pinless_dialing int, auto_recharge int, " +
                    "pinless_setup_do_not_ask_again int, minimum_balance int, recharge_amount int, " +
                    "local_phone_calls int, only_wifi int, tz_level integer, tz_current_balance double, " +
                    "tz_points_earned double, tz_points_used double, tz_invites integer, tz_born int, " +
                    "first_time_in_tz_screen int, tz_tour_shown int, last_known_stage int, " +
                    "agreed_talkzilla_rank int, post_facebook_on int, push_notification_on int, " +
                    "sound_on int)");
            db.execSQL("CREATE TABLE " + FAVOURITE_TABLE +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id integer, contact_id int, " +
                    "first_name varchar(56), last_name varchar(56), number varchar, " +
                    "avatar_resource_id integer, hot_id int, type integer, " +
                    "delayed_hotdial_activation int)");
            db.execSQL(Settings_Table);
            db.execSQL("CREATE TABLE " + HISTORY_TABLE + "(_id integer primary key " +
                    "autoincrement, user_id integer, contact_name text, favorite_id integer, " +
                    "number varchar, created_date date, duration integer)");
            db.execSQL("CREATE TABLE " + ANI_TABLE + "(_id integer primary key " +
                    "autoincrement, country_code varchar(5), phone_number varchar(20), city " +
                    "varchar, country varchar, is_ani_enabled int, is_hot_dial_enabled int)");
            // pref_name is unique, so inserting a second row with an existing name fails with a
            // constraint error.
            db.execSQL("CREATE TABLE preferences (_id integer primary key autoincrement, pref_name text not null unique, pref_value text)");
            db.execSQL("CREATE TABLE " + RATES_TABLE + "(_id integer primary key " +
                    "autoincrement, destination_region varchar, amount double, iso_code varchar, " +
                    "symbol varchar, source_region varchar)");
            db.execSQL("CREATE TABLE " + TALKZILLA_CONTACT_TABLE + "(_id integer primary key " +
                    "autoincrement, number varchar, contact_id int)");
            db.execSQL("CREATE TABLE " + NATIVE_CONTACT_TABLE + "(_id integer primary key " +
                    "autoincrement, contact_id int, contact_name varchar, number varchar)");
            db.execSQL("CREATE TABLE " + INVITED_CONTACT_TABLE + " (_id integer primary key " +
                    "autoincrement, user_id integer, contact_id int)");
            db.execSQL("CREATE TABLE " + MESSAGE_TABLE + " (_id integer primary key " +
                    "autoincrement, user_id integer, date long, direction int, message_id int, " +
                    "message varchar, thread_id varchar, is_read int)");
            db.execSQL("CREATE TABLE " + ACHIEVEMENT_TABLE + " (_id integer primary key " +
                    "autoincrement, user_id integer, create_date long, code varchar, " +
                    "details varchar, end_date long, start_date long, message varchar, " +
                    "title varchar, status int)");
            db.execSQL("CREATE TABLE " + GLOBAL_CODES_TABLE + " (_id integer primary key " +
                    "autoincrement, destination_region varchar, code varchar)");
            // Seeding runs inside the same onCreate call. A fresh or rebuilt database therefore
            // has prefix codes before any rates arrive, and getRateByNumber needs both tables
            // filled.
            insertGlobalCodes(db);

            Log.e("Created Settings table", "Success");
        }

        /**
         * Copies the bundled CSV asset to the app data directory so it can be handed to
         * CSVReader.readFile, which reads from a File. It then replaces all rows of the
         * prefix-code table. An IOException during the copy is only printed, and the method still
         * reads whatever file exists at that path. If no file exists there, the table is left as
         * it was.
         */
        private void insertGlobalCodes(SQLiteDatabase db) {
            // First create a copy of this file on file system in Application directory.
            File file = new File(ctx.getApplicationInfo().dataDir, "Global Codes.csv");
            try {
                // Create stream to read file from assets,
                InputStream inputStream = null;
                inputStream = ctx.getAssets().open("Global Codes.csv");
                OutputStream out = new FileOutputStream(file);
                // Transfer bytes from in to out
                byte[] bytes = new byte[1024];
                int read;
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset; only
                // the bytes read in each pass are written.
                while ((read = inputStream.read(bytes)) != -1) {
                    out.write(bytes, 0, read);
                }
                inputStream.close();
                out.flush();
                out.close();
                Log.e("New file created!", "------------------");
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (file != null && file.exists()) {
                ArrayList<GlobalCode> arrData;
                arrData = CSVReader.readFile(file);
                // empty table before insert new data
                AppLog.d(TAG, "##### delete all global codes");
                // Clearing first keeps repeated runs from piling up duplicate codes.
                db.delete(GLOBAL_CODES_TABLE, null, null);

                AppLog.d(TAG, "##### insert new global codes");
                try {
                    // One transaction around the loop makes all inserts a single commit. An
                    // exception before setTransactionSuccessful rolls back every row, leaving the
                    // table empty after the delete above.
                    db.beginTransaction();
                    String sql = "INSERT INTO " + GLOBAL_CODES_TABLE + " (destination_region, " +
                            "code) VALUES (?, ?)";
                    SQLiteStatement insert = db.compileStatement(sql);
                    for (GlobalCode gc : arrData) {
                        // Region names are upper-cased to equal the upper-cased destination_region
                        // that insertRatesBulk writes, which is the join key in getRateByNumber.
                        // bindString throws on a null region or code.
                        insert.bindString(1, gc.getDestinationRegion().toUpperCase());
                        insert.bindString(2, gc.getCodes());

                        insert.executeInsert();
                    }
                    db.setTransactionSuccessful();
                } finally {
                    try {
                        // A failure of endTransaction itself is printed rather than rethrown, so
                        // it cannot replace an exception from the loop.
                        db.endTransaction();
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                }
            }
        }

        /**
         * There is no migration: every version change drops all tables, including user and message
         * data, and onCreate then rebuilds them and reloads the prefix codes.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database, this will drop tables and recreate.");
            db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + FAVOURITE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS settings");
            db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ANI_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + GLOBAL_CODES_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + RATES_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + NATIVE_CONTACT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TALKZILLA_CONTACT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + INVITED_CONTACT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ACHIEVEMENT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS preferences");
            // The drops must come first, because onCreate uses plain CREATE TABLE, which fails if
            // a table of that name still exists.
            onCreate(db);
        }
    }

    /**
     * Adds new record in User table
     *
     * @param user User bean to add
     * @return ID of added user
     */
    public long insertUser(User user) {
        // Booleans go through ContentValues and are stored as 1 or 0 in the int columns. The
        // rank-progress columns tz_born, first_time_in_tz_screen, tz_tour_shown, last_known_stage
        // and agreed_talkzilla_rank get fixed starting values (false, true, false, -1, false),
        // whatever the bean holds. Only updateUser writes them from the bean. The return is the
        // new _id, or -1 if the insert fails.
        ContentValues initialValues = new ContentValues();
        initialValues.put("username", user.getUsername());
        initialValues.put("ani", user.getAni());
        initialValues.put("country", user.getCountry());
        initialValues.put("phone_number", user.getPhoneNumber());
        initialValues.put("pin", user.getPin());
        initialValues.put("pin_partition_code", user.getPinPartitionCode());
        initialValues.put("pin_currency", user.getPinCurrency());
        initialValues.put("pin_currency_symbol", user.getPinCurrencySymbol());
        initialValues.put("product", user.getProduct());
        initialValues.put("sip_domain", user.getSipDomain());
        initialValues.put("sip_pass", user.getSipPass());
        initialValues.put("sip_user", user.getSipUser());
        initialValues.put("minimum_balance", user.getMinimumBalance());
        initialValues.put("recharge_amount", user.getRechargeAmount());
        initialValues.put("auto_recharge", user.isAutoRecharge());
        initialValues.put("pinless_dialing", user.isPinlessDialing());
        initialValues.put("pinless_setup_do_not_ask_again",
                user.isPinlessSetupDoNotAskAgain());
        initialValues.put("voip_setting", user.getVoipSetting());
        initialValues.put("local_phone_calls", user.isLocalPhoneCalls());
        initialValues.put("only_wifi", user.isOnlyWiFi());
        initialValues.put("tz_level", user.getTzLevel());
        initialValues.put("tz_level", user.getTzLevel());
        initialValues.put("tz_current_balance", user.getTzCurrentBalance());
        initialValues.put("tz_points_earned", user.getTzPointsEarned());
        initialValues.put("tz_points_used", user.getTzPointsUsed());
        initialValues.put("tz_invites", user.getTzInvites());
        initialValues.put("tz_born", false);
        initialValues.put("first_time_in_tz_screen", true);
        initialValues.put("tz_tour_shown", false);
        initialValues.put("last_known_stage", -1);
        initialValues.put("agreed_talkzilla_rank", false);
        initialValues.put("post_facebook_on", user.isPostFacebookOn());
        initialValues.put("push_notification_on", user.isPushNotificationOn());
        initialValues.put("sound_on", user.isSoundOn());
        return db.insert(USER_TABLE, null, initialValues);
    }

    /**
     * Updates user in User table
     *
     * @param user User bean to update
     */
    public void updateUser(User user) {
        // Rewrites every column except _id from the bean. The row is picked by user.getId(),
        // concatenated into the where clause, and no row is changed when that id is not stored.
        ContentValues args = new ContentValues();
        args.put("username", user.getUsername());
        args.put("ani", user.getAni());
        args.put("country", user.getCountry());
        args.put("phone_number", user.getPhoneNumber());
        args.put("pin", user.getPin());
        args.put("pin_partition_code", user.getPinPartitionCode());
        args.put("pin_currency", user.getPinCurrency());
        args.put("pin_currency_symbol", user.getPinCurrencySymbol());
        args.put("product", user.getProduct());
        args.put("sip_domain", user.getSipDomain());
        args.put("sip_pass", user.getSipPass());
        args.put("sip_user", user.getSipUser());
        args.put("minimum_balance", user.getMinimumBalance());
        args.put("recharge_amount", user.getRechargeAmount());
        args.put("auto_recharge", user.isAutoRecharge());
        args.put("pinless_dialing", user.isPinlessDialing());
        args.put("pinless_setup_do_not_ask_again",
                user.isPinlessSetupDoNotAskAgain());
        args.put("voip_setting", user.getVoipSetting());
        args.put("local_phone_calls", user.isLocalPhoneCalls());
        args.put("only_wifi", user.isOnlyWiFi());
        args.put("tz_level", user.getTzLevel());
        args.put("tz_current_balance", user.getTzCurrentBalance());
        args.put("tz_points_earned", user.getTzPointsEarned());
        args.put("tz_points_used", user.getTzPointsUsed());
        args.put("tz_invites", user.getTzInvites());
        args.put("tz_born", user.isTzBorn());
        args.put("first_time_in_tz_screen", user.isFirstTimeInTzScreen());
        args.put("tz_tour_shown", user.isTzTourShown());
        args.put("last_known_stage", user.getLastKnownStage());
        args.put("agreed_talkzilla_rank", user.isAgreedTalkzillaRank());
        args.put("post_facebook_on", user.isPostFacebookOn());
        args.put("push_notification_on", user.isPushNotificationOn());
        args.put("sound_on", user.isSoundOn());
        db.update(USER_TABLE, args, "_id=" + user.getId(), null);
    }

    /**
     * Gets user from "user" table by it's username
     *
     * @param username Username to match
     * @param product Product to match
     * @return User data cursor
     */
    public Cursor getUserByUsernameAndProduct(String username, String product) {
        AppLog.d("DBHelper", " get user for username = " + username + ", product = " + product);
        // An empty or null username returns null without querying, so callers must check for null
        // as well as for an empty cursor. Otherwise the caller owns the returned cursor and must
        // close it.
        if (!TextUtils.isEmpty(username)) {
            return db.query(USER_TABLE, null, "username=? AND product=?", new String[] {
                    username, product
            }, null, null, null);
        }
        return null;
    }

    /**
     * Add favorite record into database.
     *
     * @param favorite Favorite bean to insert
     * @return ID of inserted record
     */
    public long insertFavorite(Favorite favorite) {
        ContentValues initialValues = new ContentValues();
        // With no current user, user_id is left NULL. The user-scoped reads filter with user_id =
        // <id>, or 0 without a user, and never match NULL, so such a row is never listed by them.
        User user = WoowTalkService.GetService().getCurrentUser();
        if (user != null) {
            initialValues.put("user_id", user.getId());
        }
        initialValues.put("contact_id", favorite.getContactId());
        // Both names are trimmed before storage, so the bean must carry non-null first and last
        // names.
        initialValues.put("first_name", favorite.getFirstName().trim());
        initialValues.put("last_name", favorite.getLastName().trim());
        initialValues.put("number", favorite.getPhoneNumber());
        initialValues.put("avatar_resource_id", favorite.getAvatarResourceId());
        initialValues.put("delayed_hotdial_activation", favorite.isDelayedHotDialActivation());
        // Without a hot access number, hot_id is stored as NULL, the state
        // getFavoritesWithoutHotdial selects. With one, getHotdialFavorites finds the row as long
        // as that id is above 0.
        initialValues.put("hot_id", (favorite.getHotAccessNumber() != null) ?
                favorite.getHotAccessNumber().getId() : null);
        return db.insert(FAVOURITE_TABLE, null, initialValues);
    }

    /**
     * Adds call into call history table
     *
     * @param contactName Name of contact
     * @param number Phone number contacted
     * @param dated Date when contact was called
     * @return ID of inserted record
     */
    public long insertHistory(String contactName, String number, Long dated, int duration) {
        ContentValues initialValues = new ContentValues();
        User user = WoowTalkService.GetService().getCurrentUser();
        if (user != null) {
            AppLog.d(TAG, "###### user = " + user.toString());
            initialValues.put("user_id", user.getId());
        }
        AppLog.d(TAG, "###### save call history " + number);
        // getFavouriteId returns 0 when the number is not among the current user's favourites, so
        // unlinked calls carry favorite_id 0. updateEvent writes -1 for the same case.
        int contactId = getFavouriteId(number);
        initialValues.put("favorite_id", contactId);
        initialValues.put("contact_name", contactName);
        initialValues.put("number", number);
        // created_date keeps the caller's Long as given; getAllEvents and getLatest8Calls sort on
        // it.
        initialValues.put("created_date", dated);
        initialValues.put("duration", duration);
        return db.insert(HISTORY_TABLE, null, initialValues);
    }

    /**
     * Gets all saved events
     *
     * @return Returns cursor with all events
     */
    public Cursor getAllEvents() {
        // With no current user the filter becomes user_id = 0. Rows come newest first, and the
        // caller closes the cursor.
        User user = WoowTalkService.GetService().getCurrentUser();
        int userId = 0;
        if (user != null) {
            userId = user.getId();
        }
        return db.query(HISTORY_TABLE, null, "user_id = " + userId, null, null, null,
                "created_date DESC");
    }

    /**
     * Gets called numbers of the current user
     *
     * @return Returns cursor with all unique called numbers with their last call date, newest first
     */
    public Cursor getLatest8Calls() {
        // Returns one row per distinct number with its latest created_date as max_date. For
        // example, calls to A at 10 and 30 and to B at 20 give A with 30, then B with 20.
        User user = WoowTalkService.GetService().getCurrentUser();
        int userId = 0;
        if (user != null) {
            userId = user.getId();
        }
        return db.rawQuery("SELECT number, max(created_date) as max_date FROM dailed_history WHERE user_id = " + userId + " GROUP BY number ORDER BY max_date DESC", null);
    }

    /**
     * Deletes all call history of the current user from database.
     *
     * @return Number of affected rows
     */
    public int deleteAllEvents() {
        // Only the current user's history is removed. With no user, only rows whose user_id is 0
        // go.
        User user = WoowTalkService.GetService().getCurrentUser();
        int userId = 0;
        if (user != null) {
            userId = user.getId();
        }
        return db.delete(HISTORY_TABLE, "user_id = " + userId, null);
    }

    public Cursor getAllFavorites() {
        // Returns the current user's favourites in table order; rows stored without a user_id are
        // not included.
        User user = WoowTalkService.GetService().getCurrentUser();
        int userId = 0;
        if (user != null) {
            userId = user.getId();
        }
        return db.query(FAVOURITE_TABLE, null, "user_id = " + userId, null, null, null, null);
    }

    /**
     * Gets access numbers by it's country code
     *
     * @param countryCode Country code to match
     * @return Access numbers cursor
     */
    public Cursor getAllAccessNumbers(String countryCode) {
        // A null or empty country code drops the filter, so every access number is returned.
        boolean filter = !TextUtils.isEmpty(countryCode);
        return db.query(ANI_TABLE, null,
                filter ? "country_code=?" : null, filter ? new String[] { countryCode } : null, null, null,
                null);
    }

    /**
     * Gets access number country codes
     *
     * @return Cursor with all distinct country codes
     */
    public Cursor getAvailableAccessNumberCountryCodes() {
        // Grouping by country_code yields one row per distinct code, including a single NULL row
        // if any access number has no code.
        return db.query(ANI_TABLE, new String[] { "country_code" }, null, null, "country_code",
                null, null);
    }

    public long insertAccessNumber(AccessNumber ani) {
        // Booleans are stored as 1 or 0, the same encoding insertAccessNumbersBulk binds by hand.
        // Returns the new _id, or -1 on failure.
        ContentValues initialValues = new ContentValues();
        initialValues.put("country_code", ani.getCountryCode());
        initialValues.put("phone_number", ani.getPhoneNumber());
        initialValues.put("city", ani.getCity());
        initialValues.put("country", ani.getCountry());
        initialValues.put("is_ani_enabled", ani.isANIEnabled());
        initialValues.put("is_hot_dial_enabled", ani.isHotDialEnabled());
        return db.insert(ANI_TABLE, null, initialValues);
    }

    /**
     * Inserts access number data into database using bulk method
     *
     * @param arrAccessNumberData List of access numbers
     */
    public void insertAccessNumbersBulk(List<AccessNumber> arrAccessNumberData) {
        // All inserts run as one transaction, and an exception from any row skips
        // setTransactionSuccessful and rolls back the whole batch. bindString throws on null, so
        // each access number needs a non-null code, number, city and country. Every parameter is
        // rebound on each pass, so no earlier values carry over. Rows are appended;
        // deleteAllAccessNumbers empties the table when a full replace is wanted.
        try {
            db.beginTransaction();
            String sql = "INSERT INTO " + ANI_TABLE + " (country_code, phone_number, city, " +
                    "country, is_ani_enabled, is_hot_dial_enabled) VALUES (?, ?, ?, ?, ?, ?)";
            SQLiteStatement insert = db.compileStatement(sql);
            for (AccessNumber an : arrAccessNumberData) {
                insert.bindString(1, an.getCountryCode());
                insert.bindString(2, an.getPhoneNumber());
                insert.bindString(3, an.getCity());
                insert.bindString(4, an.getCountry());
                insert.bindLong(5, (an.isANIEnabled() ? 1 : 0));
                insert.bindLong(6, (an.isHotDialEnabled() ? 1 : 0));
                insert.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes all access numbers from ani table
     *
     * @return Number of affected rows
     */
    public int deleteAllAccessNumbers() {
        return db.delete(ANI_TABLE, null, null);
    }

    /**
     * Removes all glocal codes
     *
     * @return number of affected rows
     */
    public int deleteAllGlobalCodes() {
        return db.delete(GLOBAL_CODES_TABLE, null, null);
    }

    /**
     * Inserts global code into database using bulk method
     *
     * @param arrGlobalCodesData List of global codes
     */
    public void insertGlobalCodesBulk(List<GlobalCode> arrGlobalCodesData) {
        // Follows the same upper-casing and single-transaction rules as
        // OpenHelper.insertGlobalCodes. A null region or code throws and rolls back the batch.
        // Without a prior deleteAllGlobalCodes, rows are added next to the existing ones.
        try {
            db.beginTransaction();
            String sql = "INSERT INTO " + GLOBAL_CODES_TABLE + " (destination_region, " +
                    "code) VALUES (?, ?)";
            SQLiteStatement insert = db.compileStatement(sql);
            for (GlobalCode gc : arrGlobalCodesData) {
                insert.bindString(1, gc.getDestinationRegion().toUpperCase());
                insert.bindString(2, gc.getCodes());
                insert.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes favorite from database.
     *
     * @param favoriteId ID of Favorite to delete
     * @return Number of affected rows
     */
    public int deleteFavourite(long favoriteId) {
        // Matches on the row _id, not on contact_id, and is not limited to the current user.
        return db.delete(FAVOURITE_TABLE, "_id=?", new String[] {
                Long.toString(favoriteId)
        });
    }

    /**
     * Deletes call history with specified id from databse.
     *
     * @param event Event to delete
     * @return Number of affected rows
     */
    public int deleteHistory(Event event) {
        // A null event returns -1, so callers can tell it apart from a delete that matched 0 rows.
        if (event == null) {
            return -1;
        }
        int result = db.delete(HISTORY_TABLE, "_id=?", new String[] {
                Long.toString(event.getId())
        });
        return result;
    }

    public void updateFavorite(Favorite favorite) {
        // user_id and avatar_resource_id keep their stored values. Writing hot_id as NULL moves
        // the favourite into the getFavoritesWithoutHotdial set.
        ContentValues args = new ContentValues();
        args.put("contact_id", favorite.getContactId());
        args.put("first_name", favorite.getFirstName().trim());
        args.put("last_name", favorite.getLastName().trim());
        args.put("number", favorite.getPhoneNumber());
        args.put("delayed_hotdial_activation", favorite.isDelayedHotDialActivation());
        args.put("hot_id", (favorite.getHotAccessNumber() != null) ?
                favorite.getHotAccessNumber().getId() : null);
        db.update(FAVOURITE_TABLE, args, "_id=" + favorite.getId(), null);
    }

    public void updateEventsByNumber(Favorite favorite) {
        // Links every history row of the current user whose number equals the favourite's number
        // to the favourite's id. This includes calls logged before the number was saved, which
        // carry favorite_id 0.
        ContentValues args = new ContentValues();
        User user = WoowTalkService.GetService().getCurrentUser();
        int userId = 0;
        if (user != null) {
            userId = user.getId();
        }
        args.put("favorite_id", favorite.getId());
        db.update(HISTORY_TABLE, args, "user_id = " + userId + " AND number=?", new String[] {
                String.valueOf(favorite.getPhoneNumber())
        });
    }

    public void updateEvent(Event event) {
        ContentValues args = new ContentValues();
        args.put("contact_name", event.getContact());
        // -1 marks a missing favourite here, unlike the 0 that insertHistory writes, so both
        // values can appear on unlinked history rows.
        args.put("favorite_id", (event.getFavorite() != null) ? event.getFavorite().getId() : -1);
        args.put("number", event.getNumber());
        db.update(HISTORY_TABLE, args, "_id=" + event.getId(), null);
    }

    public int getFavouriteId(String number) {
        AppLog.d("<--DBHeper-->", "getFavourites()==>" + number);
        // Stays 0 when no favourite matches. If the same number is saved twice for a user, the
        // first row the query returns wins.
        int Id = 0;
        User user = WoowTalkService.GetService().getCurrentUser();
        int userId = 0;
        if (user != null) {
            userId = user.getId();
        }
        String[] data = new String[1];
        String[] columns = {
                "_id"
        };
        String whereClause = "user_id = " + userId + " AND number=?";
        data[0] = number;
        AppLog.d("<--DBHeper-->", "getFavourites() !!!!!!! Query");
        // Only _id is fetched, since that is the sole value the method returns.
        Cursor c = db.query(FAVOURITE_TABLE, columns, whereClause, data, null, null, null);

        if (c.moveToNext()) {
            Id = c.getInt(c.getColumnIndex("_id"));
        }
        close(c);
        return Id;
    }

    public Favorite getFavouriteById(Integer fav_id) {
        AppLog.d("<--DBHeper-->", "getFavouriteById()==>" + fav_id);
        Favorite favorite = null;
        // Looks up by row id across all users and returns null when no row matches. hot_id is not
        // read into the bean, so this method sets no hot access number on the result.
        String[] data = {
                String.valueOf(fav_id)
        };
        String whereClause = "_id=?";
        AppLog.d("<--DBHeper-->", "getFavouriteById() !!!!!!! Query");
        Cursor c = db.query(FAVOURITE_TABLE, null, whereClause, data, null, null, null);

        if (c.moveToNext()) {
            favorite = new Favorite();
            favorite.setId(c.getInt(c.getColumnIndex("_id")));
            favorite.setContactId(c.getInt(c.getColumnIndex("contact_id")));
            favorite.setFirstName(c.getString(c.getColumnIndexOrThrow("first_name")).trim());
            favorite.setLastName(c.getString(c.getColumnIndexOrThrow("last_name")).trim());
            favorite.setPhoneNumber(c.getString(c.getColumnIndexOrThrow("number")));
            favorite.setAvatarResourceId(c.getLong(c.getColumnIndexOrThrow("avatar_resource_id")));
            // The flag was stored as 1 or 0, so comparing with 1 restores the boolean.
            favorite.setDelayedHotDialActivation(c.getInt(c.getColumnIndexOrThrow("delayed_hotdial_activation")) == 1);
        }
        close(c);
        return favorite;
    }

    public Favorite getFavouriteByNumber(String number) {
        AppLog.d("<--DBHeper-->", "getFavouriteByNumber()==>" + number);
        Favorite favorite = null;
        User user = WoowTalkService.GetService().getCurrentUser();
        int userId = 0;
        if (user != null) {
            userId = user.getId();
        }
        String[] data = {
                number
        };
        String whereClause = "user_id = " + userId + " AND number=?";
        AppLog.d("<--DBHeper-->", "getFavouriteByNumber() !!!!!!! Query");
        Cursor c = db.query(FAVOURITE_TABLE, null, whereClause, data, null, null, null);

        // Uses the same column mapping as getFavouriteById. The result is null when the current
        // user has no favourite with this exact number string.
        if (c.moveToNext()) {
            favorite = new Favorite();
            favorite.setId(c.getInt(c.getColumnIndex("_id")));
            favorite.setContactId(c.getInt(c.getColumnIndex("contact_id")));
            favorite.setFirstName(c.getString(c.getColumnIndexOrThrow("first_name")).trim());
            favorite.setLastName(c.getString(c.getColumnIndexOrThrow("last_name")).trim());
            favorite.setPhoneNumber(c.getString(c.getColumnIndexOrThrow("number")));
            favorite.setAvatarResourceId(c.getLong(c.getColumnIndexOrThrow("avatar_resource_id")));
            favorite.setDelayedHotDialActivation(c.getInt(c.getColumnIndexOrThrow("delayed_hotdial_activation")) == 1);
        }
        close(c);
        return favorite;
    }

    /**
     * Gets delayed hot dial favorites.
     *
     * @return Cursor with delayed hot dial favorites.
     */
    public Cursor getDelayedHotdials() {
        // Not scoped to a user; the column is 1 exactly when the stored boolean was true.
        return db.query(FAVOURITE_TABLE, null, "delayed_hotdial_activation = 1", null, null, null, null);
    }

    /**
     * Gets favorites without hot dial.
     *
     * @return Cursor with favorites that have no hot dial access number.
     */
    public Cursor getFavoritesWithoutHotdial() {
        // Not scoped to a user. Rows inserted or updated without a hot access number hold NULL
        // here.
        return db.query(FAVOURITE_TABLE, null, "hot_id is null", null, null, null, null);
    }

    /**
     * Gets hotdial favorites.
     *
     * @return Cursor with hotdial favorites.
     */
    public Cursor getHotdialFavorites() {
        // Selects favourites whose hot_id is a positive id; NULL rows fail the comparison and are
        // left out.
        return db.query(FAVOURITE_TABLE, null, "hot_id > 0", null, null, null, null);
    }

    /**
     * Inserts rates into database using bulk method
     *
     * @param arrRatesData Array of calling card rates
     */
    public void insertRatesBulk(CallingCardRate[] arrRatesData) {
        try {
            // Runs as one transaction: an exception from any entry, such as a null region or
            // source region passed to bindString, rolls back every row of the batch.
            db.beginTransaction();
            String sql = "INSERT INTO " + RATES_TABLE + " (destination_region, amount, " +
                    "iso_code, symbol, source_region) VALUES (?, ?, ?, ?, ?)";
            SQLiteStatement insert = db.compileStatement(sql);
            for (CallingCardRate ccr : arrRatesData) {
                // clearBindings is needed because columns 2 to 4 are bound only when a rate is
                // present. Without it, a rate-less entry would reuse the previous entry's amount
                // and currency; after clearing they are stored as NULL.
                insert.clearBindings();
                // Upper-cased to equal the prefix-code table's destination_region in the
                // getRateByNumber join.
                insert.bindString(1, ccr.getDestinationRegion().toUpperCase());
                if (ccr.getRate() != null) {
                    insert.bindDouble(2, ccr.getRate().getAmount());
                    insert.bindString(3, ccr.getRate().getCurrency().getIsoCode().toUpperCase());
                    insert.bindString(4, ccr.getRate().getCurrency().getSymbol().toUpperCase());
                }
                insert.bindString(5, ccr.getSourceRegion());
                insert.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes all rates from rates table
     *
     * @return Number of affected rows
     */
    public int deleteAllRates() {
        return db.delete(RATES_TABLE, null, null);
    }

    /**
     * Finds the rate for a phone number by its longest prefix matching a global code.
     *
     * @param number Phone number
     * @return Rate bean, left empty if no rate matches
     */
    public Rate getRateByNumber(String number) {
        Rate rate = new Rate();
        AppLog.d("<--DBHeper-->", "getRateByNumber()==>" + number);
        // Tries prefixes from the full number downward, longest first, and stops at the first
        // prefix whose code matches a region that has a rate. An empty number skips the loop, and
        // the empty Rate comes back; a null number throws here.
        int i = number.length();
        // one digit prefixes are only tried for codes starting with 1 or 7
        while (i > 1 || (i > 0 && (number.charAt(0) == '1' || number.charAt(0) == '7'))) {
            String num = number.substring(0, i);
            AppLog.d(TAG, "find rate for num = " + num);
            // Codes are matched as comma-separated entries: num must follow a comma and be
            // followed by a comma or the end of the code string. With num 44, the codes ,44,1 and
            // x,44 match, while 44 alone and ,441 do not.
            Cursor c = db.rawQuery("SELECT b.destination_region, b.amount, b.iso_code, b.symbol FROM " +
                    GLOBAL_CODES_TABLE + " a INNER JOIN " + RATES_TABLE + " b ON a.destination_region = " +
                    "b.destination_region WHERE a.code like ? OR a.code like ?", new String[] {
                    "%," + num + ",%", "%," + num
            });
            // The cursor is closed before retrying with one digit fewer. When several regions
            // share a code, only the first joined row is read.
            if (!c.moveToNext()) {
                AppLog.d(TAG, "No available rate for this number");
                close(c);
                i--;
                continue;
            }
            // Lookup by plain names works because the cursor names its columns without the b.
            // prefix.
            rate.setDestinationRegion(c.getString(c.getColumnIndex("destination_region")));
            rate.setAmount(c.getDouble(c.getColumnIndex("amount")));
            rate.setIsoCode(c.getString(c.getColumnIndex("iso_code")));
            rate.setSymbol(c.getString(c.getColumnIndex("symbol")));
            close(c);
            break;
        }
        return rate;
    }

    /**
     * Removes all talkzilla contacts
     *
     * @return Number of affected rows
     */
    public int deleteAllTalkzillaContacts() {
        return db.delete(TALKZILLA_CONTACT_TABLE, null, null);
    }

    /**
     * Add talkzilla contact record into database.
     *
     * @param arrContacts Contact list to insert
     */
    public void insertTalkzillaContactsBulk(List<PhoneNumber> arrContacts) {
        try {
            // Runs all rows in one transaction, so a null phone number, which bindString rejects,
            // rolls back the whole list. Rows are appended; deleteAllTalkzillaContacts clears the
            // table first when needed.
            db.beginTransaction();
            String sql = "INSERT INTO " + TALKZILLA_CONTACT_TABLE + " (number, contact_id) VALUES " +
                    "(?, ?)";
            SQLiteStatement insert = db.compileStatement(sql);
            for (PhoneNumber pn : arrContacts) {
                insert.bindString(1, pn.getPhoneNumber());
                insert.bindLong(2, pn.getContactId());
                insert.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Cursor getAllRates() {
        return db.query(RATES_TABLE, null, null, null, null, null, null);
    }

    public Cursor getAllTalkzillaContacts() {
        return db.query(TALKZILLA_CONTACT_TABLE, null, null, null, null, null, null);
    }

    public Cursor getTalkzillaContactByContactId(String contactsId) {
        // contact_id is declared int but compared with a String argument. SQLite's integer column
        // affinity converts numeric text, so the argument 42 matches a stored 42.
        return db.query(TALKZILLA_CONTACT_TABLE, new String[] {
                "number", "contact_id"
        }, "contact_id = ?", new String[] {
                contactsId
        }, null, null, null);
    }

    /**
     * Removes all records from {@link #NATIVE_CONTACT_TABLE} table
     *
     * @return Number of affected rows
     */
    public int deleteAllNativeContacts() {
        return db.delete(NATIVE_CONTACT_TABLE, null, null);
    }

    /**
     * Add native contact records into database.
     *
     * @param arrContacts Contacts to insert
     */
    public void insertNativeContactsBulk(List<PhoneNumber> arrContacts) {
        try {
            // The whole list commits or none of it does. Name and number must be non-null for
            // bindString, and the contact id is bound as a long.
            db.beginTransaction();
            String sql = "INSERT INTO " + NATIVE_CONTACT_TABLE + " (contact_name, number, " +
                    "contact_id) VALUES (?, ?, ?)";
            SQLiteStatement insert = db.compileStatement(sql);
            for (PhoneNumber pn : arrContacts) {
                insert.bindString(1, pn.getContactName());
                insert.bindString(2, pn.getPhoneNumber());
                insert.bindLong(3, pn.getContactId());
                insert.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Cursor getAllSavedNativeContacts() {
        return db.query(NATIVE_CONTACT_TABLE, null, null, null, null, null, null);
    }

    /**
     * Add new record into invited contact table.
     *
     * @param contactsId Contact ID to insert
     * @return ID of inserted record
     */
    public long insertInvite(String contactsId) {
        ContentValues initialValues = new ContentValues();
        // Without a current user, user_id is left NULL, and getInvitedContactByContactId never
        // matches such a row. The String contact id lands in an int column and is stored as a
        // number when it is numeric.
        User user = WoowTalkService.GetService().getCurrentUser();
        if (user != null) {
            initialValues.put("user_id", user.getId());
        }
        initialValues.put("contact_id", contactsId);
        return db.insert(INVITED_CONTACT_TABLE, null, initialValues);
    }

    /**
     * Gets invited contact info
     *
     * @param contactsId ID of contact
     * @return Contact info
     */
    public Cursor getInvitedContactByContactId(String contactsId) {
        // An empty cursor means the current user has no invite row for this contact. Without a
        // user the id argument is the string 0.
        User user = WoowTalkService.GetService().getCurrentUser();
        int userId = 0;
        if (user != null) {
            userId = user.getId();
        }
        return db.query(INVITED_CONTACT_TABLE, new String[] {
                "user_id", "contact_id"
        }, "user_id = ? AND contact_id = ?", new String[] {
                String.valueOf(userId), contactsId
        }, null, null, null);
    }

    /**
     * Add SMS message into database table
     *
     * @param message Message to add
     * @return Id of inserted message
     */
    public long insertMessage(Message message) {
        ContentValues initialValues = new ContentValues();
        User user = WoowTalkService.GetService().getCurrentUser();
        if (user != null) {
            initialValues.put("user_id", user.getId());
        }
        // Direction is stored as 1 for SYSTEM_TO_USER and 2 for anything else, the same codes
        // insertMessagesBulk uses.
        if (message.getDirection() == Message.Direction.SYSTEM_TO_USER) {
            initialValues.put("direction", 1);
        } else {
            initialValues.put("direction", 2);
        }
        // The date must be non-null and is stored as epoch milliseconds, the unit the read methods
        // turn back into Date.
        initialValues.put("date", message.getDate().getTime());
        initialValues.put("message_id", message.getId());
        initialValues.put("thread_id", message.getThreadId());
        // Always stored unread, whatever the message's status. getNewMessages returns it until
        // updateMessage writes is_read as true.
        initialValues.put("is_read", false);
        initialValues.put("message", message.getMessage());
        return db.insert(MESSAGE_TABLE, null, initialValues);
    }

    /**
     * Inserts array of messages into database using bulk method
     *
     * @param arrMessagesData List of messages
     */
    public void insertMessagesBulk(Message[] arrMessagesData) {
        User user = WoowTalkService.GetService().getCurrentUser();
        Integer userId = null;
        if (user != null) {
            userId = user.getId();
        }
        try {
            // One transaction covers every message, so a failure on any of them, such as a null
            // date, text or thread id, leaves none stored.
            db.beginTransaction();
            String sql = "INSERT INTO " + MESSAGE_TABLE + " (user_id, date, direction, " +
                    "message_id, message, thread_id, is_read) VALUES (?, ?, ?, ?, ?, ?, ?)";
            SQLiteStatement insert = db.compileStatement(sql);
            for (Message message : arrMessagesData) {
                // clearBindings lets a direction that is neither known value stay NULL instead of
                // keeping the previous message's code.
                insert.clearBindings();
                insert.bindLong(1, userId);
                insert.bindLong(2, message.getDate().getTime());
                if (message.getDirection() == Message.Direction.SYSTEM_TO_USER) {
                    insert.bindLong(3, 1);
                } else if (message.getDirection() == Message.Direction.USER_TO_SYSTEM) {
                    insert.bindLong(3, 2);
                }
                insert.bindLong(4, message.getId());
                insert.bindString(5, message.getMessage());
                insert.bindString(6, message.getThreadId());
                // Here the read state comes from the message status, unlike insertMessage, which
                // always stores unread.
                insert.bindLong(7, (message.getStatus() == Message.Status.READ) ? 1 : 0);
                insert.executeInsert();
                AppLog.d("DBHelper", "inserted message id " + message.getId() + " for " +
                        "user id " + userId);
            }
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateMessage(com.zalvino.talkzilla.beans.Message message) {
        ContentValues args = new ContentValues();
        args.put("user_id", message.getUserId());
        // A missing date is written as 0. All columns are rewritten from the bean, and the row is
        // matched by its local _id, not by message_id.
        args.put("date", (message.getDate() != null) ? message.getDate().getTime() : 0);
        args.put("direction", message.getDirection());
        args.put("message_id", message.getMessageId());
        args.put("message", message.getMessage());
        args.put("thread_id", message.getThreadId());
        args.put("is_read", message.isRead());
        db.update(MESSAGE_TABLE, args, "_id=" + message.getId(), null);
    }

    /**
     * Deletes all messages from database table which belongs to specified thread
     *
     * @param threadId Thread ID
     * @return Number of affected rows
     */
    public int deleteThreadMessage(String threadId) {
        // Removes the thread's messages for every user, not only the current one.
        return db.delete(MESSAGE_TABLE, "thread_id=?", new String[] {
                threadId
        });
    }

    /**
     * Deletes a messages from database by it's ID
     *
     * @param id Message ID to delete
     * @return Number of affected rows
     */
    public int deleteMessage(long id) {
        // Matches message_id, the id that the insert methods copy from Message.getId(), not the
        // local _id.
        return db.delete(MESSAGE_TABLE, "message_id=?", new String[] {
                String.valueOf(id)
        });
    }

    /**
     * Deletes all messages from database which are newer than specified date.
     *
     * @param date Date
     * @return Number of affected rows
     */
    public int deleteMessageAfterDate(long date) {
        // With no current user nothing is deleted and 0 comes back. The comparison is strictly
        // greater, so a message dated exactly at date is kept.
        int result = 0;
        User user = WoowTalkService.GetService().getCurrentUser();
        if (user != null) {
            int userId = user.getId();
            result = db.delete(MESSAGE_TABLE, "date > ? AND user_id = ?", new String[] {
                    String.valueOf(date), String.valueOf(userId)
            });
        }
        return result;
    }

    /**
     * Get list of messages from database which belongs to specified thread.
     *
     * @param threadId Thread ID
     * @return List of {@link com.zalvino.talkzilla.beans.Message}
     */
    public List<com.zalvino.talkzilla.beans.Message> getMessagesByThread(String threadId) {
        AppLog.d("DBHelper", "getMessagesByThread()==>" + threadId);
        List<com.zalvino.talkzilla.beans.Message> messages = new ArrayList<com.zalvino.talkzilla.beans.Message>();
        User user = WoowTalkService.GetService().getCurrentUser();
        int userId = 0;
        if (user != null) {
            userId = user.getId();
        }
        String[] data = {
                threadId
        };
        String whereClause = "user_id = " + userId + " AND thread_id=?";
        // Messages come oldest first. A thread with no messages for this user yields an empty
        // list, never null.
        Cursor c = db.query(MESSAGE_TABLE, null, whereClause, data, null, null, "date");

        while (c.moveToNext()) {
            com.zalvino.talkzilla.beans.Message message = new com.zalvino.talkzilla.beans.Message();
            message.setId(c.getInt(c.getColumnIndex("_id")));
            message.setUserId(c.getInt(c.getColumnIndex("user_id")));
            message.setDate(new Date(c.getLong(c.getColumnIndexOrThrow("date"))));
            message.setDirection(c.getInt(c.getColumnIndexOrThrow("direction")));
            message.setMessage(c.getString(c.getColumnIndexOrThrow("message")));
            message.setMessageId(c.getInt(c.getColumnIndexOrThrow("message_id")));
            message.setThreadId(c.getString(c.getColumnIndexOrThrow("thread_id")));
            message.setRead(c.getInt(c.getColumnIndexOrThrow("is_read")) == 1);
            messages.add(message);
        }
        close(c);
        return messages;
    }

    public Cursor getThreadsFirstMessage(User user) throws AppException {
        // getId returns an object here, so a user without an id is rejected as well as a null
        // user.
        if (user == null || user.getId() == null) {
            throw new AppException("Invalid user");
        }
        AppLog.d(TAG, "##### userId = " + user.getId());
        // The subquery makes one row per thread with its earliest date, the thread's message count
        // (replies) and its count of is_read = 0 rows (news). Joining back on that thread and date
        // picks each thread's first message. Results run newest thread first.
        String rawQuery = "SELECT a._id, a.date, a.direction, a.message, a.message_id, " +
                "a.thread_id, a.is_read, b.replies, b.news FROM message a inner join (select " +
                "thread_id, min(date) as date, count(*) as replies, SUM(CASE WHEN is_read = 0 THEN 1 ELSE 0 " +
                "END) as news from message where user_id = " + user.getId() + " group by " +
                "thread_id) b ON a.thread_id = b.thread_id AND a.date = b.date where user_id = " + user.getId() + " ORDER BY " +
                "a.date DESC";
        // For example, a thread with messages dated 100, 200 and 300, read flags 1, 0 and 0, gives
        // one row: the message dated 100 with replies 3 and news 2. If two messages tie at the
        // earliest date, both rows appear. The caller closes the cursor.
        Cursor result = db.rawQuery(rawQuery, null);
        return result;
    }

    public com.zalvino.talkzilla.beans.Message getLastMessage() {
        com.zalvino.talkzilla.beans.Message result = null;
        User user = WoowTalkService.GetService().getCurrentUser();
        int userId = 0;
        if (user != null) {
            userId = user.getId();
        }
        // Sorted newest first; only the first row is read. The result is null when the current
        // user has no messages.
        Cursor c = db.query(MESSAGE_TABLE, new String[] {
                "_id", "user_id", "date", "direction", "message", "message_id", "thread_id",
                "is_read"
        }, "user_id = " + userId, null, null, null, "date DESC");

        if (c.moveToNext()) {
            result = new com.zalvino.talkzilla.beans.Message();
            result.setId(c.getInt(c.getColumnIndex("_id")));
            result.setUserId(c.getInt(c.getColumnIndex("user_id")));
            result.setDate(new Date(c.getLong(c.getColumnIndexOrThrow("date"))));
            result.setDirection(c.getInt(c.getColumnIndexOrThrow("direction")));
            result.setMessage(c.getString(c.getColumnIndexOrThrow("message")));
            result.setMessageId(c.getInt(c.getColumnIndexOrThrow("message_id")));
            result.setThreadId(c.getString(c.getColumnIndexOrThrow("thread_id")));
            result.setRead(c.getInt(c.getColumnIndexOrThrow("is_read")) == 1);
        }
        close(c);
        return result;
    }

    public List<com.zalvino.talkzilla.beans.Message> getNewMessages() {
        AppLog.d("DBHelper", "getNewMessages()==>");
        List<com.zalvino.talkzilla.beans.Message> messages = new ArrayList<com.zalvino.talkzilla.beans.Message>();
        User user = WoowTalkService.GetService().getCurrentUser();
        int userId = 0;
        if (user != null) {
            userId = user.getId();
        }

        // Only unread messages of the current user are returned, and no sort order is requested.
        Cursor c = db.query(MESSAGE_TABLE, null, "user_id = " + userId + " AND is_read=0", null, null,
                null, null);

        while (c.moveToNext()) {
            com.zalvino.talkzilla.beans.Message message = new com.zalvino.talkzilla.beans.Message();
            message.setId(c.getInt(c.getColumnIndex("_id")));
            message.setUserId(c.getInt(c.getColumnIndex("user_id")));
            message.setDate(new Date(c.getLong(c.getColumnIndexOrThrow("date"))));
            message.setDirection(c.getInt(c.getColumnIndexOrThrow("direction")));
            message.setMessage(c.getString(c.getColumnIndexOrThrow("message")));
            message.setMessageId(c.getInt(c.getColumnIndexOrThrow("message_id")));
            message.setThreadId(c.getString(c.getColumnIndexOrThrow("thread_id")));
            message.setRead(c.getInt(c.getColumnIndexOrThrow("is_read")) == 1);
            messages.add(message);
        }
        close(c);
        return messages;
    }

    public void insertAchievementsBulk(Achievement[] arrAchievements) {
        User user = WoowTalkService.GetService().getCurrentUser();
        Integer userId = null;
        if (user != null) {
            userId = user.getId();
        }
        try {
            // All achievements commit in one transaction. The create, start and end dates must be
            // non-null, and so must code, details and message, which bindString rejects when null.
            db.beginTransaction();
            String sql = "INSERT INTO " + ACHIEVEMENT_TABLE + " (user_id, create_date, code, " +
                    "details, end_date, start_date, message, title, status) VALUES (?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?)";
            SQLiteStatement insert = db.compileStatement(sql);
            for (Achievement ach : arrAchievements) {
                insert.bindLong(1, userId);
                insert.bindLong(2, ach.getCreateDate().getTime());
                insert.bindString(3, ach.getCode());
                insert.bindString(4, ach.getDetails());
                insert.bindLong(5, ach.getEndDate().getTime());
                insert.bindLong(6, ach.getStartDate().getTime());
                insert.bindString(7, ach.getMessage());
                // A missing title is stored as an empty string, because bindString does not accept
                // null.
                insert.bindString(8, (ach.getTitle() != null) ? ach.getTitle() : "");
                // Status is stored as 1 for COMPLETED and 2 for IN_PROGRESS; getAchievements
                // passes the stored int to setStatus.
                if (ach.getStatus() == Achievement.Status.COMPLETED) {
                    insert.bindLong(9, 1);
                } else if (ach.getStatus() == Achievement.Status.IN_PROGRESS) {
                    insert.bindLong(9, 2);
                }
                insert.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<com.zalvino.talkzilla.beans.Achievement> getAchievements() {
        AppLog.d("DBHelper", "getAchievements()==>");
        List<com.zalvino.talkzilla.beans.Achievement> messages = new ArrayList<com.zalvino.talkzilla.beans.Achievement>();
        User user = WoowTalkService.GetService().getCurrentUser();
        int userId = 0;
        if (user != null) {
            userId = user.getId();
        }
        AppLog.d(TAG, "##### userId = " + userId);
        // Rows come in ascending create_date order; with no current user, only rows with user_id 0
        // match.
        Cursor c = db.query(ACHIEVEMENT_TABLE, null, "user_id = " + userId, null, null, null,
                "create_date");

        while (c.moveToNext()) {
            com.zalvino.talkzilla.beans.Achievement achievement = new com.zalvino.talkzilla.beans.Achievement();
            achievement.setId(c.getInt(c.getColumnIndex("_id")));
            achievement.setUserId(c.getInt(c.getColumnIndexOrThrow("user_id")));
            achievement.setCreateDate(new Date(c.getLong(c.getColumnIndexOrThrow("create_date"))));
            achievement.setStartDate(new Date(c.getLong(c.getColumnIndexOrThrow("start_date"))));
            achievement.setEndDate(new Date(c.getLong(c.getColumnIndexOrThrow("end_date"))));
            achievement.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
            achievement.setMessage(c.getString(c.getColumnIndexOrThrow("message")));
            achievement.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
            achievement.setDetails(c.getString(c.getColumnIndexOrThrow("details")));
            messages.add(achievement);
        }
        close(c);
        return messages;
    }

    public int deleteAchievements() {
        // Clears the achievements of every user, not just the current one.
        return db.delete(ACHIEVEMENT_TABLE, null, null);
    }

    public void close() {
        try {
            // Errors while closing are printed, not thrown. Later calls on this DBHelper would run
            // against a closed database.
            openHelper.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
