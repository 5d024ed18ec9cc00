package veldator.AnimalCircus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static veldator.AnimalCircus.Phone.*;

import java.util.Collections;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The three kinds of level, played through the canvas, and the rules they rest on. */
public class GameTest
{
    static final int TABLE = 0xC08040, ANIMAL = 0xA05020, ROPE = 0x150705, BALL = 0xF0F0F0, SPRING = 0x40E040;
    /** The table's row on screen, above the bottom bar. */
    static final int TABLE_Y = 144;

    /** Opens every level with the cheat and wins the first, so that the save keeps them open. */
    @BeforeClass
    public static void start()
    {
        startBehindCheck("src/test/resources/cheat.jad");
        waitForMenu();
        press(FIRE);
        type("97103");
        press(FIRE, '1');
        type("97103");
        press('1');
        waitFor(() -> AnimalCircusCanvas.mode == 1 && AnimalCircusCanvas.screenId == 7, 3000);
        shot = Image.createImage(128, 160);
        screen = shot.getGraphics();
    }

    /** Opens level n from the main menu through Continue; its intro shows. */
    static void play(int n)
    {
        home();
        press(FIRE, FIRE);
        for(int i = 1; i < n; i++)
        {
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> AnimalCircusCanvas.mode == 2, 3000);
    }

    /** Leaves the level through the pause menu's Main menu. */
    static void leave()
    {
        press(RIGHT_SOFT);
        waitFor(() -> AnimalCircusCanvas.screenId == 8, 2000);
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(0, AnimalCircusCanvas.screenId);
    }

    static int tableLeft()
    {
        int x = 0;
        while(x < 128 && pixel(x, TABLE_Y) != TABLE)
        {
            x++;
        }
        return x;
    }

    static int leftmost(int color, int rows)
    {
        for(int x = 0; x < 128; x++)
        {
            if(count(color, x, 0, 1, rows) > 0)
            {
                return x;
            }
        }
        return -1;
    }

    @org.junit.After
    public void backHome()
    {
        if(AnimalCircusCanvas.mode == 2)
        {
            leave();
        }
    }

    @Test
    public void levelsRunTheirKindAtTheirStageFromTheirIntro()
    {
        int[][] levels = { { 1, 2, 1 }, { 2, 3, 1 }, { 3, 4, 1 }, { 4, 2, 2 } };
        for(int[] level : levels)
        {
            play(level[0]);
            assertEquals(level[1], Game.mode);
            assertEquals(level[2], Game.level);
            assertTrue(count(0xFFFFFF, 0, 60, 128, 40) > 50);
            if(Game.mode != 3)
            {
                ticks(3);
                assertEquals(0, Game.time);
            }
            press('1');
            long time = Game.time;
            ticks(3);
            assertTrue(Game.time > time);
            assertEquals(TABLE, pixel(64, TABLE_Y));
            leave();
        }
    }

    @Test
    public void playfieldThrowsAnimalsFromTheRightAndTheTableSteers()
    {
        play(1);
        press('1');
        int left = tableLeft();
        hold(LEFT);
        ticks(4);
        release(LEFT);
        assertTrue(tableLeft() < left);
        left = tableLeft();
        hold('6');
        ticks(8);
        release('6');
        assertTrue(tableLeft() > left);
        waitFor(() -> leftmost(ANIMAL, 125) >= 0, 3000);
        assertTrue(leftmost(ANIMAL, 125) > 64);
        assertFalse(Playfield.facingLeft);
        leave();
    }

