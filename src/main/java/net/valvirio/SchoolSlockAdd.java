/*
 * Lets the user send a message about one student. On open, it fetches a class list whose records
 * also carry each class's students and fills the first spinner with the classes. When a class is
 * picked, it fills the second spinner with that class's students. The send button checks the
 * title, the text and the student, stores them in nvps and posts them with HttpAsyncTask.
 * arraylist and arraylist2 hold the rows behind the two spinners. mProgressDialog is shared by the
 * download and the send task, and both dismiss it when they finish.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SchoolSlockAdd extends Function{
	static String NAMECAT="namecat";
	static String CATID="caid";
	static String ALLCAT="allcat";
	static String ALLPLAY="allplay";
	static String IMAGE="image";
	static String NO3="noa";
	/**
	 * Rows of the class spinner: CATID holds the class id, NAMECAT its label and IMAGE the raw
	 * student string for that class. Row 0 is a prompt with an empty id.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	/**
	 * Rows of the student spinner, rebuilt on each class choice, with a prompt row 0 whose CATID
	 * is empty. It stays null until a class with a non-empty id is chosen.
	 */
	ArrayList<HashMap<String, String>> arraylist2;	
	ProgressDialog mProgressDialog;
	ListView listview;
	TextView namecattitle,nodate;
	boolean loadingMore = true;
	/**
	 * Form values for the POST. They are set on the UI thread just before HttpAsyncTask starts and
	 * are read from its background thread.
	 */
	private List<NameValuePair> nvps;
	private String titlemsg;
	private String commmsg;
	private int current_page = 1;
	private Spinner spinner2,spinner1;

	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.schoolslockadd);

		Button Backbtn = (Button) findViewById(R.id.Backbtn);
		// Returns to SchoolHome, clearing the activities above it, and closes this screen.
		Backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent myIntent = new Intent(getApplicationContext(), SchoolHome.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
				finish();
			}
		});	 	    

	    // onPostExecute runs on the UI thread after onCreate returns, so spinner2 is assigned by
	    // the time the task sets its adapter.
	    new DownloadJSONs().execute();
	    spinner2 = (Spinner) findViewById(R.id.spinner1);
	    spinner1 = (Spinner) findViewById(R.id.Spinner01);
	    spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	

		    
	    	// Runs on each class choice, including the selection of row 0 when the adapter is set.
	    	// When Group trims to 8 or 9 nothing happens. Otherwise the student spinner is shown
	    	// and, if the chosen row has a non-empty id, it is rebuilt from that row's IMAGE
	    	// string.
	    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    		
	    		// get the selected dropdown list value
	    		
	    		 if(Group.trim().equals("8") || Group.trim().equals("9"))
	    		{

	    		}
	    		 else
	    		 {
	    			spinner1.setVisibility(View.VISIBLE);
	    			int po=spinner2.getSelectedItemPosition();
	    			if(!arraylist.get(po).get(CATID).trim().equals(""))
	    			{
	    				arraylist2 = new ArrayList<HashMap<String, String>>();
	    				String students=arraylist.get(po).get(IMAGE);
	    				// The student string holds entries separated by "##", each one "id,name".
	    				// For example, "11,Ali##12,Sara" gives rows 11 and 12 after the prompt
	    				// row.
	    				String[] items=students.split("##");
	    				HashMap<String, String> map = new HashMap<String, String>();
	    				map.put(CATID, "");
	    				map.put(NAMECAT, "اختر   الطالب");
	    				arraylist2.add(map);
	    				for (int i = 0; i < items.length; i++) 
	    				{
	    					String[] fields=items[i].split(",");		    					
	    					map = new HashMap<String, String>();
	    					String catid="";
	    					String namecat="";
	    					// An entry without a comma keeps its id with an empty name. An empty
	    					// entry leaves catid empty and is dropped.
	    					try
	    					{
	    					  catid=fields[0];
	    					  namecat=fields[1];
	    					}
	    					catch(Exception e)
		    				{
	    						
		    				}
	    					if(!catid.trim().equals(""))
	    					{
	    						map.put(CATID, catid);
								map.put(NAMECAT, namecat);
								arraylist2.add(map);
	    					}

	    				}
	    				spinner1.setAdapter(new MyAdapter(SchoolSlockAdd.this, R.layout.spinner_item, arraylist2));
	    				mProgressDialog.dismiss();
	    			}
	    			}
	    	}

	    	public void onNothingSelected(AdapterView<?> parent) {
	    	  
	    	}

	    });
	    
		
	    Button btn = (Button)this.findViewById(R.id.btncontact);
		try
		{
			btn.setOnClickListener(new View.OnClickListener() {
	    	    @Override
	    	    public void onClick(View v) {
	    	    	EditText titlemsg2 = (EditText) findViewById(R.id.titlemsg);
	    	    	EditText commmsg2 = (EditText) findViewById(R.id.commmsg);
	    	    	// Both fields are trimmed and then passed through EncoderString, so the
	    	    	// emptiness checks below test the encoded text. If encoding throws, the
	    	    	// trimmed raw text is kept.
	    	    	titlemsg=titlemsg2.getText().toString().trim();
	    	    	commmsg=commmsg2.getText().toString().trim();
	    	    	try
	    	    	{
		    	    	titlemsg=EncoderString.encode(titlemsg);
		    	    	commmsg=EncoderString.encode(commmsg);
	    	    	}
				    catch (IOException e)
				    {
				           e.printStackTrace();
				    }
	    	    	if(titlemsg.trim().equals(""))
	    	    		Toast.makeText(getBaseContext(), "ادخل عنوان الرسالة", Toast.LENGTH_SHORT).show();
	    	    	else if(commmsg.trim().equals(""))
	    	    		Toast.makeText(getBaseContext(), "ادخل رسالتك", Toast.LENGTH_SHORT).show();
	    	    	else
	    	    	{
	    	    		nvps = new ArrayList<NameValuePair>();
	    	    		int po=spinner1.getSelectedItemPosition();
		    			// no student list loaded yet counts as no student chosen
		    			if(arraylist2 == null || po < 0 || po >= arraylist2.size()
		    					|| arraylist2.get(po).get(CATID).trim().equals(""))
		    				Toast.makeText(getBaseContext(), "يرجا اختيار الطالب", Toast.LENGTH_SHORT).show();
		    			else
		    			{ 
		    				spinner1.setAdapter(new MyAdapter(SchoolSlockAdd.this, R.layout.spinner_item, arraylist2));
	    	    		// Sendall carries the chosen student's id, for example "11" for the row
	    	    		// built from "11,Ali".
	    	    		nvps.add(new BasicNameValuePair("Sendall", arraylist2.get(po).get(CATID)));
	    	    		nvps.add(new BasicNameValuePair("title",titlemsg));
	    		        nvps.add(new BasicNameValuePair("comment",commmsg));

		    			// code to hide keyboard
		    			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            	inputManager.hideSoftInputFromWindow(commmsg2.getWindowToken(), 0);
		    			  
		    			// Clears the form and returns the class spinner to its prompt row. That
		    			// row has an empty id, so the listener leaves the student list unchanged.
		    			titlemsg2.setText("");
		    			 commmsg2.setText("");
		    			 spinner2.setSelection(0);
		    			
	    		        // Replacing the list with an empty one makes another send fail the size
	    		        // check until a class is picked again. This holds even though the student
	    		        // spinner still shows the rows bound just above.
	    		        arraylist2 = new ArrayList<HashMap<String, String>>();	

		    			// Posts nvps to the same endpoint the class list was loaded from.
		    			new HttpAsyncTask().execute(urlsite+"mudars?action=slock&slock=add&api="+Cid);
	    	    	}
                           
	    	    	}
	    	    }
			});
		}
		catch(Exception e)
		{
			
		}
	  }
	
	 /**
	  * Spinner adapter over a list of row maps. The superclass gets no items, so getCount returns
	  * the size of data instead, and both the closed view and the dropdown rows are built by
	  * getCustomView from each row's NAMECAT.
	  */
	 public class MyAdapter extends ArrayAdapter<String> {
		    Context context;
		    ArrayList<HashMap<String,String>> data;
		    HashMap<String, String> resultp = new HashMap<String, String>();
		    public MyAdapter(Context context, int textViewResourceId,
		            ArrayList<HashMap<String, String>> objects) {
		        super(context, textViewResourceId);
		        this.data=objects;
		        this.context=context;
		    }
          
		    @Override
		    public int getCount() {
		        return data.size();
		    }
		    @Override
		    public View getDropDownView(int position, View convertView,
		            ViewGroup parent) {
		        return getCustomView(position, convertView, parent);
		    }
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        return getCustomView(position, convertView, parent);
		    }

		    /**
		     * Inflates a fresh spinner_item row on every call without reusing convertView. resultp
		     * is overwritten each time and holds only the last row drawn.
		     */
		    public View getCustomView(int position, View convertView, ViewGroup parent) {
		        resultp = data.get(position);
		        LayoutInflater inflater = getLayoutInflater();
		        View row = inflater.inflate(R.layout.spinner_item, parent, false);
		        TextView label = (TextView) row.findViewById(R.id.text_main_seen);
		        
		        label.setText(resultp.get(NAMECAT));
		        return row;
		    }
		} 
	 
	 private class DownloadJSONs extends AsyncTask<String, String, String> {
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // Create a progressdialog
	            if(current_page==1)
	            {
	            mProgressDialog = new ProgressDialog(SchoolSlockAdd.this);
	            // Set progressdialog message
	            mProgressDialog.setMessage("جاري تحميل البيانات......");
	            mProgressDialog.setIndeterminate(false);
	            // Show progressdialog
	            mProgressDialog.show();
	            }
	        }

	        @Override
	        protected String doInBackground(String... params) {
	            // Fetches the class list in the background, using the site URL and Cid.
	            return GET(urlsite+"mudars?action=slock&slock=add&api="+Cid);
	        }

	        @Override
	        protected void onPostExecute(String result) {
				arraylist = new ArrayList<HashMap<String, String>>();
				// The reply "errorlogin" deletes the stored login entries and opens the login
				// screen. In that case the class spinner gets no adapter.
				if(result.trim().equals("errorlogin"))
	        	{
            		dbHelper.deleteTitle("loginuser");
            		dbHelper.deleteTitle("contAln3esa");
                	Intent myIntent = new Intent(getApplicationContext(), SchoolLogin.class);
                	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(myIntent);	
	        	}
				else
				{
				// A failure outside the per-record try keeps the rows parsed so far, and the
				// adapter below is still set.
				try
				{
				// The reply holds class records separated by "####", each "id,name###students".
				// For example, "5,ClassA###11,Ali##12,Sara####6,ClassB" gives class 5 with two
				// students and class 6 with an empty student string.
				String[] items=result.split("####");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(CATID, "");
				map.put(NAMECAT, "اختر الفصل");
				map.put(IMAGE,"اختر المجموعة");
				arraylist.add(map);
				for (int i = 0; i < items.length; i++) 
				{
					String[] parts=items[i].trim().split("###");
					String[] fields=parts[0].split(",");
					map = new HashMap<String, String>();
					String catid="";
					String namecat="";
					String students="";
					try
					{
					  catid=fields[0];
					  namecat=fields[1];
   				      // A record with no "###" part leaves parts with a single element, so this
   				      // line throws after the id and name are set. The class is then kept with an
   				      // empty student string.
   				      students=parts[1];
					}
					catch(Exception e)
    				{
						
    				}

					if(!catid.trim().equals(""))
					{
						map.put(CATID, catid);
	    				map.put(NAMECAT, namecat);
    				     map.put(IMAGE,students);
						arraylist.add(map);
					}

				}
				}
				catch(Exception e)
				{
					
				}
                spinner2.setAdapter(new MyAdapter(SchoolSlockAdd.this, R.layout.spinner_item, arraylist));

				}
				mProgressDialog.dismiss();
	        }
	    }
	 

		 // HttpAsyncTask
	    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
	        /**
	         * Replaces mProgressDialog with a new sending dialog, which onPostExecute dismisses.
	         */
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // Create a progressdialog
	            mProgressDialog = new ProgressDialog(SchoolSlockAdd.this);
	            // Set progressdialog message
	            mProgressDialog.setMessage("جاري الارسال ......");
	            mProgressDialog.setIndeterminate(false);
	            // Show progressdialog
	            mProgressDialog.show();
	        }
	 
	        @Override
	        protected String doInBackground(String... urls) {
	        	
	            // Sends nvps as form pairs to the first URL given.
	            return POST(urls[0],nvps);
	        }
	        // onPostExecute displays the results of the AsyncTask.
	        @Override
	        protected void onPostExecute(String result) {
	        	
	        	// Only a trimmed reply of exactly "1" counts as sent. Anything else shows the
	        	// failure toast.
	        	if(result.trim().equals("1"))
	        		Toast.makeText(getBaseContext(), "تم ارسال الرسالة ، سوف يتم الرد في اقرب وقت وشكرا", Toast.LENGTH_SHORT).show();
	        	else
	        		Toast.makeText(getBaseContext(), "  لم يتم ارسال الرسالة حاول مره اخرى وشكرا", Toast.LENGTH_SHORT).show();
	        	mProgressDialog.dismiss();
	        }
	    }

}
