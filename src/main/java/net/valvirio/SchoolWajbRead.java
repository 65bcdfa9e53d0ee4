/*
 * Shows one homework entry. The title, sender and date text come in as intent extras and are shown
 * at once, while the body is requested by id and rendered as HTML when the reply arrives. onCreate
 * builds the request URL from the inherited urlsite and Cid values plus the trimmed id extra, then
 * starts HttpAsyncTask. That task shows a spinner, passes the URL to Function.GET off the UI
 * thread, and fills the body view.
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

public class SchoolWajbRead extends Function {


	TextView nameplaya;
	TextView artical;


	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so the two task callbacks share it.
	 */
	private ProgressDialog progressDialog;

	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schoolwajbread);
		
		Intent intent = getIntent();
		// The id extra is trimmed before it becomes the id query parameter; the list screen passes
		// its row's id here.
		String catid = intent.getStringExtra("id");
		String nameplay = intent.getStringExtra("nameplay");
		String url = intent.getStringExtra("url");
		String noa = intent.getStringExtra("noa");

		Button back = (Button) findViewById(R.id.Backbtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		nameplaya = (TextView) findViewById(R.id.titlemsg);
		nameplaya.setText(nameplay);
		
		TextView msgsender = (TextView) findViewById(R.id.msgsender);
		msgsender.setText(url);
		TextView msgdate = (TextView) findViewById(R.id.msgdate);
		msgdate.setText(noa);
		
		
		artical = (TextView) findViewById(R.id.textView2);

		HttpAsyncTask httpget = new HttpAsyncTask();

		String requesturl =urlsite + "mudars?action=wajb&wajb=wajb&api="
				+ Cid + "&id=" + catid.trim();

		httpget.execute(requesturl);

	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// show a message box
			progressDialog = new ProgressDialog(SchoolWajbRead.this);
			progressDialog.setCancelable(true);
			progressDialog
					.setMessage("   جاري تحميل   "
							+ System.getProperty("line.separator")
							+ System.getProperty("line.separator")
							+ " اشغل نفسك بالاستغفار...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {

			return Function.GET(urls[0]);

		}

		// onPostExecute displays the results of the HttpAsyncTask.
		@Override
		protected void onPostExecute(String result) {

			// The reply is trimmed before being parsed as HTML; the SPANNABLE buffer keeps the
			// styling spans that fromHtml produces.
			String str = result.trim();

			artical.setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE);
			 progressDialog.dismiss();
			 
		}

	}

}
