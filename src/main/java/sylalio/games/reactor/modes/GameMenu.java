/*
 * Draws the main menu screen each frame: dark side bands, optional tilt-driven snowflakes, stacked
 * player-count buttons, a difficulty bar, lock, ad/shop and online panels, and rotated labels.
 * init loads bitmaps and seeds flake state once, and draw then reads and advances that state every
 * frame. Each button helper paints its shape and registers its unrotated rectangle through a
 * set...Coords call, so the hit areas follow the current layout. Most text is drawn on a rotated
 * canvas, so the y argument of drawText becomes the horizontal screen position.
 */
package sylalio.games.reactor.modes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.unity3d.ads.android.UnityAds;

import sylalio.games.reactor.GameActivity;
import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;
import sylalio.games.reactor.Tools;

import java.util.ArrayList;

public class GameMenu extends GameMode {

	/**
	 * Flake bitmap, scaled per flake by ssize percent.
	 */
	Bitmap snowflake;
	int flakes = 20;
	/**
	 * Per-flake positions and sizes, indexed 0..flakes-1; all three arrays are sized from flakes
	 * at construction, so flakes must not grow afterwards.
	 */
	float[] sx = new float[flakes];
	float[] sy = new float[flakes];
	int[] ssize = new int[flakes];
	boolean wigglePC = false;
	
	
	
	Bitmap bpc;
	Bitmap lock;
	
	@Override
	public void init(ArrayList<String> introStrings) {
		// Seeds flakes inside a 480x320 area with sizes 20..60 percent (nextInt(41) yields 0..40);
		// the wrap logic in draw moves any flake outside the real screen back in.
		for (int i = 0; i < flakes; i++) {
			sx[i] = r.nextInt(480);
			sy[i] = r.nextInt(320);
			ssize[i] = r.nextInt(41) + 20;
		}
		snowflake = BitmapFactory.decodeResource(res, R.drawable.flake);
		
		Tools.log("init game menu. pocket change wiggle: "+wigglePC);
		bpc = BitmapFactory.decodeResource(res, R.drawable.pc);
		lock = BitmapFactory.decodeResource(res, R.drawable.lock);
		
		
		// One-shot flag: it is cleared before disablePro runs, so pro mode is switched off only on
		// the first init after the flag is set.
		if (GameActivity.unityAdDemoDeactivateProSoon) {
			GameActivity.unityAdDemoDeactivateProSoon = false;
			disablePro();
			GameActivity.unityAdDemoProMode = false;
			Tools.log("Deactivated unity ad pro mode!");
		}
	}

	@Override
	public void touched(boolean p1touched, boolean p2touched, boolean p3touched, boolean p4touched) {
		
	}

	@Override
	public void timerFinished() {
		// Re-arms a 5000 ms timer each time it fires.
		timer(5000, true);
	}

