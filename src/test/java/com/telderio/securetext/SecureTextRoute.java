package com.telderio.securetext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telderio.AppTest;
import com.telderio.R;

import java.util.List;
import java.util.Map;

import stubserver.State;

/**
 * The way a user reaches a conversation: home, the Texts tab, a tap on the conversation's row. The
 * screens start each other through the application (VSTActivityMgr's top screen), so the started
 * intents are read from the application; the first-use tutorial overlay and the notification
 * permission request that open on the way are passed over.
 */
public final class SecureTextRoute {

	private SecureTextRoute() {
	}

	/** A file the given user uploads to the server, as their app does before sending it; its server name. */
	@SuppressWarnings("unchecked")
	public static String upload(String staffId, String name, String contentType, byte[] data) {
		State state = AppTest.server().state();
		Map<String, Object> file = (Map<String, Object>) state.upload(state.users.get(staffId), name, contentType, data).get("filename");
		return (String) file.get("serverFileName");
	}

	/** A message the given user sends through the server, as their own app would; attachments by server name. */
	public static void send(String staffId, String to, String subject, String message, String... files) {
		sendWith(staffId, to, subject, message, null, files);
	}

	/** As send, with the message's metadata (e.g. the response choices of a multiple-choice message). */
	public static void sendWith(String staffId, String to, String subject, String message, Map<String, Object> metadata,
			String... files) {
		State state = AppTest.server().state();
		Map<String, Object> body = State.m("from", staffId, "to", to, "threadSubject", subject, "message", message);
		List<Map<String, Object>> attachments = new java.util.ArrayList<>();
		for (String file : files) {
			attachments.add(State.m("filename", file));
		}
		body.put("attachments", attachments);
		if (metadata != null) {
			body.put("metadata", metadata);
		}
		state.send(state.users.get(staffId), body);
	}

	/** Taps a view with a finger: down and up at its top left corner, in its parent's terms. */
	public static void tap(View target, View parent) {
		long now = SystemClock.uptimeMillis();
		float x = target.getLeft() + 10, y = target.getTop() + 10;
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Home → the footer's Texts tab → the conversation list. */
	public static Activity textsTab(Activity home) throws Exception {
		AppTest.idle(1000);
		View texts = home.findViewById(1); // DashboardFooter.FOOTER_BTN_SECURE_TEXT
		tap(texts, texts);
		Activity list = AppTest.open(AppTest.started(SecureTextActivity.class, 10000));
		AppTest.idle(1500);
		return list;
	}

	/**
	 * Taps the conversation row whose subject reads as given and returns the chat screen; the list
	 * is scrolled to each row in turn, as a user scrolls to find it.
	 */
	public static SecureTextChatActivity openConversation(Activity texts, String subject) throws Exception {
		RecyclerView rows = texts.findViewById(R.id.screen_secure_text_tab_recycler_view);
		for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
			rows.scrollToPosition(position);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < rows.getChildCount(); i++) {
				View row = rows.getChildAt(i);
				TextView rowSubject = row.findViewById(R.id.screen_secure_text_subject_tv);
				if (subject.equals(rowSubject.getText().toString())) {
					tap(row, rows);
					SecureTextChatActivity chat = (SecureTextChatActivity) AppTest.open(AppTest.started(SecureTextChatActivity.class, 10000));
					AppTest.idle(1500);
					return chat;
				}
			}
		}
		throw new AssertionError("no conversation with the subject " + subject);
	}

	/** The subjects of the conversation rows a list screen shows, in alphabetical order. */
	public static List<String> subjects(Activity texts) {
		RecyclerView rows = texts.findViewById(R.id.screen_secure_text_tab_recycler_view);
		List<String> subjects = new java.util.ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			subjects.add(AppTest.text(rows.getChildAt(i), R.id.screen_secure_text_subject_tv));
		}
		subjects.sort(null);
		return subjects;
	}

	/** Logs in and opens the conversation with the given subject. */
	public static SecureTextChatActivity logInAndOpen(String user, String pin, String subject) throws Exception {
		return openConversation(textsTab(AppTest.logIn(user, pin)), subject);
	}

	/**
	 * The chat list's row (a laid-out child) whose message text contains the given text; the list
	 * is scrolled to each message in turn, as a user scrolls to find it.
	 */
	public static View chatRow(SecureTextChatActivity chat, String text) {
		ListView list = chat.findViewById(R.id.lstChatList);
		for (int position = list.getAdapter().getCount() - 1; position >= 0; position--) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (text(row).contains(text)) {
					return row;
				}
			}
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("no message reading " + text + " among " + list.getAdapter().getCount() + " messages");
	}

	/** The position in the chat list of a row returned by chatRow. */
	public static int position(SecureTextChatActivity chat, View row) {
		ListView list = chat.findViewById(R.id.lstChatList);
		return list.getPositionForView(row);
	}

	/** All the text a view and its children show, one piece a line. */
	public static String text(View view) {
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			all.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}
}
