/*
 * Sends a contact message from a four-field form to the server. onCreate wires a back button that
 * closes the screen and a send button whose handler reads, trims and percent-encodes the name,
 * email, title and comment fields and checks them in that order. Once all four pass, the handler
 * stores them in the shared nvps list and starts HttpAsyncTask. The task shows a spinner, posts
 * nvps in the background through the POST method inherited from Function, reports the reply with a
 * toast and dismisses the spinner.
 */
package net.valvirio;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Contact extends Function {
	
	  private ProgressDialog progressDialog;
		private List<NameValuePair> nvps;
	    boolean loadingMore = true;
	    TextView namecattitle;
	    
		private String namemsg;
		private String emailmsg;
		private String titlemsg;
		private String commmsg;
	 
	    TextView nodate;
		
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, which is why this call comes first;
    // requesting one after the content is set makes the platform throw.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
    
    setContentView(R.layout.contact);
    Button Backbtn = (Button)findViewById(R.id.Backbtn);
    Backbtn.setOnClickListener(new View.OnClickListener() { 
    	  @Override
    	  public void onClick(View view) {
    		  finish(); 
    	  }
    	});
    
  final Button btncontact = (Button)findViewById(R.id.btncontact);
  
	try {
		btncontact.setOnClickListener(new View.OnClickListener() { 
			  @Override
			  public void onClick(View view) {
					   final EditText Enamemsg = (EditText) findViewById(R.id.namemsg);
					   final EditText Eemailmsg = (EditText) findViewById(R.id.emailmsg);
					   final EditText Etitlemsg = (EditText) findViewById(R.id.titlemsg);
					   final EditText Ecommmsg = (EditText) findViewById(R.id.commmsg);
					   
					   // Trimming first means a field holding only spaces counts as empty in the
					   // checks below.
					   namemsg=Enamemsg.getText().toString().trim();
					   emailmsg=Eemailmsg.getText().toString().trim();
					   titlemsg=Etitlemsg.getText().toString().trim();
					   commmsg=Ecommmsg.getText().toString().trim();
					   
					   
					     try{
					    	 
					    	 // Encoding an empty string yields an empty string, so the emptiness
					    	 // checks still work on the encoded values. If an IOException is
					    	 // thrown, that field and the ones after it keep their trimmed,
					    	 // unencoded text.
					    	 namemsg=EncoderString.encode(namemsg);  
					    	 emailmsg=EncoderString.encode(emailmsg); 
					    	 titlemsg=EncoderString.encode(titlemsg); 
					    	 commmsg=EncoderString.encode(commmsg);   
								
							} catch (IOException e1) {
								e1.printStackTrace();
							}
					 
					     // Only the first empty field in the order name, email, title, comment
					     // gets its toast, and nothing is cleared or sent until all four are
					     // filled.
					     if(!(namemsg.trim().equals("")) ){

						       
					    	   if(!(emailmsg.trim().equals("")) ){

									if (!(titlemsg.trim().equals(""))) {
										if (!(commmsg.trim().equals(""))) 
										{
											Enamemsg.setText("");
											Eemailmsg.setText("");
											Etitlemsg.setText("");
											Ecommmsg.setText("");
											// A fresh list is built on each send and kept in a
											// field because doInBackground reads it from there
											// rather than taking it as a parameter; the keys are
											// the parameter names that get posted.
											nvps = new ArrayList<NameValuePair>();
											nvps.add(new BasicNameValuePair("name",namemsg));
											nvps.add(new BasicNameValuePair("email",emailmsg));
											nvps.add(new BasicNameValuePair("title",titlemsg));
											nvps.add(new BasicNameValuePair("comment",commmsg));
										
											InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									        // Any view's window token in this activity would
									        // serve; the name field's is used to close the soft
									        // keyboard.
									        imm.hideSoftInputFromWindow(Enamemsg.getWindowToken(), 0);
										
											HttpAsyncTask Bk = new HttpAsyncTask();
											Bk.execute(urlsite+"api/index.php?action=contact");
										}else{Toast.makeText(getBaseContext(), "ادخل رسالتك", Toast.LENGTH_SHORT).show();}
									}else{Toast.makeText(getBaseContext(), "ادخل عنوان الرسالة", Toast.LENGTH_SHORT).show();}
							  }else{Toast.makeText(getBaseContext(), "ادخل بريدك", Toast.LENGTH_SHORT).show();}
							}else{Toast.makeText(getBaseContext(), "ادخل اسمك", Toast.LENGTH_SHORT).show();}
						}

		});
		} catch (Exception e) {
	}
	
			
  }
  

			private class HttpAsyncTask extends AsyncTask<String, Void, String> {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					// The dialog is kept in a field so onPostExecute can dismiss it; because it is
					// cancelable, the user can close it with back while the request keeps running.
					progressDialog = new ProgressDialog(Contact.this);
					progressDialog.setCancelable(true);
					progressDialog.setMessage("جاري تحميل البيانات...");
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setProgress(0);
					progressDialog.show();
				}
				
				@Override
				protected String doInBackground(String... urls) {
	 
				     return POST(urls[0],nvps);
				}
				@Override
				protected void onPostExecute(String result) {

					// Only an exact "1" after trimming counts as success, and any other reply
					// shows the failure toast.
					if (result.trim().equals("1")) {
						                Toast.makeText(getBaseContext(),
								"تم ارسال الرسالة ، سوف يتم الرد في اقرب وقت وشكرا", Toast.LENGTH_SHORT).show();
	                 }
					else { Toast.makeText(getBaseContext(),
							"  لم يتم ارسال الرسالة حاول مره اخرى وشكرا", Toast.LENGTH_SHORT).show();
			     }
				
					progressDialog.dismiss();
					
				}

			}

}
