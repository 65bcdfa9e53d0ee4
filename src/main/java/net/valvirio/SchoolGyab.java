/*
 * Lets the user pick a class and open its absence screen. DownloadJSONs, started from onCreate,
 * sends one request whose reply holds two lists. The first fills arraylist and spinner2, and the
 * second fills arraylist2 and spinner1, each behind a prompt row with an empty id. The btncontact
 * button then reads spinner2's row and, based on its third field, opens either SchoolWeb or
 * SchoolGyabAdd with that row's id and name. An errorlogin reply instead clears two stored entries
 * and opens SchoolLogin.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class SchoolGyab extends Function {

	/**
	 * Never changes in this class, so DownloadJSONs always shows and dismisses the progress
	 * dialog.
	 */
	private int current_page = 1;

	
	private Spinner spinner1;
	private Spinner spinner2;
    private String allcheck="",allcheck2="";
    final Context context = this;
    private boolean[] checkBoxState;
    private String[] checkBoxStateText;
    private List<NameValuePair> nvps ;
    static String CATID = "caid";
    static String NAMECAT = "namecat";
    static String NO3 = "noa";
    static String IMAGE = "image";
    static String ALLCAT = "allcat";
    static String ALLPLAY = "allplay";
    /**
     * arraylist rows carry id, name and IMAGE for spinner2, while arraylist2 rows carry id and
     * name for spinner1. Both are created empty in onCreate and replaced when the download
     * finishes.
     */
    ArrayList<HashMap<String, String>> arraylist,arraylist2;
    ListView listview;
    ProgressDialog mProgressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schoolgyab);

		arraylist = new ArrayList<HashMap<String, String>>();
		arraylist2 = new ArrayList<HashMap<String, String>>();
		
		// The field names are crossed with the view ids: spinner1 is the R.id.spinner2 view, and
		// spinner2 is the R.id.spinner1 view.
		spinner1=(Spinner) findViewById(R.id.spinner2);
		spinner2=(Spinner) findViewById(R.id.spinner1);
		
	    Button Backbtn =(Button) findViewById(R.id.Backbtn);
	    Backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent iw2=new Intent(getApplicationContext(), SchoolHome.class);
				iw2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iw2);
				finish();
				
			}
		});
	    		new DownloadJSONs().execute();	 
	    //#####################################################
	    Button sett =(Button) findViewById(R.id.btncontact);
		sett.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        int index = spinner2.getSelectedItemPosition();
		        // Row 0 is the prompt row with an empty id, and -1 means the list was never filled
		        // (an expired login or a load not yet done), so both show a toast instead. These
		        // lookups use SchoolSlockAdd keys, which must match the SchoolGyab keys used when
		        // the rows are built.
		        if(index>=0 && !arraylist.get(index).get(SchoolSlockAdd.CATID).trim().equals("")){
		        // IMAGE is the row's third field, and only a literal "0" opens SchoolGyabAdd. Row
		        // "12,A,0" opens SchoolGyabAdd with id 12 and name A, and "12,A,3" opens
		        // SchoolWeb. Row "12,A" leaves IMAGE empty, which also opens SchoolWeb.
		        if(!arraylist.get(index).get(SchoolSlockAdd.IMAGE).trim().equals("0"))
		        {
					Intent iw3=new Intent(SchoolGyab.this.getBaseContext(), SchoolWeb.class);
					iw3.putExtra("name", "عرض تفاصيل الغياب");
					iw3.putExtra("image","gyabedit" );
					iw3.putExtra("comm",arraylist.get(index).get(SchoolSlockAdd.NAMECAT).trim() );
					iw3.putExtra("url", arraylist.get(index).get(SchoolSlockAdd.CATID).trim());
					// SchoolWeb gets the id twice: alone as url, and appended to a fixed query
					// fragment as id.
					iw3.putExtra("id", "gyab&gyab=addgyabhsa&conthsa="+arraylist.get(index).get(SchoolSlockAdd.CATID).trim());
					startActivity(iw3);
		        }else{
					Intent iw3=new Intent(SchoolGyab.this.getApplicationContext(), SchoolGyabAdd.class);
					iw3.putExtra("id", arraylist.get(index).get(SchoolSlockAdd.CATID).trim() );
					iw3.putExtra("name", arraylist.get(index).get(SchoolSlockAdd.NAMECAT).trim() );
					startActivity(iw3);
		        }
		        }else{
		        	 Toast.makeText(SchoolGyab.this.getBaseContext(), "اختر الحصة", Toast.LENGTH_SHORT).show();
		        }
				
			}
		});
	  
	}
	//###########################################################
	public void onBackPressed() {
		
		// Back goes to SchoolHome with CLEAR_TOP, the same as Backbtn, rather than just closing.
		Intent iw2=new Intent(getApplicationContext(), SchoolHome.class);
		iw2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(iw2);
		finish();
	}
	//###########################################################
