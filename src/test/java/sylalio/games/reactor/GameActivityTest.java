/*
 * Robolectric tests that drive GameActivity on an 800x480dp landscape screen the way a player
 * would: taps at fractions of the view, back key presses, drawn frames and an advanced main looper
 * clock. They check the menu buttons, mode selection, the round rule and scoring in BallFit and
 * FiveBanana. Preferences written by tickModes decide which modes a game may use, and the seeded
 * Random makes the round picks repeatable.
 */
package sylalio.games.reactor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import sylalio.games.reactor.modes.BallFit;
import sylalio.games.reactor.modes.FiveBanana;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameActivityTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void setUp() {
		// These flags are static and outlive an activity, so each test resets them before building
		// a new one.
		GameActivity.unityAdDemoProMode = false;
		GameActivity.unityAdDemoDeactivateProSoon = false;
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		// Seeded after setup but before any round is picked, so every run picks the same modes.
		activity.random.setSeed(1);
	}

	private void tickModes(int... games) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		// All 32 slots are cleared first, since an unsaved slot counts as ticked.
		for (int i = 0; i < 32; i++) {
			e.putBoolean("Game" + i, false);
		}
		for (int game : games) {
			e.putBoolean("Game" + game, true);
		}
		e.commit();
	}

	private void tap(float x, float y) {
		activity.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private void tapAt(float fractionX, float fractionY) {
		tap(fractionX * activity.view.getWidth(), fractionY * activity.view.getHeight());
	}

	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private void frames(int ms) {
		Bitmap bitmap = Bitmap.createBitmap(activity.view.getWidth(), activity.view.getHeight(), Bitmap.Config.ARGB_8888);
		// Each step draws one frame, registering hit areas as onDraw does, then lets 20 ms of
		// handler time pass so timers fire.
		for (int t = 0; t < ms; t += 20) {
			activity.view.draw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	@Test
	public void menuShowsAndEndsAdDemoProModeOnce() {
		assertSame(activity.menu, activity.mode);
		frames(100);
		// Only a drawn menu registers hit areas, so a non-empty lock rect shows that the menu was
		// drawn.
		assertFalse(activity.menu.lockCoords.isEmpty());

		activity.pro = true;
		GameActivity.unityAdDemoProMode = true;
		tapAt(0.1f, 0.5f);
		back();
		assertSame(activity.menu, activity.mode);
		// The menu shown after back is expected to end the ad demo pro mode and clear both flags.
		assertFalse(activity.pro);
		assertFalse(GameActivity.unityAdDemoProMode);
		assertFalse(GameActivity.unityAdDemoDeactivateProSoon);

		activity.pro = true;
		tapAt(0.1f, 0.5f);
		back();
		// With the demo flag off, leaving a game keeps pro.
		assertTrue(activity.pro);
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void proMenuButtonsSetDifficultyAndPlayers() {
		frames(20);
		// Without pro the menu registers no difficulty rect, so the middle tap does nothing.
		tapAt(0.5f, 0.5f);
		assertEquals(0, activity.difficulty);

		activity.pro = true;
		frames(20);
		Rect difficulty = activity.menu.difficultyCoords;
		for (int expected : new int[] {1, 2, 3, 0}) {
			tap(difficulty.exactCenterX(), difficulty.exactCenterY());
			assertEquals(expected, activity.difficulty);
		}
		Rect four = activity.menu.playerCoords[3];
		tap(four.exactCenterX(), four.exactCenterY());
		assertEquals(4, activity.playerCount);
	}

	@Test
	public void accelerometerFeedsGetAcceleration() {
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		// The sensor is added after setup, so pausing and resuming makes onResume register with
		// it.
		controller.pause().resume();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
		assertArrayEquals(new float[] {1, 2, 3}, activity.menu.getAcceleration(), 0);
	}

	@Test
	public void leftColumnStartsGameOfTickedModesAndNoneKeepsMenu() {
		// No ticks: nothing is playable, so the menu stays and first start is not recorded.
		tickModes();
		tapAt(0.1f, 0.5f);
		assertSame(activity.menu, activity.mode);
		assertTrue(activity.menu.isFirstStart());

		// Slot 5 has no entry in GameActivity.modes, so only FiveBanana can be picked.
		tickModes(1, 5);
		tapAt(0.1f, 0.5f);
		assertTrue(activity.mode instanceof FiveBanana);
		assertFalse(activity.menu.isFirstStart());
	}

	@Test
	public void eachRoundPicksItsModeAmongTheTicked() {
		tickModes(0, 1);
		tapAt(0.1f, 0.5f);
		Set<Class<?>> played = new HashSet<Class<?>>();
		for (int round = 0; round < 10; round++) {
			played.add(activity.mode.getClass());
			// Forcing a match lets the left tap score for player 1; 1500 ms lets the round end and
			// the next one start.
			activity.mode.setState(11);
			tapAt(0.1f, 0.5f);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		}
		// With the seeded Random both ticked modes appear within the ten rounds.
		assertEquals(2, played.size());
		assertEquals(10, activity.scores[0]);
	}

	@Test
	public void setupScreenResultStartsGame() {
		tapAt(0.9f, 0.5f);
		Intent setup = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectModesActivity.class.getName(), setup.getComponent().getClassName());
		// The read defaults to true, so false proves the activity sent its pro flag.
		assertFalse(setup.getBooleanExtra("pro", true));
		tickModes(0);
		shadowOf(activity).receiveResult(setup, Activity.RESULT_OK, new Intent());
		assertTrue(activity.mode instanceof BallFit);
	}

	@Test
	public void roundRuleScoresRightAndWrongPresses() {
		tickModes(0);
		activity.scores[1] = 5;
		tapAt(0.1f, 0.5f);
		// A new game zeroes all four scores, including the 5 set before.
		assertArrayEquals(new int[4], activity.scores);
		GameMode mode = activity.mode;

		mode.setState(11);
		tapAt(0.9f, 0.5f);
		assertEquals(7, mode.gameState);
		assertEquals(1, activity.scores[1]);

		mode.setState(1);
		// With two players the lower left still belongs to player 1.
		tapAt(0.1f, 0.9f);
		assertEquals(2, mode.gameState);
		assertEquals(-1, activity.scores[0]);

		// State 10 is the pause, where presses change nothing.
		mode.setState(10);
		tapAt(0.1f, 0.5f);
		assertEquals(10, mode.gameState);
		assertEquals(-1, activity.scores[0]);

		activity.playerCount = 4;
		mode.setState(11);
		// With four players the lower right is player 4, index 3, giving state 9.
		tapAt(0.9f, 0.9f);
		assertEquals(9, mode.gameState);
		assertEquals(1, activity.scores[3]);
	}

	@Test
	public void ballFitScoresWhileTheBallFits() {
		tickModes(0);
		tapAt(0.1f, 0.5f);
		// Frames past the one second start timer put BallFit in state 1.
		frames(1100);
		assertEquals(1, activity.mode.gameState);
		tapAt(0.1f, 0.5f);
		assertEquals(-1, activity.scores[0]);

		// Waits at most 60 s of frames for a match.
		for (int t = 0; t < 600 && activity.mode.gameState != 11; t++) {
			frames(100);
		}
		assertEquals(11, activity.mode.gameState);
		tapAt(0.9f, 0.5f);
		assertEquals(1, activity.scores[1]);
	}

	@Test
	public void fiveBananasScoresAtExactlyFiveBananas() {
		tickModes(1);
		tapAt(0.1f, 0.5f);
		// Up to 600 s of looper time in 200 ms steps, without drawing.
		for (int t = 0; t < 3000 && activity.mode.gameState != 11; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertEquals(11, activity.mode.gameState);
		tapAt(0.9f, 0.5f);
		assertEquals(7, activity.mode.gameState);
		assertEquals(1, activity.scores[1]);
	}
}
