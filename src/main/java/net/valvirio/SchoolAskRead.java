/*
 * Shows one item whose text arrives entirely as Intent extras: "nameplay" becomes the title, "url"
 * and "noa" fill the sender and date lines, and "msg" is rendered as HTML. The back key goes to
 * SchoolWajbShow rather than to the previous screen.
 */
package net.valvirio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class SchoolAskRead extends Function {
    TextView nameplaya, artical;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schoolwajbread);
        Intent i = getIntent();
        String nameplay = i.getStringExtra("nameplay");
        String url = i.getStringExtra("url");
        String noa = i.getStringExtra("noa");
        String msg = i.getStringExtra("msg");

        Button Backbtn = (Button) findViewById(R.id.Backbtn);
        Backbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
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
        // msg is parsed as HTML, so its tags become styling instead of visible text.
        artical.setText(Html.fromHtml(msg), TextView.BufferType.SPANNABLE);
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing SchoolWajbShow and closes the activities
     * above it in the task, instead of stacking a new one. finish then closes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(getApplicationContext(), SchoolWajbShow.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
        finish();
    }

}
