/*
 * Shows a paged list of portal messages and opens a tapped one in SchoolMsgRead. onCreate wires
 * the buttons and starts DownloadJSON for page 1. DownloadJSON fetches one page as text, splits it
 * into rows appended to the shared arraylist, rebinds a fresh List adapter and installs a scroll
 * listener that requests the next page when the end of the list is reached. The contact button
 * resets the rows, the paging and the query suffix, so the same flow then loads sent messages.
 * current_page, sentquery and loamsgsend are state shared by the task, the scroll listener and the
 * item click handler.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolMsgs extends Function {
	
	ListView listview;
	private String catidINT;
	ProgressDialog mProgressDialog;
	List adapter;
	/**
	 * Rows in display order, each a map keyed by the static key strings below; the item click
	 * handler indexes it by list position.
	 */
	ArrayList<HashMap<String, String>> arraylist; 

	
	static String ID = "id";
	static String NAME = "name"; static String IMAGE = "image";
	static String COMM = "comm";
	static String URL = "url";
	static String NO3 = "noa";
	static String MSG = "msg";
	/**
	 * 1-based page number sent to the server; page 1 is also the only page that shows and
	 * dismisses the progress dialog.
	 */
	private int current_page = 1;
	/**
	 * Must be true for onScroll to request another page, together with the position and row-count
	 * checks.
	 */
	boolean loadingMore = true;
	/**
	 * Appended unchanged to the request URL: empty for the normal list and "&msgsend=ok" after
	 * switching to sent messages.
	 */
	private String sentquery = "";
/**
 * Once set by the contact button it stays true, so every later tap passes the msgssend extra to
 * the read screen.
 */
boolean loamsgsend=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		arraylist = new ArrayList<HashMap<String, String>>();
		setContentView(R.layout.schoolmsgs);
		Button Backbtn = (Button) findViewById(R.id.Backbtn);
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
		final TextView namecattitle = (TextView) findViewById(R.id.titlebar);
		final Button btcarshif=(Button) findViewById(R.id.btncontact);

		// SET CLICK LISTENR
		btcarshif.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new list is assigned rather than cleared; the adapter built in onPostExecute
				// picks up this list, and the old rows stay on screen until that response arrives.
				arraylist = new ArrayList<HashMap<String, String>>();
loamsgsend=true;
				namecattitle.setText(" الرسائل المرسلة");
