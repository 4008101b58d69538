/*
 * Checks that the composer's location toggle switches on only once a last known GPS fix exists.
 * The coordinates go into the message's metadata only when the toggle is on at send time. Fine
 * location permission is granted up front, and the location manager's shadow supplies the fix.
 */
package com.telderio.securetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ToggleButton;

import com.telderio.AppTest;
import com.telderio.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The composer's location toggle attaches the phone's last known location to the text. */
public class NewSecureTextsChatFragmentLocationTest extends AppTest {

	/** Taps the footer's Location icon and returns the toggle on the page it opens. */
	private static ToggleButton locationToggle(NewSecureTextMessageActivity compose) throws InterruptedException {
		// The Location icon opens a page in the composer's panel; the toggle is looked up after it
		// appears, waiting up to two seconds.
		Screens.composer(compose).findViewById(R.id.imgvw_location).performClick();
		View panel = Screens.panel(compose);
		Screens.waitFor(() -> panel.findViewById(R.id.toggleAttchLocation) != null, 2000);
		return panel.findViewById(R.id.toggleAttchLocation);
	}

	@Test
	public void locationIsSentOnlyWhileSwitchedOn() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		NewSecureTextMessageActivity compose = Screens.compose("alice.martin@northside.example", "1234");
		Screens.addRecipient(compose, "Ben");
		View icon = Screens.composer(compose).findViewById(R.id.imgvw_location);

		// no fix yet: nothing to attach
		ToggleButton toggle = locationToggle(compose);
		// Without a fix the click is refused and the toggle stays unchecked.
		toggle.performClick();
		assertFalse(toggle.isChecked());

		LocationManager locations = (LocationManager) compose.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(42.3601);
		here.setLongitude(-71.0589);
		here.setTime(System.currentTimeMillis());
		// The provider is enabled and given a fix stamped with the current time, so the next click
		// can switch the toggle on.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		toggle.performClick();
		// The footer icon's selected state follows the toggle.
		assertTrue(icon.isSelected());
		toggle.performClick();
		assertFalse(icon.isSelected());
		Screens.send(compose, "Where", "Switched off before sending.");
		assertNotNull(started(SecureTextChatActivity.class, 5000));
		// Switched off again before sending, the message carries no metadata at all, not just no
		// coordinates.
		assertNull(Screens.message("Switched off before sending.").metadata);

		// A new composer is opened, and a single click now switches the toggle on, since the fix
		// is still set in the location manager.
		compose = (NewSecureTextMessageActivity) open(new Intent(compose, NewSecureTextMessageActivity.class));
		Screens.addRecipient(compose, "Ben");
		locationToggle(compose).performClick();
		Screens.send(compose, "Where", "I am at the main entrance.");
		assertNotNull(started(SecureTextChatActivity.class, 5000));
		assertEquals("42.3601", String.valueOf(Screens.message("I am at the main entrance.").metadata.get("latitude")));
		assertEquals("-71.0589", String.valueOf(Screens.message("I am at the main entrance.").metadata.get("longitude")));
	}
}
