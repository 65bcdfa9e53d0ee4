/*
 * A screen that loads the records for the `id` passed in the launching intent, shows each one as a
 * row with three mutually exclusive check boxes, and sends the chosen statuses back to the server.
 * `DownloadJSON` fetches and parses the rows into `arraylist2` and builds a `ShowCat_ListCeck`
 * adapter. The activity keeps references to that adapter's `checkBoxState` and `voluegyab` arrays,
 * so row clicks and the submit button read and write the same storage. The submit button
 * summarises the marked rows in a confirmation dialog. Confirming builds `nvps` and runs
 * `AddGyab`, which POSTs it and routes on the reply.
 */
package net.valvirio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SchoolGyabAdd extends Function {
	// All static variables
	static String NO3 = "noa";
	ProgressDialog mProgressDialog;
	ShowCat_ListCeck adapter;
	ArrayList<HashMap<String, String>> arraylist;
	/**
	 * Parsed rows from the server; index i here matches index i of `checkBoxState` and
	 * `checkBoxStateText`, which the submit loop relies on when it pairs a row's `CATID` with its
	 * status.
	 */
	ArrayList<HashMap<String, String>> arraylist2;
	ListView listview ;
	static String CATID = "caid";
	static String NAMECAT = "namecat";
	static String IMAGE = "image";
	private int current_page =1;
	private List<NameValuePair> nvps;
	private boolean[] checkBoxState = new boolean[0];
	private String[] checkBoxStateText = new String[0];
	final Context context = this;
	private Spinner spinner2;
	/**
	 * Dash-separated value from the intent; both the submit URL and `getView` split it on "-", and
	 * the submit reads parts 0 to 2, so it needs at least three parts.
	 */
	private String id ="";
	/**
	 * Rebuilt on every submit click as "-"-joined lists of the marked rows' `CATID`s and status
	 * codes; cleared first so a second click does not append to the first.
	 */
	private String allcheck="";
	private String allcheck2="";
	static String ALLCAT = "allcat";
	static String ALLPLAY = "allplay";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// Avoiding activity title bar
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schoolgyabadd);
		
		//Get the Id of Fasel
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		String namefasel = intent.getStringExtra("name");
		arraylist = new ArrayList<HashMap<String, String>>();
		listview =  (ListView)findViewById(R.id.listView1);
		
		TextView ntext  = 	(TextView) findViewById(R.id.textView3);		
		ntext.setText(namefasel.trim());
		
		Button Backbtn = (Button) findViewById(R.id.Backbtn);
		Backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); // Close activity
			}

		});

		// checkBoxState and checkBoxStateText come from the adapter set on the list; until
		// DownloadJSON.onPostExecute sets the first one they are empty, so a submit sends nothing.
		new DownloadJSON().execute();

		Button btncontact = (Button) findViewById(R.id.btncontact);
		btncontact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int numa=0;
					int numt=0;
					allcheck="";
					allcheck2="";
					// Only rows with `checkBoxState` set are sent. For example, rows 0 and 2
					// marked with ids "12" and "15" and statuses "1" and "3" give allcheck
					// "-12-15", allcheck2 "-1-3", numa 1 and numt 1. Each list starts with a
					// leading dash.
					for (int i = 0; i < checkBoxState.length; ++i) {
						if (checkBoxState[i]) {
							allcheck =allcheck +"-"+arraylist2.get(i).get(CATID);
							allcheck2= allcheck2+"-"+checkBoxStateText[i];
							if (checkBoxStateText[i].trim().equals("1"))
								numa++;
							
							if (checkBoxStateText[i].trim().equals("3"))
								numt++;
						}
					}
					// AlertDialog Set
					AlertDialog.Builder adb = new AlertDialog.Builder(
							SchoolGyabAdd.this);
					adb.setTitle("\u062a\u0627\u0643\u064a\u062f \u0625\u0636\u0627\u0641\u0629  \u0627\u0644\u063a\u064a\u0627\u0628...");
					// The total shown is the array length, which is every loaded row and not just
					// the marked ones.
					adb.setMessage("\u0627\u0644\u0639\u062f\u062f \u0627\u0644\u0643\u0644\u064a  :"+checkBoxState.length+ 
							System.getProperty("line.separator")+System.getProperty("line.separator")
							
							+"\u0627\u0644\u063a\u064a\u0627\u0628 : "+numa+
							System.getProperty("line.separator")+
							
							"\u0627\u0644\u062a\u0622\u062e\u064a\u0631 : "+numt);
					adb.setPositiveButton("\u0625\u0636\u0627\u0641\u0629",
							       // OnClickListener for send button
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											if (checkBoxState.length>0) {
											 adapter = new ShowCat_ListCeck(
														SchoolGyabAdd.this,arraylist2);
												listview.setAdapter(adapter);
												
												// `nvps` takes the strings already built by the
												// button click, so the arrays can be replaced below
												// without changing what is sent.
												nvps = new ArrayList<NameValuePair>();
												nvps.add(new BasicNameValuePair("acount", allcheck));
												nvps.add(new BasicNameValuePair("acountv", allcheck2));
												String[] splitStr = id.split("-");
												// The list is emptied and the activity's arrays are
												// re-pointed at the new, empty adapter. This keeps
												// the index pairing between `arraylist2` and the
												// arrays intact.
												arraylist2 = new ArrayList<HashMap<String, String>>();
												
												 adapter = new ShowCat_ListCeck(
															SchoolGyabAdd.this,arraylist2);
													listview.setAdapter(adapter);
													checkBoxState = adapter.checkBoxState;
													checkBoxStateText = adapter.voluegyab;
												// The three dash parts of `id` become the fasel,
												// cont and mawad query values, and `Cid` becomes the
												// api value.
												new AddGyab().execute(urlsite+"mudars?action=gyab&gyab=doaddgyabhsa&api="+Cid+"&fasel="+splitStr[0]+"&cont="+splitStr[1]+"&mawad="+splitStr[2]
														);
												}else
													Toast.makeText(
															getBaseContext(),
															"\u064a\u0631\u062d\u0627 \u0648\u0636\u0639 \u063a\u064a\u0627\u0628 \u0627\u0648 \u062a\u0627\u062e\u064a\u0631 \u0644\u0627\u064a \u0637\u0627\u0644\u0628",
															Toast.LENGTH_SHORT)
															.show();

										}
									});
					adb.setNegativeButton("\u0627\u0644\u063a\u0627\u0621",
							       // OnClickListener for Cancel button
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// Cancel the dialog
											dialog.cancel();
		
										}
									});
					// Show the AlertDialog
					adb.show();
					

				}
			});

	}
	  public void onBackPressed() {
		      finish(); // Close the activity
	 }
	private class DownloadJSON extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			if (current_page == 1) {
				mProgressDialog = new ProgressDialog(SchoolGyabAdd.this);
				// Set progressdialog message
				mProgressDialog.setMessage("\u062c\u0627\u0631\u064a \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a......");
				mProgressDialog.setIndeterminate(false);
				// Show progressdialog
				mProgressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// `id` is passed as conthsa to ask for the rows of this record.
			String website = urlsite+"mudars?action=gyab&gyab=addgyabhsa&editok=ok&api="+Cid+"&conthsa="+id;

			String dData = GET(website);

			arraylist2 = new ArrayList<HashMap<String, String>>();

			try {
				// Records are separated by "##" and fields by ",". For example, "5,Ali,1##7,Sara"
				// gives two rows, and the second gets an empty `IMAGE` because it has no third
				// field.
				String[] splitStr = dData.trim().split("##");
				// Loop through each record
				for (int i = 0; i < splitStr.length; i++) {

					String[] splitStrr = splitStr[i].split(",");
					// Retrieve the record fields
					HashMap<String, String> maplist = new HashMap<String, String>();
					String catid = "";
					String namecat = "";
					String sco = "";
					// Indexing past the end of `splitStrr` throws, and each nested catch turns
					// that missing field into "". The stored status is therefore never null, which
					// is what `getView`'s `trim()` calls need.
					try {
							catid = splitStrr[0];
							try {
								namecat = splitStrr[1];
								try {
									sco = splitStrr[2];
								} catch (Exception ex) {
									sco = "";
								}
								} catch (Exception ex) {
									namecat = "";
			 					}
						} catch (Exception ex) {
							catid = "";
							namecat = "";
							sco = "";
						}
					
					// Records whose first field is blank, such as the empty piece after a trailing
					// "##", are dropped.
					if (!catid.trim().equals("")) {

						maplist.put(CATID, catid );
						maplist.put(NAMECAT, namecat);
						maplist.put(IMAGE, sco );
						
						arraylist2.add(maplist);
					}
				}
			} catch (Exception ex) {
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
		
			// A fresh adapter gets new arrays sized to the rows. The activity fields are
			// re-pointed at them so the submit button sees what the row clicks write.
			adapter = new ShowCat_ListCeck(
					SchoolGyabAdd.this,arraylist2);
			checkBoxState = adapter.checkBoxState;
			checkBoxStateText = adapter.voluegyab;
			listview.setAdapter(adapter);
			if (current_page == 1) {
				// Close the progressdialog
				mProgressDialog.dismiss();
			}
	    }
	}
	public class ShowCat_ListCeck extends BaseAdapter {

		// Declare Variables
		Context context;
		LayoutInflater inflater;

		ArrayList<HashMap<String, String>> data;
		HashMap<String, String> resultp = new HashMap<String, String>();
		boolean[] checkBoxState;
		String[] voluegyab;



		/**
		 * Both arrays are sized once from the list given here. The list must not grow afterwards,
		 * or `getView` would index past their ends.
		 */
		public ShowCat_ListCeck(SchoolGyabAdd context,
				ArrayList<HashMap<String, String>> arraylist) {
			this.context = context;
			data = arraylist;
			checkBoxState = new boolean[arraylist.size()];
			voluegyab = new String[arraylist.size()];

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row view on every call rather than reusing `convertView`. The server
		 * status is copied into the arrays only when a row is first drawn, so rows never scrolled
		 * into view stay unmarked and are skipped by the submit loop.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Declare Variables
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			resultp = data.get(position);

			View itemView = inflater.inflate(R.layout.schoolgyabadd_item, parent, false);


			TextView txttitle = (TextView) itemView.findViewById(R.id.cat_name);				
			final CheckBox checkt = (CheckBox)itemView.findViewById(R.id.checkBox1);
			final CheckBox checkt2 = (CheckBox)itemView.findViewById(R.id.CheckBox01);
			final CheckBox checkt3 = (CheckBox)itemView.findViewById(R.id.CheckBox02);
			// The third box is checked by default, and the status checks below uncheck it when the
			// row carries code "1" or "3".
			checkt3.setChecked(true);
		
			
			
			txttitle.setText(resultp.get(NAMECAT));

			String[] splitStr = id.split("-");
			
			// "6" = present, "1" = absent, "3" = late. The server's status is taken until the row
			// is marked (checkBoxState), so a row drawn again keeps the user's choice.
			if (!checkBoxState[position]) voluegyab[position]= "6";
		
			
			
			// Absent
			if (!checkBoxState[position] && resultp.get(IMAGE).trim().equals("1"))
			 {
				checkt.setChecked(true);
				checkt3.setChecked(false);
				checkBoxState[position] = true;
				voluegyab[position] = "1";
				checkt2.setChecked(false);
 			}
			// Late
			if (!checkBoxState[position] && resultp.get(IMAGE).trim().equals("3"))
			 {
				checkt.setChecked(false);
				checkt3.setChecked(false);
				checkt2.setChecked(true);
				checkBoxState[position] = true;
				voluegyab[position] = "3";
 			}
			
			
			
			// These checks draw the kept status of a row already marked, by the server or a click.
			if (checkBoxState[position] &&  voluegyab[position].trim().equals("3")) {
				checkt.setChecked(false);
				checkt3.setChecked(false);
				checkt2.setChecked(true);
			}
			if (checkBoxState[position] &&  voluegyab[position].trim().equals("1")) {
				checkt.setChecked(true);
				checkt2.setChecked(false);
				checkt3.setChecked(false);
			}

			 // Each box's listener marks the row and stores its code ("6", "3" or "1") at
			 // `position`, then unchecks the other two boxes so only one stays checked.
			 checkt3.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	
				    	checkBoxState[position] = true; 
				    	voluegyab[position] = "6";
				    	checkt.setChecked(false);
				    	checkt2.setChecked(false);
				    	checkt3.setChecked(true);
 				    }
				});
			
			 checkt2.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	
				    	checkBoxState[position] = true; 
				    	voluegyab[position] = "3";
				    	checkt.setChecked(false);
				    	checkt3.setChecked(false);
				    	checkt2.setChecked(true);
				    	

				    }
				});
			 checkt.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	 
				    	checkBoxState[position] = true; 
				    	voluegyab[position] = "1";
				    	checkt.setChecked(true);
				    	checkt2.setChecked(false);
				    	checkt3.setChecked(false);

				    }
				});
			 
			return itemView;
		}
		
	}
	private class AddGyab extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(SchoolGyabAdd.this);

			// Set progressdialog message
			mProgressDialog.setMessage("\u062c\u0627\u0631\u064a \u0627\u0644\u0627\u0631\u0633\u0627\u0644 ......");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... URL) {
			// Calling the POST
			return POST(URL[0], nvps);
		}

		@Override
		protected void onPostExecute(String result) {
			String outdata = result.trim();
			// "errorlogin" removes the stored "loginuser" and "contAln3esa" entries and opens
			// `SchoolLogin` with `FLAG_ACTIVITY_CLEAR_TOP`.
			if (result.trim().equals("errorlogin")) {
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");
				Intent intent = new Intent(getApplicationContext(),
						SchoolLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				// A reply of "1" opens `SchoolHome` with `EXIT` set to "ok". Any other reply shows
				// a toast with the reply appended, and the progress dialog is dismissed in every
				// case.
				if (outdata.equals("1")) {
					Intent intent = new Intent(getBaseContext(), SchoolHome.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXIT", "ok");
					startActivity(intent);
						
				}else
					Toast.makeText(
							getBaseContext(),
							"  \u0644\u0645 \u064a\u062a\u0645 \u0627\u0636\u0627\u0641\u0629 \u0627\u0644\u063a\u064a\u0627\u0628"+outdata,
							Toast.LENGTH_SHORT).show();
				
			}
			
			
			// Close progressdialog
			mProgressDialog.dismiss();
		}

	}

}
