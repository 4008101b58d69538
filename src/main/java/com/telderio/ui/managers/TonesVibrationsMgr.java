/*
 * Posts the app's message notification and plays the matching alert tone and vibration, and also
 * previews tones and vibration patterns for a settings screen. Both generateNotification overloads
 * gate on startup state, pick an intent for the tap, and post on the shared notification ID 777.
 * When the user status is available and Do Not Disturb is off, they then hand off to the normal or
 * high priority player. Normal alerts run on a worker thread for a one-second window. High alerts
 * run on a worker thread that counts seconds up to sumTimeLeft and restarts itself when
 * isInterupted is set. The two paths share the ringtone field, the vibrators and the two playing
 * flags, so each checks the other's flag before starting or cancelling.
 */
package com.telderio.ui.managers;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telderio.R;
import com.telderio.SplashActivity;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONParse;
import com.telderio.logs.VSTLogger;
import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.service.fcm.FcmMessagingService;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.helpers.DJSONParser;
import com.telderio.ui.helpers.TODO;
import com.telderio.ui.settings.SettingsController;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextDetail;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TonesVibrationsMgr {
    private static final String TAG = TonesVibrationsMgr.class.getSimpleName();
    /**
     * Request code passed with the POST_NOTIFICATIONS request in the payload path, so an
     * activity's permission result handler can tell that request apart from others.
     */
    public static final int RESULT_PERMS_CODE = 1;
    private NotificationManager notificationManager;
    /**
     * Created eagerly when the class loads, and the constructor dereferences
     * UtilityClass.getAppContext(), so the application context must already be set when anything
     * first touches this class.
     */
    public static TonesVibrationsMgr instance = new TonesVibrationsMgr();
    /**
     * All durations below are in milliseconds and are used only to build vibrationPatterns.
     */
    private final int VIBRATION_LEN = 400;
    private final int PAUSE_450_MS = 450;
    private final int PAUSE_600_MS = 600;
    private final int PAUSE_ONE_SEC = 1000;
    private final int PAUSE_TWO_SEC = 2000;
    private final int PAUSE_FIVE_SEC = 5000;
    /**
     * True only while a normal alert thread is inside its one-second window; a second normal alert
     * arriving then waits and retries rather than overlapping.
     */
    private boolean isNormalPriorityPlaying;
    /**
     * True from the moment a high alert thread starts until cancelHighPriorityMessageNotification
     * runs; while set, normal alerts are dropped and the normal thread leaves the vibrator alone.
     */
    private boolean isHighPriorityPlaying;
    /**
     * Counts messages in the single-message path that were not for the open chat thread; a value
     * above 1 gives the plural title, and it only returns to 0 through resetNotificationCount.
     */
    private int notificationCount;
    /**
     * Set when a high alert arrives while another is playing; the playing thread sees it within
     * one sleep step, stops, clears it and starts over.
     */
    private boolean isInterupted;
    /**
     * Holds the ringtone most recently started by either priority path; both cancel methods stop
     * whatever is stored here.
     */
    private Ringtone ringtone;
    /**
     * Number of seconds a high alert is allowed to play, 30 unless the setter replaces it.
     */
    private int SERVER_TIME_LIMIT = 30;
    /**
     * Second limit that the high alert loop compares against on every pass; it is written just
     * before a high alert starts or interrupts a running one.
     */
    private int sumTimeLeft;
    /**
     * ImageView of the preview button last pressed, so its icon can be turned back to play when
     * another preview replaces it.
     */
    private View lastPlayView;
    /**
     * Read once from preferences in the constructor and changed afterwards only by the setter;
     * while false, notifications are still posted but no tone or vibration plays.
     */
    private boolean isUserStatusAvailable;

    /**
     * The four names line up with the four rows of vibrationPatterns, index for index.
     */
    private String[] vibrationPatternNames = {"Vibration #1", "Vibration #2",
            "Vibration #3", "Vibration #4"};


    public static final int DEFAULT_RINGTONE_INDEX = 0;
    public static final int DEFAULT_VIBRATION_INDEX = 1;
    /**
     * The play methods skip vibration for any value below 0 and otherwise use the value as a row
     * index into vibrationPatterns.
     */
    public static final int[] vibrationValues = {-1, 0, 1, 2, 3, 4};
    public static final int[] ringtoneValues = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Preview player, replaced on every playSelectedTone call; it is null after a preview whose
     * player could not be created.
     */
    private MediaPlayer testPlayer;

    /**
     * Display names in the same order as both file name arrays, so one stored index from 0 to 8
     * selects a name and a file together.
     */
    private static final String[] notificationSoundNames = {
            "Default", "Alert Tone 1", "Alert Tone 2", "Alert Tone 3",
            "Alert Tone 4", "Alert Tone 5", "Alert Tone 6", "Alert Tone 7", "Alert Tone 8"
    };

    /**
     * Normal priority files carry an _s suffix and high priority files do not; for example, stored
     * index 3 gives vt3_s for normal and vt3 for high.
     */
    private String[] soundFileNamesNormal = {"vt0_s","vt1_s", "vt2_s", "vt3_s", "vt4_s", "vt5_s", "vt6_s", "vt7_s", "vt8_s"};
    private String[] soundFileNamesHigh = {"vt0", "vt1", "vt2", "vt3", "vt4", "vt5", "vt6", "vt7", "vt8"};

    /**
     * Each row is a Vibrator timing array: a 0 ms initial delay, then alternating on and off
     * times. Row 0 lasts 400 + 2000 = 2400 ms, row 1 lasts 3400 ms and row 2 lasts 8200 ms. Row 3
     * has ten 400 ms pulses with nine 450 ms gaps and a final 2000 ms, 10050 ms in all.
     */
    private final long[][] vibrationPatterns = {
            {0, VIBRATION_LEN, PAUSE_TWO_SEC},
            {0, VIBRATION_LEN, PAUSE_600_MS, VIBRATION_LEN, PAUSE_TWO_SEC},
            {0, VIBRATION_LEN, PAUSE_ONE_SEC, VIBRATION_LEN, PAUSE_ONE_SEC,
                    VIBRATION_LEN, PAUSE_FIVE_SEC},
            {0, VIBRATION_LEN, PAUSE_450_MS, VIBRATION_LEN, PAUSE_450_MS, VIBRATION_LEN,
                    PAUSE_450_MS, VIBRATION_LEN, PAUSE_450_MS, VIBRATION_LEN, PAUSE_450_MS,
                    VIBRATION_LEN, PAUSE_450_MS, VIBRATION_LEN, PAUSE_450_MS, VIBRATION_LEN,
                    PAUSE_450_MS, VIBRATION_LEN, PAUSE_450_MS,
                    VIBRATION_LEN, PAUSE_TWO_SEC}};

    /**
     * The new limit only matters when the next high alert arrives, because sumTimeLeft is copied
     * from this value in playHighPriorityMessageNotification.
     */
    public void setHighPriorityServerTimeLimit(int timeLimit) {
        this.SERVER_TIME_LIMIT = timeLimit;
    }

    public String[] getNotificationSoundNames() {
        return notificationSoundNames;
    }

    public String[] getSoundFileNamesNormal() {
        return soundFileNamesNormal;
    }

    public String[] getVibrationPatternNames() {
        return vibrationPatternNames;
    }

    private int getSelectedNormalVibrationIndex() {
        return SettingsController.get().getNormalVibrationFromPref();
    }

    private int getSelectedHighVibrationIndex() {
        return SettingsController.get().getHighVibrationFromPref();
    }

    /**
     * The stored index must be within 0 to 8, or the array lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getSelectedNormalToneName() {
        return notificationSoundNames[
                SettingsController.get().getmNormalRingToneIndex()];
    }

    public String getSelectedHighToneName() {
        return notificationSoundNames[
                SettingsController.get().getmHighRingToneIndex()];
    }

    /**
     * Maps the stored normal ringtone index to a raw resource name that getRingToneUri can turn
     * into a Uri.
     */
    private String getSelectedNormalToneFileName() {
        return soundFileNamesNormal[
                SettingsController.get().getNormalRingtoneFromPref()];
    }

    private String getSelectedHighToneFileName() {
        return soundFileNamesHigh[
                SettingsController.get().getHighRingtoneFromPref()];
    }

    public static TonesVibrationsMgr get() {
        return instance;
    }

    /**
     * Each of the three Vibrator fields is fetched from the vibrator service so that the preview,
     * normal and high paths each cancel through their own field. testPlayer starts as an empty
     * MediaPlayer, so stopSelectedSound has a player to stop before any preview has run.
     */
    private TonesVibrationsMgr() {
        isInterupted = false;
        Context context = UtilityClass.getAppContext();
        testVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        normalVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        highVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        testPlayer = new MediaPlayer();

        VSTPrefMgr appPrefMgr = new VSTPrefMgr();
        this.isUserStatusAvailable = appPrefMgr.isUserStatusAvailable();
    }

    /**
     * Stops only the preview vibration started by playTestVibration or
     * msgReceivedOnActiveCellCall.
     */
    public void stopSelectedVibration() {
        testVibrator.cancel();
    }

    public void stopSelectedSound() {
        // Stopping keeps the player object; the next playSelectedTone call releases it and creates
        // a new one.
        if (testPlayer != null) {
            testPlayer.stop();
        }
    }

    public void cancelTestVibration() {
        testVibrator.cancel();
    }

    private Vibrator testVibrator;
    private Vibrator normalVibrator;
    private Vibrator highVibrator;

    /**
     * A repeat index of 0 makes the whole pattern loop from its start until one of the cancel
     * methods runs; index must be 0 to 3.
     */
    public void playTestVibration(int index) {
        testVibrator.cancel();
        testVibrator.vibrate(vibrationPatterns[index], 0);
    }

    /**
     * currentToneName is a raw resource name such as vt2_s. A running preview is stopped and its
     * button reset, and the old player is released before a new one is created for the named
     * resource. getIdentifier returns 0 for an unknown name and MediaPlayer.create then returns
     * null, so setLooping throws and the catch below resets this button's icon. The view must be
     * an ImageView, because it is cast on every path.
     */
    public void playSelectedTone(String currentToneName, final View view) {
        if (testPlayer != null && testPlayer.isPlaying()) {
            testPlayer.stop();
            if (lastPlayView != null) {
                // Change image for last view back to play button
                ((ImageView) lastPlayView).setImageResource(R.drawable.ic_play_button);
            }
        }
        if (testPlayer != null) {
            // Release frees the player's native resources; setting the field to null lets
            // stopSelectedSound skip it if creation below fails.
            testPlayer.release();
            testPlayer = null;
        }
        lastPlayView = view;
        // Change image for current view to pause button
        ((ImageView) view).setImageResource(R.drawable.ic_pause_button);
        Context context = UtilityClass.getAppContext();
        try {
            Resources res = context.getResources();
            int soundId = res.getIdentifier(currentToneName, "raw",
                    context.getPackageName());
            testPlayer = MediaPlayer.create(context,
                    soundId);
            testPlayer.setLooping(false);
            testPlayer.start();
            // The completion listener resets the icon of the view passed to this call, not
            // lastPlayView, so each finished preview restores its own button.
            testPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ImageView iv = (ImageView) view;
                    iv.setImageResource(R.drawable.ic_play_button);
                }
            });
        }
        // Reset the button if the tone could not be played.
        catch (Exception e) {
            e.printStackTrace();
            ImageView iv = (ImageView) view;
            iv.setImageResource(R.drawable.ic_play_button);
        }
    }

    /**
     * Idempotent: the channel is looked up by its ID first, so repeated calls create it at most
     * once. On Android O and later, the importance fixed here at creation governs sound and
     * heads-up behaviour rather than the builder priority.
     */
    private void createNotificationChannel() {
        Context context = UtilityClass.getAppContext();
        if(notificationManager == null) {
            notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationManager.getNotificationChannel(context.getString(R.string.vst_notification_channel_id)) == null) {
            NotificationChannel mChannel = new NotificationChannel(context.getString(R.string.vst_notification_channel_id),
                    "Acme Messaging", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
            VSTLogger.i(TAG, "::createNotificationChannel() Notification Channel has been created.");
        } else {
            VSTLogger.i(TAG, "::createNotificationChannel() Notification Channel already exists.");
        }
    }

    /*
     *  Finds the current interruption filter mode.
     * */
    private boolean isDndEnabled() {
        // Any filter other than INTERRUPTION_FILTER_ALL counts as Do Not Disturb, including
        // priority-only, alarms-only, none and INTERRUPTION_FILTER_UNKNOWN.
        boolean isDndEnabled = notificationManager.getCurrentInterruptionFilter() !=
                NotificationManager.INTERRUPTION_FILTER_ALL;
        VSTLogger.i(TAG, "::isDndEnabled() isDndEnabled=" + isDndEnabled);
        return isDndEnabled;
    }

    /*
     *  Checks if phone is in silent mode by checking Audio Manager's ringer mode.
     * */
    private boolean isPhoneInSilentMode() {
        AudioManager am = (AudioManager) UtilityClass.getAppContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // Returns false when the audio service is unavailable, so a missing AudioManager is
        // treated as not silent.
        if (am != null) {
            int ringerMode = am.getRingerMode();
            return ringerMode == AudioManager.RINGER_MODE_SILENT;
        }
        return false;
    }

    private int getNotificationIcon() {
        return R.drawable.ic_vst_silhouette;
    }

    /*
     *  Generates a notification for messages received via FCM and plays
     *  the tone for their priority.
     * */
    public void generateNotification(JSONObject data) {
        // Flow: parse and sort the pending texts, choose the message the tap should open, build
        // the intent, post the notification, then decide the priority and play. The StartupMgr
        // gate below returns before any of this, so nothing is posted or played.
        Context context = UtilityClass.getAppContext();
        NotificationCompat.Builder mBuilder;

        if (!StartupMgr.get().canPlaySecureMessages()) {
            return;
        }

        boolean isMessageHighPriority = false;
        // Yields an empty list when data is null or has no texts key, in which case unreadClone
        // stays null.
        List<SecureText> pendingMessages = getSecureTexts(data);
        List<SecureText> markPendingMessages = new ArrayList<>(0);
        boolean singleThread = true;
        String lastRecipient = "";

        if (pendingMessages.size() > 0) {
            /*
             * Sort pending messages
             * */
            Collections.sort(pendingMessages);
            // Sorting uses SecureText's own ordering, so first and last below refer to that order.
            String firstRecipient = pendingMessages.get(0).getThreadId();
            for (SecureText secureText : pendingMessages) {
                // Collects messages with no delivered and no read value whose type is 2, compared
                // case-insensitively.
                if (TextUtils.isEmpty(secureText.getDelivered()) &&
                        TextUtils.isEmpty(secureText.getRead()) &&
                        secureText.getType().equalsIgnoreCase("2")) {

                    markPendingMessages.add(secureText);
                }

                // Becomes false as soon as any message's thread ID differs from the first
                // message's, compared case-insensitively.
                if (singleThread && !firstRecipient.equalsIgnoreCase(secureText.getThreadId())) {
                    singleThread = false;
                }

                // Remember the thread of the first undelivered HIGH priority message.
                if (!isMessageHighPriority && secureText.isHightPriority() && secureText.getDelivered().isEmpty()) {
                    isMessageHighPriority = true;
                    lastRecipient = secureText.getThreadId();
                }
            }
        }
        // Picks the last collected unread message, otherwise the last pending one, otherwise null.
        // Example: sorted [A read, B unread type 2, C unread type 1] collects only B, so B is
        // chosen.
        int unreadCounts = markPendingMessages.size();
        SecureText unreadClone = null;
        if (unreadCounts > 0) {
            unreadClone = markPendingMessages.get(unreadCounts - 1);
        } else if(pendingMessages.size() > 0) {
            unreadClone = pendingMessages.get(pendingMessages.size() - 1);
        }

        Activity vstTopActivity = VSTActivityMgr.get().getVSTTopActivity();
        Intent intent;

        // With no app activity on top, the splash screen is the target and AppPINController is
        // told to launch the main activity afterwards.
        if (vstTopActivity == null) {
            // Launch SplashActivity and check if PIN is available

            intent = new Intent(context, SplashActivity.class);

            AppPINController.launchMainActivity(true);
        } else {
            // Open the splash screen when a different chat thread is on screen.

            if (VSTActivityMgr.get().isChatActivityVisible() && unreadClone != null &&
                    !VSTNotificationMgr.get().getCurActivityThread().equals(unreadClone.getThreadId())) {
                intent = new Intent(context, SplashActivity.class);
                AppPINController.launchMainActivity(true);
            } else {
                intent = new Intent(vstTopActivity, SecureTextChatActivity.class);
            }
        }

        VSTNotificationMgr.get().checkStaffType(unreadClone, 0, intent);
        final int MY_REQUEST_CODE = 0;

        // NEW_TASK is needed because the intent may be built from the application context;
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target instead of stacking
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Both paths use request code 0 with the same kind of intent, so UPDATE_CURRENT replaces
        // the extras of the existing PendingIntent, and ONE_SHOT lets it be sent only once.
        // FLAG_MUTABLE states mutability explicitly, which Android 12 and later require.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, MY_REQUEST_CODE, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Both overloads post under this one ID, so each new notification replaces the previous
        // one instead of adding another.
        final int NOTIFICATION_ID = 777;

        createNotificationChannel();

        // The title counts unread messages from FcmMessagingService rather than notificationCount;
        // PRIORITY_MAX only affects devices below Android O, where channels do not exist.
        mBuilder =
                new NotificationCompat.Builder(context, context.getString(R.string.vst_notification_channel_id))
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle((FcmMessagingService.getUnreadMessageCount() > 1) ?
                                "New Messages" : "New message")
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setDefaults(NotificationCompat.DEFAULT_LIGHTS) // Default System Lights
                        .setGroup(context.getString(R.string.vst_notification_group))
                        .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        // On Android 13 and later, the permission is requested from the top activity if any, and the
        // notification and tone still follow. Below 13, a denied result returns here, before any
        // tone plays.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String[] perms = {Manifest.permission.POST_NOTIFICATIONS};
                if (vstTopActivity != null) {
                    ActivityCompat.requestPermissions(vstTopActivity, perms, RESULT_PERMS_CODE);
                }
            } else {
                VSTLogger.i(TAG, "::generateNotification() Post notifications permission is not granted.");
                return;
            }
        }
        notificationManagerCompat.notify(NOTIFICATION_ID, mBuilder.build());

        // For authentication failure payloads, the priority field replaces the value derived from
        // the texts: 1 means high and any other integer means normal. A non-integer value is
        // logged and leaves the earlier value in place.
        if (data.has("AuthenticationFailed")) {
            try {
                if (data.has("priority")) {
                    isMessageHighPriority = data.getInt("priority") == 1;
                }
            } catch (JSONException e) {
                VSTLogger.e(TAG, "::generateNotification()", e);
            }
        }

        boolean isDndEnabled = isDndEnabled();

        VSTLogger.i(TAG, "::generateNotification() "
                + "Playing notification received via FCM "
                + "with high priority=" + isMessageHighPriority
                + " isUserStatusAvailable=" + getUserStatusAvailable()
                + " isDndEnabled=" + isDndEnabled);
        // The notification is already posted at this point; only the tone and vibration depend on
        // availability and Do Not Disturb.
        if (getUserStatusAvailable() && !isDndEnabled) {
            if (isMessageHighPriority) {
                // lastRecipient is the thread of the first undelivered high message, or an empty
                // string when high priority came only from the payload override.
                playHighPriorityMessageNotification(lastRecipient);
            } else {
                playNormalPriorityMessageNotification();
            }
        }
    }

    /**
     * Parses the whole payload through JSONParse only when a texts key exists, so callers always
     * get a non-null list.
     */
    private List<SecureText> getSecureTexts(JSONObject data) {
        List<SecureText> pendingMessages = new ArrayList<>(0);
        if (data != null) {
            if (data.has("texts")) {
                JSONParse jp = new JSONParse();
                SecureTextDetail secureText = jp.getSecureText(data);
                pendingMessages = secureText.getSecureTxt();
            }
        }
        return pendingMessages;
    }

    /*
     *  Generates a notification for messages received via CometD.
     * */
    void generateNotification(SecureText secureText, JSONObject data, String message) {
        // Handles one received message: it counts it, decides whether a notification is needed,
        // then plays the alert by the message's own priority. Unlike the payload path, the tap
        // target ignores which thread is open, and a denied notification permission returns before
        // any tone on every Android version.
        NotificationCompat.Builder mBuilder;
        Context context = UtilityClass.getAppContext();

        TODO.todo("Check this for login and when pin screen appears");

        if (!StartupMgr.get().canPlaySecureMessages()) {
            return;
        }

        // The thread ID comes from data rather than secureText and is compared with the open
        // thread using case-sensitive equals.
        String receivedThreadId = DJSONParser.get().getSecureMsgThreadId(data);
        Activity vstTopActivity = VSTActivityMgr.get().getVSTTopActivity();
        Intent intent;

        // False when the message belongs to the chat thread already open on screen
        boolean isSunnyDayScenario = true;
        // A message for the thread already on screen is neither counted nor posted, but its tone
        // still plays below.
        if (VSTActivityMgr.get().isChatActivityVisible()) {
            // Chat screen is open but the message received is for other user that is
            //  not currently opened
            if (!VSTNotificationMgr.get().getCurActivityThread().equals(receivedThreadId)) {
                notificationCount++;
            } else {
                isSunnyDayScenario = false;
            }
        } else {
            notificationCount++;
        }

        if (vstTopActivity == null) {
            // Launch SplashActivity and check if PIN is available

            intent = new Intent(context, SplashActivity.class);;

            AppPINController.launchMainActivity(true);
        } else {
            intent = new Intent(vstTopActivity, SecureTextChatActivity.class);;

        }

        VSTNotificationMgr.get().checkStaffType(secureText, 0, intent);
        final int MY_REQUEST_CODE = 0;

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, MY_REQUEST_CODE, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        final int NOTIFICATION_ID = 777;
        // When the message is for the open thread, the previous notification under ID 777 stays as
        // it was.
        if (isSunnyDayScenario) {

            createNotificationChannel();

            mBuilder =
                    new NotificationCompat.Builder(context, context.getString(R.string.vst_notification_channel_id))
                            .setSmallIcon(getNotificationIcon())
                            .setContentTitle((notificationCount > 1) ?
                                    "New Messages" : "New message")
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_LOW)
                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS) // Default System Lights
                            .setGroup(context.getString(R.string.vst_notification_group))
                            .setContentIntent(pendingIntent);

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                VSTLogger.e(TAG, "::generateNotification() Post notifications permission is not granted.");
                return;
            }
            notificationManagerCompat.notify(NOTIFICATION_ID, mBuilder.build());
        } else {
            VSTLogger.i(TAG, "::generateNotification() Message received while chat screen is open. ThreadId="
                    + receivedThreadId);
        }

        // Check Message priority
        boolean isMessageHighPriority = secureText.getPriority().equals("1");


        boolean isDndEnabled = isDndEnabled();

        VSTLogger.i(TAG, "::generateNotification() "
                + "Playing notification received via CometD "
                + "with high priority=" + isMessageHighPriority
                + " isUserStatusAvailable=" + getUserStatusAvailable()
                + " isDndEnabled=" + isDndEnabled);
        if (getUserStatusAvailable() && !isDndEnabled) {
            if (isMessageHighPriority) {
                playHighPriorityMessageNotification(receivedThreadId);
            } else {
                playNormalPriorityMessageNotification();
            }
        }
    }

    /**
     * Removes every notification this app has posted, including ID 777, but leaves
     * notificationCount unchanged.
     */
    public void clearNotifications() {
        Context context = UtilityClass.getAppContext();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /*
     *  Play notification for Normal priority messages.
     *  If the user is in some call already then vibrate for 1 sec.
     * */
    private void playNormalPriorityMessageNotification() {

        // A normal alert arriving during a high alert is dropped entirely, with no retry.
        if (isHighPriorityPlaying) {
            return;
        }

        // During an active cell call only a one-second vibration plays and neither playing flag is
        // touched.
        if (isCellCallActive()) {
            msgReceivedOnActiveCellCall();
        } else {

            if (isNormalPriorityPlaying) {
                // Retry after a delay while a normal priority tone is still playing.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playNormalPriorityMessageNotification();
                    }
                }, 2000);

            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Context context = UtilityClass.getAppContext();
                        isNormalPriorityPlaying = true;
                        Ringtone tone = null;

                        try {
                            ringtone = tone = RingtoneManager.getRingtone(context,
                                    getRingToneUri(context, getSelectedNormalToneFileName()));

                            tone.play();

                            final int vibrationValue = getSelectedNormalVibrationIndex();

                            if (vibrationValue > -1) {
                                // A repeat index of -1 plays the pattern once, and the vibrator is
                                // cancelled after the one-second window. For row 3 this means the
                                // first 400 ms pulse, the 450 ms gap and 150 ms of the second
                                // pulse.
                                normalVibrator.vibrate(VibrationEffect.createWaveform(
                                        vibrationPatterns[vibrationValue], -1), new AudioAttributes.Builder()
                                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                        .build());
                            }
                            // Let the tone play for a second before stopping it.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            VSTLogger.e("ToneVibrationMgr::playNormalMsg()", e.getMessage());
                        }
                        // Runs after the one-second window whether or not play() succeeded, so the
                        // flag is reset for the next message. Only this thread's own tone is
                        // stopped, and the shared vibrator is left to a high priority alert that
                        // started meanwhile.
                        if (tone != null) {
                            tone.stop();
                        }
                        if (!isHighPriorityPlaying) {
                            normalVibrator.cancel();
                        }

                        isNormalPriorityPlaying = false;
                    }
                }).start();
            }
        }
    }

    /*
     *  Play notification for High priority messages.
     *  If the user is in some call already then vibrate for 1 sec.
     *  When another high-priority message is already playing, the current one is
     *      interrupted and played again.
     * */
    private void playHighPriorityMessageNotification(String threadId) {

        if (isCellCallActive()) {
            msgReceivedOnActiveCellCall();
        } else {
            // The open-thread check applies only while the chat screen is visible; otherwise every
            // high message gets the full limit.
            if (VSTActivityMgr.get().isChatActivityVisible()) {
                // Chat screen is open but the message received is for other user that is
                //  not currently opened
                if (!VSTNotificationMgr.get().getCurActivityThread().equals(threadId)) {
                    // A message for a different thread gets the full time limit. A message for the
                    // thread already on screen plays for only about 1 s.
                    sumTimeLeft = SERVER_TIME_LIMIT;
                } else {
                    sumTimeLeft = 1;
                }
            } else {
                sumTimeLeft = SERVER_TIME_LIMIT;
            }
            // A high priority tone is already playing. Setting the flag makes the running thread
            // stop within about one second and start over. Because sumTimeLeft was just set, the
            // new message gets its own time limit.
            if (isHighPriorityPlaying) {
                isInterupted = true;
            } else {
                startPlayingHighPriorityMessage();
            }
        }
    }

    /**
     * Each call starts a new thread, and a restart reads the tone and vibration settings and
     * sumTimeLeft again. With a limit of 30, the loop makes up to 30 one-second sleeps, then stops
     * the tone and vibration even though the vibration pattern itself plays only once.
     */
    private void startPlayingHighPriorityMessage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = UtilityClass.getAppContext();

                // Set inside the thread, so playHighPriorityMessageNotification sees it only once
                // this thread has run to here.
                isHighPriorityPlaying = true;

                try {
                    ringtone = RingtoneManager.getRingtone(context,
                            getRingToneUri(context, getSelectedHighToneFileName()));

                    ringtone.play();

                    final int vibrationValue = getSelectedHighVibrationIndex();

                    if (vibrationValue > -1) {
                        highVibrator.vibrate(VibrationEffect.createWaveform(
                                vibrationPatterns[vibrationValue], -1), new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build());
                    }
                } catch (Exception e) {
                    VSTLogger.e("ToneVibrationMgr::playHighlMsg()", e.getMessage());
                }

                int timeLeft = 0;
                // isInterupted is checked before each sleep, so an interruption is noticed within
                // about one second. An InterruptedException skips the increment and that second is
                // slept again.
                while (timeLeft < sumTimeLeft) {
                    if (isInterupted) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                        timeLeft++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Stops the ringtone stored in the shared field and the vibrator, and clears
                // isHighPriorityPlaying, before any restart.
                cancelHighPriorityMessageNotification();
                if (isInterupted) {
                    isInterupted = false;
                    startPlayingHighPriorityMessage();
                }
            }
        }).start();
    }

    private Uri getRingToneUri(Context context, String toneFileName) {
        // Build the raw resource Uri for the tone file and check that it can be opened
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + context.getPackageName() + "/raw/" + toneFileName);
        ContentResolver cr = context.getContentResolver();
        try {
            AssetFileDescriptor afd = cr.openAssetFileDescriptor(uri, "r");
            if (afd != null) {
                afd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + context.getPackageName() + "/raw/" + toneFileName);

    }

    /**
     * Stops whichever ringtone is stored in the shared field, even one started by the high path,
     * and is reached only through cancelAllNotifications.
     */
    private void cancelNormalPriorityMessageNotification() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        normalVibrator.cancel();
        isNormalPriorityPlaying = false;
    }

    private void cancelHighPriorityMessageNotification() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        // Clearing the flag here is what lets the next high alert start a new thread instead of
        // interrupting this one.
        highVibrator.cancel();
        isHighPriorityPlaying = false;
    }

    // Stops any playing tone and vibration, whether Normal or HIGH priority.
    public void cancelAllNotifications() {
        // Normal is cancelled first and high second, so isHighPriorityPlaying ends false even if a
        // high thread is still counting.
        cancelNormalPriorityMessageNotification();
        cancelHighPriorityMessageNotification();
    }

    /*
     *  Checks whether any active telephony call is present.
     * */
    private boolean isCellCallActive() {
        Context context = UtilityClass.getAppContext();
        TelephonyManager telephonyManager = null;
        try {
            // Only CALL_STATE_OFFHOOK counts, so a phone that is ringing but not yet answered
            // plays alerts normally. Any exception from the telephony service is logged and
            // treated as no active call.
            telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // CALL_STATE_OFFHOOK means a call is active.
                return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
            }
        } catch (Exception ex) {
            VSTLogger.e(TAG, "::isCellCallActive()", ex);
        }
        return false;
    }

    /*
     *  Vibrates for 1 sec when a message is received during an active call.
     * */
    private void msgReceivedOnActiveCellCall() {
        // A single one-shot 1000 ms vibration through the preview vibrator field; no tone plays
        // and no flag is set.
        testVibrator.vibrate(1000L);
    }

    /*
     *  Resets the notification count.
     * */
    public void resetNotificationCount() {
        // After a reset, the next counted message in the single-message path gets the singular
        // title.
        notificationCount = 0;
    }

    public void setUserStatusAvailable(boolean isUserStatusAvailable) {
        // The value is read only when an alert is about to play, so changing it does not stop an
        // alert already playing.
        this.isUserStatusAvailable = isUserStatusAvailable;
    }

    /*
     *  Returns the user's availability status used before playing any notification.
     * */
    private boolean getUserStatusAvailable() {
        return isUserStatusAvailable;
    }
}
