/*
 * Tests the screens usable without a login, mostly started from cat after the server has been
 * stored as the school. The helpers chain screens: a click, nextStarted to take the intent it
 * started, start to launch it and idle to deliver the results of background tasks. Fixed school
 * hosts reach the server through the proxy that AppTest sets. It covers choosing a school from the
 * list or the settings dialog, the lists and their paging, and the picture, video and article
 * screens with saving, sharing and downloading. It also covers search and the saved list from
 * cat's menu, the welcome page (including a recreate while it loads) and the contact form.
 */
package net.valvirio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.SchoolServer;

/** The public side: choosing the school, the lists, the item screens, search and saved list, welcome, contact. */
public class PublicSideTest extends AppTest {

	@Test
	public void catChoosesSchoolFromListThenDefaultFromSettingsButton() {
		// With no school stored, cat opens the settings dialog and loads the list of 2 schools.
		cat main = start(cat.class);
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		ListView schools = main.findViewById(R.id.listView1);
		assertEquals(2, schools.getAdapter().getCount());
		// The neutral button shows the list; choosing row 1 hides it again and stores that
		// school's address.
		settings.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(View.VISIBLE, schools.getVisibility());
		assertEquals("مدرسة الأمل", text(row(schools, 1), R.id.cat_name));
		click(schools, 1);
		assertEquals(View.GONE, schools.getVisibility());
		assertEquals("http://host-c.example/alamal/", stored());

		main.findViewById(R.id.imageButton1222).performClick();
		idle();
		settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("http://host-c.example/alamal/", text(settings.findViewById(R.id.editTextDialogUserInput)));
		// The negative button stores cat's default address and reports it with a toast.
		settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("الافتراضي", toast());
		assertEquals("http://host-a.example/myschool/", stored());
		main.findViewById(R.id.btnword).performClick();
		// The welcome page is fetched from the default host, which the proxy routes to the server.
		assertTrue(text(follow(main, SchoolWelcome.class), R.id.textView2).contains("مدرسة النموذج"));
	}

