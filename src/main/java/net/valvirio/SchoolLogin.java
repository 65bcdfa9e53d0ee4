/*
 * Runs the school-login screen: it shows a username and password form, lets the user change the
 * server base address through a dialog, and sends the credentials to that server. The base address
 * lives in the `urlsite` field and in a database row keyed "urlapp". A OneSignal callback fills
 * `notification_id`, which is sent with each login request. The login button builds a GET request
 * that `HttpAsyncTask` runs in the background. Its "##"-separated reply either shows an error or
 * seeds seven local rows plus a "loginuser" row, then opens `SchoolHome`.
 */
package net.valvirio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SchoolLogin extends Function {
	ArrayList<HashMap<String, String>> arraylist;
	ListView listview;
	boolean loadingMore = true;
	TextView nodate;
	/**
	 * Holds the address field of the most recently opened settings dialog, so the Save button's
	 * callback can read it; it is replaced each time the dialog is inflated.
	 */
	EditText userInput;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schoollogin);

		// Opens a dialog for editing the server base address; the login request appends
		// "mudars?..." directly to this value, so a saved base needs its trailing slash.
		ImageButton btnsetting = (ImageButton) findViewById(R.id.imageButton1222);

		btnsetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.editurl, null);

				builder.setView(promptsView);

				userInput = (EditText) promptsView
						.findViewById(R.id.editTextDialogUserInput);

				// Prefills the field with the base address currently in use.
				userInput.setText(urlsite);

				builder.setPositiveButton("حفظ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Inserts the "urlapp" row the first time and updates its "image"
								// column afterwards, so only one row per key is kept.
								if (dbHelper.getContactsCount("urlapp") == 0) {
									RowItem item = new RowItem("urlapp", userInput.getText() + "", "", "");
									dbHelper.addContact(item);
								} else {

									dbHelper.updateNat("urlapp",
											userInput.getText() + "", "image");
								}

								// Updates the in-memory copy too, so the next login uses the new
								// base without reloading it from the database.
								urlsite = userInput.getText() + "";

								userInput.setText(urlsite);

							}
						});

				builder.setNegativeButton("الافتراضي",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								Toast.makeText(getApplicationContext(),
										"الافتراضي", Toast.LENGTH_SHORT).show();
								// Resets both the stored row and `urlsite` to the built-in default
								// base, using the same insert-or-update rule as Save.
								if (dbHelper.getContactsCount("urlapp") == 0) {
									RowItem item = new RowItem("urlapp",
											"http://portal.example/app/", "",
											"");
									dbHelper.addContact(item);
								} else {

									dbHelper.updateNat("urlapp",
											"http://portal.example/app/", "image");
								}

								urlsite = "http://portal.example/app/";

							}
						});
				AlertDialog alertDialog = builder.create();

				alertDialog.show();

			}
		});
		// `notification_id` is set only by the inner handler, and that handler is registered only
		// when this first callback reports a non-null `registrationId`. Until then the login
		// request carries whatever `notification_id` holds.
		OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
			@Override
			public void idsAvailable(String userId, String registrationId) {
				Log.d("debug", "User:" + userId);

				if (registrationId != null) {
					OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
						@Override
						public void idsAvailable(String userId, String registrationId) {
							Log.d("debug", "User:" + userId);
							notification_id = userId;
							if (registrationId != null)
								Log.d("debug", "registrationId:" + registrationId);
						}
					});
				}
				Log.d("debug", "registrationId:" + registrationId);
			}
		});
		name = (EditText) findViewById(R.id.search);
		errorlogin = (TextView) findViewById(R.id.errorlogin);
		// Created here, after the click listeners above are attached; those listeners reach
		// `dbHelper` only when clicked, which happens after `onCreate` returns.
		dbHelper = new DatabaseHandler(this);
		name.requestFocus();
		// An existing "loginuser" row means a stored session, so `SchoolHome` is started at once.
		// There is no return or `finish()`, so the rest of this setup still runs.
		if (dbHelper.getContactsCount("loginuser") > 0) {
			Toast.makeText(getBaseContext(), "تم تسجيل الدخول مسبقا",
					Toast.LENGTH_SHORT).show();

			Intent in = new Intent(getBaseContext(), SchoolHome.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(in);

		}

		// Tapping this background layout hides the soft keyboard opened for the username field.
		LinearLayout layerhide = (LinearLayout) findViewById(R.id.layerhidee);

		layerhide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(name.getWindowToken(), 0);

			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		try {

			Button btnsearch = (Button) findViewById(R.id.btnsearch);

			btnsearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both fields are trimmed. An empty value shows a toast, asks the keyboard to
					// show for that field, and stops before any request is made.
					username = name.getText().toString().trim();

					EditText pa = (EditText) findViewById(R.id.pass);

					password = pa.getText().toString().trim();

					if (username.trim().equals("")) {

						Toast.makeText(getBaseContext(), "ادخل اليوزر",
								Toast.LENGTH_SHORT).show();

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

						imm.showSoftInput(name, InputMethodManager.SHOW_IMPLICIT);
						return;
					}

					if (password.trim().equals("")) {

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(pa, InputMethodManager.SHOW_IMPLICIT);

						Toast.makeText(getBaseContext(), "ادخل الباسورد",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// If encoding throws, the variable whose call failed keeps its trimmed plain
					// text. If only the password call fails, the username is already encoded.
					try {
						username = EncoderString.encode(username);
						password = EncoderString.encode(password);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Builds the request from the base address, the encoded username as "api", the
					// encoded password, and the notification id. For example, the base plus
					// "mudars?action=checklogin&aln3esa=ok&api=...". A new task is created on
					// every click, since an `AsyncTask` runs only once.
					HttpAsyncTask h1 = new HttpAsyncTask();
					h1.execute(urlsite + "mudars?action=checklogin"
							+ "&aln3esa=ok" + "&api=" + username + "&pass="
							+ password + "&idiphone=" + notification_id);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(name.getWindowToken(), 0);

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Runs one login request off the UI thread. It shows the progress bar before the request and
	 * handles the reply on the UI thread.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			// Hides any error left from a previous attempt.
			errorlogin.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... urls) {

			return GET(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			// The reply is trimmed before splitting, so trailing whitespace cannot stick to the
			// last field; each token is trimmed again when compared.
			result = result.trim();

			// response fields are separated by "##"
			String[] str = result.split("##");
			// A first token of "0" marks a failure, and the second token picks the message: "cid",
			// "pass" or "passold". Any other code leaves the error view showing its earlier text.
			if (str[0].trim().equals("0")) {
				progressBar.setVisibility(View.GONE);
				errorlogin.setVisibility(View.VISIBLE);

				if (str[1].trim().equals("cid")) {

					errorlogin.setText("الرقم المدني غير موجود");
				}

				if (str[1].trim().equals("pass")) {
					errorlogin.setText("الباسورد غير صحيح");

				}

				if (str[1].trim().equals("passold")) {
					errorlogin.setText("الباسورد  هو 1234   الافتراضي");

				}

			} else if (str[0].trim().equals("ok")) {
				// A first token of "ok" marks success. Seven rows are added with "0" placeholders,
				// and their "image" and "no3" columns are then overwritten from the reply.
				progressBar.setVisibility(View.GONE);
				errorlogin.setVisibility(View.GONE);
				RowItem item;
				item = new RowItem("0", "contAln3esa", "0", "0", "e", "0", "0");
				dbHelper.addContact(item);
				item = new RowItem("0", "infoAln3esa", "0", "0", "e", "0", "0");
				dbHelper.addContact(item);
				item = new RowItem("0", "slockAln3esa", "0", "0", "e", "0", "0");
				dbHelper.addContact(item);
				item = new RowItem("0", "gyabAln3esa", "0", "0", "e", "0", "0");
				dbHelper.addContact(item);
				item = new RowItem("0", "wajbAln3esa", "0", "0", "e", "0", "0");
				dbHelper.addContact(item);
				item = new RowItem("0", "markqAln3esa", "0", "0", "e", "0", "0");
				dbHelper.addContact(item);
				item = new RowItem("0", "tablemAln3esa", "0", "0", "e", "0", "0");
				dbHelper.addContact(item);
				// Defaults used when the reply is too short: an empty string for the first pair
				// and "0" for the rest, because each failed index read is caught and ignored.
				String image = "", no3 = "";

				String no31 = "0";
				String image1 = "0";
				String no33 = "0";
				String image3 = "0";

				String no34 = "0";
				String image4 = "0", no35 = "0";
				String image5 = "0", no36 = "0";
				String image6 = "0";
				String no37 = "0";
				String image7 = "0";

				// Token positions: 2 and 3 feed `infoAln3esa`, 4 is skipped, then pairs 5/6, 7/8,
				// 9/10, 11/12, 13/14 and 15/16 feed the other six rows. For example,
				// "ok##42##a.png##3" gives `image` "a.png", `no3` "3", and leaves the other twelve
				// values at "0".
				try {
					image = str[2];
				} catch (Exception e) {
				}
				try {
					no3 = str[3];
				} catch (Exception e1) {
				}

				try {
					no31 = str[5];
				} catch (Exception e11) {
				}
				try {
					image1 = str[6];
				} catch (Exception e1) {
				}

				try {
					no33 = str[7];
				} catch (Exception e11) {
				}
				try {
					image3 = str[8];
				} catch (Exception e1) {
				}
				try {
					no34 = str[9];
				} catch (Exception e11) {
				}
				try {
					image4 = str[10];
				} catch (Exception e1) {
				}
				
				
				try {
					no35 = str[11];
				} catch (Exception e11) {
				}
				try {
					image5 = str[12];
				} catch (Exception e1) {
				}
				
				
				try {
					no36 = str[13];
				} catch (Exception e11) {
				}
				try {
					image6 = str[14];
				} catch (Exception e1) {
				}
				try {
					no37 = str[15];
				} catch (Exception e11) {
				}
				try {
					image7 = str[16];
				} catch (Exception e1) {
				}

				// Note the column order differs per row: for `infoAln3esa` the even token goes to
				// "image", while for the later six rows the odd token goes to "no3".
				dbHelper.updateNat("infoAln3esa", image, "image");
				dbHelper.updateNat("infoAln3esa", no3, "no3");

				dbHelper.updateNat("contAln3esa", no31, "no3");
				dbHelper.updateNat("contAln3esa", image1, "image");
				
				dbHelper.updateNat("gyabAln3esa", no33, "no3");
				dbHelper.updateNat("gyabAln3esa", image3, "image");
				
				dbHelper.updateNat("slockAln3esa", no34, "no3");
				dbHelper.updateNat("slockAln3esa", image4, "image");
				
				
				dbHelper.updateNat("wajbAln3esa", no35, "no3");
				dbHelper.updateNat("wajbAln3esa", image5, "image");
				
				
				dbHelper.updateNat("markqAln3esa", no36, "no3");
				dbHelper.updateNat("markqAln3esa", image6, "image");

				dbHelper.updateNat("tablemAln3esa", no37, "no3");
				dbHelper.updateNat("tablemAln3esa", image7, "image");

				// Stores the session using the encoded username and password and the second reply
				// token; this row is what the check in `onCreate` looks for on the next launch.
				dbHelper.addContact(new RowItem("loginuser", username, password,
						str[1]));
				// Keeps the whole trimmed reply in the login row's "catid" column.
				dbHelper.updateNat("loginuser", result, "catid");

				// Opens `SchoolHome` with an "EXIT" extra of "ok" and finishes this screen.
				Intent in = new Intent(getBaseContext(), SchoolHome.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("EXIT","ok");
				startActivity(in);
				finish();
			} else {
				// Any other first token is only logged; the progress bar hides and no error text
				// is shown, since `onPreExecute` hid the error view.
				Log.v("aln3esa", result);
				progressBar.setVisibility(View.GONE);
			}

		}
	}

	private DatabaseHandler dbHelper;
	private String username = null, notification_id = null;
	private EditText name;
	TextView errorlogin;
	private ProgressBar progressBar;
	/**
	 * The activity itself, kept in a field so the anonymous listener can build the dialog and
	 * inflater, where `this` would mean the listener.
	 */
	final Context context = this;
	private String password;

	TextView namecattitle;

}
