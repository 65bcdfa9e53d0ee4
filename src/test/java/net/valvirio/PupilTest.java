/*
 * Drives the pupil-side screens end to end under Robolectric. Each test logs in as a student or a
 * parent, opens a home tile, and taps rows and buttons. It then checks the list rows, read
 * screens, HTML pages and server rows that result. A screen is reached by clicking a tile or row
 * and starting the activity named in the intent that the click queued. Because of this, each step
 * runs through the same start and nextStarted queue. Paging is exercised by selecting a list's
 * last row and idling, which lets the screen fetch its next page. Some tests hold background loads
 * in a list so they can act before data arrives, and then switch back to direct execution.
 */
package net.valvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The student's (group 8) and parent's (group 9) sections, the timetables and the exam table. */
public class PupilTest extends AppTest {

	/**
	 * Student 412 has one current homework, unread, so the tile badge shows 1. Reading the
	 * homework and returning to the current list must clear the badge to "".
	 */
	@Test
	public void homeworkCurrentArchivePagingReadAndBadge() throws Exception {
		login("412", "p412");
		assertEquals("1", badge("wajb"));
		SchoolWajbShow list = open("wajb");
		ListView rows = list.findViewById(R.id.listView1);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("القسمة", text(row(rows, 0), R.id.cat_name));
		assertEquals("أ. خالد الراشد", text(row(rows, 0), R.id.msgssend));

		// click() drains earlier starts first, so nextStarted(list) returns exactly the read
		// screen that this tap launched.
		click(rows, 0);
		SchoolWajbRead read = open(nextStarted(list));
		assertEquals("القسمة", text(read, R.id.titlemsg));
		assertEquals("2024-09-20", text(read, R.id.msgdate));
		assertTrue(text(read, R.id.textView2).contains("حل تمارين القسمة صفحة 8."));

		// The archive button swaps the same ListView to archived homework in pages of ten. Page
		// one holds 10 rows, and selecting the last row fetches the one that remains, giving 11
		// with the oldest at index 10.
		list.findViewById(R.id.btncontact).performClick();
		idle();
		assertEquals("آرشيف الواجبات", text(list, R.id.titlebar));
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals("المضاعفات", text(row(rows, 0), R.id.cat_name));
		scrollDown(rows);
		assertEquals(11, rows.getAdapter().getCount());
		assertEquals("الكسور", text(row(rows, 10), R.id.cat_name));

		// Back must restore the current list, its title and the archive button. The badge is
		// checked last because opening the read screen above is what marked the homework as seen.
		list.findViewById(R.id.Backbtn).performClick();
		idle();
		assertEquals("الواجبات", text(list, R.id.titlebar).trim());
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("القسمة", text(row(rows, 0), R.id.cat_name));
		assertEquals(View.VISIBLE, list.findViewById(R.id.btncontact).getVisibility());
		assertEquals("", badge("wajb"));
	}

	/**
	 * Notes come newest first in pages of ten, so note 11 heads page one and note 1 is the lone
	 * row fetched by the scroll.
	 */
	@Test
	public void behaviourNotesReadAndUnreadPagingAndOneNote() throws Exception {
		login("412", "p412");
		SchoolSlockShow list = open("slock");
		ListView rows = list.findViewById(R.id.listView1);
		assertEquals(10, rows.getAdapter().getCount());
		View unread = row(rows, 0);
		assertEquals("ملاحظة 11", text(unread, R.id.cat_name));
		assertEquals("2024-09-11", text(unread, R.id.msgsdate));
		scrollDown(rows);
		assertEquals(11, rows.getAdapter().getCount());
		assertEquals("ملاحظة 1", text(row(rows, 10), R.id.cat_name));

		click(rows, 0);
		SchoolSlockRead read = open(nextStarted(list));
		assertEquals("ملاحظة 11", text(read, R.id.titlemsg));
		assertEquals("أ. سعاد الناصر", text(read, R.id.msgsender));
		assertEquals("2024-09-11", text(read, R.id.msgdate));
		assertEquals("ملاحظة رقم 11 عن عمر.", text(read, R.id.textView2).trim());

		// Reopening the list after note 11 was read draws its row with a background colour that
		// differs from the unread row captured before. That colour is how read notes are shown.
		ListView again = ((SchoolSlockShow) open("slock")).findViewById(R.id.listView1);
		View seen = row(again, 0);
		assertEquals("ملاحظة 11", text(seen, R.id.cat_name));
		assertNotEquals(((ColorDrawable) unread.getBackground()).getColor(), ((ColorDrawable) seen.getBackground()).getColor());
	}