public class MyAdapter extends ArrayAdapter<String> {
	ArrayList<HashMap<String, String>> data;
	Context context;
	HashMap<String, String> resultp = new HashMap<String, String>();
	
	public MyAdapter(Context context, int textViewResourceId,
			ArrayList<HashMap<String, String>> data) {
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
	
	public View getCustomView(int position, View convertView, ViewGroup parent) {
	
		resultp = data.get(position);
		//###############################
		LayoutInflater mInflater = getLayoutInflater();
			View row = mInflater.inflate(R.layout.spinner_item, parent,
					false);
			
			//###############################
			TextView text_main_seen = (TextView) row.findViewById(R.id.text_main_seen);
			text_main_seen.setText(resultp.get(SchoolGyab.NAMECAT));
			return row;
		}
	}
	
	//###########################################################

	private class DownloadJSONs extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (current_page == 1) {
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(SchoolGyab.this);
			
			// Set progressdialog message
			mProgressDialog.setMessage("جاري تحميل البيانات......");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			return GET(urlsite + "mudars?action=gyab&api="+Cid);
		}

		@Override
		protected void onPostExecute(String result) {
			
			  // The list is replaced before the check, so after an errorlogin reply the class
			  // spinner has no adapter.
			  arraylist = new ArrayList<HashMap<String, String>>();
		      if(result.trim().equals("errorlogin")){
					dbHelper.deleteTitle("loginuser");
					dbHelper.deleteTitle("contAln3esa");
					Intent iwd=new Intent(getApplicationContext(), SchoolLogin.class);
					iwd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iwd);
			    	
			    }else{
           
				// The response holds two lists separated by "####"
				String[] s=result.trim().split("####");
			try {

				
				// Each entry is "id,name,image". The inner try keeps the fields read before a
				// short entry runs out, and entries with blank ids are dropped.
				String[] sp=s[0].trim().split("##");
		        HashMap<String, String> map2 = new HashMap<String, String>();
		   		map2.put(SchoolGyab.CATID, "");
		   		map2.put(SchoolGyab.NAMECAT,"اختر الصف لعرض الطالب");
				arraylist.add(map2);
			for(int i=0;i<sp.length;i++){
				String[] sp2=sp[i].split(",");
				// Create a new map
				HashMap<String, String> map = new HashMap<String, String>();

				String catid=""; 
				String namecat="";
				String image="";
				
				try {
					catid=sp2[0];
					namecat=sp2[1];
					image=sp2[2];
				} catch (Exception e) {
				}


			   if(!catid.trim().equals("")){
					 Log.i("aln3esaa", namecat+"ss");
				
					// Set all values in map
					map.put(SchoolGyab.CATID, catid);
					map.put(SchoolGyab.NAMECAT, namecat);
					map.put(SchoolGyab.IMAGE, image);
				
					// Set all the map values in arraylist
					arraylist.add(map);
					
				}
			}

		
		} catch (Exception e) {
		}
		// Set outside the try, so spinner2 gets whatever rows were added even if parsing stopped
		// partway.
		spinner2.setAdapter(new MyAdapter(SchoolGyab.this,R.layout.spinner_item,arraylist));
		
		try {
			// arraylist2 is replaced before s[1] is read. A reply without "####" makes s[1] throw
			// and leaves this list empty, so spinner1 gets an adapter with no rows, not even the
			// prompt.
			arraylist2 = new ArrayList<HashMap<String, String>>();
			String[] sp2=s[1].trim().split("##");
	        HashMap<String, String> map3 = new HashMap<String, String>();
	   		map3.put(SchoolGyab.CATID, "");
	   		map3.put(SchoolGyab.NAMECAT,"اختر الصف لعرض الطالب");
			arraylist2.add(map3);
		for(int i=0;i<sp2.length;i++){
			String[] sp3=sp2[i].split(",");
			// Create a new map
			HashMap<String, String> map4 = new HashMap<String, String>();

			String catid=""; 
			String namecat="";

			
			try {
				catid=sp3[0];
				namecat=sp3[1];
			} catch (Exception e) {
			}


		   // Entries in this list are "id,name" only, so no IMAGE is stored for them.
		   if(!catid.trim().equals("")){
				
			
				// Set all values in map
				map4.put(SchoolGyab.CATID, catid);
				map4.put(SchoolGyab.NAMECAT, namecat);
				
				// Set all the map values in arraylist
				arraylist2.add(map4);
				
			}
		}

	
	} catch (Exception e) {
	}
	spinner1.setAdapter(new MyAdapter(SchoolGyab.this,R.layout.spinner_item,arraylist2));
	
	
			    }

			// Close the progressdialog

			mProgressDialog.dismiss();
		}

	    }
}
