/*
 * Builds a 54-cell, six-column weekly timetable grid, fills its fixed header cells, then fetches
 * lesson entries and writes each into the cell for its day and period code. onCreate also asks
 * OneSignal for ids and records the user id once a registration id is present. The grid list is
 * created and bound once in onCreate. HttpAsyncTask then overwrites cells of that same list in
 * place and binds a new Lists adapter, so the grid first shows only headers and fills in when the
 * reply arrives. The loading dialog is dismissed after parsing or when the screen is destroyed.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolTablenew extends Function {
	// Declare Variables
	GridView gridview;
	/**
	 * Static flag that is cleared whenever this screen stops.
	 */
	protected static boolean Login;
	/**
	 * Scratch reference reused while filling cells; each cell still gets its own new map before
	 * being set.
	 */
	private HashMap<String, String> map;
	private ProgressDialog progressDialog;
	Lists adapter;
	ArrayList<HashMap<String, String>> arraylist;
	static String ID = "id";
	static String NAME = "name";
	static String NO3 = "noa";
	/**
	 * Receives the OneSignal user id from the inner callback.
	 */
	private String notification_id = null;
	static String IMAGE = "image";
	static String COMM = "comm";
	static String URL = "url";
	static String MSG = "msg";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schooltablenew);
		// The outer callback asks for ids again only when a registration id exists, and the inner
		// callback stores the user id in notification_id.
		OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {

			@Override
			public void idsAvailable(String userId, String registrationId) {
				Log.d("debug", "User:" + userId);
				if (registrationId != null) {

					OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {

						@Override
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
		Button btnback = (Button) findViewById(R.id.Backbtn);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();

			}

		});

		arraylist = new ArrayList<HashMap<String, String>>();
		gridview = (GridView) findViewById(R.id.usage_example_gridview);

		// Six columns must match the stride of 6 used in every cell index below.
		gridview.setNumColumns(6);
		// The stored login record must have at least 19 "##"-separated fields, or reading index 18
		// throws in onCreate.
		String loginrecord = dbHelper.getdbString("loginuser", 4);
		String[] loginfields = loginrecord.split("##");
		String[] evernperiod = loginfields[18].split("<aln3esa>");

		// 9 rows x 6 columns: day headers, period numbers and lesson cells
		for (int i = 0; i < 54; i++) {

			// Each cell starts with its own single-space map, so cells that receive no lesson
			// still render blank.
			map = new HashMap<String, String>();
			map.put(NAME, " ");

			arraylist.add(map);

		}

		// Row 0: cells 4 down to 0 hold the day headers in reverse order, and cell 5 is the blank
		// corner above the period column.
		map = new HashMap<String, String>();
		map.put(NAME, " ");
		arraylist.set(5, map);
		map = new HashMap<String, String>();
		map.put(NAME, "الاحد");
		arraylist.set(4, map);
		map = new HashMap<String, String>();
		map.put(NAME, " الاثنين");
		arraylist.set(3, map);
		map = new HashMap<String, String>();
		map.put(NAME, "الثلاثاء");

		arraylist.set(2, map);

		map = new HashMap<String, String>();
		map.put(NAME, "الاربعاء");
		arraylist.set(1, map);
		map = new HashMap<String, String>();
		map.put(NAME, "الخميس");
		arraylist.set(0, map);

		// Column 5 of rows 1 to 8 holds period numbers, at index 6 times the period plus 5; period
		// 3 lands in cell 23.
		map = new HashMap<String, String>();
		map.put(NAME, "1");
		arraylist.set(11, map);
		map = new HashMap<String, String>();
		map.put(NAME, "2");
		arraylist.set(17, map);
		map = new HashMap<String, String>();
		map.put(NAME, "3");
		arraylist.set(23, map);
		map = new HashMap<String, String>();
		map.put(NAME, "4");
		arraylist.set(29, map);
		map = new HashMap<String, String>();
		map.put(NAME, "5");
		arraylist.set(35, map);
		map = new HashMap<String, String>();
		map.put(NAME, "6");
		arraylist.set(41, map);
		map = new HashMap<String, String>();
		map.put(NAME, "7");
		arraylist.set(47, map);
		map = new HashMap<String, String>();
		map.put(NAME, "8");
		arraylist.set(53, map);

		String fulurl = urlsite + "mudars?action=table&api=" + Cid;
		// Runs in the background; the adapter below is bound straight away over the header-only
		// list.
		new HttpAsyncTask().execute(fulurl);

		adapter = new Lists(SchoolTablenew.this, arraylist);

		gridview.setAdapter(adapter);

	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SchoolTablenew.this);
			// Cancelable by the user; onDestroy also dismisses it if the screen goes first.
			progressDialog.setCancelable(true);
			progressDialog
					.setMessage("   جاري  استيراد جدول الحصص "
							+ System.getProperty("line.separator")
							+ System.getProperty("line.separator")
							+ " اشغل نفسك بالاستغفار...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... urls) {

			return GET(urls[0]);

		}

		@Override
		protected void onPostExecute(String result) {
			// The same "errorlogin" handling as the exam table screen: two stored records are
			// deleted and the login screen opens.
			if (result.trim().equals("errorlogin")) {
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");
				Intent intent = new Intent(getApplicationContext(),
						SchoolLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				result = result.trim();
				// Reply format: records separated by "##", each "code,text"; "101,Math##148,Art"
				// puts Math in cell 10 and Art in cell 48.
				String[] records = result.split("##");
				for (int x = 0; x < records.length; x++) {
					String onefullalfaz = records[x];
					String[] onealfaz = onefullalfaz.split(",");
					String comm = "";
					try {
						comm = onealfaz[0];
					} catch (Exception e) {
						comm = "";
					}
					String msg = "";
					try {
						msg = onealfaz[1];

					} catch (Exception e) {
						msg = "";

					}

					// Records with a blank code are skipped; a record with no comma keeps an empty
					// text.
					if (!comm.trim().equals("")) {

						Log.d("debug", comm + ":" + msg);

						// Codes are day digit + period digit, mapped to grid cells
						int arrayid = 0;
						if (comm.trim().equals("101"))
							arrayid = 10;
						if (comm.trim().equals("102"))
							arrayid = 16;
						if (comm.trim().equals("103"))
							arrayid = 22;
						if (comm.trim().equals("104"))
							arrayid = 28;
						if (comm.trim().equals("105"))
							arrayid = 34;
						if (comm.trim().equals("106"))
							arrayid = 40;
						if (comm.trim().equals("107"))
							arrayid = 46;
						if (comm.trim().equals("108"))
							arrayid = 52;

						if (comm.trim().equals("111"))
							arrayid = 9;
						if (comm.trim().equals("112"))
							arrayid = 15;
						if (comm.trim().equals("113"))
							arrayid = 21;
						if (comm.trim().equals("114"))
							arrayid = 27;
						if (comm.trim().equals("115"))
							arrayid = 33;
						if (comm.trim().equals("116"))
							arrayid = 39;
						if (comm.trim().equals("117"))
							arrayid = 45;
						if (comm.trim().equals("118"))
							arrayid = 51;

						if (comm.trim().equals("121"))
							arrayid = 8;
						if (comm.trim().equals("122"))
							arrayid = 14;
						if (comm.trim().equals("123"))
							arrayid = 20;
						if (comm.trim().equals("124"))
							arrayid = 26;
						if (comm.trim().equals("125"))
							arrayid = 32;
						if (comm.trim().equals("126"))
							arrayid = 38;
						if (comm.trim().equals("127"))
							arrayid = 44;
						if (comm.trim().equals("128"))
							arrayid = 50;

						if (comm.trim().equals("131"))
							arrayid = 7;
						if (comm.trim().equals("132"))
							arrayid = 13;
						if (comm.trim().equals("133"))
							arrayid = 19;
						if (comm.trim().equals("134"))
							arrayid = 25;
						if (comm.trim().equals("135"))
							arrayid = 31;
						if (comm.trim().equals("136"))
							arrayid = 37;
						if (comm.trim().equals("137"))
							arrayid = 43;
						if (comm.trim().equals("138"))
							arrayid = 49;

						if (comm.trim().equals("141"))
							arrayid = 6;
						if (comm.trim().equals("142"))
							arrayid = 12;
						if (comm.trim().equals("143"))
							arrayid = 18;
						if (comm.trim().equals("144"))
							arrayid = 24;
						if (comm.trim().equals("145"))
							arrayid = 30;
						if (comm.trim().equals("146"))
							arrayid = 36;
						if (comm.trim().equals("147"))
							arrayid = 42;
						if (comm.trim().equals("148"))
							arrayid = 48;

						map = new HashMap<String, String>();
						map.put(NAME, msg);
						// Replaces the cell's map rather than editing it, so the shared initial
						// maps are untouched.
						arraylist.set(arrayid, map);
					}
				}
			}
			// Rebinds after either branch so the grid shows the updated cells, then closes the
			// dialog.
			adapter = new Lists(SchoolTablenew.this, arraylist);
			gridview.setAdapter(adapter);
			progressDialog.dismiss();

		}
	}

	/**
	 * Adapter that inflates a fresh cell view on every call and shows only the NAME value.
	 */
	public class Lists extends BaseAdapter {

		Context context;
		ArrayList<HashMap<String, String>> data;
		HashMap<String, String> resultp = new HashMap<String, String>();

		LayoutInflater inflater;

		public Lists(SchoolTablenew activity,
					 ArrayList<HashMap<String, String>> arraylist) {
			this.context = activity;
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

		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			resultp = data.get(position);
			View itemView = inflater.inflate(R.layout.schooltable_list, parent,
					false);

			// One ninth of the display height so the nine rows fill the screen; a 1800-pixel-tall
			// display gives each cell at least 200 pixels.
			int heightcon = getWindowManager().getDefaultDisplay().getHeight() / 9;
			itemView.setMinimumHeight(heightcon);
			TextView msgsdate = (TextView) itemView.findViewById(R.id.msgsdate);

			msgsdate.setText(resultp.get(NAME));

			return itemView;
		}

	}

	/**
	 * Takes the loading dialog away with the screen when it goes before the timetable arrives.
	 */
	@Override
	protected void onDestroy() {
		// The null check covers the screen being destroyed before onPreExecute has created the
		// dialog.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	public void onStop() {
		super.onStop();
		if (Login) {
			Login = false;

		}
	}
}
