/*
 * Shows a paged list of entries fetched from the server as delimited text and lets the user open
 * one, or add one for some groups. onCreate wires the buttons and list, then starts DownloadJSON
 * for page 1. DownloadJSON fetches a page, parses it into maps appended to the shared arraylist,
 * sets a fresh List adapter over that list and installs a scroll listener that asks for the next
 * page when the bottom row shows. current_page is shared state: it picks the page in the request,
 * gates the progress dialog and sets the load-more threshold.
 */
package net.valvirio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class SchoolSlockShow extends Function {

	/**
	 * Returns to SchoolHome; CLEAR_TOP removes activities above an existing SchoolHome instance,
	 * and finish drops this screen.
	 */
	@Override
	public void onBackPressed() {
   	 	Intent intent = new Intent(getApplicationContext(), SchoolHome.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	
	ListView listview;
	ProgressDialog mProgressDialog;
	List adapter;
	private String catidINT;
	/**
	 * Rows from every loaded page accumulate here; the adapter and the click handler both index
	 * into it by list position.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	/**
	 * Keys of each row map; rows are stored under these and the adapter reads them back.
	 */
	static String ID = "id",NAME = "name",NO3 = "noa";
	static String MSG = "msg",URL = "url",COMM = "comm",IMAGE="image";
	
    /**
     * Page number sent in the next request; starts at 1 and only grows when scrolling reaches the
     * end.
     */
    private int current_page = 1;
    boolean loadingMore = true;
    	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	arraylist = new ArrayList<HashMap<String, String>>();
	setContentView(R.layout.schoolslockshow);
	// Group values other than 8 or 9 trigger the updateNat call and make the add button visible.
	if(!Function.Group.trim().equals("8") && !Function.Group.trim().equals("9")) {
		Function.dbHelper.updateNat("slockAln3esa","0","no3");
		Button addslock = (Button) findViewById(R.id.btnwajbadd);	
		addslock.setVisibility(View.VISIBLE);		
		addslock.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{		
				Intent intent = new Intent(getBaseContext(), SchoolSlockAdd.class);
				startActivity(intent);
			}
		});
	
	}

	Button Backbtn = (Button) findViewById(R.id.Backbtn);	
	Backbtn.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{		
         	 Intent intent = new Intent(getApplicationContext(), SchoolHome.class);
             intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             startActivity(intent);
             finish();
		}
	});

	

	listview = (ListView)findViewById(R.id.listView1);
	// Starts the first page load; the task runs while onCreate goes on to attach the click
	// listener.
	new DownloadJSON().execute();	

	listview.setOnItemClickListener(new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,int position, long id)
		{
				// Passes the clicked row's fields as extras; position indexes arraylist directly
				// because the adapter's getItem returns null. noa is trimmed before sending.
				Intent intent = new Intent(getApplicationContext(), SchoolSlockRead.class);
				intent.putExtra("id",  arraylist.get(position).get(SchoolMsgs.ID));
				intent.putExtra("catid",  SchoolSlockShow.this.catidINT);      
				intent.putExtra("nameplay",  arraylist.get(position).get(SchoolMsgs.NAME));      
		        intent.putExtra("image", arraylist.get(position).get(SchoolMsgs.IMAGE));
		        intent.putExtra("url",  arraylist.get(position).get(SchoolMsgs.URL));      
		        intent.putExtra("noa",  arraylist.get(position).get(SchoolMsgs.NO3).trim());
		        intent.putExtra("comm",arraylist.get(position).get(SchoolMsgs.COMM));
		        intent.putExtra("msg",arraylist.get(position).get(SchoolMsgs.MSG));
		        startActivity(intent);					
		}		
	 });


	}

	// Download one page of entries into the ListView
	private class DownloadJSON extends AsyncTask<String, String, String> {
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Create a progressdialog
		if(SchoolSlockShow.this.current_page==1){
		mProgressDialog =  new ProgressDialog(SchoolSlockShow.this);
		mProgressDialog.setMessage("جاري تحميل البيانات......");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.show();
		}			
	}
	
	@Override
	protected String doInBackground(String... params) {
	// The page number is read when the background work runs, so onScroll increments it before
	// executing the task.
	return GET(SchoolSlockShow.this.urlsite+"mudars?action=slock&api="+SchoolSlockShow.this.Cid+"&page="+SchoolSlockShow.this.current_page);	
	}
	@Override
	protected void onPostExecute(String result) {
		//Check if the login session is invalid
		if ( result.trim().equals("errorlogin") ) {
			Function.dbHelper.deleteTitle("loginuser");
			Function.dbHelper.deleteTitle("contAln3esa");
			Intent intent = new Intent(getApplicationContext(), SchoolLogin.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);			
		} else {
			try {
				
				// Entries are separated by <aln3esa> and fields within an entry by <n3esa>, in the
				// order id, name, image, comm, url, noa, msg.
				String[] strArray = result.split("<aln3esa>");
				for(int i = 0; i < strArray.length; i++) {
					String[] n3esaString = strArray[i].split( "<n3esa>");
				           // Read the fields of one entry
				    HashMap<String, String> map = new HashMap<String, String>();
					String id,name,noa,msg,url,comm;
					String image;
					// Each field falls back to an empty string when the entry has fewer parts; for
					// example "5<n3esa>Title" yields id "5", name "Title" and the other five
					// fields empty.
					try{
						id = n3esaString[0];
					}catch(Exception e) {
						id = "";
					}
					try{
						name = n3esaString[1];							
					}catch(Exception e) {
						name = "";
					}	
					try{
						image = n3esaString[2];							
					}catch(Exception e) {
						image = "";
					}	
					try{
						comm = n3esaString[3];							
					}catch(Exception e) {
						comm = "";
					}	
					try{
						url = n3esaString[4];							
					}catch(Exception e) {
						url = "";
					}		
					try{
						noa = n3esaString[5];							
					}catch(Exception e) {
						noa = "";
					}
					try{
						msg = n3esaString[6];							
					}catch(Exception e) {
						msg = "";
					}
					// Entries with a blank id, such as empty text after the last separator, are
					// dropped.
					if(!id.trim().equals("")) {
					    // Add the entry to the ArrayList				
						map.put(SchoolSlockShow.ID, id);
						map.put(SchoolSlockShow.NAME, name);
						map.put(SchoolSlockShow.IMAGE, image);
						map.put(SchoolSlockShow.COMM, comm);
						map.put(SchoolSlockShow.URL, url);
						map.put(SchoolSlockShow.NO3, noa);
						map.put(SchoolSlockShow.MSG, msg);
						arraylist.add(map);
					}
				}	
		    } catch (Exception e) {
		    	
		    }
		    // Create the adapter for the entries
		    adapter = new List(SchoolSlockShow.this,arraylist);		
		    // Set the adapter to the ListView
		    int currentPosition = listview.getFirstVisiblePosition();
		    // A new adapter is set for every page, which resets scrolling; the first visible
		    // position captured just before is restored one row further down for later pages.
		    listview.setAdapter(adapter);
		    if(SchoolSlockShow.this.current_page > 1){
		    	listview.setSelectionFromTop(currentPosition+1, 0);
		    }	    		
		    // The listener is reattached after each parsed page; the login-error path leaves any
		    // earlier one in place.
		    listview.setOnScrollListener(new OnScrollListener() {   
		    		@Override   
		    		public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,    int totalItemCount) {       
		        		//what is the bottom iten that is visible      
		        		int lastInScreen = firstVisibleItem + visibleItemCount;                         

		        		//is the bottom item visible & not loading more already ? Load more !        
		        		if((lastInScreen == totalItemCount) && (totalItemCount > (SchoolSlockShow.this.current_page*9)) && (SchoolSlockShow.this.loadingMore)){    
		        			// Loading triggers when the last row is visible and the list holds
		        			// more than current_page*9 rows. With 10 rows on page 1, 10 > 9 so
		        			// page 2 is requested; the increment raises the threshold to 18, so
		        			// further scroll events start no second request before the rows
		        			// arrive. Once a loaded page leaves the total at or below the
		        			// threshold, for example a second page bringing 18 rows in all, no
		        			// further pages are requested.
		        			SchoolSlockShow.this.current_page +=1;
		        			new DownloadJSON().execute();
		        		}  
		    		} 
		    	@Override
		    	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		    	}
		    });		
		}
		// Close the progressdialog	
		if(SchoolSlockShow.this.current_page==1){
			// Matches onPreExecute: only the first page created a dialog to dismiss.
			mProgressDialog.dismiss();    		
		}	}
	}
	// List Adapter //
	public class List extends BaseAdapter {

	// Declare Variables
	Context context;
	/**
	 * Holds the activity's own arraylist, so each new adapter sees every row appended so far.
	 */
	ArrayList<HashMap<String, String>> data;
	LayoutInflater inflater;
	HashMap<String, String> resultp = new HashMap<String, String>();

 
	public List(SchoolSlockShow listCat, ArrayList<HashMap<String, String>> arraylist) {
		this.context = listCat;
		data = arraylist;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Row data is not exposed here; the click handler reads arraylist by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declare Variables
		TextView name,msgssend,msgsdate;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resultp = data.get(position);
	    View itemView;
	    // An image field of "0" selects the read row layout; any other value selects the unread
	    // one.
	    if (resultp.get(SchoolSlockShow.IMAGE).trim().equals("0")) {
	        itemView = inflater.inflate(R.layout.schoolslockitemread, parent, false);
	    } else {
	        itemView = inflater.inflate(R.layout.schoolslockitemunread, parent, false);
	    }
        name = (TextView) itemView.findViewById(R.id.cat_name);
 		name.setText(resultp.get(SchoolSlockShow.NAME));	
        msgsdate = (TextView) itemView.findViewById(R.id.msgsdate);
        // The noa field is shown in the date view and the url field in the sender view.
        msgsdate.setText(resultp.get(SchoolSlockShow.NO3));	
        msgssend = (TextView) itemView.findViewById(R.id.msgssend);
        msgssend.setText(resultp.get(SchoolSlockShow.URL));	        
	    return itemView;
	}
 }
}
