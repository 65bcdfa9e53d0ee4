package net.valvirio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Base of every screen. Reads the stored school address and login before the screen's own code
 * runs, and holds the helpers the screens share: HTTP requests to the portal, sharing, picking a
 * picture and the search and saved-list menu of cat and those lists.
 */
public class Function extends Activity {

	/** Base address of the school's portal, ending in "/"; "" until a school is chosen. */
	public static String urlsite = "";
	/** Civil id of the logged-in user; "" when logged out. */
	public static String Cid = "";
	/** Group of the logged-in user (field 1 of the login reply); "" when logged out. */
	public static String Group = "";
	public static DatabaseHandler dbHelper;

	private static final int PICK_IMAGE_REQUEST = 1;
	ImageView imageView;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new DatabaseHandler(this);
		urlsite = stored("urlapp", 2);
		Cid = stored("loginuser", 2);
		Group = stored("loginuser", 5);
	}

	private static String stored(String name, int column) {
		String value = dbHelper.getdbString(name, column);
		return value == null ? "" : value;
	}

	/** Returns the reply body, or "" when the request fails. */
	public static String GET(String url) {
		return request(url, null);
	}

	/** Posts the pairs form-encoded in UTF-8 (a null value goes as empty) and returns the reply. */
	public static String POST(String url, List<NameValuePair> nvps) {
		StringBuilder body = new StringBuilder();
		try {
			for (NameValuePair pair : nvps) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if (pair.getValue() != null) {
					body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		} catch (Exception e) {
			return "";
		}
		return request(url, body.toString());
	}

	private static String request(String url, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(escape(url)).openConnection();
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Percent-encodes spaces and non-ASCII characters, leaving "%" escapes as they are. */
	private static String escape(String url) throws Exception {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int c = url.codePointAt(i);
			if (c == ' ' || c > 127) {
				for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) {
					out.append(String.format("%%%02X", b & 0xff));
				}
			} else {
				out.append((char) c);
			}
		}
		return out.toString();
	}

	public void share(String text, String title) {
		Intent sharing = new Intent(Intent.ACTION_SEND);
		sharing.setType("text/plain");
		sharing.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(sharing, title));
	}

	/** Asks for a picture; onActivityResult keeps it in bitmap and shows it in imageView. */
	public void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "اختر صورة"), PICK_IMAGE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				imageView.setImageBitmap(bitmap);
			} catch (Exception e) {
			}
		}
	}

	public String getStringImage(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/** Binds the menu row of cat and of the search and saved lists: one button to each; a list
	 * opened from a list replaces it, one opened from cat opens on top of it. */
	public void showmuner() {
		Button search = (Button) findViewById(R.id.btnmenusearch);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openList("search", "البحث");
			}
		});
		Button saved = (Button) findViewById(R.id.btnmenufov);
		saved.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openList("fov", "المحفوظات");
			}
		});
	}

	private void openList(String catid, String namecat) {
		Intent in = new Intent(getApplicationContext(), ShowPlays.class);
		in.putExtra("catid", catid);
		in.putExtra("namecat", namecat);
		startActivity(in);
		if (!(this instanceof cat)) finish();
	}
}
