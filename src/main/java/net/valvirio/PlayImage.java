/*
 * Shows one picture screen: it reads the picture URL, title and other details from the starting
 * intent, shows the picture through ImageLoader, and wires four controls. The checkbox adds or
 * removes a RowItem for the title through DatabaseHandler. The share button passes a text made of
 * title, app name and URL to the inherited share method. The download button runs a
 * DownloadVideoFromUrl task that saves the URL's file under an Images folder on external storage.
 */
package net.valvirio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayImage extends Function {

	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	boolean mStartPlayingAfterRetrieve = false;
	/**
	 * These are static, so they belong to the class rather than one screen; each onCreate
	 * overwrites them, and the click handlers read them only when tapped.
	 */
	private static String image, nameplay;
	private static String id, comm, catid = "3", noa;
	TextView nameplaya;
	
	private DatabaseHandler dbHelper;
     ImageLoader imageLoader;
    TextView artical;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play_image);
imageLoader=new ImageLoader(this);
		Intent myintent = getIntent();
		image = myintent.getStringExtra("image");
		catid = myintent.getStringExtra("catid");
		// getStringExtra returns null for an absent key, which would replace the field's default,
		// so "3" is put back here.
		if (catid == null) {
			catid = "3";
		}
		noa = myintent.getStringExtra("noa");
		comm = myintent.getStringExtra("comm");
		nameplay = myintent.getStringExtra("nameplay");

		Button buBack = (Button) findViewById(R.id.Backbtn);
	
		buBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		nameplaya = (TextView) findViewById(R.id.namepage);
		nameplaya.setText(nameplay);

		ImageView imageV = (ImageView) findViewById(R.id.image);

		imageLoader.DisplayImage(image, imageV);

		
		
		dbHelper = new DatabaseHandler(this);
		CheckBox chk = (CheckBox) findViewById(R.id.checkBox1);
		// The box is set before its listener is attached, so starting checked does not call
		// addContact a second time.
		if (dbHelper.getContactsCount(nameplay) > 0) {
			chk.setChecked(true);
		}
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking saves the full seven-field row with an empty url; unchecking passes a
				// three-field row whose third value is stored as comm in RowItem.
				if (buttonView.isChecked()) {
					dbHelper.addContact(new RowItem(id, nameplay, image, comm,
							"", noa, catid));
				} else {
					 
					dbHelper.deleteContact(new RowItem(id, nameplay, image));

				}
			}
		});
		
		 ImageButton shareBtn = (ImageButton) findViewById(R.id.share);
			shareBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// For title T and URL U the text is T, a newline, the app name, then U on its
					// own line.
					share(nameplay+"\n  "+getResources().getString(R.string.app_name)+"   \n "+image, "عنوان المشاركه");
				}
			});
		
			
			ImageButton dowBtn = (ImageButton) findViewById(R.id.download);
			dowBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startDownload(image);
				}
			});
			
	}

	/**
	 * onPreExecute shows a horizontal progress dialog, doInBackground streams the file and returns
	 * the message to show, onProgressUpdate moves the bar, and onPostExecute toasts the message
	 * and closes the dialog.
	 */
	class DownloadVideoFromUrl extends AsyncTask<String, String, String> {
		ProgressDialog mProgressDialog; // Progress Dialog

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(PlayImage.this);
			mProgressDialog.setMessage("جاري تحميل الملف..");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Back closes only the dialog; nothing here cancels the task, so the download goes on.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {
			String r="تم الانتهاء من تحميل الملف";
			File file = null;
			FileOutputStream fileOutput = null;
			HttpURLConnection connection = null;
			try {
				String getUrl = f_url[0];

				final String[] sArray = getUrl.split("/");
				String file_name = sArray[sArray.length - 1];

				File SDCardPath = Environment.getExternalStorageDirectory();

				String vvv = SDCardPath + File.separator + "Images";

				File filePath = new File(vvv);
				filePath.mkdir();

				file = new File(filePath, file_name);
				// A file already there ends the task with the already-exists message and no
				// network request.
				if (file.exists()){
					r="الملف موجود مسبقا";
				}else{
				URL url = new URL(f_url[0]);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("GET");

				connection.connect();

				fileOutput = new FileOutputStream(file);
				int totalSize = connection.getContentLength();
				long downloadedSize = 0;
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				InputStream inputStream = connection.getInputStream();
				// read returns -1 at end of stream; each chunk of up to 1024 bytes publishes the
				// running count and the declared total as strings.
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					publishProgress("" + downloadedSize, "" + totalSize);
				}
				fileOutput.close();}

			} catch (Exception e) {
				// A failed download keeps no partial file, so the next tap downloads it again.
				r="لم يتم تحميل الملف";
				// fileOutput is still null when the failure came before the file was opened, such
				// as a refused connection, so there is nothing to delete.
				if (fileOutput != null) {
					try {
						fileOutput.close();
					} catch (Exception c) {
					}
					file.delete();
				}
			} finally {
				if (connection != null) connection.disconnect();
			}
			
			return r;
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			int a = Integer.parseInt(progress[0]);
			int b = Integer.parseInt(progress[1]);
			// b is -1 when the server sends no length: the bar then only shows activity.
			if (b <= 0) {
				mProgressDialog.setIndeterminate(true);
				return;
			}
			// 100L keeps the product in long: 512000 of 1024000 bytes gives 51200000 / 1024000 =
			// 50 percent.
			int p = (int) (a * 100L / b);
			mProgressDialog.setProgress(p);
		}

		@Override
		protected void onPostExecute(String result) {
			
			Toast.makeText(getBaseContext(), result, Toast.LENGTH_SHORT).show();
			// The screen may be gone (turned or closed), and its window with the dialog.
			if (!isDestroyed()) {
				mProgressDialog.dismiss();
			}
		}
	}

	private void startDownload(String fileUrl) {
		// A new task object is made for each tap, since an AsyncTask instance can run only once.
		new DownloadVideoFromUrl().execute(fileUrl);
	}

}
