/*
 * Opens SchoolMyProfile through SchoolHome's logout button and checks its actions against the
 * server's "users" table. Saving sends only the mobile and email, and the password button sends
 * only the new password. Logging out deletes the login row and every counter row and starts
 * SchoolLogin, after which a login with the new password works. Each empty field is refused with
 * its own toast and leaves the stored mobile unchanged.
 */
package net.valvirio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** SchoolMyProfile: the mobile, saving mobile and email, a new password, empty fields, logout. */
public class ProfileTest extends AppTest {

	/**
	 * Each call logs in afresh, so the profile belongs to the given user.
	 */
	private SchoolMyProfile profile(String cid, String pass) {
		SchoolHome home = home(cid, pass);
		home.findViewById(R.id.btnlogout).performClick();
		return start(SchoolMyProfile.class, nextStarted(home));
	}


	private Map<String, String> user(String cid) {
		return server.rows("users").stream().filter(u -> u.get("cid").equals(cid)).findFirst().get();
	}

	@Test
	public void showsMobileSavesAndChangesPasswordThenLogsOutAndLogsInWithIt() {
		SchoolMyProfile screen = profile("200", "t200");
		assertEquals("50000200", ((EditText) screen.findViewById(R.id.mobile)).getText().toString());
		type(screen, R.id.mobile, "51234567");
		type(screen, R.id.emailt, "k@school.example");
		screen.findViewById(R.id.btncontact).performClick();
		idle();
		assertEquals("تم التغير بفضل الله", toast());
		// The password is still t200, which shows that the save button changed only mobile and
		// email.
		assertEquals("51234567 k@school.example t200", user("200").get("mobile") + " " + user("200").get("email") + " " + user("200").get("pass"));

		type(screen, R.id.pass, "new200");
		screen.findViewById(R.id.btnpass).performClick();
		idle();
		assertEquals("تم التغير بفضل الله", toast());
		assertEquals("new200", user("200").get("pass"));

		screen.findViewById(R.id.btnout).performClick();
		idle();
		assertEquals(SchoolLogin.class.getName(), nextStarted(screen).getComponent().getClassName());
		DatabaseHandler db = new DatabaseHandler(screen);
		// Logout must remove the login row and each of these counter rows.
		for (String row : new String[] {"loginuser", "contAln3esa", "slockAln3esa", "gyabAln3esa", "wajbAln3esa",
				"markqAln3esa", "tablemAln3esa"})
			assertEquals(row, 0, db.getContactsCount(row));

		SchoolHome home = home("200", "new200");
		// The login with the new password succeeds, and the badge is fetched anew for this user.
		assertEquals("أ. خالد الراشد", ((TextView) home.findViewById(R.id.Welcomeusr)).getText().toString());
		assertEquals("1", ((TextView) home.findViewById(R.id.msgcount)).getText().toString());
	}

	@Test
	public void eachEmptyFieldIsRefused() {
		SchoolMyProfile screen = profile("401", "p401");
		String[][] cases = {{"", "a@b.c", "", "ادخل رقم جوالك"}, {"5", "", "", "ادخل بريدك"}, {"5", "a@b.c", "", "ادخل الباسورد الجديد"}};
		for (String[] c : cases) {
			type(screen, R.id.mobile, c[0]);
			type(screen, R.id.emailt, c[1]);
			type(screen, R.id.pass, c[2]);
			// The password case goes through btnpass and the others through btncontact, chosen
			// from the expected refusal.
			screen.findViewById(c[3].contains("الباسورد") ? R.id.btnpass : R.id.btncontact).performClick();
			idle();
			assertEquals(c[3], toast());
		}
		// No refused save reached the server.
		assertEquals("50000401", user("401").get("mobile"));
	}
}
