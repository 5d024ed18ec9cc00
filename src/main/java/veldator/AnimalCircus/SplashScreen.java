/*
 * Shows a fixed sequence of splash stages before the game starts: logo with ball and hearts, then
 * mobile, splash logo, second logo and finally a loading text. show builds the screen on the
 * canvas and blocks in runLoop. The loop throws away key input, repaints and sleeps 200 ms until
 * paint sets done. Each paint draws the current stage and counts frames. Once the count passes
 * maxFrames, setState moves to the next stage and resets the count. The image for a stage is
 * loaded the first time that stage is painted, and it is dropped when the stage ends.
 */
package veldator.AnimalCircus;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.veldator.j2me.util.ResourceManager;

public final class SplashScreen 
{
    public int frameCount;
    public static Image logoImage;
    public static Image heartFull;
    public static Image heartEmpty;
    public static Image ballImage;
    Image mobileImage = null;
    Image splashImage = null;
    Image cpLogoImage = null;
    /**
     * The state is static, so it is shared across instances; the constructor sets it back to the
     * first stage.
     */
    private static byte state = -1;
	
    private static final byte STATE_LOGO1 = 0;
    private static final byte STATE_LOGO2 = 1;
    private static final byte STATE_MOBILE = 2;
    private static final byte STATE_SPLASH = 3;
    private static final byte STATE_CPLOGO = 4;
    private static final byte STATE_DONE = 5;
	
    private static byte heartCount = 5;
    private static byte filledHearts = 0;
	
    /**
     * A stage advances on the paint where frameCount reaches 21, so each stage lasts about 21
     * passes of 200 ms, roughly 4.2 seconds.
     */
    private static int maxFrames = 20;
	
    boolean done = false;

    AnimalCircusCanvas owner;

