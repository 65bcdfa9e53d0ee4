/*
 * Shows one article whose fields all arrive as Intent extras, after Function.onCreate has loaded
 * the stored school address and login. The title goes into a TextView, the picture is fetched
 * through ImageLoader and the body is rendered as HTML. A checkbox keeps the saved list in step
 * with the article: it starts checked when a saved row with the same name exists, adds a full row
 * when checked and deletes by id, name and image when unchecked. Share passes the name, the app
 * name and the image address to Function.share.
 */
package net.valvirio;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Screen for one article passed in by Intent extras: its title, picture and text (HTML), with the
 * checkbox that saves it to or removes it from the saved list, and a share button.
 */
public class PlayArtical extends Function {

	private String id, nameplay, image, comm, catid, noa;
	/**
	 * This class's own handler, separate from Function's static dbHelper; it is set before the
	 * checkbox is read.
	 */
	private DatabaseHandler dbHelper;
	ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs first so that Function fills urlsite, Cid and Group before anything here uses them.
		super.onCreate(savedInstanceState);
		// Android requires requestFeature before setContentView and throws if content has already
		// been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play_artical);
		imageLoader = new ImageLoader(this);
		Intent myintent = getIntent();
		id = myintent.getStringExtra("id");
		catid = myintent.getStringExtra("catid");
		nameplay = myintent.getStringExtra("nameplay");
		image = myintent.getStringExtra("image");
		noa = myintent.getStringExtra("noa");
		comm = myintent.getStringExtra("comm");

		Button buBack = (Button) findViewById(R.id.Backbtn);
		buBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView nameplaya = (TextView) findViewById(R.id.namepage);
		nameplaya.setText(nameplay);
		// DisplayImage starts no load for a null or blank address, so the view then stays empty.
		imageLoader.DisplayImage(image, (ImageView) findViewById(R.id.image));
		TextView artical = (TextView) findViewById(R.id.textView2);
		// A missing extra becomes "" so that fromHtml never receives null.
		artical.setText(Html.fromHtml(comm == null ? "" : comm), TextView.BufferType.SPANNABLE);

		dbHelper = new DatabaseHandler(this);
		CheckBox chk = (CheckBox) findViewById(R.id.checkBox1);
		// The box is checked before the listener is attached, so setting the saved state adds no
		// duplicate row.
		if (dbHelper.getContactsCount(nameplay) > 0) {
			chk.setChecked(true);
		}
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The fifth field is always empty for articles.
					dbHelper.addContact(new RowItem(id, nameplay, image, comm, "", noa, catid));
				} else {
					// The delete row carries only id, name and image.
					dbHelper.deleteContact(new RowItem(id, nameplay, image));
				}
			}
		});

		ImageButton shareBtn = (ImageButton) findViewById(R.id.share);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				share(nameplay + "\n  " + getResources().getString(R.string.app_name) + "   \n " + image, "عنوان المشاركه");
			}
		});
	}
}