	@Test
	public void schoolLoginSettingsSavesTypedUrlThenDefault() {
		// SchoolLogin has its own settings button with the same dialog.
		SchoolLogin login = start(SchoolLogin.class);
		login.findViewById(R.id.imageButton1222).performClick();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) settings.findViewById(R.id.editTextDialogUserInput)).setText(base());
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(base(), stored());

		login.findViewById(R.id.imageButton1222).performClick();
		settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(base(), text(settings.findViewById(R.id.editTextDialogUserInput)));
		settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The login screen's default differs from cat's, yet the login works because the proxy
		// routes that host too.
		assertEquals("http://portal.example/app/", stored());
		type(login, R.id.search, "401");
		type(login, R.id.pass, "p401");
		login.findViewById(R.id.btnsearch).performClick();
		idle();
		assertEquals(SchoolHome.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void newsRowsByTypeWithHeadersAndSecondPageOnScroll() {
		ShowPlays news = open(home(), R.id.btnnews);
		assertEquals("الاخبار", text(news, R.id.namecat));
		ListView list = news.findViewById(R.id.listView1);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("كلمة المدير في الطابور", text(row(list, 0), R.id.cat_name));
		// Only row 1 shows a header: row 0 hides its header, and row 2 hides its header too after
		// row 1's header.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.title).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.title).getVisibility());
		assertEquals("المواضيع", text(row(list, 1), R.id.title));
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.title).getVisibility());

		// the user scrolls to the end: every row shown
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		// Laying the list out 20000 pixels tall shows every row at once, which the list treats as
		// reaching the end and so loads page 2: 10 rows plus 2 makes 12.
		list.layout(0, 0, 480, 20000);
		idle();
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("بدء العام الدراسي الجديد", text(row(list, 11), R.id.cat_name));
	}

	@Test
	public void picturesShowThumbnailsAndArticlesOpenSubCategory() {
		cat main = home();
		ListView pictures = open(main, R.id.btnimages).findViewById(R.id.listView1);
		assertEquals(3, pictures.getAdapter().getCount());
		// A drawable in the thumbnail shows that ImageLoader's task ran and set the picture.
		assertNotNull(((ImageView) row(pictures, 0).findViewById(R.id.image)).getDrawable());

		ShowPlays articles = open(main, R.id.btnartical);
		ListView list = articles.findViewById(R.id.listView1);
		assertEquals("الأقسام", text(row(list, 0), R.id.title));
		assertEquals("المواضيع", text(row(list, 1), R.id.title));
		// Row 0 is a section, so clicking it opens another list for that sub-category instead of
		// an article.
		click(list, 0);
		ShowPlays sub = follow(articles, ShowPlays.class);
		assertEquals("مقالات تربوية", text(sub, R.id.namecat));
		ListView subList = sub.findViewById(R.id.listView1);
		assertEquals(2, subList.getAdapter().getCount());
		assertEquals("التعلم باللعب", text(row(subList, 0), R.id.cat_name));
	}

	@Test
	public void pictureShowsSavesSharesAndDownloadsOnce() throws Exception {
		ShowPlays pictures = open(home(), R.id.btnimages);
		click(pictures.findViewById(R.id.listView1), 0);
		PlayImage play = follow(pictures, PlayImage.class);
		assertEquals("مختبر العلوم", text(play, R.id.namepage));
		assertNotNull(((ImageView) play.findViewById(R.id.image)).getDrawable());
		// Saving and removing are checked by the row count for the item's name.
		saveAndRemove(play, "مختبر العلوم");

		play.findViewById(R.id.share).performClick();
		Intent chooser = nextStarted(play);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is wrapped in a chooser intent and contains the picture's full address.
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(base() + "media/photo-22.png"));

		downloadFailsThenTwice(play, "Images/photo-22.png");
	}

	@Test
	public void videoPlaysSavesAndDownloads() throws Exception {
		ShowPlays news = open(home(), R.id.btnnews);
		click(news.findViewById(R.id.listView1), 0);
		PlayVideo play = follow(news, PlayVideo.class);
		VideoView video = play.findViewById(R.id.vview);
		// The video screen plays the file from the school's media path.
		assertEquals(base() + "media/clip-12.avi", shadowOf(video).getVideoURIString());
		saveAndRemove(play, "كلمة المدير في الطابور");
		downloadFailsThenTwice(play, "Video/clip-12.avi");
	}

	@Test
	public void articleShowsTextSavesAndShares() {
		ShowPlays articles = open(home(), R.id.btnartical);
		click(articles.findViewById(R.id.listView1), 1);
		PlayArtical play = follow(articles, PlayArtical.class);
		assertEquals("الناس والعلم", text(play, R.id.namepage));
		assertEquals("العلم نور يهتدي به الناس.", text(play, R.id.textView2).trim());
		assertNotNull(((ImageView) play.findViewById(R.id.image)).getDrawable());
		saveAndRemove(play, "الناس والعلم");
		play.findViewById(R.id.share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStarted(play).getAction());
	}

	@Test
	public void catMenuOpensSearchAndSavedListOnTopOfCat() {
		cat main = home();
		ShowPlays search = open(main, R.id.btnmenusearch);
		ListView list = search.findViewById(R.id.listView1);
		// A blank word is refused, and no adapter is set.
		search(search, " ");
		assertEquals("ادخل كلمة البحث", toast());
		assertNull(list.getAdapter());

		search(search, "المكتبة");
		assertEquals(1, list.getAdapter().getCount());
		// A blank search after a result is refused again but leaves the earlier row in the list,
		// so row 0 can still be clicked.
		search(search, " ");
		click(list, 0);
		((CheckBox) follow(search, PlayImage.class).findViewById(R.id.checkBox1)).performClick();

		// Back finishes the search screen, and cat stays open underneath it.
		search.findViewById(R.id.Backbtn).performClick();
		assertTrue(search.isFinishing());
		ShowPlays saved = open(main, R.id.btnmenufov);
		ListView savedList = saved.findViewById(R.id.listView1);
		// The saved list can hold other rows, so the picture is found by its name.
		int pos = 0;
		while (!text(row(savedList, pos), R.id.cat_name).equals("المكتبة")) pos++;
		click(savedList, pos);
		PlayImage again = follow(saved, PlayImage.class);
		// The saved row keeps the full image address, and the checkbox opens already checked.
		assertEquals(base() + "media/photo-21.png", again.getIntent().getStringExtra("image"));
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());

		// Opened from a list, the menu replaces that list, while cat, opened earlier, is not
		// finished.
		saved.findViewById(R.id.btnmenusearch).performClick();
		assertEquals("search", nextStarted(saved).getStringExtra("catid"));
		assertTrue(saved.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void searchAgainAfterLastPageStillPages() {
		cat main = home();
		ShowPlays search = open(main, R.id.btnmenusearch);
		ListView list = search.findViewById(R.id.listView1);
		for (int run = 0; run < 2; run++) {
			// Each run searches again and scrolls to the end twice: 19 rows come from pages 1 and
			// 2, and the empty page 3 adds none. The second run shows that a new search pages
			// again after the last page.
			search(search, "ال");
			// the user scrolls to the end twice: page 2, then the empty page 3
			for (int scroll = 0; scroll < 2; scroll++) {
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 20000);
				idle();
			}
			assertEquals(19, list.getAdapter().getCount());
		}
	}

	@Test
	public void welcomeShowsServedPage() {
		cat main = home();
		main.findViewById(R.id.btnword).performClick();
		assertTrue(text(follow(main, SchoolWelcome.class), R.id.textView2).contains("مرحبا بكم في مدرسة النموذج"));
	}

	@Test
	public void welcomeLeftWhileLoadingLeavesNoDialog() {
		chooseSchool();
		List<Runnable> loading = new ArrayList<>();
		// Tasks are queued instead of run, so the page is still loading when the screen is
		// recreated.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		ActivityController<SchoolWelcome> welcome = Robolectric.buildActivity(SchoolWelcome.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// the user turns the phone while the page loads
		welcome.recreate();
		// The first instance's progress dialog must not outlive it.
		assertFalse(dialog.isShowing());
		// Running the queued tasks now must fill the recreated screen, which welcome.get()
		// returns.
		for (Runnable task : loading) task.run();
		idle();
		assertTrue(text(welcome.get(), R.id.textView2).contains("مرحبا بكم في مدرسة النموذج"));
	}

	@Test
	public void contactSentWithAllFieldsIsKept() {
		Contact contact = contact();
		// An index of -1 fills every field.
		fill(contact, -1);
		contact.findViewById(R.id.btncontact).performClick();
		idle();
		assertEquals("تم ارسال الرسالة ، سوف يتم الرد في اقرب وقت وشكرا", toast());
		assertEquals(1, server.rows("contact").size());
		assertEquals("أحمد علي", server.rows("contact").get(0).get("name"));
		assertEquals("أين الجدول؟", server.rows("contact").get(0).get("comment"));
	}

	@Test
	public void contactRefusesEachEmptyField() {
		Contact contact = contact();
		String[] refusals = {"ادخل اسمك", "ادخل بريدك", "ادخل عنوان الرسالة", "ادخل رسالتك"};
		// Each pass leaves one field holding only spaces; the refusals follow the same order as
		// FIELDS.
		for (int empty = 0; empty < 4; empty++) {
			fill(contact, empty);
			contact.findViewById(R.id.btncontact).performClick();
			idle();
			assertEquals(refusals[empty], toast());
		}
		assertEquals(0, server.rows("contact").size());
	}

	/**
	 * Field ids in the order the screen checks them.
	 */
	private static final int[] FIELDS = {R.id.namemsg, R.id.emailmsg, R.id.titlemsg, R.id.commmsg};

	private static void fill(Contact contact, int empty) {
		String[] values = {"أحمد علي", "ahmad@example.com", "سؤال", "أين الجدول؟"};
		// Two spaces test that whitespace counts as empty.
		for (int i = 0; i < 4; i++) type(contact, FIELDS[i], i == empty ? "  " : values[i]);
	}

	private Contact contact() {
		cat main = home();
		main.findViewById(R.id.btncontect).performClick();
		return follow(main, Contact.class);
	}

	/**
	 * Each click toggles the box, and the row count for the name follows it: 1, then 0.
	 */
	private static void saveAndRemove(Activity play, String name) {
		DatabaseHandler db = new DatabaseHandler(play);
		CheckBox box = play.findViewById(R.id.checkBox1);
		box.performClick();
		assertEquals(1, db.getContactsCount(name));
		box.performClick();
		assertEquals(0, db.getContactsCount(name));
	}

	/** The connection drops during the first tap: no success and no file; the next tap downloads. */
	private void downloadFailsThenTwice(Activity play, String path) throws Exception {
		// Once the server is stopped, a socket on the same port accepts and closes each
		// connection, so the first download fails; closing that socket makes accept throw, which
		// ends the thread.
		int port = server.port();
		server.stop();
		ServerSocket dropping = new ServerSocket(port);
		Thread dropper = new Thread(() -> {
			try {
				while (true) dropping.accept().close();
			} catch (Exception e) {
			}
		});
		dropper.start();
		play.findViewById(R.id.download).performClick();
		idle();
		dropping.close();
		dropper.join();
		// The server is restarted on the old port so that base() and the stored address still
		// point to it.
		server = SchoolServer.start(port);
		assertEquals("لم يتم تحميل الملف", toast());
		// The failed download leaves no partial file.
		assertFalse(new File(Environment.getExternalStorageDirectory(), path).exists());
		downloadTwice(play, path);
	}

	private void downloadTwice(Activity play, String path) throws Exception {
		play.findViewById(R.id.download).performClick();
		idle();
		assertEquals("تم الانتهاء من تحميل الملف", toast());
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// The saved file must match the served bytes exactly.
		byte[] served = new URL(base() + "media/" + file.getName()).openStream().readAllBytes();
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		// A second tap finds the file and does not download it again.
		play.findViewById(R.id.download).performClick();
		idle();
		assertEquals("الملف موجود مسبقا", toast());
	}

	private cat home() {
		chooseSchool();
		// cat is started through the launcher intent, as the user opens it.
		return start(cat.class, RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.valvirio"));
	}

	private static ShowPlays open(cat main, int button) {
		main.findViewById(button).performClick();
		return follow(main, ShowPlays.class);
	}

	private static void search(ShowPlays search, String word) {
		type(search, R.id.search, word);
		search.findViewById(R.id.btnsearch).performClick();
		idle();
	}

	private static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = nextStarted(from);
		// Checks which screen the intent names before starting it, so a wrong target fails here.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return start(screen, next);
	}


	private static void click(ListView list, int pos) {
		// Builds the row view and hands it to the list's item click listener.
		list.performItemClick(row(list, pos), pos, 0);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}


	/**
	 * Column 2 of "urlapp" is the stored school address, the one Function reads into urlsite.
	 */
	private static String stored() {
		return new DatabaseHandler(RuntimeEnvironment.getApplication()).getdbString("urlapp", 2);
	}
}
