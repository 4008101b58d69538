package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * U7: the feedback screen. Nothing in the app starts it, so it is opened as its own intent; it
 * loads the feedback site the app names, and shows the offline banner when told the network is gone.
 */
public class FeedbackActivityTest extends AppTest {

	@Test
	public void feedbackSiteAndOfflineBanner() throws Exception {
		freshProcess();
		logIn("ben.okafor@northside.example", "2345");
		Activity feedback = open(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
		assertEquals("Feedback", text(feedback, R.id.txtHeaderName));
		assertEquals("https://getsatisfaction.com/example", shadowOf((WebView) feedback.findViewById(R.id.feedback_webview)).getLastLoadedUrl());
		assertEquals(View.GONE, feedback.findViewById(R.id.offlineHeader).getVisibility());

		goOffline();
		LocalBroadcastManager.getInstance(feedback).sendBroadcast(new Intent("NO_NETWORK"));
		settle(200);
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.offlineHeader).getVisibility());
	}
}
