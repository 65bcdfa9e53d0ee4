/*
 * Shows one week's plan and lets the user step up to three weeks forward or back. catidINT2 holds
 * the week key, and loadingMore decides whether DownloadJSON sends it. Each navigation click
 * changes the key, resets arraylist and starts a load, which rebuilds the List adapter from the
 * reply. The edit button hands the current key to SchoolPlanEdit, which after a save reopens this
 * screen with it; onCreate then restores the key and the button states.
 */
package net.valvirio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SchoolPlanShow extends Function {
	List adapter;
	ListView listview;
	ProgressDialog mProgressDialog;
	/**
	 * Replaced with a new list before each reload, so a load shows only its own rows.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	static String ID = "id";
	static String NAME = "name";
	static String COMM = "comm";
	static String URL = "url";
	static String IMAGE = "image";
	static String NO3 = "noa";
	static String MSG = "msg";
	private String catidINT;

	private int current_page = 1;
	/**
	 * Week key: 0, next1 to next3, or old1 to old3, changed only by the navigation buttons and the
	 * namecat extra.
	 */
	private String catidINT2 = "0";
	/**
	 * When false the load omits weekapi. btnweek sets it false, while the other two navigation
	 * buttons and a restored week set it true.
	 */
	boolean loadingMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schoolplanshow);

		arraylist = new ArrayList<HashMap<String, String>>();
		final Button btcarshif = (Button) findViewById(R.id.btncontact);
		final Button backbtn = (Button) findViewById(R.id.Backbtn);
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openNA = new Intent(getApplicationContext(),
						SchoolHome.class);
				openNA.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(openNA);
				finish();
			}
		});
		final Button btnedit = (Button) findViewById(R.id.btnedit);
		// For a trimmed Group of 8 or 9 nothing is changed, so the button keeps its visibility
		// from the layout; any other Group makes it visible.
		if (Group.trim().equals("8") || Group.trim().equals("9")) {
		} else {
			btnedit.setVisibility(View.VISIBLE);
		}
		btnedit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openNA = new Intent(getApplicationContext(),
						SchoolPlanEdit.class);
				// Passes the week now shown so the editor loads the same one.
				openNA.putExtra("namecat", catidINT2);
				Log.e("aln3esa", catidINT2);
				startActivity(openNA);
			}
		});
		final Button btnwajbadd = (Button) findViewById(R.id.btnwajbadd);
		final Button btnweek = (Button) findViewById(R.id.btnweek);
		btnwajbadd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingMore = true;
				arraylist = new ArrayList<HashMap<String, String>>();
				// Steps 0, next1, next2, next3. The first step hides btcarshif and shows btnweek,
				// and at next3 this button hides itself, so no step past it is offered.
				if (catidINT2.trim().equals("0")) {
					btcarshif.setVisibility(View.GONE);
					btnweek.setVisibility(View.VISIBLE);
					catidINT2 = "next1";
				} else if (catidINT2.trim().equals("next1")) {
					catidINT2 = "next2";
				} else if (catidINT2.trim().equals("next2")) {
					catidINT2 = "next3";
					btnwajbadd.setVisibility(View.GONE);
				}
				new DownloadJSON().execute();
			}
		});
		// Returns to week 0 and shows all buttons except btnweek again; with loadingMore false the
		// load asks without weekapi.
		btnweek.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				catidINT2 = "0";
				arraylist = new ArrayList<HashMap<String, String>>();
				btcarshif.setVisibility(View.VISIBLE);
				btnweek.setVisibility(View.GONE);
				btnwajbadd.setVisibility(View.VISIBLE);
				loadingMore = false;
				new DownloadJSON().execute();
			}
		});
		btcarshif.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				arraylist = new ArrayList<HashMap<String, String>>();
				loadingMore = true;
				// Mirrors the forward button: 0, old1, old2, old3, hiding btnwajbadd on the first
				// step and itself at old3.
				if (catidINT2.trim().equals("0")) {
					btnwajbadd.setVisibility(View.GONE);
					btnweek.setVisibility(View.VISIBLE);
					catidINT2 = "old1";
				} else if (catidINT2.trim().equals("old1")) {
					catidINT2 = "old2";
				} else if (catidINT2.trim().equals("old2")) {
					catidINT2 = "old3";
					btcarshif.setVisibility(View.GONE);
				}
				new DownloadJSON().execute();
			}
		});
		// SchoolPlanEdit reopens this screen on the week it saved, with the buttons that week's
		// steps leave.
		String week = getIntent().getStringExtra("namecat");
		// Example: next2 shows btnweek and hides btcarshif, as two forward clicks would; next3
		// also hides btnwajbadd, as the forward button does at its last step.
		if (week != null && !week.trim().equals("0")) {
			catidINT2 = week;
			loadingMore = true;
			btnweek.setVisibility(View.VISIBLE);
			(week.startsWith("next") ? btcarshif : btnwajbadd).setVisibility(View.GONE);
			if (week.endsWith("3"))
				(week.startsWith("next") ? btnwajbadd : btcarshif).setVisibility(View.GONE);
		}
		listview = (ListView) findViewById(R.id.listView1);
		// First load, using whatever key and loadingMore the restore above left.
		new DownloadJSON().execute();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Draws rows the same way as the editor's adapter: the NO3 value is a heading only on the
	 * first position drawn with it, tracked in voluegyab and checkBoxState, both sized when the
	 * adapter is built.
	 */
	public class List extends BaseAdapter {
		Context context;
		String[] voluegyab;
		boolean checkBoxState[];
		ArrayList<HashMap<String, String>> data;
		HashMap<String, String> resultp = new HashMap<String, String>();
		LayoutInflater inflater;

		public List(SchoolPlanShow activity,
				ArrayList<HashMap<String, String>> arraylist) {
			context = activity;
			data = arraylist;
			voluegyab = new String[arraylist.size()];
			checkBoxState = new boolean[arraylist.size()];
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
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			resultp = data.get(position);
			View itemView = inflater.inflate(R.layout.schoolplanitem, parent,
					false);
			TextView cat_name = (TextView) itemView.findViewById(R.id.cat_name);
			// Names are parsed as HTML, so markup in the reply is rendered as styled text.
			cat_name.setText(Html.fromHtml(resultp.get(NAME)),
					TextView.BufferType.SPANNABLE);
			TextView msgsdate = (TextView) itemView.findViewById(R.id.msgsdate);
			if (!Arrays.asList(voluegyab).contains(resultp.get(NO3))) {
				voluegyab[position] = resultp.get(NO3);
				checkBoxState[position] = true;
				msgsdate.setText(resultp.get(NO3));
			} else {
				// A repeated NO3 value hides the heading unless this position is the one that
				// first stored it.
				if (!checkBoxState[position]) {
					msgsdate.setVisibility(View.GONE);
				} else {
					msgsdate.setText(resultp.get(NO3));
				}
			}

			TextView msgssend = (TextView) itemView.findViewById(R.id.msgssend);
			msgssend.setText(resultp.get(URL));
			return itemView;
		}
	}// end list
	// DownloadJSON AsyncTask
	private class DownloadJSON extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			if (current_page == 1) {
				// Create a progressdialog
				mProgressDialog = new ProgressDialog(SchoolPlanShow.this);

				// Set progressdialog message
				mProgressDialog.setMessage("جاري تحميل البيانات......");
				mProgressDialog.setIndeterminate(false);
				// Show progressdialog
				mProgressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String http = "";
			// Week 0 after btnweek is requested without weekapi; any stepped or restored week
			// sends its key.
			if (loadingMore) {
				http = GET(urlsite + "mudars?action=plan&api=" + Cid
						+ "&weekapi=" + catidINT2);
			} else {
				http = GET(urlsite + "mudars?action=plan&api=" + Cid);
			}
			return http;
		}

		protected void onPostExecute(String result) {
			if (result.trim().equals("errorlogin")) {
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");
				Intent openNA = new Intent(getApplicationContext(),
						SchoolLogin.class);
				openNA.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(openNA);
			} else {
				try {
					// Same reply format as the editor's load: a title, then rows separated by
					// <aln3esa> with fields separated by <n3esa>.
					String[] temp = result.trim().split("<aln3esa>");

					TextView titleweek = (TextView) findViewById(R.id.titleweek);
					titleweek.setText(temp[0]);
					for (int i = 1; i < temp.length; i++) {
						String id = "";
						String name = "";
						String image = "";
						String comm = "";
						String url = "";
						String no3 = "";
						String msg = "";
						String temp2[] = temp[i].split("<n3esa>");
						HashMap<String, String> map = new HashMap<String, String>();
						try {
							id = temp2[0];
							name = temp2[1];
							image = temp2[2];
							comm = temp2[3];
							url = temp2[4];
							no3 = temp2[5];
							msg = temp2[6];
						} catch (Exception e) {
						}
						// Missing trailing fields stay empty, and rows with a blank id are
						// skipped.
						if (!id.trim().equals("")) {
							map.put(ID, id);
							map.put(NAME, name);
							map.put(IMAGE, image);
							map.put(COMM, comm);
							map.put(URL, url);
							map.put(NO3, no3);
							map.put(MSG, msg);
							// Holds the comm of the last kept row.
							catidINT = comm;
							arraylist.add(map);
						}
					}
				} catch (Exception e) {
				}
				// Rebuilt on every load so its arrays match the new list's size.
				adapter = new List(SchoolPlanShow.this, arraylist);
				listview.setAdapter(adapter);
			}
			// current_page stays 1, so the dialog from onPreExecute is dismissed on every path,
			// errorlogin included.
			if (current_page == 1) {
				mProgressDialog.dismiss();
			}
		}
	} // end DownloadJSOn

}
