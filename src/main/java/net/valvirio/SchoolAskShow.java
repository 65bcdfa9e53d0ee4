/*
 * Shows a class picker and, for the chosen class, a paged list of asks fetched as text from the
 * server. On start DownloadJSONs fetches the class list into arraylist, putting a prompt row
 * first, and also keeps that reply in addask for the add button. Picking a class resets arraylist2
 * and current_page, then DownloadJSON fetches page 1 for that class id, and scrolling to the end
 * fetches the next page into the same list. Both tasks share mProgressDialog, which is shown and
 * dismissed only for page 1, and an errorlogin reply clears two stored entries and opens
 * SchoolLogin.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolAskShow extends Function {
	/**
	 * Page number sent with each ask request. A class change resets it to 1, and the scroll
	 * listener raises it before each further load; it also decides whether the progress dialog is
	 * shown.
	 */
	private int current_page = 1;
	private Spinner spinner2;
	/**
	 * Rebuilt around arraylist2 each time a page arrives.
	 */
	List adapter;
    static String CATID = "caid";
    static String NAMECAT = "namecat";
    static String NO3 = "noa";
    static String IMAGE = "image";
    static String ALLCAT = "allcat";
    static String ALLPLAY = "allplay";
    private String addask;
    ListView listview;
	/**
	 * arraylist holds the class rows bound to the spinner, with the prompt at index 0; arraylist2
	 * holds the ask rows of the chosen class across all loaded pages.
	 */
	ArrayList<HashMap<String, String>> arraylist,arraylist2;
	ProgressDialog mProgressDialog;
	boolean loadingMore=true;
	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.schoolaskshow);
	// onPreExecute runs inside this call and shows the dialog, while onPostExecute, which uses
	// spinner2, runs on the main thread only after onCreate has returned.
	new DownloadJSONs().execute();
	spinner2=(Spinner) findViewById(R.id.spinner1);

	
//####################################################
	
    Button Backbtn =(Button) findViewById(R.id.Backbtn);
    Backbtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Intent iw2=new Intent(getApplicationContext(), SchoolHome.class);
			iw2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(iw2);
			finish();
			
		}
	});
	
	//####################################################
	   Button btnsend =(Button) findViewById(R.id.btnwajbadd);
	    btnsend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		    	
			        Intent i=new Intent(getBaseContext(), SchoolAskAdd.class);
			        // addask is the raw reply of the add request made by DownloadJSONs, so a tap
			        // before that task finishes sends null.
			        i.putExtra("nameplay", addask);
					startActivity(i);
				
			}
		});
		listview=(ListView) findViewById(R.id.listView1);
		//#############################################################
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> adapterView, View view,
						int position, long id) {
					
				    // Each new class selection starts an empty list from page 1, so asks from two
				    // classes are never mixed.
				    arraylist2 =new ArrayList<HashMap<String, String>>();
				    current_page = 1;
			        int index = spinner2.getSelectedItemPosition();
			        // The prompt row at index 0 has an empty id, so choosing it makes no ask
			        // request. This includes the selection the spinner reports when its adapter is
			        // set. The key comes from SchoolSlockAdd and must have the same value as CATID
			        // here, which filled the rows.
			        if(!arraylist.get(index).get(SchoolSlockAdd.CATID).trim().equals("")){
							new DownloadJSON().execute();
					}
				}
				
				public void onNothingSelected(AdapterView<?> adapterView) {
					
				}
			});
        //#####################################################
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				
			}
		});        
}

@Override
public void onBackPressed() {
	finish();
}

public class MyAdapter extends ArrayAdapter<String> {
	ArrayList<HashMap<String, String>> data;
	Context context;
	HashMap<String, String> resultp = new HashMap<String, String>();
	
	public MyAdapter(Context context, int textViewResourceId,
			ArrayList<HashMap<String, String>> data) {
		// The base adapter is given no items, so getCount is overridden to report the size of
		// data.
		super(context, textViewResourceId);
		this.data = data;
		this.context = context;
	}

