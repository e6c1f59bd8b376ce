package sylalio.games.reactor.modes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;
import sylalio.games.reactor.Tools;

import java.util.ArrayList;

/**
 * Implementation of the "Ball Fit" mode
 */
public class BallFit extends GameMode {
    // ball properties
    private int bcolor;
    /**
     * Fall speed. The ball moves speed * pixelScale / 10 per drawn frame, so speed 30 at scale 1
     * moves it 3.
     */
    private int speed;

    // ball vertical position, hole and ball horizontal offsets
    private float by = 0;
    private float hx = 0;
    private float bx = 0;

    // ball size
    private int bsize = 10;

    // width of the hole
    private int hsize = 10;

    // scaled pixel restraints
    private int bmin = 20;
    /**
     * bmin/bmax bound the ball radius and twice the hole width. bxmax bounds the horizontal
     * offsets of the ball and of the hole's left edge.
     */
    private int bmax = 200;
    private int bxmax = 100;

    // draw the ball?
    private boolean drawBall = false;

    //stepsize settings
    private int stepsize = 20;
    private int maxSpeed = 10;

    private boolean allowtightfit = false;


    // is the ball a match by the time it reaches the very bottom?
    private boolean correct = false;

    // color associations
    private int colorAssociation[] = {Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED, Color.WHITE, Color.rgb(160,32,240)};

    int roundDelay = 1000;

    /**
     * Touches from players
     * @param p1touched true if player has pressed red this frame/tick
     * @param p2touched true if player has pressed green this frame/tick
     * @param p3touched true if player has pressed yellow this frame/tick
     * @param p4touched true if player has pressed blue this frame/tick
     */
    public void touched(boolean p1touched, boolean p2touched, boolean p3touched, boolean p4touched){
        super.touched(p1touched, p2touched, p3touched, p4touched);
    }

    public void init(ArrayList<String> introStrings){

        roundDelay = (int) (1000 * getSpeedFactor());
        super.init(introStrings);

        // Smaller stepsize gives a finer grid of sizes and offsets, and higher maxSpeed gives
        // faster balls. Difficulties outside 0-3 keep the field defaults (stepsize 20, maxSpeed
        // 10). maxSpeed must stay above 5 for the speed draw.
        switch(getDifficulty()){
            case 0: //easy
                stepsize = 20;
                maxSpeed = 30;

                allowtightfit = false;
                break;
            case 1: //medium
                stepsize = 10;
                maxSpeed = 50;

                allowtightfit = false;
                break;
            case 2: //hard
                stepsize = 5;
                maxSpeed = 80;

                allowtightfit = true;
                break;
            case 3: //expert
                stepsize = 5;
                maxSpeed = 100;

                allowtightfit = true;
                break;
        }

    }



    /**
     * Called when the timer used in this mode ends
     */
    public void timerFinished()
    {
        // State 0 starts the first ball. States 1 and 11 advance or replace it on each timer, with
        // 11 meaning the current ball fits. State 10 waits before going back to 0. Any other state
        // leads to 10.
        switch (gameState){
            case 0:
                setItems(true);
                timer(100, true);
                setState(1);
                break;

            case 1:
            case 11:
                timer(100, true);
                if (setItems(false)){
                    setState(11);
                } else {
                    setState(1);
                }
                break;

            case 10:
                setState(0);
                timer((int) (500 * getSpeedFactor()));
                break;

            default:
                setState(10);
                timer(10);
                break;
        }
    }

    /**
     * Drawing method for this mode. Draw the boxes, the falling ball and the hole, based on touches and timer during this frame/tick
     * @param canvas canvas to draw onto
     * @param w width of canvas
     * @param h height of canvas
     * @param modeChanged did the mode/setting change this frame? If so initialisation work is done here
     */
    public void draw(Canvas canvas, int w, int h, boolean modeChanged){
        if (modeChanged){
            currentTaskUpper = res.getText(R.string.desc_game_ballfits) + "";
            currentTaskLower = currentTaskUpper;

            p4c = p3c = p2c = p1c = darkish;
            centerColor = darkdarkish;
            currentTaskTextSize = 20;
            if (res.getText(R.string.language).equals("fr")){
                currentTaskTextSize = 17;
            }
            middleTextString = "";

        }

        super.draw(canvas, w, h, modeChanged);
        renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);

        // render the current score in the middle
        if (gameState == 11 || gameState == 1)
            renderScore(gameState, canvas);

        if (gameState != 10 && gameState != 0)
            renderMiddleText(canvas);

