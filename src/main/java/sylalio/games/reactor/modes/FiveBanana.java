package sylalio.games.reactor.modes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import sylalio.games.reactor.GameMode;
import sylalio.games.reactor.R;
import sylalio.games.reactor.Tools;

import java.util.ArrayList;

/**
 * Five Bananas mode implementation
 */
public class FiveBanana extends GameMode{
    // Width and height of fruit grid
    private int columns = 4;
    /**
     * The grid has 4 columns and 6 rows (24 cells). A cell's index is column * rows + row.
     */
    private int rows = 6;

    // Fruit bitmaps
    private Bitmap[] otherFruits;                              // Array of the 5 non-banana fruits
    /**
     * Bitmap drawn for fruit type 5.
     */
    private Bitmap banana;

    // Per-cell fruit state
    private int[] fruitType; // fruit index, 5 is a banana
    private int[] orientation; // rotation in quarter turns
    private int[] color; // color hues

    /**
     * Each tick a cell re-rotates with chance 1/changeFrequency and changes fruit with chance
     * 1/(2*changeFrequency). Zero disables all changes, including the banana correction.
     */
    int changeFrequency = 0; // how often the fruits change

    int maxTicks = 10;
    /**
     * Set to -20 at the start of a round and raised every tick. The banana count is nudged only
     * once it is above 0, so the first 20 ticks after a new grid are never corrected.
     */
    int currentTicks = 0;

    //stepsize settings
    int roundDelay = 1000;

    /**
     * Guards the one-time rescale, so the bitmaps are not shrunk or grown again on every frame.
     */
    private boolean scaled = false;


    /**
     * Constructor for this game mode
     */
    public FiveBanana(){
        // Allocate the x*y grid arrays
        this.fruitType = new int[columns * rows];
        this.orientation = new int[columns * rows];
        this.color = new int[columns * rows];
    }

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

        super.init(introStrings);

        // grab the 6 bitmap resources
        otherFruits = new Bitmap[5];
        otherFruits[0]= BitmapFactory.decodeResource(res, R.drawable.lemon);
        otherFruits[1]= BitmapFactory.decodeResource(res, R.drawable.pear);
        otherFruits[2]= BitmapFactory.decodeResource(res, R.drawable.orange);
        otherFruits[3]= BitmapFactory.decodeResource(res, R.drawable.apple);
        otherFruits[4]= BitmapFactory.decodeResource(res, R.drawable.strawberry);
        banana = BitmapFactory.decodeResource(res, R.drawable.banana);

        for (int i=0; i < fruitType.length; i++){
            fruitType[i] = r.nextInt(5);
            orientation[i] = r.nextInt(4);
            int r1 = r.nextInt(105) + 150;
            int r2 = r.nextInt(105) + 150;
            // r1 and r2 are 150..254, so blue is 151..255. For example, 200 and 180 give
            // rgb(200,180,205).
            color[i] = Color.rgb(r1, r2, 405-Math.max(r1,r2));
        }