	public int getCount() {
		return data.size();
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
	
	/**
	 * Inflates a fresh spinner_item row on every call, for both the closed spinner and its
	 * drop-down, ignoring convertView. The name is read with the SchoolWajbAdd NAMECAT key, which
	 * must equal this class's NAMECAT for any text to appear.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
	
		resultp = data.get(position);
		//###############################
		LayoutInflater mInflater = getLayoutInflater();
			View row = mInflater.inflate(R.layout.spinner_item, parent,
					false);
			
			//###############################
			TextView text_main_seen = (TextView) row.findViewById(R.id.text_main_seen);
			text_main_seen.setText(resultp.get(SchoolWajbAdd.NAMECAT));
			return row;
		}
	}

private class DownloadJSONs extends AsyncTask<String, String, String> {
@Override
protected void onPreExecute() {
	super.onPreExecute();
	
	// current_page is still 1 when this task starts from onCreate, so the dialog is created here.
	if (current_page == 1) {
	// Create a progressdialog
	mProgressDialog = new ProgressDialog(SchoolAskShow.this);
	
	// Set progressdialog message
	mProgressDialog.setMessage("جاري تحميل البيانات......");
	mProgressDialog.setIndeterminate(false);
	// Show progressdialog
	mProgressDialog.show();
	}
}

@Override
protected String doInBackground(String... params) {
    
		// The same reply is both the class list parsed below and the value handed to SchoolAskAdd
		// through addask.
		String re = GET(urlsite +"mudars?action=ask&ask=add&api="+Cid);
		addask=re;
		return re;
}

@Override
protected void onPostExecute(String result) {

	// The list is replaced before the check, so after an errorlogin reply it stays empty and the
	// spinner gets no adapter.
	arraylist = new ArrayList<HashMap<String, String>>();
    if(result.trim().equals("errorlogin")){
		dbHelper.deleteTitle("loginuser");
		dbHelper.deleteTitle("contAln3esa");
		Intent iwd=new Intent(getApplicationContext(), SchoolLogin.class);
		iwd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(iwd);
    	
    }else{
	
	

	
	try {
		// Entries are separated by "##", each entry is "id,name"
		String[] sp=result.split("##");
	        HashMap<String, String> map2 = new HashMap<String, String>();
	   		map2.put(SchoolAskShow.CATID, "");
	   		map2.put(SchoolAskShow.NAMECAT,"اختر الفصل  ");
			// The prompt goes first so real classes start at index 1 and index 0 never loads asks.
			arraylist.add(map2);
		for(int i=0;i<sp.length;i++){
			String[] sp2=sp[i].split(",");
			// Create a new map
			HashMap<String, String> map = new HashMap<String, String>();

			String catid=""; 
			String namecat="";
			
			// A short entry keeps what was read before the failure: "7" gives id 7 with an empty
			// name. An empty piece, such as the one after a trailing "##", gives an empty id and
			// is dropped below. For "3,A##5,B" the spinner gets the prompt, then 3/A and 5/B.
			try {
				catid=sp2[0];
				namecat=sp2[1];
			} catch (Exception e) {
			}


		   if(!catid.trim().equals("")){
				
			
				// Set all values in map
				map.put(SchoolAskShow.CATID, catid);
				map.put(SchoolAskShow.NAMECAT, namecat);
			
				// Set all the map values in arraylist
				arraylist.add(map);
				
			}
		}

	
	} catch (Exception e) {
	}
	
	spinner2.setAdapter(new MyAdapter(SchoolAskShow.this,R.layout.spinner_item,arraylist));
    }
		// Close the progressdialog

		mProgressDialog.dismiss();
	}

    }

/**
 * Binds arraylist2 rows to schoolwaibitem views. getItem and getItemId return null and 0, so the
 * position is the only handle on a row.
 */
public class List extends BaseAdapter {
// Declare Variables
Context context;
ArrayList<HashMap<String, String>> data;
LayoutInflater inflater;
HashMap<String, String> resultp = new HashMap<String, String>();

public List(SchoolAskShow schoolask2, ArrayList<HashMap<String, String>> arraylist2) {
	this.context = schoolask2;
	this.data = arraylist2;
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

public View getView(final int position, View convertView, ViewGroup parent) {


	inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	// Get the position
	resultp = data.get(position);
	View itemView = inflater.inflate(R.layout.schoolwaibitem, parent, false);
	TextView cat_name=(TextView) itemView.findViewById(R.id.cat_name);
	cat_name.setText(resultp.get(SchoolAskShow.NAMECAT));
	
	TextView msgsdate=(TextView) itemView.findViewById(R.id.msgsdate);
	// msgsdate shows ALLCAT, which DownloadJSON fills from a record's fourth field, and msgssend
	// below shows IMAGE, the third field.
	msgsdate.setText(resultp.get(SchoolAskShow.ALLCAT));
	
	TextView msgssend=(TextView) itemView.findViewById(R.id.msgssend);
	msgssend.setText(resultp.get(SchoolAskShow.IMAGE));
	return itemView;
}
}
//################################################
private class DownloadJSON extends AsyncTask<String, String, String> {
	// The list this page is for; a class chosen since then has a list of its own.
	private ArrayList<HashMap<String, String>> rows = arraylist2;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Only page 1 shows a dialog, so further pages load while the list stays usable.
		if (current_page == 1) {
		// Create a progressdialog
		mProgressDialog = new ProgressDialog(SchoolAskShow.this);
		
		// Set progressdialog message
		mProgressDialog.setMessage("جاري تحميل البيانات......");
		mProgressDialog.setIndeterminate(false);
		// Show progressdialog
		mProgressDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		
	    	// The class id is read from the spinner again when the request is built, and the
	    	// current page number is sent with it, so each page is a separate request.
	    	int index = spinner2.getSelectedItemPosition();
			return GET(urlsite + "mudars?action=ask&api="+Cid+"&page="+current_page+"&country="+arraylist.get(index).get(SchoolSlockAdd.CATID).trim());
	}

	@Override
	protected void onPostExecute(String result) {
		  // A reply for a class that has since been replaced is ignored here, before any of its
		  // rows reach the new list.
		  if(rows != arraylist2) return;
		  if(result.trim().equals("errorlogin")){
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");
				Intent iwd=new Intent(getApplicationContext(), SchoolLogin.class);
				iwd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iwd);
		    	
		    }else{
		    	
		 try {
		 // Records are separated by "<aln3esa>", fields by "<n3esa>"
		 String[] sp=result.trim().split("<aln3esa>");
          for (int i = 0; i < sp.length; i++) {
        	  String[] sp2=sp[i].split("<n3esa>");
      		// Create a new map
      		HashMap<String, String> map = new HashMap<String, String>();

      		String catid=""; 
      		String namecat="";
      		String date="";
      		String send="";
      		
      		// If a record has fewer than 4 fields, the exception is swallowed after the earlier
      		// fields are set.
      		try {
      			  catid=sp2[0];
	        	  namecat=sp2[1];
	        	  date=sp2[2];
	        	  send=sp2[3];
			} catch (Exception e) {
			}



		   // Records with a blank id, such as the single empty piece from a blank reply, are
		   // dropped. For "4<n3esa>Q<n3esa>D<n3esa>S" the row gets id 4, NAMECAT Q, IMAGE D and
		   // ALLCAT S.
		   if(!catid.trim().equals("")){
    		// Set all values in map
    		map.put(SchoolAskShow.CATID, catid);
    		map.put(SchoolAskShow.NAMECAT, namecat);
		    map.put(SchoolAskShow.IMAGE, date);
		    map.put(SchoolAskShow.ALLCAT, send);
            Log.e("ddd", namecat+" ");
    		// Set all the map values in arraylist
    		arraylist2.add(map);
		}
      		
		}

		}catch (Exception e) {
		}
        
      adapter = new List(SchoolAskShow.this, arraylist2);
       // The first visible position is taken before setAdapter moves the list back to the top, so
       // later pages can return near where the reader was.
       int currentPosition = listview.getFirstVisiblePosition();
		listview.setAdapter(adapter);
		
		if(current_page>1) {
	       // From page 2 on, the view resumes one row below the old first visible row.
	       listview.setSelectionFromTop(currentPosition + 1, 0);}
		// Load the next page when the list is scrolled to its end
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// A load starts only once the last row is visible and there are more rows than
				// current_page times 9. Raising current_page at once lifts that bar, so repeated
				// scroll events don't request the same page twice. With 10 rows on page 1, 10 > 9
				// loads page 2, and the next load then needs more than 18 rows.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount>(current_page*9) && loadingMore) {
                  
					current_page=current_page+1;
					DownloadJSON mJsonTask = new DownloadJSON();
					mJsonTask.execute();
				}
			}
		});

		}
		// Only page 1 created a dialog in onPreExecute, so only page 1 dismisses it; this also
		// happens after an errorlogin reply.
		if(current_page==1)
		mProgressDialog.dismiss();
		
	}

}

//################################################
}