        if (drawBall){
            // Play area bounds at 2/7 and 5/7 of the width. The integer division happens before
            // the float conversion, e.g. w=720 gives 205 and 514.
            float x1 = w*2/7;
            float x2 = w*5/7;


            Paint paint = new Paint();
            paint.setAntiAlias(true);

            if (gameState == 1 || gameState == 11){
                // move the ball down
                by += speed * pixelScale / 10;
            }

            paint.setColor(bcolor);

            // draw the ball
            canvas.drawCircle(w/2 + bx * pixelScale, by * pixelScale, bsize * pixelScale, paint);

            // draw the hole
            paint.setColor(Color.LTGRAY);
            // The hole is the gap between these two grey bars, from w/2 + hx to w/2 + hx + hsize
            // (scaled).
            canvas.drawRect(x1+ 10 * pixelScale, h-40 * pixelScale, w/2 + hx * pixelScale, h- 10 * pixelScale,
                        paint);
            canvas.drawRect( w/2 + hx * pixelScale + hsize * pixelScale, h-40 * pixelScale, x2-10 * pixelScale, h-10 * pixelScale,
                        paint);
        }


        if (gameState != 11 && gameState != 1)
            renderScore(gameState, canvas);

        renderPlayerText(canvas);
    }

    /**
     * init the ball properties and determine whether it is correct
     * @param initialise forces a new ball; the first ball is never correct
     * @return is the current ball configuration "correct" for the current scenario
     */
    private boolean setItems(boolean initialise){

        Tools.log("by " + by);
        // A new ball is made on initialise, or once the old one has fallen past bsize + 340.
        if (initialise || by > bsize + 340 ){
            // About 1 ball in 6 is meant to fit (nextInt(30) below 5).
            correct = r.nextInt(30) < 5;

            if (initialise){
                correct = false;
            }

            //rgb color
            int r1 = r.nextInt(255);
            int r2 = r.nextInt(255);
            bcolor = Color.rgb(r1, r2, 255-Math.max(r1,r2));

            // reset ball and hole positions and sizes
            by = 0;
            bsize = 0;
            hsize = 0;
            bx = 0;
            hx = 0;

            boolean fits = false;
            float fitness = 0;
            boolean tightfit = false;

            // Rejection loop. It redraws until "fits" matches "correct", all sizes and offsets lie
            // within bounds, the total gap is at most 90, and a tight fit appears only when
            // allowed. The zeroed sizes above make at least one draw certain.
            while ((fits && !correct) || (!fits && correct)
                    || (bsize < bmin || bsize > bmax || hsize < bmin || hsize * 2 > bmax || Math.abs(bx) + bsize > bxmax || hx + hsize > bxmax || hx < -bmax || fitness > 90)
                    || (fits && tightfit && !allowtightfit)){
                // Easy (step 20): bsize is 20..180, hsize is 20..360 (then limited to 100 by the
                // loop), and bx and hx are -100..80.
                bsize = r.nextInt((bmax - bmin)/stepsize) * stepsize + bmin;
                hsize = r.nextInt((bmax - bmin)*2/stepsize) * stepsize + bmin;

                bx = r.nextInt((bxmax*2/stepsize)) * stepsize - bxmax;
                hx = r.nextInt((bxmax*2/stepsize)) * stepsize - bxmax;

                // The ball spans bx±bsize and the hole spans hx..hx+hsize. The ball fits when the
                // hole encloses it.
                if (hx <= bx-bsize && hx+hsize >= bx+bsize){
                    fits = true;
                } else {
                    fits = false;
                }

                if (hx == bx-bsize || hx+hsize == bx+bsize){
                    tightfit = true;
                } else {
                    tightfit = false;
                }

                // Total slack between the ball and hole edges. For example, bx=0, bsize=20,
                // hx=-40, hsize=100 gives 20 + 40 = 60.
                fitness = Math.abs(bx - bsize - hx) + Math.abs(bx + bsize - (hx + hsize));

                Tools.log("Ball settings: correct: " + correct +  " fits: " + fits + " bx: " + bx + " hx: " + hx +
                    " bs: " + bsize + " hsize: " + hsize + " fitness: " + fitness);
            }



            int turbo = r.nextInt(10);
            // Easy (maxSpeed 30) gives 20..53.
            speed = r.nextInt(maxSpeed-5) + 20 + turbo;

        }
        // Set even when the current ball is kept, so the first call turns drawing on.
        drawBall = true;

        return correct;
    }

}
