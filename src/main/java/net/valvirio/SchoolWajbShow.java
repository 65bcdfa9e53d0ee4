/*
 * Lists homework entries page by page and switches between a current list and an archive list.
 * Each DownloadJSON run builds its request from current_page and loadingMore, which serves as the
 * archive flag. It parses the delimited text reply into field maps appended to arraylist and
 * rebinds the whole list to a fresh List adapter. In archive mode, reaching the last row bumps
 * current_page and starts another run. Tapping a row opens SchoolWajbRead with that row's fields.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolWajbShow extends Function {

	// Declare Variables
	List adapter;
	/**
	 * Shown and dismissed only for page 1, so later archive pages load without a blocking dialog.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * Rows from every page loaded in the current mode; replaced by a new list when the mode
	 * changes, and passed whole to each new adapter.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	
   private String catidINT;
	ListView listview;

/**
 * 1-based page sent with each request; only the archive scroll listener advances it.
 */
private	int current_page = 1;

	
	 /**
	  * True while the archive list is shown; it selects the archive request, lets scrolling load
	  * more pages, and makes the in-screen Back return to the current list.
	  */
	 boolean loadingMore = false;
     
    static String NAME = "name";
    static String ID = "id";
    static String IMAGE = "image";
    static String COMM = "comm";
    static String URL = "url";
    static String NO3 = "noa";
    static String MSG = "msg";
    
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.schoolwajbshow);

		arraylist = new ArrayList<HashMap<String, String>>();

		final TextView namecattitle  = (TextView) findViewById(R.id.titlebar);
		final Button btcarshif  = (Button) findViewById(R.id.btncontact);
		
		namecattitle.setText("الواجبات");
		Button back = (Button) findViewById(R.id.Backbtn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// In archive mode Back reloads the current list from page 1 instead of leaving;
				// the list is replaced before the task starts so archive rows are not mixed in.
				if (loadingMore) {

					loadingMore = false;
					current_page = 1;
					arraylist = new ArrayList<HashMap<String, String>>();
					new DownloadJSON().execute();
					namecattitle.setText(" الواجبات");
					btcarshif.setVisibility(View.VISIBLE);
				} else {

					Intent mainInt = new Intent(getApplicationContext(),
							SchoolHome.class);
					mainInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainInt);
					finish();
				}

			}

		});

		// Groups other than 8 and 9 get the add button; for groups 1, 2 and 6 the check below
		// hides it again along with the archive button.
		if (   !Group.trim().equals("8") && !Group.trim().equals("9"))
		{
			dbHelper.updateNat("wajbAln3esa",  "0", "no3");
			Button addbtn = (Button) findViewById(R.id.btnwajbadd);
	        addbtn.setVisibility(android.view.View.VISIBLE);
			addbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent myInt = new Intent(getBaseContext(),
							SchoolWajbAdd.class);

					startActivity(myInt);

				}

			});
		}
     
		if (   Group.trim().equals("1") || Group.trim().equals("2") || Group.trim().equals("6"))
		{
			((Button) findViewById(R.id.btnwajbadd)).setVisibility(View.GONE);
			btcarshif.setVisibility(View.GONE);
		}
		btcarshif.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Archive starts from an empty list; current_page is still 1 here because only
				// archive scrolling advances it.
				arraylist = new ArrayList<HashMap<String, String>>();
				loadingMore = true;
				new DownloadJSON().execute();
				namecattitle.setText("آرشيف الواجبات");
				btcarshif.setVisibility(View.GONE);
			}

		});
		
		listview = (ListView) findViewById(R.id.listView1);

		// Load the first page
		new DownloadJSON().execute();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
							Intent j = new Intent(getApplicationContext(),
									SchoolWajbRead.class);
							// pass the selected item's fields
							j.putExtra("id", arraylist.get(position).get(SchoolMsgs.ID));
							j.putExtra("catid", catidINT);
							j.putExtra("nameplay", arraylist.get(position).get(SchoolMsgs.NAME));
							j.putExtra("image", arraylist.get(position).get(SchoolMsgs.IMAGE));
							j.putExtra("url", arraylist.get(position).get(SchoolMsgs.URL));
							j.putExtra("noa", arraylist.get(position).get(SchoolMsgs.NO3).trim());
							j.putExtra("comm", arraylist.get(position).get(SchoolMsgs.COMM));
							j.putExtra("msg", arraylist.get(position).get(SchoolMsgs.MSG));
							startActivity(j);

						
					}
				
		});
		
				
	}

	@Override
	public void onBackPressed() {

		// Hardware Back always finishes, unlike the in-screen Back button, which leaves archive
		// mode first.
		finish();

	}

	private class DownloadJSON extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			
				if (current_page == 1) {
					// Create a progressdialog
					mProgressDialog = new ProgressDialog(SchoolWajbShow.this);
					// Set progressdialog message
					mProgressDialog.setMessage("جاري تحميل البيانات......");
					mProgressDialog.setIndeterminate(false);
					// Show progressdialog
					mProgressDialog.show();
				}
			

		}

		@Override
		protected String doInBackground(String... sUrl) {
			
			String requesturl;
			
			// Archive requests add archive=ok; both forms send the api value and the page number.
			if (loadingMore) {
				requesturl =urlsite + "mudars?action=wajb&archive=ok"
						+ "&api=" + Cid + "&page="
						+ current_page;
			}
			else{
				
				requesturl =urlsite + "mudars?action=wajb" + "&api=" + Cid
						+ "&page=" + current_page;
				
			}
			
			return Function.GET(requesturl);
		}

		@Override
		protected void onPostExecute(String result) {

			// This reply clears the two stored entries through dbHelper and opens SchoolLogin; no
			// list is built in that case.
			if (result.trim().equals("errorlogin")) {

				Function.dbHelper.deleteTitle("loginuser");
				Function.dbHelper.deleteTitle("contAln3esa");

				Intent logout = new Intent(getApplicationContext(),
						SchoolLogin.class);
				logout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(logout);
				
			} else {

				try {
					
					// Records are separated by <aln3esa> and fields within a record by <n3esa>, in
					// the order id, name, image, comm, url, noa, msg.
					String records[] = result.trim().split("<aln3esa>");

					for (int i = 0; i < records.length; i++) {

						String dataarr[] = records[i].split("<n3esa>");
						HashMap<String, String> map = new HashMap<String, String>();

						String id,name,image,comm,url,noa,msg;

						
							// Each nested try reads one more field; when the array runs out, the
							// index error lands in the matching catch, which sets that field and
							// every later one to empty. For example, 5<n3esa>Math<n3esa>img gives
							// id 5, name Math, image img, and empty comm, url, noa and msg.
							try {
								id = dataarr[0];
								
									try {
										name = dataarr[1];
										
											try {
												image = dataarr[2];
												
													try {
														comm = dataarr[3];
														
															try {
																url = dataarr[4];
																try {
																	noa = dataarr[5];
																	
																		try {
																			msg = dataarr[6];
									
																		} catch (Exception e) {
																			msg = "";
																		}
																} catch (Exception e) {
																	noa = "";
																	msg = "";
																}

															} catch (Exception e) {
																url = "";
																noa = "";
																msg = "";

															}

													} catch (Exception e) {
														comm = "";
														url = "";
														noa = "";
														msg = "";
														
													}

									} catch (Exception e) {
										image = "";
										comm = "";
										url = "";
										noa = "";
										msg = "";
										
									}

						} catch (Exception e) {
							name = "";
							image = "";
							comm = "";
							url = "";
							noa = "";
							msg = "";	
							
						}
						
						
						
					} catch (Exception e) {
						id = "";
						name = "";
						image = "";
						comm = "";
						url = "";
						noa = "";
						msg = "";							
						
					}

 // Records with a blank id are dropped, such as the single empty piece from splitting an empty
 // reply, or a piece before a leading separator.
 if (!id.trim().equals(""))
	{						
						map.put(ID, id);
						map.put(NAME, name);
						map.put(IMAGE, image);
						map.put(COMM, comm);
						map.put(URL, url);
						map.put(NO3, noa);
						map.put(MSG, msg);
					
						arraylist.add(map);
	}
			
	}
					
	} catch (Exception e) {

				}

				// Pass the results into the adapter
				adapter = new List(SchoolWajbShow.this, arraylist);
				// Binds the Adapter to the ListView
				int curPosition = listview.getFirstVisiblePosition();
			// A new adapter resets the scroll position, so for later pages the first visible
			// position read just above, plus one, is restored to keep the view near where the user
			// was.
			listview.setAdapter(adapter);
				if (current_page > 1)
					listview.setSelectionFromTop(curPosition + 1, 0);
				listview.setOnScrollListener(new AbsListView.OnScrollListener() {

					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						int lastItem = firstVisibleItem + visibleItemCount;

						// More is loaded only when the last row is visible and the list holds more
						// than 9 rows per loaded page. For example, on page 1 with 10 rows, 10 >
						// 9, so page 2 is requested; with 9 or fewer rows nothing more is
						// requested.
						if ((lastItem == totalItemCount)
								&& (totalItemCount > (current_page * 9))) {

							if (loadingMore) {
								current_page = current_page + 1;
								new DownloadJSON().execute();
							}
						}
					}
				});

			}

			// Close the progressdialog
			if (current_page == 1)
				mProgressDialog.dismiss();
		}
	}

	/**
	 * Adapter over the shared arraylist; each row shows the name, noa and url fields.
	 */
	public class List extends BaseAdapter {

		// Declare Variables
		Context context;
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> data;
		HashMap<String, String> resultp = new HashMap<String, String>();

		public List(SchoolWajbShow context,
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// Declare Variables
			TextView name, msgdate, msgssend;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			resultp = data.get(position);
			View itemView = inflater.inflate(R.layout.schoolwaibitem, parent,
					false);

			name = (TextView) itemView.findViewById(R.id.cat_name);
			name.setText(resultp.get(SchoolWajbShow.NAME));

			msgdate = (TextView) itemView.findViewById(R.id.msgsdate);
			msgdate.setText(resultp.get(SchoolWajbShow.NO3));
			msgssend = (TextView) itemView.findViewById(R.id.msgssend);
			msgssend.setText(resultp.get(SchoolWajbShow.URL));

			return itemView;
		}

	}
}
