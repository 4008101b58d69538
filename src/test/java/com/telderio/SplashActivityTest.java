/*
 * Checks where the launcher sends the user for a given StartupMgr mode. openedBy sets the mode,
 * starts SplashActivity and returns the class name of the first screen it starts. With no stored
 * user, mode 22 leads to the PIN screen. Once a real login response from the stub server is stored
 * under OFFLINE_DOCBEAT, modes 22, 11 and 33 lead to MainActivity, LoginPinSettingActivity and
 * ActivityUpgrade.
 */
package com.telderio;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.telderio.ui.managers.StartupMgr;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes to the PIN screen, or replays a stored login by the start-up mode. */
public class SplashActivityTest extends AppTest {


	private static String openedBy(int mode) throws Exception {
		// The mode is set before setup() because setup() runs the splash's lifecycle, which starts
		// the next screen.
		StartupMgr.get().setMode(mode);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = nextStarted(splash, 10000);
		return next.getComponent().getClassName();
	}

	@Test
	public void withoutStoredUserOpensPinScreen() throws Exception {
		assertEquals(PinscreenActivity.class.getName(), openedBy(22));
	}

	@Test
	public void storedLoginIsReplayedOfflineByMode() throws Exception {
		String login;
		// Alice's login, user name and PIN 1234, is fetched straight from the stub server so that
		// the stored offline data has the server's real response format.
		try (InputStream in = new URL(server().url()
				+ "/security/authenticate?username=alice.martin%40northside.example&pin=1234").openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			login = out.toString("UTF-8");
		}
		// commit() writes at once, so the splash screens built next already see the stored user
		// and login.
		RuntimeEnvironment.getApplication().getSharedPreferences("OFFLINE_DOCBEAT", Context.MODE_PRIVATE).edit()
				.putString("USER_DOCBEAT", "alice.martin@northside.example")
				.putString("OFFLINE_DOCBEAT_LOGIN_DATA", login).commit();

		assertEquals(MainActivity.class.getName(), openedBy(22));
		assertEquals(LoginPinSettingActivity.class.getName(), openedBy(11));
		assertEquals(com.telderio.ui.common.ActivityUpgrade.class.getName(), openedBy(33));
	}
}
