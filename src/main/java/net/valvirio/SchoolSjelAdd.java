/*
 * Lets the user record one entry for each listed member of a chosen group and posts the entries to
 * the server. onCreate reads the mode from the "nameplay" extra, picks the layout and starts
 * DownloadJSONs, whose GET reply fills the spinner with groups and their member lists. Picking a
 * group builds arraylist2 and the checkBoxState and checkBoxStateText arrays, which Listbb edits
 * row by row. The submit button turns those arrays into nvps and asks for confirmation, then
 * AddGyab POSTs them. A reply of "errorlogin" to either request clears the stored login and opens
 * SchoolLogin.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SchoolSjelAdd  extends Function   {
	
	/**
	 * Holds whichever progress dialog was shown last; DownloadJSONs and AddGyab each create a new
	 * one in onPreExecute, and the spinner listener also dismisses it.
	 */
	ProgressDialog mProgressDialog;
	
	/**
	 * Form pairs built by the submit button just before AddGyab runs; AddGyab posts this list as
	 * it stands then.
	 */
	private List<NameValuePair> nvps;
	
	/**
	 * Nothing shown changes it from 1, so DownloadJSONs shows its dialog on every run.
	 */
	private int current_page = 1;

	 /**
	  * Map keys: CATID holds an id, NAMECAT a display name, and IMAGE, used only in arraylist,
	  * holds a group's raw "##"-separated member list.
	  */
	 static String IMAGE = "image";
	  static String NAMECAT = "namecat";
	  static String CATID = "caid"; 
	  static String ALLCAT = "allcat"; 
	  static String ALLPLAY= "allplay";
	  static String NO3= "noa";
	  
	  Listbb adapter;
	  
	  /**
	   * arraylist holds the downloaded groups with a placeholder at index 0; arraylist2 holds the
	   * rows of the group currently selected.
	   */
	  ArrayList<HashMap<String, String>> arraylist,arraylist2;

	  ListView listview;
	  
	  private Spinner spinner2;
	  boolean loadingMore = true;

	  /**
	   * addask keeps the raw download reply; selectcat is the selected group's id, sent as conthsa
	   * with the post.
	   */
	  private String addask,selectcat="";
	  /**
	   * noa is the mode from the "nameplay" extra; it picks the screen layout and the row layout,
	   * and decides how rows become form pairs.
	   */
	  private String id="",noa="";
	  /**
	   * Both arrays are indexed like arraylist2 and are the same objects Listbb writes into, so
	   * the submit button reads what the rows last stored.
	   */
	  private boolean [] checkBoxState;
	  private String [] checkBoxStateText;
	  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
           
        noa=this.getIntent().getStringExtra("nameplay");
        
        // One of the three mode values picks the layout whose views are looked up below.
        if(noa.trim().equals("mshrka"))
        setContentView(R.layout.schoolsjeladd);
        
        if(noa.trim().equals("wajb"))
        setContentView(R.layout.schoolsjeladd2);
        
        if(noa.trim().equals("ektbar"))
        setContentView(R.layout.schoolsjeladd3);
        
        // onPostExecute runs later on the main thread, after onCreate has returned, so spinner2
        // and listview are already assigned by the time the reply is handled.
        new DownloadJSONs().execute();

        spinner2 = (Spinner) findViewById(R.id.spinner1);

        Button   mButtonback= (Button) findViewById(R.id.Backbtn);
        
        mButtonback.setOnClickListener(new View.OnClickListener() {
     	   @Override
			public void onClick(View v) {
				
        		 finish();
     	   }
     	});

        Button   mButtonnogyab= (Button) findViewById(R.id.btnwajbadd);
        
     	mButtonnogyab.setOnClickListener(new View.OnClickListener() {
     	   @Override
			public void onClick(View v) {

     		   // A row's field still being typed in stores its value when it loses focus.
     		   if(listview.findFocus()!=null) listview.findFocus().clearFocus();
     		   // A fresh list on each click, so cancelling the dialog and clicking again does not
     		   // carry old pairs over.
     		   nvps = new ArrayList<NameValuePair>();
  				
     		  // checsa: participating, checsa2: not participating
     		  int checsa=0,checsa2=0;
     		  
     		   // Only rows marked true are read; slots past arraylist2.size() are never set and
     		   // stay false, so arraylist2.get(i) is reached only for existing rows.
     		   for(int i=0; i<checkBoxState.length; i++){
     			 if(checkBoxState[i]){	
     				// In ektbar mode the trimmed text is sent unless blank. Otherwise a stored "1"
     				// is sent as "2" and counted in checsa2, "3" is left out, and anything else,
     				// the default "4" included, is sent as "1" and counted in checsa. Stored
     				// values "1", "4", "3" give two pairs and counts of 1 and 1.
     				if(noa.trim().equals("ektbar")){
     					if(!checkBoxStateText[i].trim().equals(""))
	      				 nvps.add(new BasicNameValuePair("sjel"+arraylist2.get(i).get(SchoolGyabAdd.CATID),checkBoxStateText[i].trim()));
     				}else if(checkBoxStateText[i].trim().equals("1")) {checsa2++;
     				 nvps.add(new BasicNameValuePair("sjel"+arraylist2.get(i).get(SchoolGyabAdd.CATID),"2")); }
     				 else if(!checkBoxStateText[i].trim().equals("3")){checsa++;
     				 nvps.add(new BasicNameValuePair("sjel"+arraylist2.get(i).get(SchoolGyabAdd.CATID),"1")); }
     			 }
     			 
     		   }
     		   
     		  AlertDialog.Builder builder = new AlertDialog.Builder(SchoolSjelAdd.this);
     		        builder.setTitle("تاكيد إضافة  السجل...");
     		 
     		 // The counts appear only outside ektbar mode; the total is arraylist2.size(), so rows
     		 // stored as "3" count in the total but in neither figure.
     		 if(!noa.trim().equals("ektbar"))
     		        builder.setMessage("العدد الكلي  :"+arraylist2.size()
     		        		+System.getProperty("line.separator") +System.getProperty("line.separator") 
     		        		+"المشارك : "+checsa+System.getProperty("line.separator")+
     		        		"لم يشارك : "+checsa2);
     		        builder.setPositiveButton("إضافة", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						
						// The URL carries the mode, Cid and the selected group id; nvps was
						// already built by the click that opened this dialog.
						if(arraylist2.size()> 0){
				     		   
				     		   // Rebinding redraws the rows from the shared arrays before sending.
				     		   listview.setAdapter(adapter); 
				     		   
	   							new AddGyab().execute(urlsite+"mudars?action=sjel&sjel=doaddsjelhsa&noa="+noa+"&api="+Cid+"&conthsa="+selectcat);
	   						   
				     	   }else 
				     		  Toast.makeText(getBaseContext(), "يرحا وضع غياب او تاخير لاي طالب", Toast.LENGTH_SHORT).show();
							
					}
     		        	
     		        });
     		        builder.setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
     		            @Override
     		            public void onClick(DialogInterface dialog, int id) {
     		                dialog.cancel();
     		            }
     		        });

     		        builder.show();
     		   
     		   
     	   }
     	});
     	
     	listview = (ListView) findViewById(R.id.listView1);
     	
     	spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

     		   @Override
     		   public void onItemSelected(AdapterView<?> parent, View view,
     		     int position, long id) {
     			   
     			   // The position is re-read from the spinner itself rather than taken from the
     			   // callback argument.
     			   position=spinner2.getSelectedItemPosition();
     			   // Index 0 is the placeholder entry with an empty id and no rows, so picking it
     			   // leaves nothing to send.
     			   selectcat=arraylist.get(position).get(CATID);
     			   
     			   // New list and arrays on each selection, so values entered for the previous
     			   // group are dropped.
     			   arraylist2   = new ArrayList<HashMap<String, String>>();
     			   
     			    // Members are "id,name" pairs joined by "##": "7,A##8,B" gives two rows with
     			    // ids 7 and 8. The placeholder's empty string yields one blank item, which is
     			    // skipped, leaving no rows.
     			    String [] items=arraylist.get(position).get(IMAGE).split("##");
     			    
     			   HashMap<String, String> map2 = null;
     			   
     			   checkBoxState=new boolean[items.length];

  						   
  						   checkBoxStateText=new String[items.length];
  						     

     			   for(int j = 0; j < items.length; j ++)  
     		   {
     				
     			   String [] item=items[j].split(",");
     			   
     			   map2 = new HashMap<String, String>();
     			   
     			   String catID = "",nameCat = "";
     			   
     			  // A member with no name part, such as "7", throws on item[1] after catID is set,
     			  // so it becomes a row with an empty name; items without an id are skipped below.
     			  try {
     				 catID = item[0];
     				nameCat = item[1];
				} catch (Exception e) {
				}

     			 if(!catID.trim().equals("")){   
     			   map2.put(CATID, catID);
                   map2.put(NAMECAT, nameCat);
                   
					  // An empty text value lets the row fill in its default when it is first
					  // drawn.
					  // Indexed like arraylist2, so skipped items leave no gap.
					  checkBoxStateText[arraylist2.size()]="";
					checkBoxState[arraylist2.size()]=true;
                   
                   arraylist2.add(map2);
     			 }
  				 // The adapter is rebuilt on each pass of the loop; the one left bound after the
  				 // last pass covers every row.
  				 adapter= new Listbb(SchoolSjelAdd.this, arraylist2,checkBoxState,checkBoxStateText);
					  	
				  	   // These are the same arrays passed into the constructor, so the activity
				  	   // and Listbb keep sharing them.
				  	   checkBoxState=adapter.checkBoxState;
				  			  
				  			   
				  	   checkBoxStateText=adapter.voluegyab;
 				  			  
				  				   
				  	 listview.setAdapter(adapter); 
				  	 // Closes the dialog shown by DownloadJSONs once rows are bound.
				  	 mProgressDialog.dismiss();
                  
     		   }
     		   }

     		   @Override
     		   public void onNothingSelected(AdapterView<?> parent) {
     			   
     		   }
     		  });
     	
        listview.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				
				
			}
        	
        });
    }

    /**
     * Downloads the group list in the background and fills the spinner from it on the main thread.
     */
    private class DownloadJSONs extends AsyncTask<String, String, String> {
    	  @Override
    	  protected void onPreExecute() {
    	   super.onPreExecute();
    	// Create a progressdialog
    	   if(current_page==1){
    	   mProgressDialog = new ProgressDialog(SchoolSjelAdd.this);
    	   // Set progressdialog message
    	   mProgressDialog.setMessage("جاري تحميل البيانات......");
    	   mProgressDialog.setIndeterminate(false);
    	   // Show progressdialog
    	   mProgressDialog.show();
    	   }
    	  }
    	 
    	  @Override
    	  protected String doInBackground(String... params) {
    		  
    		  // GET, urlsite and Cid come from Function; the reply is the raw text parsed in
    		  // onPostExecute.
    		  String data=GET(urlsite+"mudars?action=sjel&api="+Cid);
    		  
    		  addask=data;
    	 
    	   return data;
    	  }
    	 
    	  @Override
    	  protected void onPostExecute(String args) {

    		  arraylist = new ArrayList<HashMap<String, String>>();
   		   // An expired login removes the "loginuser" and "contAln3esa" records, opens SchoolLogin
   		   // with CLEAR_TOP and closes this screen.
   		   if(args.trim().equals("errorlogin")){
   			   
		            dbHelper.deleteTitle("loginuser");
		            
		            dbHelper.deleteTitle("contAln3esa");

		            Intent intent = new Intent(getApplicationContext(),  SchoolLogin.class);

		            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		            startActivity(intent);
		            finish();
   		   }else {
				
   		   
    		  
				try {
					
					// Groups are separated by "####" and each is "id,name###members". In
					// "3,G###7,A####4,H###", the second group splits into just "4,H", so item[1]
					// throws and its member list stays empty.
					String [] items=args.split("####");
					
					HashMap<String, String> map ;
                  // Runs once to put the placeholder at index 0, so the spinner starts on an entry
                  // with no rows.
                  for(int g=0; g<1;g++){   
                  map =new HashMap<String, String>();
                  
                  map.put(CATID, "");
                  map.put(NAMECAT, "اختر الفصل");
                  map.put(IMAGE, "");
                  
    			   arraylist.add(map);
                  }
                  for(int j = 0; j < items.length; j ++)  
 		 {
 			
 			   String [] item=items[j].trim().split("###");
 			   
 			   String [] item2=item[0].split(",");
 			   
 			   map = new HashMap<String, String>();
          
			   String catID = "",nameCat = "",imageX = "";
			   
			  try {
				 catID = item2[0];
				nameCat = item2[1];
				try {
					 imageX = item[1];
				} catch (Exception e) {
				}
			} catch (Exception e) {
			}

			// Groups whose id is blank are not offered in the spinner.
			if(!catID.trim().equals("")){
 			   
 				map.put(CATID, catID);
             map.put(NAMECAT, nameCat);
             map.put(IMAGE, imageX);
             

			   arraylist.add(map);
             }
 			
 		 	}
				} catch (Exception e) {
				}
            

    		  
	    	   // The spinner is only filled when the reply is not "errorlogin".
	    	   spinner2.setAdapter(new MyAdapter(SchoolSjelAdd.this, R.layout.spinner_item, arraylist)) ;  
    		  
   		   }  
	    	   // Runs on both branches, so the loading dialog never stays up after the reply.
	    	   mProgressDialog.dismiss();
    	  }
    	 }

    /**
     * Built with no items of its own, so getCount supplies the size from data; spinner and
     * drop-down views both come from getCustomView, inflated fresh on each call.
     */
    public class MyAdapter extends ArrayAdapter<String>{
    	
    	Context context; 
         
        
    	   HashMap<String, String> resultp = new HashMap<String, String>();
    	   ArrayList<HashMap<String, String>> data;
    	  
        public MyAdapter(Context context, int textViewResourceId,   ArrayList<HashMap<String, String>> data) { 
            super(context, textViewResourceId);
            	this.data=data;
                this.context=context;
            	
            
        }
        
     	   public int getCount() {
     	      return data.size();
     	   }
        

     	
        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {              
            return getCustomView(position, cnvtView, prnt);
        }
 
        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {           
            return getCustomView(pos, cnvtView, prnt);
        }
 
        public View getCustomView(int position, View convertView, ViewGroup parent) 
        {

     	   resultp = data.get(position);
            LayoutInflater inflater=getLayoutInflater();                
            View mySpinner=inflater.inflate(R.layout.spinner_item, parent, false);
            TextView main_text=(TextView) mySpinner .findViewById(R.id.text_main_seen);
            // Shows the entry's value under SchoolWajbAdd.NAMECAT.
            main_text.setText(resultp.get(SchoolWajbAdd.NAMECAT));
          
            return mySpinner;
        }
    }
   
    /**
     * Draws one row per arraylist2 entry and writes each choice straight into the arrays it was
     * given; getItem and getItemId return null and 0.
     */
    public class Listbb extends BaseAdapter { 

       	HashMap<String, String> resultp = new HashMap<String, String>();
  	  Context context; 
  	  ArrayList<HashMap<String, String>> data;  
        protected LayoutInflater inflater;  
        boolean  [] checkBoxState;
        String  [] voluegyab;
        
 	   public Listbb(SchoolSjelAdd context, ArrayList<HashMap<String, String>> arraylist2,
 			  boolean [] checkBoxState,
			  String [] voluegyab) 
 	   {
 		   
 		  
 		  this.context=context;
 		  this.data=arraylist2;
 		  this.checkBoxState=checkBoxState;
 		  this.voluegyab=voluegyab;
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
	         
		      // A new view is inflated on every call with no reuse of convertView, so each redraw
		      // re-applies the state stored in the arrays.
		      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		      
		      View itemView; final CheckBox checkt,checkt2,checkt3;
		      
		      resultp = data.get(position); 
		     final  EditText mEditText ;
		      if(noa.trim().equals("ektbar")) {
		    	   itemView = inflater.inflate(R.layout.schoolsjeladd2_item, parent, false);
					
		    	   TextView cat_name = (TextView) itemView.findViewById(R.id.cat_name);
						
						cat_name.setText(resultp.get(SchoolGyabAdd.NAMECAT));

						 mEditText= (EditText)itemView.findViewById(R.id.titlemsg);
						// In ektbar mode every drawn row is marked, so the submit loop reads its
						// text.
						checkBoxState[position]=true;
						
						mEditText.setText(voluegyab[position]);
  				// the typed value is stored once the field loses focus
  				mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
  				    @Override
  				    public void onFocusChange(View v, boolean hasFocus){
  				        if(!hasFocus){
  				        	 EditText mEditText2 = (EditText) v;
  				        	mEditText.setText(mEditText2.getText().toString());
  				        			voluegyab[position]=mEditText2.getText().toString();
  				        }
  				    }
  				});
						
		      } else { itemView = inflater.inflate(R.layout.schoolsjeladd_item, parent, false);
		
				TextView cat_name = (TextView) itemView.findViewById(R.id.cat_name);
					
				cat_name.setText(resultp.get(SchoolGyabAdd.NAMECAT));
				
				 checkt = (CheckBox) itemView.findViewById(R.id.checkBox1);
				
				 checkt2 = (CheckBox) itemView.findViewById(R.id.CheckBox01);
				 checkt3 = (CheckBox) itemView.findViewById(R.id.CheckBox02);
				// checkt3 starts checked; the branches below override that when the stored value
				// is "3" or "1".
				checkt3.setChecked(true);
				// "4" is the default state; keep a choice already made for this row
				if(voluegyab[position]==null || voluegyab[position].trim().equals(""))
				voluegyab[position]="4";
						// Box-to-value mapping: checkt is "1", checkt2 is "3", checkt3 is "4".
						// Each click handler stores its value and unchecks the other two, so one
						// box shows checked at a time.
						if(checkBoxState[position]==true && voluegyab[position].trim().equals("3")){
						
							checkt.setChecked(false);
						checkt3.setChecked(false);
							
							checkt2.setChecked(true);
							
						}else
					if(checkBoxState[position]==true && voluegyab[position].trim().equals("1")){
							
							checkt.setChecked(true);
						checkt2.setChecked(false);
						checkt3.setChecked(false);
						}
						
			      checkt3.setOnClickListener(new View.OnClickListener() {
			  		
			  		@Override
			  		public void onClick(View v) {
			  			 
			  			checkBoxState[position]=true;
			  			voluegyab[position]="4";
			  			
			  			checkt.setChecked(false);
			  			checkt2.setChecked(false);
			  			checkt3.setChecked(true);
			  			
			 		}
			  	});
						
					  checkt2.setOnClickListener(new View.OnClickListener() {
					  		
					  		@Override
					  		public void onClick(View v) {
					  			 
					  			checkBoxState[position]=true;
					  			
					  		 voluegyab[position]="3";
					  			
					  			checkt.setChecked(false);
					  			checkt3.setChecked(false);
					  			checkt2.setChecked(true);
					  			
					 		}
					  	});
					  
					  checkt.setOnClickListener(new View.OnClickListener() {
					  		
					  		@Override
					  		public void onClick(View v) {
					  			 
					  			checkBoxState[position]=true;
					  			
					  			voluegyab[position]="1";
					  			
					  			checkt.setChecked(true);
					  			checkt2.setChecked(false);
					  			checkt3.setChecked(false);
					  			
					 		}
					  	});
		      }
				
					
	      return itemView;
 	}

 }

	/**
	 * Posts nvps to the URL given to execute and reports the server's answer.
	 */
	private class AddGyab extends AsyncTask<String, Void, String> {
		
		
		@Override
		protected void onPreExecute() {
		
		super.onPreExecute();
		// Create a progressdialog
		mProgressDialog = new ProgressDialog(SchoolSjelAdd.this);
		// Set progressdialog message
		mProgressDialog.setMessage("جاري الارسال ......");
		mProgressDialog.setIndeterminate(false);
		// Show progressdialog
		mProgressDialog.show();
		
		
				} 
		
		@Override
		protected String doInBackground(String... params)
		{
		
			// POST comes from Function and sends the pairs built by the submit button.
			return POST(params[0],nvps);

		} 

		@Override
		protected void onPostExecute(String result) 
		{
			
			String results= result.trim();
			
				// An expired login gets the same cleanup and redirect as the download.
				if(result.trim().equals("errorlogin")){
			   		   

				            dbHelper.deleteTitle("loginuser");
				            
				            dbHelper.deleteTitle("contAln3esa");

				            Intent intent = new Intent(getApplicationContext(),  SchoolLogin.class);

				            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				            startActivity(intent);
				            
			   		   }else
				 if (results.equals("1")) {
			       
					 Toast.makeText(
	                    		getBaseContext(),"تم اضافة السجل",
	                    		Toast.LENGTH_SHORT).show();
					 
					 finish();
					 }
	                    
			              
                   
	                else
	                	Toast.makeText(
	                    		getBaseContext(),"  لم يتم اضافة السجل"+results,
	                    		Toast.LENGTH_SHORT).show();
		
	                // Runs on every path, closing the sending dialog.
	                mProgressDialog.dismiss();
            
		}
		
		}
    
    @Override
    public void onBackPressed() {
    	// Back closes this screen directly.
    	finish();
    }
}
