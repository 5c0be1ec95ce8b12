/*
 * Shows the fetched INBOX one message at a time, reads the shown message aloud, flags it on the
 * server, and opens a reply or a feedback mail. The mail list and the shown index are static, so
 * they outlive a recreated activity, and onCreate shows them again. The readmail task fills a new
 * list off the main thread, and its onPostExecute swaps that list in whole and resets the index
 * before calling show. Each of next, back, read, flag and answer returns at once on an empty list,
 * and otherwise works on mails.get(position). Speech takes its locale from the saved language's
 * index in language_spinner, looked up in the translation array.
 */
package com.example.hud1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.solvizo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;

/**
 * The mail screen, driven by ActivitySwipeDetector's gestures. Credentials, language and servers
 * come from the "userdetails" preferences, which the settings dialog writes.
 */
public class MainActivity extends Activity {

	/**
	 * The recipient of sendfeedback's mail; the feedback test reads the message back by this
	 * address's domain.
	 */
	static final String FEEDBACK_ADDRESS = "feedback@example.com";
	/**
	 * The standard IMAP-over-SSL port, which MailTest's imaps server also uses.
	 */
	static final int IMAPS_PORT = 993;

	/** One fetched message: all holds the reply-all addresses, uid the IMAP UID that flagging needs. */
	static class Mail {
		/**
		 * all is a comma-separated address list built in mail(); subject is never null, and text
		 * is "" when the message has no plain-text part.
		 */
		String from, all, subject, text;
		long uid;
	}

	/**
	 * Only readmail's onPostExecute replaces this list, by assigning a new one. The tests clear it
	 * before each run because it is static.
	 */
	static ArrayList<Mail> mails = new ArrayList<Mail>();
	/**
	 * Index into mails. next and back clamp it, and a new fetch resets it to 0.
	 */
	static int position = 0;
	TextToSpeech tts;
	SharedPreferences userDetails;

	/** Fetches the INBOX, newest first, or with a UID flags that message. Holds the activity weakly. */
	static class readmail extends AsyncTask<Long, Void, Boolean> {

		/**
		 * Held weakly so the task does not keep a destroyed activity alive; onPostExecute drops
		 * the result when the activity is gone.
		 */
		WeakReference<MainActivity> mActivity;
		/**
		 * Taken on the main thread in the constructor, so doInBackground reads preferences without
		 * going through the activity.
		 */
		SharedPreferences settings;
		/**
		 * Set in doInBackground and read in onPostExecute, which runs after it, to choose between
		 * the flag reply and the list update.
		 */
		boolean flagging = false;
		/**
		 * Filled in the background and published to mails in one assignment, so a failed fetch
		 * leaves the shown list as it was.
		 */
		ArrayList<Mail> fetched = new ArrayList<Mail>();

		public readmail(MainActivity act) {
			mActivity = new WeakReference<MainActivity>(act);
			settings = act.userDetails;
		}