    private SplashScreen(AnimalCircusCanvas canvas)
    {
        owner = canvas;		
        // With 4 filled out of 5, the first four icons use heartFull and the fifth uses
        // heartEmpty.
        setFilled((byte)4);
		
        //preload logo images
        try
        {
            // These statics are the same fields that Mid.loadLogos fills. Any load failure is
            // printed and construction carries on.
            logoImage = ResourceManager.getInstance().getImage("logo.png");
            heartFull = ResourceManager.getInstance().getImage("h_xin.png");
            heartEmpty = ResourceManager.getInstance().getImage("r_xin.png");
            ballImage = ResourceManager.getInstance().getImage("b.png");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
		
        setState(STATE_LOGO1);
    }

    public static void show(AnimalCircusCanvas canvas)
    {
        // The screen is kept on the canvas while runLoop blocks the calling thread. It is cleared
        // afterwards so the following gc can reclaim it.
        canvas.splash = new SplashScreen(canvas);
        canvas.splash.runLoop();
        canvas.splash = null;

        System.gc();
    }

    private void runLoop()
    {
        try
        {
            // serviceRepaints waits for the pending paint to finish, so each pass counts exactly
            // one frame before the sleep.
            while(!done)
            {
                drainInput();
                owner.repaint();
                owner.serviceRepaints();
                Thread.sleep(200);
            }
        }
        catch(Exception e)
        {
        }
        finally
        {
            // The finally block releases the images even when an interrupted sleep or another
            // exception ends the loop early.
            releaseImages();	
        }		
    }	
	
    private void releaseImages()
    {
        logoImage = null;
        heartFull = null;
        heartEmpty = null;
        ballImage = null;
        mobileImage = null;
        splashImage = null;
        cpLogoImage = null;			
        System.gc();
    }
	
    private static void drainInput()
    {
        if(AnimalCircusCanvas.input == null)
            return;
        
        // drain pending key events
        while(AnimalCircusCanvas.input.pending)
        {
            AnimalCircusCanvas.input.nextKey();
            // The event type is reset after each key so no key press made during the splash
            // reaches the game.
            AnimalCircusCanvas.input.eventType = AnimalCircusCanvas.PENDING_NONE;
        }
    }	
	
    public final void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
		
        // The counter is increased before the switch. After setState resets it to 0, the next
        // paint counts as frame 1.
        frameCount++;
		
        switch(state)
        {
            case STATE_LOGO1:
            case STATE_LOGO2:
                g.drawImage(logoImage, 64-(logoImage.getWidth()/2), 80 -(logoImage.getHeight() + 5), 0);
				
                // The ball sits 5 pixels left of the logo's left edge, and the hearts follow it.
                // Example: logo 60 wide, ball 10, heart 8 gives bStartX 29 and hearts at x 44, 54,
                // 64, 74 and 84.
                int bStartX = 64-(logoImage.getWidth()/2) - 5;
                int bStartY = 80 + ballImage.getHeight();

                g.drawImage(ballImage, bStartX, bStartY-20, 0);

                for(byte i=0;i<heartCount;i++)
                {
                    // With filledHearts set to 4, indices 0 to 3 use heartFull and index 4 uses
                    // heartEmpty.
                    Image toDraw = i<filledHearts ? heartFull : heartEmpty; 
                    g.drawImage(toDraw, 
                        (bStartX + ballImage.getWidth() + 5) + i*(heartFull.getWidth() + 2),
                        bStartY+(ballImage.getHeight()/2)-(heartFull.getHeight()/2)-20, 0);
                }
				
                if(frameCount > maxFrames)
                {
                    setState(STATE_MOBILE);
                    //release logo canvas images
                    logoImage = null;
                    heartFull = null;
                    heartEmpty = null;
                    ballImage = null;
                }
                break;
            case STATE_MOBILE:
                if(mobileImage == null)
                {
                    try
                    {
                        mobileImage = ResourceManager.getInstance().getImage("mobile.png");
                    }
                    catch(Exception e)
                    {
                        //skip to next
                        setState(STATE_SPLASH);
                        return;
                    }
                }

                g.drawImage(mobileImage, 64-(mobileImage.getWidth()/2), 80 - (mobileImage.getHeight()/2), 0);

                if(frameCount > maxFrames)
                {
                    setState(STATE_SPLASH);
                    mobileImage = null;
                }
                break;
            case STATE_SPLASH:
                if(splashImage == null)
                {
                    try
                    {
                        splashImage = ResourceManager.getInstance().getImage("splogo.png");
                    }
                    catch(Exception e)
                    {
                        //skip to next
                        setState(STATE_CPLOGO);
                        return;
                    }
                }

                g.drawImage(splashImage, 64-(splashImage.getWidth()/2), 80 - (splashImage.getHeight()/2), 0);

                if(frameCount > maxFrames)
                {
                    setState(STATE_CPLOGO);
                    splashImage = null;
                }
                break;
            case STATE_CPLOGO:
                if(cpLogoImage == null)
                {
                    try
                    {
                        cpLogoImage = ResourceManager.getInstance().getImage("cplogo.png");
                    }
                    catch(Exception e)
                    {
                        //skip to next
                        setState(STATE_DONE);
                        return;
                    }
                }

                g.drawImage(cpLogoImage, 64-(cpLogoImage.getWidth()/2), 80 - (cpLogoImage.getHeight()/2), 0);

                if(frameCount > maxFrames)
                {
                    setState(STATE_DONE);
                    cpLogoImage = null;
                }
                break;
            // The loading text is drawn once and done is set, so runLoop exits after its current
            // sleep.
            case STATE_DONE:
                g.setColor(0x00FFFFFF);
                g.drawString("\u8f7d\u5165\u6e38\u620f...", 64, 80, Graphics.HCENTER|Graphics.TOP);
                releaseImages();
                done = true;
                break;
        }
    }
	
    private static void setFilled(byte filled)
    {
        filledHearts = filled;
    }
	
    private void setState(byte s)
    {
        state = s;
        // Resetting frameCount gives every stage its own full count of frames.
        frameCount = 0;
    }
}
