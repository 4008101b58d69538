package com.telderio.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.SettingActivity;
import com.telderio.Steps;
import com.telderio.service.CometDService;
import com.telderio.ui.common.OverlayActivity;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.wrapper.VoiceMessage;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The voicemail list (and voicemails pushed to it), a keypad call over the Twilio stand-in, and the call held on a ringing phone. */
public class PhoneActivityTest extends AppTest {

	/** Opens the screen a tab leads to, past the help overlays the screens start. */
	static Activity openTab(Activity screen, int tab) throws Exception {
		while (shadowOf(screen).getNextStartedActivity() != null) {
		}
		touchFooter(screen, tab);
		return openNext(screen);
	}

	/** Opens the next screen the app starts, past the help overlays. */
	static Activity openNext(Activity screen) throws Exception {
		Intent next = nextStarted(screen, 10000);
		while (next != null && next.getComponent().getClassName().equals(OverlayActivity.class.getName())) {
			next = nextStarted(screen, 10000);
		}
		return open(next);
	}

	/** The next screen the app started, past the help overlays each tab shows on first use. */
	public static Intent started(Activity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		while (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(OverlayActivity.class.getName())) {
			next = shadowOf(screen).getNextStartedActivity();
		}
		return next;
	}

	/**
	 * Logs in Alice (a premium user), opens the Calls tab and waits for her voicemails. The app's
	 * StartupMgr singleton outlives a test in this JVM and would keep the last test's mode 22,
	 * which closes the PIN screen: it is dropped first, as a new process would.
	 */
	public static PhoneActivity openCallsTab() throws Exception {
		Field startup = StartupMgr.class.getDeclaredField("instance");
		startup.setAccessible(true);
		startup.set(null, null);
		Activity home = logIn("alice.martin@northside.example", "1234");
		idle(2000);
		PhoneActivity phone = (PhoneActivity) openTab(home, 2);
		ListView list = phone.findViewById(R.id.voice_lv);
		waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return phone;
	}

	static String sender(ListView list, int row) {
		return ((VoiceMessage) list.getAdapter().getItem(row)).getVoiceMessageFrom().getFromToName();
	}

	/** The services end with the test, as they do when the host ends the app's process. */
	@After
	public void endRunningServices() {
		Steps.endServices();
	}

	@Test
	public void callsTabListsVoicemailsNewestFirstWithUnreadBadge() throws Exception {
		PhoneActivity phone = openCallsTab();

		ListView list = phone.findViewById(R.id.voice_lv);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("6175550177", sender(list, 0));
		assertEquals("Ben Okafor", sender(list, 1));
		View unread = list.getAdapter().getView(0, null, list);
		View read = list.getAdapter().getView(1, null, list);
		assertEquals("Duration: 00:20", text(unread, R.id.audioDurationText));
		assertEquals("Northside General Hospital", text(read, R.id.parentOrganizationText));
		assertEquals(R.drawable.call_unread_bg, shadowOf(unread.findViewById(R.id.imgVoiceMessageStatus).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.call_read_bg, shadowOf(read.findViewById(R.id.imgVoiceMessageStatus).getBackground()).getCreatedFromResId());
		assertEquals("1", text(phone, R.id.textVoiceBadge));

		// Two voicemails left while the list shows come over CometD and join it at once.
		CometDService cometD = Steps.runStarted(CometDService.class);
		waitFor(cometD::isConnected);
		server().state().leaveVoicemail("1001", "1002", 9);
		server().state().leaveVoicemail("1001", "6175550188", 4);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("6175550188", sender(list, 0));
		assertEquals("Ben Okafor", sender(list, 1));
		assertEquals("3", text(phone, R.id.textVoiceBadge));
	}

	@Test
	public void keypadChecksTheNumberAndDialsWithThePhoneByDefault() throws Exception {
		PhoneActivity phone = openCallsTab();
		phone.findViewById(R.id.toolbar_keypad).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Keypad", text(phone, R.id.HeaderName));

		phone.findViewById(R.id.call).performClick();
		assertEquals("Please Enter Number to Call", ShadowToast.getTextOfLatestToast());

		dial(phone, "555");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please make sure you have entered correct Number",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, started(phone));

		for (int i = 0; i < 3; i++) {
			phone.findViewById(R.id.dltBtn).performClick();
		}
		dial(phone, "6175550121");
		Intent call = started(phone);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:6175550121", call.getDataString());
	}

	@Test
	public void keypadCallGoesOverTwilioAndIsMutedWhenThePhoneRings() throws Exception {
		// Dial-out over the app's voice service is chosen in Settings (More tab). This build keeps
		// that row hidden; its handler, clicked here, stores the choice the keypad reads.
		Activity more = openTab(openCallsTab(), 4);
		more.findViewById(0x399).performClick();
		Activity settings = openNext(more);
		assertTrue(settings instanceof SettingActivity);
		settings.findViewById(R.id.dialOutLayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settings.finish();
		PhoneActivity phone = (PhoneActivity) openTab(more, 2);
		idle(1000);

		phone.findViewById(R.id.toolbar_keypad).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialWhileCallRuns(phone, "6175550121");
		View callScreen = phone.findViewById(R.id.voiceCallFragment);
		assertEquals(View.VISIBLE, callScreen.getVisibility());
		assertEquals("0:0:00", text(phone, R.id.timerText));
		assertEquals(null, started(phone));

		// The phone rings; PhoneReceiver tells the call screen, which mutes the call.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		runTasks(100);
		View mute = phone.findViewById(R.id.muteBtnLayout);
		assertEquals(R.drawable.mute_btn, shadowOf(mute.getBackground()).getCreatedFromResId());

		phone.findViewById(R.id.hangupLyout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Disconnected", text(phone, R.id.timerText));
		assertEquals(View.GONE, callScreen.getVisibility());

		// A second call from the same tab closes on End call too.
		for (int i = 0; i < 10; i++) {
			phone.findViewById(R.id.dltBtn).performClick();
		}
		dialWhileCallRuns(phone, "6175550199");
		assertEquals(View.VISIBLE, callScreen.getVisibility());
		phone.findViewById(R.id.hangupLyout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, callScreen.getVisibility());
	}

	/** Types a number on the keypad and presses Call. */
	static void dial(Activity phone, String number) {
		int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
		for (char digit : number.toCharArray()) {
			phone.findViewById(keys[digit - '0']).performClick();
		}
		phone.findViewById(R.id.call).performClick();
	}

	/**
	 * Dials and lets the call connect. While a call runs, the Twilio connection's timer re-posts
	 * itself at once on the main looper, so the looper is stepped task by task, never idled.
	 */
	static void dialWhileCallRuns(Activity phone, String number) throws InterruptedException {
		dial(phone, number);
		runTasks(20);
		Thread.sleep(300);
		runTasks(50);
	}

	static void runTasks(int count) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < count && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
	}
}
