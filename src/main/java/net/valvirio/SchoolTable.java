/*
 * Shows a weekly timetable grid. On creation it picks one of two layouts, records today's weekday
 * and starts a background request for the timetable keyed by Cid. The inner task fetches the reply
 * off the main thread. Back on the UI thread, it matches each "##"-separated record to one grid
 * cell, sets that cell's text and gives the cell's container a highlighted border when the cell's
 * day is today. An "errorlogin" reply instead removes two stored entries and opens the login
 * screen, and the progress dialog field is shared between the task, which shows and dismisses it,
 * and onDestroy, which dismisses it if the screen goes first.
 */
package net.valvirio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Timetable screen; urlsite, Cid, GET and dbHelper are not declared in this class, so their values
 * and behaviour come from Function or its ancestors.
 */
public class SchoolTable extends Function { 
    TextView artical,nameplaya;
    /**
     * Layout switch: a nonzero value selects schooltable2 and also lets onPostExecute fill the 15x
     * cells. It starts at 0 and this class never assigns it, so as written the schooltable layout
     * is used and 15x records are passed over.
     */
    private int dayOfWeek5 = 0; 
    /**
     * Today's Calendar.DAY_OF_WEEK as text, "1" for Sunday through "7" for Saturday. Cells whose
     * day digit is d are highlighted when this equals d+1; for example, 12x cells are highlighted
     * on "3" (Tuesday). "6" and "7" match none of the 10x to 14x cells.
     */
    private String dayOfTheWeek;
    /**
     * Null until onPreExecute runs; after that, it is dismissed at the end of onPostExecute or in
     * onDestroy, whichever comes first.
     */
    private ProgressDialog progressDialog;
    

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to be called before setContentView or Android throws, so the window
        // is configured before either layout is set.
        final Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// This choice must agree with the 15x block in onPostExecute, which looks up table51 to
		// table57 only when the same field is nonzero.
		if(dayOfWeek5!=0){
			setContentView(R.layout.schooltable2);
		}else{
			setContentView(R.layout.schooltable);
        }

               
        // The on-screen Back button and the system back key both just finish the activity, with
        // nothing saved or returned.
        Button btnBack = (Button) findViewById(R.id.Backbtn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			  
			}
		});
		
	    Calendar calendar = Calendar.getInstance();
	    // Concatenating with "" turns the int into text such as "3", so every later check compares
	    // strings. The day is read only here, so a screen left open past midnight keeps the old
	    // day's highlight.
	    dayOfTheWeek = ""+calendar.get(Calendar.DAY_OF_WEEK);	    
	    
	    // The request starts only after setContentView, because onPostExecute looks views up by id
	    // in whichever layout was set. execute must be called on the UI thread, which onCreate
	    // runs on.
	    new HttpAsyncTask().execute(urlsite+"mudars?action=table&api="+Cid);
	    
    }
	
 

    
	/**
	 * Takes one URL and returns the reply text. Only doInBackground runs off the UI thread;
	 * onPreExecute and onPostExecute run on it, which is why all dialog and view work sits in
	 * those two methods.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {		
		@Override  
		protected void onPreExecute() {  
		    super.onPreExecute();
		    // Built with the activity as its context so it shows over this screen. Because the
		    // dialog is cancelable, the back key can close it while the request carries on, and
		    // the grid still fills in when the reply arrives.
		    progressDialog = new ProgressDialog(SchoolTable.this);
		    progressDialog.setCancelable(true);
		    // The two line separators put a blank line between the two parts of the message.
		    progressDialog.setMessage("   جاري  استيراد جدول الحصص "+System.getProperty("line.separator")+System.getProperty("line.separator")
		    		+" اشغل نفسك بالاستغفار...");
		    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		    
		    progressDialog.setProgress(0);
		    progressDialog.show();
		  }		@Override  
		protected String doInBackground(String... urls) {
			// Only the first URL is read; the single execute call in onCreate passes exactly one.
			return  GET(urls[0]); 

		}  @Override  
		protected void onPostExecute(String result) {
			// The reply is trimmed before comparing, so "errorlogin" followed by a newline still
			// counts as a login failure. Any other reply, including empty text, goes to the
			// parsing branch.
			if(result.trim().equals("errorlogin")){
				// Both stored entries are removed by title before the login screen is started, so
				// they are gone whether or not this screen is finished by the flag below.
				dbHelper.deleteTitle("loginuser");
		        dbHelper.deleteTitle("contAln3esa");
	        	Intent intent = new Intent(getApplicationContext(),SchoolLogin.class);
	        	// With FLAG_ACTIVITY_CLEAR_TOP, if a SchoolLogin is already in the task, the
	        	// activities above it, this one included, are finished and it comes to the front.
	        	// Otherwise a new SchoolLogin starts on top and this screen stays beneath it.
	        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivity(intent);
			}else{
				// Records are "1<day><period>,<text>" separated by "##"; cells of today's day are highlighted
				String[] strArray = result.trim().split("##");
				for (int i = 0; i < strArray.length; i++) {
					// Example: "123,Maths" gives dataArray {"123", "Maths"}, so cellId is "123"
					// and cellText is "Maths".
					String[] dataArray = strArray[i].split(",");
					
					String cellId="";
					String cellText="";
					  // A record with no comma sets cellId but then fails on dataArray[1], so
					  // cellText stays "" and that cell is cleared. Text after a second comma is
					  // dropped.
					  try{
						  cellId = dataArray[0];
						  cellText = dataArray[1];
					  }catch(Exception ex){}
					  
					// Only the id is trimmed; cellText keeps any spaces around it. Every record is
					// tested against each id below. Because the ids are distinct, at most one
					// block acts per record; a later record with the same id overwrites the
					// earlier text, and an unknown id changes nothing.
					if(!cellId.trim().equals("")){
						// Each block maps id "1" plus day digit plus period digit to TextView
						// table and LinearLayout LinearLayout with that day-period suffix. Worked
						// example: "141" fills table41, and since day digit 4 is paired with "5",
						// LinearLayout41 gets table_border2 only when the screen opens on a
						// Thursday. Nothing here ever resets a border once it is set.
						if (cellId.trim().equals("141")) {
							 TextView textView = (TextView) findViewById(R.id.table41);
							 textView.setText(cellText);
							 if (dayOfTheWeek.trim().equals("5")){
								LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout41);
								ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }						    
						
						// Day digit 3 is paired with "4", so the 13x cells are highlighted on
						// Wednesdays.
						if (cellId.trim().equals("131")) {
							 TextView textView = (TextView) findViewById(R.id.table31);
							 textView.setText(cellText);
							 if (dayOfTheWeek.trim().equals("4")){
								 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout31);
								 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						}
						
						// Day digit 2 is paired with "3", so the 12x cells are highlighted on
						// Tuesdays.
						if (cellId.trim().equals("121")) {
							TextView textView = (TextView) findViewById(R.id.table21);
						    textView.setText(cellText);
						    if (dayOfTheWeek.trim().equals("3")){
						    	LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout21);
						    	ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						// Day digit 1 is paired with "2", so the 11x cells are highlighted on
						// Mondays.
						if (cellId.trim().equals("111")) {
							TextView textView = (TextView) findViewById(R.id.table11);
						    textView.setText(cellText);
						    if (dayOfTheWeek.trim().equals("2")){
						    	LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout11);
						    	ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						// Day digit 0 is paired with "1", so the 10x cells are highlighted on
						// Sundays, the first value Calendar gives for a week.
						if (cellId.trim().equals("101")) {
							TextView textView = (TextView) findViewById(R.id.table01);
						    textView.setText(cellText);
						    if (dayOfTheWeek.trim().equals("1")){
						    	LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout01);
						    	ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						// The period digit runs 1 to 7 in the blocks below, so each day column
						// holds up to seven cells, and a period 8 or above is ignored.
						if (cellId.trim().equals("142")) {
							 TextView textView = (TextView) findViewById(R.id.table42);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("5")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout42);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("132")) {
							 TextView textView = (TextView) findViewById(R.id.table32);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("4")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout32);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("122")) {
							 TextView textView = (TextView) findViewById(R.id.table22);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("3")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout22);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("112")) {
							 TextView textView = (TextView) findViewById(R.id.table12);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("2")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout12);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("102")) {
							 TextView textView = (TextView) findViewById(R.id.table02);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("1")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout02);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("143")) {
							 TextView textView = (TextView) findViewById(R.id.table43);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("5")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout43);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("133")) {
							 TextView textView = (TextView) findViewById(R.id.table33);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("4")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout33);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("123")) {
							 TextView textView = (TextView) findViewById(R.id.table23);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("3")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout23);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("113")) {
							 TextView textView = (TextView) findViewById(R.id.table13);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("2")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout13);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("103")) {
							 TextView textView = (TextView) findViewById(R.id.table03);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("1")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout03);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("144")) {
							 TextView textView = (TextView) findViewById(R.id.table44);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("5")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout44);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("134")) {
							 TextView textView = (TextView) findViewById(R.id.table34);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("4")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout34);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("124")) {
							 TextView textView = (TextView) findViewById(R.id.table24);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("3")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout24);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("114")) {
							 TextView textView = (TextView) findViewById(R.id.table14);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("2")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout14);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("104")) {
							 TextView textView = (TextView) findViewById(R.id.table04);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("1")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout04);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("145")) {
							 TextView textView = (TextView) findViewById(R.id.table45);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("5")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout45);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("135")) {
							 TextView textView = (TextView) findViewById(R.id.table35);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("4")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout35);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("125")) {
							 TextView textView = (TextView) findViewById(R.id.table25);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("3")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout25);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("115")) {
							 TextView textView = (TextView) findViewById(R.id.table15);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("2")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout15);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("105")) {
						   TextView textView = (TextView) findViewById(R.id.table05);
						   textView.setText(cellText);
						   if (dayOfTheWeek.trim().equals("1")){
							   LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout05);
							   ll.setBackgroundResource(R.drawable.table_border2);
						   }
						}
						if (cellId.trim().equals("146")) {
							 TextView textView = (TextView) findViewById(R.id.table46);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("5")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout46);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("136")) {
							 TextView textView = (TextView) findViewById(R.id.table36);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("4")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout36);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("126")) {
							 TextView textView = (TextView) findViewById(R.id.table26);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("3")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout26);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("116")) {
							 TextView textView = (TextView) findViewById(R.id.table16);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("2")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout16);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("106")) {
							 TextView textView = (TextView) findViewById(R.id.table06);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("1")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout06);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("147")) {
							 TextView textView = (TextView) findViewById(R.id.table47);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("5")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout47);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("137")) {
							 TextView textView = (TextView) findViewById(R.id.table37);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("4")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout37);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("127")) {
							 TextView textView = (TextView) findViewById(R.id.table27);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("3")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout27);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("117")) {
							 TextView textView = (TextView) findViewById(R.id.table17);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("2")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout17);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						if (cellId.trim().equals("107")) {
							 TextView textView = (TextView) findViewById(R.id.table07);
						     textView.setText(cellText);
						     if (dayOfTheWeek.trim().equals("1")){
						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout07);
						    	 ll.setBackgroundResource(R.drawable.table_border2);
				            }
						 }
						  
		    					// Cells 151 to 157 are looked up only when dayOfWeek5 is nonzero,
		    					// which is also when schooltable2 was set, so the schooltable
		    					// layout is never searched for these ids.
		    					if(dayOfWeek5!=0){
		    						if (cellId.trim().equals("151")) {
		    							 TextView textView = (TextView) findViewById(R.id.table51);
		    						     textView.setText(cellText);
		    						     if (dayOfTheWeek.trim().equals("5")){
		    						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout51);
		    						    	 ll.setBackgroundResource(R.drawable.table_border2);
		    				            }
		    						 }
		    						if (cellId.trim().equals("152")) {
		    							 TextView textView = (TextView) findViewById(R.id.table52);
		    						     textView.setText(cellText);
		    						     if (dayOfTheWeek.trim().equals("5")){
		    						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout52);
		    						    	 ll.setBackgroundResource(R.drawable.table_border2);
		    				            }
		    						 }
		    						if (cellId.trim().equals("153")) {
		    							 TextView textView = (TextView) findViewById(R.id.table53);
		    						     textView.setText(cellText);
		    						     if (dayOfTheWeek.trim().equals("5")){
		    						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout53);
		    						    	 ll.setBackgroundResource(R.drawable.table_border2);
		    				            }
		    						 }
		    						if (cellId.trim().equals("154")) {
		    							 TextView textView = (TextView) findViewById(R.id.table54);
		    						     textView.setText(cellText);
		    						     if (dayOfTheWeek.trim().equals("5")){
		    						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout54);
		    						    	 ll.setBackgroundResource(R.drawable.table_border2);
		    				            }
		    						 }
		    						if (cellId.trim().equals("155")) {
		    							 TextView textView = (TextView) findViewById(R.id.table55);
		    						     textView.setText(cellText);
		    						     if (dayOfTheWeek.trim().equals("5")){
		    						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout55);
		    						    	 ll.setBackgroundResource(R.drawable.table_border2);
		    				            }
		    						 }
		    						if (cellId.trim().equals("156")) {
		    							 TextView textView = (TextView) findViewById(R.id.table56);
		    						     textView.setText(cellText);
		    						     if (dayOfTheWeek.trim().equals("5")){
		    						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout56);
		    						    	 ll.setBackgroundResource(R.drawable.table_border2);
		    				            }
		    						 }
		    						if (cellId.trim().equals("157")) {
		    							 TextView textView = (TextView) findViewById(R.id.table57);
		    						     textView.setText(cellText);
		    						     if (dayOfTheWeek.trim().equals("5")){
		    						    	 LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout57);
		    						    	 ll.setBackgroundResource(R.drawable.table_border2);
		    				            }
		    						 }
		    			        }
					}
				}
			}
			// Runs on both branches, after the grid is filled or after the login screen has been
			// started.
			progressDialog.dismiss();
		}  
		
	}
	
	// Takes the loading dialog away with the screen when it goes before the timetable arrives.
	@Override
	protected void onDestroy() {
		// The null check covers a destroy that comes before onPreExecute has set the field.
		// Dismissing a dialog that is already closed does nothing, so this call and the one at the
		// end of onPostExecute can both run.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Replaces the default back handling with a plain finish, matching the on-screen Back button.
	 */
	@Override
	public void onBackPressed() {
		finish(); 
	}	
}
