/*
 * Profile screen that loads the user's mobile number from the portal, submits a changed mobile
 * number and email or a new password, and logs out. onCreate registers a OneSignal callback that
 * records notification_id, starts HttpAsyncTaskdfd to fill the form, and wires the buttons. The
 * save and password buttons encode the inputs, build nvps and post them through HttpAsyncTask. The
 * logout button runs HttpAsyncTaskLgin2, which sends notification_id and deletes the locally
 * stored rows. nvps, passm, notification_id and mProgressDialog are shared between click handlers
 * and tasks, and each task replaces mProgressDialog with its own dialog.
 */
package net.valvirio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SchoolMyProfile extends Function {

	ProgressDialog mProgressDialog;
	ArrayList<HashMap<String, String>> arraylist;
	ArrayList<HashMap<String, String>> arraylist2;
	TextView namecattitle;
	TextView nodate;
	ListView listview;
	boolean loadingMore = true;

	static String IMAGE = "image";
	static String NAMECAT = "namecat";
	static String NO3 = "noa";
	static String CATID = "caid";
	static String ALLCAT = "allcat";
	static String ALLPLAY = "allplay";
	/**
	 * Built by a button handler just before HttpAsyncTask runs; doInBackground reads this field
	 * when it runs, so each submit uses the pairs from its own click.
	 */
	private List<NameValuePair> nvps;
	/**
	 * Stays null until the inner OneSignal handler runs; string concatenation then puts the text
	 * "null" into the logout URL.
	 */
	private String notification_id = null;
	private String mobile;
	private String email;
	private String pass;
	/**
	 * Plain password, kept before encoding so it can be stored locally once the portal confirms
	 * the change.
	 */
	private String passm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.schoolmyprofile);

		// The outer handler only logs; when registrationId is non-null it registers a second
		// handler, which is the one that records the user id.
		OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {

			public void idsAvailable(final String userId,
					final String registrationId) {
				Log.d("debug", "User:" + userId);
				if (registrationId != null) {

					OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {

						public void idsAvailable(String userId,
								String registrationId) {

							Log.d("debug", "User:" + userId);
							notification_id = userId;
							if (registrationId != null)
								Log.d("debug", "registrationId:"
										+ registrationId);
						}
					});

				}
				Log.d("debug", "registrationId:" + registrationId);

			}
		});

		// Fills the form when the screen opens.
		HttpAsyncTaskdfd httpmsgs = new HttpAsyncTaskdfd();
		httpmsgs.execute(urlsite + "mudars?action=myprofile&api=" + Cid);

		Button Backbtn;

		Backbtn = (Button) findViewById(R.id.Backbtn);
		// SET CLICK LISTENR
		Backbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
				                SchoolHome.class);
				        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        startActivity(intent);
				        finish();

			}
		});

		

		Button btnout = (Button) findViewById(R.id.btnout);
		// SET CLICK LISTENR
		btnout.setOnClickListener(new OnClickListener() {

			@SuppressLint("InlinedApi")
			public void onClick(View v) {

				new HttpAsyncTaskLgin2().execute();

			}
		});

		try {

			Button btnsave = (Button) findViewById(R.id.btncontact);
			// SET CLICK LISTENR
			btnsave.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					EditText title = (EditText) findViewById(R.id.mobile);
					EditText comm = (EditText) findViewById(R.id.emailt);

					mobile = title.getText().toString().trim();
					email = comm.getText().toString().trim();
					try {
						// If encoding throws, any value not yet encoded keeps its plain trimmed
						// form and the checks below still run on it.
						mobile = EncoderString.encode(mobile);
						email = EncoderString.encode(email);
					} catch (IOException e1) {

						e1.printStackTrace();
					}
					if (mobile.trim().equals("")) {
						Toast.makeText(getBaseContext(),
								"ادخل رقم جوالك",
								Toast.LENGTH_SHORT).show();
					}

					else if (email.trim().equals("")) {
						Toast.makeText(getBaseContext(),
								"ادخل بريدك",
								Toast.LENGTH_SHORT).show();
					}

					else {
						nvps = new ArrayList<NameValuePair>();
						// The encoded mobile number is written locally before the post, whatever
						// the server answers.
						dbHelper.updateNat("infoAln3esa", mobile, "no3");

						nvps.add(new BasicNameValuePair("mobile", mobile));
						nvps.add(new BasicNameValuePair("email", email));

						// close keyboard

						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(comm.getWindowToken(), 0);

						arraylist2 = new ArrayList<HashMap<String, String>>();
						HttpAsyncTask httpmsgs = new HttpAsyncTask();
						// Same URL the form is loaded from; here the data goes as a POST body
						// built from nvps.
						httpmsgs.execute(urlsite + "mudars?action=myprofile&api="
								+ Cid);

					}

				}
			});

			Button btnpass = (Button) findViewById(R.id.btnpass);
			// SET CLICK LISTENR
			btnpass.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					EditText title = (EditText) findViewById(R.id.mobile);
					EditText comm = (EditText) findViewById(R.id.emailt);
					EditText pass2 = (EditText) findViewById(R.id.pass);

					mobile = title.getText().toString().trim();
					email = comm.getText().toString().trim();
					pass = pass2.getText().toString().trim();
					// Copied before encoding, so passm keeps the plain text while pass is encoded
					// for the request.
					passm = pass;
					try {
						mobile = EncoderString.encode(mobile);
						email = EncoderString.encode(email);
						pass = EncoderString.encode(pass);
					} catch (IOException e1) {

						e1.printStackTrace();
					}
					if (mobile.trim().equals("")) {
						Toast.makeText(getBaseContext(),
								"ادخل رقم جوالك",
								Toast.LENGTH_SHORT).show();
					}

					else if (email.trim().equals("")) {
						Toast.makeText(getBaseContext(),
								"ادخل بريدك",
								Toast.LENGTH_SHORT).show();
					}
					else if (pass.trim().equals("")) {
						Toast.makeText(getBaseContext(),
								"ادخل الباسورد الجديد",
								Toast.LENGTH_SHORT).show();
					}

					else {
						nvps = new ArrayList<NameValuePair>();
						dbHelper.updateNat("infoAln3esa", mobile, "no3");

						nvps.add(new BasicNameValuePair("mobile", mobile));
						nvps.add(new BasicNameValuePair("email", email));
						nvps.add(new BasicNameValuePair("pass", pass));

						// close keyboard

						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(comm.getWindowToken(), 0);

						arraylist2 = new ArrayList<HashMap<String, String>>();
						HttpAsyncTask httpmsgs = new HttpAsyncTask();
						httpmsgs.execute(urlsite + "mudars?action=myprofile&api="
								+ Cid);
					}

				}
			});

		} catch (Exception e) {

		}

	}

	private class HttpAsyncTaskLgin2 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(SchoolMyProfile.this);
			mProgressDialog.setMessage("جاري الخروج ......");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// api and pass are sent empty; only idiphone carries a value, notification_id.
			return GET(urlsite
					+ "mudars?action=checklogin&aln3esa=ok&api=&pass=&idiphone="
					+ notification_id);
		}

		@Override
		protected void onPostExecute(String resultp) {

			// The local rows are deleted whatever the server returned, so logout completes even
			// when the request fails.
			dbHelper.deleteTitle("loginuser");
			dbHelper.deleteTitle("contAln3esa");
			dbHelper.deleteTitle("slockAln3esa");
			dbHelper.deleteTitle("gyabAln3esa");
			dbHelper.deleteTitle("wajbAln3esa");
			dbHelper.deleteTitle("markqAln3esa");
			dbHelper.deleteTitle("tablemAln3esa");
			Intent home = new Intent(getBaseContext(), SchoolLogin.class);
			// NEW_TASK with CLEAR_TASK replaces the whole task with SchoolLogin, so Back cannot
			// return to this profile screen.
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivityForResult(home, 0);
			finish();
			mProgressDialog.dismiss();
		}

	}

	private class HttpAsyncTaskdfd extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(SchoolMyProfile.this);
			mProgressDialog.setMessage("جاري الارسال ......");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			return GET(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			String aln3esaa = result.trim();

			Log.d("aln3esa", aln3esaa);
			String[] ty = aln3esaa.split("##");
			// the second part wins when present, otherwise the first
			String mobiles = "";
			try {
				// For "a##b" the field gets "b"; for "a" the second index throws and "a" is kept.
				mobiles =  ty[0];
				mobiles = ty[1];
			} catch (Exception e) {
			}

			EditText title = (EditText) findViewById(R.id.mobile);
			title.setText(mobiles);

			EditText comm = (EditText) findViewById(R.id.emailt);
			// The reply only supplies the mobile number, so the email field starts empty.
			comm.setText("");
			mProgressDialog.dismiss();

		}
	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(SchoolMyProfile.this);
			mProgressDialog.setMessage("جاري الارسال ......");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			return POST(urls[0], nvps);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			String aln3esaa = result.trim();
			// The server replies "1" or "11" when the change is accepted; any other reply is
			// treated as failure.
			if (aln3esaa.equals("1") || aln3esaa.equals("11")) {
				Toast.makeText(getBaseContext(),
						"تم التغير بفضل الله", Toast.LENGTH_SHORT)
						.show();
				// A new password is stored only once the portal has taken it.
				if (passm != null)
					dbHelper.updateNat("loginuser", passm, "comm");
			} else {
				Toast.makeText(getBaseContext(),
						"  لم يتم التعديل حاول مرة اخرى", Toast.LENGTH_SHORT)
						.show();

			}
			// Cleared after every reply, so a later profile-only save, which leaves passm
			// untouched, cannot store an old password again.
			passm = null;

			mProgressDialog.dismiss();

		}
	}

}
