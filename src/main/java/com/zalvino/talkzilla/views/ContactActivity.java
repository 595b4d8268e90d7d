/*
 * Shows one device contact: its name on two lines, a scaled avatar, a mark and invite state that
 * depend on the contact lookups in Utility, and a nested fragment that lists the contact's phone
 * numbers through a CursorLoader. The activity and the static nested fragment share state through
 * static fields. The activity sets mContactId, mContactName, mPhotoId and mCurrentUser, and the
 * fragment reads them for its query and its call intents. The fragment writes mFirstPhoneNumber
 * and the favorite star, which saveContact and the SMS invite then use. Invites go to SMS or email
 * screens, or to Facebook, where picked friends' ids are sent with the session token in a
 * background PUT. Tapping a number starts CallActivity, after a Wi-Fi or local-access choice when
 * the user allows local calls and a network is up.
 */
package com.zalvino.talkzilla.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.zalvino.phone.integration.FacebookInvite;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.Favorite;
import com.zalvino.talkzilla.beans.PhoneNumber;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.CallController;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.Country;
import com.zalvino.talkzilla.utils.MySherlockListFragment;
import com.zalvino.talkzilla.utils.Utility;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The key constants name Intent extras that this activity and its fragment put for the invite and
 * call screens. EDIT_CONTACT_REQUEST is the request code for the contacts editor; onActivityResult
 * hands it, like every code except PICK_FRIENDS_ACTIVITY, to the active Facebook session.
 */
public class ContactActivity extends SherlockFragmentActivity implements View.OnClickListener {
    public static final String TAG = "ContactActivity";
    public static final String CONTACT_ID_KEY = "CONTACT_ID_KEY";
    public static final String PHONE_NUMBER_KEY = "PHONE_NUMBER_KEY";
    public static final String PHONE_TYPE_KEY = "PHONE_TYPE_KEY";
    public static final int EDIT_CONTACT_REQUEST = 1;

    /**
     * These fields are static so the static nested fragment, which holds no reference to them
     * otherwise, can read the contact and user that this activity loaded; a newer ContactActivity
     * instance overwrites them.
     */
    public static User mCurrentUser;
    public static String mContactId;
    public static String mContactName;
    /**
     * onCreate reads this with getLong, which gives 0 when the extra is absent, and
     * updateContactDetails then replaces it with the looked-up photo id, which may be null, as the
     * check before getPhotoBitmap allows.
     */
    private static Long mPhotoId;
    /**
     * Raw text of the first phone row the loader returned; null before the load finishes or when
     * the contact has no numbers. saveContact reduces it to digits as the favorite key, and the
     * SMS invite receives it unchanged.
     */
    private static String mFirstPhoneNumber;
    /**
     * Title bar view holding the favorite star and the edit button, docked at the right of the
     * action bar.
     */
    public static View mCustomView;
    public TextView mContactName1View;
    public TextView mContactName2View;
    public Button mInviteButton;
    public ImageView mAvatar;
    public ImageView mMarkTzUser;
    public ImageView mAlreadyInvitedImg;
    public TextView mAlreadyInvitedTxt;
    public ImageButton mAddFavoriteButton;
    public View mAddFavoriteDivider;
    public ImageButton mEditContact;

    /**
     * Registered in onCreate for the logout action; its onReceive simply finishes this screen.
     */
    private BroadcastReceiver mLogoutReceiver;
    /**
     * Kept so onDestroy can dismiss the Facebook invite progress dialog if the activity ends while
     * the request is still running.
     */
    private ProgressDialog mInviteDialog;
    /**
     * Set in onDestroy and read by the invite task's onPostExecute, which then skips its error
     * alert.
     */
    private boolean mDestroyed;

