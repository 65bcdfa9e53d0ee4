/*
 * Drives the teacher and staff screens end to end under Robolectric, mostly as teacher 200, and
 * checks toasts, list rows, HTML pages and the rows stored on server. A screen is opened by
 * clicking a home tile or button, reading the intent that the click queued, and starting that
 * activity with follow. Each action idles afterwards so that loads and posts finish before any
 * assertion. Form screens are checked by pressing send with each required field still empty,
 * reading the refusing toast, filling that field, and pressing again. refused() plants a stored
 * login that the portal rejects, to check that screens open the login screen early without
 * breaking their buttons.
 */
package net.valvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The teacher and staff sections, driven as a teacher (200) unless said. */
public class TeacherTest extends AppTest {

	/**
	 * The add form checks its fields in order: title, then body, then class, and each missing
	 * field toasts its own prompt. The class spinner has 3 entries, and position 2 is stored as
	 * class "2".
	 */
	@Test
	public void homeworkAddRefusesThenPostsWithPictureAndShowSwitchesToArchive() throws Exception {
		login("200", "t200");
		SchoolWajbShow show = tile("wajb");
		assertTrue(rows(show).contains("طرح الأعداد"));
		click(show, R.id.btnwajbadd);
		SchoolWajbAdd add = follow(nextStarted(show));
		Spinner classes = add.findViewById(R.id.spinner1);
		assertEquals(3, classes.getCount());
		click(add, R.id.btncontact);
		assertEquals("ادخل عنوان الرسالة", toast());
		type(add, R.id.titlemsg, "تمارين الضرب");
		click(add, R.id.btncontact);
		assertEquals("ادخل رسالتك", toast());
		type(add, R.id.commmsg, "حل صفحة 30");
		click(add, R.id.btncontact);
		assertEquals("يرجا اختيار الصف", toast());

		// The picture button starts a chooser for a result. The test answers it with a real 8 by 8
		// PNG in a temp file, so the screen has an image to read, and the stored row's image must
		// then be non-empty.
		click(add, R.id.buttonLoadPicture);
		Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
		File png = File.createTempFile("pic", ".png");
		png.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		select(add, R.id.spinner1, 2);
		click(add, R.id.btncontact);
		assertEquals("تم إضافة الواجب بفضل الله", toast());
		Map<String, String> stored = last("wajb");
		assertEquals("2", stored.get("class"));
		assertEquals("تمارين الضرب", stored.get("title"));
		assertTrue(stored.get("body").contains("حل صفحة 30") && !stored.get("image").isEmpty());

		// Reopened, the list shows the new homework first and the archive holds only the older
		// one. Back restores the current list, and a second Back starts the home screen.
		show = tile("wajb");
		assertEquals("تمارين الضرب", rows(show).get(0));
		click(show, R.id.btncontact);
		assertEquals("آرشيف الواجبات", text(show, R.id.titlebar));
		assertEquals(List.of("جمع الأعداد"), rows(show));
		click(show, R.id.Backbtn);
		assertEquals(View.VISIBLE, show.findViewById(R.id.btncontact).getVisibility());
		assertEquals("تمارين الضرب", rows(show).get(0));
		click(show, R.id.Backbtn);
		assertEquals(SchoolHome.class.getName(), nextStarted(show).getComponent().getClassName());
	}

	/**
	 * The refused login leaves the class spinner unfilled, so even with title and body typed, send
	 * must stop at the class prompt.
	 */
	@Test
	public void homeworkAddAfterARefusedSessionAsksForAClass() throws Exception {
		SchoolWajbAdd add = refused(new Intent(RuntimeEnvironment.getApplication(), SchoolWajbAdd.class));
		type(add, R.id.titlemsg, "تمارين الضرب");
		type(add, R.id.commmsg, "حل صفحة 30");
		click(add, R.id.btncontact);
		assertEquals("يرجا اختيار الصف", toast());
	}

