package com.telderio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.support.SupportActivityTest;

import org.junit.Test;

/**
 * The feedback screen, opened from the Support list's "Send Feedback" row; it loads the
 * feedback site the app names, and shows the offline banner when told the network is gone.
 */
public class FeedbackActivityTest extends AppTest {

	@Test
	public void feedbackSiteAndOfflineBanner() throws Exception {
		freshProcess();
		Activity support = SupportActivityTest.openSupport();
		SupportActivityTest.tapRow(support, 6);
		Activity feedback = open(started(FeedbackActivity.class, 5000));
		assertEquals("Feedback", text(feedback, R.id.txtHeaderName));
		assertEquals("https://getsatisfaction.com/example", shadowOf((WebView) feedback.findViewById(R.id.feedback_webview)).getLastLoadedUrl());
		assertEquals(View.GONE, feedback.findViewById(R.id.offlineHeader).getVisibility());

		goOffline();
		LocalBroadcastManager.getInstance(feedback).sendBroadcast(new Intent("NO_NETWORK"));
		settle(200);
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.offlineHeader).getVisibility());
	}
}
