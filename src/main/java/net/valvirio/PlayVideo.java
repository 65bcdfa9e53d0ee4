/*
 * Plays one video screen: it reads a video URL, title and other details from the starting intent
 * and streams the URL in a VideoView with a MediaController. The checkbox adds or removes a
 * RowItem for the title through DatabaseHandler. The share button passes title, app name and URL
 * to the inherited share method. The download button runs a DownloadVideoFromUrl task that saves
 * the file under a Video folder on external storage and reports the outcome in a toast.
 */
package net.valvirio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayVideo extends Function {

	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private VideoView vView;
	boolean mStartPlayingAfterRetrieve = false;
	/**
	 * Static, so each onCreate replaces the values for the whole class; the listeners below read
	 * them only when tapped.
	 */
	private static String image, nameplay;
	private static String id, comm, catid = "3", noa;
	
	private DatabaseHandler dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play_video); 

		Button buBack = (Button) findViewById(R.id.Backbtn);
		buBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});

		
		Intent myintent = getIntent();
		image = myintent.getStringExtra("image");
		catid = myintent.getStringExtra("catid");
		// An absent extra comes back as null, so the default "3" is restored here.
		if (catid == null) {
			catid = "3";
		}
		noa = myintent.getStringExtra("noa");
		comm = myintent.getStringExtra("comm");
		nameplay = myintent.getStringExtra("nameplay");

		vView = (VideoView) findViewById(R.id.vview);
				
		vView.requestFocus();
		// The video URL travels in the "image" extra; start() is called at once, and VideoView
		// begins playing when the stream is ready.
		vView.setVideoURI(Uri.parse(image));
		vView.setMediaController(new MediaController(this));
		
		vView.start();
		
		dbHelper = new DatabaseHandler(this);
		CheckBox chk = (CheckBox)findViewById(R.id.checkBox1);
		// The initial state is set before the listener exists, so it does not add a row again.
		if (dbHelper.getContactsCount(nameplay)>0)
		{ chk.setChecked(true);}
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.isChecked()) {
				// Unchecking builds a three-argument RowItem whose third value, the URL, is stored
				// as comm.
				dbHelper.addContact(new RowItem(id, nameplay, image,comm,"",noa,catid));}else{
					 dbHelper.deleteContact(new RowItem(id, nameplay, image));
				}
			}
		});
		
		 ImageButton shareBtn = (ImageButton) findViewById(R.id.share);
			shareBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The shared text is the title, a newline, the app name, then the URL on its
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
	 * Same steps as in PlayImage: dialog on the UI thread, bytes copied on a background thread,
	 * the chosen message toasted at the end.
	 */
	class DownloadVideoFromUrl extends AsyncTask<String, String, String> {
		ProgressDialog mProgressDialog; // Progress Dialog

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(PlayVideo.this);
			mProgressDialog.setMessage("جاري تحميل الملف..");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {
			// r stays the success message unless the already-exists or failure path replaces it.
			String r="تم الانتهاء من تحميل الملف";
			File file = null;
			FileOutputStream fileOutput = null;
			HttpURLConnection connection = null;
			try {
				String getUrl = f_url[0];

				final String[] sArray = getUrl.split("/");
				String file_name = sArray[sArray.length - 1];

				File SDCardPath = Environment.getExternalStorageDirectory();

				String vvv = SDCardPath + File.separator + "Video";

				File filePath = new File(vvv);
				// mkdir makes only the last folder and its result is ignored; an existing folder
				// is fine.
				filePath.mkdir();

				file = new File(filePath, file_name);
				// While an earlier download is still writing, its file already exists, so a second
				// tap gets the already-exists message.
				if (file.exists()){
					r="الملف موجود مسبقا";
				}else{
				URL url = new URL(f_url[0]);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("GET");

				connection.connect();

				fileOutput = new FileOutputStream(file);
				// getContentLength gives -1 when the server sends no length.
				int totalSize = connection.getContentLength();
				long downloadedSize = 0;
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				InputStream inputStream = connection.getInputStream();
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					publishProgress("" + downloadedSize, "" + totalSize);
				}
				fileOutput.close();}

			} catch (Exception e) {
				// A failed download keeps no partial file, so the next tap downloads it again.
				r="لم يتم تحميل الملف";
				if (fileOutput != null) {
					try {
						fileOutput.close();
					} catch (Exception c) {
					}
					// Deleting the part-written file makes the exists check below fail next time,
					// so the download is tried again.
					file.delete();
				}
			} finally {
				// Runs on every path; on the already-exists path connection is still null.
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
			// With 300000 of 1200000 bytes: 300000 * 100 / 1200000 = 25 percent.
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
		// Each tap creates a new task object because an AsyncTask runs only once.
		new DownloadVideoFromUrl().execute(fileUrl);
	}
}
