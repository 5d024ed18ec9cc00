package veldator.AnimalCircus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static veldator.AnimalCircus.Phone.waitFor;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class HiddenResourceCheckTest
{
    @Test
    public void midEndsAtItsStartWithoutTheHiddenResource()
    {
        Phone.start("veldator.AnimalCircus.Mid", "target/AnimalCircus.jad");
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher, 5000);
        // it never reached its own start: no thread, no game canvas, no game loop
        assertNull(Mid.instance);
        assertNull(Mid.gameCanvas);
        assertFalse(AnimalCircusCanvas.running);
    }
}
