package com.telderio.util;

import static com.telderio.Steps.endServices;
import static com.telderio.Steps.runStarted;
import static com.telderio.Steps.tapFooter;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;

import com.telderio.AppTest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import stubserver.State;

/** Delivery acknowledgements for texts the device holds but has not yet acknowledged. */
public class DeliverMessageServiceTest extends AppTest {

	@After
	public void endRunningServices() {
		endServices();
	}

	static long deliveredOnServer(String prefix) {
		synchronized (server().state()) {
			return server().state().copies.stream().filter(c -> c.owner.equals("1002") && c.m.body.startsWith(prefix) && c.delivered > 0).count();
		}
	}

	static int undeliveredOnDevice() {
		try (Cursor c = DBHelper.getInstance().openDatabase().rawQuery(DBQueries.DeliverUniqueId(), null)) {
			return c.getCount();
		}
	}

	/**
	 * Seven texts sent before Ben logs in are downloaded but not acknowledged; coming back to the
	 * home screen acknowledges them in a batch of five and a rest.
	 */
	@Test
	public void homeScreenAcknowledgesLiveTexts() throws Exception {
		State.User alice = server().state().findUser("alice.martin@northside.example");
		for (int i = 0; i < 7; i++) {
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("from", alice.staffId);
			body.put("to", "1002");
			body.put("message", "Ward round " + i);
			server().state().send(alice, body);
		}
		Activity home = logIn("ben.okafor@northside.example", "2345");
		settle(3000);
		assertEquals(8, undeliveredOnDevice()); // the seven, and one seeded text to Ben

		tapFooter(tapFooter(home, 4), 0);
		runStarted(DeliverMessageService.class);
		for (int i = 0; i < 40 && deliveredOnServer("Ward round ") < 7; i++) {
			settle(250);
		}
		assertEquals(7, deliveredOnServer("Ward round "));
		settle(500);
		assertEquals(0, undeliveredOnDevice());
	}
}
