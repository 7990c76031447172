/*
 * Decides when to ask for a store rating, a written remark or a share with friends, and shows that
 * request as a dialog. checkRatingPrompt reads the last saved action and its timestamp from the
 * default shared preferences. Once the delay for that action has passed, it shows a RatingDialog
 * whose MODE_DIALOG argument picks the layout and buttons. The button listeners call saveAction,
 * rateOnStore, shareApp or sendRemarkEmail. onStop stores a postponed state when the dialog closes
 * with no action saved.
 */
package com.bradalio.radio.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Rating dialog component.
 */
public class RatingDialog extends DialogFragment {

    /**
     * Delays are counted in days from the last saved action, and showRatingIfDue picks one by that
     * action. They are static and not final, so code in this package can change them for every
     * later check. This one applies after a store rating and leads to the share prompt.
     */
    static long ratingDelayDays = 14;
    /**
     * Applies after SEND_FRIEND_LATER and leads to the share prompt again.
     */
    static long friendLaterDelayDays = 5;
    /**
     * Applies after RATING_LATER and leads to the rating prompt again.
     */
    static long ratingLaterDelayDays = 5;
    /**
     * Applies when no action has been saved yet (NONE).
     */
    static long defaultDelayDays = 14;
    /**
     * Applies after REMARK_LATER or SEND_REMARK and leads to the rating prompt.
     */
    static long remarkDelayDays = 30;

    /**
     * Dialog mode type.
     */
    public enum DialogMode {
        /**
         * Rating dialog.
         */
        RATING,
        /**
         * Remark dialog.
         */
        REMARK,

        /**
         * Selects layout rating3, with share, later and no-thanks buttons.
         */
        SEND_FRIEND,
    }

    /**
     * Each state is stored by constant name under "ACTIVE_ACTION". A stored name that matches no
     * constant reads back as RATING_LATER, so renaming a constant moves existing users to the
     * rating-later delay.
     */
    enum ActionState {
        RATING,
        RATING_LATER,
        REMARK_LATER,
        REMARK_NO_THANKS,
        SEND_REMARK,
        SEND_FRIEND,
        SEND_FRIEND_LATER,
        SEND_FRIEND_NO_THANKS,
        /**
         * Read when nothing is stored yet, and handled only by the default branch of
         * showRatingIfDue.
         */
        NONE,
    }

    /**
     * Dialog mode.
     */
    DialogMode mode;

    /**
     * Dialog primary button.
     */
    Button primaryButton;
    /**
     * Dialog secondary button.
     */
    Button secondaryButton;
    /**
     * Dialog tertiary button.
     */
    Button tertiaryButton;
    /**
     * These three views are looked up only in REMARK mode and stay null in the other modes.
     */
    ImageButton sendRemarkButton;
    EditText remarkInput;
    RelativeLayout remarkLayout;
    /**
     * Set by saveAction on this instance only; onStop uses it to tell whether the user chose
     * anything.
     */
    private boolean actionTaken;
    /**
     * Loaded in onCreate; the listeners read it directly, so clicks rely on onCreate having run.
     */
    SharedPreferences preferences;
    /**
     * Each listener is built once per instance with a reference to this dialog; onCreateView
     * attaches only those for the current mode.
     */
    View.OnClickListener rateListener = new DialogDismissClickListener(this);
    View.OnClickListener closeListener = new DismissRatingListener(this);
    View.OnClickListener dislikeListener = new OpenRemarkDialogListener(this);
    View.OnClickListener writeRemarkListener = new ShowRemarkLayoutListener(this);
    View.OnClickListener remarkNoThanksListener = new RemarkNoThanksListener(this);
    View.OnClickListener sendFriendListener = new ShareFriendListener(this);
    View.OnClickListener friendLaterListener = new FriendLaterListener(this);
    View.OnClickListener friendNoThanksListener = new FriendNoThanksListener(this);
    View.OnClickListener sendRemarkListener = new SendRemarkListener(this);

    private static long readLastActiveTime(SharedPreferences prefs) {
        // -1 means no timestamp has been stored yet, which checkRatingPrompt treats as the first
        // check.
        return prefs.getLong("LAST_TIME_ACTIVE_ACTION", -1);
    }

    private static ActionState readAction(SharedPreferences prefs) {
        // A missing key reads as NONE.
        return parseAction(prefs.getString("ACTIVE_ACTION", ActionState.NONE.name()));
    }

    private static ActionState parseAction(String state) {
        try {
            // valueOf throws for an unknown or null name, and both cases map to RATING_LATER.
            return ActionState.valueOf(state);
        } catch (Exception e) {
            return ActionState.RATING_LATER;
        }
    }

