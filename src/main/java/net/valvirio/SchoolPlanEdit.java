/*
 * Lets a user rename the entries of one week's plan and send the whole list back. onCreate reads
 * the week key from the launching Intent, wires the buttons and the list, and starts DownloadJSON.
 * DownloadJSON fetches the rows, fills arraylist and builds the Lista adapter. Tapping a row opens
 * a dialog whose save writes the new name into both the row view and arraylist. The send button
 * posts every row's name with AddGyab and, on a reply of 1, reopens SchoolPlanShow on the same
 * week; it needs the load to have finished, because checkBoxStateText is only set there.
 */
package net.valvirio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SchoolPlanEdit extends Function {
	Lista adapter;
	ListView listview;
	ProgressDialog mProgressDialog;
	/**
	 * Rows parsed from the reply, one map per row keyed by the static names below; the adapter,
	 * the edit dialog and the send button all index it the same way, so a position is the same row
	 * in all three.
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
	final Context context = this;

	/**
	 * Never changed in this class, so it stays 1 and every load shows and dismisses its progress
	 * dialog.
	 */
	private int current_page = 1;
	/**
	 * Week key sent to the server as weekapi and handed back to SchoolPlanShow; onCreate replaces
	 * it with the namecat extra.
	 */
	private String catidINT2 = "0";
	boolean loadingMore = false;
	/**
	 * Form fields for the send, rebuilt on each click before AddGyab starts and read by its
	 * background thread.
	 */
	private List<NameValuePair> nvps;
	/**
	 * The same array object as the adapter's checkBoxState, taken after the load; here only its
	 * length is used, as the number of rows to send.
	 */
	private boolean[] checkBoxStateText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schoolplanshowedit);

		arraylist = new ArrayList<HashMap<String, String>>();
		final Intent in = getIntent();
		catidINT2 = in.getStringExtra("namecat");
		final Button backbtn = (Button) findViewById(R.id.Backbtn);
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final Button btnwajbadd = (Button) findViewById(R.id.btnwajbadd);
		btnwajbadd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// No rows to send until the load has built the adapter.
				if(checkBoxStateText==null) return;
				loadingMore=true;
				nvps =new ArrayList<NameValuePair>();
				// One field per row, named acountv0, acountv1 and so on; with three rows the
				// server gets acountv0 to acountv2, each holding that row's name read under the
				// ShowPlays.NAME key.
				for(int i=0;i<checkBoxStateText.length;i++){
					String name=arraylist.get(i).get(ShowPlays.NAME);
					try {
						// If encoding throws, the exception is printed and the unencoded name is
						// sent.
						name=EncoderString.encode( name);
					} catch (IOException e) {e.printStackTrace();}
					nvps.add(new BasicNameValuePair("acountv"+i,name ));
				}
				// Posts to the same address the load read from; the reply is handled in
				// AddGyab.onPostExecute.
				new AddGyab().execute(urlsite + "mudars?action=plan&add=ok&api="+Cid+"&weekapi="+catidINT2);  
			}
		});
		
		listview = (ListView) findViewById(R.id.listView1);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override 
			public void onItemClick(AdapterView<?> parent, final View view,final int position, long id) {
	    		LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.schoolplaneditbox, null);
		
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setView(promptsView);
				final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
				final TextView userInput2 = (TextView) promptsView.findViewById(R.id.textView1);
				// Prefills the dialog from the tapped row; position indexes arraylist directly
				// because the adapter draws rows in list order.
				userInput.setText(arraylist.get(position).get(ShowPlays.NAME));
				userInput2.setText(arraylist.get(position).get(ShowPlays.URL));
				builder.setPositiveButton("حفظ", new DialogInterface.OnClickListener() {
		           @Override
					public void onClick(DialogInterface dialog,int which) {
		           // Saving changes the visible row at once and also the row's map in arraylist,
		           // which getView reads if the row is drawn again.
		           TextView rowname = (TextView) view.findViewById(R.id.cat_name);
		           rowname.setText(userInput.getText()+"");
		           arraylist.get(position).put(NAME,userInput.getText()+"");
		           }
		         });
		 
		       // Cancel does nothing, so the row keeps its old name.
		       builder.setNegativeButton("إلغاء",new DialogInterface.OnClickListener() {
		           @Override
					public void onClick(DialogInterface di, int i) {
		               }
		       });
		       AlertDialog alertDialog = builder.create();
		       alertDialog.show();
				
				}
	        });	 
		
		new DownloadJSON().execute();
	} 
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * Builds one row view per map and shows the NO3 value as a heading only on the first position
	 * drawn with that value. voluegyab records the value each position stored, and checkBoxState
	 * marks the positions that stored one; both are sized in the constructor, so a longer list
	 * needs a new adapter.
	 */
	public class Lista extends BaseAdapter {
		Context context;
		String[] voluegyab;
		boolean checkBoxState[];
		ArrayList<HashMap<String, String>> data;
		HashMap<String, String> resultp = new HashMap<String, String>();
		LayoutInflater inflater;
		public Lista(SchoolPlanEdit activity,ArrayList<HashMap<String, String>> arraylist) {
			context = activity;
			data = arraylist;
			voluegyab=new String[arraylist.size()];
			checkBoxState=new boolean[arraylist.size()];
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
		public View getView(final int position, View convertView,ViewGroup parent) {
			// A fresh view is inflated on every call rather than reusing convertView.
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			resultp = data.get(position);
			View itemView = inflater.inflate(R.layout.schoolplanitemedit, parent,false);
			TextView cat_name = (TextView) itemView.findViewById(R.id.cat_name);
			cat_name.setText(Html.fromHtml(resultp.get(SchoolPlanShow.NAME)),
					TextView.BufferType.SPANNABLE);
			TextView msgsdate = (TextView) itemView.findViewById(R.id.msgsdate);
			// Example: with NO3 values A, A, B drawn in order, position 0 stores A and shows it.
			// Position 1 finds A already stored and is not marked, so its heading is hidden.
			// Position 2 stores and shows B. When position 0 is drawn again it finds A but is
			// marked, so it still shows.
			if (!Arrays.asList(voluegyab).contains(resultp.get(SchoolPlanShow.NO3))){
				voluegyab[position]=resultp.get(SchoolPlanShow.NO3);
				checkBoxState[position]=true;
				msgsdate.setText(resultp.get(SchoolPlanShow.NO3));
			}else{
				if (!checkBoxState[position]){
					msgsdate.setVisibility(View.GONE);
				}else{
					msgsdate.setText(resultp.get(SchoolPlanShow.NO3));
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
				mProgressDialog = new ProgressDialog(SchoolPlanEdit.this);

				// Set progressdialog message
				mProgressDialog.setMessage("جاري تحميل البيانات......");
				mProgressDialog.setIndeterminate(false);
				// Show progressdialog
				mProgressDialog.show();
			}
		}
		@Override
		protected String doInBackground(String... params) {
			// Loads the week named by catidINT2 with the add=ok flag, the same address the send
			// later posts to.
			return GET(urlsite + "mudars?action=plan&add=ok&api="+Cid+"&weekapi="+catidINT2);
		} 
		protected void onPostExecute(String result) {
			// An errorlogin reply clears the two stored login entries and opens SchoolLogin with
			// FLAG_ACTIVITY_CLEAR_TOP, and no list is built.
			if (result.trim().equals("errorlogin")) {
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");
				Intent openNA = new Intent(getApplicationContext(),SchoolLogin.class);
				openNA.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(openNA);
			} else {
				try {
					// Reply format: a title, then rows separated by <aln3esa>, each with fields
					// separated by <n3esa> in the order id, name, image, comm, url, no3, msg;
					// Title<aln3esa>7<n3esa>Math gives the title Title and one row with id 7 and
					// name Math.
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
						// A short row keeps the fields set before the index exception, and its
						// later fields stay empty.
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
						// Rows with a blank id are dropped, including an empty segment after a
						// trailing separator.
						if (!id.trim().equals("")) {
							map.put(ID, id);
							map.put(NAME, name);
							map.put(IMAGE, image);
							map.put(COMM, comm);
							map.put(URL, url);
							map.put(NO3, no3);
							map.put(MSG, msg);
							// Ends up holding the comm of the last kept row.
							catidINT = comm;
							arraylist.add(map);
						}
					}
				} catch (Exception e) {
				}	
				// Built even when parsing stopped early, using the rows added so far;
				// checkBoxStateText has to come from this instance because its arrays are sized
				// here.
				adapter = new Lista(SchoolPlanEdit.this, arraylist);
				checkBoxStateText = adapter.checkBoxState;
				listview.getFirstVisiblePosition();
				listview.setAdapter(adapter);
			}
			// Also runs on the errorlogin path, so the dialog is dismissed either way.
			if (current_page == 1) {
				mProgressDialog.dismiss();
			}
		}
	} // end DownloadJSOn

	/**
	 * Posts nvps behind a progress dialog. An errorlogin reply goes to login, a reply of 1 means
	 * saved, and any other reply is shown in a toast.
	 */
	private class AddGyab extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(SchoolPlanEdit.this);
			mProgressDialog.setMessage("جاري الارسال ......");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();

		}
		@Override
		protected String doInBackground(String... urls) {
			String result;
				 // nvps is read on the background thread; the click handler finished building it
				 // before calling execute.
				 result = POST(urls[0], nvps);
			return result;
		} 

		@Override
		protected void onPostExecute(String result) {
			String ok = result.trim();

			if (result.trim().equals("errorlogin")) {
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");
				Intent openNA = new Intent(getApplicationContext(),SchoolLogin.class);
				openNA.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(openNA);
			} else {
				// Only an exact 1 after trimming counts as success; the new SchoolPlanShow gets
				// the same week key so it opens on that week.
				if (ok.equals("1")) {
					Toast.makeText(SchoolPlanEdit.this.getBaseContext(), "تم تعديل الخطة ",Toast.LENGTH_SHORT).show();
					Intent openNA = new Intent(getApplicationContext(),SchoolPlanShow.class);
					openNA.putExtra("namecat", catidINT2);
					openNA.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(openNA);
				} else {
					// The server's reply text is appended to the failure toast.
					Toast.makeText(SchoolPlanEdit.this.getBaseContext(), "  لم يتم تعديل الخطة"+ok,Toast.LENGTH_SHORT).show();
				}
			}
			// Dismisses the dialog from onPreExecute on every path.
			mProgressDialog.dismiss();
		}
	}
}
