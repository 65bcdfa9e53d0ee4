/*
 * A screen that lists records fetched page by page from the server and loads the next page when
 * the user scrolls to the end. `DownloadJSON` requests `current_page`, parses the reply, appends
 * the rows to `arraylist` and rebuilds the `List` adapter over it. It then installs a scroll
 * listener that raises `current_page` and starts another `DownloadJSON`. An "errorlogin" reply
 * instead removes the stored login entries and opens `SchoolLogin`.
 */
package net.valvirio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolGyabShow extends Function {
	// All static variables
	static String NO3 = "noa";
	static String NAME = "name";
	static String ID = "id";
	static String IMAGE = "image";
	static String URL = "url";
	static String COMM = "comm";
	static String MSG = "msg";

	ProgressDialog mProgressDialog;
	List adapter;
	ArrayList<HashMap<String, String>> arraylist;
	ListView listview;
	/**
	 * Starts at 1 and is raised only by the scroll listener. The progress dialog is shown and
	 * dismissed only while it is 1.
	 */
	private int current_page = 1;
	private String catidINT;
	boolean loadingMore = true;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// Avoiding activity title bar
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dbHelper.updateNat("gyabAln3esa", "0", "no3");
		arraylist = new ArrayList<HashMap<String, String>>();
		setContentView(R.layout.schoolgyabshow);

		Button Backbtn = (Button) findViewById(R.id.Backbtn);
		Backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SchoolHome.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish(); // Close the activity
			}

		});

		listview = (ListView) findViewById(R.id.listView1);
		// Execute loading data in background thread
		new DownloadJSON().execute();

	}

	public void onBackPressed() {
		finish();
	}
	// Loading Data in the ListView
	private class DownloadJSON extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			if (current_page == 1) {
				mProgressDialog = new ProgressDialog(SchoolGyabShow.this);
				// Set progressdialog message
				mProgressDialog.setMessage("\u062c\u0627\u0631\u064a \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a......");
				mProgressDialog.setIndeterminate(false);
				// Show progressdialog
				mProgressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... url) {
			// Each load asks for current_page and appends its parsed records to arraylist.
			String site = urlsite + "mudars?action=gyab&api=" + Cid + "&page=" + current_page;
			// The string `GET` returns is handed to `onPostExecute` for parsing.
			return GET(site);
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.trim().equals("errorlogin")) {
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");
				Intent intent = new Intent(getApplicationContext(),
						SchoolLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				try {
					// Records are separated by "<aln3esa>" and fields by "<n3esa>", in the order
					// id, name, image, comm, url, no3, msg. Missing trailing fields become ""
					// through the nested catches, and records with a blank id are skipped.
					String[] splitStr = result.trim().split("<aln3esa>");
					// Loop through each record
					for (int i = 0; i < splitStr.length; i++) {

						String[] splitStrr = splitStr[i].split("<n3esa>");
						// Retrieve the record fields
						HashMap<String, String> maplist = new HashMap<String, String>();
						String id = "";
						String name = "";
						String comm = "";
						String image = "";
						String url = "";
						String no3 = "";
						String msg = "";
						try {
							id = splitStrr[0];
							try {
								name = splitStrr[1];
								try {
									image = splitStrr[2];
									try {
										comm = splitStrr[3];
										try {
											url = splitStrr[4];
											try {
												no3 = splitStrr[5];
												try {
													msg = splitStrr[6];
												} catch (Exception ex) {
													msg = "";
												}
											} catch (Exception ex) {
												no3 = "";
											}
										} catch (Exception ex) {
											url = "";
										}
									} catch (Exception ex) {
										comm = "";
									}
								} catch (Exception ex) {
									image = "";
								}
							} catch (Exception ex) {
								name = "";
							}
						} catch (Exception ex) {
							id = "";
						}

						if (!id.trim().equals("")) {

							maplist.put(ID, id);
							maplist.put(NAME, name);
							maplist.put(IMAGE, image);
							maplist.put(COMM, comm);
							maplist.put(URL, url);
							maplist.put(NO3, no3);
							maplist.put(MSG, msg);
							arraylist.add(maplist);
						}
					}

				} catch (Exception ex) {
				}

				// Pass the results into the adapter
				adapter = new List(SchoolGyabShow.this, arraylist);

				// Setting a new adapter resets the scroll. The first visible row is saved here and
				// restored one row further down after later pages, so the view stays near where
				// the user was.
				int index = listview.getFirstVisiblePosition();
				// Set the adapter to the ListView
				listview.setAdapter(adapter);
				if (current_page > 1) listview.setSelectionFromTop(index+1, 0);
				
				listview.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						int lastInScreen = firstVisibleItem + visibleItemCount;
						// A page is taken to hold up to 9 rows, and more is requested only when
						// the last row is on screen and the total exceeds current_page*9. For
						// example, page 1 returns 10 rows, 10 > 9, so page 2 is requested. The
						// threshold then becomes 18, so scrolling does not request again until
						// page 2's rows arrive.
						if ((lastInScreen == totalItemCount)
								&& totalItemCount > (current_page * 9)
								&& loadingMore) {

							// The page is raised before the task starts, so `doInBackground` asks
							// for the new page and the threshold check stops repeated triggers.
							current_page += 1;

							new DownloadJSON().execute();
						}

					}
				});

			}
			if (current_page == 1) {

				// Close the progressdialog
				mProgressDialog.dismiss();
			}

		}
	}

	public class List extends BaseAdapter {

		// Declare Variables
		Context context;
		LayoutInflater inflater;

		ArrayList<HashMap<String, String>> data;
		HashMap<String, String> resultp = new HashMap<String, String>();

		/**
		 * Wraps `arraylist` itself rather than a copy, so appended rows show once a new adapter is
		 * set.
		 */
		public List(SchoolGyabShow context,
				ArrayList<HashMap<String, String>> arraylist) {
			this.context = context;
			data = arraylist;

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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			resultp = data.get(position);

			View itemView = inflater.inflate(R.layout.schoolgyabitem8, parent,
					false);

			// Set results to the TextViews
			TextView txttitle = (TextView) itemView.findViewById(R.id.cat_name);
			// Each row shows only the `NAME`, `NO3` and `URL` fields. The other parsed fields are
			// kept in the map but not drawn here.
			txttitle.setText(resultp.get(NAME));
			TextView msgsdate = (TextView) itemView.findViewById(R.id.msgsdate);
			msgsdate.setText(resultp.get(NO3));


			TextView msgssend = (TextView) itemView.findViewById(R.id.msgssend);
			msgssend.setText(resultp.get(URL));

			return itemView;
		}

		

	}// adapter
}