	@Override
	public void draw(Canvas c, int w, int h, boolean can) {
		
		// Requests scaling only for a flake bitmap of this exact width when pixelScale is not 1.
		if (snowflake.getWidth() == 149 && pixelScale != 1) {
			setNeedScaling(true);
		}
		
		
		

		p1c = darkish;
		p2c = darkish;
		centerColor = darkdarkish;
		super.draw(c, w, h, can);
		renderBoxes(p1c, p2c, -1, -1, centerColor, c);
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		
		// Flakes are drawn at alpha 30, so they stay faint under the buttons; alpha is reset to
		// 255 after the loop.
		if (isWinterMode()) {
			p.setAlpha(30);
			float[] accel = getAcceleration();
			
			// snowflakes drift with the device tilt and wrap around the screen edges
			for (int i = 0; i < flakes; i++) {
				// Drawn edge = bitmap width * ssize / 100, using width for both sides; a 100 px
				// bitmap at ssize 40 gives a 40 px square.
				c.drawBitmap(snowflake, null, new Rect((int)sx[i], (int)sy[i], (int)sx[i]+snowflake.getWidth()*ssize[i]/100, (int)sy[i]+snowflake.getWidth()*ssize[i]/100), p);
				// Larger flakes move faster: ssize 40 with accel[1]+accel[2] = 7 moves 40/20*7/7 =
				// 2 px this frame.
				sx[i] += ((float)ssize[i])/20*(accel[1]+accel[2])/7f;
				sy[i] += ((float)ssize[i])/20*(accel[0])/6f;
				// Wrapping puts a flake just outside the opposite edge, so it drifts back in
				// instead of jumping into view.
				if (sx[i] > w + 30) {
					sx[i] = -snowflake.getWidth()*ssize[i]/100;
				}
				if (sx[i] < -snowflake.getWidth()*ssize[i]/100) {
					sx[i] = w + 30;
				}
				if (sy[i] > h + 30) {
					sy[i] = -snowflake.getWidth()*ssize[i]/100;
				}
				if (sy[i] < -snowflake.getWidth()*ssize[i]/100) {
					sy[i] = h + 30;
				}
			}
		}
		
		
		
		
		p.setAlpha(255);
		
		
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(40*textScale100/100);
		Rect bounds = new Rect();
		textPaint.getTextBounds("G", 0, 1, bounds);
		
		// Screen width splits into a left band (0..2w/7), a centre (2w/7..5w/7) and a right band
		// (5w/7..w).
		float threshold1 = 2*w/7;
		float threshold2 = 5*w/7;
		p.setAntiAlias(true);
		
		// Draw player selector buttons
		int players = 4;
		int leftmargin = 20;
		int rightmargin = 20;
		int margin = 6;
		// Button side is the smaller of half the centre width and a quarter of the usable height;
		// w=700, h=480 gives min(141, 102) = 102.
		int csize = (int)((threshold2-threshold1-18)/2f);
		int csize2 = (h - leftmargin - 20 - 30) / players;
		

		csize = Math.min(csize, csize2);
		
		int left = w/2-5*csize/6;
		// Centres the four-button column vertically; with h=480, csize=102: 240 - (408+18)/2 = 27.
		int top = (h+leftmargin-rightmargin)/2 - (4*csize+18)/2;
		int c2 = 0;
		
		// this code sets the offset of all player buttons at once
		int offset = 0;
		// Non-pro layouts shift the whole button column left by 20 scaled pixels.
		if (!isPro()) {
			offset = (int)(20f*pixelScale);
		}
		
		// Buttons are numbered 4,3,2,1 from top; c2 advances even for skipped buttons, so every
		// count keeps a fixed slot.
		for (int i = 0; i < players; i++) {
			// Without pro, button 1 (i=3) is never shown, and others only when maxFreePlayers()
			// exceeds 2 and covers that count; maxFreePlayers()=3 shows only 3 and 2.
			if (isPro() || (i != 3 && maxFreePlayers() >= players-i && maxFreePlayers() > 2)) {
				drawPlayerButtons(players-i, left-offset, top+c2, c, p, csize);
			}
			
			c2 += margin+csize;
		}
		if (isPro() || shiftShopButtons()) {
			if (!shiftShopButtons()) {
				drawDifficultyButton(left+csize*5/4, top, c, p, csize);
			} else {
				drawDifficultyButton(left+csize*7/8, top, c, p, csize);
			}
		}
		
		if (isTwoPlayerVersion() && showLock() && !isPro() && !shiftShopButtons()) {
			c.drawBitmap(lock, new Rect(0, 0, lock.getWidth(), lock.getHeight()), new RectF(left-csize*1/4, top, left-csize*1/4+csize/2, csize/2+top), p);
			setLockCoords(left-csize*1/4, top, left-csize*1/4+csize/2, csize/2+top);
		}
		if (isTwoPlayerVersion() && !isDemo() && !isPro()) {
			drawAdAndShop(left+csize*6/4, top, c, p, csize*3/2, w, h);
		}
		// A mode of -1 hides the online panel; any other value is shown as a number inside it.
		if (getMoaiServerMode() != -1) {
			drawOnline((int)(threshold1+10*pixelScale), top, c, p, 3*csize/2, w, h);
		}
		// Rotated 270 degrees and never restored in this method: a point (-h/2, y) lands at screen
		// (y, h/2), so x=-h/2 centres text vertically.
		c.rotate(270, 0, 0);

		String server_message = getUpdateMessage();
		if (server_message.length() > 0 && !isFirstStart()) {
			// Pulses every 2 s: (ms/20)%100 folded above 50 gives 0..50..0, which dims the orange
			// by up to 50 per channel.
			int gr2 = Math.abs((int)(System.currentTimeMillis()/20))%100;
    		if (gr2 > 50) {
    			gr2 = 100-gr2;
    		}
    		int orange2 = Color.rgb(255-gr2, 165-gr2, 0);
			p.setColor(orange2);
			p.setTextSize(15);
			p.setTextAlign(Align.CENTER);
			p.setFakeBoldText(true);
			c.drawText(server_message, -h/2, threshold1+15, p);
		}
		p.setColor(Color.WHITE);
		p.setTextSize(40*textScale100/100);
		p.setTextAlign(Align.CENTER);
		p.setColor(darkdarkish);
		p.setFakeBoldText(true);
		p.setColor(Color.WHITE);
		c.drawText(""+res.getText(R.string.menu_quick), -h/2, threshold1/2+bounds.height()/2, p);
		int nx = 40*textScale100/100;
		textPaint.setTextSize(nx);
		String tex = res.getString(R.string.menu_setup);
		textPaint.getTextBounds(tex, 0, tex.length(), bounds);
		// shrink the setup label until it fits the screen height
		while (bounds.width() > h-5) {
			textPaint.setTextSize(nx);
			textPaint.getTextBounds(tex, 0, tex.length(), bounds);
			nx--;
		}
		
		p.setTextSize(nx);
		c.drawText(""+res.getText(R.string.menu_setup), -h/2, w-(threshold1/2)+bounds.height()/2, p);
		
		p.setTextSize(40*textScale100/100);
		p.setColor(Color.rgb(30, 30, 30));
		p.setFakeBoldText(true);
		
		if (!isDemo()) {
			if (isPro()) {
				// bounds here holds the setup label's last measurement, not the "G" glyph.
				c.drawText(""+res.getText(R.string.app_name4), -h/2, 2.5f*bounds.height()/2+threshold1, p);
			} else if (maxFreePlayers() == 2) {
				c.drawText(""+res.getText(R.string.app_name), -h/2, (w/2), p);
			}
		}

		
		// Single-player hint text depends on whether internet highscores are available.
		if (getPlayerCount() == 1) {
			if (hasInternetHighscores()) {
				p.setTextSize(12*textScale100/100);
				p.setFakeBoldText(false);
				c.drawText(""+res.getText(R.string.menu_quick_singleplayer), -h/2, 4*threshold1/5f, p);
			} else {
				p.setTextSize(12*textScale100/100);
				p.setFakeBoldText(false);
				c.drawText(""+res.getText(R.string.menu_quick_singleplayer_nohs), -h/2, 4*threshold1/5f, p);
			}
		}
	}

