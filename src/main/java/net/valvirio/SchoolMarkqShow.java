/*
 * Shows a paged list of electronic exams fetched from the server, with a switch between the
 * current list and an archive. onCreate wires the buttons and starts DownloadJSON. DownloadJSON
 * builds the request URL from current_page and loadingMore, parses the delimited reply into maps
 * appended to arraylist, and rebinds a fresh List adapter. It also installs a scroll listener that
 * requests the next page, but only in archive mode. Item clicks branch on Group: "8" opens
 * SchoolMarkqRead, "9" only shows a toast, and any other value opens SchoolWeb.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolMarkqShow extends Function {

	ProgressDialog mProgressDialog;
	/**
	 * Rows accumulated across pages; it is replaced by a new list whenever the mode switches, and
	 * each adapter reads this same list.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	static String ID = "id";
	static String NAME = "name";
	static String IMAGE = "image";
	static String COMM = "comm";
	static String URL = "url";
	static String NO3 = "noa";
	static String MSG = "msg";
	private String catidINT;
	List adapter;
	ListView listview;
	/**
	 * 1-based page number sent as the page parameter; page 1 also decides whether the progress
	 * dialog is shown and dismissed.
	 */
	private int current_page = 1;
	/**
	 * True while the archive is shown: it selects the archive URL, enables paging on scroll, and
	 * makes Backbtn return to the current list instead of leaving.
	 */
	boolean loadingMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schoolmarkqshow);

		arraylist = new ArrayList<>();

		final TextView namecattitle = (TextView) findViewById(R.id.titlebar);
		final Button btcarshif = (Button) findViewById(R.id.btncontact);
		namecattitle.setText("الاختبارات الالكترونية");
		Button Backbtn = (Button) findViewById(R.id.Backbtn);
		Backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Leaving the archive resets to page 1 with an empty list and reloads the current
				// exams before restoring the title and the archive button.
				if (loadingMore) {
					loadingMore = false;
					current_page = 1;
					arraylist = new ArrayList<>();
					new DownloadJSON().execute();
					namecattitle.setText("الاختبارات الالكترونية");
					btcarshif.setVisibility(View.VISIBLE);
				} else {
					Intent intent = new Intent(getApplicationContext(), SchoolHome.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		});
		// The add button is shown only for groups other than "8" and "9".
		if(!Group.trim().equals("8")&&!Group.trim().equals("9")) {
			Button btnwajbadd = (Button) findViewById(R.id.btnwajbadd);
			btnwajbadd.setVisibility(View.VISIBLE);
			btnwajbadd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(getBaseContext(), SchoolMarkqAdd.class);
					startActivity(intent);
				}
			});
		}
		btcarshif.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// current_page is still 1 here, because pages only advance in archive mode and
				// leaving the archive resets it, so the archive starts from page 1.
				arraylist = new ArrayList<>();
				loadingMore = true;
				new DownloadJSON().execute();
				namecattitle.setText("آرشيف الاختبارات");
				btcarshif.setVisibility(View.GONE);
			}
		});
		listview = (ListView) findViewById(R.id.listView1);
		new DownloadJSON().execute();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

				if (Group.trim().equals("8") ) {

					// Only rows whose msg field is exactly "0" open the reader, with every parsed
					// field passed along; catidINT is never assigned in this class, so the catid
					// extra is null.
					if (arraylist.get(position).get(MSG).equals("0")) {
						Intent intent = new Intent(getApplicationContext(), SchoolMarkqRead.class);
						intent.putExtra("id", arraylist.get(position).get(SchoolMarkqShow.ID));
						intent.putExtra("catid", catidINT);
						intent.putExtra("nameplay", arraylist.get(position).get(SchoolMarkqShow.NAME));
						intent.putExtra("image", arraylist.get(position).get(SchoolMarkqShow.IMAGE));
						intent.putExtra("url", arraylist.get(position).get(SchoolMarkqShow.URL));
						intent.putExtra("noa", arraylist.get(position).get(SchoolMarkqShow.NO3).trim());
						intent.putExtra("comm", arraylist.get(position).get(SchoolMarkqShow.COMM));
						intent.putExtra("msg", arraylist.get(position).get(SchoolMarkqShow.MSG));
						startActivity(intent);

					} else {
						Toast toast = Toast.makeText(getBaseContext(), "تم حل الاختبار مسبقا  ", Toast.LENGTH_SHORT);
						toast.show();
					}
				} else if (Group.trim().equals("9") ) {
					Toast toast = Toast.makeText(getBaseContext(), "خطأ لايمكن حل الواجب عن ابنك", Toast.LENGTH_SHORT);
					toast.show();

				} else {
					Intent intent = new Intent(getBaseContext(), SchoolWeb.class);
					intent.putExtra("name", "عرض اختبار الالكتروني");
					// The id extra is a query fragment ending in the row id; for example, id 42
					// gives "markq&markq=markq&id=42".
					intent.putExtra("id", "markq&markq=markq&id="+arraylist.get(position).get(ID));
					startActivity(intent);
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		// The back key just finishes, without the archive reset that Backbtn performs.
		finish();
	}
	private class DownloadJSON extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first page shows a blocking dialog; later pages load silently beneath the
			// list.
			if (current_page == 1)
			{
				// Create a progressdialog
				mProgressDialog = new ProgressDialog(SchoolMarkqShow.this);
				// Set progressdialog message
				mProgressDialog.setMessage("جاري تحميل البيانات......");
				mProgressDialog.setIndeterminate(false);

				// Show progressdialog
				mProgressDialog.show();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String uri=null;
			// Both URLs are built and loadingMore picks one; for example, archive page 2 ends in
			// "&archive=ok&api=<Cid>&page=2".
			String urit = urlsite + "mudars?action=markq&api="+ Cid+"&page="+current_page;
			String uritArch = urlsite +"mudars?action=markq&archive=ok&api="+ Cid+"&page="+current_page;
			if (loadingMore){
				uri= uritArch;
			}else {
				uri = urit;
			}
			return GET(uri);
		}

		@Override
		protected void onPostExecute(String result) {
			// A reply of "errorlogin" removes the stored login entries, opens SchoolLogin and
			// leaves the list untouched.
			if (result.trim().equals("errorlogin")) {
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");
				Intent intent = new Intent(getApplicationContext(), SchoolLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{

				// Records are split on "<aln3esa>" and fields on "<n3esa>", and a missing field
				// becomes "" through the caught index error. For example, "5<n3esa>Quiz" gives id
				// "5", name "Quiz" and blank for the rest. Any other failure keeps the rows
				// already added.
				try {
					String[] records = result.trim().split("<aln3esa>");
					for (int i = 0; i < records.length; i++) {
						String[] fields = records[i].split("<n3esa>");

						// Create a new map of values, where column names are
						// the keys
						HashMap<String, String> map = new HashMap<>();
						String id,name,image,comm,url,noa,msgaln3esa;
						try {
							id = fields[0];
						} catch (Exception e) {
							id = "";
						}
						try {
							name = fields[1];
						} catch (Exception e) {
							name = "";
						}
						try {
							image = fields[2];
						} catch (Exception e) {
							image = "";
						}
						try {
							comm = fields[3];
						} catch (Exception e) {
							comm = "";
						}
						try {
							url = fields[4];
						} catch (Exception e) {
							url = "";
						}
						try {
							noa = fields[5];
						} catch (Exception e) {
							noa = "";
						}
						try {
							msgaln3esa = fields[6];
						} catch (Exception e) {
							msgaln3esa = "";
						}
						// Set all values to the map
						if (!id.trim().equals("")) {
							map.put(SchoolMarkqShow.ID, id);
							map.put(SchoolMarkqShow.NAME, name);
							map.put(SchoolMarkqShow.IMAGE, image);
							map.put(SchoolMarkqShow.COMM, comm);
							map.put(SchoolMarkqShow.URL, url);
							map.put(SchoolMarkqShow.NO3, noa);
							map.put(SchoolMarkqShow.MSG, msgaln3esa);

							arraylist.add(map);
						}
					}


				} catch (Exception e) {
				}

				// Each load builds a new adapter over the shared list. The first visible position
				// is read before setAdapter resets the scroll, so later pages can jump back near
				// it.
				adapter = new List(SchoolMarkqShow.this,arraylist);
				int currentPosition = listview.getFirstVisiblePosition();
				// Binds the Adapter to the ListView
				listview.setAdapter(adapter);
				if (current_page > 1) {
					listview.setSelectionFromTop(currentPosition + 1, 0);
				}
				// The listener is replaced on each load.
				listview.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

						// The next page is requested once the last row is visible and the total
						// exceeds current_page*9. For example, page 1 with 10 rows gives 10 > 9,
						// so page 2 loads; 9 rows or fewer never trigger a request.
						if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > current_page * 9) {

							if (loadingMore) {
								current_page++;
								new DownloadJSON().execute();
							}
						}
					}
				});
			}
			// The dialog is dismissed only for page-1 loads, matching the condition under which
			// onPreExecute created it.
			if (current_page == 1) {
				// Close the progressdialog
				mProgressDialog.dismiss();
			}
		}
	}
