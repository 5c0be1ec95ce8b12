/*
 * Base class for the activity tests. Before each test it starts an in-process GreenMail server on
 * the app's fixed SSL ports, creates the test user, points the saved settings at it, and empties
 * the static mail list; after each test it stops the server. Its helpers write settings, replay a
 * single touch, and pump the main looper until the background work's result shows.
 */
package com.example.hud1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.security.Security;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs GreenMail's smtps (465) and imaps (993) on 127.0.0.1, where the saved settings point. */
@RunWith(RobolectricTestRunner.class)
public abstract class MailTest {

	static final String USER = "me@hud.test";
	static final String PASSWORD = "secret";
	GreenMail greenMail;

	@Before
	public void startMailServer() {
		// Lets SSL sockets accept GreenMail's certificate. It is set before any connection opens.
		Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
		greenMail = new GreenMail(new ServerSetup[] {
				new ServerSetup(465, "127.0.0.1", "smtps"), new ServerSetup(993, "127.0.0.1", "imaps") });
		greenMail.start();
		greenMail.setUser(USER, USER, PASSWORD);
		settings(PASSWORD, "English");
		// mails is static and would otherwise carry one test's messages into the next.
		MainActivity.mails.clear();
	}

	@After
	public void stopMailServer() {
		greenMail.stop();
	}

	static void settings(String password, String language) {
		// commit writes synchronously, so the values are stored before the test goes on.
		RuntimeEnvironment.getApplication().getSharedPreferences("userdetails", 0).edit()
				.putString("username", USER).putString("password", password).putString("language", language)
				.putString("imapacc", "127.0.0.1").putString("smtpacc", "127.0.0.1").commit();
	}

	/** A touch from (x1, y1) to (x2, y2); its down time is past the detectors' 500 ms. */
	static void gesture(View view, float x1, float y1, float x2, float y2) {
		// Down and up share down time 1000 and differ by 100 ms of event time.
		view.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(1000, 1100, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Runs the main looper until the background work has shown its result. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 s. It returns without failing when time runs out
		// and leaves the failure to the caller's assertion.
		for (int k = 0; k < 500 && !done.getAsBoolean(); k++) {
			Thread.sleep(20);
			// Runs the main-thread work queued since the last round, such as a task's
			// onPostExecute.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