    /**
     * Three entries built by loadInviteOptions; the invite dialog switches on each entry's val (0
     * SMS, 1 email, 2 Facebook), not on its position in the list.
     */
    private InviteFriendActivity.InviteOption[] inviteOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_details);

        // Any broadcast carrying this action finishes the screen, so contact details do not remain
        // open after logout.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalvino.talkzilla.ACTION_LOGOUT");
        mLogoutReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.d(TAG, "Logout in progress");
                finish();
            }
        };
        registerReceiver(mLogoutReceiver, intentFilter);

        // Below API level 14 the compatibility action bar and its split bar get explicit
        // background colours here.
        if (android.os.Build.VERSION.SDK_INT < 14) {
            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF0099CB));
            this.getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xFF007297));
        }

        // The name and photo id read from the extras are replaced right away by
        // updateContactDetails, which looks both up again from the contact id.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mContactId = extras.getString(CONTACT_ID_KEY);
            mContactName = extras.getString("CONTACT_NAME_KEY");
            mPhotoId = extras.getLong("CONTACT_PHOTO_ID_KEY");
        }
        mInviteButton = (Button) findViewById(R.id.invite_button);
        mInviteButton.setOnClickListener(this);
        mAvatar = (ImageView) findViewById(R.id.avatar);
        mMarkTzUser = (ImageView) findViewById(R.id.avatar_tz);
        mAlreadyInvitedImg = (ImageView) findViewById(R.id.ic_already_invited);
        mAlreadyInvitedTxt = (TextView) findViewById(R.id.txt_already_invited);
        mContactName1View = (TextView) findViewById(R.id.contact_name1);
        mContactName2View = (TextView) findViewById(R.id.contact_name2);
        // Must run after the views above are found, because it writes the name lines and the
        // avatar image.
        updateContactDetails();

        // The small mark over the avatar shows only when Utility.getTalkzillaContact returns a
        // number for this contact id.
        PhoneNumber talkzillaContact = Utility.getTalkzillaContact(this, mContactId);
        if (talkzillaContact != null) {
            mMarkTzUser.setVisibility(View.VISIBLE);
        } else {
            mMarkTzUser.setVisibility(View.GONE);
        }

        updateInviteComponents();

        // The favorite star must exist before the phones load, because setMyListAdapter in the
        // fragment sets its image through the host activity. The fragment is added further down,
        // and its load finishes later still.
        mCustomView = getLayoutInflater().inflate(R.layout.contact_title_bar, null);
        mAddFavoriteButton = (ImageButton) mCustomView.findViewById(R.id.add_favorite_button);
        mAddFavoriteButton.setOnClickListener(this);
        mAddFavoriteDivider = mCustomView.findViewById(R.id.add_favorite_divider);
        mEditContact = (ImageButton) mCustomView.findViewById(R.id.edit_contact_button);
        mEditContact.setOnClickListener(this);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(Gravity.RIGHT));
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // mCurrentUser later decides whether tapping a number offers the call-through choice. When
        // the service is not running, the static field keeps whatever value it already held.
        if (WoowTalkService.GetService() != null)
            mCurrentUser = WoowTalkService.GetService().getCurrentUser();

        loadInviteOptions();

        // A fragment is added only when the container is empty. After recreation the fragment
        // manager restores the earlier one from saved state, unless onSaveInstanceState dropped
        // that state.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.contact_view) == null) {
            PhonesLoaderListFragment list = new PhonesLoaderListFragment();
            FragmentTransaction ft = fm.beginTransaction();
            // Add the phones list fragment to the "contact_view" container.
            ft.add(R.id.contact_view, list);
            ft.commit();
        }
        setTitle(R.string.contact_title);
    }

    /**
     * Reloads the name and photo from the contacts data by mContactId, so edits made in the
     * contacts editor appear when onResume calls this again.
     */
    private void updateContactDetails() {
        mContactName = Utility.getContactNameByContactId(this, mContactId);
        // The name is split at its first space: "Ann Marie Lee" shows "Ann" on the first line and
        // "Marie Lee" on the second. A null or empty name leaves both views unchanged.
        if (!TextUtils.isEmpty(mContactName)) {
            int firstSpacePosition = mContactName.indexOf(" ");
            if (firstSpacePosition != -1) {
                mContactName1View.setText(mContactName.substring(0, firstSpacePosition));
                mContactName2View.setText(mContactName.substring(firstSpacePosition + 1));
            } else {
                // do not put space between contact name so we show it on one line on the UI
                mContactName1View.setText(mContactName);
                mContactName2View.setText("");
            }
        }

        mPhotoId = Utility.getContactAvatarByContactId(this, mContactId);

        // Every photo is scaled to the intrinsic width and height of the avatar_big drawable, so
        // all avatars fill the same frame. With no bitmap, the layout's own image stays in place.
        Bitmap avatar = AppUtils.getPhotoBitmap(this, mPhotoId != null ? mPhotoId.toString() : null);

        if (avatar != null) {
            int bigAvatarWidth = getResources().getDrawable(R.drawable.avatar_big).getIntrinsicWidth();
            int bigAvatarHeight = getResources().getDrawable(R.drawable.avatar_big).getIntrinsicHeight();

            mAvatar.setImageBitmap(Bitmap.createScaledBitmap(avatar, bigAvatarWidth, bigAvatarHeight, true));
        }

    }

    /**
     * The invite button shows only for a contact that is neither recorded as invited nor found by
     * getTalkzillaContact; otherwise the already-invited icon and text take its place. onResume
     * reruns this, so an invite sent from another screen hides the button on return.
     */
    private void updateInviteComponents() {

        if (!Utility.isInvited(this, mContactId) && Utility.getTalkzillaContact(this, mContactId) == null) {
            mInviteButton.setVisibility(View.VISIBLE);
            mAlreadyInvitedImg.setVisibility(View.GONE);
            mAlreadyInvitedTxt.setVisibility(View.GONE);
        } else {
            mInviteButton.setVisibility(View.GONE);
            mAlreadyInvitedImg.setVisibility(View.VISIBLE);
            mAlreadyInvitedTxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Below API 14 the support library's saved fragment state is removed. After recreation the
        // container is then empty, and onCreate adds a new phones list that loads its data again.
        if (android.os.Build.VERSION.SDK_INT < 14) {
            outState.remove("android:support:fragments");
        }
    }

    /**
     * The analytics session is opened in onStart and closed in onStop, so it covers each period
     * when the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the dialog is dismissed so that an invite task finishing later
        // finds it and shows no alert on the closing window.
        mDestroyed = true;
        if (mInviteDialog != null) {
            mInviteDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The refresh also runs on the first resume, right after onCreate has already done the same
     * work. It matters when returning from the contacts editor or an invite screen.
     */
    @Override
    protected void onResume() {
        updateContactDetails();
        updateInviteComponents();
        super.onResume();
    }

    /**
     * Adds the contact's first number to the favorites, or removes it if it is already there.
     */
    private void saveContact() {
        // The number is reduced to its digits before validation and lookup, the form the contacts
        // list stores, for example "+1 555-123-4567" becomes "15551234567". A null first number
        // is treated as empty and produces the "field can not be empty" alert.
        String num = mFirstPhoneNumber != null ? AppUtils.getDigits(mFirstPhoneNumber) : "";

        if (TextUtils.isEmpty(num)) {
            AlertDialog alert = AppUtils.getAlertDialog(this, R.string.alert,
                    0, getString(R.string.field_can_not_be_empty, getString(R.string.add_contact_phone_number)));
            alert.show();

        } else if (!Country.isValidPhoneNumber(num)) {
            AlertDialog alert = AppUtils.getAlertDialog(this, R.string.alert, 0,
                    R.string.invalid_phone_number);
            alert.show();
        } else {
            // The star reflects the result: it is cleared after a favorite stored under the number
            // is deleted, and filled after a new one is inserted. setMyListAdapter checks the same
            // digit key to set the star on load.
            if (Utility.getFavouriteByNumber(ContactActivity.this, num) != null) {
                Favorite fav = Utility.getFavouriteByNumber(ContactActivity.this, num);
                if (fav != null) {
                    Utility.deleteFavorite(ContactActivity.this, fav);
                    Toast.makeText(this,
                            getString(R.string.contact_removed_from_favorites, mContactName),
                            Toast.LENGTH_LONG).show();
                    mAddFavoriteButton.setImageResource(R.drawable.ic_menu_star);
                }
            } else {
                // Create new Favorite
                Favorite favorite = new Favorite();
                // A contact id that is not a whole number, null included, makes parseInt throw
                // NumberFormatException. The favorite then keeps its default contact id and is
                // still saved.
                try {
                    favorite.setContactId(Integer.parseInt(mContactId));
                } catch (NumberFormatException nfe) {
                }
                // The whole display name goes into the first name with an empty last name; it is
                // not split at a space as on screen.
                favorite.setFirstName(mContactName);
                favorite.setLastName("");
                favorite.setPhoneNumber(num);
                favorite.setAvatarResourceId(mPhotoId);
                // The row id returned by the insert is narrowed to int to fit the bean's id.
                long id = Utility.insertFavorite(ContactActivity.this, favorite);
                favorite.setId((int) id);

                Toast.makeText(this,
                        getString(R.string.contact_added_to_favorites, mContactName),
                        Toast.LENGTH_LONG).show();
                mAddFavoriteButton.setImageResource(R.drawable.ic_menu_star_selected);

            }
        }

    }

    // Variables for invite via  Facebook
    private static final int PICK_FRIENDS_ACTIVITY = 2;

    /**
     * Builds the invite choices in the order the dialog lists them. The second argument is the val
     * that the dialog's switch dispatches on, so the entries could be reordered, but each val must
     * keep its meaning.
     */
    private void loadInviteOptions() {
        inviteOptions = new InviteFriendActivity.InviteOption[3];
        inviteOptions[0] = new InviteFriendActivity.InviteOption(getString(R.string.invite_via_sms), 0, getResources().getDrawable(R.drawable.ic_invite_sms));
        inviteOptions[1] = new InviteFriendActivity.InviteOption(getString(R.string.invite_via_email), 1, getResources().getDrawable(R.drawable.ic_invite_email));
        inviteOptions[2] = new InviteFriendActivity.InviteOption(getString(R.string.invite_via_facebook), 2, getResources().getDrawable(R.drawable.ic_invite_facebook));
    }

    /**
     * Request codes other than the friend picker are passed to the active session, if there is
     * one. This includes EDIT_CONTACT_REQUEST and the login started by Session.openActiveSession.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICK_FRIENDS_ACTIVITY:
                // The picker's resultCode does not stop the flow. A cancelled pick leaves the
                // selection that startPickActivity cleared to null, and that empty list makes
                // doSendInvite show the no-friend alert.
                List<String> selectedFriendsList = getSelectedFriends(resultCode);
                doSendInvite(selectedFriendsList);
                break;
            default:
                if (Session.getActiveSession() != null)
                    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Handles the three views that register this activity as their listener: the invite button,
     * the favorite star and the edit button.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.invite_button:
                // Single-choice dialog with nothing preselected (-1); a tap acts at once, and the
                // dialog is then dismissed whichever option was chosen.
                ListAdapter adapter = new InviteFriendActivity.InviteOptionAdapter(this, inviteOptions);
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(getString(R.string.invite_to_talkzilla_title, mContactName));
                ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int selectedVal = inviteOptions[which].val;
                        switch (selectedVal) {
                            case 0:
                                FlurryAgent.logEvent("SendInviteContactSMS");
                                Intent intent = new Intent(ContactActivity.this, InviteSMSActivity.class);
                                intent.putExtra(CONTACT_ID_KEY, mContactId);
                                // The first number is passed raw, not reduced to digits, and is
                                // still null if the phones loader has not yet returned a row.
                                intent.putExtra(PHONE_NUMBER_KEY, mFirstPhoneNumber);
                                startActivity(intent);
                                break;
                            case 1:
                                FlurryAgent.logEvent("SendInviteContactEmail");
                                Intent intent2 = new Intent(ContactActivity.this, InviteEmailActivity.class);
                                // The email address is looked up by contact id at the moment of
                                // the tap, so an address added in the editor is picked up.
                                intent2.putExtra("EMAIL_ADDRESS_KEY", Utility.getEmailAddressByContactId(ContactActivity.this, mContactId));
                                startActivity(intent2);
                                break;
                            case 2:
                                // An open session goes straight to the picker. Otherwise login is
                                // opened with its UI allowed, and the callback starts the picker
                                // only once the session reports opened, so a login that does not
                                // open does nothing further.
                                if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
                                    startPickActivity();
                                } else {
                                    Session.openActiveSession(ContactActivity.this, true, new Session.StatusCallback() {

                                        @Override
                                        public void call(Session session, SessionState state, Exception exception) {
                                            if (session.isOpened()) {
                                                startPickActivity();
                                            }
                                        }
                                    });
                                }
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                ad.show();
                break;
            case R.id.add_favorite_button:
                saveContact();
                break;

            // Opens the system contacts editor on this contact's URI; with no id, nothing starts.
            // Coming back runs onResume, which reloads the name and photo.
            case R.id.edit_contact_button:
                Intent myIntent = new Intent(Intent.ACTION_EDIT);
                if (!TextUtils.isEmpty(mContactId)) {
                    Uri uri = ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI, Long.parseLong(mContactId));
                    myIntent.setData(uri);
                    startActivityForResult(myIntent, EDIT_CONTACT_REQUEST);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a list of the picked friends' Graph user ids, in the order the collection gives them.
     */
    private List<String> getSelectedFriends(int resultCode) {
        List<String> selectedFriendsList;
        selectedFriendsList = new ArrayList<String>();
        // The picker hands its selection over through DialerApplication rather than through the
        // result Intent.
        DialerApplication application = (DialerApplication) getApplication();
        Collection<GraphUser> selectedFriends = application.getSelectedUsers();
        // Only the friends' ids are collected. A null or empty selection yields an empty list,
        // which doSendInvite rejects with an alert.
        if (selectedFriends != null && selectedFriends.size() > 0) {
            Iterator<GraphUser> friendsIterator = selectedFriends.iterator();
            while (friendsIterator.hasNext()) {
                GraphUser user = friendsIterator.next();
                selectedFriendsList.add(user.getId());
            }
        }
        return selectedFriendsList;
    }

    /**
     * Checks run in order: an empty friend list, then a missing session or empty access token.
     * Each ends with its own alert, and no request is made. Without an application instance
     * nothing is sent and no message shows.
     */
    private void doSendInvite(final List<String> friends) {
        if (friends == null || friends.size() == 0) {
            AlertDialog alert = AppUtils.getAlertDialog(ContactActivity.this, R.string.alert,
                    R.drawable.icon_alert, R.string.invite_facebook_no_friend_selected);
            alert.show();
            return;
        }

        if (Session.getActiveSession() == null || TextUtils.isEmpty(Session.getActiveSession().getAccessToken())) {
            AlertDialog alert = AppUtils.getAlertDialog(ContactActivity.this, R.string.alert,
                    R.drawable.icon_alert, R.string.invite_facebook_not_logged_in);
            alert.show();
            return;
        }

        if (DialerApplication.getInstance() != null) {
            // The indeterminate dialog is held both in mInviteDialog, for onDestroy, and in the
            // final local pd, which the task dismisses when it ends.
            final ProgressDialog pd = mInviteDialog = ProgressDialog.show(ContactActivity.this, "",
                    getResources().getText(R.string.invite_facebook_in_progress), true);

            new AsyncTask<Void, Void, Void>() {

                // Written in doInBackground and read in onPostExecute, which runs on the UI thread
                // after the background work has finished.
                private boolean exceptionOccured;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Void param) {
                    // The dialog is dismissed in every outcome. The error alert is skipped once
                    // the activity has been destroyed; success is only logged.
                    pd.dismiss();
                    if (exceptionOccured) {
                        if (!mDestroyed) {
                            AlertDialog alert = AppUtils.getAlertDialog(ContactActivity.this, R.string.alert,
                                    R.drawable.icon_alert, getString(R.string.invite_facebook_error));
                            alert.show();
                        }
                    } else
                        AppLog.d(TAG, "All ok with sending invite.");
                }

                @Override
                protected void onCancelled() {
                }

                @Override
                protected Void doInBackground(Void... params) {
                    FlurryAgent.logEvent("SendInviteContactFB");
                    try {
                        // The target URL is the server's invite URL with the stored username
                        // appended as is; no separator is added here.
                        URL sendInviteURL = new URL(DialerApplication.getInstance().getFacebookInviteURL() + AppUtils.getUsernameFromPrefs());
                        AppLog.d(TAG, "###### URL PUT = " + sendInviteURL);

                        FacebookInvite invite = new FacebookInvite();
                        invite.setFriends(friends);
                        invite.setAccessToken(Session.getActiveSession().getAccessToken());

                        // A blocking Graph request for "me" supplies the sender's Facebook id;
                        // waiting on it is possible because doInBackground runs off the UI thread.
                        Request request = Request.newGraphPathRequest(Session.getActiveSession(), "me", null);
                        Response response = Request.executeAndWait(request);
                        invite.setUserId(response.getGraphObjectAs(GraphUser.class).getId());
                        Object responseObj = RESTfullClient.getClient()
                                .PUT(invite, sendInviteURL, FacebookInvite.class);

                        // A reply that is a FacebookInvite carrying field errors or an error
                        // message is turned into an exception, so it takes the same path as a
                        // network failure. A null reply or one of another type counts as success.
                        if (responseObj != null && responseObj instanceof FacebookInvite) {
                            invite = (FacebookInvite) responseObj;
                            if (invite.getFieldErrors() != null || invite.getErrorMessage() != null)
                                throw new AppException(getResources().getString(R.string.invite_facebook_error));
                        }
                    } catch (Exception e) {
                        // Any exception from building the URL, the Graph call or the PUT ends up
                        // here. onPostExecute then shows the error alert.
                        exceptionOccured = true;
                        AppLog.e(TAG, "", e);
                    }
                    return null;
                }
            }.execute();
        }
    }

    private void startPickActivity() {
        DialerApplication application = (DialerApplication) getApplication();
        // Clears any earlier selection before opening the picker, so getSelectedFriends sees only
        // this pick, or nothing if the pick is cancelled.
        application.setSelectedUsers(null);

        Intent i = new Intent(this, PickFriendsActivity.class);
        PickFriendsActivity.populateParameters(i, null, true, true);
        startActivityForResult(i, PICK_FRIENDS_ACTIVITY);
    }

    // // Contact Phones Loader List fragment // //

    /**
     * A list fragment showing the phone numbers of the current contact.
     */
    public static class PhonesLoaderListFragment extends MySherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Replaced by a new adapter on every load, because the rows are copied into a fresh
         * childData list each time.
         */
        private MyListAdapter mAdapter;
        /**
         * One map per phone row, holding the number and type strings in cursor order, matching the
         * adapter's rows. It is null until the first load, and onListItemClick ignores taps until
         * then.
         */
        private List<Map<String, Object>> childData;
        /**
         * Two entries with val 0 for internet and 1 for local access; the call-through dialog
         * switches on these values.
         */
        InviteFriendActivity.InviteOption[] callOptions;

        /**
         * Only the number and type columns are queried; setMyListAdapter reads them by name with
         * getColumnIndexOrThrow.
         */
        static final String[] PHONES_SUMMARY_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
        };

        /**
         * Mandatory empty constructor for the fragment manager to instantiate the
         * fragment (e.g. upon screen orientation changes).
         */
        public PhonesLoaderListFragment() {
        }

        /**
         * Runs after the activity's onCreate has set the static mContactId, which onCreateLoader
         * needs when initLoader creates the loader.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setHasOptionsMenu(true);

            // Initialize the adapter with no data. It is replaced once the
            // LoaderManager delivers the phones to onLoadFinished.
            mAdapter = new MyListAdapter(getActivity(), null, R.layout.phone_entry,
                    new String[]{PHONE_NUMBER_KEY}, new int[]{R.id.text1, R.id.text2});

            // Start out with a progress indicator.
            setListAdapter(mAdapter);
            // The list stays hidden behind the fragment's progress view until onLoadFinished
            // reveals it.
            setListShown(false);

            // Prepare the loader. Either re-connect with an existing one, or start a new one.
            getLoaderManager().initLoader(0, null, this);

            // Call options are built after the loader is started, but before any row exists to be
            // tapped.
            loadCallOptions();

        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * After the superclass runs, every item is reported as handled by this fragment.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            super.onOptionsItemSelected(item);

            return true;
        }

        /**
         * Callback triggered when an Phone is selected
         */
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            AppLog.d(TAG, "Item clicked: " + id);
            if (childData != null) {
                // The position indexes childData directly, which works because the adapter's rows
                // are built from the same list in the same order.
                String phoneNumber = (String) childData.get(position).get(PHONE_NUMBER_KEY);
                Log.d(TAG, "phone number = " + phoneNumber);

                final Intent intent = new Intent(getActivity(), CallActivity.class);
                intent.putExtra(CONTACT_ID_KEY, mContactId);
                intent.putExtra("CONTACT_NAME_KEY", mContactName);
                // The number is sent as digits only, together with the contact name, photo id and
                // an outgoing call type. FLAG_ACTIVITY_CLEAR_TOP clears the activities above an
                // existing CallActivity in the task rather than stacking another.
                intent.putExtra("NUMBER_KEY", AppUtils.getDigits(phoneNumber));
                intent.putExtra("CONTACT_PHOTO_ID_KEY", mPhotoId);
                intent.putExtra("CALL_TYPE_KEY", CallController.CallType.OUTGOING);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // With no current user, or one without local phone calls, the call starts at once
                // with no call-through extra. With local calls and no network, only local access
                // is used. With a network, the user chooses.
                if (mCurrentUser != null && mCurrentUser.isLocalPhoneCalls()) {
                    boolean internetConnAvail = Utility.networkAvailable(getActivity());
                    if (!internetConnAvail) {
                        // only make the call using local access number 
                        intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.LOCAL_ACCESS);
                        startActivity(intent);
                    } else {
                        // intent is final so the dialog callback can add the chosen route to it
                        // and start the call later.
                        ListAdapter adapter = new InviteFriendActivity.InviteOptionAdapter(getActivity(), R.layout.call_through_option_row, callOptions);
                        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                        ad.setTitle(getString(R.string.call_through_options_popup_title, mContactName));
                        ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                int selectedVal = callOptions[which].val;
                                switch (selectedVal) {
                                    case 0:
                                        intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.WIFI);
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.LOCAL_ACCESS);
                                        startActivity(intent);
                                        break;
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                        ad.show();
                    }
                } else {
                    startActivity(intent);
                }
            }
        }

        /**
         * Entries use the adapter's two-line row layout, with a title and subtitle for each route.
         */
        private void loadCallOptions() {
            callOptions = new InviteFriendActivity.InviteOption[2];
            callOptions[0] = new InviteFriendActivity.InviteOption(getString(R.string.call_through_internet_option_title), getString(R.string.call_through_internet_option_subtitle), 0, getResources().getDrawable(R.drawable.ic_wifi));
            callOptions[1] = new InviteFriendActivity.InviteOption(getString(R.string.call_through_local_access_option_title), getString(R.string.call_through_local_access_option_subtitle), 1, getResources().getDrawable(R.drawable.ic_access_number));
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // This is called when a new Loader needs to be created. This
            // fragment only has one Loader, so we don't care about checking the
            // id. Here, we create and return a CursorLoader that will query
            // the ContactsProvider for the phones of the current contact.
            Uri baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // mContactId is bound as a selection argument. String.valueOf turns a null id into the
            // text "null", which matches no row, so the list is then empty.
            return new CursorLoader(getActivity(),
                    baseUri,
                    PHONES_SUMMARY_PROJECTION,
                    "contact_id" + "=?", new String[]{String.valueOf(mContactId)}, null);
        }

        /**
         * isResumed chooses an animated reveal for a visible fragment and an instant one
         * otherwise, for example when the load finishes before the fragment resumes.
         */
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Rebuild the list from the new cursor.
            setMyListAdapter(data);

            // The list should now be shown.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }

        /**
         * Nothing needs releasing: childData and the adapter hold strings copied out of the
         * cursor, so they stay valid after the loader closes it.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        /**
         * Copies each cursor row into a new childData list and rebuilds the adapter from it. The
         * first row also sets mFirstPhoneNumber and the star in the host activity's action bar.
         */
        protected void setMyListAdapter(Cursor data) {
            childData = new ArrayList<Map<String, Object>>();
            int size = childData.size();
            // With an empty cursor, the adapter is removed, so no row can be clicked and the first
            // number is cleared.
            if (data.getCount() == 0) {
                setListAdapter(null);
                mFirstPhoneNumber = null;
            } else {
                // A cursor delivered again, as to the list that a turned screen keeps, was read to
                // its end; it is read again from its first row.
                data.moveToPosition(-1);
                // Only the first row sets the first number and the star; later rows just add their
                // maps.
                boolean firstPhoneNumber = true;
                while (data != null && data.moveToNext()) {
                    Map<String, Object> curChildMap = new HashMap<String, Object>();
                    childData.add(curChildMap);

                    String num = data.getString(
                            data.getColumnIndexOrThrow(Phone.NUMBER));
                    if (firstPhoneNumber) {
                        // get the first phone number
                        mFirstPhoneNumber = num;
                        firstPhoneNumber = false;

                        // The number is reduced to its digits exactly as in saveContact, so the
                        // star matches the key the favorite was stored under.
                        if (Utility.getFavouriteByNumber(getActivity(), AppUtils.getDigits(mFirstPhoneNumber)) != null) {
                            ((ContactActivity) getActivity()).mAddFavoriteButton.setImageResource(R.drawable.ic_menu_star_selected);
                        } else {
                            ((ContactActivity) getActivity()).mAddFavoriteButton.setImageResource(R.drawable.ic_menu_star);
                        }
                    }

                    // The type is kept as the cursor's string form of the integer type code;
                    // bindView parses it back to choose the label.
                    curChildMap.put(PHONE_NUMBER_KEY, num);
                    curChildMap.put(PHONE_TYPE_KEY, data.getString(data.getColumnIndexOrThrow(Phone.TYPE)));
                }
                // The new list is passed to a new adapter rather than into the old one, whose data
                // reference stays as it was created.
                mAdapter = new MyListAdapter(getActivity(), childData, R.layout.phone_entry,
                        new String[]{PHONE_NUMBER_KEY}, new int[]{R.id.text1, R.id.text2});
                setListAdapter(mAdapter);
            }
        }

        /**
         * Caches a row's two text views in its tag, so getView looks them up only when it inflates
         * a new row.
         */
        static class ViewHolder {
            TextView text1;
            TextView text2;
        }

        /**
         * Extends SimpleAdapter but overrides the count, item, id and view methods, so rows are
         * filled by bindView rather than by the from and to mapping, which is stored but unused in
         * binding.
         */
        public class MyListAdapter extends SimpleAdapter {
            private String[] mChildFrom;

            private int[] mChildTo;

            private LayoutInflater mInflater;

            /**
             * May be null, as for the empty adapter created in onActivityCreated, in which case
             * getCount gives zero and no item is requested.
             */
            List<? extends Map<String, ?>> mChildData;

            /**
             * Layout resource used when creating the view of each row.
             */
            private int mChildLayout;

            public MyListAdapter(Context context,
                                 List<? extends Map<String, ?>> childData, int childLayout, String[] childFrom,
                                 int[] childTo) {
                super(context, childData, childLayout, childFrom, childTo);
                mChildData = childData;
                mChildFrom = childFrom;
                mChildTo = childTo;
                mChildLayout = childLayout;
                mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            @Override
            public int getCount() {
                return mChildData != null ? mChildData.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return mChildData.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The id is just the row position, which onListItemClick receives and logs.
                return position;
            }

            /**
             * Reuses a recycled row and its cached holder when one is given; otherwise it inflates
             * the child layout and stores a new holder in the row's tag.
             */
            @Override
            public View getView(int childPosition, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(mChildLayout, null);
                    holder = new ViewHolder();
                    holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                    holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                bindView(holder, mChildData.get(childPosition), mChildFrom, mChildTo, childPosition);
                return convertView;

            }

            /**
             * Binds the specified view to the specified data object and position in
             * the data set.
             *
             * @param data     The data object.
             * @param childPosition The position of the view in the list.
             */
            private void bindView(ViewHolder holder, Map<String, ?> data, String[] from, int[] to, int childPosition) {
                // gets the phone type
                String phoneType = "";
                // A row without a type leaves the label empty. Otherwise the stored code, for
                // example the string form of Phone.TYPE_MOBILE, is parsed and mapped by
                // Phone.getTypeLabelResource to the platform's label for that type.
                if (data.get(PHONE_TYPE_KEY) != null) {
                    int typeLabelResource = Phone.getTypeLabelResource(Integer.parseInt((String) data.get(PHONE_TYPE_KEY)));
                    phoneType = getString(typeLabelResource);
                }
                holder.text1.setText(phoneType);
                holder.text2.setText((String) data.get(PHONE_NUMBER_KEY));
            }

        }
    }

}
