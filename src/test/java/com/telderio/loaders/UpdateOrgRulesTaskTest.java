package com.telderio.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import com.telderio.AppTest;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.util.DBHelper;

import java.util.Map;

import org.junit.Test;

/** The organisation rules of the user's organisations are refreshed on the device at login. */
public class UpdateOrgRulesTaskTest extends AppTest {

	static String rule(String type, String group) {
		try (Cursor c = DBHelper.getInstance().openDatabase().rawQuery("SELECT ruleValue FROM rules WHERE ruleType = ? AND groupId = ?",
				new String[] { type, group })) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** Northside's administrator shortens the high-priority tone and stops texts to outside numbers: Carla's device follows both organisations' rules. */
	@Test
	public void changedRulesReachTheDevice() throws Exception {
		Map<String, String> northside = server().state().groups.get("100").rules;
		synchronized (server().state()) {
			northside.put("highNotificationLength", "12");
			northside.put("allowAnonymousText", "false");
		}
		logIn("carla.reyes@northside.example", "3456");
		settle(2000);

		assertEquals("12", rule("highNotificationLength", "100"));
		assertEquals("10", rule("highNotificationLength", "200"));
		assertEquals("false", rule("allowAnonymousText", "100"));
		assertFalse(new VSTPrefMgr().isAllowedToTextAnonymousUser(null));
	}
}
