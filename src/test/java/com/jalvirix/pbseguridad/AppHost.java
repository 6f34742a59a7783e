/*
 * Helpers that let tests act on the app under Robolectric: type into fields and read them, click a
 * view by its text, wait for the next started activity, run posted main-looper work, and print a
 * screen as text. next and settle poll by idling the main looper and sleeping, so work from other
 * threads gets time to post to the UI.
 */
package com.jalvirix.pbseguridad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app under Robolectric the way a user and the system would. */
final class AppHost {

	static final String IMEI = "356938035643809";

	private AppHost() {
	}

	/**
	 * The Robolectric application, cast to the app's own class.
	 */
	static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	/** The phone's IMEI, which the registration sends. */
	static void phone() {
		shadowOf((TelephonyManager) app().getSystemService("phone")).setDeviceId(IMEI);
	}

	/** Waits (up to 15 s) for the next activity the app starts, checks its class and brings it up. */
	static <T extends Activity> T next(Class<T> type) throws InterruptedException {
		// Each pass idles the main looper so posted work can start the activity, then sleeps 20
		// ms. After 15 s it fails, naming the expected class.
		long end = System.currentTimeMillis() + 15000;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no activity started, expected " + type.getSimpleName());
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The intent's component must name the expected class. The activity is built from that
		// intent, so it sees the intent's extras.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets posted UI work run, and waits a little for work of other threads to post. */
	static void settle(long millis) throws InterruptedException {
		// The do-while runs at least once, so settle(0) idles the looper exactly one time.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the visible view that shows this text. */
	static void click(Activity a, String label) {
		// Searches the window depth first from the decor view. The first shown TextView whose text
		// equals the label wins, and Buttons count because they are TextViews.
		View v = find(a.getWindow().getDecorView(), label);
		if (v == null) {
			throw new AssertionError("no \"" + label + "\" on " + a.getClass().getSimpleName());
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View v, String label) {
		// contentEquals takes any CharSequence, so styled text still matches a plain label.
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What the screen shows: each visible text (title bar included), list rows, fields, buttons. */
	static String screen(Activity a) {
		StringBuilder out = new StringBuilder();
		dump(a.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void dump(View v, StringBuilder out) {
		// A hidden view and everything under it are skipped.
		if (!v.isShown()) {
			return;
		}
		// A ListView prints its adapter's items rather than its child views, so rows that are off
		// screen appear too.
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getCount(); i++) {
				out.append("  * ").append(list.getItemAtPosition(i)).append('\n');
			}
		} else if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field shows its hint, and a password shows one star per character.
			// EditTexts print in brackets, Buttons in parentheses, and compound buttons add [x] or
			// [ ] for their checked state.
			CharSequence shown = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (t.getText().length() > 0 && t.getTransformationMethod() instanceof PasswordTransformationMethod) {
				shown = t.getText().toString().replaceAll(".", "*");
			}
			if (shown != null && shown.length() > 0) {
				String box = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
				out.append(v instanceof EditText ? "  [" + shown + "]" : v instanceof Button ? "  (" + box + shown + ")" : "  " + shown).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