	/**
	 * Absences and lates share one list and are told apart by cat_name. After one page fetch, all
	 * 11 rows have distinct dates, so the second page did not repeat rows from the first.
	 */
	@Test
	public void attendanceListsAbsencesAndLatesPageByPage() throws Exception {
		login("412", "p412");
		SchoolGyabShow list = open("gyab");
		ListView rows = list.findViewById(R.id.listView1);
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals("غياب", text(row(rows, 0), R.id.cat_name));
		assertEquals("2024-09-11", text(row(rows, 0), R.id.msgsdate));
		assertEquals("العلوم", text(row(rows, 0), R.id.msgssend));
		assertEquals("تأخير", text(row(rows, 1), R.id.cat_name));
		scrollDown(rows);
		assertEquals(11, rows.getAdapter().getCount());
		HashSet<String> dates = new HashSet<>();
		for (int i = 0; i < 11; i++) dates.add(text(row(rows, i), R.id.msgsdate));
		assertEquals(11, dates.size());
		// A further scroll with no rows left must append nothing, so the count stays 11.
		scrollDown(rows);
		assertEquals(11, rows.getAdapter().getCount());
	}

	/**
	 * The first question has no third option view, so it offers two choices. The answers reach the
	 * server only after the confirm dialog's positive button is pressed.
	 */
	@Test
	public void studentSolvesQuizOnceAfterConfirming() throws Exception {
		login("401", "p401");
		SchoolMarkqShow quizzes = open("markq");
		ListView rows = quizzes.findViewById(R.id.listView1);
		assertEquals("اختبار قصير", text(row(rows, 0), R.id.cat_name));
		click(rows, 0);
		SchoolMarkqRead quiz = open(nextStarted(quizzes));
		assertEquals("اختبار قصير", text(quiz, R.id.titlemsg));
		ListView questions = quiz.findViewById(R.id.listView1);
		assertEquals(3, questions.getAdapter().getCount());
		View two = row(questions, 0);
		assertEquals("الأرض كروية الشكل", text(two, R.id.cat_name));
		assertNull(two.findViewById(R.id.no313));
		two.findViewById(R.id.no321).performClick();
		View three = row(questions, 1);
		assertEquals("5", text(three, R.id.TextView01));
		three.findViewById(R.id.no312).performClick();
		row(questions, 2).findViewById(R.id.no313).performClick();

		quiz.findViewById(R.id.btncontact).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// No answers row exists yet for student 401 and quiz 2, which proves that pressing
		// btncontact alone sends nothing.
		assertTrue(server.rows("answers").stream().noneMatch(a -> a.get("student").equals("401") && a.get("quiz").equals("2")));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Map<String, String> answer = server.rows("answers").stream()
				.filter(a -> a.get("student").equals("401") && a.get("quiz").equals("2")).findFirst().get();
		// Answers are stored as "-question:choice" pairs in list order. Here questions 1, 2 and 3
		// got choices 1, 2 and 3, and the score is 3.
		assertEquals("-1:1-2:2-3:3", answer.get("answers"));
		assertEquals("3", answer.get("score"));
		assertEquals("تم ارسال الحل بفضل الله", toast());

		// After sending, the quiz screen starts the quiz list. Tapping the same quiz there only
		// toasts that it was already solved and starts no screen.
		SchoolMarkqShow solved = open(nextStarted(quiz));
		click(solved.findViewById(R.id.listView1), 0);
		assertEquals("تم حل الاختبار مسبقا", toast().trim());
		assertNull(nextStarted(solved));
	}