    /**
     * Also sets actionTaken and refreshes LAST_TIME_ACTIVE_ACTION, so the next delay counts from
     * now. apply writes to disk in the background, but later reads of the same preferences see the
     * new values at once.
     */
    final void saveAction(SharedPreferences preferences, ActionState action) {
        Log.d("ISN_TAG", "saveAction: " + action.name());
        actionTaken = true;
        preferences.edit().putString("ACTIVE_ACTION", action.name()).apply();
        writeLastActiveTime(preferences);
    }

    private static void writeLastActiveTime(SharedPreferences preferences) {
        long currentTimeMillis = System.currentTimeMillis();
        Log.d("ISN_TAG", "refreshTimeLastRead: " + currentTimeMillis);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("LAST_TIME_ACTIVE_ACTION", currentTimeMillis);
        editor.apply();
    }

    /**
     * On the very first call, only the current time is stored and nothing is shown, so the first
     * prompt comes after more than defaultDelayDays. Later calls pass the saved action and time to
     * showRatingIfDue, and any exception there is printed and swallowed.
     */
    public static void checkRatingPrompt(FragmentActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final long lastTime = readLastActiveTime(prefs);
        if (lastTime == -1) {
            writeLastActiveTime(prefs);
        } else {
            ActionState action = readAction(prefs);
            try {
                showRatingIfDue(activity, action, lastTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: RATING_LATER saved 6 days ago gives 6 > 5, so the RATING dialog is shown; at
     * exactly 5 days the strict comparison shows nothing. Nothing is stored here; the shown dialog
     * saves the next state itself.
     */
    private static void showRatingIfDue(FragmentActivity activity, ActionState action, long lastActiveTime) {
        final long currentTimeMillis = System.currentTimeMillis();

        switch (action) {
            // After a rating, the next request is the share dialog, not another rating.
            case RATING:
                if ((currentTimeMillis - lastActiveTime) > TimeUnit.DAYS.toMillis(ratingDelayDays)) {
                    final FragmentManager fm = activity.getSupportFragmentManager();

                    RatingDialog dialogFragment = new RatingDialog();
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("MODE_DIALOG", DialogMode.SEND_FRIEND);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "RatingDialog2");
                }
                return;
            // Sharing and both no-thanks answers end prompting for good, so these states return at
            // once.
            case SEND_FRIEND:
                return;
            case RATING_LATER:
                if ((currentTimeMillis - lastActiveTime) > TimeUnit.DAYS.toMillis(ratingLaterDelayDays)) {
                    final FragmentManager fm = activity.getSupportFragmentManager();

                    RatingDialog dialogFragment = new RatingDialog();
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("MODE_DIALOG", DialogMode.RATING);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "RatingDialog");

                }
                return;
            case SEND_FRIEND_LATER:
                if ((currentTimeMillis - lastActiveTime) > TimeUnit.DAYS.toMillis(friendLaterDelayDays)) {
                    final FragmentManager fm = activity.getSupportFragmentManager();

                    RatingDialog dialogFragment = new RatingDialog();
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("MODE_DIALOG", DialogMode.SEND_FRIEND);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "RatingDialog2");
                }
                return;
            case REMARK_NO_THANKS:
            case SEND_FRIEND_NO_THANKS:
                return;
            // A postponed or sent remark leads to a new rating request after remarkDelayDays.
            case REMARK_LATER:
            case SEND_REMARK:
                if ((currentTimeMillis - lastActiveTime) > TimeUnit.DAYS.toMillis(remarkDelayDays)) {
                    final FragmentManager fm = activity.getSupportFragmentManager();

                    RatingDialog dialogFragment = new RatingDialog();
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("MODE_DIALOG", DialogMode.RATING);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "RatingDialog");
                }
                return;
            // Reached only by NONE, since every other constant has its own case.
            default:
                if ((currentTimeMillis - lastActiveTime) > TimeUnit.DAYS.toMillis(defaultDelayDays)) {
                    final FragmentManager fm = activity.getSupportFragmentManager();

                    RatingDialog dialogFragment = new RatingDialog();
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("MODE_DIALOG", DialogMode.RATING);
                    dialogFragment.setArguments(arguments);

                    dialogFragment.show(fm, "RatingDialog");
                }
        }
    }

    private String getAppPackage() {
        Context context = RadioApplication.getInstance();
        return context.getPackageName();
    }

