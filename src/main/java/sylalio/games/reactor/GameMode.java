/*
 * Holds the rules and drawing shared by all modes and links each mode to GameActivity. A mode's
 * timer posts tick on the activity's handler; tick clears animate, runs the subclass's
 * timerFinished, then tells the activity, which may start the next round. draw must run first in
 * each frame: it stores the size, derives the scales and empties the hit areas, which the render
 * methods and the menu then use. Most getters read or write fields of the shared GameActivity, so
 * game must be set before any other call.
 */
package sylalio.games.reactor;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Base of every mode: the round rule, the timer and what all modes draw. GameActivity hands each
 * mode its resources, its Random and itself before init, and keeps what the modes share.
 */
public abstract class GameMode {
	protected Resources res;
	protected Random r;
	GameActivity game;

	/**
	 * 0 round starts; 1 running, no match; 11 running, a match; 2..5 player 1..4 pressed wrongly;
	 * 6..9 player 1..4 pressed rightly; 10 pause before the next round.
	 */
	protected int gameState = 0;

	// min(w/480, h/320): the menu's 480x320 start area
	protected float pixelScale = 1;
	/**
	 * pixelScale times 100, cut to an int; example: 800x480 gives 1.5 and so 150.
	 */
	protected int textScale100 = 100;
	private int width, height;

	protected int p1c, p2c, p3c, p4c, centerColor;
	protected String currentTaskUpper = "", currentTaskLower = "", middleTextString = "";
	protected int currentTaskTextSize = 20;
	protected int darkish = Color.rgb(110, 110, 110);
	protected int mediumdarkish = Color.rgb(80, 80, 80);
	protected int darkdarkish = Color.rgb(60, 60, 60);

	// The hit areas the menu registers as it draws.
	final Rect lockCoords = new Rect(), difficultyCoords = new Rect(), shopCoords = new Rect(), liveCoords = new Rect();
	final Rect[] playerCoords = {new Rect(), new Rect(), new Rect(), new Rect()};
	/**
	 * Lists all eight areas so draw can empty them together.
	 */
	private final Rect[] hitAreas = {lockCoords, difficultyCoords, shopCoords, liveCoords,
			playerCoords[0], playerCoords[1], playerCoords[2], playerCoords[3]};

