/*
 * Drives the settings screen under Robolectric and checks it against the app's private
 * SharedPreferences file. Each case opens a fresh activity, sets the two name fields, optionally
 * picks a style from the list dialog, then chooses a menu item and reads back what was stored. The
 * cases show that Done trims names, swaps blank ones for placeholders and saves the picked style.
 * They also show that any other menu item closes the screen without writing anything.
 */
package com.Priberix.Communication.LEDNameLiveWallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private Context app;
	private SharedPreferences prefs;

	@Before
	public void openPrefs() {
		app = RuntimeEnvironment.getApplication();
		// This is the same file, named after the package, that the activity reads and writes, so
		// values put here before open() show up on screen.
		prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	private LED_Settings_Activity open() {
		return Robolectric.setupActivity(LED_Settings_Activity.class);
	}

	private void done(LED_Settings_Activity activity, String first, String last) {
		activity.firstNameEdit.setText(first);
		activity.lastNameEdit.setText(last);
		// The assertTrue checks that the activity handled the Done item; the next line checks that
		// it then finished.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.done));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void opensWithTheSavedNamesStyleAndABannerOnlyWithANetwork() {
		LED_Settings_Activity activity = open();
		// Prefs start empty for each case, so the name fields open blank and the style label reads
		// "Default".
		assertEquals("", activity.firstNameEdit.getText().toString());
		assertEquals("", activity.lastNameEdit.getText().toString());
		assertEquals("Default", activity.styleView.getText().toString());
		assertEquals(View.VISIBLE, activity.bannerLayout.getVisibility());
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Done", menu.findItem(R.id.done).getTitle().toString());

		prefs.edit().putString("fname", "Ada").putString("lname", "Lovelace").putInt("pos", 3).commit();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity = open();
		assertEquals("Ada", activity.firstNameEdit.getText().toString());
		assertEquals("Lovelace", activity.lastNameEdit.getText().toString());
		// A saved pos of 3 is shown as "Style 3", while 0 or no value gives "Default".
		assertEquals("Style 3", activity.styleView.getText().toString());
		assertEquals(View.GONE, activity.bannerLayout.getVisibility());
	}

	@Test
	public void aPickedStyleIsShownAndStored() {
		prefs.edit().putInt("pos", 2).commit();
		LED_Settings_Activity activity = open();
		activity.styleView.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists seven styles and checks the row at the saved pos, here 2.
		assertEquals(7, dialog.getListView().getCount());
		assertEquals(2, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(5);
		assertEquals("Style 5", activity.styleView.getText().toString());
		assertFalse(dialog.isShowing());
		done(activity, "Ada", "Lovelace");
		assertEquals(5, prefs.getInt("pos", -1));
	}

	@Test
	public void doneStoresTrimmedNamesOrPlaceholdersAndKeepsTheSavedStyle() {
		prefs.edit().putInt("pos", 3).commit();
		// "  Ada " is stored trimmed as "Ada", and the all-space last name becomes the "Last Name"
		// placeholder; pos stays 3 because no style was picked.
		done(open(), "  Ada ", "   ");
		assertEquals("Ada", prefs.getString("fname", null));
		assertEquals("Last Name", prefs.getString("lname", null));
		assertEquals(3, prefs.getInt("pos", -1));

		done(open(), "", " Lovelace");
		assertEquals("First Name", prefs.getString("fname", null));
		assertEquals("Lovelace", prefs.getString("lname", null));
	}

	@Test
	public void anyOtherMenuItemClosesWithoutSaving() {
		LED_Settings_Activity activity = open();
		activity.firstNameEdit.setText("Ada");
		// Home goes through the same menu handler, which finishes without saving the edited name.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
		assertFalse(prefs.contains("fname"));
	}
}
