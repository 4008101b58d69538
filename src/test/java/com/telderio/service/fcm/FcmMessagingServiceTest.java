package com.telderio.service.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.database.Cursor;

import com.google.firebase.messaging.RemoteMessage;
import com.telderio.AppTest;
import com.telderio.util.DBHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/** Registering for push, and the pushes that sync new texts or delete a conversation. */
public class FcmMessagingServiceTest extends AppTest {
	private static final String BEN = "ben.okafor@northside.example";

	@Before
	public void newProcess() throws Exception {
		freshProcess();
	}

	/** The push service as the platform creates it. */
	static FcmMessagingService fcm() {
		return Robolectric.buildService(FcmMessagingService.class).create().get();
	}

	static RemoteMessage push(String... keyValues) {
		Map<String, String> data = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			data.put(keyValues[i], keyValues[i + 1]);
		}
		return new RemoteMessage(data);
	}

	static List<JobInfo> pendingJobs() {
		return ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
	}

	/** Runs the scheduled job on its service, as the platform does once the job's constraints are met. */
	@SuppressWarnings("unchecked")
	static void runJob(JobInfo job) throws Exception {
		Class<? extends JobService> type = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
		JobService service = Robolectric.buildService(type).create().get();
		service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
	}

	static int count(String sql, String... args) {
		try (Cursor c = DBHelper.getInstance().openDatabase().rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
	}

	/** A token the platform hands over before login is registered on the server when the home screen opens. */
	@Test
	public void tokenIsRegisteredAtLogin() throws Exception {
		fcm().onNewToken("");
		fcm().onNewToken("fcm-token-of-bens-phone");
		logIn(BEN, "2345");
		settle(1500);
		assertEquals("[fcm-token-of-bens-phone]", server().state().findUser(BEN).deviceTokens.toString());
	}

	/**
	 * A NEW-text push schedules the sync job, which stores every text newer than the last one
	 * on the device (250, so three pages after the first) and acknowledges the delivery of the
	 * first page.
	 */
	@Test
	public void newTextPushSyncsAllPages() throws Exception {
		logIn(BEN, "2345");
		settle(1000);
		State.User alice = server().state().findUser("alice.martin@northside.example");
		for (int i = 0; i < 250; i++) {
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("from", alice.staffId);
			body.put("to", "1002");
			body.put("message", "Round note " + i);
			server().state().send(alice, body);
		}
		fcm().onMessageReceived(push("action", "READ", "type", "2"));
		fcm().onMessageReceived(push("action", "NEW", "type", "1"));
		settle(500);
		assertTrue(pendingJobs().isEmpty());

		fcm().onMessageReceived(push("action", "NEW", "type", "2", "priority", "0", "badge", "250"));
		settle(500);
		assertEquals(SecureTextSyncJobService.class.getName(), pendingJobs().get(0).getService().getClassName());
		runJob(pendingJobs().get(0));
		for (int i = 0; i < 100 && count("SELECT count(DISTINCT message) FROM secureTexts WHERE message LIKE 'Round note %'") < 250; i++) {
			settle(200);
		}
		assertEquals(250, count("SELECT count(DISTINCT message) FROM secureTexts WHERE message LIKE 'Round note %'"));
		settle(2000);
		long delivered;
		synchronized (server().state()) {
			delivered = server().state().copies.stream().filter(c -> c.owner.equals("1002") && c.m.body.startsWith("Round note ") && c.delivered > 0).count();
		}
		assertTrue(delivered > 0);
	}

	/** A DELETE push removes that conversation from the device, and only that one. */
	@Test
	public void deletePushRemovesConversation() throws Exception {
		logIn(BEN, "2345");
		settle(1000);
		String thread;
		try (Cursor c = DBHelper.getInstance().openDatabase().rawQuery("SELECT threadID FROM secureTexts LIMIT 1", null)) {
			c.moveToFirst();
			thread = c.getString(0);
		}
		int others = count("SELECT count(*) FROM secureTexts WHERE threadID <> ?", thread);
		assertTrue(others > 0);

		fcm().onMessageReceived(push("action", "DELETE", "threadID", thread));
		settle(500);
		runJob(pendingJobs().get(0));
		assertEquals(0, count("SELECT count(*) FROM secureTexts WHERE threadID = ?", thread));
		assertEquals(others, count("SELECT count(*) FROM secureTexts WHERE threadID <> ?", thread));
	}
}
