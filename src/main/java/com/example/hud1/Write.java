/*
 * Reply screen: onCreate copies the reply address EM, subject OM and quoted text TM from the
 * intent, plus the mail credentials and language from the userdetails preferences, into static
 * fields, then shows EM. It attaches SwipeSelection to the write view. A tap starts speech
 * recognition in the locale for the language, and onActivityResult appends the transcript to the
 * text box. A vertical swipe runs sendmail in the background and then navigates up, while a
 * horizontal swipe only navigates up. Each action logs an analytics event, and sendmail relies on
 * onCreate having filled the static fields.
 */
package com.example.hud1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.NavUtils;
import android.text.Spannable;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.solvizo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Write extends Activity {
	
	static Spannable str;
	static TextView to;
	private static String _language;


	private static String _password;
	private static String _smtp_account;
	private static String _username;
	protected static final int REQUEST_OK = 1;
	
	static String EM;
	static String AM[];
	static String OM;
	static String TM;
	static EditText text = null;
	/**
	 * Passed to SwipeSelection as its starting counter and left at 0.
	 */
	int j =0;
	static int cursorposition = 3;
	int num_char =0;

	static ProgressDialog mDialog;	
	
	
	static sendmail smail;
	/**
	 * Static nested task, so it holds no strong reference to the activity. It reads the static
	 * credential and message fields, sends on a background thread, and shows the Boolean outcome
	 * as a toast through the weak reference.
	 */
	static class sendmail extends AsyncTask<Void, Boolean, Boolean>{

		String TAG = "sendmail";
		Boolean result = false;
		WeakReference<Activity> mActivity = null;
		public sendmail (Activity act) {

			link(act);

		}

		@Override
		protected Boolean doInBackground(Void... y) {
			

			try{

				GMailSender sender = new GMailSender(_username, _password,_smtp_account);

				// the first argument is the subject and the second argument is the body of the mail
				sender.sendMail("RE: "+OM, text.getText() +"     -    Previous Message    -" + TM, _username, EM);

				result = true;	
			}
			// catches exception if there will be any
			catch (Exception e) {
				result = false;	
			}


			return result ;  

		}

		public void link(Activity act) {
			mActivity = new WeakReference<Activity>(act);
		}

		protected void onProgressUpdate(Boolean i) {

		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Boolean result) {

			if(!result){    		        		
				Toast.makeText(mActivity.get(), "Error in sending message, please check settings or report bug", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(mActivity.get(), "Message sent", Toast.LENGTH_SHORT).show();
			}

		}
	}

	
	public void back() {
		
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			// MapBuilder.createEvent().build() returns a Map of event fields and values
			// that are set and sent with the hit.
			easyTracker.send(MapBuilder
			    .createEvent("WRITE_UI_interaction",     // Event category (required)
				             "back",  // Event action (required)
				             null,   // Event label
				             null)            // Event value
				             .build()
				             );
			
			// Returns to this activity's parent and finishes this one.
			NavUtils.navigateUpFromSameTask(this);
		
	}
	
	public void listen() {
		
		Intent voicerecognintent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);        
		// Default for an empty or unrecognised language; for example German selects de-DE, while
		// the stored default empty string keeps en-US.
		String locale = "en-US";
		if (_language.equals("English") || _language.equals(null)) locale = "en-US";

		if (_language.equals("French")) locale = "fr-FR";

		if (_language.equals("Spanish")) locale = "es-ES";

		if (_language.equals("German")) locale = "de-DE";

		if (_language.equals("Italian")) locale = "it-IT";
		
		voicerecognintent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale);
		// Throws ActivityNotFoundException when no app handles speech recognition, which the toast
		// reports, and the analytics event is still sent. A successful result arrives in
		// onActivityResult under REQUEST_OK.
		try {
			startActivityForResult(voicerecognintent, REQUEST_OK);
		} catch (Exception e) {
		
			Toast.makeText(Write.this, "Error initializing speech to text engine.", Toast.LENGTH_LONG).show();	      
		}
		
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		// MapBuilder.createEvent().build() returns a Map of event fields and values
		// that are set and sent with the hit.
		easyTracker.send(MapBuilder
		    .createEvent("WRITE_UI_interaction",     // Event category (required)
			             "Voicetotext",  // Event action (required)
			             null,   // Event label
			             null)            // Event value
			             .build()
			             );
		
		}

	  @Override
	  protected void onActivityResult(int request_code, int result_code, Intent i) {
	      super.onActivityResult(request_code, result_code, i);

	      // Appends the first recognised phrase after a space, so existing text hello and spoken
	      // world become hello world; text and et refer to the same view.
	      if (request_code == REQUEST_OK  && result_code == RESULT_OK) {
	    	  ArrayList<String> thingsYouSaid = i.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	    	  String current = text.getText().toString();
	    	  EditText et = findViewById(R.id.text);
	    	  et.setText(current + " " + thingsYouSaid.get(0));
	      }
	  }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write);

		text = findViewById(R.id.text);
		to = findViewById(R.id.to);
		Intent intent = getIntent();
		
		EM = intent.getStringExtra("com.example.hud1.EM");
		OM = intent.getStringExtra("com.example.hud1.OM");
		TM = intent.getStringExtra("com.example.hud1.TM");
	
		// Missing settings come back as empty strings.
		SharedPreferences userDetails = getApplicationContext().getSharedPreferences("userdetails", MODE_PRIVATE);
		_username = userDetails.getString("username", "");
		_password = userDetails.getString("password", "");
		_language = userDetails.getString("language", "");
		_smtp_account = userDetails.getString("smtpacc","");
		
		
		
		
		
		to.setText(EM);
	
		findViewById(R.id.write).setOnTouchListener(new SwipeSelection(this,j));


		

	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.write, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

	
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

	public void send() {
		
		
		// A new task per send, because an AsyncTask instance can execute only once.
		smail = new sendmail(Write.this);
		smail.execute();
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		// MapBuilder.createEvent().build() returns a Map of event fields and values
		// that are set and sent with the hit.
		easyTracker.send(MapBuilder
		    .createEvent("WRITE_UI_interaction",     // Event category (required)
			             "send",  // Event action (required)
			             null,   // Event label
			             null)            // Event value
			             .build()
			             );
		
		// Navigates away at once while the mail is still sending, and also logs a back event after
		// the send event.
		back();
	}

}
