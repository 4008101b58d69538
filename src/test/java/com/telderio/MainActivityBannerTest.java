package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.telderio.util.UtilityClass;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The home's banner for no network, a service that is down (three 503 answers in a row) and a
 * certificate failure. (The app's start-up state lets a test JVM log in once, so this is a class of
 * its own.)
 */
public class MainActivityBannerTest extends AppTest {

	@Test
	public void bannerShowsNoNetworkServiceDownAndCertificateErrors() throws Exception {
		Activity home = logIn("ben.okafor@northside.example", "2345");
		idle(3000);
		View banner = home.findViewById(R.id.offlineHeader);
		assertEquals(View.GONE, banner.getVisibility());

		ConnectivityManager cm = (ConnectivityManager) UtilityClass.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(200);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(home.getString(R.string.no_network_error_msg), text(home, R.id.txtoffline));

		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.CONNECTED);
		}
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(200);
		assertEquals(View.GONE, banner.getVisibility());

		// The service goes down: the home is opened three times, and the third 503 in a row shows it.
		server().state().down = true;
		Activity last;
		try {
			for (int i = 0; i < 2; i++) {
				Robolectric.buildActivity(MainActivity.class).setup();
				idle(1000);
				assertEquals(View.GONE, banner.getVisibility());
			}
			last = Robolectric.buildActivity(MainActivity.class).setup().get();
			idle(1000);
		} finally {
			server().state().down = false;
		}
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(home.getString(R.string.service_call_error_msg), text(home, R.id.txtoffline));

		// A certificate failure, broadcast as JSONLoader does after repeated SSL errors.
		Intent ssl = new Intent("com.telderio.api.error").setPackage("com.telderio").putExtra("ERROR_TYPE", 2);
		home.sendBroadcast(ssl);
		idle(200);
		assertEquals(home.getString(R.string.ssl_certificate_error_msg), text(last, R.id.txtoffline));
	}
}
