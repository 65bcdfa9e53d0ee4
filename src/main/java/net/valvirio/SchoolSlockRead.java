/*
 * Shows one message whose fields all come from intent extras: nameplay as the title, url as the
 * sender, noa as the date and msg as an HTML body. The two back paths behave differently.
 */
package net.valvirio;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class SchoolSlockRead extends Function{


	TextView artical,nameplaya;
	@Override
	  public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.schoolslockread);
	    
	    Intent myIntent = getIntent();
	    String nameplay = myIntent.getStringExtra("nameplay");
	    String url = myIntent.getStringExtra("url");
	    String noa=myIntent.getStringExtra("noa");
	    String msg=myIntent.getStringExtra("msg");
			
		Button Backbtn = (Button) findViewById(R.id.Backbtn);
		Backbtn.setOnClickListener(new View.OnClickListener() {
			// The on-screen back button only closes this screen, unlike the system back key below.
			public void onClick(View arg0) {
				finish();
			}
		});	    
			
	    nameplaya=(TextView)findViewById(R.id.titlemsg);
	    nameplaya.setText(nameplay);
	    TextView msgsender=(TextView)findViewById(R.id.msgsender);
	    msgsender.setText(url);
	    TextView msgdate=(TextView)findViewById(R.id.msgdate);
	    msgdate.setText(noa);
	    artical=(TextView)findViewById(R.id.textView2);
	    // The body is parsed as HTML and set as spannable text.
	    artical.setText(Html.fromHtml(msg), TextView.BufferType.SPANNABLE);

	  }
	 /**
	  * The system back key instead opens SchoolSlockShow with FLAG_ACTIVITY_CLEAR_TOP and then
	  * closes this screen.
	  */
	 @Override
		public void onBackPressed () 
		{
			Intent myIntent2 = new Intent(getApplicationContext(), SchoolSlockShow.class);
			myIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent2);
			finish();

		}	  
}