    final void rateOnStore() {

        final String packageName = getAppPackage();
        // The store page link is built from the running app's package name.
        final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(intent);
            // The action is saved only after startActivity succeeds. When no app can open the
            // link, nothing is saved and onStop later stores RATING_LATER.
            saveAction(preferences, ActionState.RATING);
        } catch (ActivityNotFoundException e) {
        }
    }

    final void shareApp() {
        final String packageName = getAppPackage();
        final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
        final Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        // The message joins the first friend text, the app name, the second friend text and the
        // store link, with no spaces added between them.
        String message = getString(R.string.str_message_friend_1) + getString(R.string.app_name) + getString(R.string.str_message_friend_2) + uri;
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_message_recommend));
        // The chooser lists the apps that accept plain text. The saved SEND_FRIEND state stops all
        // further prompts.
        startActivity(Intent.createChooser(intent, getString(R.string.send_message_recommend_via)));
        saveAction(preferences, ActionState.SEND_FRIEND);
    }

    final void sendRemarkEmail() {
        String[] email = {"feedback@mail.example"};
        // remarkInput exists only in REMARK mode, so this must be called from that layout. The
        // body is the remark heading, a newline, then the typed text.
        sendEmail(email, getString(R.string.str_extra_subject_remark), getString(R.string.str_message_remark) + "\n" + remarkInput.getText().toString());
        saveAction(preferences, ActionState.SEND_REMARK);
    }

    /**
     * Resolves the activities for the intent and targets the first one whose package ends in ".gm"
     * or whose activity name contains "gmail". If none matches, no activity starts and the message
     * is silently not sent. Null emails leaves the recipient list unset.
     */
    public void sendEmail(String[] emails, String subject, String textBody) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (emails != null)
            intent.putExtra(Intent.EXTRA_EMAIL, emails);

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_TEXT, textBody);

        // Only a Gmail client is used to send the message
        List<?> resInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            for (Object entry : resInfo) {
                if (!(entry instanceof ResolveInfo))
                    continue;

                ResolveInfo info = (ResolveInfo) entry;
                if (info.activityInfo.packageName.endsWith(".gm") ||
                        info.activityInfo.name.toLowerCase().contains("gmail")) {

                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

                    startActivity(intent);

                    // Stops at the first match, so only one activity starts.
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with a DialogMode under MODE_DIALOG; both mode switches
        // below and onStop depend on it.
        mode = (DialogMode) getArguments().get("MODE_DIALOG");

        // Default preferences of the app, the same store checkRatingPrompt reads and writes.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The rating layout is the fallback when no case matches.
        int id = R.layout.rating;

        switch (mode) {
            case RATING:
                id = R.layout.rating;
                break;
            case REMARK:
                id = R.layout.rating2;
                break;
            case SEND_FRIEND:
                id = R.layout.rating3;
                break;
        }
        // Inflated without a parent; DialogFragment attaches the returned view to the dialog
        // later.
        View rootView = inflater.inflate(id, null, false);

        // A window feature must be requested before content is set, and DialogFragment sets the
        // content only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        switch (mode) {
            case RATING:
                primaryButton = (Button) rootView.findViewById(R.id.button_rating);
                primaryButton.setOnClickListener(rateListener);
                secondaryButton = (Button) rootView.findViewById(R.id.button_close);
                secondaryButton.setOnClickListener(closeListener);
                tertiaryButton = (Button) rootView.findViewById(R.id.button_did_not_like);
                tertiaryButton.setOnClickListener(dislikeListener);
                break;
            // REMARK mode has no tertiary button. The input and send button sit in remarkLayout,
            // which the write-remark button reveals.
            case REMARK:

                primaryButton = (Button) rootView.findViewById(R.id.button_write_remark);
                primaryButton.setOnClickListener(writeRemarkListener);
                secondaryButton = (Button) rootView.findViewById(R.id.button_no_thanks);
                secondaryButton.setOnClickListener(remarkNoThanksListener);
                remarkInput = (EditText) rootView.findViewById(R.id.editTextRemark);
                sendRemarkButton = (ImageButton) rootView.findViewById(R.id.imageButtonSendRemark);
                sendRemarkButton.setOnClickListener(sendRemarkListener);
                remarkLayout = (RelativeLayout) rootView.findViewById(R.id.layoutRemark);
                break;
            case SEND_FRIEND:
                primaryButton = (Button) rootView.findViewById(R.id.button_send_friend);
                primaryButton.setOnClickListener(sendFriendListener);
                secondaryButton = (Button) rootView.findViewById(R.id.button_later);
                secondaryButton.setOnClickListener(friendLaterListener);
                tertiaryButton = (Button) rootView.findViewById(R.id.button_no_thanks);
                tertiaryButton.setOnClickListener(friendNoThanksListener);
                break;
        }
        return rootView;
    }

    @Override
    public void onStop() {

        // Example: closing a RATING dialog with its close button saves nothing, so RATING_LATER is
        // stored here and the request returns after more than ratingLaterDelayDays. Back press and
        // the host going to the background also reach this point.
        if (!actionTaken) {
            switch (mode) {
                case RATING:
                    saveAction(preferences, ActionState.RATING_LATER);
                    break;
                case SEND_FRIEND:
                    saveAction(preferences, ActionState.SEND_FRIEND_LATER);
                    break;
                case REMARK:
                    saveAction(preferences, ActionState.REMARK_LATER);
                    break;
            }

        }
        super.onStop();
    }
}
