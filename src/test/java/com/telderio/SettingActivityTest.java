package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telderio.Steps.answerPopup;
import static com.telderio.Steps.tapFooter;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telderio.service.CometDService;
import com.telderio.settings.VibrationPatternsActivity;
import com.telderio.ui.components.SupportMessagesSubHeader;
import com.telderio.ui.controllers.AppPINController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/** The Settings screen, reached from the More tab after logging in. */
public class SettingActivityTest extends AppTest {
	private static final String BEN = "ben.okafor@northside.example";
	private static List<Map<String, Object>> seeded;

	/** The server lives as long as the test class: each test starts from Ben's seeded preferences. */
	@Before
	public void restoreServerPreferences() throws Exception {
		freshProcess();
		State.User ben = server().state().findUser(BEN);
		synchronized (server().state()) {
			if (seeded == null) {
				seeded = new ArrayList<>();
				for (Map<String, Object> p : ben.preferences) seeded.add(new LinkedHashMap<>(p));
			}
			ben.preferences.clear();
			for (Map<String, Object> p : seeded) ben.preferences.add(new LinkedHashMap<>(p));
		}
	}

	/** Home → More tab (footer) → Settings row, as a user taps them. */
	public static Activity openSettings(Activity home) throws Exception {
		Activity moreTab = tapFooter(home, 4);
		moreTab.findViewById(0x399).performClick();
		Activity settings = open(nextStarted(moreTab, 5000));
		settle(1000);
		return settings;
	}

	/** Hands the result of a screen opened for result back to the screen that opened it. */
	static void returnTo(Activity parent, Intent started, Activity child) {
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static String pref(String typeName) {
		for (Map<String, Object> p : server().state().findUser(BEN).preferences) {
			if (typeName.equals(p.get("preferenceTypeName"))) {
				return String.valueOf(p.get("value"));
			}
		}
		return null;
	}

	static void setPref(String typeName, String value) {
		synchronized (server().state()) {
			for (Map<String, Object> p : server().state().findUser(BEN).preferences) {
				if (typeName.equals(p.get("preferenceTypeName"))) p.put("value", value);
			}
		}
	}

	static String value(Activity settings, int item) {
		return text(settings.findViewById(item), R.id.settings_item_three_views_value_tv);
	}

	static boolean shownOn(Activity settings, int toggle) {
		View image = ((ViewGroup) settings.findViewById(toggle)).getChildAt(0);
		return shadowOf(image.getBackground()).getCreatedFromResId() == R.drawable.new_switch_on;
	}

	/** The screen shows the server's settings, the device's version, and the e-mail toggles as stored. */
	@Test
	public void opensWithServerAndDeviceValues() throws Exception {
		Activity settings = openSettings(logIn(BEN, "2345"));

		assertEquals("24 Hours", value(settings, R.id.require_pin_item));
		assertEquals("2 Weeks", value(settings, R.id.download_message_time_item));
		assertEquals("Default, Vibration #2", text(settings, R.id.txt_selected_normal));
		assertEquals("Alert Tone 1, Vibration #2", text(settings, R.id.txt_selected_high));
		assertTrue(shownOn(settings, R.id.toggle_newFeatures));
		assertFalse(shownOn(settings, R.id.toggle_promotion));
		assertFalse(shownOn(settings, R.id.toggle_participateSurvy));
		assertEquals("1.0.0 (1) ", text(settings, R.id.setting_information_version_tv));
	}

	/** Picking "1 Week" shows it and stores 7 days on the server. */
	@Test
	public void messageRetentionIsStoredOnServer() throws Exception {
		Activity settings = openSettings(logIn(BEN, "2345"));
		settings.findViewById(R.id.download_message_time_item).performClick();
		Intent started = nextStarted(settings, 3000);
		Activity picker = open(started);
		ViewGroup rows = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		rows.getChildAt(3).performClick(); // the title bar, then 30 Days, 2 Weeks, 1 Week
		returnTo(settings, started, picker);
		settle(1500);

		assertEquals("1 Week", value(settings, R.id.download_message_time_item));
		assertEquals("7", pref("MessageDownloadTimeLimit"));
	}

	/** A high-priority tone picked from the list, then a normal vibration pattern, reach the server and the screen. */
	@Test
	public void toneAndVibrationAreStoredOnServer() throws Exception {
		Activity settings = openSettings(logIn(BEN, "2345"));

		settings.findViewById(R.id.relative_push_high).performClick();
		Intent started = nextStarted(settings, 3000);
		Activity tones = open(started);
		shadowOf((ListView) tones.findViewById(R.id.languageList)).performItemClick(3);
		returnTo(settings, started, tones);
		settle(1500);
		assertEquals("3", pref("HighPriorityPushNotificationSound"));
		assertEquals("Alert Tone 3, Vibration #2", text(settings, R.id.txt_selected_high));

		settings.findViewById(R.id.relative_push_normal).performClick();
		started = nextStarted(settings, 3000);
		tones = open(started);
		tones.findViewById(R.id.tone_vibration_header_row_vibrations_id).performClick();
		Intent startedPatterns = nextStarted(tones, 3000);
		assertEquals(VibrationPatternsActivity.class.getName(), startedPatterns.getComponent().getClassName());
		Activity patterns = open(startedPatterns);
		patterns.findViewById(R.id.vibrations_pattern_four).findViewById(R.id.selected).performClick();
		returnTo(tones, startedPatterns, patterns);
		tones.onBackPressed();
		returnTo(settings, started, tones);
		settle(1500);
		assertEquals("3", pref("VibrationNotificationSound"));
		assertEquals("0", pref("PushNotificationSound"));
		assertEquals("Default, Vibration #4", text(settings, R.id.txt_selected_normal));
	}

	/** Turning vibration off sends "no vibration" (-1); leaving the tone screen unchanged sends nothing. */
	@Test
	public void vibrationOffAndUnchangedTone() throws Exception {
		Activity settings = openSettings(logIn(BEN, "2345"));
		settings.findViewById(R.id.relative_push_normal).performClick();
		Intent started = nextStarted(settings, 3000);
		Activity tones = open(started);
		tones.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tones).getResultCode());