	/**
	 * Student 411's quiz archive pages like the other lists, and Back returns to the two current
	 * quizzes.
	 */
	@Test
	public void studentPagesTheArchiveAndALongQuizAndIsToldOfUnansweredOnes() throws Exception {
		login("411", "p411");
		SchoolMarkqShow quizzes = open("markq");
		ListView rows = quizzes.findViewById(R.id.listView1);
		quizzes.findViewById(R.id.btncontact).performClick();
		idle();
		assertEquals(10, rows.getAdapter().getCount());
		scrollDown(rows);
		quizzes.findViewById(R.id.Backbtn).performClick();
		idle();
		assertEquals(2, rows.getAdapter().getCount());
		// Background loads are queued in loads instead of running, so the quiz screen opens with
		// no questions. Cancelling its progress dialog and sending must then be refused with the
		// prompt to answer the questions.
		List<Runnable> loads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		click(rows, 0);
		SchoolMarkqRead quiz = open(nextStarted(quizzes));
		ShadowDialog.getLatestDialog().cancel();
		quiz.findViewById(R.id.btncontact).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("يرجا حل الاساله", toast());
		// Direct execution is restored before the held load runs, so any task that the load starts
		// runs at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		loads.get(0).run();
		idle();
		ListView questions = quiz.findViewById(R.id.listView1);
		row(questions, 0).findViewById(R.id.no312).performClick();
		scrollDown(questions);
		assertEquals(11, questions.getAdapter().getCount());
		row(questions, 10).findViewById(R.id.no312).performClick();
		// With only two of eleven questions answered, the confirm dialog shows the same prompt as
		// a warning, yet its positive button still sends.
		quiz.findViewById(R.id.btncontact).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("يرجا حل الاساله", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Unanswered questions keep an empty choice. Of questions 4 to 14, only 4 and 14 carry
		// choice 2, and question 14 is row 10, which the page fetch loaded.
		assertEquals("-4:2-5:-6:-7:-8:-9:-10:-11:-12:-13:-14:2", server.rows("answers").stream()
				.filter(a -> a.get("student").equals("411")).findFirst().get().get("answers"));
	}

	/**
	 * The follow-up page for the tapped subject shows only that subject's entries, so the other
	 * subject's name must be absent from the HTML.
	 */
	@Test
	public void followUpRecordRowOpensItsPage() throws Exception {
		login("401", "p401");
		SchoolSjel list = open("sjel");
		ListView rows = list.findViewById(R.id.listView1);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("الرياضيات", text(row(rows, 0), R.id.cat_name));
		assertTrue(text(row(rows, 0), R.id.msgssend).contains("الاختبار 15"));
		click(rows, 0);
		SchoolWeb page = open(nextStarted(list));
		assertEquals("عرض متابعة الرياضيات", text(page, R.id.titlebar));
		String html = web(page);
		assertTrue(html.contains("أحمد علي") && html.contains("لم يحل الواجب") && html.contains("15"));
		assertFalse(html.contains("العلوم"));
	}

	/**
	 * The grid has 9 rows of 6 columns, 54 cells in all. Row 0 holds the day names, with Sunday at
	 * column 4 and Thursday at column 0, and column 5 holds the period numbers 1 to 8.
	 */
	@Test
	public void timetablesFillTheirCellsAndMarkToday() throws Exception {
		login("401", "p401");
		SchoolTablenew grid = open("table");
		GridView cells = grid.findViewById(R.id.usage_example_gridview);
		assertEquals(54, cells.getAdapter().getCount());
		assertEquals("الاحد", text(row(cells, 4), R.id.msgsdate));
		assertEquals("الخميس", text(row(cells, 0), R.id.msgsdate));
		assertEquals("1", text(row(cells, 11), R.id.msgsdate));
		assertEquals("8", text(row(cells, 53), R.id.msgsdate));
		List<Map<String, String>> lessons = new ArrayList<>();
		for (Map<String, String> x : server.rows("timetable")) if (x.get("class").equals("1")) lessons.add(x);
		for (Map<String, String> x : lessons) {
			// The code's second and third characters give day d and period p, and the cell index
			// is 6 * p + 4 - d. For example, digits 1 and 2 land at 6 * 2 + 4 - 1 = 15.
			int d = x.get("code").charAt(1) - '0', p = x.get("code").charAt(2) - '0';
			assertEquals(subject(x), text(row(cells, 6 * p + 4 - d), R.id.msgsdate));
		}
		// Cell 28 is period 4 on day 0, where class 1 has no lesson, so it shows a single space.
		assertEquals(" ", text(row(cells, 28), R.id.msgsdate));

		// SchoolTable names its views table and LinearLayout followed by the day and period
		// digits, so the views are resolved by name. A cell counts as marked when its background
		// is not a plain ColorDrawable, and only cells whose day digit is today must be marked.
		SchoolTable table = start(SchoolTable.class);
		// DAY_OF_WEEK counts Sunday as 1, so subtracting 1 aligns it with day digit 0 in the
		// lesson codes.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		for (Map<String, String> x : lessons) {
			String cell = x.get("code").substring(1);
			assertEquals(subject(x), text(table, id("table" + cell)));
			boolean marked = !(table.findViewById(id("LinearLayout" + cell)).getBackground() instanceof ColorDrawable);
			assertEquals(cell, cell.charAt(0) - '0' == today, marked);
		}
		assertEquals("", text(table, R.id.table04));

		// Leaving while the timetable still loads takes its dialog away with the screen.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		Robolectric.buildActivity(SchoolTablenew.class).setup().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Robolectric.buildActivity(SchoolTable.class).setup().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The current exam table has two entries and the archive has one. Tapping row 0 opens nothing,
	 * while row 1 opens another SchoolTablem that lists that exam period's subjects.
	 */
	@Test
	public void examTableArchiveBackAndOneEntry() throws Exception {
		login("401", "p401");
		SchoolTablem exams = open("tablem");
		ListView rows = exams.findViewById(R.id.listView1);
		assertEquals("جدول الاختبارات", text(exams, R.id.titlebar));
		assertEquals("جدول الاختبارات - الصف الأول أ", text(exams, R.id.textView3));
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("اختبار قصير رياضيات", text(row(rows, 0), R.id.msgsdate));
		assertEquals("2024-09-26", text(row(rows, 0), R.id.msgssend));

		exams.findViewById(R.id.btncontact).performClick();
		idle();
		assertEquals("آرشيف جدول الاختبارات", text(exams, R.id.titlebar));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("اختبار تشخيصي", text(row(rows, 0), R.id.msgsdate));
		exams.findViewById(R.id.Backbtn).performClick();
		idle();
		assertEquals("جدول الاختبارات", text(exams, R.id.titlebar));
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, exams.findViewById(R.id.btncontact).getVisibility());

		click(rows, 0);
		assertNull(nextStarted(exams));
		click(rows, 1);
		SchoolTablem entry = open(nextStarted(exams));
		ListView entries = entry.findViewById(R.id.listView1);
		assertEquals("اختبارات منتصف الفصل", text(entry, R.id.textView3));
		assertEquals(2, entries.getAdapter().getCount());
		assertEquals("الرياضيات", text(row(entries, 0), R.id.msgsdate));
		assertEquals("العلوم", text(row(entries, 1), R.id.msgsdate));
	}

