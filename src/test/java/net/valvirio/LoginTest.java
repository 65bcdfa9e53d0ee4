/*
 * Drives logins through SchoolLogin against the server. Empty fields, an unknown id and a wrong
 * password are refused without starting a screen or storing a login row. A right login stores the
 * login and counter rows and starts SchoolHome, and a later login screen skips straight to
 * SchoolHome. Also checks that cat shows a freshly fetched badge, and that SchoolHome and a list
 * screen clear the stored login when the server does not know the civil id.
 */
package net.valvirio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Login, the session refresh on cat and SchoolHome, and errorlogin. */
public class LoginTest extends AppTest {

	/**
	 * Opens a new handler on the application context, which reads the same database the screens
	 * write.
	 */
	private static DatabaseHandler db() {
		return new DatabaseHandler(RuntimeEnvironment.getApplication());
	}

	@Test
	public void loginRefusesEmptyFieldsAndReportsWrongIdOrPassword() {
		chooseSchool();
		SchoolLogin screen = start(SchoolLogin.class);
		TextView error = screen.findViewById(R.id.errorlogin);
		String[][] cases = {{"", "x", "ادخل اليوزر"}, {"200", "", "ادخل الباسورد"},
				{"999", "x", "الرقم المدني غير موجود"}, {"200", "x", "الباسورد غير صحيح"},
				{"201", "x", "الباسورد  هو 1234   الافتراضي"}};
		for (String[] c : cases) {
			type(screen, R.id.search, c[0]);
			type(screen, R.id.pass, c[1]);
			screen.findViewById(R.id.btnsearch).performClick();
			idle();
			// Some refusals appear in the errorlogin view and others as a toast. A case passes if
			// the view is visible with the expected text, or, when it is hidden, if the latest
			// toast has it.
			assertEquals(c[2], error.getVisibility() == View.VISIBLE ? error.getText().toString() : toast());
		}
		// No case started any screen, and no login row was stored.
		assertEquals(null, nextStarted(screen));
		assertEquals(0, db().getContactsCount("loginuser"));
	}

	@Test
	public void rightLoginStoresLoginAndCountersAndOpensHomeThenGoesStraightOn() {
		chooseSchool();
		SchoolLogin screen = start(SchoolLogin.class);
		type(screen, R.id.search, "401");
		type(screen, R.id.pass, "p401");
		screen.findViewById(R.id.btnsearch).performClick();
		idle();
		assertEquals(SchoolHome.class.getName(), nextStarted(screen).getComponent().getClassName());
		DatabaseHandler db = db();
		assertEquals("401", db.getdbString("loginuser", 2));
		// Column 5 of loginuser is the group, which Function reads into Group.
		assertEquals("8", db.getdbString("loginuser", 5));
		assertEquals("أحمد علي", db.getdbString("infoAln3esa", 2));
		// Column 5 of each counter row holds a number; here 3 unread messages and 1 behaviour
		// note.
		assertEquals(3, db.getBookcomm("contAln3esa", 5));
		assertEquals(1, db.getBookcomm("slockAln3esa", 5));

		SchoolLogin again = start(SchoolLogin.class);
		assertEquals("تم تسجيل الدخول مسبقا", toast());
		assertEquals(SchoolHome.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void catShowsFreshBadgeAndUnknownSessionLogsOut() {
		login("401", "p401");
		DatabaseHandler db = db();
		// Zeroes the stored message counter, so the 11 on the badge can only come from cat's own
		// fetch.
		db.updateNat("contAln3esa", "0", "no3");
		cat main = start(cat.class);
		TextView badge = main.findViewById(R.id.msgcount);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("11", badge.getText().toString()); // 3 unread messages and the other counters

		// the portal no longer knows the stored civil id: SchoolHome's refresh gets "0"
		db.updateNat("loginuser", "999", "image");
		SchoolHome home = start(SchoolHome.class);
		// SchoolHome sends the user back to login and deletes the login row.
		assertEquals(SchoolLogin.class.getName(), nextStarted(home).getComponent().getClassName());
		assertEquals(0, db.getContactsCount("loginuser"));

		// a list screen answered "errorlogin" clears the login too
		db.addContact(new RowItem("loginuser", "999", "x", "8"));
		SchoolMsgs msgs = start(SchoolMsgs.class);
		Intent next = nextStarted(msgs);
		assertEquals(SchoolLogin.class.getName(), next.getComponent().getClassName());
		assertEquals(0, db.getContactsCount("loginuser"));
	}
}
