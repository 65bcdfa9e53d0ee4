/*
 * Logs in through the login screen as three different users and checks the SchoolHome each one
 * gets. For the first user it checks the welcome name, the class line, the message badge and the
 * per-tile counter badges. It then clicks every tile and records the screen started along with its
 * "id" extra. Users with other groups get other tile sets and targets, as the server's answers
 * decide.
 */
package net.valvirio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** SchoolHome: tiles by group and hidden sections, badges, name, and the screen each tile opens. */
public class HomeTest extends AppTest {


	/**
	 * Reads tile ids straight from the screen's arraylist, in the order the grid adapter shows
	 * them.
	 */
	private static List<String> tiles(SchoolHome home) {
		List<String> ids = new ArrayList<>();
		for (HashMap<String, String> tile : home.arraylist) ids.add(tile.get("id"));
		return ids;
	}

	/** Clicks every tile; returns "tile:Screen[:id extra]" for each. */
	private static List<String> opened(SchoolHome home) {
		GridView grid = home.findViewById(R.id.usage_example_gridview);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each click runs the grid's item listener, and nextStarted then takes the intent that
			// click started, so each pass records only its own tile.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
			Intent in = nextStarted(home);
			// For classes in the app package getShortClassName gives ".SchoolWeb", and dropping
			// the dot leaves "SchoolWeb". "tablem:SchoolTablem:" shows an id extra that is present
			// but empty.
			out.add(home.arraylist.get(i).get("id") + ":" + in.getComponent().getShortClassName().replace(".", "")
					+ (in.hasExtra("id") ? ":" + in.getStringExtra("id") : ""));
		}
		return out;
	}

	@Test
	public void tilesFollowGroupAndHiddenSectionsWithBadgesAndNameAndOpenTheirScreens() {
		SchoolHome student = home("401", "p401");
		assertEquals("أحمد علي", ((TextView) student.findViewById(R.id.Welcomeusr)).getText().toString());
		assertEquals("الصف الأول أ", ((TextView) student.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("3", ((TextView) student.findViewById(R.id.msgcount)).getText().toString());
		GridView grid = student.findViewById(R.id.usage_example_gridview);
		TextView wajb = grid.getAdapter().getView(0, null, grid).findViewById(R.id.msgsdate);
		TextView table = grid.getAdapter().getView(1, null, grid).findViewById(R.id.msgsdate);
		// Visibility and text are joined into one string so a single assertion checks both: a
		// visible badge reading 2.
		assertEquals(View.VISIBLE + "2", wajb.getVisibility() + wajb.getText().toString());
		assertEquals(View.GONE, table.getVisibility());
		assertEquals(Arrays.asList("wajb:SchoolWajbShow", "table:SchoolTablenew", "slock:SchoolSlockShow",
				"gyab:SchoolGyabShow", "plan:SchoolPlanShow", "markq:SchoolMarkqShow", "drjat:SchoolWeb:drjat",
				"mstwoa:SchoolWeb:mostwa", "sjel:SchoolSjel", "tablem:SchoolTablem:", "bills:SchoolWeb:bills"),
				opened(student));

		// User 403 gets the student tiles without drjat and bills.
		assertEquals(Arrays.asList("wajb", "table", "slock", "gyab", "plan", "markq", "mstwoa", "sjel", "tablem"),
				tiles(home("403", "p403")));

		// The admin's tiles start with stat, and several of them open other screens for the same
		// section ids than a student's do.
		assertEquals(Arrays.asList("stat:SchoolWeb:stat", "wajb:SchoolWajbShow", "table:SchoolTablenew",
				"slock:SchoolSlockShow", "gyab:SchoolGyab", "plan:SchoolPlanShow", "markq:SchoolMarkqShow",
				"ask:SchoolAskShow", "sjel:SchoolSjelShow", "tablem:SchoolTablem:", "tamim:SchoolTamem"),
				opened(home("100", "admin100")));
	}
}
