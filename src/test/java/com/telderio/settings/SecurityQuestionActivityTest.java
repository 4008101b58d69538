/*
 * Ben opens Change security question from Settings and picks the third question. Submitting an
 * empty answer must bring up a dialog asking for one. After a real answer is submitted and the
 * screen finishes, the stub server must hold the chosen question and answer, and a device
 * preference must record that a question is set.
 */
package com.telderio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.telderio.AppTest;
import com.telderio.R;
import com.telderio.ScreenSteps;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings, Change security question: pick one of the questions, answer it (an empty answer
 * is refused) and the server keeps the new question and answer.
 */
public class SecurityQuestionActivityTest extends AppTest {
	private static final String BEN = "ben.okafor@northside.example";

	@Test
	public void setTheSecurityQuestionFromSettings() throws Exception {
		Activity settings = ScreenSteps.openSettings(logIn(BEN, "2345"));
		settings.findViewById(R.id.setting_account_change_security_question).performClick();
		Activity questions = open(started(SecurityQuestionActivity.class, 10000));
		ListView list = questions.findViewById(R.id.addr_finder_list);
		// Robolectric does not lay out this list by itself. Measuring it and laying it out 4000 px
		// tall creates child rows, so getChildAt(2) exists.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		String[] all = questions.getResources().getStringArray(R.array.security_questions);
		// One list row for each entry in the security_questions array.
		assertEquals(all.length, list.getCount());

		// Index 2 is the third question. Idling the main looper lets the click's posted work fill
		// the question field.
		list.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(all[2], text(questions, R.id.security_input_tv_question));
		// The header button submits. With the answer still empty, it shows a dialog and the screen
		// stays open.
		questions.findViewById(R.id.btnHeaderButton).performClick();
		assertTrue(ScreenSteps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please provide an answer"));

		((EditText) questions.findViewById(R.id.security_input_editview_answer)).setText("Blue bicycle");
		questions.findViewById(R.id.btnHeaderButton).performClick();
		// Polls for up to ten seconds of wall time while the answer is saved on the server.
		for (long end = System.currentTimeMillis() + 10000; !questions.isFinishing() && System.currentTimeMillis() < end; ) {
			idle(200);
		}

		assertTrue(questions.isFinishing());
		assertEquals(all[2], server().state().findUser(BEN).question);
		assertEquals("Blue bicycle", server().state().findUser(BEN).answer);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("USER_DETAIL", Context.MODE_PRIVATE)
				.getBoolean("security_question", false));
	}
}
