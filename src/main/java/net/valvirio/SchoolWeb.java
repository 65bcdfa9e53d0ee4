package net.valvirio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the server's HTML for the action named in the "id" extra. When image is "gyabedit", an
 * edit button opens SchoolGyabAdd.
 */
public class SchoolWeb extends Function {

	// Declare Variables
	ProgressDialog mProgressDialog;

	ArrayList<HashMap<String, String>> arraylist;
	
   private String catidINT;
	
	ListView listview;
	
	private WebView webView;


private	int current_page = 1;

	
	 boolean loadingMore = true;

     
    static String NAME = "name";
    static String ID = "id";
    static String IMAGE = "image";
    static String COMM = "comm";
    static String URL = "url";
    static String NO3 = "noa";
    static String MSG = "msg";
   
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		catidINT = intent.getStringExtra("id");
		String name = intent.getStringExtra("name");
		String image = intent.getStringExtra("image");
		final String url = intent.getStringExtra("url");
		final String comm = intent.getStringExtra("comm");
		
		// When the image extra is absent, a non-null value replaces it so that the trim below
		// cannot throw. That value never equals "gyabedit".
		if (image == null)
		{
			image = "dsadasdasd";
		}
		arraylist = new ArrayList<HashMap<String, String>>();
		
		setContentView(R.layout.schoolweb);

		Button back = (Button) findViewById(R.id.Backbtn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}

		});
		
		webView = (WebView) findViewById(R.id.listView1);
		Button btn = (Button) findViewById(R.id.btnweb);
		btn.setVisibility(View.GONE);
		if (image.trim().equals("gyabedit"))
		{
			btn.setVisibility(View.VISIBLE);
			
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent myInt = new Intent(getApplicationContext(),
							SchoolGyabAdd.class);

					// The url extra is forwarded as "id" and comm as "name".
					myInt.putExtra("id",url);
					myInt.putExtra("name",comm);
					startActivity(myInt);

				}

			});
			

		}
	
		
		TextView titlename = (TextView) findViewById(R.id.titlebar);
		titlename.setText(name);
		
		
		HttpAsyncTask httpget = new HttpAsyncTask();

		// The "id" extra is used directly as the action value in the request.
		String requesturl =urlsite + "mudars?action=" +catidINT +"&api="
				+ Cid;

		
		 httpget.execute(requesturl);
		
	}
	    private void startWebView(String url) {
        // Creating a new WebViewClient. 
        // This will ensure that the links open
        // within your application rather than a browser.
			    webView.setWebViewClient(new WebViewClient() {
			    	ProgressDialog progressDialog;
			        // Showing the progress dialog while the page is loading
			        // This is done by calling onLoadResource() 
			        // and checking if the progress dialog has been created.
			    	@Override
			   	    public boolean shouldOverrideUrlLoading(WebView view, String data) {
			   	        view.loadUrl(data);
			   	        return true;
			   	    }
			        public void onLoadResource (WebView view, String url) {
			            // Only one dialog is created per page load. onPageFinished clears it so
			            // the next load shows a new one.
			            if (progressDialog == null) {
			            	progressDialog = new ProgressDialog(SchoolWeb.this);
			            	progressDialog.setMessage("استغفر الله ...");
			            	progressDialog.show();
			            }
			        }
			        // Hide the ProgressDialog when the page is done loading.
			        public void onPageFinished(WebView view, String url) {
			            // The catch covers onPageFinished arriving before any resource load has
			            // created the dialog.
			            try {
			                if (progressDialog.isShowing()) {
			                    progressDialog.dismiss();
			                    progressDialog = null;
			                }
			            } catch (Exception exception) {
			                exception.printStackTrace();
			            }
			        }
			    }); 

        // Enable javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);        

        String summary = "<html><body>You scored <b>192</b> points.</body></html>"; 
        webView.loadData(summary, "text/html", null);
    } 
	
	// When using the BACK button, if there is history of navigation
	// it returns to the previous page instead of exiting.
	@Override 
	public void onBackPressed() {
	    if(webView.canGoBack()){
	        webView.goBack(); 
	    }else{
	        super.onBackPressed();
	    }
	}
	
private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected String doInBackground(String... urls) {

			return Function.GET(urls[0]);

		}

		@Override
		protected void onPostExecute(String result) {
			// The response is wrapped in a full page. UTF-8 is declared both in the meta tag and
			// in the MIME type so non-ASCII text decodes correctly. loadDataWithBaseURL takes the
			// page as it is, so its "#" and "%" are not read as URL escapes.
			String summary = "<html><META HTTP-EQUIV='Content-Type' CONTENT='text/html; charset=utf-8'><body bgcolor='#f3fafc'>"+result+"</body></html>"; 
			webView.loadDataWithBaseURL(null, summary, "text/html; charset=utf-8", "UTF-8", null);
		}

	}
	

}