		settings.findViewById(R.id.relative_push_normal).performClick();
		started = nextStarted(settings, 3000);
		tones = open(started);
		tones.findViewById(R.id.tone_vibration_header_switch_on_id).performClick();
		tones.onBackPressed();
		returnTo(settings, started, tones);
		settle(1500);
		assertEquals("-1", pref("VibrationNotificationSound"));
		assertEquals("0", pref("PushNotificationSound"));
		assertEquals("Default, No Vibration", text(settings, R.id.txt_selected_normal));
	}

	/** Switching promotions on stores YES; offline the switch springs back and nothing is sent. */
	@Test
	public void emailPreferencesFollowTheToggles() throws Exception {
		Activity settings = openSettings(logIn(BEN, "2345"));
		((ViewGroup) settings.findViewById(R.id.toggle_promotion)).getChildAt(0).performClick();
		settle(1500);
		assertEquals("YES", pref("Promotions"));
		assertTrue(shownOn(settings, R.id.toggle_promotion));

		goOffline();
		((ViewGroup) settings.findViewById(R.id.toggle_participateSurvy)).getChildAt(0).performClick();
		settle(1000);
		assertEquals("NO", pref("Surveys"));
		assertFalse(shownOn(settings, R.id.toggle_participateSurvy));
	}

	/** The dial-out row stays hidden; the stored choice defaults to the phone. */
	@Test
	public void dialOutRowIsHidden() throws Exception {
		Activity settings = openSettings(logIn(BEN, "2345"));
		assertEquals(View.GONE, settings.findViewById(R.id.dialOutLayout).getVisibility());
		assertEquals("Use my Phone", text(settings, R.id.selectDialOutText));
	}

	/** A support banner row closed by the user shows again after "Yes" to resetting support messages. */
	@Test
	public void resetSupportMessagesShowsClosedBanners() throws Exception {
		Activity settings = openSettings(logIn(BEN, "2345"));
		SupportMessagesSubHeader banner = new SupportMessagesSubHeader(settings);
		View row = banner.getChildAt(0);
		row.findViewById(R.id.support_message_delete_btn_id).performClick();
		banner.checkReset();
		assertEquals(View.GONE, row.getVisibility());

		settings.findViewById(R.id.reset_support_msg_display_tv).performClick();
		answerPopup(settings, "Yes");
		banner.checkReset();
		assertEquals(View.VISIBLE, row.getVisibility());
	}

	/** Logging out drops the device token on the server, stops CometD, clears the data, and the app starts at the PIN screen. */
	@Test
	public void logoutClearsDataAndReturnsToPinScreen() throws Exception {
		Activity home = logIn(BEN, "2345");
		server().state().findUser(BEN).deviceTokens.add("token-of-this-device");
		Activity settings = openSettings(home);
		settings.findViewById(R.id.relativeLogout).performClick();
		answerPopup(settings, "Yes");
		Intent main = Steps.nextStarted(settings, MainActivity.class, 10000);
		settle(1000);

		assertTrue(main.getBooleanExtra("LOGOUT", false));
		assertTrue(server().state().findUser(BEN).deviceTokens.isEmpty());
		assertTrue(Steps.stopped(CometDService.class));
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("OFFLINE_DOCBEAT", Context.MODE_PRIVATE).getString("USER_DOCBEAT", null));
		assertFalse(RuntimeEnvironment.getApplication().getDatabasePath(com.telderio.util.DBHelper.DATABASE_NAME).exists());

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(PinscreenActivity.class.getName(), nextStarted(splash, 10000).getComponent().getClassName());
	}

	/** Offline, logging out is refused with a popup and nothing is cleared. */
	@Test
	public void logoutOfflineKeepsData() throws Exception {
		Activity settings = openSettings(logIn(BEN, "2345"));
		goOffline();
		settings.findViewById(R.id.relativeLogout).performClick();
		answerPopup(settings, "OK");
		settle(500);
		assertEquals(BEN, RuntimeEnvironment.getApplication().getSharedPreferences("OFFLINE_DOCBEAT", Context.MODE_PRIVATE).getString("USER_DOCBEAT", null));
	}

	/** Settings changed on the server reach the device's client settings and the PIN timer at login. */
	@Test
	public void serverSettingsAreSyncedAtLogin() throws Exception {
		setPref("RequirePinAfterBackground", "300");
		setPref("HighPriorityPushNotificationSound", "5");
		logIn(BEN, "2345");
		settle(1500);
		assertEquals(300, AppPINController.get().getPinTimeLimitFromPreferences());
		assertEquals("5", RuntimeEnvironment.getApplication().getSharedPreferences("CLIENT_SETTINGS", Context.MODE_PRIVATE)
				.getString("HighPriorityPushNotificationSound", null));
	}
}