	/**
	 * Each pages entry holds a tile id, the expected title bar text, and two fragments that must
	 * both appear in the loaded HTML. The tile id doubles as the assertion message, so a failure
	 * names the page.
	 */
	@Test
	public void gradesLevelFeesPagesAndAskReadShowTheirData() throws Exception {
		login("401", "p401");
		String[][] pages = {{"drjat", "الدرجات", "درجات أحمد علي", "18 من 20"},
				{"mstwoa", "المستوى التحصيلي", "المستوى التحصيلي أحمد علي", "جيد جدا"},
				{"bills", "رسوم التسجيل", "رسوم أحمد علي", "<td>55</td>"}};
		for (String[] p : pages) {
			SchoolWeb web = open(p[0]);
			assertEquals(p[1], text(web, R.id.titlebar));
			assertTrue(p[0], web(web).contains(p[2]) && web(web).contains(p[3]));
		}

		// SchoolAskRead is started directly with the extras it reads. The msg extra is HTML, and
		// the body view must show it as plain text with the tags removed.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SchoolAskRead.class);
		String[][] extras = {{"id", "2"}, {"nameplay", "ناتج 2 + 3"}, {"comm", "4"}, {"image", "3"},
				{"url", "أ. خالد الراشد"}, {"noa", "2024-09-05"}, {"msg", "<p>الجواب <b>5</b></p>"}};
		for (String[] e : extras) in.putExtra(e[0], e[1]);
		SchoolAskRead ask = start(SchoolAskRead.class, in);
		assertEquals("ناتج 2 + 3", text(ask, R.id.titlemsg));
		assertEquals("أ. خالد الراشد", text(ask, R.id.msgsender));
		assertEquals("2024-09-05", text(ask, R.id.msgdate));
		assertEquals("الجواب 5", text(ask, R.id.textView2).trim());
	}

