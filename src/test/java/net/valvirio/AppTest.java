package net.valvirio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

/**
 * Base of the tests: a fresh stand-in school server on a free port for each test, reached
 * directly on loopback and, for the app's fixed hosts, through the JVM proxy setting. AsyncTasks
 * run when executed; idle() delivers their results on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected SchoolServer server;

	@Before
	public void startServer() throws Exception {
		server = SchoolServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected String base() {
		return "http://127.0.0.1:" + server.port() + "/";
	}

	/** Stores the stand-in as the chosen school, as the settings dialog does. */
	protected void chooseSchool() {
		new DatabaseHandler(RuntimeEnvironment.getApplication())
				.addContact(new RowItem("urlapp", base(), "", ""));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Chooses the stand-in and logs in through the login screen as a user does. */
	protected void login(String cid, String pass) {
		chooseSchool();
		SchoolLogin screen = start(SchoolLogin.class);
		type(screen, R.id.search, cid);
		type(screen, R.id.pass, pass);
		screen.findViewById(R.id.btnsearch).performClick();
		idle();
	}

	/** Logs in afresh and opens the home screen that the login starts. */
	protected SchoolHome home(String cid, String pass) {
		new DatabaseHandler(RuntimeEnvironment.getApplication()).deleteTitle("loginuser");
		login(cid, pass);
		return start(SchoolHome.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	protected static View row(AdapterView<?> list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static Intent nextStarted(Activity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
