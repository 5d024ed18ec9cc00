package veldator.AnimalCircus;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.BitmapFont;
import z.veldator.j2me.graphics.Rect;
import z.veldator.j2me.graphics.Sprite;
import z.veldator.j2me.util.ResourceManager;

/**
 * Base of the three kinds of level. The canvas reads state after each update: 5 intro, 1 playing,
 * 6 pause menu, 9 won (reported once), 4 result or game over, 7 back to the level list, 8 restart.
 * While running, each update advances time by one 80 ms frame, steers, queues and moves the
 * animals; queue holds the animals still waiting, animals those launched, and the first of queues
 * those being caught, while the table cannot be steered.
 */
public abstract class Game
{
    private static final int CATCHES_TO_WIN = 5;
    private static final int MISSES_TO_LOSE = 3;
    private static final int CATCH_SCORE = 10;
    private static final int SPRING_FRAMES = 10;
    /** The view is lifted by the bottom bar, so that the table stands above it. */
    private static final int BAR_HEIGHT = 12;

    public static int mode;
    public static int level;
    public static long time;
    public static boolean autoLaunch, launchHeld;
    public static boolean sLeftHeld, sLeftPressed, sRightHeld, sRightPressed;
    public static Sprite bowl;
    public static final Rect ballBounds = new Rect();
    public static final Rect hitBounds = new Rect();
    public static int wrapWidth, wrapHeight;

    private static final Random random = new Random();
    private static char key;
    private static boolean keyHit;
    private static boolean won;

    public int state;
    protected Backdrop backdrop;
    protected Slider camera;
    protected int centerX, centerY, velocity;
    protected boolean running;
    protected Vector queue, queues, animals;
    protected Sprite[] sprites;
    protected Sprite table;
    protected byte[] renderFlags;

    private final Rect tableBounds = new Rect();
    private AnimalCircusCanvas canvas;
    private int levelIndex, catches, misses;

    public abstract void paint(Graphics g);

    protected abstract void animate(Animal animal);

    public static void setStage(int stage)
    {
        level = stage;
    }

    public static int randomInRange(int a, int b)
    {
        int low = Math.min(a, b);
        return low + random.nextInt(Math.max(a, b) - low + 1);
    }

    public static void onKey(char k)
    {
        key = k;
        keyHit = true;
        switch(k)
        {
            case '4':
            case '\u0003':
                sLeftHeld = sLeftPressed = true;
                break;
            case '6':
            case '\u0004':
                sRightHeld = sRightPressed = true;
                break;
            case '5':
            case '\u0002':
                launchHeld = true;
                break;
        }
    }

    public void keyReleased()
    {
        sLeftHeld = sRightHeld = false;
    }

    /** Opens level index kind (0 to 14) on its intro. */
    public void start(int kind)
    {
        levelIndex = kind;
        enterScene(kind);
        state = 5;
    }

    public void enterScene(int id)
    {
        backdrop = new Backdrop();
        backdrop.load("bg.ajo");
        wrapWidth = backdrop.tilesWide * backdrop.tileWidth;
        wrapHeight = backdrop.tilesHigh * backdrop.tileHeight;
        camera = new Slider(0, BAR_HEIGHT, 128, 160, 0, 0, wrapWidth, wrapHeight + BAR_HEIGHT);
        bowl = new Sprite(ResourceManager.getInstance().getData("bowl.ajo"), 0);
        queue = new Vector();
        queues = new Vector();
        animals = new Vector();
        time = 0;
        won = keyHit = autoLaunch = false;
        keyReleased();
    }

    /** Returns the state this update began in, so that 9 and 6 reach the canvas once. */
    public int update(AnimalCircusCanvas canvas)
    {
        this.canvas = canvas;
        int entered = state;
        boolean hit = keyHit;
        keyHit = false;
        if(5 == state)
        {
            launchHeld = false;
        }
        if(running)
        {
            play();
        }
        switch(state)
        {
            case 5:
                if(hit)
                {
                    state = 1;
                    running = true;
                }
                break;
            case 1:
                if(hit && key == '\u0001')
                {
                    state = 6;
                }
                else if(catches >= CATCHES_TO_WIN)
                {
                    state = 9;
                }
                else if(misses >= MISSES_TO_LOSE)
                {
                    running = false;
                    state = 4;
                }
                break;
            case 9:
                won = true;
                running = false;
                state = 4;
                break;
            case 4:
                if(hit && (won || key == '\u0001'))
                {
                    state = 7;
                }
                else if(hit && key == '5')
                {
                    state = 8;
                }
                break;
        }
        return entered;
    }

    private void play()
    {
        time += AnimalCircusCanvas.FRAME_MS;
        scroll();
        sLeftPressed = sRightPressed = false;
        updateQueue();
        launchHeld = false;
        Vector catching = (Vector) queues.elementAt(0);
        for(int i = animals.size() - 1; i >= 0; --i)
        {
            Animal animal = (Animal) animals.elementAt(i);
            int lastY = animal.getY();
            animal.update(camera, time);
            land(animal, lastY);
            if(5 == animal.state || 9 == animal.state)
            {
                animals.removeElementAt(i);
                catching.removeElement(animal);
            }
        }
        for(int i = queue.size() - 1; i >= 0; --i)
        {
            Animal animal = (Animal) queue.elementAt(i);
            animal.update(camera, time);
            if(0 != animal.state)
            {
                queue.removeElementAt(i);
                animals.addElement(animal);
            }
        }
    }

