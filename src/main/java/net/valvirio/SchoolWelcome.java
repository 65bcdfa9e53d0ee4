/*
 * Shows a welcome text. onCreate sends a fixed request through HttpAsyncTask, which opens a
 * cancelable spinner, passes the URL to Function.GET off the UI thread, and renders the trimmed
 * reply as HTML in the body view. The dialog field is shared by the task callbacks and onDestroy.
 */
package net.valvirio;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class SchoolWelcome extends Function {


	TextView nameplaya;
	TextView artical;


	/**
	 * Set in onPreExecute and null until the first request starts, which is why onDestroy checks
	 * it before dismissing.
	 */
	private ProgressDialog progressDialog;

	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schoolwelcome);
		
		Button back = (Button) findViewById(R.id.Backbtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		artical = (TextView) findViewById(R.id.textView2);

		HttpAsyncTask httpget = new HttpAsyncTask();

		// Unlike the homework screens, no Cid value is sent; the api parameter is the fixed text
		// ok.
		String requesturl =urlsite + "mudars?action=walcome&api=ok";

		httpget.execute(requesturl);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request still loading would otherwise dismiss this dialog after its window is gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// show a message box
			progressDialog = new ProgressDialog(SchoolWelcome.this);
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

			String str = result.trim();

			artical.setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE);
			 progressDialog.dismiss();
			 
		}

	}

}
