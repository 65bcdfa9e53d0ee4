/*
 * Shows a two-level picker. A background task fetches one delimited text reply and parses it into
 * class rows for a spinner. Each spinner choice is parsed again into entry rows that are shown in
 * the ListView. The task and the spinner listener share arraylist, and the spinner listener and
 * the item-click handler share arraylist2, so selections can only be handled once the task has
 * filled arraylist. Tapping an entry opens SchoolWeb with a query built from the entry id and the
 * chosen class id, while the buttons open SchoolSjelAdd in three modes or return to SchoolHome.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SchoolSjelShow extends Function {
	// Map keys
	static String NAMECAT = "namecat";
	static String IMAGE = "image";
	static String CATID = "caid";
	static String ALLCAT = "allcat";
	static String ALLPLAY = "allplay";
	static String NO3 = "noa";
	private int current_page = 1;
	/**
	 * Class rows parsed from the server reply, with index 0 being a row whose id and image are
	 * empty; spinner positions index straight into this list.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	/**
	 * Entry rows for the currently selected class, rebuilt on each spinner selection and read by
	 * position on item clicks.
	 */
	ArrayList<HashMap<String, String>> arraylist2;

	
	ListView listview;
	 private String addask;
	
	
	List adapter;
	ProgressDialog mProgressDialog;
	private Spinner spinner2;
	 /**
	  * Id of the class chosen in the spinner, sent as conthsa when an entry is opened.
	  */
	 private String selectcat = "";
	boolean loadingMore=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schoolsjelshow);

	

		// Its results are applied in onPostExecute on the UI thread, which runs after onCreate has
		// set spinner2 and the listeners below.
		new DownloadJSONs().execute();
		spinner2 = (Spinner) findViewById(R.id.spinner1);
		Button Backbtn = (Button) findViewById(R.id.Backbtn);
		Backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent awhzaindex = new Intent(getApplicationContext(), SchoolHome.class);
				// CLEAR_TOP removes activities above an existing SchoolHome, and finishing here
				// drops this screen as well.
				awhzaindex.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			
				startActivity(awhzaindex);
				SchoolSjelShow.this.finish();
			}
		});
		Button btnwajbadd = (Button) findViewById(R.id.btnwajbadd);
		btnwajbadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent wajbadd = new Intent(getBaseContext(), SchoolSjelAdd.class);
				// All three add buttons open SchoolSjelAdd and differ only in the nameplay extra.
				wajbadd.putExtra("nameplay", "mshrka");
				
			
				startActivity(wajbadd);
				

			}

		});
		Button btnwajbadd2 = (Button) findViewById(R.id.btnwajbadd2);
		btnwajbadd2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent wajbadd = new Intent(getBaseContext(), SchoolSjelAdd.class);
				wajbadd.putExtra("nameplay", "wajb");
				
			
				startActivity(wajbadd);
				

			}

		});
		Button btnwajbadd3 = (Button) findViewById(R.id.btnwajbadd3);
		btnwajbadd3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent wajbadd = new Intent(getBaseContext(), SchoolSjelAdd.class);
				wajbadd.putExtra("nameplay", "ektbar");
				
			
				startActivity(wajbadd);
				

			}

		});
		// Locate the ListView
		listview = (ListView) findViewById(R.id.listView1);
		
	

		   spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view,
		                                   int position, long id) {
		        	int selectedPosition = spinner2.getSelectedItemPosition();
		           // Reads arraylist by spinner position, which matches because the spinner
		           // adapter is built from this same list in onPostExecute.
		           selectcat = arraylist.get(selectedPosition).get(CATID);
		       	arraylist2 = new ArrayList<HashMap<String, String>>();
		       
		           
		           // Entries are separated by "##", each entry is "id,name"
		           String students[]=arraylist.get(selectedPosition).get(IMAGE).split("##");
		           HashMap<String, String> map = new HashMap<String, String>();
		           // For example, "3,Ali##4,Sara" gives two rows with ids 3 and 4. Row 0 has image
		           // "", which splits into one empty entry that is dropped, so choosing it leaves
		           // the list empty.
		           for(int j=0;j<students.length;++j){
						String fields[] = students[j].split(",");
						
					 String idcat="";
					 String sjelcat="";
					
					  
						map = new HashMap<String, String>();
						
						// idcat is set before fields[1] can throw, so an entry without a comma is
						// still kept, with an empty name.
						try {
							idcat = fields[0];
							
							
							sjelcat = fields[1];
							
						
						} catch (Exception e) {
						}
						// Entries with a blank id are skipped, which also drops empty pieces
						// between separators.
						if(!idcat.trim().equals("")){
						map.put(CATID, idcat);
						map.put(NAMECAT, sjelcat);
						arraylist2.add(map);
						}
		           }
					// Pass the results into the list adapter
		            adapter = new List(SchoolSjelShow.this, arraylist2);

		            // Binds the Adapter to the ListView
		            listview.setAdapter(adapter);

		            // Close the progressdialog
		            mProgressDialog.dismiss();
		           
		 
		        }
		        @Override
		        public void onNothingSelected(AdapterView<?> parent) {


		        }
		    });
		// Capture ListView item click
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,

					int position, long id) {
				Intent i = new Intent(getBaseContext(), SchoolWeb.class);

				i.putExtra("name", "عرض متابعة  "+arraylist2.get(position).get(SchoolSjelShow.NAMECAT));
				// Both extras read arraylist2 at the clicked position, which lines up because the
				// List adapter shows arraylist2 in order.
				i.putExtra("id", "sjel&sjel=showsjelacount&cid="+arraylist2.get(position).get(SchoolSjelShow.CATID)+"&conthsa="+selectcat);
				startActivity(i);
			}
		});

	}

	



	@Override
	public void onBackPressed() {
		// Finishes without starting SchoolHome, unlike the Back button.
		finish();
	}
	
	private class DownloadJSONs extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With current_page at its initial 1 the dialog is created here, and onPostExecute and
			// the spinner listener both dismiss this instance.
			if(current_page == 1){
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(SchoolSjelShow.this);
			
			// Set progressdialog message
			mProgressDialog.setMessage("جاري تحميل البيانات......");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			// Runs off the UI thread; the query uses Cid and urlsite from the Function base class,
			// and the raw reply is also kept in addask.
			String addurl = "mudars?action=sjel&api="+Cid;
		
			String io = GET(urlsite + addurl);
			addask = io;
		
							
		return io;}

		@Override
		protected void onPostExecute(String response) {
			arraylist = new ArrayList<HashMap<String, String>>();
			
			// A trimmed reply of errorlogin clears two stored entries and sends the user to
			// SchoolLogin, leaving the spinner without an adapter.
			if(response.trim().equals("errorlogin")){
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");
				
				
			
				Intent i = new Intent(getApplicationContext(), SchoolLogin.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
				startActivity(i);
				
				}
			else{
			
			
			    // A parse failure ends the loop early, but rows added so far are still shown,
			    // because the adapter is set after the catch.
			    try{
				 
				
				// Classes are separated by "####", each is "id,name###groups"
				String[] classes = response.split("####");
				
		
				HashMap<String, String> map;
				
				map = new HashMap<String, String>();
				// This leading row sits at spinner position 0, so the parsed classes start at
				// position 1.
				map.put(CATID, "");
				map.put(NAMECAT, "اختر الفصل");
				
				map.put(IMAGE, "");
				arraylist.add(map);
				// For example, "7,Class A###3,Ali##4,Sara" yields id 7, name Class A and image
				// "3,Ali##4,Sara", the entry string that the spinner listener later splits.
				for (int o = 0; o < classes.length; ++o) {
					
					String classparts[] = classes[o].trim().split("###");
					String fields[] = classparts[0].split(",");
					
					
					 String clssid="";
					 String classname="";
					 String clssimg="";
					 try {
							 clssid = fields[0];
							 
							 
							 classname = fields[1];
							
							 // If the name is missing, the exception comes before classparts[1] is
							 // read, so the class is kept with an empty image and therefore no
							 // entries.
							 clssimg = classparts[1];
							} catch (Exception e) {
							}
					  
						map = new HashMap<String, String>();
						
						if(!clssid.trim().equals("")){
							map.put(CATID, clssid);
							map.put(NAMECAT, classname);
				
							map.put(IMAGE, clssimg);
							arraylist.add(map);
						}
								
				}
			} catch (Exception e) {
			}
			
		
			
			spinner2.setAdapter(new MyAdapter(SchoolSjelShow.this, R.layout.spinner_item, arraylist));			

			
			}
		// Runs on both branches, so the dialog is closed whether the reply was parsed or the login
		// screen was opened.
		mProgressDialog.dismiss();
		}
	}
	/**
	 * Adapter for the entry ListView. The click handler reads arraylist2 directly, so the fixed
	 * values from getItem and getItemId do not affect it.
	 */
	public class List extends BaseAdapter {

		// Declare Variables
		Context context;
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> data;
		HashMap<String, String> resultp = new HashMap<String, String>();

		public List(SchoolSjelShow context,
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
		public View getView(final int position, View convertView, ViewGroup parent) {
		
			// A new row is inflated on every call and convertView is not reused.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			resultp = data.get(position);

			View itemView = inflater.inflate(R.layout.schoolwaibitem,
					parent, false);
			
			TextView catname = (TextView) itemView.findViewById(R.id.cat_name);
			catname.setText(resultp.get(NAMECAT));
			TextView catdate = (TextView) itemView.findViewById(R.id.msgsdate);
			catdate.setText(resultp.get(ALLCAT));

			TextView catsend = (TextView) itemView.findViewById(R.id.msgssend);
			catsend.setText(resultp.get(IMAGE));

			return itemView;

		}

	}
	/**
	 * The ArrayAdapter base is given no items. getCount and the two view methods work from the map
	 * list instead, and the closed spinner and its drop-down both build rows through
	 * getCustomView.
	 */
	public class MyAdapter extends ArrayAdapter<String>{
	    
		  Context context; 
		  ArrayList<HashMap<String, String>> data;
		  HashMap<String, String> resultp = new HashMap<String, String>();

		  public MyAdapter(Context context, int textViewResourceId,
				  ArrayList<HashMap<String, String>> data) {
		   super(context, textViewResourceId);
		   this.data = data;
		   this.context = context;
		  }

		  
		  @Override
		  public int getCount() {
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
		  
		  // Builds the view for one spinner row
		  public View getCustomView(int position, View convertView, ViewGroup parent) {

			  
		   // Layout for every row of Spinner
			   resultp = data.get(position);

		   View row=getLayoutInflater().inflate(R.layout.spinner_item, parent, false);
		   
			TextView catname = (TextView) row.findViewById(R.id.text_main_seen);
			// Reads the row name under the key held in SchoolWajbAdd.NAMECAT rather than this
			// class's own constant.
			catname.setText(resultp.get(SchoolWajbAdd.NAMECAT));
		

		   return row;
		  }
		 }
	
}
