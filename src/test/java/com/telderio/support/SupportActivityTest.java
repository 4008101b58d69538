package com.telderio.support;

import static com.telderio.Steps.tapFooter;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.telderio.AppTest;
import com.telderio.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The rows of the Support screen (More → Support). */
public class SupportActivityTest extends AppTest {

	@Before
	public void newProcess() throws Exception {
		freshProcess();
	}

	/** Logs in as Ben and opens Support from the More tab. */
	public static Activity openSupport() throws Exception {
		Activity more = tapFooter(logIn("ben.okafor@northside.example", "2345"), 4);
		more.findViewById(0x23F1).performClick();
		Activity support = open(nextStarted(more, 5000));
		settle(500);
		return support;
	}

	public static void tapRow(Activity support, int row) throws InterruptedException {
		ListView rows = support.findViewById(R.id.support_listview);
		shadowOf(rows).performItemClick(row);
		settle(1500);
	}

	/** The next screen the app starts, other than the notification permission request. */
	static Intent nextScreen() {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/** The user guide opens in the web view from the help address of the server setting, for the app's version. */
	@Test
	public void userGuideOpensHelpSite() throws Exception {
		Activity support = openSupport();
		tapRow(support, 0);
		assertEquals("User Guide", text(support, R.id.txtHeader));
		WebView page = support.findViewById(R.id.support_webview);
		String url = server().url() + "/vst/1.0.0/android/mobile/vst_android_mobile/index.html";
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	/**
	 * Online, the tutorial pictures come from the help address for the app's version; reopened
	 * offline, from the app's own pictures, seven for a premium user.
	 */
	@Test
	public void tutorialsReopenedOfflineShowBundledPages() throws Exception {
		Activity support = openSupport();
		ImageLoader.getInstance().clearMemoryCache();
		tapRow(support, 1);
		assertTrue(pictureLoaded(server().url() + "/vst/1.0.0/android/overlay/vst_android_home_01.png"));
		support.onBackPressed();
		settle(500);

		goOffline();
		tapRow(support, 1);
		ViewPager pages = support.findViewById(R.id.support_tutorial_view_pager);
		assertEquals(7, pages.getAdapter().getCount());
		assertTrue(pictureLoaded("drawable://" + R.drawable.dashboard_tutorial_1));
	}

	/** The licence opens from the help server, its address shown in a field and copied on Copy. */
	@Test
	public void licenceIsShownAndItsAddressCopied() throws Exception {
		Activity support = openSupport();
		tapRow(support, 2);
		String url = server().url() + "/vst/1.0.0/android/eula/index.html";
		assertEquals(url, shadowOf((WebView) support.findViewById(R.id.end_user_license_screen_agreement_wv)).getLastLoadedUrl());
		assertEquals(url, text(support, R.id.end_user_license_screen_footer_url_et));
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());

		support.findViewById(R.id.end_user_license_screen_url_copy_btn).performClick();
		ClipboardManager clipboard = (ClipboardManager) support.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** With no Gmail on the phone nothing opens; with Gmail a mail to support opens, naming the user. */
	@Test
	public void contactSupportWritesToSupportWithGmail() throws Exception {
		Activity support = openSupport();
		tapRow(support, 3);
		assertNull(nextScreen());

		ResolveInfo gmail = new ResolveInfo();
		gmail.activityInfo = new ActivityInfo();
		gmail.activityInfo.packageName = "com.google.android.gm";
		gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
		Intent send = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, gmail);
		tapRow(support, 3);
		Intent mail = nextScreen();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@telderio.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\"1002\""));
	}

	/** Without a media card the logs are not sent; with one they are zipped and offered to send by e-mail. */
	@Test
	public void logFilesAreZippedAndSent() throws Exception {
		Activity support = openSupport();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tapRow(support, 4);
		assertNull(nextScreen());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tapRow(support, 4);
		Intent chooser = nextScreen();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "support@telderio.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(String.valueOf(mail.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith(".zip"));
	}

	/** Connection information shows the server in use and a passing health check; with the service down the check does not pass. */
	@Test
	public void connectionInformationChecksServerHealth() throws Exception {
		Activity support = openSupport();
		tapRow(support, 5);
		assertEquals(server().url(), text(support, R.id.connection_tv_server_url));
		assertEquals("OK", text(support, R.id.connection_tv_health_check));

		support.onBackPressed();
		server().state().down = true;
		try {
			tapRow(support, 5);
			assertNotEquals("OK", text(support, R.id.connection_tv_health_check));
		} finally {
			server().state().down = false;
		}
	}
}