	/**
	 * i is the player count this button selects; it is highlighted when it equals
	 * getPlayerCount().
	 */
	private void drawPlayerButtons(int i, int x, int y, Canvas c, Paint p, int size) {
		p.setColor(Color.BLACK);
		// A black rect 1 px larger on each side, painted first, shows as an outline around the
		// fill.
		c.drawRoundRect(new RectF(x-1, y-1, x+size+1, y+size+1), 5*pixelScale, 5*pixelScale, p);
		setPlayerCoords(i, x, y, x+size, y+size);
		if (getPlayerCount() == i) {
			p.setColor(darkish);
		} else {
			p.setColor(mediumdarkish);
		}
		c.drawRoundRect(new RectF(x, y, x+size, y+size), 5*pixelScale, 5*pixelScale, p);
		p.setTextAlign(Align.CENTER);
		// Rotated -90 about the button corner and undone by the matching rotate(90) at the end, so
		// both calls must stay paired.
		c.rotate(-90, x, y);
		int lift = 0;
		if (getPlayerCount() == i) {
			p.setColor(Color.WHITE);
			p.setTextSize(15*textScale100/100);
			// Lifts the digit 5 px to leave room for the "player" label under it.
			lift = 5;
		} else {
			p.setColor(Color.GRAY);
		}
		if (getPlayerCount() == i) {
			if (res.getText(R.string.language).equals("en")) {
				p.setTextSize(15*textScale100/100);
			} else {
				p.setTextSize(13*textScale100/100);
			}
			c.drawText(""+res.getString(R.string.menu_player), x-size/2, y+size-7, p);
		}
		p.setTextSize(40*textScale100/100);
		
		Paint p2 = new TextPaint();
		p2.setTextSize(40*textScale100/100);
		Rect bounds = new Rect();
		p2.getTextBounds("3", 0, 1, bounds);
		
		// Digit height comes from a fresh 40-size TextPaint measuring "3", so the centring ignores
		// the size set on p.
		c.drawText(""+i, x-size/2, y+size/2+bounds.height()/2-lift, p);
		c.rotate(90, x, y);
		
	}

	
	/**
	 * A bar size/2 wide and 2*size+5 tall (size 102 gives 51 x 209), its hit area registered
	 * before rotation.
	 */
	private void drawDifficultyButton(int x, int y, Canvas c, Paint p, int size) {
		p.setColor(Color.BLACK);
		
		c.save();
		c.drawRoundRect(new RectF(x-1, y-1, x+size/2+1, y+2*size+5+1), 5*pixelScale, 5*pixelScale, p);
		setDifficultyCoords(x, y, x+size/2, y+2*size+5);

		if (isPro()) {
			p.setColor(darkish);
		} else {
			p.setColor(mediumdarkish);
		}
		c.drawRoundRect(new RectF(x, y, x+size/2, y+2*size+5), 5*pixelScale, 5*pixelScale, p);
		p.setTextAlign(Align.CENTER);
		c.rotate(-90, x, y);
		int lift = 0;
		if (isPro()) {
			p.setColor(Color.WHITE);
			p.setTextSize(15*textScale100/100);
		} else {
			p.setColor(Color.GRAY);
		}
		p.setTextSize(22*textScale100/100);
		
		Paint p2 = new TextPaint();
		p2.setTextSize(22*textScale100/100);
		Rect bounds = new Rect();
		p2.getTextBounds("3", 0, 1, bounds);
		
		// getDifficulty() indexes the difficulties array directly, so it must stay within that
		// array's length.
		c.drawText(res.getStringArray(R.array.difficulties)[getDifficulty()], x-size-2.5f, y+size/4+bounds.height()/2-lift, p);
		c.restore();
		
	}
	
	
	/**
	 * Panel covers the top half of the screen height minus spacer at each end, filled then stroked
	 * in black.
	 */
	private void drawOnline(int x, int y, Canvas c, Paint p, int size, int w, int h) {
		c.save();
		int spacer = (int)(10*pixelScale);
		
		p.setColor(darkish);
		p.setFakeBoldText(true);

		p.setStyle(Paint.Style.FILL);
		
		c.drawRoundRect(new RectF(x, spacer, x+size/2+1, h/2-spacer), 5*pixelScale, 5*pixelScale, p);
		setLiveCoords(x, spacer, x+size/2+1, h/2-spacer);
		
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.STROKE);
		c.drawRoundRect(new RectF(x, spacer, x+size/2+1, h/2-spacer), 5*pixelScale, 5*pixelScale, p);
		p.setStyle(Paint.Style.FILL);
		