loadingMore = true; 
	// Back to page 1, so onPreExecute shows the dialog again and the first page of sent messages
	// is requested.
	current_page = 1;
	sentquery="&msgsend=ok";	
	// Hiding the button lets the switch to sent messages happen only once per screen.
	btcarshif.setVisibility(View.GONE);
				new DownloadJSON().execute();

			}
		});

		listview = (ListView) findViewById(R.id.listView1);
		
		// Execute DownloadJSON AsyncTask
		new DownloadJSON().execute();
		
		 
		// SET CLICK LISTENR
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView, View itemView, 
			                        int position, long rowId) {
				
				Intent read = new Intent(SchoolMsgs.this,
                        SchoolMsgRead.class);
				
				// The list position indexes arraylist directly, because the adapter's count is
				// that list's size and rows are drawn in the same order.
				read.putExtra("id", arraylist.get(position).get(SchoolMsgs.ID));
				read.putExtra("catid", catidINT);
				read.putExtra("nameplay", arraylist.get(position).get(SchoolMsgs.NAME));
				read.putExtra("image", arraylist.get(position).get(SchoolMsgs.IMAGE));
				read.putExtra("url", arraylist.get(position).get(SchoolMsgs.URL));
				// Every stored row holds all seven keys, so this get returns a string for trim.
				read.putExtra("noa", arraylist.get(position).get(SchoolMsgs.NO3).trim());
				read.putExtra("comm", arraylist.get(position).get(SchoolMsgs.COMM));
				read.putExtra("msg", arraylist.get(position).get(SchoolMsgs.MSG));
				if(  loamsgsend)
				{
					read.putExtra("msgssend", "&msgssend=ok");
	
				}
				startActivity(read);

			}
		});
		
	}
	
	
	@Override
	  public void onBackPressed() {
	      Intent intent = new Intent(getApplicationContext(),
	                  SchoolHome.class);
	          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	          startActivity(intent);
	          finish();
	      }
	
	/**
	 * Adapter over the list passed in, which is the same ArrayList object as arraylist at the time
	 * of construction; inside this activity the name List refers to this class.
	 */
	public class List extends BaseAdapter {

	
	
		// Declare Variables
	
		Context context;
		LayoutInflater inflater; 
		ArrayList<HashMap<String, String>> data;
		HashMap<String, String> resultp = new HashMap<String, String>();

		public List(SchoolMsgs context,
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

		/**
		 * Each call inflates a new row view; convertView is not reused.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView;
		
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			// resultp is overwritten on every call and only holds the row being bound.
			resultp = data.get(position);
			// an IMAGE value of "0" marks a read message
			if ( resultp.get(SchoolMsgs.IMAGE).trim().equals("0") )
			{
			itemView = inflater.inflate(R.layout.schoolmsgsitemread, parent, false);
			}
			else
			itemView = inflater.inflate(R.layout.schoolmsgsitemunread, parent, false);
			// A failure while filling the texts is swallowed, so the row is still returned with
			// whatever was set before it.
			try {
				
	
				TextView title = (TextView) itemView.findViewById(R.id.cat_name);
				title.setText( resultp.get(SchoolMsgs.NAME));
			
				TextView no3 = (TextView) itemView.findViewById(R.id.msgsdate);
				no3.setText(resultp.get(SchoolMsgs.NO3));
				
				TextView msg = (TextView) itemView.findViewById(R.id.msgssend);
				// The msgssend text view shows the row's URL field.
				msg.setText(resultp.get(SchoolMsgs.URL));

		
		
				
			} catch (Exception e) {

			}
			return itemView;
		}
	}
	private class DownloadJSON extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first page shows a dialog; later pages load silently while the user
			// scrolls.
			if(current_page==1)
			{
			mProgressDialog = new ProgressDialog(SchoolMsgs.this);
			mProgressDialog.setMessage("جاري تحميل البيانات......");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();}
		}

		@Override
		protected String doInBackground(String... params) {
			// For page 2 of sent messages the request ends in "mudars?action=msg&api=" + Cid +
			// "&page=2&msgsend=ok".
			return GET(urlsite + "mudars?action=msg&api=" + Cid + "&page="
					+ current_page + sentquery);

		}

		@Override
		protected void onPostExecute(String result) {

			// The login-error reply deletes the stored login rows and opens SchoolLogin; the list
			// is not rebuilt in that case.
			if (result.trim().equals("errorlogin")) {

				dbHelper.deleteTitle( "loginuser");
				dbHelper.deleteTitle( "contAln3esa");
				Intent intent = new Intent(getApplicationContext(),
		                SchoolLogin.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else
			{
				try {
					
					// Records are separated by "<aln3esa>" and fields by "<n3esa>" in the fixed
					// order id, name, image, comm, url, noa, msg.
					String[] aln3esanew = result.trim().split("<aln3esa>");
					
					for (int i = 0; i < aln3esanew.length; i++) {

						String[] aln3esan2 = aln3esanew[i].split("<n3esa>");

						HashMap<String, String> map = new HashMap<String, String>();

						String id = "";
						String name = "";
						String image = "";
						String comm = "";
						String url = "";
						String no3 = "";
						String msg = "";
						// A short record stops at its first missing index, so every later field
						// keeps its empty default.
						try {
							id = aln3esan2[0];
							name = aln3esan2[1];
							image = aln3esan2[2];
							comm = aln3esan2[3];
							url = aln3esan2[4];
							no3 = aln3esan2[5];
                            msg = aln3esan2[6];
						} catch (Exception e) {

						}
						

						// Pieces with a blank id, such as an empty piece after the last separator,
						// are dropped.
						if (!id.trim().equals("")) {

							map.put(SchoolMsgs.ID, id);
							map.put(SchoolMsgs.NAME, name);
							map.put(SchoolMsgs.IMAGE, image); 
							map.put(SchoolMsgs.COMM, comm); 
							map.put(SchoolMsgs.URL, url);
							map.put(SchoolMsgs.NO3, no3);
                            map.put(SchoolMsgs.MSG, msg);

							
							Log.d("debug", "aln3esa:" + id);
						

							// Rows are appended, so pages accumulate in one list.
							arraylist.add(map);
						}

					}
				} catch (Exception e) {
		
				}

				// setAdapter resets the scroll position, so the first visible row is read
				// beforehand and restored below for later pages.
				adapter = new List(SchoolMsgs.this, arraylist);
				int index = listview.getFirstVisiblePosition();
				listview.setAdapter(adapter);
				if (current_page > 1)
					listview.setSelectionFromTop(index + 1, 0);

				listview.setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;

						// More rows are asked for only if the current page came back full: after
						// page 1 with 10 rows, 10 > 9 requests page 2; while that request is in
						// flight, 10 > 18 fails, so scrolling does not send it twice; a page of 9
						// rows or fewer ends paging.
						if (loadMore
								&& (totalItemCount > (current_page * 9))
								&& loadingMore) {

							current_page += 1;

							new DownloadJSON().execute();
						}

					}
				});
			}
			// Matches onPreExecute, which only created the dialog for page 1.
			if(current_page==1)
			{
			mProgressDialog.dismiss();}

		}

	}

}
