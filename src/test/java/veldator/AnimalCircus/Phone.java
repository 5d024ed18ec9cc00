package veldator.AnimalCircus;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/** Starts the MIDlet in MicroEmulator without a window and works its keys, as a user would. */
final class Phone
{
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** What the MIDlet asked the platform to open. */
    static final List<String> requests = new Vector<String>();
    static AnimalCircusCanvas canvas;

    static void start(String midlet, String jad)
    {
        Message.addListener((level, title, text, e) -> {
            if(text.startsWith("MIDlet requests"))
            {
                requests.add(text);
            }
        });
        Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad, midlet });
    }

    /** Starts TestMid behind the /_bb check, with the app properties of jad. */
    static void startBehindCheck(String jad)
    {
        start("veldator.AnimalCircus.TestMid", jad);
        waitFor(() -> Mid.gameCanvas != null, 5000);
        canvas = Mid.gameCanvas;
    }

    /**
     * Waits for the main menu and then past the next frame, where the canvas, after the long
     * loading tick, hides and shows itself and so drops the keys queued meanwhile.
     */
    static void waitForMenu()
    {
        waitFor(() -> AnimalCircusCanvas.mode == 1 && canvas.overlay == null, 40000);
        ticks(3);
    }

    /** Back to the main menu with its first item chosen. */
    static void home()
    {
        for(int i = 0; i < 3 && AnimalCircusCanvas.screenId != 0; i++)
        {
            press(RIGHT_SOFT);
        }
        press(UP, UP, UP);
        assertTrue(AnimalCircusCanvas.screenId == 0 && AnimalCircusCanvas.mode == 1);
    }

    static void hold(int keyCode)
    {
        canvas.keyPressed(keyCode);
        ticks(2);
    }

    static void release(int keyCode)
    {
        canvas.keyReleased(keyCode);
        ticks(2);
    }

    static void press(int... keyCodes)
    {
        for(int keyCode : keyCodes)
        {
            hold(keyCode);
            release(keyCode);
        }
    }

    static void type(String keys)
    {
        for(char key : keys.toCharArray())
        {
            press(key);
        }
    }

    static void ticks(int frames)
    {
        try
        {
            Thread.sleep(frames * 80L + 20);
        }
        catch(InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while(!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ticks(1);
        }
    }

    /** The colour shown at x, y of the canvas, or -1 before the display is first painted. */
    static int pixel(int x, int y)
    {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        J2SEMutableImage image = (J2SEMutableImage) display.getDisplayImage();
        if(image == null)
        {
            return -1;
        }
        BufferedImage screen = (BufferedImage) image.getImage();
        Rectangle full = display.getDisplayRectangle();
        Rectangle at = canvas.getWidth() == full.width && canvas.getHeight() == full.height
                ? new Rectangle() : display.getDisplayPaintable();
        return screen.getRGB(at.x + x, at.y + y) & 0xffffff;
    }

    /** How many pixels of the colour the canvas shows in the box. */
    static int count(int color, int x, int y, int width, int height)
    {
        int n = 0;
        for(int i = x; i < x + width; i++)
        {
            for(int j = y; j < y + height; j++)
            {
                n += pixel(i, j) == color ? 1 : 0;
            }
        }
        return n;
    }
}
