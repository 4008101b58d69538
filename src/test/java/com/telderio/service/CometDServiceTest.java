package com.telderio.service;

import static com.telderio.Steps.endServices;
import static com.telderio.Steps.leaveApp;
import static com.telderio.Steps.runStarted;
import static com.telderio.Steps.stopped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;

import com.telderio.AppTest;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.managers.VSTNotificationMgr;
import com.telderio.util.DBHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Live texts over CometD, CometD stopping in the background (the expired token: CometDTokenExpiryTest), and the CometD status log. */
public class CometDServiceTest extends AppTest {
	private static final String BEN = "ben.okafor@northside.example";

	@Before
	public void newProcess() throws Exception {
		freshProcess();
	}

	/** The services end with the test, as they do when the host ends the app's process. */
	@After
	public void endRunningServices() {
		endServices();
	}

	/** Logs in and runs the CometD service the home screen starts, until it is connected. */
	static CometDService connected() throws Exception {
		logIn(BEN, "2345");
		CometDService cometD = runStarted(CometDService.class);
		for (int i = 0; i < 100 && !cometD.isConnected(); i++) {
			settle(100);
		}
		assertTrue(cometD.isConnected());
		return cometD;
	}

	static String storedText(String message) {
		try (Cursor c = DBHelper.getInstance().openDatabase().rawQuery("SELECT message FROM secureTexts WHERE message = ?", new String[] { message })) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** A text Alice sends reaches Ben's device over /secure-text/text and is stored; so does a second one. */
	@Test
	public void liveTextsAreStored() throws Exception {
		connected();
		for (String text : new String[] { "Bed 4 needs a review", "Family is here for bed 4" }) {
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("from", "1001");
			body.put("to", "1002");
			body.put("message", text);
			server().state().send(server().state().findUser("alice.martin@northside.example"), body);
		}
		for (int i = 0; i < 50 && storedText("Family is here for bed 4") == null; i++) {
			settle(100);
		}
		assertEquals("Bed 4 needs a review", storedText("Bed 4 needs a review"));
		assertEquals("Family is here for bed 4", storedText("Family is here for bed 4"));
	}

	/** When every screen goes to the background, the delayed alarm stops CometD. */
	@Test
	public void backgroundStopsCometD() throws Exception {
		connected();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		leaveApp();
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		settle(500);

		assertFalse(VSTNotificationMgr.get().isCometDRunning());
		assertTrue(stopped(CometDService.class));
	}

	/** The status timer the home screen starts writes CometD's state to the app's log. */
	@Test
	public void statusTimerLogsConnectedState() throws Exception {
		connected();
		runStarted(VSTTimerService.class);
		settle(1000);
		String[] logs = VSTLogger.enumLogFiles();
		String log = new String(Files.readAllBytes(Paths.get(logs[logs.length - 1])), "UTF-8");
		assertTrue(log, log.contains("[Connected]"));
	}
}
