/*
 * Shows a screen that loads a list of classes into a spinner, pages in tickable rows for the
 * chosen class, and posts a title with the ticked row ids for that class to the server.
 * DownloadJSONs fills the spinner once at start. Picking a real class resets the paging state and
 * runs DownloadJSON, which appends each page to arraylist2 and rebuilds the List adapter;
 * scrolling to the end asks for the next page. checkBoxState is repointed at each new adapter's
 * tick array, so the add button reads the ticks that the rows record. After the user confirms,
 * AddGyab posts the fields built into nvps and the list is emptied.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SchoolMarkqAdd extends Function {
	ProgressDialog mProgressDialog;
	/**
	 * Form fields for the next AddGyab post. They are filled in the confirm handler just before
	 * the task starts, because doInBackground reads this field rather than a parameter.
	 */
	private ArrayList<NameValuePair> nvps;
	private Spinner spinner2;
	private String titlemsg;
	/**
	 * Tick state by row index. It is set to the array owned by the newest List adapter, so ticks
	 * made in the rows are seen by the add button, and it is reset to an empty array on a class
	 * change.
	 */
	private boolean[] checkBoxState;
	static String NAMECAT="namecat";
	static String CATID="caid";
	static String ALLPLAY="allplay";
	static String ALLCAT ="allcat";
	static String IMAGE="image";
	/**
	 * Page that DownloadJSON asks for next. A value of 1 also decides whether a load shows the
	 * progress dialog and whether earlier ticks are carried over.
	 */
	private int  current_page=1;
	/**
	 * Cleared when a page comes back blank, which stops further page loads until a class change
	 * sets it again.
	 */
	boolean loadingMore=true;
	static String NO3="noa";
	/**
	 * Ids of the ticked rows, each prefixed by a dash, rebuilt on each add press.
	 */
	private String allcheck="";
	List adapter;
	ListView listview;
	/**
	 * Rows of the selected class across all loaded pages, in load order; index i matches
	 * checkBoxState[i].
	 */
	ArrayList<HashMap<String, String>> arraylist2;
	/**
	 * Spinner entries: index 0 is a placeholder with an empty id, and the real classes follow.
	 */
	ArrayList<HashMap<String, String>> arraylist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schoolmarkqadd);
		// Starts filling the spinner; its onPostExecute runs later on the UI thread, after
		// spinner2 and the listeners below are set.
		new DownloadJSONs().execute();
		spinner2	= (Spinner) findViewById(R.id.spinner1);

		Button Backbtn = (Button) findViewById(R.id.Backbtn);  
		Backbtn.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View view) { 
				// Returns to SchoolHome; CLEAR_TOP drops screens above an existing SchoolHome in
				// the task, and finish closes this one.
				Intent i = new Intent(getApplicationContext(),SchoolHome.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);  
				finish();


			}  
		}); 

		Button btnwajbadd = (Button) findViewById(R.id.btnwajbadd);  
		btnwajbadd.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View view) {
				final EditText edittitle = (EditText) findViewById(R.id.titlemsg);
				titlemsg =edittitle.getText().toString().trim();
				try {
					// Encoded before the empty check; if encoding throws, titlemsg keeps the
					// trimmed raw text.
					titlemsg=EncoderString.encode(titlemsg);
				} catch (IOException e) {

					e.printStackTrace();
				}

				int count=0;
				allcheck="";
				// Collects ticked ids in row order: ticks at rows 0 and 2 with ids 5 and 9 give
				// count 2 and allcheck "-5-9". A null array counts as nothing ticked.
				for (int i=0; checkBoxState!=null && i<checkBoxState.length; i++) 
			      {
				 	if (checkBoxState[i]) 
				 	{
			         		count=count+1;
			         		allcheck=allcheck+"-"+arraylist2.get(i).get(CATID);
				    	}
			          }

				final int selectedPosition=spinner2.getSelectedItemPosition(); 
				// Checks run in order: empty title, no ticks, then the placeholder class at index
				// 0. Only when all three pass is the confirm dialog shown, stating the tick count.
				if(titlemsg.trim().equals("")){Toast.makeText(getBaseContext(), "\u0627\u062f\u062e\u0644 \u0639\u0646\u0648\u0627\u0646 \u0627\u0644\u0627\u062e\u062a\u0628\u0627\u0631", Toast.LENGTH_SHORT).show();                                       
				}else if(count==0){Toast.makeText(getBaseContext(), "\u0627\u062e\u062a\u0631 \u0627\u0644\u0627\u0633\u0626\u0644\u0629", Toast.LENGTH_SHORT).show();
				}else if(arraylist.get(selectedPosition).get(CATID).trim().equals("")) {
					Toast.makeText(getBaseContext(), "\u064a\u0631\u062c\u0627 \u0627\u062e\u062a\u064a\u0627\u0631 \u0627\u0644\u0641\u0635\u0644 ", Toast.LENGTH_SHORT).show();}
				else{

					AlertDialog.Builder adb=new AlertDialog.Builder(SchoolMarkqAdd.this);
					adb.setTitle("\u062a\u0627\u0643\u064a\u062f \u0625\u0636\u0627\u0641\u0629  \u0627\u0644\u0627\u062e\u062a\u0628\u0627\u0631...");
					String message="\u0639\u062f\u062f \u0627\u0644\u0627\u0633\u0626\u0644\u0629  :"+count+System.getProperty("line.separator");

					adb.setMessage(message);

					adb.setPositiveButton("\u0625\u0636\u0627\u0641\u0629", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Empties the list and gives it a fresh adapter, so the ticks vanish,
							// and any page load still running is dropped because its list is no
							// longer arraylist2.
							arraylist2 = new ArrayList<HashMap<String, String>>();

							adapter = new List(SchoolMarkqAdd.this, arraylist2);

							listview.setAdapter(adapter);
							// The add button reads ticks through this shared array, so it has to
							// follow the new adapter.
							checkBoxState=adapter.checkBoxState;


							// Uses titlemsg, allcheck and the class position captured when the
							// button was pressed, not the spinner's state at confirm time.
							nvps = new ArrayList<NameValuePair>();   
							nvps.add(new BasicNameValuePair("title", titlemsg)); 
							nvps.add(new BasicNameValuePair("idaskadd", allcheck)); 
							nvps.add(new BasicNameValuePair("country[]", arraylist.get(selectedPosition).get(CATID).trim())); 
							new AddGyab().execute(urlsite+"mudars?action=markq&markq=doadd&api="+Cid);
							// Back to the placeholder, which onItemSelected ignores, so no reload
							// follows the send.
							spinner2.setSelection(0);
							edittitle.setText("");

						}
					});
					adb.setNegativeButton("\u0627\u0644\u063a\u0627\u0621", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();

						}
					});
					adb.show(); 

				}

			}  
		}); 
		listview = (ListView) findViewById(R.id.listView1);


		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				final int selectedPosition=spinner2.getSelectedItemPosition(); 
				// Position 0 carries an empty id, so choosing the placeholder leaves the current
				// list as it is.
				if(arraylist.get(selectedPosition).get(SchoolSlockAdd.CATID).trim().equals("")){

				}else{
					// A new class starts at its first page, from an empty list with no ticks, and
					// DownloadJSON then appends the rows for that class.
					arraylist2 = new ArrayList<HashMap<String, String>>();
					checkBoxState=new boolean[0];
					current_page=1;
					loadingMore=true;
					new DownloadJSON().execute();
				}
            }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}
	@Override
	public void onBackPressed() {
		// Closes the screen without the SchoolHome relaunch that the back button does.
		finish();
	}


	/**
	 * Draws the spinner entries from the given list of maps. The list is not handed to the
	 * ArrayAdapter constructor, so getCount is overridden to report its size.
	 */
	public class MyAdapter extends ArrayAdapter<String>{
		Context context;
		HashMap<String, String> resultp = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> data;
		public MyAdapter(Context context, int textViewResourceId,ArrayList<HashMap<String, String>> arraylist) {
			super(context, textViewResourceId);
			data=arraylist;
			this.context=context;
		}

		@Override
		public int getCount(){
			return data.size();
		}

		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Used by both the closed spinner and its drop-down; a new row is inflated on each call
		 * and convertView is not reused.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			resultp = data.get(position);
			LayoutInflater inflater=getLayoutInflater();
			View row=inflater.inflate(R.layout.spinner_item, parent, false);
			TextView cat_name = (TextView) row.findViewById(R.id.text_main_seen);
			cat_name.setText(resultp.get(SchoolWajbAdd.NAMECAT));
			return row;
		}
	}




	/**
	 * Loads the class list once, at start, and installs it in the spinner.
	 */
	private class DownloadJSONs extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(current_page==1){
				mProgressDialog = new ProgressDialog(SchoolMarkqAdd.this);
				mProgressDialog.setMessage("\u062c\u0627\u0631\u064a \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a......");
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.show();
				}
		}
		@Override
		protected String doInBackground(String... params) {
			return GET(urlsite+"mudars?action=wajb&wajb=add&&api="+Cid);

		}
		@Override
		protected void onPostExecute(String result) {

			// A new list is made on every result, including the login-error path, where the
			// spinner keeps its old adapter.
			arraylist = new ArrayList<HashMap<String, String>>();
			// An "errorlogin" reply deletes the stored "loginuser" and "contAln3esa" entries and
			// opens the login screen; the other tasks handle it the same way.
			if(result.trim().equals("errorlogin")){
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");

				Intent i = new Intent(getApplicationContext(),SchoolLogin.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i); 

			}else{
				try {
					// Records are split on "##" and fields on ",": "3,A##7,B" gives the
					// placeholder, then ids 3 and 7 with names A and B. A record without a comma
					// gets an empty name, and one with an empty id is skipped.
					String[] records = result.split("##");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(CATID, "");
					map.put(NAMECAT, "\u0627\u062e\u062a\u0631 \u0627\u0644\u0641\u0635\u0644  ");
					arraylist.add(map);
					for (int i = 0; i < records.length; i++) {			    	
						String[] resultP=records[i].split(",");
						map = new HashMap<String, String>();
						String catid="";
						String namecat="";
						try{catid=resultP[0];}catch(Exception e){catid="";};
						try{namecat=resultP[1];}catch(Exception e){namecat="";};
						if(!catid.trim().equals("")){
							map.put(CATID, catid);
							map.put(NAMECAT, namecat);
							arraylist.add(map);
						}
					}
				}
				catch(Exception e){}
				spinner2.setAdapter(new MyAdapter(SchoolMarkqAdd.this, R.layout.spinner_item, arraylist));
			}
			mProgressDialog.dismiss();

		}
	}
	/**
	 * Adapter for the tickable rows. It owns a tick array sized to the list when the adapter is
	 * built, so it has to be rebuilt whenever rows are added; DownloadJSON does that after each
	 * page.
	 */
	public class List extends BaseAdapter {
		String[] voluegyab;
		boolean[] checkBoxState;
		Context context;
		HashMap<String, String> resultp = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> data; 

		LayoutInflater inflater;
		public List(SchoolMarkqAdd context2,ArrayList<HashMap<String, String>> arraylist) {

			context=context2;
			data=arraylist;
			checkBoxState=new boolean[data.size()];
			voluegyab=new String[data.size()];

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
		public View getView(final int position, View convertView, ViewGroup parent) {

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			resultp = data.get(position);
			// Each call inflates a new row, so the box starts unticked and is set only from
			// checkBoxState.
			View itemView = inflater.inflate(R.layout.schoolaskcheckitem, parent, false);
			final TextView cat_name1=(TextView)itemView.findViewById(R.id.cat_name); 
			final TextView msgsdate=(TextView)itemView.findViewById(R.id.msgsdate); 
			final TextView msgssend=(TextView)itemView.findViewById(R.id.msgssend); 

			cat_name1.setText(resultp.get(NAMECAT));
			msgsdate.setText(resultp.get(ALLCAT));
			msgssend.setText(resultp.get(IMAGE));

			final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.CheckBox02);


			if( checkBoxState[position])
			{
				checkBox.setChecked(true);
			}
			checkBox.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View view) { 
					// The box has already toggled when the click arrives, so its new state is
					// copied into the array at this row's index.
					if (!checkBox.isChecked()) {
						checkBoxState[position] = false;
						checkBox.setChecked(false);
					} else {
						checkBoxState[position] = true;
						voluegyab[position] = "1";
						checkBox.setChecked(true);
					}

				}


			}); 
			return itemView;
		}	
	}



	private class DownloadJSON extends AsyncTask<String, String, String> {
		// The list this load was started for. A load that ends after a class change or a send
		// replaced the list is dropped, so its rows never mix into the new list.
		ArrayList<HashMap<String, String>> rows = arraylist2;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(current_page==1){
			mProgressDialog = new ProgressDialog(SchoolMarkqAdd.this);
			mProgressDialog.setMessage("\u062c\u0627\u0631\u064a \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a......");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
			}

		}
		@Override
		protected String doInBackground(String... params) {
			final int selectedPosition=spinner2.getSelectedItemPosition(); 
			// Reads the selected class on the worker thread; current_page is read when the task
			// runs, so it uses the page number set before execute.
			return GET(urlsite+"mudars?action=ask&api="+Cid+"&page="+current_page+"&addmark=ok&country="+arraylist.get(selectedPosition).get(SchoolSlockAdd.CATID).trim());

		}
		@Override
		protected void onPostExecute(String result) {
			if(rows!=arraylist2) return;
			if(result.trim().equals("errorlogin")){
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");

				Intent i = new Intent(getApplicationContext(),SchoolLogin.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i); 

			}else{
				try {

					// Records are split on "<aln3esa>" and fields on "<n3esa>", in the order id,
					// name, then the values stored under IMAGE and ALLCAT. Missing fields become
					// empty, and rows with an empty id are skipped.
					String[] records = result.trim().split("<aln3esa>");
					// A blank body means no more pages: nothing is added and loadingMore is
					// cleared.
					if(!result.trim().equals("")){
						for (int i = 0; i < records.length; i++) {			    	
							String[] resultP=records[i].split("<n3esa>");
							HashMap<String, String> map = new HashMap<String, String>();
							String caid="";
							String allplay="";
							String namecat="";
							String update="";
							try{caid=resultP[0];}catch(Exception e){caid="";};
							try{namecat=resultP[1];}catch(Exception e){namecat="";};
							try{allplay=resultP[2];}catch(Exception e){allplay="";};
							try{update=resultP[3];}catch(Exception e){update="";};
							if(!caid.trim().equals("")){
								map.put(CATID, caid);
								map.put(NAMECAT, namecat);
								map.put(IMAGE, allplay);
								map.put(ALLCAT, update);
								arraylist2.add(map);
							}
						}
					}else{
						loadingMore=false;	
					}
				}
				catch(Exception e){}
				// Rebuilt after every page because List sizes its tick array when it is built.
				// With 10 rows held and 5 added, the new array has 15 slots and the first 10
				// receive the old ticks.
				adapter = new List(SchoolMarkqAdd.this, arraylist2);
				// A later page of the same class keeps the ticks of the rows already shown.
				if(current_page>1) System.arraycopy(checkBoxState, 0, adapter.checkBoxState, 0, checkBoxState.length);
				checkBoxState=adapter.checkBoxState;
				// Taken before setAdapter, which returns the list to its top; on later pages the
				// view is moved back to where the user was, one row further down.
				int currentPosition = listview.getFirstVisiblePosition();
				listview.setAdapter(adapter);
				if(current_page>1){
				listview.setSelectionFromTop(currentPosition + 1, 0);
				}

				listview.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

						// load the next page once the end of the list is reached
						if (firstVisibleItem+visibleItemCount==totalItemCount 
								&& totalItemCount>current_page*9
								&& loadingMore){
							// With current_page 1 the list must hold more than 9 rows: 10 rows
							// asks for page 2, and if that page adds five, 15 is not above 18, so
							// no more loads start. Incrementing before execute stops repeated
							// scroll events from asking for the same page again.
							current_page+=1;
							new DownloadJSON().execute();
						}
					}
				});
			}
			// Only the first page showed a dialog, so only it dismisses one.
			if(current_page==1){
			mProgressDialog.dismiss();
			}
		}
	}



	/**
	 * Posts nvps to the URL passed as its first parameter and reports the reply in a toast.
	 */
	private class AddGyab extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(SchoolMarkqAdd.this);
			mProgressDialog.setMessage("\u062c\u0627\u0631\u064a \u0627\u0644\u0627\u0631\u0633\u0627\u0644 ......");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}
		protected String doInBackground(String... urls) {
			return POST(urls[0],nvps);
		}
		protected void onPostExecute(String result) {
			String resultp=result.trim();
			// A reply of exactly "1" after trimming counts as success; any other reply is shown
			// after the failure text.
			if(result.trim().equals("errorlogin")){
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");

				Intent i = new Intent(getApplicationContext(),SchoolLogin.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i); 

			}else if(resultp.equals("1")){
				Toast.makeText(getBaseContext(), "\u062a\u0645 \u0627\u0636\u0627\u0641\u0629 \u0627\u0644\u0627\u062e\u062a\u0628\u0627\u0631", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getBaseContext(), "  \u0644\u0645 \u064a\u062a\u0645 \u0627\u0636\u0627\u0641\u0629 \u0627\u0644\u0627\u062e\u062a\u0628\u0627\u0631"+resultp, Toast.LENGTH_SHORT).show();}
			mProgressDialog.dismiss();

		}


	}
}
