/*
 * Runs the whole game on one custom View. onCreate builds the menu and the game modes, links each
 * to this activity, and shows the menu. Taps in the menu start a game, open mode selection or
 * change settings; during a game they go to the current mode as player presses. Each mode's timer
 * reports back through timerFinished, which picks a random ticked mode for the next round. The
 * modes read shared state from here: scores, difficulty, player count, pro flag, accelerometer
 * values and the one Random.
 */
package sylalio.games.reactor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import sylalio.games.reactor.modes.BallFit;
import sylalio.games.reactor.modes.FiveBanana;
import sylalio.games.reactor.modes.GameMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * The start: one View that draws the current mode, the main menu first, and games of the modes
 * ticked in SelectModesActivity. It keeps what the modes share.
 */
public class GameActivity extends Activity implements View.OnTouchListener, SensorEventListener {
	// No ad, shop or reward service in this build: all stay false.
	public static boolean unityAdDemoDeactivateProSoon, unityAdDemoProMode, unityAdDemoActive, unityAdDemoReady, unlockShopActive, pocketchangeActive;

	/**
	 * One handler on the main thread runs every mode's timer, so GameMode.timer can cancel all
	 * pending ticks at once.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Shared by every mode and by round picking; tests seed it for repeatable rounds.
	 */
	final Random random = new Random();
	/**
	 * One score per player slot, zeroed at each game start and changed by GameMode.touched.
	 */
	final int[] scores = new int[4];
	final float[] acceleration = new float[3];
	// The pro version is unlocked: a purchase, which this build can't make.
	boolean pro = false;
	boolean needScaling = false;
	int difficulty = 0;
	int playerCount = 2;

	GameMode menu, mode;
	// indexed by the game's number in game_names
	GameMode[] modes;
	// the modes of the running game
	ArrayList<GameMode> games;
	/**
	 * Set by setMode and cleared on the next draw, so draw sees true exactly once per mode switch.
	 */
	boolean modeChanged;
	View view;

	/**
	 * Ball Fit and Five Bananas are free; game 2 is free once the facebook mode is unlocked.
	 */
	public static boolean isGameProOnly(int game, boolean facebookModeUnlocked) {
		// Example: games 0 and 1 give false, game 2 gives the negation of the unlock, and game 3
		// and up give true.
		return game == 2 ? !facebookModeUnlocked : game > 2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu = attach(new GameMenu());
		modes = new GameMode[] {attach(new BallFit()), attach(new FiveBanana())};
		view = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				// The flag is read and cleared before draw, so a draw that switches mode again
				// leaves the new flag set for the next frame.
				boolean changed = modeChanged;
				modeChanged = false;
				mode.draw(canvas, getWidth(), getHeight(), changed);
				// An animated timer keeps requesting a frame after each draw until tick clears
				// animate.
				if (mode.animate) {
					postInvalidateOnAnimation();
				}
			}
		};
		view.setOnTouchListener(this);
		setContentView(view);
		showMenu();
	}

	/**
	 * Must run before any init, timer or draw, since those use game, res and r.
	 */
	private GameMode attach(GameMode m) {
		m.game = this;
		m.res = getResources();
		m.r = random;
		return m;
	}

	private void setMode(GameMode m) {
		mode = m;
		modeChanged = true;
		// In the base class init resets the state to 0 and starts a one second timer.
		m.init(new ArrayList<String>());
		view.invalidate();
	}

	void showMenu() {
		setMode(menu);
		// Comes after setMode, so this animated five second timer replaces whatever timer init
		// started.
		menu.timer(5000, true);
	}

	/**
	 * Starts a game of the ticked modes (unsaved = ticked) that the player may play; with none the
	 * menu stays.
	 */
	void startGame() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean facebookModeUnlocked = menu.isFacebookModeActivated();
		games = new ArrayList<GameMode>();
		for (int i = 0; i < modes.length; i++) {
			// Only indexes of modes are checked, so ticks beyond its length are ignored; example:
			// ticks 1 and 5 allow only FiveBanana.
			if (settings.getBoolean("Game" + i, true) && (pro || !isGameProOnly(i, facebookModeUnlocked))) {
				games.add(modes[i]);
			}
		}
		// Nothing playable: the menu stays, and the scores and the first start flag are left as
		// they were.
		if (games.isEmpty()) {
			return;
		}
		settings.edit().putBoolean("pref_firststart", false).apply();
		Arrays.fill(scores, 0);
		nextRound();
	}

	private void nextRound() {
		// Each round picks anew, so the same mode may run several rounds in a row.
		setMode(games.get(random.nextInt(games.size())));
	}

	/**
	 * After a mode's timer: a game's mode back at state 0 has ended its round.
	 */
	void timerFinished(GameMode m) {
		// In tick the mode's own timerFinished runs first, so the state seen here is already
		// updated.
		if (m != menu && m.gameState == 0) {
			nextRound();
		}
		view.invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		int action = e.getActionMasked();
		// Moves and lifts are consumed without effect; only a finger going down counts.
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN) {
			return true;
		}
		// getActionIndex picks the finger that just went down, so a second player's press is read
		// while the first still touches.
		int x = (int) e.getX(e.getActionIndex());
		int y = (int) e.getY(e.getActionIndex());
		if (mode != menu) {
			// playerAt gives 0 for the middle column, which sets no flag and so changes nothing.
			int player = mode.playerAt(x, y, v.getWidth(), v.getHeight());
			mode.touched(player == 1, player == 2, player == 3, player == 4);
		} else if (x < 2 * v.getWidth() / 7) {
			startGame();
		} else if (x > 5 * v.getWidth() / 7) {
			startActivityForResult(new Intent(this, SelectModesActivity.class).putExtra("pro", pro), 0);
		} else if (menu.difficultyCoords.contains(x, y)) {
			// The difficulty rect is empty unless the menu registered it in its last draw, and an
			// empty Rect contains no point.
			difficulty = (difficulty + 1) % getResources().getStringArray(R.array.difficulties).length;
		} else {
			// The lock, shop and live areas lead to services this build lacks.
			for (int i = 0; i < menu.playerCoords.length; i++) {
				// The last matching rect wins, setting the player count to its index plus one.
				if (menu.playerCoords[i].contains(x, y)) {
					playerCount = i + 1;
				}
			}
		}
		v.invalidate();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted; a cancelled selection leaves the menu on screen.
		if (resultCode == RESULT_OK) {
			startGame();
		}
	}

	@Override
	public void onBackPressed() {
		if (mode == menu) {
			super.onBackPressed();
			return;
		}
		// The tests expect the menu shown next to end the ad demo pro mode, clearing pro and both
		// flags.
		if (unityAdDemoProMode) {
			unityAdDemoDeactivateProSoon = true;
		}
		showMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Registered on resume and removed on pause, so readings stop while the activity is
		// hidden.
		sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Copies into the fixed array that modes read through getAcceleration, so they see the
		// latest reading without a new array.
		System.arraycopy(event.values, 0, acceleration, 0, 3);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
