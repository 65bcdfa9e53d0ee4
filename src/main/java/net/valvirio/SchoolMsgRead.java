/*
 * Shows one message: the title, sender and date come from intent extras, while the body is fetched
 * from the server and rendered as HTML. onCreate may decrement a stored counter, then starts
 * HttpAsyncTask, whose onPostExecute fills artical and closes the dialog. Both Backbtn and the
 * back key return to SchoolMsgs with CLEAR_TOP.
 */
package net.valvirio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class SchoolMsgRead extends Function {
	
	TextView nameplaya;
	/**
	 * Assigned at the end of onCreate; onPostExecute runs later on the main thread, so it is set
	 * by then.
	 */
	TextView artical;

	private ProgressDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schoolmsgread) ;

		Intent i = getIntent();
		final String id = i.getStringExtra("id");
		
		final String namecat = i.getStringExtra("nameplay");
		String image = i.getStringExtra("image");
		String url = i.getStringExtra("url");
		String noa = i.getStringExtra("noa");
		final String comm = i.getStringExtra("comm");
		String msgssend = i.getStringExtra("msgssend");
		if (msgssend == null)
			msgssend = "";
		// The "contAln3esa" counter drops by one only when it is nonzero and the image extra is
		// "1"; for example, 3 is stored back as "2". The image extra must be non-null.
		int bookcomm = dbHelper.getBookcomm("contAln3esa",5);
		
		if (bookcomm != 0 && image.trim().equals("1")) {
			bookcomm = (bookcomm - 1);
			dbHelper.updateNat("contAln3esa","" + bookcomm,"no3");
		}

		final Button Backbtn = (Button) findViewById(R.id.Backbtn);

		Log.d("debug", "registrationId:" + urlsite + "mudars?action=msg&idmsg="+id.trim()+msgssend);
		// The "id" extra must be present. msgssend, empty when not given, is appended after it.
		new HttpAsyncTask().execute(urlsite + "mudars?action=msg&api=" + Cid +"&idmsg="+id.trim()+msgssend);
		Backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), SchoolMsgs.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
			Button btncontact = (Button) findViewById(R.id.btncontact);
			btncontact.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(getApplicationContext(), SchoolSend.class);
					intent.putExtra("name", namecat);
					// The comm extra is forwarded to SchoolSend as its id.
					intent.putExtra("id", comm);
					startActivity(intent);
				}
			});
		nameplaya = (TextView) findViewById(R.id.titlemsg);
		nameplaya.setText( namecat);

		TextView msgsender = (TextView) findViewById(R.id.msgsender);
		msgsender.setText(url);
		TextView msgdate = (TextView) findViewById(R.id.msgdate);
		msgdate.setText(noa);
		artical = (TextView) findViewById(R.id.textView2);
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(), SchoolMsgs.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private class HttpAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return GET(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SchoolMsgRead.this);
			progressDialog.setCancelable(true);
			progressDialog.setMessage( "   جاري تحميل   "+System.getProperty("line.separator")+System.getProperty("line.separator")+ " اشغل نفسك بالاستغفار...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			progressDialog.show();
		}

		@Override
		// onPostExecute displays the results of the AsyncTask.
		protected void onPostExecute(String result) {
			// The reply is trimmed, then parsed as HTML into a spannable text for the body.
			String rs = result.trim();

		
			artical.setText(Html.fromHtml(rs), TextView.BufferType.SPANNABLE);
			progressDialog.dismiss();
		}
	}
}
