package veldator.AnimalCircus;

import javax.microedition.lcdui.Display;

/**
 * Starts Mid behind its /_bb check, with Mid's and the canvas's own public members: run() on a
 * canvas made without a MIDlet passes the splash wait and marks the start, and launchCount then
 * sends startApp on to startThread(). That canvas is shown meanwhile, as Mid's start shows its
 * own, so that the game canvas replaces it.
 */
public class TestMid extends Mid
{
    public void startApp()
    {
        if(launchCount == 0)
        {
            AnimalCircusCanvas splash = new AnimalCircusCanvas();
            Display.getDisplay(this).setCurrent(splash);
            splash.run();
            launchCount++;
        }
        super.startApp();
    }
}