	// true while the screen redraws every frame until the timer fires
	boolean animate = false;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Cleared before the callbacks, so drawing stops unless timerFinished starts a new
			// animated timer.
			animate = false;
			timerFinished();
			game.timerFinished(GameMode.this);
		}
	};

	public abstract void timerFinished();

	/**
	 * Unless the mode's timerFinished moves the state away from 0, the activity starts the next
	 * round when this timer fires.
	 */
	public void init(ArrayList<String> introStrings) {
		setState(0);
		timer(1000);
	}

	public void setState(int state) {
		gameState = state;
	}

	/**
	 * The rule of every round: in state 11 the first pressing player gains a point, in state 1 a
	 * pressing player loses one. Other states ignore presses.
	 */
	public void touched(boolean p1touched, boolean p2touched, boolean p3touched, boolean p4touched) {
		boolean[] pressed = {p1touched, p2touched, p3touched, p4touched};
		// Players above the player count are ignored even if flagged.
		for (int i = 0; i < getPlayerCount(); i++) {
			// The state changes inside the loop, so when several flags are true only the lowest
			// numbered player counts; example: in state 11 with players 1 and 2, player 1 gains
			// and the state becomes 6, which player 2's check no longer matches.
			if (pressed[i] && gameState == 11) {
				game.scores[i]++;
				setState(6 + i);
			} else if (pressed[i] && gameState == 1) {
				// Example: in state 1 player 3 presses, scores[2] drops by one and the state
				// becomes 4.
				game.scores[i]--;
				setState(2 + i);
			}
		}
	}

	public void timer(int ms) {
		timer(ms, false);
	}

	/**
	 * Calls timerFinished() once after ms. Only the mode on screen has a timer, so a new call
	 * replaces the pending one.
	 */
	public void timer(int ms, boolean animate) {
		// Clears every callback and message on the shared handler, not only this mode's tick, so a
		// menu timer ends when a game mode sets its own.
		game.handler.removeCallbacksAndMessages(null);
		this.animate = animate;
		game.handler.postDelayed(tick, ms);
		if (animate) {
			// Starts the redraw loop: onDraw keeps posting frames while animate holds.
			game.view.invalidate();
		}
	}

	public void draw(Canvas c, int w, int h, boolean modeChanged) {
		width = w;
		height = h;
		// Example: 800x480 gives min(1.667, 1.5) = 1.5, so the 480x320 area fills the height.
		pixelScale = Math.min(w / 480f, h / 320f);
		textScale100 = (int) (100 * pixelScale);
		// Hit areas are registered anew each frame, so an area the menu stops drawing can no
		// longer be tapped.
		for (Rect area : hitAreas) {
			area.setEmpty();
		}
		c.drawColor(Color.BLACK);
	}

	/**
	 * Player 1 has the left column, player 2 the right; players 3 and 4 take the bottom halves of
	 * those columns while they play. A colour of -1 leaves its box out.
	 */
	public void renderBoxes(int p1c, int p2c, int p3c, int p4c, int centerColor, Canvas c) {
		// Bounds match playerAt and GameActivity.onTouch; on an 800 wide screen they are 228 and
		// 571.
		int x1 = 2 * width / 7, x2 = 5 * width / 7;
		// The left column splits only when player 3 both has a colour and plays; otherwise player
		// 1's box fills it.
		boolean split1 = p3c != -1 && getPlayerCount() >= 3;
		boolean split2 = p4c != -1 && getPlayerCount() >= 4;
		Paint p = new Paint();
		box(p1c, 0, 0, x1, split1 ? height / 2 : height, c, p);
		box(split1 ? p3c : -1, 0, height / 2, x1, height, c, p);
		box(p2c, x2, 0, width, split2 ? height / 2 : height, c, p);
		box(split2 ? p4c : -1, x2, height / 2, width, height, c, p);
		box(centerColor, x1, 0, x2, height, c, p);
	}

	private void box(int color, int left, int top, int right, int bottom, Canvas c, Paint p) {
		if (color != -1) {
			p.setColor(color);
			// Inset by 2 pixels on each side, leaving a 4 pixel black gap between neighbouring
			// boxes.
			c.drawRect(left + 2, top + 2, right - 2, bottom - 2, p);
		}
	}

	/**
	 * The player whose box holds the point on a w x h screen, 0 for the middle column.
	 */
	int playerAt(int x, int y, int w, int h) {
		if (x < 2 * w / 7) {
			// The strict y > h/2 puts the middle line in the top box; example: 800x480 with 3
			// players, (100, 300) is player 3 and (100, 240) player 1.
			return getPlayerCount() >= 3 && y > h / 2 ? 3 : 1;
		}
		if (x > 5 * w / 7) {
			return getPlayerCount() >= 4 && y > h / 2 ? 4 : 2;
		}
		// A point exactly on a bound lands here: on an 800 wide screen x = 228 and x = 571 are
		// middle.
		return 0;
	}

	/**
	 * The playing players' scores in the middle, each on its own side; in states 2..9 the pressing
	 * player's score is red when wrong and green when right.
	 */
	public void renderScore(int gameState, Canvas c) {
		Paint p = textPaint(30);
		p.setFakeBoldText(true);
		for (int i = 0; i < getPlayerCount(); i++) {
			// 2+i marks player i+1's wrong press and 6+i the right one; every other state leaves
			// all scores white.
			p.setColor(gameState == 2 + i ? Color.RED : gameState == 6 + i ? Color.GREEN : Color.WHITE);
			// A column counts as split once its bottom player plays: 3 players for the left
			// column, 4 for the right.
			boolean split = getPlayerCount() >= (i % 2 == 0 ? 3 : 4);
			// Example with 3 players on a 480 high screen: player 1 at 120, player 3 at 360,
			// player 2 unsplit at 240.
			int y = !split ? height / 2 : i < 2 ? height / 4 : height * 3 / 4;
			// Players 1 and 3 sit at 5/14 of the width, left of centre in the middle column;
			// players 2 and 4 at 9/14.
			c.drawText("" + game.scores[i], width * (i % 2 == 0 ? 5 : 9) / 14, y, p);
		}
	}

	public void renderMiddleText(Canvas c) {
		c.drawText(middleTextString, width / 2, height / 2, textPaint(30));
	}

	/**
	 * The task in each side column, turned to face the players at that edge.
	 */
	public void renderPlayerText(Canvas c) {
		Paint p = textPaint(currentTaskTextSize);
		c.save();
		// w/7 and 6w/7 are the side column centres; rotating about them keeps each text centred in
		// its column, the two turned opposite ways.
		c.rotate(90, width / 7, height / 2);
		c.drawText(currentTaskUpper, width / 7, height / 2, p);
		c.restore();
		c.save();
		c.rotate(-90, width * 6 / 7, height / 2);
		c.drawText(currentTaskLower, width * 6 / 7, height / 2, p);
		c.restore();
	}

	private Paint textPaint(int size) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setTextAlign(Align.CENTER);
		// Sizes are given for the 480x320 area: example 30 at textScale100 150 gives 45, with
		// integer division.
		p.setTextSize(size * textScale100 / 100);
		return p;
	}

	public boolean getNeedScaling() {
		// Stored on the activity, so every mode shares one scaling flag.
		return game.needScaling;
	}

	public void setNeedScaling(boolean needScaling) {
		game.needScaling = needScaling;
	}

	public float getSpeedFactor() {
		return 1;
	}

	public int getDifficulty() {
		return game.difficulty;
	}

	public int getPlayerCount() {
		return game.playerCount;
	}

	public boolean isPro() {
		return game.pro;
	}

	public void disablePro() {
		// Ends pro for every mode at once, since pro lives on the activity.
		game.pro = false;
	}

	// This build: the free two player version.
	public int maxFreePlayers() {
		return 2;
	}

	public boolean isTwoPlayerVersion() {
		return true;
	}

	public boolean isDemo() {
		return false;
	}

	public boolean showLock() {
		return true;
	}

	public boolean shiftShopButtons() {
		return false;
	}

	// No game server in this build: always offline.
	public int getMoaiServerMode() {
		return -1;
	}

	public String getUpdateMessage() {
		return "";
	}

	public boolean hasInternetHighscores() {
		return false;
	}

	public boolean isFirstStart() {
		// True until GameActivity.startGame first starts a game and writes false.
		return prefs().getBoolean("pref_firststart", true);
	}

	public boolean isFacebookModeActivated() {
		return prefs().getBoolean("pref_facebookmodeunlocked", false);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(game);
	}

	// December to February
	public boolean isWinterMode() {
		int month = Calendar.getInstance().get(Calendar.MONTH);
		// Calendar.MONTH counts from 0, so month <= FEBRUARY covers January and February, and
		// DECEMBER adds the third month.
		return month == Calendar.DECEMBER || month <= Calendar.FEBRUARY;
	}

	public float[] getAcceleration() {
		// Returns the activity's own array, not a copy, so its values change with each sensor
		// reading.
		return game.acceleration;
	}

	public void setLockCoords(int left, int top, int right, int bottom) {
		lockCoords.set(left, top, right, bottom);
	}

	public void setDifficultyCoords(int left, int top, int right, int bottom) {
		difficultyCoords.set(left, top, right, bottom);
	}

	public void setShopCoords(int left, int top, int right, int bottom) {
		shopCoords.set(left, top, right, bottom);
	}

	public void setLiveCoords(int left, int top, int right, int bottom) {
		liveCoords.set(left, top, right, bottom);
	}

	public void setPlayerCoords(int players, int left, int top, int right, int bottom) {
		// players runs from 1 to 4; any other value throws ArrayIndexOutOfBoundsException.
		playerCoords[players - 1].set(left, top, right, bottom);
	}
}