	/**
	 * Users 100, 102 and 300 see the homework list, but neither the add button nor the archive
	 * button.
	 */
	@Test
	public void homeworkHasNeitherAddNorArchiveForGroups126() throws Exception {
		for (String[] user : new String[][] {{"100", "admin100"}, {"102", "admin102"}, {"300", "s300"}}) {
			loginAs(user[0], user[1]);
			SchoolWajbShow show = tile("wajb");
			assertEquals(View.GONE, show.findViewById(R.id.btnwajbadd).getVisibility());
			assertEquals(View.GONE, show.findViewById(R.id.btncontact).getVisibility());
		}
	}

	/**
	 * Picking a class shows the student spinner, with 4 entries for class 1. Send refuses until a
	 * student is picked, and position 2 is stored as student 402.
	 */
	@Test
	public void behaviourNoteNeedsClassAndStudentThenPosts() throws Exception {
		login("200", "t200");
		SchoolSlockShow show = tile("slock");
		click(show, R.id.btnwajbadd);
		SchoolSlockAdd add = follow(nextStarted(show));
		type(add, R.id.titlemsg, "مشاركة");
		type(add, R.id.commmsg, "أحسنت");
		click(add, R.id.btncontact);
		assertEquals("يرجا اختيار الطالب", toast());
		select(add, R.id.spinner1, 1);
		Spinner students = add.findViewById(R.id.Spinner01);
		assertEquals(View.VISIBLE, students.getVisibility());
		assertEquals(4, students.getCount());
		click(add, R.id.btncontact);
		assertEquals("يرجا اختيار الطالب", toast());
		select(add, R.id.Spinner01, 2);
		click(add, R.id.btncontact);
		assertEquals("تم ارسال الرسالة ، سوف يتم الرد في اقرب وقت وشكرا", toast());
		Map<String, String> note = last("slock");
		assertEquals("402", note.get("student"));
		assertEquals("مشاركة", note.get("title"));
	}