	/**
	 * Parent 500 sees the child's homework, notes, absences and grades. A quiz tap only toasts
	 * that quizzes cannot be solved for a child, and it starts nothing.
	 */
	@Test
	public void parentSeesTheChildsDataAndCannotSolveQuizzes() throws Exception {
		login("500", "p500");
		ListView homework = ((SchoolWajbShow) open("wajb")).findViewById(R.id.listView1);
		assertEquals(3, homework.getAdapter().getCount());
		assertEquals("جدول الضرب", text(row(homework, 0), R.id.cat_name));
		ListView notes = ((SchoolSlockShow) open("slock")).findViewById(R.id.listView1);
		assertEquals("تأخر في التسليم", text(row(notes, 0), R.id.cat_name));
		assertEquals(2, notes.getAdapter().getCount());
		ListView absences = ((SchoolGyabShow) open("gyab")).findViewById(R.id.listView1);
		assertEquals(2, absences.getAdapter().getCount());
		assertEquals("تأخير", text(row(absences, 0), R.id.cat_name));
		assertEquals("غياب", text(row(absences, 1), R.id.cat_name));
		assertTrue(web(open("drjat")).contains("درجات أحمد علي"));

		SchoolMarkqShow quizzes = open("markq");
		click(quizzes.findViewById(R.id.listView1), 0);
		assertEquals("خطأ لايمكن حل الواجب عن ابنك", toast());
		assertNull(nextStarted(quizzes));
	}

	/** Opens the home screen and returns what a tap on the tile of that id starts. */
	private Intent tile(String id) {
		// A tile's index in arraylist is the position clicked in listview, so the click starts
		// whatever that tile opens.
		SchoolHome home = start(SchoolHome.class);
		for (int i = 0; i < home.arraylist.size(); i++) if (home.arraylist.get(i).get("id").equals(id)) click(home.listview, i);
		return nextStarted(home);
	}

	/** The badge on a home tile, "" when hidden. */
	private String badge(String id) {
		// Reads the msgsdate view of the tile's row. If no tile has the id, an AssertionError
		// naming it is thrown, so a missing tile fails instead of reading as a hidden badge.
		SchoolHome home = start(SchoolHome.class);
		for (int i = 0; i < home.arraylist.size(); i++) if (home.arraylist.get(i).get("id").equals(id)) {
			View b = row(home.listview, i).findViewById(R.id.msgsdate);
			return b.getVisibility() == View.VISIBLE ? ((TextView) b).getText().toString() : "";
		}
		throw new AssertionError(id);
	}

	private <T extends Activity> T open(String tile) throws Exception {
		// Goes from tile id to started screen by feeding the tile's intent to open(Intent).
		return open(tile(tile));
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Intent in) throws Exception {
		// Loads the activity class named by the intent's component and starts it with that same
		// intent, so its extras arrive. The cast to T is unchecked and fails at the caller's
		// assignment if the screen is of another type.
		return start((Class<T>) Class.forName(in.getComponent().getClassName()), in);
	}


	/** Taps a row; what was started before is dropped, so nextStarted() tells what the tap started. */
	private static void click(AdapterView<?> list, int pos) {
		while (nextStarted((Activity) list.getContext()) != null) ;
		// performItemClick is given the row's view as well as its position, and idle lets work
		// queued by the click finish before any assertion.
		list.performItemClick(row(list, pos), pos, 0);
		idle();
	}

	private static void scrollDown(ListView list) {
		// Selecting the last row scrolls the list to its end, which the list screens take as the
		// cue to fetch their next page. Idling lets that fetch and the adapter update finish.
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
	}



	private static String web(Activity a) {
		// These screens render their HTML in a WebView with id listView1, and the shadow returns
		// the data of the last loadDataWithBaseURL call.
		return shadowOf((WebView) a.findViewById(R.id.listView1)).getLastLoadDataWithBaseURL().data;
	}

	private String subject(Map<String, String> lesson) {
		// Finds the subjects row whose id equals the lesson's subject field and returns its name;
		// get() throws if no row matches.
		return server.rows("subjects").stream().filter(s -> s.get("id").equals(lesson.get("subject"))).findFirst().get().get("name");
	}

	private static int id(String name) {
		// Resolves a view id from its name at run time, because SchoolTable's cell ids are built
		// from the lesson codes.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "net.valvirio");
	}
}
