/*
 * Shows one record picked in SchoolTamem. The title and url extras go straight into views. The
 * record's id is sent to the server, and the reply is rendered as HTML into the body text view,
 * with a spinner dialog shown while it loads.
 */
package net.valvirio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class SchoolTamemRead extends Function{

	/**
	 * artical is filled only when the download finishes; nameplaya is set synchronously from the
	 * extras.
	 */
	TextView artical,nameplaya;
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schooltamemread);
		 Intent i=getIntent();
	  // The extras are the row fields that SchoolTamem put under the same names.
	  final	  String id  = i.getStringExtra("id");
	  final	  String nameplay  = i.getStringExtra("nameplay");
	  final	  String image = i.getStringExtra("image");
	  final	  String url  = i.getStringExtra("url");
	  final	  String noa   = i.getStringExtra("noa");
	  final	  String msg   = i.getStringExtra("msg");
	  final	  String comm   = i.getStringExtra("comm");
	  
		
		  final Button Backbtn = (Button) findViewById(R.id.Backbtn);
		  Backbtn.setOnClickListener(new View.OnClickListener() {
	   	  @Override
		  public void onClick(View arg0) {
					// SchoolTamem did not finish itself when it opened this screen, so finishing
					// returns to the list.
					finish();
		  }});
	  
	 	 
	  nameplaya = (TextView) findViewById(R.id.titlemsg);
	  nameplaya.setText(nameplay);
	 
	  TextView msgsender = (TextView) findViewById(R.id.msgsender);
	  // The url extra is shown as the sender line.
	  msgsender.setText(url);
	  
	  artical = (TextView) findViewById(R.id.textView2);
	  // Same action as the list request, but it sends idshow with the trimmed id instead of a page
	  // number.
	  new HttpAsyncTask().execute(urlsite+"mudars?action=tamem&api="+Cid+"&idshow="+id.trim());
	 
	  }
	
	
	
	
	
	
	//////////// برمجة الاتصال
	
	
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		 @Override
		 protected void onPreExecute() {
		  super.onPreExecute();
		  progressDialog = new ProgressDialog(SchoolTamemRead.this);
		  // Cancelling only dismisses the dialog; the task still runs, and onPostExecute still
		  // sets the text.
		  progressDialog.setCancelable(true);
		  // Two line separators put a blank line between the two parts of the message.
		  progressDialog.setMessage("   جاري تحميل   " + System.getProperty("line.separator")+System.getProperty("line.separator")+" اشغل نفسك بالاستغفار..."
		    );
		  progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		  progressDialog.setProgress(0);
		  progressDialog.show();
		 }

		 @Override
		 protected String doInBackground(String... urls) {

		  return GET(urls[0]);
		 }

		 // onPostExecute displays the results of the AsyncTask
		 @Override
		 protected void onPostExecute(String result) {


		  String vResult = result.trim();
		  // Html.fromHtml turns the reply's markup into styled spans; the SPANNABLE buffer type
		  // keeps them editable as spans.
		  artical.setText(Html.fromHtml(vResult), TextView.BufferType.SPANNABLE);
		  
		  progressDialog.dismiss();
		 }
		}
	
	
}