//******************************************* Adapter **********************************************
	public class List extends BaseAdapter {

		// Declare Variables
		Context context;
		LayoutInflater inflater;
		/**
		 * The activity's arraylist itself, not a copy, so rows added later show on the next
		 * rebind.
		 */
		ArrayList<HashMap<String, String>> data;
		HashMap<String, String> resultp = new HashMap<>();

		public List(SchoolMarkqShow schoolMarkqShow, ArrayList<HashMap<String, String>> arraylist) {

			context = schoolMarkqShow ;
			data = arraylist;

		}

		@Override
		public int getCount() {

			return data.size();
		}

		/**
		 * Returns no item and id 0; the click handler reads arraylist by position directly.
		 */
		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * A new row is inflated on every call, ignoring convertView. It shows the name, noa and
		 * url fields of the row at position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Declare Variables
			TextView listname;
			TextView msgsdate;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			resultp = data.get(position);

			View itemView = inflater.inflate(R.layout.schoolwaibitem, parent, false);

			listname = (TextView) itemView.findViewById(R.id.cat_name);
			msgsdate = (TextView) itemView.findViewById(R.id.msgsdate);
			TextView msgssend = (TextView) itemView.findViewById(R.id.msgssend);
			// Capture position and set results to the TextViews
			listname.setText(resultp.get(SchoolMarkqShow.NAME));
			msgsdate.setText(resultp.get(SchoolMarkqShow.NO3));
			msgssend.setText(resultp.get(SchoolMarkqShow.URL));

			return itemView;
		}
	}
}
