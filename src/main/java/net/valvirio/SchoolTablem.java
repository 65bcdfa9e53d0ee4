/*
 * Shows a list of exam-table entries fetched from the server, switching between a current list, an
 * archive list and a single entry chosen by id. onCreate wires the buttons and the list, then
 * starts DownloadJSON. DownloadJSON picks its URL from catidINT and loadingMore, parses the reply
 * into maps keyed by the static key strings, appends them to arraylist and hands that list to a
 * new List adapter. The archive and back buttons replace arraylist and flip loadingMore before
 * each reload, so results replace rather than append. Tapping an entry whose fourth field is
 * "tablem" opens this same screen again in single-entry mode.
 */
package net.valvirio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolTablem extends Function {
	// Declare Variables
	ListView listview;
	List adapter;
	ProgressDialog mProgressDialog;
	/**
	 * Rows behind the list; onItemClick indexes it by position, which works because the adapter is
	 * built over this same list object.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	/**
	 * Map keys shared by the parser and the adapter; by the parser's order IMAGE holds the third
	 * field and COMM the fourth.
	 */
	static String ID = "id";
	static String NAME = "name";
	static String NO3 = "noa";
	static String IMAGE = "image";
	static String COMM = "comm";
	static String URL = "url";
	static String MSG = "msg";
	/**
	 * Sent as the page parameter of archive requests.
	 */
	private int current_page = 1;
	/**
	 * Empty means list mode; a non-blank id from the launching intent selects single-entry mode,
	 * which doInBackground checks before loadingMore.
	 */
	private String catidINT = "";
	/**
	 * True while the archive is shown; the archive button sets it, the back button clears it and
	 * doInBackground reads it to choose the archive URL.
	 */
	boolean loadingMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schooltablem);
		arraylist = new ArrayList<HashMap<String, String>>();
		Intent intent = getIntent();
		// The launching intent must carry an "id" extra, since trim is called on it directly; a
		// blank value leaves list mode in force.
		if (!intent.getStringExtra("id").trim().equals(""))
			catidINT = intent.getStringExtra("id");
		final TextView namecattitle = (TextView) findViewById(R.id.titlebar);
		namecattitle.setText("جدول الاختبارات");
		final Button btcarshif = (Button) findViewById(R.id.btncontact);
		namecattitle.setText("جدول الاختبارات");
		Button btnback = (Button) findViewById(R.id.Backbtn);

		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Back while the archive is shown returns to the current list by clearing the
				// flag, resetting the rows, reloading and restoring the archive button; otherwise
				// it goes to SchoolHome with the activities above it cleared.
				if (loadingMore) {
					loadingMore = false;
					arraylist = new ArrayList<HashMap<String, String>>();
					new DownloadJSON().execute();
					namecattitle.setText("جدول الاختبارات");

					btcarshif.setVisibility(View.VISIBLE);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							SchoolHome.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}

		});
		btcarshif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A fresh list before the download, because onPostExecute appends to arraylist and
				// would otherwise add the archive after the rows already shown.
				arraylist = new ArrayList<HashMap<String, String>>();
				loadingMore = true;
				new DownloadJSON().execute();

				namecattitle.setText("آرشيف جدول الاختبارات");
				btcarshif.setVisibility(View.GONE);

			}
		});
		listview = (ListView) findViewById(R.id.listView1);

		new DownloadJSON().execute();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String comm = arraylist.get(position).get(COMM).trim();

				if (comm.equals("tablem")) {

					Intent intent = new Intent(getApplicationContext(),
							SchoolTablem.class);
					Log.e("aln3esa", ""
							+ arraylist.get(position).get(IMAGE));
					// The third field, stored under IMAGE, becomes the next screen's id, so that
					// screen requests the single entry.
					intent.putExtra("id", arraylist.get(position).get(IMAGE));
					startActivity(intent);
				}
			}
		});
	}

	// Loads the exam table (single entry, archive page or current list)
	private class DownloadJSON extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(SchoolTablem.this);
			// Set progressdialog message
			mProgressDialog.setMessage("جاري تحميل البيانات......");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String fulurl = "";

			// URL choice order: a non-blank catidINT wins, then the archive flag, then the plain
			// current list.
			if (!catidINT.trim().equals("")) {
				fulurl = urlsite + "mudars?action=tablem&api=" + Cid
						+ "&idshow=" + catidINT;
				return GET(fulurl);

			} else if (loadingMore) {
				fulurl = urlsite + "mudars?action=tablem&archive=ok&api=" + Cid
						+ "&page=" + current_page;
				return GET(fulurl);

			} else {
				fulurl = urlsite + "mudars?action=tablem&api=" + Cid;
				return GET(fulurl);
			}

		}

		@Override
		protected void onPostExecute(String result) {
			// A trimmed reply of exactly "errorlogin" deletes two stored records and opens the
			// login screen; no list is built in that case.
			if (result.trim().equals("errorlogin")) {
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");
				Intent intent = new Intent(getApplicationContext(),
						SchoolLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				try {

					result = result.trim();
					// Reply format: a title, then "<aln3esa>", then records separated by
					// "<n3esa>", each record comma-separated; "Title<aln3esa>7,A,B<n3esa>8,C"
					// gives title "Title" and two rows, the first with id 7, name A and third
					// field B.
					String[] bulkdata = result.split("<aln3esa>");
					TextView Title = findViewById(R.id.textView3);
					Title.setText(bulkdata[0].trim());
					// With no "<aln3esa>" in the reply this index throws, the outer catch swallows
					// it, and the adapter is still set over whatever rows exist.
					String onebulk = bulkdata[1].trim();
					String[] streams = onebulk.split("<n3esa>");
					for (int ii = 0; ii < streams.length; ii++) {
						String id = "";

						String datastream = streams[ii];
						// Missing trailing fields make the index run past the array, and each
						// catch below turns that into an empty string; a comma inside a field
						// shifts every later field.
						String[] dataonem = datastream.split(",");
						try {
							id = dataonem[0];
						} catch (Exception e) {
							id = "";

						}
						String cat_name = "";
						try {
							cat_name = dataonem[1];

						} catch (Exception e) {
							cat_name = "";
						}

						String date = "";
						try {
							date = dataonem[2];
						} catch (Exception e) {
							date = "";

						}
						String msgssend = "";
						try {
							msgssend = dataonem[3];

						} catch (Exception e) {
							msgssend = "";
						}

						String msgstime = "";
						try {
							msgstime = dataonem[4];
						} catch (Exception e) {
							msgstime = "";

						}
						String newstest = "";
						try {
							newstest = dataonem[5];

						} catch (Exception e) {
							newstest = "";
						}
						String oldstest = "";
						try {
							oldstest = dataonem[6];

						} catch (Exception e) {
							oldstest = "";
						}
						// Records with a blank id, such as an empty piece after a trailing
						// separator, are skipped.
						if (!id.trim().equals("")) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(ID, id);
							map.put(NAME, cat_name);
							map.put(IMAGE, date);
							map.put(COMM, msgssend);
							map.put(URL, msgstime);
							map.put(NO3, newstest);
							map.put(MSG, oldstest);
							arraylist.add(map);
						}
					}
				} catch (Exception e) {
				}
				// A new adapter each time, since arraylist may be a different object from the one
				// the old adapter holds.
				adapter = new List(SchoolTablem.this, arraylist);
				listview.getFirstVisiblePosition();

				listview.setAdapter(adapter);
			}
			// Dismissed in both branches so the dialog never stays up.
			mProgressDialog.dismiss();

		}
	}

	public void onBackPressed() {
		finish();
	}

	/**
	 * Adapter that inflates a fresh row view on every call and shows the first three fields of
	 * each map.
	 */
	public class List extends BaseAdapter {

		Context context;
		ArrayList<HashMap<String, String>> data;
		HashMap<String, String> resultp = new HashMap<String, String>();

		LayoutInflater inflater;

		public List(SchoolTablem activity,
					ArrayList<HashMap<String, String>> arraylist) {
			this.context = activity;
			// Holds the list passed in, so it displays whatever that list object contains.
			data = arraylist;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			resultp = data.get(position);
			View itemView = inflater.inflate(R.layout.schooltablemitem, parent,
					false);

			TextView cat_name1 = (TextView) itemView
					.findViewById(R.id.cat_name);

			TextView msgsdate = (TextView) itemView.findViewById(R.id.msgsdate);

			TextView msgssend = (TextView) itemView.findViewById(R.id.msgssend);

			// Shows the id, the name and the third field, in that order.
			cat_name1.setText(resultp.get(ID));
			msgsdate.setText(resultp.get(NAME));
			msgssend.setText(resultp.get(IMAGE));

			return itemView;
		}

	}
}