        // Only the churn rate varies with difficulty, and lower values change the grid more often.
        // Unknown difficulties leave changeFrequency at 0, which freezes the grid.
        switch(getDifficulty()){
            case 0:
                roundDelay = 200;
                changeFrequency = 50;
                break;
            case 1:
                roundDelay = 200;
                changeFrequency = 30;
                break;
            case 2:
                roundDelay = 200;
                changeFrequency = 20;
                break;
            case 3:
                roundDelay = 200;
                changeFrequency = 15;
                break;
        }

    }



    public void timerFinished()
    {
        // State 0 builds a fresh grid. States 1-5 and 11 update it each timer, with 11 meaning
        // exactly five bananas show. State 10 returns to 0. Any other state leads to 10.
        switch (gameState){
            case 0:
                setItems(true);
                timer(roundDelay, false);
                setState(1);
            break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 11:
                if (setItems(false)){
                    setState(11);
                } else {
                    setState(1);
                }
                timer(roundDelay, false);
                break;

            case 10:
                setState(0);
                timer(20);
            break;

            default:
                setState(10);
                timer((int)(100 * getSpeedFactor()));
            break;
        }
    }

    /**
     * Drawing method for this mode. Draw the boxes and the fruit grid, based on touches and timer during this frame/tick
     * @param canvas canvas to draw onto
     * @param w width of canvas
     * @param h height of canvas
     * @param modeChanged did the mode/setting change this frame? If so initialisation work is done here
     */
    public void draw(Canvas canvas, int w, int h, boolean modeChanged){
        // do setup here if mode changed
        if (modeChanged){
            currentTaskUpper = res.getText(R.string.desc_game_banana) + "";
            currentTaskLower = currentTaskUpper;

            p4c = p3c = p2c = p1c = darkish;
            centerColor = darkdarkish;
            currentTaskTextSize = 20;
            middleTextString = "";


        }


        super.draw(canvas, w, h, modeChanged);

        if (getNeedScaling() && !scaled){
            Tools.log("Rescaling! scale: " + pixelScale);

            scaled = true;

            for (int i = 0; i < otherFruits.length; i++){
                otherFruits[i] = Bitmap.createScaledBitmap(otherFruits[i], (int) (otherFruits[i].getWidth()*pixelScale), (int) (otherFruits[i].getHeight()*pixelScale), true);
            }

            banana = Bitmap.createScaledBitmap(banana, (int) (banana.getWidth()*pixelScale), (int) (banana.getHeight()*pixelScale), true);
        }


        renderBoxes(p1c, p2c, p3c, p4c, centerColor, canvas);


        if (gameState == 11 || gameState == 1)
            renderScore(gameState, canvas);


        float x1 = w*2/7;
        float x2 = w*5/7;


        Paint paint = new Paint();
        paint.setAntiAlias(true);


        Bitmap b;
        // Cells are squares of 48 * pixelScale, centred on the play area. At scale 1 with w=700,
        // the 192-wide grid spans 254..446.
        int bananaSize = (int)(48 * pixelScale);
        for(int i = 0; i < columns; i++) {
            for(int j = 0; j < rows; j++) {
                b = banana;
                if (fruitType[i * rows + j] != 5){
                    b = otherFruits[fruitType[i * rows + j]];
                }

                int rot = orientation[i * rows + j];



                // Rotates about the cell centre. It must stay paired with the reverse rotate below
                // so the next cell starts from an unrotated canvas.
                canvas.rotate(rot*90, (x1 + x2) / 2 - columns*48*pixelScale/2 + i*bananaSize + bananaSize/2, h/2 - rows*48*pixelScale/2 + j*bananaSize + bananaSize/2);
                // In states 6-9 non-bananas fade to alpha 50. The paint is shared, so alpha set
                // here carries over to later cells and frames.
                if (gameState == 6 || gameState == 7 || gameState == 8 || gameState == 9)
                    paint.setAlpha(fruitType[i * rows + j] != 5 ? 50:255);

                paint.setColorFilter(new LightingColorFilter(color[i * rows + j], 0));

                canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()),
                        new RectF((x1 + x2) / 2 - columns*48*pixelScale/2 + i*bananaSize,
                                h/2 - rows*48*pixelScale/2 + j*bananaSize,
                                (x1 + x2) / 2 - columns*48*pixelScale/2 + i*bananaSize + bananaSize,
                                h/2 - rows*48*pixelScale/2 + j*bananaSize + bananaSize), paint );

                canvas.rotate(-rot*90, (x1 + x2) / 2 - columns*48*pixelScale/2 + i*bananaSize + bananaSize/2, h/2 - rows*48*pixelScale/2 + j*bananaSize + bananaSize/2);
            }
        }

        if (gameState != 11 && gameState != 1)
            renderScore(gameState, canvas);

        renderPlayerText(canvas);


    }

    /**
     * Updates the fruit grid
     * @return whether exactly five bananas are shown
     */
    private boolean setItems(boolean initialise){
        if (initialise){

            boolean manyBanana = false;

            // About 19 rounds in 100 (values 81..99) are banana-heavy. In those rounds each cell
            // is a banana with chance 24/100, about 5.8 bananas expected.
            if (r.nextInt(100) > 80)
                manyBanana = true;

            for (int i=0; i < fruitType.length; i++){
                fruitType[i] = r.nextInt(5);

                if (manyBanana && r.nextInt(100) > 75){
                    fruitType[i] = 5;
                }

                orientation[i] = r.nextInt(4);
                int r1 = r.nextInt(105) + 150;
                int r2 = r.nextInt(105) + 150;
                color[i] = Color.rgb(r1, r2, 405-Math.max(r1,r2));
            }

            currentTicks = -20;
        }


        // try to switch things up a bit
        for (int i=0; i < fruitType.length; i++){
            // The > 0 guard is needed because nextInt(0) throws.
            if (changeFrequency > 0 && r.nextInt(changeFrequency) == 1){
                orientation[i] = r.nextInt(4);
            }

            if (changeFrequency > 0 && r.nextInt(changeFrequency*2) == 1){
                // nextInt(6) can yield 5, so bananas can appear or vanish at random.
                fruitType[i] = r.nextInt(6);
            }
        }

        // count bananas
        int banCount = 0;
        for (int i=0; i < fruitType.length; i++){
            if (fruitType[i] == 5){
                banCount++;
            }
        }

        // make changes to fix the number of bananas
        if (currentTicks > 0){
            // At most one cell is corrected per tick, with chance 1/changeFrequency, moving the
            // count one step toward five.
            if (changeFrequency > 0 && r.nextInt(changeFrequency) == 1){
                if (banCount > 5){
                    int random = r.nextInt(fruitType.length);
                    int cnt = 0;
                    // Up to 100 random tries to find a banana. After that the last drawn cell is
                    // used.
                    while (fruitType[random] != 5 && cnt < 100){
                        random = r.nextInt(fruitType.length);
                        cnt++;
                    }
                    fruitType[random] = r.nextInt(5);
                } else if (banCount < 5){
                    int random = r.nextInt(fruitType.length);
                    int cnt = 0;
                    while (fruitType[random] == 5 && cnt < 100){
                        random = r.nextInt(fruitType.length);
                        cnt++;
                    }
                    fruitType[random] = 5;
                }

            }
        }

        // recount bananas
        banCount = 0;
        for (int i=0; i < fruitType.length; i++){
            if (fruitType[i] == 5){
                banCount++;
            }
        }

        currentTicks++;


        // True only for exactly five bananas, which sets state 11.
        return (banCount == 5);
    }


}
