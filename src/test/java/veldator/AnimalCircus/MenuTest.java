/*
 * Drives the MIDlet through Phone's key presses, taps and pixel probes to check the main menu, the
 * help and about dialogs, the level list and the progress kept in the "sg" record. Every test
 * shares one running emulator started once in start(), and the tests run in name order because
 * each depends on what the earlier ones left. b needs no progress yet, e saves a won level and
 * then clears it with New game, g finds the list locked again, and z ends the MIDlet, so it must
 * come last.
 */
package veldator.AnimalCircus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static veldator.AnimalCircus.Phone.*;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Menus, dialogs and saved progress, with sflags enabling the cheat. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    /**
     * HIGHLIGHT is sampled at x 2 of the chosen row, and LOCKER at x 100 of a row whose level is
     * still locked.
     */
    static final int HIGHLIGHT = 0x5FFFF7, LOCKER = 0xB0B0B0, WHITE = 0xFFFFFF;
    /** A list's rows are 19 pixels apart, from y 36; the main menu's four from y 46. */
    static final int ROW = 19, FIRST_ROW = 36, MAIN_ROW = 46;

    @BeforeClass
    public static void start()
    {
        startBehindCheck("src/test/resources/cheat.jad");
        waitForMenu();
    }

    /**
     * Samples one pixel on a visible list row; for row 2 that is y 36 + 2 * 19 = 74.
     */
    static boolean locked(int row)
    {
        return pixel(100, FIRST_ROW + row * ROW) == LOCKER;
    }

    /**
     * Its first byte is the last won level, or -1 when there is none; an int with the score
     * follows it.
     */
    static DataInputStream saved() throws Exception
    {
        return Mid.openRecord("sg");
    }

    @Test
    public void a_mainMenuMovesChoosesAndTaps()
    {
        home();
        // '8' moves down and '2' moves up, so three downs and one up leave the third item chosen,
        // at y 46 + 2 * 19 = 84.
        press('8', '8', '8', '2');
        assertEquals(HIGHLIGHT, pixel(2, MAIN_ROW + 2 * ROW));
        press('5');
        assertEquals(5, AnimalCircusCanvas.screenId);
        assertArrayEquals(new short[] { 23, 24 }, canvas.items);
        press(RIGHT_SOFT);
        assertEquals(0, AnimalCircusCanvas.screenId);

        // A tap at x 10 chooses the item under it, here help; the following ticks let the canvas
        // handle it on a frame.
        canvas.pointerPressed(10, 80);
        canvas.pointerReleased(10, 80);
        ticks(3);
        assertEquals(5, AnimalCircusCanvas.screenId);
        // On the help screen, a tap at x 100 leads back to the main menu.
        canvas.pointerPressed(100, 80);
        canvas.pointerReleased(100, 80);
        ticks(3);
        assertEquals(0, AnimalCircusCanvas.screenId);
    }

    @Test
    public void b_startWithoutProgressListsLevelsAllButTheFirstLocked() throws Exception
    {
        home();
        // With no progress, Start skips the Continue/New game screen and goes straight to the
        // level list.
        press(FIRE);
        assertEquals(7, AnimalCircusCanvas.screenId);
        assertEquals(-1, saved().readByte());
        assertFalse(locked(0));
        for(int row = 1; row < 5; row++)
        {
            assertTrue(locked(row));
        }
        // Choosing a locked row leaves the list where it is.
        press(DOWN, FIRE);
        assertEquals(1, AnimalCircusCanvas.mode);
        assertEquals(7, AnimalCircusCanvas.screenId);

        // Six more downs scroll the list, so the top visible row now shows a locked level while
        // the highlight sits on the fourth visible row.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertTrue(locked(0));
        assertEquals(HIGHLIGHT, pixel(2, FIRST_ROW + 3 * ROW));
        press(RIGHT_SOFT);
        assertEquals(0, AnimalCircusCanvas.screenId);
    }

    @Test
    public void c_helpItemsOpenTheirTexts()
    {
        home();
        press(DOWN, DOWN, FIRE);
        int[] text = new int[2];
        for(int item = 0; item < 2; item++)
        {
            press(FIRE);
            assertNotNull(canvas.overlay);
            text[item] = count(WHITE, 0, 20, 128, 128);
            assertTrue(text[item] > 100);
            press(RIGHT_SOFT);
            assertNull(canvas.overlay);
            press(DOWN);
        }
        assertNotEquals(text[0], text[1]);
        assertEquals(5, AnimalCircusCanvas.screenId);
    }

    @Test
    public void d_aboutShowsItsDialog()
    {
        home();
        press(DOWN, DOWN, DOWN, FIRE);
        assertNotNull(canvas.overlay);
        assertTrue(AnimalCircusCanvas.aboutOpen);
        assertEquals(0xFFFC00, pixel(2, 5));
        press(LEFT_SOFT);
        assertNull(canvas.overlay);
        assertFalse(AnimalCircusCanvas.aboutOpen);
    }

    @Test
    public void e_wonLevelIsSavedThenContinueAndNewGame() throws Exception
    {
        home();
        // Start and then the first level; '1' passes its intro and the cheat wins it.
        press(FIRE, FIRE);
        waitFor(() -> AnimalCircusCanvas.mode == 2, 3000);
        press('1');
        type("97103");
        waitFor(() -> canvas.levelIndex == 1, 3000);
        DataInputStream record = saved();
        assertEquals(1, record.readByte());
        assertEquals(canvas.score, record.readInt());
        // Back on the list, the level just opened is the one highlighted.
        press('1');
        waitFor(() -> AnimalCircusCanvas.mode == 1, 3000);
        assertEquals(7, AnimalCircusCanvas.screenId);
        assertEquals(HIGHLIGHT, pixel(2, FIRST_ROW + ROW));
        assertFalse(locked(1));

        home();
        // With progress saved, Start first offers Continue and New game.
        press(FIRE);
        assertEquals(1, AnimalCircusCanvas.screenId);
        assertArrayEquals(new short[] { 15, 14 }, canvas.items);
        press(FIRE);
        assertEquals(7, AnimalCircusCanvas.screenId);
        assertFalse(locked(1));

        home();
        // New game asks first. Cancelling with the right soft key keeps the record, while
        // confirming with the left soft key resets it to -1 and locks the list again.
        press(FIRE, DOWN, FIRE);
        assertNotNull(canvas.overlay);
        press(RIGHT_SOFT);
        assertEquals(1, AnimalCircusCanvas.screenId);
        assertEquals(1, saved().readByte());
        press(DOWN, FIRE);
        press(LEFT_SOFT);
        assertEquals(7, AnimalCircusCanvas.screenId);
        assertEquals(-1, saved().readByte());
        assertTrue(locked(1));
    }

    @Test
    public void f_userRecordIsWrittenAndReadBack()
    {
        // The fields are cleared between save and load, so matching values prove they were read
        // back from the record.
        Mid.lastSaved = 1234L;
        Mid.languageIndex = 3;
        Mid.saveState();
        Mid.lastSaved = 0L;
        Mid.languageIndex = -1;
        Mid.loadState();
        assertEquals(1234L, Mid.lastSaved);
        assertEquals(3, Mid.languageIndex);
    }

    @Test
    public void g_cheatOnTheLevelListOpensEveryLevel()
    {
        home();
        press(FIRE);
        assertTrue(locked(1));
        // With sflags the cheat opens every level, sets levelIndex to 14 and marks the corner in
        // red.
        type("97103");
        assertEquals(14, canvas.levelIndex);
        assertTrue(canvas.cheatActive);
        assertTrue(count(0xFF0000, 0, 0, 40, 14) > 10);
        for(int row = 0; row < 5; row++)
        {
            assertFalse(locked(row));
        }
    }

    @Test
    public void z_exitAsksThenEndsAfterItsLastScreen()
    {
        home();
        // On the exit dialog the left soft key cancels; a second right soft key leads on to a last
        // screen, whose left soft key ends the MIDlet and makes a platform request.
        press(RIGHT_SOFT);
        assertNotNull(canvas.overlay);
        press(LEFT_SOFT);
        assertNull(canvas.overlay);
        assertTrue(AnimalCircusCanvas.running);

        press(RIGHT_SOFT, RIGHT_SOFT);
        assertNotNull(canvas.overlay);
        assertEquals(0xE08020, pixel(64, 80));
        press(LEFT_SOFT);
        waitFor(() -> Mid.instance == null, 3000);
        waitFor(() -> !requests.isEmpty(), 3000);
        assertTrue(requests.get(0).endsWith("http://portal.example"));
    }
}
