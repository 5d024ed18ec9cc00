package veldator.AnimalCircus;

/**
 * Starts Mid behind its /_bb check, with Mid's and the canvas's own public members: run() on a
 * canvas made without a MIDlet passes the splash wait and marks the start, and launchCount then
 * sends startApp on to startThread().
 */
public class TestMid extends Mid
{
    public void startApp()
    {
        if(launchCount == 0)
        {
            new AnimalCircusCanvas().run();
            launchCount++;
        }
        super.startApp();
    }
}
