/*
 * Checks Write, opened with the three extras MainActivity.answer sends. A horizontal swipe returns
 * to the main screen. A tap starts speech recognition in the saved language and appends the first
 * result to the text. A vertical swipe sends the reply through the test SMTP server or shows the
 * error toast on a wrong password.
 */
package com.example.hud1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import com.solvizo.R;

import java.util.ArrayList;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WriteTest extends MailTest {

	Write open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Write.class)
				.putExtra("com.example.hud1.EM", "ann@hud.test,bob@hud.test")
				.putExtra("com.example.hud1.OM", "Lunch")
				.putExtra("com.example.hud1.TM", "Are you free?");
		// setup runs create, start and resume, so the views and their listeners exist before a
		// gesture.
		return Robolectric.buildActivity(Write.class, intent).setup().get();
	}

	static String upTo(Activity activity) {
		// Class name of the next activity the screen started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void horizontalSwipeGoesBackToMainActivity() {
		Write write = open();
		gesture(write.findViewById(R.id.write), 400, 300, 50, 300);
		assertEquals(MainActivity.class.getName(), upTo(write));
	}

	@Test
	public void tapDictatesInTheSavedLanguage() {
		settings(PASSWORD, "French");
		Write write = open();
		((EditText) write.findViewById(R.id.text)).setText("Oui");
		gesture(write.findViewById(R.id.write), 100, 100, 100, 100);
		Intent recognition = shadowOf(write).getNextStartedActivityForResult().intent;
		// French saved in settings becomes the fr-FR tag on the recognition request.
		assertEquals("fr-FR", recognition.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		// Two candidates come back; only the first is expected, appended after the existing text
		// with a space.
		shadowOf(write).receiveResult(recognition, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("à midi", "a midi"))));
		assertEquals("Oui à midi", ((EditText) write.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void spanishDictationAsksForEsEs() {
		settings(PASSWORD, "Spanish");
		Write write = open();
		gesture(write.findViewById(R.id.write), 100, 100, 100, 100);
		Intent recognition = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals("es-ES", recognition.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
	}

	@Test
	public void verticalSwipeSendsTheReply() throws Exception {
		Write write = open();
		((EditText) write.findViewById(R.id.text)).setText("Yes");
		// A swipe up, from y 400 to 50.
		gesture(write.findViewById(R.id.write), 100, 400, 100, 50);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), upTo(write));
		MimeMessage[] received = greenMail.getReceivedMessages();
		// GreenMail keeps one received copy for each address in the To list, so two addresses give
		// two copies.
		assertEquals(2, received.length);
		assertEquals("RE: Lunch", received[0].getSubject());
		// The To header lists the comma-separated EM extra as given.
		assertEquals("ann@hud.test, bob@hud.test", received[0].getHeader("To", ","));
		String body = received[0].getContent().toString();
		// The typed reply comes first and the quoted original last.
		assertTrue(body, body.startsWith("Yes") && body.endsWith("Are you free?"));
	}

	@Test
	public void wrongPasswordShowsTheSendError() throws Exception {
		settings("wrong", "English");
		// The downward swipe also sends; with the wrong password the SMTP login fails.
		gesture(open().findViewById(R.id.write), 100, 50, 100, 400);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Error in sending message, please check settings or report bug", ShadowToast.getTextOfLatestToast());
		// Nothing reaches the server when the login fails.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
