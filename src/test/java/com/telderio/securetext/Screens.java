package com.telderio.securetext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telderio.AppTest;
import com.telderio.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.State;

/** What the secure-text tests do as a user: reach the Texts tab, tap and long-press rows, wait for the screen. */
final class Screens {

	private Screens() {
	}

	/** Runs the main looper until the condition holds; false when the time is up. */
	static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	/** A finger down and up on a view, as the dashboard footer reacts to. */
	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Lets a second of looper time pass, so the help overlay a screen starts after a second is started, and leaves it unopened. */
	static void skipOverlay(Activity screen) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		while (shadowOf(screen).getNextStartedActivity() != null) {
		}
	}

	/** Logs in and taps the footer's Texts tab; returns the conversation list once it has loaded. */
	static SecureTextActivity textsTab(String user, String pin) throws Exception {
		Activity home = AppTest.logIn(user, pin);
		waitFor(() -> false, 1500); // the home screen's first loads
		touch(home.findViewById(9846).findViewById(1));
		SecureTextActivity texts = (SecureTextActivity) AppTest.open(AppTest.nextStarted(home, 5000));
		waitFor(() -> !subjects(texts).isEmpty(), 5000);
		skipOverlay(texts);
		return texts;
	}

	/** Logs in and taps the home header's new-message icon; returns the compose screen. */
	static NewSecureTextMessageActivity compose(String user, String pin) throws Exception {
		Activity home = AppTest.logIn(user, pin);
		home.findViewById(R.id.imageNewSecureMsg).performClick();
		NewSecureTextMessageActivity compose = (NewSecureTextMessageActivity) AppTest.open(AppTest.nextStarted(home, 5000));
		skipOverlay(compose);
		return compose;
	}

	/** The compose screen's own part: recipients, subject, text and the footer icons. */
	static View composer(NewSecureTextMessageActivity compose) {
		return compose.getSupportFragmentManager().findFragmentByTag(compose.getString(R.string.NEW_SECURE_TEXTS_CHAT)).getView();
	}

	/** The panel the footer icons open: attachments, priority, schedule, quick messages. */
	static View panel(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.SECURE_TEXTS_ATTACHMENTS)).getView();
	}

	/** Types a name in the To field and taps the first match the directory search shows. */
	static void addRecipient(NewSecureTextMessageActivity compose, String name) throws InterruptedException {
		View composer = composer(compose);
		((UserPickerWidget) composer.findViewById(R.id.new_secure_chat_user_picker_widget)).getSearchEditText().setText(name);
		ListView found = composer.findViewById(R.id.listSecureContact);
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0 && ((TextView) found.getAdapter()
				.getView(0, null, found).findViewById(R.id.txtName)).getText().toString().startsWith(name), 5000);
		shadowOf(found).performItemClick(0);
	}

	/** Types the subject and text and taps Send. */
	static void send(NewSecureTextMessageActivity compose, String subject, String text) {
		View composer = composer(compose);
		((EditText) composer.findViewById(R.id.new_secure_chat_subject_et_id)).setText(subject);
		((EditText) composer.findViewById(R.id.editMessageText)).setText(text);
		composer.findViewById(R.id.sendMessageButton).performClick();
	}

	/** The server's message with this text, or null. */
	static State.Message message(String text) {
		for (State.Message m : AppTest.server().state().messages) {
			if (m.body.equals(text)) {
				return m;
			}
		}
		return null;
	}

	/** The subjects of the conversation rows on screen. */
	static List<String> subjects(Activity texts) {
		RecyclerView list = texts.findViewById(R.id.screen_secure_text_tab_recycler_view);
		List<String> subjects = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			subjects.add(AppTest.text(list.getChildAt(i), R.id.screen_secure_text_subject_tv));
		}
		subjects.sort(null);
		return subjects;
	}

	/** Taps (or, with longPress, holds) the conversation row with this subject. */
	static void pressRow(Activity texts, String subject, boolean longPress) throws InterruptedException {
		RecyclerView list = texts.findViewById(R.id.screen_secure_text_tab_recycler_view);
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (AppTest.text(child, R.id.screen_secure_text_subject_tv).equals(subject)) {
				row = child;
			}
		}
		float x = row.getLeft() + 5, y = row.getTop() + 5;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		if (longPress) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Sends a secure text on the server as another user, as that user's own device would. */
	static void sendAs(String from, String to, String subject, String message) {
		State state = AppTest.server().state();
		state.send(state.findUser(from), State.m("from", from, "to", to, "threadSubject", subject, "message", message, "source", "WEB"));
	}

	/** The server's copy of the message with this text held by this owner (staff id). */
	static State.Copy copy(String owner, String message) {
		for (State.Copy c : AppTest.server().state().copies) {
			if (c.owner.equals(owner) && c.m.body.equals(message)) {
				return c;
			}
		}
		return null;
	}

	/** The push a user's device gets for a new message, as the app's broadcast carries it. */
	static String push(String owner, String message) {
		State state = AppTest.server().state();
		State.Copy c = copy(owner, message);
		Map<String, Object> one = state.singleText(state.findUser(owner), c.m.uniqueId, String.valueOf(c.type));
		return new org.json.JSONObject(State.m("action", "NEW", "text", one.get("secureText"))).toString();
	}
}