	/**
	 * With no period chosen, send toasts a prompt. Position 2 is a period not yet taken, so it
	 * opens the taking screen with id 2-2-1.
	 */
	@Test
	public void attendanceTakesUntakenPeriodAndEditsTakenOne() throws Exception {
		login("200", "t200");
		SchoolGyab gyab = tile("gyab");
		click(gyab, R.id.btncontact);
		assertEquals("اختر الحصة", toast());
		Spinner periods = gyab.findViewById(R.id.spinner1);
		assertEquals(3, periods.getCount());
		select(gyab, R.id.spinner1, 2);
		click(gyab, R.id.btncontact);
		SchoolGyabAdd add = follow(nextStarted(gyab));
		assertEquals("2-2-1", add.getIntent().getStringExtra("id"));
		ListView list = add.findViewById(R.id.listView1);
		assertEquals(3, list.getChildCount());
		// A row's three checkboxes stand for three statuses. As the expected marks for students
		// 411, 412 and 413 show, checkBox1 is stored as 1, CheckBox01 as 3 and CheckBox02 as 6.
		list.getChildAt(0).findViewById(R.id.checkBox1).performClick();
		list.getChildAt(1).findViewById(R.id.CheckBox01).performClick();
		list.getChildAt(2).findViewById(R.id.CheckBox02).performClick();
		click(add, R.id.btncontact);
		confirm();
		// After confirming, the screen starts home with EXIT "ok". The last three attend rows are
		// this period's marks, and period row 1 is flagged as taken.
		Intent home = nextStarted(add);
		assertEquals(SchoolHome.class.getName(), home.getComponent().getClassName());
		assertEquals("ok", home.getStringExtra("EXIT"));
		List<Map<String, String>> attend = server.rows("attend");
		assertEquals("2-2-1 411 1|2-2-1 412 3|2-2-1 413 6", marks(attend.subList(attend.size() - 3, attend.size())));
		assertEquals("1", server.rows("periods").get(1).get("taken"));

		// Position 1 is a period already taken, so it opens an HTML report. The report's edit
		// button opens the taking screen with each student's stored status ticked.
		gyab = tile("gyab");
		select(gyab, R.id.spinner1, 1);
		click(gyab, R.id.btncontact);
		SchoolWeb web = follow(nextStarted(gyab));
		assertTrue(page(web).contains("يوسف حسن</td><td>متأخر"));
		assertEquals(View.VISIBLE, web.findViewById(R.id.btnweb).getVisibility());
		click(web, R.id.btnweb);
		add = follow(nextStarted(web));
		list = add.findViewById(R.id.listView1);
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.CheckBox01)).isChecked());
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkBox1)).isChecked());
		assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.CheckBox01)).isChecked());
	}

	@Test
	public void attendanceButtonAfterAnExpiredLoginAsksForAPeriod() throws Exception {
		SchoolGyab gyab = refused(new Intent(RuntimeEnvironment.getApplication(), SchoolGyab.class));
		click(gyab, R.id.btncontact);
		assertEquals("اختر الحصة", toast());
	}

	/**
	 * The first load is held, so a send before any rows exist must be refused with the prompt to
	 * mark a student.
	 */
	@Test
	public void attendanceKeepsARedrawnMarkAndSurvivesAnEarlyOrFailedSend() throws Exception {
		login("200", "t200");
		List<Runnable> loads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		SchoolGyabAdd add = start(SchoolGyabAdd.class, new Intent(RuntimeEnvironment.getApplication(), SchoolGyabAdd.class)
				.putExtra("id", "2-2-1").putExtra("name", "الحصة الثانية"));
		ShadowDialog.getLatestDialog().cancel();
		click(add, R.id.btncontact);
		confirm();
		assertEquals("يرحا وضع غياب او تاخير لاي طالب", toast());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		loads.get(0).run();
		idle();
		ListView list = add.findViewById(R.id.listView1);
		list.getChildAt(0).findViewById(R.id.checkBox1).performClick();
		// The tick must still show when row 0 is redrawn through the adapter rather than read from
		// the clicked view.
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.checkBox1)).isChecked());
		// With the server stopped, the confirm dialog still counts one absence, the send fails
		// with its toast, and a later send gets the same prompt as an empty list.
		server.stop();
		click(add, R.id.btncontact);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("الغياب : 1"));
		confirm();
		assertEquals("لم يتم اضافة الغياب", toast().trim());
		click(add, R.id.btncontact);
		confirm();
		assertEquals("يرحا وضع غياب او تاخير لاي طالب", toast());
	}

	/**
	 * Class 2 has more than ten questions: page one shows 10, and selecting row 9 fetches the
	 * eleventh. Class 1 lists its three questions.
	 */
	@Test
	public void questionBankPagesAndAddsEachTypeRefusingEmptyFields() throws Exception {
		login("200", "t200");
		SchoolAskShow show = tile("ask");
		select(show, R.id.spinner1, 2);
		ListView list = show.findViewById(R.id.listView1);
		assertEquals(10, list.getAdapter().getCount());
		list.setSelection(9);
		idle();
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("ناتج 10 ÷ 2", rows(show).get(10));
		select(show, R.id.spinner1, 1);
		assertEquals(List.of("ناتج 3 × 3", "ناتج 2 + 3", "الأرض كروية الشكل"), rows(show));

		click(show, R.id.btnwajbadd);
		SchoolAskAdd add = follow(nextStarted(show));
		click(add, R.id.btncontact);
		// Validation runs in order: question text, then mark, then class.
		assertEquals("ادخل  السؤال", toast());
		type(add, R.id.titlemsg, "كم ضلعا للمثلث");
		click(add, R.id.btncontact);
		assertEquals("ادخل درجة السؤال", toast());
		type(add, R.id.commmsg, "2");
		click(add, R.id.btncontact);
		assertEquals("يرجا اختيار الصف", toast());
		// Each pair is a type button and the button that picks the right answer, with 0 where the
		// type has none. Type no31 also takes three choices, and no33 takes a typed answer.
		int[][] types = {{R.id.no31, R.id.no312}, {R.id.no32, R.id.no321}, {R.id.no33, 0}, {R.id.no34, 0}};
		for (int[] t : types) {
			type(add, R.id.titlemsg, "كم ضلعا للمثلث");
			type(add, R.id.commmsg, "2");
			click(add, t[0]);
			if (t[0] == R.id.no31) {
				type(add, R.id.editno311, "2");
				type(add, R.id.editno312, "3");
				type(add, R.id.editno313, "4");
			}
			if (t[0] == R.id.no33) type(add, R.id.editno33, "ثلاثة");
			if (t[1] != 0) click(add, t[1]);
			select(add, R.id.spinner1, 1);
			click(add, R.id.btncontact);
			assertEquals("تم إضافة السؤال بفضل الله", toast());
		}
		List<Map<String, String>> asks = server.rows("asks");
		String got = "";
		// Each stored question is flattened as class, type, right, c1 to c4 and mark, with empty
		// fields adding nothing. So "1122342" reads class 1, type 1, right 2, choices 2, 3 and 4,
		// and mark 2.
		for (Map<String, String> a : asks.subList(asks.size() - 4, asks.size()))
			got += a.get("class") + a.get("type") + a.get("right") + a.get("c1") + a.get("c2") + a.get("c3") + a.get("c4") + a.get("mark") + "|";
		assertEquals("1122342|1212|13ثلاثة2|142|", got);
		// After a save, the type and right answer are cleared, so a question sent with no type
		// stores both empty.
		type(add, R.id.titlemsg, "كم ضلعا للمربع");
		type(add, R.id.commmsg, "2");
		select(add, R.id.spinner1, 1);
		click(add, R.id.btncontact);
		assertEquals("", last("asks").get("type") + last("asks").get("right"));
	}

	@Test
	public void questionAddOpenedBeforeTheClassListAsksForAClass() throws Exception {
		login("200", "t200");
		// Started directly, with no class picked, the screen must still refuse at the class prompt
		// once text and mark are filled.
		SchoolAskAdd add = start(SchoolAskAdd.class);
		type(add, R.id.titlemsg, "كم ضلعا للمثلث");
		type(add, R.id.commmsg, "2");
		click(add, R.id.btncontact);
		assertEquals("يرجا اختيار الصف", toast());
	}

	/**
	 * Quiz validation runs in order: title, then ticked questions, then class. Spinner position 0
	 * counts as no class.
	 */
	@Test
	public void quizBuiltFromTickedQuestionsListedWithArchiveAndResults() throws Exception {
		login("200", "t200");
		SchoolMarkqShow show = tile("markq");
		click(show, R.id.btnwajbadd);
		SchoolMarkqAdd add = follow(nextStarted(show));
		click(add, R.id.btnwajbadd);
		assertEquals("ادخل عنوان الاختبار", toast());
		type(add, R.id.titlemsg, "اختبار الضرب");
		click(add, R.id.btnwajbadd);
		assertEquals("اختر الاسئلة", toast());
		select(add, R.id.spinner1, 1);
		ListView list = add.findViewById(R.id.listView1);
		assertEquals(3, list.getChildCount());
		click(add, R.id.btnwajbadd);
		assertEquals("اختر الاسئلة", toast());
		list.getChildAt(0).findViewById(R.id.CheckBox02).performClick();
		select(add, R.id.spinner1, 0);
		click(add, R.id.btnwajbadd);
		assertEquals("يرجا اختيار الفصل ", toast());
		// The stored "-3-1" holds both rows ticked here. Had the tick from before the class change
		// stayed, this second click on row 0 would have cleared it.
		select(add, R.id.spinner1, 1);
		list.getChildAt(0).findViewById(R.id.CheckBox02).performClick();
		list.getChildAt(2).findViewById(R.id.CheckBox02).performClick();
		click(add, R.id.btnwajbadd);
		confirm();
		assertEquals("تم اضافة الاختبار", toast());
		Map<String, String> quiz = last("markq");
		assertEquals("1 اختبار الضرب -3-1", quiz.get("class") + " " + quiz.get("title") + " " + quiz.get("questions"));
		// A saved quiz clears the form, so sending again stops at the title prompt.
		click(add, R.id.btnwajbadd);
		assertEquals("ادخل عنوان الاختبار", toast());

		// The newest quiz heads the list and the archive holds the older one. Tapping a quiz opens
		// its results page, which names the class and shows a student who has not solved it.
		show = tile("markq");
		assertEquals("اختبار الضرب", rows(show).get(0));
		click(show, R.id.btncontact);
		assertEquals(List.of("اختبار الجمع"), rows(show));
		click(show, R.id.Backbtn);
		assertEquals("اختبار الضرب", rows(show).get(0));
		ListView quizzes = show.findViewById(R.id.listView1);
		quizzes.performItemClick(quizzes.getChildAt(0), 0, 0);
		SchoolWeb web = follow(nextStarted(show));
		assertTrue(page(web).contains("اختبار الضرب - الصف الأول أ"));
		assertTrue(page(web).contains("أحمد علي</td><td>لم يحل"));
	}

	/**
	 * Ticks on both bank pages are kept: row 9 on page one and row 10, fetched by the scroll, are
	 * saved as "-5-4". Choosing class 1 afterwards shows only its three questions.
	 */
	@Test
	public void quizKeepsTicksOfEveryBankPageAndANewClassStartsAtItsFirstPage() throws Exception {
		login("200", "t200");
		SchoolMarkqAdd add = start(SchoolMarkqAdd.class);
		select(add, R.id.spinner1, 2);
		ListView list = add.findViewById(R.id.listView1);
		row(list, 9).findViewById(R.id.CheckBox02).performClick();
		list.setSelection(9);
		idle();
		assertEquals(11, list.getAdapter().getCount());
		row(list, 10).findViewById(R.id.CheckBox02).performClick();
		type(add, R.id.titlemsg, "اختبار الضرب");
		click(add, R.id.btnwajbadd);
		confirm();
		assertEquals("-5-4", last("markq").get("questions"));
		select(add, R.id.spinner1, 1);
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void weeklyPlanStepsWeeksAndSavesAnEditedRow() throws Exception {
		login("200", "t200");
		SchoolPlanShow plan = tile("plan");
		// btnwajbadd steps one week forward and hides itself after three steps. btncontact steps
		// back and hides itself after three steps. btnweek returns to the current week, which
		// lists four rows.
		String thisWeek = text(plan, R.id.titleweek);
		assertTrue(rows(plan).contains("الدرس الأول: الجمع حتى 20"));
		click(plan, R.id.btnwajbadd);
		assertEquals(List.of("الطرح حتى 20"), rows(plan));
		click(plan, R.id.btnwajbadd);
		click(plan, R.id.btnwajbadd);
		assertEquals(View.GONE, plan.findViewById(R.id.btnwajbadd).getVisibility());
		assertTrue(rows(plan).isEmpty());
		click(plan, R.id.btnweek);
		assertEquals(thisWeek, text(plan, R.id.titleweek));
		click(plan, R.id.btncontact);
		assertEquals(List.of("مراجعة الأعداد"), rows(plan));
		click(plan, R.id.btncontact);
		click(plan, R.id.btncontact);
		assertEquals(View.GONE, plan.findViewById(R.id.btncontact).getVisibility());
		click(plan, R.id.btnweek);
		assertEquals(4, rows(plan).size());

		// One week forward, the edit screen gets namecat "next1" and shows ten rows. Tapping row 1
		// opens a dialog whose text replaces that row.
		click(plan, R.id.btnwajbadd);
		String next1 = text(plan, R.id.titleweek);
		click(plan, R.id.btnedit);
		SchoolPlanEdit edit = follow(nextStarted(plan));
		assertEquals("next1", edit.getIntent().getStringExtra("namecat"));
		ListView list = edit.findViewById(R.id.listView1);
		assertEquals(10, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(1), 1, 0);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialogUserInput)).setText("القسمة على 3");
		confirm();
		click(edit, R.id.btnwajbadd);
		assertEquals("تم تعديل الخطة ", toast());
		// Saving toasts, then starts the show screen on the same week, which now lists the
		// existing row and the edited one.
		plan = follow(nextStarted(edit));
		assertEquals(next1, text(plan, R.id.titleweek));
		assertEquals(List.of("الطرح حتى 20", "القسمة على 3"), rows(plan));
	}

	@Test
	public void weeklyPlanSaveBeforeItsRowsLoadSendsNothing() throws Exception {
		// Under a refused login the editor has no rows, so save must start no screen.
		SchoolPlanEdit edit = refused(new Intent(RuntimeEnvironment.getApplication(), SchoolPlanEdit.class).putExtra("namecat", "0"));
		click(edit, R.id.btnwajbadd);
		assertEquals(null, nextStarted(edit));
	}

	/**
	 * For class 1, the three buttons open the add screen in three modes, stored as mshrka, wajb
	 * and ektbar in the order clicked.
	 */
	@Test
	public void followUpRecordShowsStudentAndEachModeAddsMarks() throws Exception {
		login("200", "t200");
		SchoolSjelShow show = tile("sjel");
		select(show, R.id.spinner1, 1);
		assertEquals(List.of("أحمد علي", "سارة محمد", "يوسف حسن"), rows(show));
		int[] buttons = {R.id.btnwajbadd, R.id.btnwajbadd2, R.id.btnwajbadd3};
		for (int b : buttons) {
			click(show, b);
			SchoolSjelAdd add = follow(nextStarted(show));
			select(add, R.id.spinner1, 1);
			ListView list = add.findViewById(R.id.listView1);
			assertEquals(3, list.getChildCount());
			if (b == R.id.btnwajbadd) {
				list.getChildAt(0).findViewById(R.id.checkBox1).performClick();
				list.getChildAt(2).findViewById(R.id.CheckBox01).performClick();
			}
			// The mark is typed into a focused field, and focus then moves to row 1, so a field
			// that keeps its value on focus loss has done so before send.
			if (b == R.id.btnwajbadd3) {
				EditText mark = list.getChildAt(0).findViewById(R.id.titlemsg);
				mark.requestFocus();
				mark.setText("18");
				list.getChildAt(1).findViewById(R.id.titlemsg).requestFocus();
			}
			click(add, R.id.btnwajbadd);
			confirm();
			assertEquals("تم اضافة السجل", toast());
			assertTrue(add.isFinishing());
		}
		String got = "";
		List<Map<String, String>> sjel = server.rows("sjel");
		// Rows after the first five are compared. The first mode stored values for 401 and 402,
		// the second stored 1 for each of the three students with nothing ticked, and the third
		// stored only the typed 18.
		for (Map<String, String> x : sjel.subList(5, sjel.size())) got += x.get("student") + x.get("mode") + x.get("value") + " ";
		assertEquals("401mshrka2 402mshrka1 401wajb1 402wajb1 403wajb1 401ektbar18 ", got);

		ListView students = show.findViewById(R.id.listView1);
		students.performItemClick(students.getChildAt(0), 0, 0);
		SchoolWeb web = follow(nextStarted(show));
		// The student tap opens the record page with an id extra that carries student 401 and
		// class 1, and the page shows a value for each mode.
		assertEquals("sjel&sjel=showsjelacount&cid=401&conthsa=1", web.getIntent().getStringExtra("id"));
		assertTrue(page(web).contains("المشاركة</td><td>لم يشارك"));
		assertTrue(page(web).contains("الواجب</td><td>حل الواجب"));
		assertTrue(page(web).contains("الاختبار</td><td>18"));
	}

	@Test
	public void followUpMarkTypedLastIsSentFromItsStillFocusedField() throws Exception {
		login("200", "t200");
		// Here the mark in the last row is still focused when send is pressed, and 17 must still
		// be sent for student 403.
		SchoolSjelAdd add = start(SchoolSjelAdd.class, new Intent(RuntimeEnvironment.getApplication(), SchoolSjelAdd.class).putExtra("nameplay", "ektbar"));
		select(add, R.id.spinner1, 1);
		EditText mark = ((ListView) add.findViewById(R.id.listView1)).getChildAt(2).findViewById(R.id.titlemsg);
		mark.requestFocus();
		mark.setText("17");
		click(add, R.id.btnwajbadd);
		confirm();
		assertEquals("403 ektbar 17", last("sjel").get("student") + " " + last("sjel").get("mode") + " " + last("sjel").get("value"));
	}

	@Test
	public void circularsListAndOpenTheBody() throws Exception {
		login("200", "t200");
		SchoolTamem list = tile("tamim");
		// The two circulars are listed by title, and tapping row 1 opens its read screen with that
		// title and its body.
		assertEquals(List.of("الاختبارات الفصلية", "بداية الدوام الشتوي"), rows(list));
		ListView view = list.findViewById(R.id.listView1);
		view.performItemClick(view.getChildAt(1), 1, 0);
		SchoolTamemRead read = follow(nextStarted(list));
		assertEquals("بداية الدوام الشتوي", text(read, R.id.titlemsg));
		assertEquals("يبدأ الدوام الشتوي الساعة السابعة والنصف.", text(read, R.id.textView2).trim());
	}

	@Test
	public void statisticsPageForGroups1And2Only() throws Exception {
		// Users 100 and 102 open the statistics page, which counts 6 students. Teacher 200's home
		// has no stat tile.
		for (String[] user : new String[][] {{"100", "admin100"}, {"102", "admin102"}}) {
			loginAs(user[0], user[1]);
			SchoolWeb web = tile("stat");
			assertEquals("الاحصائيات", text(web, R.id.titlebar));
			assertTrue(page(web).contains("<h3>الاحصائيات</h3>"));
			assertTrue(page(web).contains("الطلاب</td><td>6"));
		}
		loginAs("200", "t200");
		SchoolHome home = start(SchoolHome.class);
		for (Map<String, String> t : home.arraylist) assertFalse(t.get("id").equals("stat"));
	}

	// ------------------------------------------------------------ helpers

	/** Logs in as another user after the stored login is dropped, as logging out does. */
	private void loginAs(String cid, String pass) {
		new DatabaseHandler(RuntimeEnvironment.getApplication()).deleteTitle("loginuser");
		login(cid, pass);
	}

	/** Opens the home screen, clicks the tile and starts the screen it asks for. */
	private <T extends Activity> T tile(String id) throws Exception {
		SchoolHome home = start(SchoolHome.class);
		// The tile is clicked in the home GridView by position alone, with a null row view.
		GridView grid = home.findViewById(R.id.usage_example_gridview);
		for (int i = 0; i < home.arraylist.size(); i++)
			if (home.arraylist.get(i).get("id").equals(id)) grid.performItemClick(null, i, 0);
		return follow(nextStarted(home));
	}

	/** Starts a screen for a login the portal refuses; the screen opens the login screen. */
	private <T extends Activity> T refused(Intent intent) throws Exception {
		chooseSchool();
		// The planted login is user 999 with password x and group 3. The screen is started with
		// it, and it must start the login screen, which is asserted before the screen is returned.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addContact(new RowItem("loginuser", "999", "x", "3"));
		T screen = follow(intent);
		assertEquals(SchoolLogin.class.getName(), nextStarted(screen).getComponent().getClassName());
		return screen;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T follow(Intent intent) throws Exception {
		// Loads the activity class named by the intent's component and starts it with that intent,
		// so its extras arrive. The cast to T is unchecked.
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling after the click lets any load or post that the button started finish.
		idle();
	}

	private static void select(Activity screen, int spinner, int position) {
		((Spinner) screen.findViewById(spinner)).setSelection(position);
		idle();
	}

	private static void confirm() {
		// Presses the positive button of the newest alert dialog; without one,
		// getLatestAlertDialog returns null and this throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}


	/** The first line (cat_name) of every row of the screen's list. */
	private static List<String> rows(Activity screen) {
		ListView list = screen.findViewById(R.id.listView1);
		List<String> out = new ArrayList<>();
		// Each row is built through the adapter with no recycled view, so rows off screen are read
		// too. A null adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cat_name)).getText().toString().trim());
		return out;
	}

	private static String page(SchoolWeb web) {
		// The screen's WebView has id listView1, and the shadow returns the data of its last
		// loadDataWithBaseURL call.
		return shadowOf((WebView) web.findViewById(R.id.listView1)).getLastLoadDataWithBaseURL().data;
	}

	private Map<String, String> last(String table) {
		List<Map<String, String>> rows = server.rows(table);
		// Returns the table's newest row; an empty table throws.
		return rows.get(rows.size() - 1);
	}

	private static String marks(List<Map<String, String>> attend) {
		String out = "";
		// Joins each mark as period, student and status with "|" between entries, as in "2-2-1 411
		// 1|2-2-1 412 3".
		for (Map<String, String> a : attend) out += (out.isEmpty() ? "" : "|") + a.get("period") + " " + a.get("student") + " " + a.get("status");
		return out;
	}
}