    /**
     * A falling animal that comes down on the table is caught: state 1 in its middle half, 2 or
     * 3 on its left or right quarter. One that comes down on its edge bounces off (11), one that
     * passes it is missed on the floor (12).
     */
    private void land(Animal animal, int lastY)
    {
        int top = tableBounds.y;
        if(10 != animal.state || animal.getY() < top)
        {
            return;
        }
        int half = tableBounds.width / 2;
        int dx = animal.x - (tableBounds.x + half);
        animal.setFlipped(dx < 0);
        if(lastY <= top && Math.abs(dx) < half)
        {
            animal.setY(top);
            animal.changeState(2 * dx < -half ? 2 : 2 * dx > half ? 3 : 1);
            ((Vector) queues.elementAt(0)).addElement(animal);
            catches++;
            canvas.score += CATCH_SCORE;
            if(4 == mode && animal.sprite == sprites[0])
            {
                BallPlayfield.springFrames = SPRING_FRAMES;
            }
        }
        else if(lastY <= top && Math.abs(dx) < half + animal.animationWidth(time) / 2)
        {
            animal.setY(top);
            animal.changeState(11);
            misses++;
        }
        else if(animal.getY() >= top + tableBounds.height)
        {
            animal.setY(top + tableBounds.height);
            animal.changeState(12);
            misses++;
        }
    }

    /** Hangs a new animal in the queue when none is waiting or in play. */
    protected void updateQueue()
    {
        if(queue.isEmpty() && animals.isEmpty())
        {
            spawn();
        }
    }

    protected void spawn()
    {
        Animal animal = new Animal();
        animate(animal);
        queue.addElement(animal);
    }

    protected void scroll()
    {
        moveCamera();
    }

    protected void moveCamera()
    {
        camera.step();
    }

    /** Records the box of sprite's animation kind anchored at x, y: the table animals land on. */
    protected void alignSprite(Sprite sprite, int kind, int x, int y)
    {
        Rect place = sprite.frameRect(sprite.frameIndex(kind, 0), 1);
        tableBounds.set(x + place.x, y + place.y, place.width, place.height);
    }

    public void dispose()
    {
        backdrop = null;
        queue = queues = animals = null;
        sprites = null;
        table = null;
        bowl = null;
        canvas = null;
    }

    protected void paintIntro(Graphics g)
    {
        AnimalCircusCanvas.clearScreen(g);
        BitmapFont font = AnimalCircusCanvas.font;
        font.setStyle(1);
        font.drawString(g, AnimalCircusCanvas.strings[AnimalCircusCanvas.levelItems[levelIndex]]
                + "\n\n" + AnimalCircusCanvas.strings[38], 0, 0, 128, 160,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    protected void paintBackdrop(Graphics g, Slider camera)
    {
        backdrop.draw(g, camera.x / backdrop.tileWidth, camera.y / backdrop.tileHeight,
                backdrop.tilesWide, backdrop.tilesHigh);
    }

    /** The animals still waiting: in mode 3 the one on the rope. */
    protected void paintQueue(Graphics g)
    {
        for(int i = queue.size() - 1; i >= 0; --i)
        {
            ((Animal) queue.elementAt(i)).render(g, time, camera);
        }
    }

    protected void paintHud(Graphics g)
    {
        paintSoftKeys(g, 0x08);
        AnimalCircusCanvas.font.drawString(g, AnimalCircusCanvas.strings[42] + " " + canvas.score,
                2, 150, Graphics.LEFT | Graphics.VCENTER);
    }

    /** Catches so far and misses left. */
    protected void paintOverlay(Graphics g)
    {
        BitmapFont font = AnimalCircusCanvas.font;
        font.setStyle(1);
        font.drawString(g, catches + "/" + CATCHES_TO_WIN, 2, 2, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xff0000);
        for(int i = misses; i < MISSES_TO_LOSE; i++)
        {
            g.fillRect(120 - i * 8, 4, 6, 6);
        }
    }

    protected void paintShadow(Graphics g)
    {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x202020);
        g.fillArc(tableBounds.x - camera.x, tableBounds.y - 3 - camera.y, tableBounds.width, 6, 0, 360);
    }

    /** The result of the level: won, or game over with 5 to try again. */
    public static void paintGameOver(Graphics g)
    {
        AnimalCircusCanvas.clearScreen(g);
        BitmapFont font = AnimalCircusCanvas.font;
        font.setStyle(1);
        String[] strings = AnimalCircusCanvas.strings;
        font.drawString(g, won ? strings[40] + "\n\n" + strings[38] : strings[39] + "\n\n" + strings[41],
                0, 0, 128, 148, Graphics.HCENTER | Graphics.VCENTER);
        if(!won)
        {
            paintSoftKeys(g, 0x04);
        }
    }

    /** The bottom bar with the soft keys that AnimalCircusCanvas.drawHud draws for flags. */
    static void paintSoftKeys(Graphics g, int flags)
    {
        g.setClip(0, 0, 128, 160);
        g.setColor(0xfffc00);
        g.fillRect(0, 160 - BAR_HEIGHT, 128, AnimalCircusCanvas.font.lineHeight);
        AnimalCircusCanvas.drawHud(g, flags);
    }
}
