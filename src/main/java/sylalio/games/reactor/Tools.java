/*
 * Helpers for debug logging and for fitting text to a width.
 */
package sylalio.games.reactor;

import android.graphics.Paint;
import android.util.Log;

public class Tools {

	public static void log(String s) {
		Log.d("Reactor", s);
	}

	/**
	 * The largest text size, at most size, at which text measures no wider than width.
	 */
	public static int getMaxTextSize(String text, int width, int size) {
		Paint p = new Paint();
		p.setTextSize(size);
		// Shrinks one step at a time, never below 1; text that already fits keeps size.
		while (size > 1 && p.measureText(text) > width) {
			size--;
			p.setTextSize(size);
		}
		return size;
	}
}