		c.rotate(-90, x, h/2);
		
		int defaultSize = 20*textScale100/100;
		String t1 = res.getString(R.string.online_playnow);
		String t2 = res.getString(R.string.online_gamers);
	    // Fits both lines into the panel length; the gamers line is measured with " 10000" so room
	    // remains for up to five digits, then 1 is subtracted.
	    defaultSize = Math.min(   Tools.getMaxTextSize(t1, h/2-spacer*2, defaultSize), Tools.getMaxTextSize(t2 + " 10000", h/2-spacer*2, defaultSize)   )-1;
		
	    t2 = t2 + " " + getMoaiServerMode();
	    
		p.setTextSize(defaultSize);
		Paint p2 = new TextPaint();
		p2.setTextSize(defaultSize);
		Rect bounds = new Rect();
		p2.getTextBounds("3", 0, 1, bounds);
		p.setColor(Color.WHITE);
		p.setTextAlign(Align.CENTER);
		c.drawText(t1, h/4+x, h/2+size/4+bounds.height()/2-10*pixelScale, p);
		c.drawText(t2, h/4+x, h/2+size/4+bounds.height()/2+10*pixelScale, p);
		p.setColor(Color.RED);
		p.setTextSize(12);
		c.drawText("BETA", h*3/7+x, h/2+size/4-10*pixelScale, p);
		
