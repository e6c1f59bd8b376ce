/*
 * Robolectric tests of SelectModesActivity started as GameActivity starts it, with a boolean pro
 * extra: the 32 listed modes and which are ticked, the all and none buttons, the quick button's
 * saved and returned ticks, and the About screen a pro-only mode opens.
 */
package sylalio.games.reactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectModesActivityTest {

	private SelectModesActivity start(Intent intent) {
		return Robolectric.buildActivity(SelectModesActivity.class, intent).setup().get();
	}

	private Intent intent(boolean pro) {
		return new Intent(RuntimeEnvironment.getApplication(), SelectModesActivity.class).putExtra("pro", pro);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void listsModesWithProOnlyBracketedAndSavedTicksRestored() {
		// A saved false unticks slot 0; unsaved slots are expected ticked unless pro-only.
		prefs().edit().putBoolean("Game0", false).commit();
		SelectModesActivity free = start(intent(false));
		ListView list = free.getListView();
		assertEquals(32, list.getCount());
		assertEquals("Five Bananas", list.getItemAtPosition(1));
		// Without pro, a pro-only name is expected in parentheses.
		assertEquals("(" + free.getResources().getStringArray(R.array.game_names)[5] + ")", list.getItemAtPosition(5));
		assertFalse(list.isItemChecked(0));
		assertTrue(list.isItemChecked(1));
		assertFalse(list.isItemChecked(5));

		ListView pro = start(intent(true)).getListView();
		assertEquals(free.getResources().getStringArray(R.array.game_names)[5], pro.getItemAtPosition(5));
		// With pro the same slot shows its plain name and, unsaved, is ticked.
		assertTrue(pro.isItemChecked(5));
		assertFalse(pro.isItemChecked(0));
	}

	@Test
	public void allTicksPlayableModesAndNoneUnticks() {
		// Unlocking makes game 2 playable, so All is expected to tick exactly games 0, 1 and 2.
		prefs().edit().putBoolean("pref_facebookmodeunlocked", true).commit();
		SelectModesActivity activity = start(intent(false));
		ListView list = activity.getListView();
		activity.findViewById(R.id.button_none).performClick();
		assertEquals(0, list.getCheckedItemCount());
		activity.findViewById(R.id.button_all).performClick();
		assertEquals(3, list.getCheckedItemCount());
		assertTrue(list.isItemChecked(2));
	}

	@Test
	public void quickButtonSavesTicksReturnsThemAndCloses() {
		SelectModesActivity activity = start(intent(false));
		// Unticking slot 1 leaves only slot 0 ticked among the playable modes.
		activity.getListView().setItemChecked(1, false);
		activity.findViewById(R.id.button_quick).performClick();

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		for (int i = 0; i < 32; i++) {
			// Both reads default to true, so every unticked slot must have been written as false.
			assertEquals(i == 0, prefs().getBoolean("Game" + i, true));
			assertEquals(i == 0, result.getBooleanExtra("Game" + i, true));
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingProOnlyModeUnticksItAndOpensAbout() {
		SelectModesActivity activity = start(intent(false));
		ListView list = activity.getListView();
		// A click on a pro-only row is expected to untick it and open AboutActivity for that row.
		list.performItemClick(list.getAdapter().getView(7, null, list), 7, 7);
		assertFalse(list.isItemChecked(7));
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// The row goes as a long extra, which AboutActivity casts to an int.
		assertEquals(7L, about.getLongExtra("game", -1));

		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// The About text is expected to start with the name at index 7 and a line break.
		assertTrue(text.getText().toString().startsWith("Mode 8\n"));
	}
}