		@Override
		protected Boolean doInBackground(Long... uid) {
			Store store = null;
			try {
				// A fresh Session with default properties on each run; the imaps protocol handles
				// SSL itself.
				store = Session.getInstance(new Properties()).getStore("imaps");
				// Host, user and password come from the keys the settings dialog saves. Any
				// connect failure lands in the catch and makes the task return false.
				store.connect(settings.getString("imapacc", ""), IMAPS_PORT,
						settings.getString("username", ""), settings.getString("password", ""));
				Folder inbox = store.getFolder("INBOX");
				// Any UID passed to execute means flag mode: refresh() calls execute() with none,
				// and flag() passes the shown mail's UID.
				flagging = uid.length > 0;
				// READ_WRITE only when a flag has to be set; a plain fetch opens the folder
				// READ_ONLY.
				inbox.open(flagging ? Folder.READ_WRITE : Folder.READ_ONLY);
				if (flagging) {
					((UIDFolder) inbox).getMessageByUID(uid[0]).setFlag(Flags.Flag.FLAGGED, true);
				}
				else {
					// Message numbers follow the folder's order, oldest first.
					Message[] messages = inbox.getMessages();
					// Walks from the last index down, so fetched.get(0) is the folder's last
					// message; with three messages k takes 2, 1, 0.
					for (int k = messages.length - 1; k >= 0; k--) {
						// The UID is stored with each Mail so that flag() can find the same
						// message later by UID, not by sequence number.
						fetched.add(mail(messages[k], ((UIDFolder) inbox).getUID(messages[k])));
					}
				}
				// false: nothing is expunged on close.
				inbox.close(false);
				return true;
			}
			catch (Exception e) {
				// Every failure, including a UID lookup that finds no message, becomes false; the
				// exception itself is dropped.
				return false;
			}
			finally {
				// A failed fetch or flag must not leave the connection open.
				try {
					// store is still null when getStore threw, so there is nothing to close.
					if (store != null) store.close();
				}
				catch (Exception e) {
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			MainActivity act = mActivity.get();
			// The activity may be gone by the time the task finishes; then nothing is shown or
			// spoken.
			if (act == null) return;
			if (!result) {
				Toast.makeText(act, "Error in reading mail, please check settings or report bug", Toast.LENGTH_SHORT).show();
			}
			else if (flagging) {
				// Word 3 of the language's list is the flag confirmation; in English the test
				// hears "message flagged".
				act.speak(act.words()[3]);
			}
			else {
				// The list is replaced and the index reset before show, so position never points
				// past the end of a shorter new list.
				mails = fetched;
				position = 0;
				act.show();
			}
		}
	}

	/** Mails the feedback text to FEEDBACK_ADDRESS from the user's account. */
	static class sendfeedback extends AsyncTask<String, Void, Boolean> {

		WeakReference<MainActivity> mActivity;
		SharedPreferences settings;

		public sendfeedback(MainActivity act) {
			mActivity = new WeakReference<MainActivity>(act);
			settings = act.userDetails;
		}

		@Override
		protected Boolean doInBackground(String... body) {
			// The same address logs in to SMTP and appears as the sender.
			String username = settings.getString("username", "");
			try {
				// Connects to the smtpacc host on port 465 through GMailSender; body[0] is the
				// text typed in the feedback dialog.
				new GMailSender(username, settings.getString("password", ""), settings.getString("smtpacc", ""))
						.sendMail("Feedback", body[0], username, FEEDBACK_ADDRESS);
				return true;
			}
			catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The tests match these two toast texts exactly.
			Toast.makeText(mActivity.get(), result ? "Message sent"
					: "Error in sending message, please check settings or report bug", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a Mail from one message. from is the first From address's display name, or its bare
	 * address when there is none. all lists the From, then To, then Cc addresses, bare and
	 * comma-joined. For example, From b, To c, Cc u and d gives "b,c,u,d", which answer() later
	 * filters through ReplyAll.
	 */
	static Mail mail(Message message, long uid) throws Exception {
		Mail mail = new Mail();
		InternetAddress sender = (InternetAddress) message.getFrom()[0];
		mail.from = sender.getPersonal() != null ? sender.getPersonal() : sender.getAddress();
		ArrayList<String> all = new ArrayList<String>();
		for (Address[] addresses : new Address[][] { message.getFrom(),
				message.getRecipients(Message.RecipientType.TO), message.getRecipients(Message.RecipientType.CC) }) {
			// getRecipients returns null when the header is absent, as for a message without Cc,
			// so that list is skipped.
			if (addresses == null) continue;
			for (Address a : addresses) all.add(((InternetAddress) a).getAddress());
		}
		mail.all = TextUtils.join(",", all);
		// A missing subject becomes "", so neither the screen nor the spoken sentence shows null.
		mail.subject = message.getSubject() == null ? "" : message.getSubject();
		mail.text = plaintext(message);
		mail.uid = uid;
		return mail;
	}

	/** The text/plain content of a part, looked for through multipart parts; "" if none. */
	static String plaintext(Part part) throws Exception {
		if (part.isMimeType("text/plain")) return part.getContent().toString();
		// Searches depth-first, and the first non-empty text/plain part wins. For a
		// multipart/alternative with html before plain, the html part returns "" and the plain
		// part's text is used.
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int k = 0; k < multipart.getCount(); k++) {
				String text = plaintext(multipart.getBodyPart(k));
				if (!text.isEmpty()) return text;
			}
		}
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Private preferences file shared by the tasks and the settings dialog.
		userDetails = getApplicationContext().getSharedPreferences("userdetails", MODE_PRIVATE);
		// No init listener is given, so the engine's init status is not checked.
		tts = new TextToSpeech(this, null);

		// i = 1, so the first tap reads and the second stops.
		findViewById(R.id.layout).setOnTouchListener(new ActivitySwipeDetector(this, 1));
		// Shows the static list again after recreation; on a first launch the fields stay blank
		// until a refresh.
		if (!mails.isEmpty()) show();
	}

	void show() {
		// position must be in range; every caller guards against an empty list or resets position
		// first.
		Mail mail = mails.get(position);
		((TextView) findViewById(R.id.expmail1)).setText(mail.from);
		((TextView) findViewById(R.id.objmail1)).setText(mail.subject);
		((TextView) findViewById(R.id.textmail1)).setText(mail.text);
	}

	String language() {
		return userDetails.getString("language", "");
	}

	/** The saved language's place in language_spinner; English (0) when none is saved. */
	int languageIndex() {
		// indexOf gives -1 for an unknown or empty language, and max turns that into 0. For
		// example, "French" sits at index 1 in the list and returns 1.
		return Math.max(Arrays.asList(getResources().getStringArray(R.array.language_spinner)).indexOf(language()), 0);
	}

	String[] words() {
		// Word list for the saved language: read uses entries 0 to 2, and the flag confirmation
		// uses entry 3.
		return new Speakwords().getwords(language());
	}

	void speak(String sentence) {
		// translation runs parallel to language_spinner; for French, index 1 yields the tag the
		// test expects as Locale.FRANCE.
		tts.setLanguage(Locale.forLanguageTag(getResources().getStringArray(R.array.translation)[languageIndex()]));
		// QUEUE_FLUSH drops anything still being spoken, so a new read or the flag confirmation
		// replaces it.
		tts.speak(sentence, TextToSpeech.QUEUE_FLUSH, null, null);
	}

	public void refresh() {
		// Called without arguments, readmail fetches rather than flags.
		new readmail(this).execute();
	}

	public void next() {
		if (mails.isEmpty()) return;
		// Clamped at the last message: with 3 mails, position 2 gives min(3, 2) = 2.
		position = Math.min(position + 1, mails.size() - 1);
		show();
	}

	public void back() {
		if (mails.isEmpty()) return;
		// Clamped at the newest message: position 0 gives max(-1, 0) = 0.
		position = Math.max(position - 1, 0);
		show();
	}

	public void read() {
		if (mails.isEmpty()) return;
		Mail mail = mails.get(position);
		String[] w = words();
		// Words 0 to 2 go between the fields; in English this gives "message from X about S
		// message is T".
		speak(w[0] + " " + mail.from + " " + w[1] + " " + mail.subject + " " + w[2] + " " + mail.text);
	}

	public void stop() {
		tts.stop();
	}

	public void flag() {
		if (mails.isEmpty()) return;
		// Passing the UID makes readmail open the folder writable and flag that message; the list
		// is not fetched again.
		new readmail(this).execute(mails.get(position).uid);
	}

	public void answer() {
		if (mails.isEmpty()) return;
		Mail mail = mails.get(position);
		Intent intent = new Intent(this, Write.class);
		// ReplyAll gets the address list, the user's own address and ReplyAll.loc; the long-press
		// test expects the user's address removed from the result.
		intent.putExtra("com.example.hud1.EM", new ReplyAll().answer(mail.all, userDetails.getString("username", ""), ReplyAll.loc));
		// These three extra keys must match the ones Write reads; WriteTest builds the same three.
		intent.putExtra("com.example.hud1.OM", mail.subject);
		intent.putExtra("com.example.hud1.TM", mail.text);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles two menu items and passes any other to the superclass.
		if (item.getItemId() == R.id.action_settings) settings();
		else if (item.getItemId() == R.id.feedback) feedback();
		else return super.onOptionsItemSelected(item);
		return true;
	}

	void settings() {
		View view = getLayoutInflater().inflate(R.layout.setting_dialog, null);
		final EditText address = view.findViewById(R.id.gmailadress);
		final EditText pass = view.findViewById(R.id.gmailpass);
		final Spinner lang = view.findViewById(R.id.lang_spinner);
		final Spinner account = view.findViewById(R.id.account_spinner);
		final EditText imap = view.findViewById(R.id.account_imap);
		final EditText smtp = view.findViewById(R.id.account_smtp);

		address.setText(userDetails.getString("username", ""));
		pass.setText(userDetails.getString("password", ""));
		lang.setSelection(languageIndex());
		imap.setText(userDetails.getString("imapacc", ""));
		smtp.setText(userDetails.getString("smtpacc", ""));
		// Gmail (0) fills its servers; Other (1) leaves them to the user.
		boolean gmail = imap.getText().length() == 0 || imap.getText().toString().equals("imap.gmail.com");
		account.setSelection(gmail ? 0 : 1);
		account.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				// Only Gmail (0) overwrites the host fields, so choosing Other keeps what is
				// typed. The settings test expects the Gmail hosts to appear in a dialog opened
				// with empty preferences.
				if (pos != 0) return;
				imap.setText("imap.gmail.com");
				smtp.setText("smtp.gmail.com");
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		new AlertDialog.Builder(this).setTitle(R.string.action_settings).setView(view)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Saves only on OK. apply writes in the background. The language is stored
						// as the spinner item's text, which languageIndex later looks up.
						userDetails.edit()
								.putString("username", address.getText().toString())
								.putString("password", pass.getText().toString())
								.putString("language", lang.getSelectedItem().toString())
								.putString("imapacc", imap.getText().toString())
								.putString("smtpacc", smtp.getText().toString())
								.apply();
					}
				})
				.setNegativeButton("Cancel", null).show();
	}

	void feedback() {
		View view = getLayoutInflater().inflate(R.layout.feedback, null);
		final EditText text = view.findViewById(R.id.feedbacktext);
		// show() returns the dialog, so the button's listener can dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.feedback).setView(view).show();
		view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The mail is sent in the background and the dialog closes at once; the result
				// arrives later as a toast.
				new sendfeedback(MainActivity.this).execute(text.getText().toString());
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onStart() {
	  super.onStart();
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
	 super.onStop();
	 EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Releases the speech engine before the activity is destroyed.
		tts.shutdown();
		super.onDestroy();
	}
}