    @Test
    public void circusAnimalSwingsUnderItsRopeAndFliesOnItsWayWhenLetGo()
    {
        play(2);
        press(FIRE);
        assertEquals(ROPE, pixel(64, 0));
        int left = 128, right = -1;
        for(int n = 0; n < 24; n++)
        {
            ticks(2);
            int x = leftmost(ANIMAL, 100);
            assertTrue(x >= 0 && count(ANIMAL, 0, 0, 128, 1) == 0);
            left = Math.min(left, x);
            right = Math.max(right, x);
        }
        assertTrue(left < 40 && right > 64);
        int score = canvas.score;
        waitFor(() -> Animal.angle > 136, 5000);
        waitFor(() -> Animal.angle < 134, 2000);
        // a tap that ends within the frame lets it go too
        canvas.keyPressed(FIRE);
        canvas.keyReleased(FIRE);
        waitFor(() -> canvas.score == score + 10, 3000);
        leave();
    }

    @Test
    public void ballThenSpringDropStraightDown()
    {
        play(3);
        press('1');
        waitFor(() -> leftmost(BALL, 100) >= 0, 3000);
        int x = leftmost(BALL, 120);
        ticks(3);
        assertEquals(x, leftmost(BALL, 120));
        waitFor(() -> leftmost(SPRING, 100) >= 0, 8000);
        leave();
    }

    @Test
    public void stageOneDrawsTheBowls()
    {
        int[] bowls = new int[4];
        for(int i = 0; i < 4; i++)
        {
            play(new int[] { 1, 4, 2, 5 }[i]);
            press('1');
            for(int n = 0; n < 12; n++)
            {
                ticks(2);
                bowls[i] = Math.max(bowls[i], i < 2 ? count(ANIMAL, 8, 130, 16, 18) : count(ANIMAL, 0, 0, 128, 100));
            }
            leave();
        }
        assertTrue(bowls[0] > 100);
        assertEquals(0, bowls[1]);
        assertEquals(2 * bowls[3], bowls[2]);
    }

    @Test
    public void pauseResumesRestartsHelpsAndLeaves()
    {
        play(1);
        press('1');
        press(RIGHT_SOFT);
        assertEquals(8, AnimalCircusCanvas.screenId);
        long time = Game.time;
        ticks(4);
        assertEquals(time, Game.time);
        press(FIRE);
        assertEquals(2, AnimalCircusCanvas.mode);
        assertTrue(Game.time > time);

        canvas.hideNotify();
        ticks(2);
        assertEquals(8, AnimalCircusCanvas.screenId);
        press(DOWN, DOWN, FIRE);
        assertEquals(5, AnimalCircusCanvas.screenId);
        press(RIGHT_SOFT);
        assertEquals(8, AnimalCircusCanvas.screenId);
        press(UP, FIRE);
        assertEquals(2, AnimalCircusCanvas.mode);
        assertEquals(0, Game.time);
        press('1');
        leave();
        assertEquals(1, AnimalCircusCanvas.mode);
    }

    @Test
    public void cheatDuringPlayWinsTheLevel()
    {
        play(1);
        press('1');
        type("97103");
        assertTrue(count(0xFFFFFF, 0, 40, 128, 80) > 50);
        press('1');
        assertEquals(1, AnimalCircusCanvas.mode);
        assertEquals(7, AnimalCircusCanvas.screenId);
    }

    // ---- rules, on a level driven directly while the canvas waits in its menu

    static Image shot;
    static Graphics screen;
    /** What the updates returned to the canvas. */
    static final Vector<Integer> returned = new Vector<Integer>();

    static Game begin(Game game, int kind)
    {
        home();
        Game.setStage(1);
        game.start(kind);
        Game.onKey('1');
        game.update(canvas);
        game.update(canvas);
        ((Playfield) game).interval = 1000000L;
        return game;
    }

    /**
     * Drops an animal of sprite at x from above the table, and returns the states it went through
     * until it is gone, or the level ends.
     */
    static Vector<Byte> drop(Game game, int x, int sprite)
    {
        Animal animal = new Animal();
        animal.init(game.sprites[sprite], game.camera, Game.time);
        animal.changeState(10);
        animal.speedY = 1;
        animal.setX(x);
        animal.setY(100);
        game.animals.addElement(animal);
        Vector<Byte> states = new Vector<Byte>();
        for(int i = 0; i < 60 && game.animals.contains(animal) && game.running; i++)
        {
            returned.add(game.update(canvas));
            game.paint(screen);
            if(!states.contains(animal.state))
            {
                states.add(animal.state);
            }
        }
        assertFalse(game.animals.contains(animal) && game.running);
        return states;
    }

