/*
 * Starts cat from the package's launcher intent and checks that it opens with the settings dialog
 * showing. It then confirms that an address typed there and saved with the positive button is
 * stored as "urlapp" and becomes Function.urlsite on the next screen.
 */
package net.valvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class CatTest extends AppTest {

	@Test
	public void launcherOpensCatWithSettingsAndTypedSchoolIsUsed() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.valvirio");
		assertEquals(cat.class.getName(), launch.getComponent().getClassName());
		cat main = start(cat.class, launch);
		assertNotNull(main.findViewById(R.id.btnnews));

		AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(settings.isShowing());
		((EditText) settings.findViewById(R.id.editTextDialogUserInput)).setText(base());
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(base(), new DatabaseHandler(main).getdbString("urlapp", 2));
		// Function.onCreate rereads "urlapp" each time a screen is created, so starting any screen
		// loads the new address.
		start(SchoolWelcome.class);
		assertEquals(base(), Function.urlsite);
	}
}
