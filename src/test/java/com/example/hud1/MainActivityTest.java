/*
 * Delivers three messages to the test user, starts MainActivity under Robolectric, and checks each
 * gesture against real IMAP and SMTP round trips. A swipe down fetches, horizontal swipes page, a
 * tap reads and a second tap stops, a swipe up flags, and a long press opens the reply screen. The
 * menu tests cover the settings and feedback dialogs. Screen state comes from the three TextViews
 * and speech from the TextToSpeech shadow.
 */
package com.example.hud1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.solvizo.R;

import java.time.Duration;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends MailTest {

	GreenMailUser user;
	MainActivity main;
	View root;

	/** Three messages; the newest is Cc'd to the user and dave, its HTML before its plain text. */
	@Before
	public void deliver() throws Exception {
		user = greenMail.getManagers().getUserManager().getUser(USER);
		// Delivered oldest first, so after the reversed fetch index 0 is "Three", 1 is "Two" and 2
		// is "One".
		user.deliver(message("ann@hud.test", USER, null, "One", "first"));
		// The display name makes mail() show the name instead of the address.
		user.deliver(message("Ann <ann@hud.test>", USER, null, "Two", "second"));
		MimeMessage three = message("bob@hud.test", "carol@hud.test", USER + ",dave@hud.test", "Three", null);
		MimeMultipart alternative = new MimeMultipart("alternative");
		// Putting html before plain checks that plaintext skips the html part and takes the plain
		// one.
		for (String type : new String[] { "html", "plain" }) {
			MimeBodyPart part = new MimeBodyPart();
			part.setText("third", "UTF-8", type);
			alternative.addBodyPart(part);
		}
		three.setContent(alternative);
		// Updates the headers to match the new multipart content before delivery.
		three.saveChanges();
		user.deliver(three);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		root = main.findViewById(R.id.layout);
	}

	static MimeMessage message(String from, String to, String cc, String subject, String text) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setFrom(from);
		message.setRecipients(Message.RecipientType.TO, to);
		// A null cc removes the header, so mail() meets a null Cc list for the first two messages.
		message.setRecipients(Message.RecipientType.CC, cc);
		message.setSubject(subject);
		if (text != null) message.setText(text);
		return message;
	}

	String shown(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	void refresh() throws InterruptedException {
		// A vertical drag from y 50 down to 400 is the swipe that refreshes.
		gesture(root, 100, 50, 100, 400);
		// Waits until onPostExecute has filled the subject field.
		until(() -> shown(R.id.objmail1).length() > 0);
	}

	@Test
	public void swipeDownShowsTheNewestMessage() throws Exception {
		refresh();
		assertEquals("bob@hud.test Three third", shown(R.id.expmail1) + " " + shown(R.id.objmail1) + " " + shown(R.id.textmail1));
	}

	@Test
	public void horizontalSwipesMoveAndStopAtTheEnds() throws Exception {
		refresh();
		// Five horizontal swipes that run into the clamps of next and back and finish on index 1,
		// "Two", whose sender shows by display name.
		for (float[] x : new float[][] { { 50, 400 }, { 400, 50 }, { 400, 50 }, { 400, 50 }, { 50, 400 } }) {
			gesture(root, x[0], 300, x[1], 300);
		}
		assertEquals("Ann Two", shown(R.id.expmail1) + " " + shown(R.id.objmail1));
	}

	@Test
	public void tapReadsAndTheNextTapStops() throws Exception {
		refresh();
		gesture(root, 100, 100, 100, 100);
		// The English words frame the sender, subject and text of "Three".
		assertEquals("message from bob@hud.test about Three message is third", shadowOf(main.tts).getLastSpokenText());
		gesture(root, 100, 100, 100, 100);
		assertTrue(shadowOf(main.tts).isStopped());
	}

	@Test
	public void tapReadsInTheSavedLanguage() throws Exception {
		settings(PASSWORD, "French");
		// Marks French as available to the speech shadow, so the locale the app sets can be
		// checked.
		ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
		refresh();
		gesture(root, 100, 100, 100, 100);
		assertEquals("message de bob@hud.test à propos de Three le message est third", shadowOf(main.tts).getLastSpokenText());
		assertEquals(Locale.FRANCE, shadowOf(main.tts).getCurrentLanguage());
	}

	@Test
	public void swipeUpFlagsTheShownMessageOnTheServer() throws Exception {
		refresh();
		gesture(root, 100, 400, 100, 50);
		until(() -> "message flagged".equals(shadowOf(main.tts).getLastSpokenText()));
		// Index 2 in the server's INBOX is the third delivered message, "Three", which the app
		// shows first.
		Flags flags = greenMail.getManagers().getImapHostManager().getInbox(user).getMessages().get(2).getFlags();
		assertTrue(flags.contains(Flags.Flag.FLAGGED));
	}

	@Test
	public void longPressAnswersAllButTheUser() throws Exception {
		refresh();
		root.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Advances the looper two seconds while the finger is down; the up event comes 2000 ms
		// after the down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		root.dispatchTouchEvent(MotionEvent.obtain(1000, 3000, MotionEvent.ACTION_UP, 100, 100, 0));
		Intent write = shadowOf(main).getNextStartedActivity();
		assertEquals(Write.class.getName(), write.getComponent().getClassName());
		// From, To and Cc of "Three" with the user's own address dropped leaves the other three.
		assertEquals("bob@hud.test,carol@hud.test,dave@hud.test Three third", write.getStringExtra("com.example.hud1.EM")
				+ " " + write.getStringExtra("com.example.hud1.OM") + " " + write.getStringExtra("com.example.hud1.TM"));
	}

	@Test
	public void refreshWithAWrongPasswordKeepsTheScreen() throws Exception {
		refresh();
		// The second refresh cannot log in; the error toast appears and the subject shown before
		// stays.
		settings("wrong", "English");
		gesture(root, 100, 50, 100, 400);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Error in reading mail, please check settings or report bug", ShadowToast.getTextOfLatestToast());
		assertEquals("Three", shown(R.id.objmail1));
	}

	@Test
	public void gesturesDoNothingBeforeAMessageIsShown() throws Exception {
		// With an empty list, read, paging and flag all return early, so nothing is spoken and the
		// sender field stays empty.
		gesture(root, 100, 100, 100, 100);
		gesture(root, 400, 300, 50, 300);
		gesture(root, 100, 400, 100, 50);
		assertEquals(null, shadowOf(main.tts).getLastSpokenText());
		assertEquals("", shown(R.id.expmail1));
	}

	AlertDialog menu(int item) {
		shadowOf(main).clickMenuItem(item);
		// Lets the dialog opened by the menu click show before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingsDialogSavesWhatRefreshReads() throws Exception {
		// With no saved host, the account spinner selects Gmail and fills the Gmail IMAP host.
		RuntimeEnvironment.getApplication().getSharedPreferences("userdetails", 0).edit().clear().commit();
		AlertDialog dialog = menu(R.id.action_settings);
		EditText imap = (EditText) dialog.findViewById(R.id.account_imap);
		assertEquals("imap.gmail.com", imap.getText().toString());
		((EditText) dialog.findViewById(R.id.gmailadress)).setText(USER);
		((EditText) dialog.findViewById(R.id.gmailpass)).setText(PASSWORD);
		((Spinner) dialog.findViewById(R.id.lang_spinner)).setSelection(1);
		((Spinner) dialog.findViewById(R.id.account_spinner)).setSelection(1);
		// Runs the spinner listener after Other is chosen, so the hosts typed next are not
		// overwritten.
		shadowOf(Looper.getMainLooper()).idle();
		imap.setText("127.0.0.1");
		((EditText) dialog.findViewById(R.id.account_smtp)).setText("127.0.0.1");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The TreeMap sorts the keys so the string compare is stable; language is the spinner text
		// at index 1.
		assertEquals("{imapacc=127.0.0.1, language=French, password=secret, smtpacc=127.0.0.1, username=me@hud.test}",
				new TreeMap<String, Object>(RuntimeEnvironment.getApplication().getSharedPreferences("userdetails", 0).getAll()).toString());
		// This refresh succeeds only if the saved hosts and password are the ones used.
		refresh();
		dialog = menu(R.id.action_settings);
		assertEquals("127.0.0.1", ((EditText) dialog.findViewById(R.id.account_imap)).getText().toString());
		// Reopening the dialog reads the saved values back into its fields.
		assertEquals("French", ((Spinner) dialog.findViewById(R.id.lang_spinner)).getSelectedItem());
	}

	@Test
	public void feedbackMailsTheTypedText() throws Exception {
		AlertDialog dialog = menu(R.id.feedback);
		((EditText) dialog.findViewById(R.id.feedbacktext)).setText("Works well");
		dialog.findViewById(R.id.button1).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
		// The feedback mail goes to the example.com address, and its body is exactly the typed
		// text.
		assertEquals("Works well", greenMail.getReceivedMessagesForDomain("example.com")[0].getContent().toString());
	}
}