		c.restore();
	}

	/**
	 * Each active branch calls setShopCoords, so the last one wins: a set pocketchangeActive
	 * overrides the unlock-shop box with identical coordinates.
	 */
	private void drawAdAndShop(int x, int y, Canvas c, Paint p, int size, int w, int h) {
		c.save();
		int spacer = (int)(10*pixelScale);
	
		if (GameActivity.unityAdDemoActive && GameActivity.unityAdDemoReady) {
			p.setColor(Color.rgb(30, 100, 30));
			p.setFakeBoldText(true);
			
			p.setStyle(Paint.Style.FILL);
			
			// Video ad box spans h/7..6h/7 and is drawn only when the ad is both active and ready.
			c.drawRoundRect(new RectF(x, h/7, x+size/2+1, h*6/7), 5*pixelScale, 5*pixelScale, p);
			setShopCoords(x, h/7, x+size/2+1, h*6/7);
			
			p.setColor(Color.BLACK);
			p.setStyle(Paint.Style.STROKE);
			c.drawRoundRect(new RectF(x, h/7, x+size/2+1, h*6/7), 5*pixelScale, 5*pixelScale, p);
		}

		if (GameActivity.unlockShopActive && !GameActivity.pocketchangeActive) {
			p.setColor(Color.rgb(30, 100, 30));
			p.setFakeBoldText(true);
			
			p.setStyle(Paint.Style.FILL);
			
			c.drawRoundRect(new RectF(x, spacer, x+size/2+1, h/2-spacer), 5*pixelScale, 5*pixelScale, p);
			setShopCoords(x, spacer, x+size/2+1, h/2-spacer);
			
			p.setColor(Color.BLACK);
			p.setStyle(Paint.Style.STROKE);
			c.drawRoundRect(new RectF(x, spacer, x+size/2+1, h/2-spacer), 5*pixelScale, 5*pixelScale, p);
		}
		
		if (GameActivity.pocketchangeActive) {
			setShopCoords(x, spacer, x+size/2+1, h/2-spacer);
		}
		
		p.setStyle(Paint.Style.FILL);
		
		c.rotate(-90, x, h/2);
		
		int gr2 = Math.abs((int)(System.currentTimeMillis()/20))%100;
		if (gr2 > 50) {
			gr2 = 100-gr2;
		}
		int green2 = Color.rgb(255-gr2, 255, 255-gr2);
		
		int defaultSize = 20*textScale100/100;
		String t1 = res.getString(R.string.watch_ad);
		String t2 = res.getString(R.string.play_free);
	    defaultSize = Math.min(   Tools.getMaxTextSize(t1, h*4/7, defaultSize), Tools.getMaxTextSize(t2, h*4/7, defaultSize)   )-1;
		p.setTextSize(defaultSize);
		Paint p2 = new TextPaint();
		p2.setTextSize(defaultSize);
		Rect bounds = new Rect();
		p2.getTextBounds("3", 0, 1, bounds);

		if (GameActivity.unityAdDemoActive) {
			// Readiness is refreshed after the box above was drawn, so the box follows the
			// previous frame's result while the icon and text below follow this one.
			GameActivity.unityAdDemoReady = UnityAds.canShow();
		}
		
		if (GameActivity.unityAdDemoActive && GameActivity.unityAdDemoReady) {
			// The icon bitmap is decoded anew on every frame this branch runs.
			Bitmap b = BitmapFactory.decodeResource(res, R.drawable.videoad);
			c.drawBitmap(b,new Rect(0,0,b.getWidth(),b.getHeight()),new RectF(h*1/7,h/2+size/4+bounds.height(),h*1/7+h*1/8,h/2+size/4+bounds.height()+h*1/8), p);
			p.setColor(Color.GRAY);
			p.setTextAlign(Align.CENTER);
			c.drawText(t1, x, h/2+size/4+bounds.height()/2-10*pixelScale, p);
			p.setColor(green2);
			c.drawText(t2, x, h/2+size/4+bounds.height()/2+10*pixelScale, p);
		}
	
		if (GameActivity.pocketchangeActive && bpc != null) {
			
			c.drawBitmap(bpc, new Rect(0,0,bpc.getWidth(),bpc.getHeight()), new Rect(x+size-spacer, h/2+1, size*3/2+x-1-spacer, h/2+size/2-1), p);
		}
		
		c.restore();
	}
	
	/**
	 * Same bar shape as the difficulty button, but with unscaled 5 px corners and a pulsing green
	 * title.
	 */
	private void drawAd(int x, int y, Canvas c, Paint p, int size) {
		p.setColor(Color.BLACK);
		
		c.save();
		c.drawRoundRect(new RectF(x-1, y-1, x+size/2+1, y+2*size+5+1), 5, 5, p);

		p.setColor(mediumdarkish);

		c.drawRoundRect(new RectF(x, y, x+size/2, y+2*size+5), 5, 5, p);
		p.setTextAlign(Align.CENTER);
		c.rotate(-90, x, y);
		int lift = 8;
		int gr2 = Math.abs((int)(System.currentTimeMillis()/20))%100;
		if (gr2 > 50) {
			gr2 = 100-gr2;
		}
		int green2 = Color.rgb(255-gr2, 255, 255-gr2);
		p.setColor(green2);
		
		p.setTextSize(20*textScale100/100);
		
		Paint p2 = new TextPaint();
		p2.setTextSize(20*textScale100/100);
		Rect bounds = new Rect();
		p2.getTextBounds("3", 0, 1, bounds);
		
		String text = res.getString(R.string.menu_proonly_button);
		String sub = res.getString(R.string.menu_proonly);
		// rotate through the promo texts every 7 seconds
		int what = Math.abs((int)(System.currentTimeMillis()/7000))%7;
		// When the mode is off, 14 s blocks alternate between text 7 and the normal cycle; first
		// start always shows text 7.
		if (!isFacebookModeActivated()) {
			if (Math.abs((int)(System.currentTimeMillis()/14000))%2 == 0) {
				what = 7;
			} else {
				what = Math.abs((int)(System.currentTimeMillis()/7000))%7;
			}
		}
		if (isFirstStart()) {
			what = 7;
		}
		
		switch (what) {
		case 0:
			text = res.getString(R.string.menu_proonly_button1);
			sub = res.getString(R.string.menu_proonly1);
			break;
		case 1:
			text = res.getString(R.string.menu_proonly_button2);
			sub = res.getString(R.string.menu_proonly2);
			break;
		case 2:
			text = res.getString(R.string.menu_proonly_button3);
			sub = res.getString(R.string.menu_proonly3);
			break;
		case 3:
			text = res.getString(R.string.menu_proonly_button4);
			sub = res.getString(R.string.menu_proonly4);
			break;
		case 4:
			text = res.getString(R.string.menu_proonly_button5);
			sub = res.getString(R.string.menu_proonly5);
			break;
		case 5:
			text = res.getString(R.string.menu_proonly_button6);
			sub = res.getString(R.string.menu_proonly6);
			break;
		case 6:
			text = res.getString(R.string.menu_proonly_button7);
			sub = res.getString(R.string.menu_proonly7);
			break;
		case 7:
			text = res.getString(R.string.menu_proonly_button8);
			sub = res.getString(R.string.menu_proonly8);
			
			Bitmap b = BitmapFactory.decodeResource(res, R.drawable.fb_like);
			// Only case 7 draws an extra bitmap, placed left of and above the bar's rotated
			// origin.
			c.drawBitmap(b, x-size*2-10, y-20, p);
			break;
		}
		
		c.drawText(text, x-size-2.5f, y+size/4+bounds.height()/2-lift, p);
		
		p.setColor(Color.GRAY);
		p.setTextSize(14*textScale100/100);
		
		// Subtitle sits 10 scaled pixels below the text baseline position, in grey at size 14.
		c.drawText(sub, x-size-2.5f, y+size/4+bounds.height()/2+10*pixelScale, p);


		c.restore();
		
	}
}
