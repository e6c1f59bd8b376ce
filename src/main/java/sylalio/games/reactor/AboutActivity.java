/*
 * Shows one padded TextView: the name of the game passed in the intent, a blank line, then the
 * pro-only notice.
 */
package sylalio.games.reactor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Tells that the game in the long extra "game" is a pro mode.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, the first name; an index past game_names throws.
		int game = (int) getIntent().getLongExtra("game", 0);
		TextView text = new TextView(this);
		text.setPadding(20, 20, 20, 20);
		text.setText(getResources().getStringArray(R.array.game_names)[game] + "\n\n" + getString(R.string.menu_proonly));
		setContentView(text);
	}
}
