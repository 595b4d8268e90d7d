/*
 * Static helpers that give the app one shared DBHelper, the device contacts provider and the
 * connectivity state. Most database methods fetch the shared helper through getDbHelper, hand the
 * call to it, and turn any exception into a printed stack trace plus a fallback value such as 0,
 * -1, false, null or an empty or partly filled list. Methods that get a Cursor back map each row
 * column by column into beans and close the cursor in a finally block. The contacts methods query
 * ContactsContract through the ContentResolver and do not touch the helper. close() drops the
 * shared helper, so the next getDbHelper call builds a new one from whatever Context it is given.
 */
package com.zalvino.talkzilla.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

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
import com.zalvino.talkzilla.database.DBHelper;
import com.zalvino.talkzilla.service.WoowTalkService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Has only static members; all state shared between calls lives in the static helper field below.
 */
public final class Utility {
    /**
     * Log tag passed to every AppLog call in this class.
     */
    private static final String TAG = "Utility";

    /**
     * The one DBHelper shared by all callers. getDbHelper creates it on first use and close()
     * resets it to null. Many methods also assign the result of getDbHelper back into this field;
     * that is the same instance, so the assignment changes nothing.
     */
    static DBHelper nobelDBHandler = null;

    public static boolean networkAvailable(Context context) {

        // Starts false, so only the connected branch can report a network; an exception such as a
        // null context leaves it false.
        boolean isNetworkAvail = false;
        ConnectivityManager connMgr = null;
        try {
            connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The null check on the first call keeps isConnected from being called on a missing
            // network info. The result is true only when there is an active network and it reports
            // itself connected.
            if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected()) {
                isNetworkAvail = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        // Logs the result at debug level on every call, including calls made after an exception.
        AppLog.d(TAG, "### isNetworkAvail = " + isNetworkAvail);
        return isNetworkAvail;
    }

    public static boolean wifiAvailable(Context context) {

        // Starts false, so a failure in the lookup also reports that there is no Wi-Fi.
        boolean isNetworkAvail = false;
        ConnectivityManager connMgr = null;
        try {
            connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This asks only about the Wi-Fi network type, not about whichever network is active.
            // If the returned info is null, the next line throws a NullPointerException, the catch
            // swallows it, and the method returns false.
            NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Both conditions must hold: a Wi-Fi network that is available but not yet connected
            // still gives false.
            if (wifi.isAvailable() && wifi.isConnected()) {
                isNetworkAvail = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        return isNetworkAvail;
    }

    /**
     * This method will get the sqllite database instance
     *
     * @param context
     * @return
     */
    public static DBHelper getDbHelper(Context context) {
        // Lazy creation: only the first call, or the first call after close(), uses its context.
        // Later calls return the cached helper and ignore the context they are given.
        if (nobelDBHandler == null) {
            nobelDBHandler = new DBHelper(context);
        }
        return nobelDBHandler;
    }

    /**
     * This method will close the database if a database connection instance is
     * present
     */
    public static void close() {
        // After closing, the field is nulled so the next getDbHelper builds a fresh helper. A
        // second close() in a row finds null and does nothing.
        if (nobelDBHandler != null) {
            nobelDBHandler.close();
            nobelDBHandler = null;
        }
    }

    /**
     * Get user by username and product
     *
     * @param context
     * @param userName
     * @param product
     * @return
     */
    public static User getUserByUsernameAndProduct(Context context, String userName, String product) {
        Cursor cur = null;
        // Stays null when the cursor is null, has no rows, or the query throws, so callers must
        // check for null.
        User user = null;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            cur = nobelDBHandler.getUserByUsernameAndProduct(userName, product);
            // A new User is built for each row, so if several rows match, the last row replaces
            // the earlier ones. For example, with two matching rows the returned user holds the
            // second row's values.
            while (cur != null && cur.moveToNext()) {
                user = new User();
                // getColumnIndexOrThrow throws if a column is missing. The catch below swallows
                // that, and the User built for that row is returned with only the fields set
                // before the failing column.
                user.setId(cur.getInt(cur.getColumnIndexOrThrow("_id")));
                user.setUsername(cur.getString(cur.getColumnIndexOrThrow("username")));
                user.setAni(cur.getString(cur.getColumnIndexOrThrow("ani")));
                user.setCountry(cur.getString(cur.getColumnIndexOrThrow("country")));
                user.setPhoneNumber(cur.getString(cur.getColumnIndexOrThrow("phone_number")));
                user.setPin(cur.getString(cur.getColumnIndexOrThrow("pin")));
                user.setPinPartitionCode(cur.getString(cur.getColumnIndexOrThrow("pin_partition_code")));
                user.setPinCurrency(cur.getString(cur.getColumnIndexOrThrow("pin_currency")));
                user.setPinCurrencySymbol(cur.getString(cur.getColumnIndexOrThrow("pin_currency_symbol")));
                user.setProduct(cur.getString(cur.getColumnIndexOrThrow("product")));
                user.setSipDomain(cur.getString(cur.getColumnIndexOrThrow("sip_domain")));
                user.setSipPass(cur.getString(cur.getColumnIndexOrThrow("sip_pass")));
                user.setSipUser(cur.getString(cur.getColumnIndexOrThrow("sip_user")));
                // Minimum balance and recharge amount are read as ints, while the tz balance and
                // points further down are read as doubles.
                user.setMinimumBalance(cur.getInt(cur.getColumnIndexOrThrow("minimum_balance")));
                user.setRechargeAmount(cur.getInt(cur.getColumnIndexOrThrow("recharge_amount")));
                // Flags are stored as integers; only the exact value 1 becomes true, and 0, 2 or
                // any other value reads as false.
                user.setAutoRecharge(cur.getInt(cur.getColumnIndexOrThrow("auto_recharge")) == 1);
                user.setPinlessDialing(cur.getInt(cur.getColumnIndexOrThrow("pinless_dialing")) == 1);
                user.setVoipSetting(cur.getInt(cur.getColumnIndexOrThrow("voip_setting")));
                user.setLocalPhoneCalls(cur.getInt(cur.getColumnIndexOrThrow("local_phone_calls")) == 1);
                user.setOnlyWiFi(cur.getInt(cur.getColumnIndexOrThrow("only_wifi")) == 1);
                user.setTzLevel(cur.getInt(cur.getColumnIndexOrThrow("tz_level")));
                user.setTzCurrentBalance(cur.getDouble(cur.getColumnIndexOrThrow("tz_current_balance")));
                user.setTzPointsEarned(cur.getDouble(cur.getColumnIndexOrThrow("tz_points_earned")));
                user.setTzPointsUsed(cur.getDouble(cur.getColumnIndexOrThrow("tz_points_used")));
                user.setTzInvites(cur.getInt(cur.getColumnIndexOrThrow("tz_invites")));
                user.setTzBorn(cur.getInt(cur.getColumnIndexOrThrow("tz_born")) == 1);
                user.setFirstTimeInTzScreen(cur.getInt(cur.getColumnIndexOrThrow("first_time_in_tz_screen")) == 1);
                user.setTzTourShown(cur.getInt(cur.getColumnIndexOrThrow("tz_tour_shown")) == 1);
                user.setLastKnownStage(cur.getInt(cur.getColumnIndexOrThrow("last_known_stage")));
                user.setAgreedTalkzillaRank(cur.getInt(cur.getColumnIndexOrThrow("agreed_talkzilla_rank")) == 1);
                user.setPostFacebookOn(cur.getInt(cur.getColumnIndexOrThrow("post_facebook_on")) == 1);
                user.setPushNotificationOn(cur.getInt(cur.getColumnIndexOrThrow("push_notification_on")) == 1);
                user.setSoundOn(cur.getInt(cur.getColumnIndexOrThrow("sound_on")) == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether mapping finished or threw, so the cursor is released on every path once
            // it was obtained.
            if (cur != null)
                cur.close();
        }

        return user;
    }

    /**
     * Insert a new user
     *
     * @param context
     * @param user
     */
    public static long insertUser(Context context, User user) {
        // Holds the row id returned by DBHelper.insertUser; if the insert throws, 0 is returned
        // instead.
        long id = 0;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            id = nobelDBHandler.insertUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return id;
    }

    /**
     * Update user
     *
     * @param context
     * @param user
     */
    public static void updateUser(Context context, User user) {
        // Any failure in the update is only printed, so the caller gets no sign that the row was
        // not written.
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            nobelDBHandler.updateUser(user);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Insert a favorite
     *
     * @param context
     * @param favorite The favorite to insert
     * @return
     */
    public static long insertFavorite(Context context, Favorite favorite) {
        // Defaults to 0 when the insert throws, in which case the favorite's id is left untouched.
        long id = 0;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            id = nobelDBHandler.insertFavorite(favorite);
            // Writes the new row id back into the bean so later update or delete calls can use it.
            // The int cast keeps only the low 32 bits of the long id.
            favorite.setId((int) id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return id;
    }

    /**
     * Update Favorite by id
     *
     * @param context
     * @param favorite
     */
    public static void updateFavorite(Context context, Favorite favorite) {

        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Logs the favorite's string form at debug level before the update is attempted.
            AppLog.d(TAG, "update favorite = " + favorite);
            nobelDBHandler.updateFavorite(favorite);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Insert a call history entry into the database.
     *
     * @param context
     * @param contactName
     * @param number
     * @param datetime
     * @param duration
     * @return
     */
    public static long insertHistory(Context context, String contactName, String number, Long datetime, int duration) {
        // Defaults to -1 here, unlike the 0 used by insertUser and insertFavorite, so callers of
        // this method must test for -1 to detect a failed insert.
        long id = -1;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // The Long datetime is passed through as given; getAllEvents later reads the same kind
            // of value back from created_date as milliseconds for Date.
            id = nobelDBHandler.insertHistory(contactName, number, datetime, duration);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return id;
    }

    /**
     * Update event
     *
     * @param context
     * @param event
     */
    public static void updateHistory(Context context, Event event) {

        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // History entries are Event rows, so updating history means calling updateEvent with
            // the same object.
            AppLog.d(TAG, "update event = " + event);
            nobelDBHandler.updateEvent(event);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * This method will List the all events in the database
     *
     * @param context
     * @return
     */
    public static List<Event> getAllEvents(Context context) {
        Cursor cur = null;
        // Created before the try, so the result is never null: empty when nothing could be read,
        // or holding the events mapped before an exception stopped the loop.
        List<Event> events = new ArrayList<Event>();
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            cur = nobelDBHandler.getAllEvents();
            while (cur != null && cur.moveToNext()) {
                Event event = new Event();
                event.setId(cur.getInt(cur.getColumnIndexOrThrow("_id")));
                event.setContact(cur.getString(cur.getColumnIndexOrThrow("contact_name")));
                event.setNumber(cur.getString(cur.getColumnIndexOrThrow("number")));

                // An inner try keeps a bad created_date from dropping the row; the event is still
                // added, only without a date.
                try {
                    // Date(long) reads the stored value as milliseconds since the epoch.
                    Long time = cur.getLong(cur.getColumnIndexOrThrow("created_date"));
                    event.setDate(new Date(time));
                } catch (Exception ex) {
                    AppLog.e(TAG, "Wrong event date ", ex);
                }

                // Each event triggers its own favorite lookup through getFavouriteById on the same
                // shared helper, so reading N events costs N extra queries.
                Integer favId = cur.getInt(cur.getColumnIndexOrThrow("favorite_id"));

                // A failed lookup returns null, which is stored as the event's favorite without
                // further checks.
                Favorite favorite = getFavouriteById(context, favId);
                event.setFavorite(favorite);
                event.setDuration(cur.getInt(cur.getColumnIndexOrThrow("duration")));

                events.add(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }

        return events;
    }

    /**
     * Get favorite calls
     *
     * @return a cursor that is ordered by alphabet
     */
    public static Cursor getFavoriteCalls(Context context) {

        // Contact phone data rows, one row per number. The cursor returned at the end stays open
        // and must be closed by the caller.
        Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] PROJECTION = {
                Phone.CONTACT_ID,
                Phone.DISPLAY_NAME,
                Phone.NUMBER,
                Phone.PHOTO_ID
        };

        /*
         * To get a list of Favorite entries:
         * 1. Get the numbers of the last 8 calls from the call history
         * 2. Filter the contact cursor by the last 7 digits of those numbers
         * 3. Sort the list by DISPLAY_NAME in alphabetical order with android locale
         */
        Cursor cur = null;
        // Collects the quoted number suffixes, each followed by a comma, for the SQL IN list built
        // below.
        StringBuffer calledNumbersBuf = new StringBuffer();
        String calledNumbers = "true"; // when this is evaluated to true all the records are shown
        String tmpStr = "";
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // The helper supplies the recent calls, and the loop below also stops at eight entries
            // even if more rows come back.
            cur = nobelDBHandler.getLatest8Calls();
            int count = 0;
            // moveToNext runs before the count test, so reading stops as soon as eight numbers
            // have been collected.
            while (cur != null && cur.moveToNext() && count < 8) {
                String phoneNum = cur.getString(cur.getColumnIndexOrThrow("number"));
                // Takes the last 7 characters of each recent number and quotes it for an SQL IN
                // list, e.g. "0712345678" becomes '2345678',. A shorter number is taken whole.
                calledNumbersBuf.append("'").append(phoneNum.substring(Math.max(0, phoneNum.length() - 7))).append("'").append(",");
                count++;
            }
            // On the contacts side, spaces and dashes are stripped from the stored number and
            // substr(..., -7) keeps its last seven characters. For example, "071-234 5678" becomes
            // "0712345678" and then "2345678", which matches the recent-call entry '2345678'.
            calledNumbers = "substr(replace(replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ", ' ', ''), '-', ''), -7) IN (";

            if (!TextUtils.isEmpty(calledNumbersBuf.toString())) {
                tmpStr = calledNumbersBuf.toString();
                // Drops the trailing comma before closing the list. For example,
                // "'2345678','1112223'," becomes IN ('2345678','1112223').
                calledNumbers = calledNumbers + tmpStr.substring(0, tmpStr.length() - 1) + ")";
            } else {
                // With no calls the list is closed empty, IN (), which matches no contact.
                calledNumbers = calledNumbers + ")";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }

        // Keeps only contacts with a non-null, non-empty display name whose number passes the
        // recent-call test. A full example is ((display_name NOTNULL) AND (display_name != '' )
        // AND substr(...) IN ('2345678') ).
        String filter = "((" + Phone.DISPLAY_NAME + " NOTNULL) AND ("
                + Phone.DISPLAY_NAME + " != '' ) AND " + calledNumbers + " )";
        AppLog.d(TAG, "# filter for favorite calls: " + filter);

        ContentResolver cr = context.getContentResolver();
        // Names are sorted with the device locale's collation; within the same name, is_primary
        // DESC lists the primary number first.
        Cursor contacts = cr.query(CONTENT_URI, PROJECTION, filter, null, Phone.DISPLAY_NAME
                + " COLLATE LOCALIZED ASC, is_primary DESC");

        return contacts;
    }

    /**
     * Update all the events with the selected number & details
     *
     * @param favorite
     */
    public static void updateEventsByNumber(Context context, Favorite favorite) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Which events change, and how, is decided inside DBHelper.updateEventsByNumber; this
            // wrapper only adds the shared helper and swallows failures.
            nobelDBHandler.updateEventsByNumber(favorite);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Delete all the call history
     *
     * @param context
     */
    public static void deleteAllEvents(Context context) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Removes every call history row; a failure is only printed.
            nobelDBHandler.deleteAllEvents();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * This method will delete the event from the DB
     *
     * @param context
     * @param event
     */
    public static void deleteEvent(Context context, Event event) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Event rows are deleted through the helper's deleteHistory method.
            nobelDBHandler.deleteHistory(event);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * @param context
     * @param number
     * @return If the favorite is present return the Id otherwise return zero
     */
    public static int getFavouriteId(Context context, String number) {
        // 0 is both the "not found" value and the value after an exception, so callers cannot tell
        // the two apart.
        int id = 0;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            id = nobelDBHandler.getFavouriteId(number);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return id;
    }

    /**
     * Get Favorite by id
     *
     * @param context
     * @param favId
     * @return
     */
    public static Favorite getFavouriteById(Context context, Integer favId) {
        Favorite favourite = null;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Returns null when the lookup throws; getAllEvents relies on this and stores the null
            // as the event's favorite.
            favourite = nobelDBHandler.getFavouriteById(favId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return favourite;
    }

    /**
     * Get favorite by number
     *
     * @param context
     * @param number
     * @return
     */
    public static Favorite getFavouriteByNumber(Context context, String number) {
        Favorite favourite = null;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // The number is passed to the helper as given; any normalisation is left to DBHelper.
            favourite = nobelDBHandler.getFavouriteByNumber(number);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return favourite;
    }

    /**
     * This method will get all the favorites in the database
     *
     * @param context
     * @return
     */
    public static List<Favorite> getAllFavorites(Context context) {
        Cursor cur = null;
        // Created before the try, so callers always get a list, possibly empty or cut short by a
        // failing row.
        List<Favorite> favorites = new ArrayList<Favorite>();
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            cur = nobelDBHandler.getAllFavorites();
            while (cur != null && cur.moveToNext()) {
                Favorite favorite = new Favorite();
                favorite.setId(cur.getInt(cur.getColumnIndexOrThrow("_id")));
                favorite.setContactId(cur.getInt(cur.getColumnIndexOrThrow("contact_id")));
                // trim() is called on the value read, so a null first_name or last_name throws.
                // The catch ends the loop, and only the favorites read before that row are
                // returned.
                favorite.setFirstName(cur.getString(cur.getColumnIndexOrThrow("first_name")).trim());
                favorite.setLastName(cur.getString(cur.getColumnIndexOrThrow("last_name")).trim());
                favorite.setPhoneNumber(cur.getString(cur.getColumnIndexOrThrow("number")));
                // The avatar id is read as a long, the same width as the contacts PHOTO_ID that
                // getContactAvatarByContactId returns.
                favorite.setAvatarResourceId(cur.getLong(cur.getColumnIndexOrThrow("avatar_resource_id")));
                // Only a stored 1 enables delayed hot dial activation; any other value gives
                // false.
                favorite.setDelayedHotDialActivation(cur.getInt(cur.getColumnIndexOrThrow("delayed_hotdial_activation")) == 1);

                favorites.add(favorite);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
        return favorites;
    }

    /**
     * Delete favorite
     *
     * @param context
     * @param favorite
     */
    public static void deleteFavorite(Context context, Favorite favorite) {
        // A null favorite, or one never given an id, returns without opening the helper. The boxed
        // id is unboxed only after this check.
        if (favorite == null || favorite.getId() == null)
            return;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            nobelDBHandler.deleteFavourite(favorite.getId().intValue());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Insert message
     *
     * @param context
     * @param message
     */
    public static void insertMessage(Context context, Message message) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Takes the integration Message type, while updateMessage below takes the beans
            // Message class; the two are distinct types.
            nobelDBHandler.insertMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Update message
     *
     * @param context
     * @param message
     */
    public static void updateMessage(Context context, com.zalvino.talkzilla.beans.Message message) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // The beans Message is updated as given; failures are only printed.
            nobelDBHandler.updateMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Insert messages in bulk
     *
     * @param context
     * @param arrMessagesData
     */
    public static void saveMessages(Message[] arrMessagesData, Context context) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // The whole array is handed to one bulk insert; note that context comes last in this
            // method's parameters, unlike most methods here.
            nobelDBHandler.insertMessagesBulk(arrMessagesData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get messages by thread
     *
     * @param context
     * @param threadId
     * @return
     */
    public static List<com.zalvino.talkzilla.beans.Message> getMessagesByThread(Context context, String threadId) {
        List<com.zalvino.talkzilla.beans.Message> messages = null;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Returns null, not an empty list, when the query throws, so callers must check for
            // null.
            messages = nobelDBHandler.getMessagesByThread(threadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Get threads first message
     *
     * @param context
     * @return
     */
    public static List<com.zalvino.talkzilla.beans.Message> getThreadsFirstMessage(Context context) {
        // Starts as an empty list, so a failure anywhere, including the current-user lookup, still
        // returns a non-null list.
        List<com.zalvino.talkzilla.beans.Message> messages = new ArrayList<com.zalvino.talkzilla.beans.Message>();
        Cursor c = null;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // The query is scoped by the user that WoowTalkService.GetService() reports at call
            // time; an exception from that lookup is caught below like any other.
            c = nobelDBHandler.getThreadsFirstMessage(WoowTalkService.GetService().getCurrentUser());
            while (c != null && c.moveToNext()) {
                com.zalvino.talkzilla.beans.Message message = new com.zalvino.talkzilla.beans.Message();
                message.setId(c.getInt(c.getColumnIndex("_id")));
                // date is stored as milliseconds since the epoch and rebuilt into a Date.
                message.setDate(new Date(c.getLong(c.getColumnIndexOrThrow("date"))));
                message.setDirection(c.getInt(c.getColumnIndexOrThrow("direction")));
                message.setMessage(c.getString(c.getColumnIndexOrThrow("message")));
                message.setMessageId(c.getInt(c.getColumnIndexOrThrow("message_id")));
                message.setThreadId(c.getString(c.getColumnIndexOrThrow("thread_id")));
                message.setReplies(c.getInt(c.getColumnIndexOrThrow("replies")));
                message.setNews(c.getInt(c.getColumnIndexOrThrow("news")));
                // A stored 1 means the message has been read; any other value gives false.
                message.setRead(c.getInt(c.getColumnIndexOrThrow("is_read")) == 1);

                messages.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return messages;
    }

    /**
     * Get last message
     *
     * @param context
     * @return
     */
    public static com.zalvino.talkzilla.beans.Message getLastMessage(Context context) {
        com.zalvino.talkzilla.beans.Message message = null;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Returns null if the helper throws; otherwise whatever DBHelper.getLastMessage
            // returns.
            message = nobelDBHandler.getLastMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Get new messages
     *
     * @param context
     * @return
     */
    public static List<com.zalvino.talkzilla.beans.Message> getNewMessages(Context context) {
        List<com.zalvino.talkzilla.beans.Message> messages = null;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Like getMessagesByThread, a failure here gives null rather than an empty list.
            messages = nobelDBHandler.getNewMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Delete thread message
     *
     * @param context
     * @param threadId
     */
    public static void deleteThreadMessage(Context context, String threadId) {
        // TextUtils.isEmpty is true for null or "", so neither value reaches the helper.
        if (TextUtils.isEmpty(threadId))
            return;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            nobelDBHandler.deleteThreadMessage(threadId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Delete message
     *
     * @param context
     * @param messageId
     */
    public static void deleteMessage(Context context, long messageId) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // The long id is passed through unchanged to the helper's delete.
            nobelDBHandler.deleteMessage(messageId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Delete message after date
     *
     * @param context
     * @param date
     */
    public static void deleteMessageAfterDate(Context context, long date) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // The date is passed through unchanged; which rows count as "after" it is decided by
            // DBHelper.deleteMessageAfterDate.
            nobelDBHandler.deleteMessageAfterDate(date);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Insert achievements in bulk
     *
     * @param context
     * @param arrAchievementsData
     */
    public static void saveAchievements(Achievement[] arrAchievementsData, Context context) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Saves the integration Achievement array in one bulk insert, while getAchievements
            // returns the beans Achievement type.
            nobelDBHandler.insertAchievementsBulk(arrAchievementsData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Delete achievements
     *
     * @param context
     */
    public static void deleteAchievements(Context context) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Removes the stored achievements; a failure is only printed.
            nobelDBHandler.deleteAchievements();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Get achievements
     *
     * @param context
     * @return
     */
    public static List<com.zalvino.talkzilla.beans.Achievement> getAchievements(Context context) {
        List<com.zalvino.talkzilla.beans.Achievement> achievements = null;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Returns null when the helper throws, so callers must handle null as well as an empty
            // list.
            achievements = nobelDBHandler.getAchievements();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return achievements;
    }

    /**
     * This method will get all access number in talkzilla
     *
     * @param countryCodeFilter
     * @return
     */
    public static ArrayList<AccessNumber> getAllAccessNumbers(Context context, String countryCodeFilter) {
        ArrayList<AccessNumber> arrData = null;
        Cursor cur = null;
        try {
            // The list is created as the first step in the try, so the method returns a list,
            // possibly empty, rather than null.
            arrData = new ArrayList<AccessNumber>();
            nobelDBHandler = Utility.getDbHelper(context);
            // The filter string is passed through as given; getAccessNumbersCount passes null
            // here.
            cur = nobelDBHandler.getAllAccessNumbers(countryCodeFilter);

            while (cur != null && cur.moveToNext()) {
                AccessNumber ani = new AccessNumber();
                ani.setCountryCode(cur.getString(cur.getColumnIndexOrThrow("country_code")));
                ani.setPhoneNumber(cur.getString(cur.getColumnIndexOrThrow("phone_number")));
                ani.setCity(cur.getString(cur.getColumnIndexOrThrow("city")));
                ani.setCountry(cur.getString(cur.getColumnIndexOrThrow("country")));
                // Both ANI and hot-dial flags become true only for a stored 1.
                ani.setANIEnabled(cur.getInt(cur.getColumnIndexOrThrow("is_ani_enabled")) == 1);
                ani.setHotDialEnabled(cur.getInt(cur.getColumnIndexOrThrow("is_hot_dial_enabled")) == 1);
                arrData.add(ani);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }

        return arrData;
    }

    /**
     * Return the countries that has access numbers
     *
     * @param context
     * @return
     */
    public static List<String> getAvailableAccessNumberCountryCodes(Context context) {
        List<String> arrData = null;
        Cursor cur = null;
        try {
            arrData = new ArrayList<String>();
            nobelDBHandler = Utility.getDbHelper(context);
            cur = nobelDBHandler.getAvailableAccessNumberCountryCodes();

            while (cur != null && cur.moveToNext()) {
                // One entry per cursor row; whether codes repeat depends on the helper's query.
                arrData.add(cur.getString(cur.getColumnIndexOrThrow("country_code")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }

        return arrData;
    }

    /**
     * Delete all access numbers
     *
     * @param context
     */
    public static void deleteAllAccessNumbers(Context context) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Removes every access number; saveAccessNumbers is the matching bulk insert.
            nobelDBHandler.deleteAllAccessNumbers();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * This will save the list of accessnumber into the database
     *
     * @param arrAccessNumberData
     */
    public static void saveAccessNumbers(List<AccessNumber> arrAccessNumberData, Context context) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Inserts the whole list in one bulk call; a failure is only printed.
            nobelDBHandler.insertAccessNumbersBulk(arrAccessNumberData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Returns the row count of the unfiltered access-number cursor, or -1 if anything fails, so -1
     * separates failure from an empty table. The finally block closes the cursor after the count
     * has been read for the return.
     */
    public static int getAccessNumbersCount(Context context) {
        Cursor cursor = null;
        try {
            // Uses the shared helper without assigning it back into the field; it is the same
            // instance either way.
            cursor = getDbHelper(context).getAllAccessNumbers(null);
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return -1;
    }

    /**
     * Delete all global codes
     *
     * @param context
     */
    public static void deleteAllGlobalCodes(Context context) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Removes every global code; saveGlobalCodes below is the matching bulk insert.
            nobelDBHandler.deleteAllGlobalCodes();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Save global codes
     *
     * @param arrGlobalCodes
     * @param context
     */
    public static void saveGlobalCodes(List<GlobalCode> arrGlobalCodes, Context context) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Inserts the whole list in one bulk call; a failure is only printed.
            nobelDBHandler.insertGlobalCodesBulk(arrGlobalCodes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Get rates count
     *
     * @param context
     * @return
     */
    public static int getRatesCount(Context context) {
        // Same pattern as getAccessNumbersCount: the count of all rates, or -1 on failure, with
        // the cursor closed in finally.
        Cursor cursor = null;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            cursor = nobelDBHandler.getAllRates();
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return -1;
    }

    /**
     * Delete all rates
     *
     * @param context
     */
    public static void deleteAllRates(Context context) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Removes every stored rate; saveRates below refills the table.
            nobelDBHandler.deleteAllRates();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Save rates
     *
     * @param arrRatesData
     * @param context
     */
    public static void saveRates(CallingCardRate[] arrRatesData, Context context) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // The integration CallingCardRate array is inserted in one bulk call.
            nobelDBHandler.insertRatesBulk(arrRatesData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Get rate by number
     *
     * @param context
     * @param number
     * @return
     */
    public static Rate getRateByNumber(Context context, String number) {
        Rate rate = null;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Returns null when the lookup throws; the matching rule for the number lives in
            // DBHelper.getRateByNumber.
            rate = nobelDBHandler.getRateByNumber(number);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return rate;
    }

    /**
     * This method will get the first Talkzilla contact from DB by ContactId
     *
     * @param contactId
     * @return
     */
    public static PhoneNumber getTalkzillaContact(Context context, String contactId) {
        PhoneNumber phoneNum = null;
        Cursor cur = null;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            cur = nobelDBHandler.getTalkzillaContactByContactId(contactId);
            // An if, not a loop: only the first matching row is used, and null is returned when
            // there is none.
            if (cur != null && cur.moveToNext()) {
                phoneNum = new PhoneNumber();
                phoneNum.setPhoneNumber(cur.getString(cur.getColumnIndexOrThrow("number")));
                phoneNum.setContactId(cur.getLong(cur.getColumnIndexOrThrow("contact_id")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
        return phoneNum;
    }

    /**
     * This method will get all the Talkzilla contacts from DB
     *
     * @param context
     * @return
     */
    public static List<PhoneNumber> getTalkzillaContacts(Context context) {
        List<PhoneNumber> arrData = null;
        Cursor cur = null;
        try {
            // Created first in the try, so the result is a list, possibly empty, rather than null.
            arrData = new ArrayList<PhoneNumber>();
            nobelDBHandler = Utility.getDbHelper(context);
            cur = nobelDBHandler.getAllTalkzillaContacts();
            while (cur != null && cur.moveToNext()) {
                PhoneNumber phoneNum = new PhoneNumber();
                phoneNum.setPhoneNumber(cur.getString(cur.getColumnIndexOrThrow("number")));
                phoneNum.setContactId(cur.getLong(cur.getColumnIndexOrThrow("contact_id")));
                arrData.add(phoneNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
        return arrData;
    }

    /**
     * This method will get all the saved Native contacts from DB
     *
     * @param context
     * @return
     */
    public static List<PhoneNumber> getSavedNativeContacts(Context context) {
        List<PhoneNumber> arrData = null;
        Cursor cur = null;
        try {
            // Unlike getTalkzillaContacts, these rows also carry the contact name.
            // getAllModifiedNativeNumbers compares device numbers against this list.
            arrData = new ArrayList<PhoneNumber>();
            nobelDBHandler = Utility.getDbHelper(context);
            cur = nobelDBHandler.getAllSavedNativeContacts();
            while (cur != null && cur.moveToNext()) {
                PhoneNumber phoneNum = new PhoneNumber();
                phoneNum.setContactName(cur.getString(cur.getColumnIndexOrThrow("contact_name")));
                phoneNum.setPhoneNumber(cur.getString(cur.getColumnIndexOrThrow("number")));
                phoneNum.setContactId(cur.getLong(cur.getColumnIndexOrThrow("contact_id")));
                arrData.add(phoneNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
        return arrData;
    }

    /**
     * Insert a contact into invited
     *
     * @param context
     * @param contactId
     * @return
     */
    public static long insertInvitation(Context context, String contactId) {
        long id = 0;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Returns the new row id, or 0 if the insert throws.
            id = nobelDBHandler.insertInvite(contactId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
        return id;
    }

    /**
     * Check if a contact has been already invited
     *
     * @param context
     * @param contactId
     * @return
     */
    public static boolean isInvited(Context context, String contactId) {
        Cursor cur = null;
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            cur = nobelDBHandler.getInvitedContactByContactId(contactId);
            // True when at least one invited row exists for the id. The finally block still closes
            // the cursor after this value is computed, and an exception gives false.
            return cur != null && cur.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }

        return false;
    }

    /**
     * Delete all Talkzilla contacts
     *
     * @param context
     */
    public static void deleteAllTalkzillaContacts(Context context) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Removes every stored contact of this kind; saveTalkzillaContacts refills them.
            nobelDBHandler.deleteAllTalkzillaContacts();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * This will save the list of Talkzilla contacts into the database
     *
     * @param arrContactData
     * @param context
     */
    public static void saveTalkzillaContacts(List<PhoneNumber> arrContactData, Context context) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Inserts the list in one bulk call; a failure is only printed.
            nobelDBHandler.insertTalkzillaContactsBulk(arrContactData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * This method will delete all the Native contacts in the DB
     *
     * @param context
     */
    public static void deleteAllNativeContacts(Context context) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Clears the saved native contacts that getSavedNativeContacts reads and
            // saveNativeContacts writes.
            nobelDBHandler.deleteAllNativeContacts();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * This method will get list of all numbers in the phone
     *
     * @param context
     * @return
     */
    public static List<PhoneNumber> getAllNativeNumbers(Context context) {
        AppLog.i(TAG, "getAllNativeNumbers()==>");
        // Created before the query, so a failed or null query result still yields an empty list
        // instead of null.
        List<PhoneNumber> numbers = new ArrayList<PhoneNumber>();
        Cursor c = null;
        try {
            // Reads every phone row on the device with no selection or sort order, so a contact
            // with several numbers contributes several entries.
            c = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.CONTACT_ID, Phone.DISPLAY_NAME}, null, null, null);
            while (c.moveToNext()) {
                PhoneNumber phoneNum = new PhoneNumber();
                phoneNum.setContactName(c.getString(c.getColumnIndex(Phone.DISPLAY_NAME)));
                // Each number is reduced with AppUtils.getDigits before storing, which makes the
                // values comparable with the saved native contacts.
                phoneNum.setPhoneNumber(AppUtils.getDigits(c.getString(c.getColumnIndex(Phone.NUMBER))));
                phoneNum.setContactId(c.getLong(c.getColumnIndex(Phone.CONTACT_ID)));
                numbers.add(phoneNum);
            }
            AppLog.d(TAG, "##### all native phones size = " + numbers.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return numbers;
    }

    /**
     * This method will get list of NEW numbers in the phone, it returns the numbers which are not in
     * our Contacts table in DB
     *
     * @param context
     * @return
     */
    public static List<PhoneNumber> getAllModifiedNativeNumbers(Context context) {
        AppLog.i(TAG, "getNativeNumbers()==>");
        List<PhoneNumber> numbers = new ArrayList<PhoneNumber>();
        Cursor c = null;
        try {
            // Same unfiltered device query as getAllNativeNumbers, producing the same bean values
            // before the saved contacts are subtracted.
            c = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.CONTACT_ID, Phone.DISPLAY_NAME}, null, null, null);
            while (c.moveToNext()) {
                PhoneNumber phoneNum = new PhoneNumber();
                phoneNum.setContactName(c.getString(c.getColumnIndex(Phone.DISPLAY_NAME)));
                phoneNum.setPhoneNumber(AppUtils.getDigits(c.getString(c.getColumnIndex(Phone.NUMBER))));
                phoneNum.setContactId(c.getLong(c.getColumnIndex(Phone.CONTACT_ID)));
                numbers.add(phoneNum);
            }
            AppLog.d(TAG, "##### all native phones size = " + numbers.size());
            // Loaded after the device numbers have been read; if this step throws, the catch
            // returns the full unfiltered device list.
            List<PhoneNumber> savedNative = getSavedNativeContacts(context);
            AppLog.d(TAG, "##### all saved native phones size = " + savedNative.size());
            // removeAll uses PhoneNumber.equals and removes every equal element, duplicates
            // included. For example, five device entries of which three equal saved ones leave
            // two.
            numbers.removeAll(savedNative);
            AppLog.d(TAG, "##### all not saved native phones size = " + numbers.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return numbers;
    }

    /**
     * Get native numbers by contact id
     *
     * @param context
     * @param contactId
     * @return
     */
    public static List<PhoneNumber> getNativeNumbersByContactId(Context context, String contactId) {
        AppLog.i(TAG, "getNativeNumbersByContactId()==>");
        List<PhoneNumber> numbers = new ArrayList<PhoneNumber>();
        Cursor c = null;
        try {
            // Only numbers for the given contact id are read, with the super-primary (default)
            // number sorted first.
            c = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, Phone.CONTACT_ID + " = ? ", new String[]{contactId},
                    Phone.IS_SUPER_PRIMARY + " DESC");
            while (c.moveToNext()) {
                PhoneNumber phoneNum = new PhoneNumber();
                phoneNum.setPhoneNumber(AppUtils.getDigits(c.getString(c.getColumnIndex(Phone.NUMBER))));
                numbers.add(phoneNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return numbers;
    }

    /**
     * Get contact id by phone number
     *
     * @param context
     * @param phoneNumber
     * @return
     */
    public static String getContactIdByPhoneNumber(Context context, String phoneNumber) {
        AppLog.i(TAG, "getContactIdByPhoneNumber()==>");
        String contactId = null;
        Cursor c = null;
        // Keeps only the last nine characters when there are at least nine, for example
        // "+441234567890" becomes "234567890"; shorter numbers are used whole.
        if (phoneNumber != null && phoneNumber.length() >= 9) {
            phoneNumber = phoneNumber.substring(phoneNumber.length() - 9);
        }
        AppLog.d(TAG, "##### truncated num = " + phoneNumber);
        try {
            c = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.CONTACT_ID},
                    "replace(replace(" + Phone.NUMBER + ", ' ', ''), '-', '') like ?", new String[]{"%" + phoneNumber}, null);
            // Only the first matching row is used, in whatever order the provider returns rows.
            if (c.moveToNext()) {
                contactId = c.getString(c.getColumnIndex(Phone.CONTACT_ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return contactId;
    }

    /**
     * Get contact name by contact id
     *
     * @param context
     * @param contactId
     * @return
     */
    public static String getContactNameByContactId(Context context, String contactId) {
        AppLog.i(TAG, "getContactNameByContactId()==>");
        String name = null;
        Cursor c = null;
        try {
            // Looks the name up in the aggregate Contacts table by its _ID rather than in the
            // phone data rows.
            c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                    ContactsContract.Contacts._ID + " = ? ", new String[]{contactId}, null);
            if (c.moveToNext()) {
                name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return name;
    }

    /**
     * Get contact avatar id by contact id
     *
     * @param context
     * @param contactId
     * @return
     */
    public static Long getContactAvatarByContactId(Context context, String contactId) {
        AppLog.i(TAG, "getContactAvatarByContactId()==>");
        Long avatarId = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.PHOTO_ID},
                    ContactsContract.Contacts._ID + " = ? ", new String[]{contactId}, null);
            if (c.moveToNext()) {
                // Returns the PHOTO_ID of the first matching contact, or null when no row matches
                // or the query throws.
                avatarId = c.getLong(c.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return avatarId;
    }

    /**
     * Get email address by contact id
     *
     * @param context
     * @param contactId
     * @return
     */
    public static String getEmailAddressByContactId(Context context, String contactId) {
        AppLog.i(TAG, "getEmailAddressByContactId()==>");
        String name = null;
        Cursor c = null;
        try {
            // A null projection fetches every email column. The variable name holds the address,
            // and only the first row's DATA value is returned.
            c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
            if (c.moveToNext()) {
                name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return name;
    }

    /**
     * This will save the list of native contacts into the database
     *
     * @param arrContactData
     * @param context
     */
    public static void saveNativeContacts(List<PhoneNumber> arrContactData, Context context) {
        try {
            nobelDBHandler = Utility.getDbHelper(context);
            // Saves the device numbers in one bulk call; these are the rows that
            // getSavedNativeContacts reads back and getAllModifiedNativeNumbers subtracts.
            nobelDBHandler.insertNativeContactsBulk(arrContactData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }
}
