/*
 * Loads a page of records for the current user from the server and shows them in a list. Tapping a
 * row opens SchoolTamemRead with that row's fields. DownloadJSON builds the URL, splits the reply
 * into rows and fields, and appends the maps to arraylist, which the List adapter shows and the
 * click handler reads by position. An "errorlogin" reply deletes two stored login records and
 * opens SchoolLogin. The back button and the back key both return to SchoolHome.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolTamem extends Function{
	ProgressDialog mProgressDialog;   
	List adapter;
	/**
	 * Parsed rows in display order; the adapter shows this same list, so a list position is also
	 * an index here.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	/**
	 * Map keys shared by the parser, the adapter and the click handler; each stored row has all
	 * seven.
	 */
	static String ID = "id";
	static String NAME = "name";
	static String IMAGE = "image";
	static String COMM  = "comm";
	static String URL   = "url";
	static String NO3      = "noa";
	static String MSG      = "msg";
	ListView listview;
	private String catidINT;
	
	  /**
	   * Sent as the page parameter. A value of 1 shows and dismisses the loading dialog; above 1,
	   * the scroll position is restored after a reload.
	   */
	  private int current_page = 1;
	  boolean loadingMore = true;
	  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Created before the download starts so onPostExecute has a list to append to.
		arraylist = new ArrayList<HashMap<String, String>>();
		setContentView(R.layout.schooltamemall);
		
		
		 final Button Backbtn = (Button) findViewById(R.id.Backbtn);
		  Backbtn.setOnClickListener(new View.OnClickListener() {
	   	  @Override
		  public void onClick(View arg0) {
					Intent iw = new Intent(getApplicationContext(),SchoolHome.class); 
					// CLEAR_TOP removes the activities above SchoolHome if it is already on the
					// stack; finish() then closes this screen too.
					iw.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iw);
					finish();
		  }});

		
			
			
		  listview = (ListView) findViewById(R.id.listView1);
		  // onPostExecute runs on the UI thread after onCreate returns, so the listview and the
		  // click listener are both set before results arrive.
		  new  DownloadJSON().execute();
		                 
		 /////////////////
		  listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		   @Override
		   public void onItemClick(AdapterView<?> parent, View view,
		     int position, long id) {
		    Intent i = new Intent(getApplicationContext(),SchoolTamemRead.class);
		    
		    i.putExtra("id",arraylist.get(position).get(ID));
		    i.putExtra("catid",catidINT);
		    i.putExtra("nameplay",arraylist.get(position).get(NAME) );
		    i.putExtra("image",arraylist.get(position).get(IMAGE) );
		    i.putExtra("url",arraylist.get(position).get(URL) );
		    // Safe to trim: a stored row holds "" for any field the server left out, never null.
		    i.putExtra("noa",arraylist.get(position).get(NO3).trim() );
		    i.putExtra("comm",arraylist.get(position).get(COMM) );
		    i.putExtra("msg",arraylist.get(position).get(MSG) );
		    startActivity(i);

		   }
		  });
		 
		 }

	

		 //////////////
	public class List extends BaseAdapter {
		 Context context;
		 ArrayList<HashMap<String, String>> data;
		 HashMap<String, String> resultp = new HashMap<String, String>();

		 LayoutInflater inflater;

		 
		 
		 /**
		  * Keeps the list reference itself, so getCount follows whatever the activity has
		  * appended.
		  */
		 public List(SchoolTamem m, ArrayList<HashMap<String, String>> keyresult) {
		  
		  context = m;
		  data = keyresult;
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

		  // Each call inflates a fresh row; convertView is not reused.
		  inflater = (LayoutInflater) context
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  // resultp is overwritten on every call and only holds the row being drawn.
		  resultp = data.get(position);

		  View itemView = inflater.inflate(R.layout.schooltamemitem, parent, false);

		  // Any exception while filling the two text views is ignored, and the row is returned as
		  // inflated.
		  try {

		   TextView nameshareShow = (TextView) itemView.findViewById(R.id.cat_name);
		   nameshareShow.setText(resultp.get(NAME));
		   
		   TextView msgs = (TextView) itemView.findViewById(R.id.msgssend);
		   // The second line shows the url field, the same value SchoolTamemRead puts in its
		   // sender view.
		   msgs.setText(resultp.get(URL));
		   
		  } catch (Exception e) {}
		  
		  
		  
		  return itemView;
		 }
		}

	 /////////////////////////////////
	
	
	
	private class DownloadJSON extends AsyncTask<String, String, String> {

		 @Override
		 protected void onPreExecute() {
		  super.onPreExecute();

		  if (current_page == 1) {
			  
		   // Create a progressdialog
		   mProgressDialog = new ProgressDialog(SchoolTamem.this);
		   // Set progressdialog message
		   mProgressDialog.setMessage("جاري تحميل البيانات......");
		   mProgressDialog.setIndeterminate(false);
		   // Show progressdialog
		   mProgressDialog.show();
		  }
		 }

		 @Override
		 protected String doInBackground(String... params) {
			 
				// Returns the string that the inherited GET gives for the tamem URL, built from
				// Cid and current_page.
				return GET(urlsite+"mudars?action=tamem&api="+Cid+"&page="+current_page);
		 }

		 @Override
		 protected void onPostExecute(String result) {
			 
			 // The reply is trimmed before the comparison, so surrounding whitespace or newlines
			 // still match "errorlogin".
			 if (result.trim().equals("errorlogin")) {
				 
			
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");

		  	 Intent iw = new Intent(getApplicationContext(),SchoolLogin.class);
					iw.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iw);
			
			 }else{
			 
			 try{
  
  // Rows are split by "<aln3esa>" and fields by "<n3esa>". For a row "7<n3esa>T<n3esa>p",
  // fields[3] throws, so id=7, name=T, image=p and the rest stay "".
  String[] rows =  result.trim().split("<aln3esa>");
  
  for (int coun=0;coun<rows.length;coun++){
 
  String[] fields=     rows[coun].split("<n3esa>");
  HashMap<String, String> map = new HashMap<String, String>();
  
  
  // Fields missing from a row stay empty
  String id="",name="",image="",url="",noa="",comm="",msg="";

	// Fields are read in reply order: index 3 is comm and index 4 is url. The first missing index
	// stops the assignments.
	try{
		 id=fields[0];
		 name=fields[1];
		 image=fields[2];
		 comm=fields[3];
		 url=fields[4];
		 noa=fields[5];
		 msg=fields[6];
		 }catch(Exception e){
		 }

		  // Rows with a blank id are skipped. For example, an empty reply splits into [""] and
		  // adds nothing.
		  if(!id.trim().equals("")) {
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
  }catch(Exception e){}
			 
			 
			 // The first visible position is read before setAdapter, because setting a new adapter
			 // resets the scroll.
			 adapter = new List(SchoolTamem.this, arraylist);
			 // Binds the Adapter to the ListView
			 int currentPosition = listview.getFirstVisiblePosition();
			listview.setAdapter(adapter);
		    if (current_page > 1)
		    {
		     listview.setSelectionFromTop(currentPosition + 1, 0);

		    }


			 }
			 
		 
	// Runs after both branches, and pairs with the dialog created only for page 1.
	if (current_page == 1) {
			   // Close the progressdialog
			   mProgressDialog.dismiss();
		  }    
		 }
		}

	
	
	
	
	 @Override
	 public void onBackPressed() {
	  Intent iw = new Intent(getApplicationContext(),SchoolHome.class); 
	    iw.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(iw);
	    finish();
	 }
}
