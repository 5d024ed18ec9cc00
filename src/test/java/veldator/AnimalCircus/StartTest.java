/*
 * Runs the MIDlet with the JAD the build makes, checking the splash, the main menu, that the cheat
 * stays off and the More games exit. The tests run in name order on one emulator: a catches the
 * first splash frame, b follows the splash to the menu, c leaves the menu on its first item, and d
 * exits from there.
 */
package veldator.AnimalCircus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static veldator.AnimalCircus.Phone.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The MIDlet started behind its check with the JAD the build makes, which has no sflags. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
    /**
     * Colours sampled near the screen's centre to tell the four splash screens apart.
     */
    static final int LOGO = 0xE03020, MOBILE = 0x2080E0, SPLASH = 0x20A040, CP_LOGO = 0x8040C0;

    @BeforeClass
    public static void start()
    {
        startBehindCheck("target/AnimalCircus.jad");
    }

    @Test
    public void a_midRunsItsOwnStartAndTheFirstTickBeginsTheSplash()
    {
        assertEquals("1.0.0", Mid.appVersion);
        waitFor(() -> pixel(64, 60) == LOGO, 5000);
        assertTrue(AnimalCircusCanvas.running);
        // the ball, then four full hearts and an empty one
        assertEquals(0xFFD000, pixel(15, 76));
        for(int i = 0; i < 5; i++)
        {
            assertEquals(i < 4 ? 0xFF2060 : 0x606060, pixel(33 + 12 * i, 78));
        }
    }

    @Test
    public void b_splashShowsItsScreensInTurnDrainingKeysThenTheMenu()
    {
        Vector<Integer> shown = new Vector<Integer>();
        // Each new screen gets FIRE and '8' once; all four must still appear, in order, so these
        // presses must not skip any.
        while(AnimalCircusCanvas.mode == 0)
        {
            int color = pixel(64, 70);
            if((color == LOGO || color == MOBILE || color == SPLASH || color == CP_LOGO)
                    && !shown.contains(color))
            {
                shown.add(color);
                press(FIRE, '8');
            }
            ticks(1);
        }
        assertArrayEquals(new Object[] { LOGO, MOBILE, SPLASH, CP_LOGO }, shown.toArray());
        waitForMenu();
        assertEquals(0, AnimalCircusCanvas.screenId);
        // The main menu holds string ids 7, 10, 11 and 12, and its first row is highlighted.
        assertArrayEquals(new short[] { 7, 10, 11, 12 }, canvas.items);
        assertEquals("Start", AnimalCircusCanvas.strings[7]);
        assertEquals(0x5FFFF7, pixel(2, 57));
    }

    @Test
    public void c_cheatDoesNothingWithoutSflags()
    {
        press(FIRE);
        assertEquals(7, AnimalCircusCanvas.screenId);
        type("97103");
        assertEquals(0, canvas.levelIndex);
        assertFalse(canvas.cheatActive);
        press(RIGHT_SOFT);
        assertEquals(0, AnimalCircusCanvas.screenId);
    }

    @Test
    public void d_moreGamesOpensThePortalAndEnds()
    {
        // From the first item, DOWN chooses More games, which makes a platform request and ends
        // the MIDlet without opening a dialog.
        press(DOWN, FIRE);
        waitFor(() -> Mid.instance == null, 3000);
        waitFor(() -> !requests.isEmpty(), 3000);
        assertTrue(requests.get(0).endsWith("http://portal.example"));
        assertNull(canvas.overlay);
    }
}