    @Test
    public void landingsGoThroughTheirStatesAndCatchesScore()
    {
        Game game = begin(new Playfield(), 0);
        int score = canvas.score;
        assertEquals("[10, 1, 5]", String.valueOf(drop(game, 64, 0)));
        assertEquals("[10, 2, 5]", String.valueOf(drop(game, 44, 0)));
        assertEquals("[10, 3, 5]", String.valueOf(drop(game, 84, 0)));
        assertEquals(score + 30, canvas.score);
        assertEquals("[10, 11, 4, 9]", String.valueOf(drop(game, 92, 0)));
        assertEquals("[10, 12, 5]", String.valueOf(drop(game, 120, 0)));
        assertEquals(score + 30, canvas.score);
    }

    @Test
    public void fiveCatchesWinOnceThenAnyKeyGoesBack()
    {
        Game game = begin(new Playfield(), 0);
        returned.clear();
        for(int i = 0; i < 5; i++)
        {
            drop(game, 64, 0);
        }
        for(int i = 0; i < 3; i++)
        {
            returned.add(game.update(canvas));
        }
        assertEquals(1, Collections.frequency(returned, 9));
        assertEquals(4, game.state);
        Game.onKey('2');
        game.update(canvas);
        assertEquals(7, game.update(canvas));
    }

    @Test
    public void threeMissesEndTheLevelWhereFiveRestartsAndBackLeaves()
    {
        for(char key : new char[] { '5', '\u0001' })
        {
            Game game = begin(new Playfield(), 0);
            for(int i = 0; i < 3; i++)
            {
                drop(game, 8, 0);
            }
            game.update(canvas);
            assertEquals(4, game.state);
            Game.onKey(key);
            game.update(canvas);
            assertEquals(key == '5' ? 8 : 7, game.update(canvas));
        }
    }

    @Test
    public void tableHoldsStillWhileCatchingAndALandedSpringCastsItsShadow()
    {
        Game game = begin(new BallPlayfield(), 2);
        Animal animal = new Animal();
        animal.init(game.sprites[0], game.camera, Game.time);
        animal.changeState(10);
        animal.setX(64);
        animal.setY(game.centerY - 8);
        game.animals.addElement(animal);
        game.update(canvas);
        assertEquals(10, BallPlayfield.springFrames);
        game.paint(screen);
        int[] shadow = new int[1];
        shot.getRGB(shadow, 0, 1, 64, 139, 1, 1);
        assertEquals(0x202020, shadow[0] & 0xffffff);
        assertEquals(9, BallPlayfield.springFrames);

        int x = game.centerX;
        Game.onKey('4');
        game.update(canvas);
        assertEquals(x, game.centerX);
        while(game.animals.contains(animal))
        {
            game.update(canvas);
            game.paint(screen);
        }
        game.update(canvas);
        assertTrue(game.centerX < x);
        game.keyReleased();
    }

    @Test
    public void theBackdropDrawsTheTilesOfItsSecondLayer()
    {
        Game game = begin(new Playfield(), 0);
        // one tile: empty in the first layer, tile 1 of 1.png in the second
        game.backdrop.load("layers.ajo");
        screen.setClip(0, 0, 128, 160);
        screen.setColor(0);
        screen.fillRect(0, 0, 16, 16);
        game.paintBackdrop(screen, game.camera);
        int[] tile = new int[1];
        shot.getRGB(tile, 0, 1, 8, 8, 1, 1);
        assertEquals(0x301850, tile[0] & 0xffffff);
    }
}
