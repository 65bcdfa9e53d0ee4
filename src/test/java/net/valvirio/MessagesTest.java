/*
 * Exercises the message screens opened from SchoolHome's buttons, checking both what the screens
 * show and the rows the server keeps in its "msgs" table. It covers inbox paging and read state,
 * switching to the sent box, and reading a message along with its effect on the server flag, the
 * local counter and the badge. It also covers replying, a teacher sending to one member with a
 * picture and a copy to the parent or to a whole group, and a student's sending with its
 * empty-field refusals.
 */
package net.valvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Inbox and sent box, reading, writing (member, group, picture, parent), replying. */
public class MessagesTest extends AppTest {


	/**
	 * The click must start an activity; that intent is then launched and the main looper idled.
	 */
	private static <T extends Activity> T open(Class<T> screen, Activity from, int button) {
		from.findViewById(button).performClick();
		return start(screen, nextStarted(from));
	}


	/**
	 * After the send button is pressed, idle delivers the request's result so that the toast can
	 * be read.
	 */
	private static void send(SchoolSend screen, String title, String text) {
		type(screen, R.id.titlemsg, title);
		type(screen, R.id.commmsg, text);
		screen.findViewById(R.id.btncontact).performClick();
		idle();
	}

	/**
	 * The spinner's listener runs through the main looper; idling lets a group's member list load
	 * before the next step.
	 */
	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		idle();
	}

	/** Messages with this title, as "from>to image?" */
	private List<String> sent(String title) {
		// Each of the server's message rows with this title becomes "from>to", with " image" added
		// only when its image column is not empty; for example, a reply from 401 to 201 reads
		// "401>201".
		return server.rows("msgs").stream().filter(m -> m.get("title").equals(title))
				.map(m -> m.get("from") + ">" + m.get("to") + (m.get("image").isEmpty() ? "" : " image"))
				.collect(Collectors.toList());
	}

	@Test
	public void inboxRowsShowReadStateAndPageOnScrollThenSentBox() {
		SchoolMsgs msgs = open(SchoolMsgs.class, home("401", "p401"), R.id.btnmsgs);
		ListView list = msgs.findViewById(R.id.listView1);
		// The first page of the inbox holds 10 rows.
		assertEquals(10, list.getAdapter().getCount());
		View unread = list.getAdapter().getView(0, null, list), read = list.getAdapter().getView(3, null, list);
		assertEquals("تجربة جديدة 2024-09-21 أ. سعاد الناصر",
				text(unread, R.id.cat_name) + " " + text(unread, R.id.msgsdate) + " " + text(unread, R.id.msgssend));
		// The served data has row 0 unread and row 3 read, so their backgrounds must differ.
		assertNotEquals(((ColorDrawable) unread.getBackground()).getColor(), ((ColorDrawable) read.getBackground()).getColor());

		// Selecting the last row brings the end of the list into view, which loads the next page:
		// 10 rows plus 2 makes 12.
		list.setSelection(9);
		idle();
		assertEquals(12, list.getAdapter().getCount());

		// On the inbox, btncontact switches to the sent box and replaces the rows with its single
		// message.
		msgs.findViewById(R.id.btncontact).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("سؤال", text(list.getAdapter().getView(0, null, list), R.id.cat_name));
	}

	@Test
	public void readingShowsBodyMarksReadLowersBadgeAndReplyReachesSender() {
		SchoolMsgs msgs = open(SchoolMsgs.class, home("401", "p401"), R.id.btnmsgs);
		ListView list = msgs.findViewById(R.id.listView1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		SchoolMsgRead read = start(SchoolMsgRead.class, nextStarted(msgs));
		assertEquals("أحضر كأسا من الماء.", ((TextView) read.findViewById(R.id.textView2)).getText().toString().trim());
		// Opening message 12 makes the server clear its unread flag to "0".
		assertEquals("0", server.rows("msgs").stream().filter(m -> m.get("id").equals("12")).findFirst().get().get("unread"));
		// The local counter drops from 3 to 2, and a new SchoolHome shows that value on its badge.
		assertEquals(2, new DatabaseHandler(read).getBookcomm("contAln3esa", 5));
		assertEquals("2", ((TextView) start(SchoolHome.class).findViewById(R.id.msgcount)).getText().toString());

		SchoolSend reply = open(SchoolSend.class, read, R.id.btncontact);
		// The reply keeps the title the reply screen filled in, so the server row carries the
		// original title with the reply prefix.
		send(reply, ((TextView) reply.findViewById(R.id.titlemsg)).getText().toString(), "شكرا");
		assertEquals("تم ارسال الرد بفضل الله ", toast());
		assertEquals(List.of("401>201"), sent("رد :تجربة جديدة"));
	}

	@Test
	public void teacherSendsToMemberWithPictureAndParentAndToWholeGroup() throws Exception {
		SchoolHome home = home("200", "t200");
		SchoolSend screen = open(SchoolSend.class, home, R.id.btnsend);
		Spinner groups = screen.findViewById(R.id.spinner1), members = screen.findViewById(R.id.lincheckfather);
		assertEquals(6, groups.getAdapter().getCount());
		// Picking group 4 shows the member spinner and loads 7 entries into it.
		select(groups, 4);
		assertEquals(View.VISIBLE, members.getVisibility());
		assertEquals(7, members.getAdapter().getCount());
		// Member 1 is chosen and checkBox1 adds a copy to the parent, giving two rows, 200>401 and
		// 200>500, each with the picture.
		select(members, 1);
		((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(true);

		screen.findViewById(R.id.buttonLoadPicture).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri picture = Uri.parse("content://pictures/1.png");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The stream is registered before the result arrives, so that Function.onActivityResult
		// can open the uri and decode the bitmap.
		shadowOf(screen.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		// The result is delivered as if the chooser had returned the 8×8 PNG.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));

		send(screen, "رحلة", "غدا رحلة");
		assertEquals("تم ارسال الرد بفضل الله ", toast());
		assertEquals(List.of("200>401 image", "200>500 image"), sent("رحلة"));

		screen = open(SchoolSend.class, home, R.id.btnsend);
		send(screen, "تنبيه", "لا دوام");
		// Without a group the send is refused, and the typed title stays in place for the retry.
		assertEquals("اختر المجموعة", toast());
		assertEquals("تنبيه", text(screen, R.id.titlemsg));
		select((Spinner) screen.findViewById(R.id.spinner1), 4);
		send(screen, "تنبيه", "لا دوام");
		// Sending to the whole group makes one row per member: six rows.
		assertEquals(List.of("200>401", "200>402", "200>403", "200>411", "200>412", "200>413"), sent("تنبيه"));
	}

	@Test
	public void studentSendListsTeachersDirectlyAndRefusesEmptyTitleOrText() {
		SchoolSend screen = open(SchoolSend.class, home("401", "p401"), R.id.btnsend);
		Spinner to = screen.findViewById(R.id.spinner1);
		// A student's spinner lists 5 recipients directly, and the member spinner stays hidden.
		assertEquals(5, to.getAdapter().getCount());
		assertEquals("مدير المدرسة", text(to.getAdapter().getView(0, null, to), R.id.text_main_seen));
		assertEquals(View.GONE, screen.findViewById(R.id.lincheckfather).getVisibility());

		send(screen, "", "نص");
		assertEquals("ادخل عنوان الرسالة", toast());
		send(screen, "عنوان", "");
		assertEquals("ادخل رسالتك", toast());
		select(to, 1);
		send(screen, "عنوان", "نص");
		// Position 1 of the student's list is civil id 200.
		assertEquals(List.of("401>200"), sent("عنوان"));
	}
}
