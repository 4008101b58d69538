package com.telderio.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telderio.AppTest;
import com.telderio.MainActivity;
import com.telderio.PinscreenActivity;
import com.telderio.SplashActivity;
import com.telderio.Steps;
import com.telderio.util.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** An app update whose database schema is newer upgrades the local data, then returns to home or to the PIN screen. */
public class ActivityUpgradeTest extends AppTest {

	@Before
	public void newProcess() throws Exception {
		freshProcess();
	}

	/** The database file as an older version of the app left it, and a new process to open it. */
	static void olderDatabase() throws Exception {
		String path = RuntimeEnvironment.getApplication().getDatabasePath(DBHelper.DATABASE_NAME).getPath();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE)) {
			db.setVersion(28);
		}
		freshProcess();
	}

	static Intent upgradeStarted() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; settle(100)) {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (ActivityUpgrade.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
					return i;
				}
			}
		}
		return null;
	}

	static int texts() {
		try (Cursor c = DBHelper.getInstance().openDatabase().rawQuery("SELECT count(*) FROM secureTexts", null)) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	/** With Ben's login on the device, the cached tables are rebuilt from the server and the home screen opens. */
	@Test
	public void upgradeReloadsDataAndOpensHome() throws Exception {
		logIn("ben.okafor@northside.example", "2345");
		settle(1500);
		int before = texts();
		olderDatabase();

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		open(Steps.nextStarted(splash, MainActivity.class, 10000));
		Intent upgrade = upgradeStarted();
		assertNotNull(upgrade);
		open(upgrade);
		Intent home = null;
		for (long end = System.currentTimeMillis() + 40000; home == null && System.currentTimeMillis() < end; settle(200)) {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (MainActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
					home = i;
				}
			}
		}
		assertNotNull(home);
		assertEquals(before, texts());
		assertEquals(22, com.telderio.ui.managers.StartupMgr.get().getMode());
	}

	/** Without a login on the device, the upgrade ends at the PIN screen. */
	@Test
	public void upgradeWithoutLoginOpensPinScreen() throws Exception {
		DBHelper.getInstance().openDatabase();
		olderDatabase();
		Robolectric.buildActivity(PinscreenActivity.class).setup();
		ActivityUpgrade screen = (ActivityUpgrade) open(upgradeStarted());
		assertEquals(PinscreenActivity.class.getName(), nextStarted(screen, 5000).getComponent().getClassName());
	}
}
