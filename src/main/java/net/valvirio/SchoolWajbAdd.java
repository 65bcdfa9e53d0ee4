/*
 * Form for sending an item to one class. On start, DownloadJSONs fetches the class list and fills
 * the spinner, with a placeholder first. The send button reads and encodes the title and comment,
 * checks them and the chosen class, and builds nvps. It then clears the form and runs
 * HttpAsyncTask, which posts nvps and shows a toast based on the reply. Both tasks share the
 * mProgressDialog field, and the send step reads arraylist by spinner position.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class SchoolWajbAdd extends Function {
	ProgressDialog mProgressDialog;
	/**
	 * Index 0 is a placeholder with an empty CATID; the index of every entry matches its spinner
	 * position.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	static String CATID = "caid";
	static String NAMECAT = "namecat";
	static String ALLCAT = "allcat";
	static String IMAGE = "image";
	static String NO3 = "noa";
	static String ALLPLAY = "allplay";
	ListView listview;
	TextView namecattitle;
	TextView nodate;
	private EditText titlemsg, commmsg;
	/**
	 * Hold the trimmed, encoded text that is later sent as title and comment.
	 */
	private String titlemsg2, commmsg2;
    boolean loadingMore = true;
	private Spinner spinner2;
	/**
	 * Rebuilt on the UI thread for each send, before HttpAsyncTask starts; doInBackground reads
	 * it.
	 */
	private List<NameValuePair> nvps;
	private int current_page = 1;

 
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.schoolwajbadd);
		final Button Backbtn = (Button) findViewById(R.id.Backbtn);
		Backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			 finish();
			}
		});

		// imageView, showFileChooser and bitmap come from Function; the send step attaches an
		// image only when bitmap is non-null.
		imageView = (ImageView) findViewById(R.id.imgView);

		Button buttonLoadImage = (Button) findViewById(R.id.buttonLoadPicture);
		buttonLoadImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showFileChooser();
			}
		});

		// spinner2 is assigned below, but onPostExecute runs only after onCreate returns, so it is
		// set by then.
		new DownloadJSONs().execute();

		spinner2 = (Spinner) findViewById(R.id.spinner1);

		try {
			
			 final Button sendinfo = (Button) findViewById(R.id.btncontact);
				sendinfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
			
				titlemsg=(EditText) findViewById(R.id.titlemsg);
				commmsg=(EditText) findViewById(R.id.commmsg);
				
				titlemsg2 = titlemsg.getText().toString().trim();	
				commmsg2 = commmsg.getText().toString().trim();	

				
				try {
					// Encoding comes before the empty checks; on IOException the value stays the
					// plain trimmed text.
					titlemsg2 = EncoderString.encode(titlemsg2);
					commmsg2 = EncoderString.encode(commmsg2);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Checks run in order: title, then comment, then class. Only the first failure
				// shows a toast.
				if (titlemsg2.trim().equals("")) {   
					Toast.makeText(getBaseContext(), "ادخل عنوان الرسالة", Toast.LENGTH_SHORT).show();
				} else if (commmsg2.trim().equals("")) {   
					Toast.makeText(getBaseContext(), "ادخل رسالتك", Toast.LENGTH_SHORT).show();
				} else {
					
						 nvps = new ArrayList<NameValuePair>();
						 int position = spinner2.getSelectedItemPosition();
						 // No position (the class list never arrived) or an empty CATID at the
						 // selected position means no class is chosen.
						 if (position < 0 || arraylist.get(position).get(CATID).trim().equals("")) {   
								Toast.makeText(getBaseContext(), "يرجا اختيار الصف", Toast.LENGTH_SHORT).show();
						 }else{	 




                            // The selected class's CATID is sent under the field name "country[]".
                            nvps.add(new BasicNameValuePair("country[]", arraylist.get(position).get(CATID)));
                            nvps.add(new BasicNameValuePair("title", titlemsg2));
							nvps.add(new BasicNameValuePair("comment", commmsg2));


								if (bitmap != null) {
									
								String image = getStringImage(bitmap);

                                nvps.add(new BasicNameValuePair("catimages", image)); }
								 
                                // The form is cleared and the spinner reset to the placeholder
                                // only after nvps holds the values, so the request is unaffected.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(commmsg.getWindowToken(), 0);

                                titlemsg.setText("");
                                commmsg.setText("");
                                spinner2.setSelection(0);

                                // Same URL as the class-list request, but POSTed with nvps.
                                new  HttpAsyncTask().execute(urlsite+"mudars?action=wajb&wajb=add&api="+Cid);
	 }}}
                
                
         });
		 
		 
		} catch (Exception e) {
		}
	}

	 

	
	////////////سبنر خاص 
	 public class MyAdapter extends ArrayAdapter<String>{


		  Context context;
		  ArrayList<HashMap<String, String>> data;
		  HashMap<String, String> resultp = new HashMap<String, String>();

		
		  public MyAdapter(Context ctx, int txtViewResourceId, ArrayList<HashMap<String, String>> keyresult) {
		    super(ctx, txtViewResourceId);
		    data = keyresult;
		    context = ctx;
		  }
		 @Override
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
		  public View getCustomView( final int position, View convertView, ViewGroup prnt) {
				
			resultp = data.get(position);
			 
		      LayoutInflater inflater = getLayoutInflater();
		      View mySpinner = inflater.inflate(R.layout.spinner_item, prnt, false);
		      TextView main_text = (TextView) mySpinner
		        .findViewById(R.id.text_main_seen);
		      // Shows the class name; for the placeholder, this is its prompt text.
		      main_text.setText(resultp.get(NAMECAT));

		      return mySpinner;
		  }
		} 

		

	////////////////////
	
	private class DownloadJSONs extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (current_page == 1) {
			
				mProgressDialog = new ProgressDialog(SchoolWajbAdd.this);  
				mProgressDialog.setMessage("جاري تحميل البيانات......");
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			return GET(urlsite+"mudars?action=wajb&wajb=add&api="+Cid);
		}

		@Override
		protected void onPostExecute(String result) {
			  // Replaced before the login check, so after "errorlogin" the list is empty and no
			  // adapter is set.
			  arraylist = new ArrayList<HashMap<String, String>>();
			  if (result.trim().equals("errorlogin")) {
					
				dbHelper.deleteTitle("loginuser");
				dbHelper.deleteTitle("contAln3esa");

		  	 Intent iw = new Intent(getApplicationContext(),SchoolLogin.class);
					iw.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iw);
				} else {
			  
			  try {

			    // Rows are split by "##" and fields by ",". For "5,A##6,B", the list ends up as
			    // the placeholder, {5,A} and {6,B}. A row "7" gets name "", and "7,A,B" keeps only
			    // "A".
			    String[] rows = result.split("##");
			    
			    HashMap<String, String> map = new HashMap<String, String>();

			    // Placeholder with an empty CATID; the send step treats choosing it as no class.
			    map.put(CATID, "");
			    map.put(NAMECAT, "اختر الفصل  ");
			   

			    arraylist.add(map);
			   
			   

			    for (int coun = 0; coun < rows.length; coun++) {

			     String[] fields = rows[coun].split(",");
			     map = new HashMap<String, String>();

			     String id, name;

			     try {
			    	 
			      id = fields[0];
			      
			      // A row with no comma has no fields[1], so its name falls back to "".
			      try {
			    	  name = fields[1];   
			      } catch (Exception e) {
			    	  name = "";
			      }

			      
			     } catch (Exception e) {
			      id = "";
			      name = "";
			    
			    
			    }

                     // Rows with a blank id are not listed.
                     if (!id.trim().equals("")) {
                         map.put(CATID, id);
                         map.put(NAMECAT, name);
                         arraylist.add(map);
                     }
			    }




			  } catch (Exception e) {
			  }

			MyAdapter dataAdapter;
				dataAdapter = new MyAdapter(SchoolWajbAdd.this, R.layout.spinner_item, arraylist);
				 
			 // The adapter is set only when the reply is not "errorlogin".
			 spinner2.setAdapter(dataAdapter);

			 }
				mProgressDialog.dismiss();  
			}
	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(SchoolWajbAdd.this);
			// Set progressdialog message
			mProgressDialog.setMessage("جاري الارسال ......");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {

			
			// Returns the string that the inherited POST gives for this URL with the form pairs.
			return POST(urls[0], nvps);
		}

		// onPostExecute displays the results of the AsyncTask
		@Override
		protected void onPostExecute(String result) {

			String vResult = result.trim();
			
			// A trimmed reply of "1" means success; any other reply is appended to the failure
			// toast.
			if (vResult.equals("1")) {
				Toast.makeText(getBaseContext(), "تم إضافة الواجب بفضل الله", Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(getBaseContext(), " يوجد خلل" + vResult,
						Toast.LENGTH_SHORT).show();
			}
			mProgressDialog.dismiss();
		}
	}

}
