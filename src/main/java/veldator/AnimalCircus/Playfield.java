/*
 * Runs the table scene (mode 2): animals enter from past a screen edge and fly toward a table the
 * player slides sideways. setupScene resets the Game scene, loads the table and optional bowl
 * sprites, and sets per-level spawn delays and jump bounds. updateQueue launches an animal only
 * once its interval has elapsed and it sits past the edge it faces, then spawns a replacement.
 * paint layers backdrop, table, bowls, animals, queue and HUD. scroll moves the table from the
 * held keys, with acceleration and a clamp to the screen.
 */
package veldator.AnimalCircus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.Sprite;
import z.veldator.j2me.util.ResourceManager;

// 玩场
public class Playfield extends Game {

    /**
     * Lower and upper limits for the random wait between launches, in the same units as Game.time.
     */
    public static int minDelay = 1000;

    public static int maxDelay = 4000;

    /**
     * Chooses which screen edge position places a mode 2 animal beyond, and flips the sign of its
     * horizontal jump; levels 1 to 3 keep it false.
     */
    public static boolean facingLeft = false;

    /**
     * In mode 2 this is the drop below the camera top where animals start, and the fall cap for
     * atEdge animals.
     */
    public static int maxSpeed;

    public static int halfWidth;

    public static int halfHeight;

    public static int boundWidth;

    public static int boundHeight;

    // 距离间隔
    public static int randomBound() {
        // A random vertical jump magnitude between the two bounds, used by Animal.computeJump in
        // mode 2.
        return randomInRange(boundWidth, boundHeight);
    }

    protected long lastTime;

    protected long interval;

    public void enterScene(int id) {
        // 场景设置
        setupScene(id, true);
    }

    /**
     * Levels outside 1 to 5 return early with the default bounds sqrt(106) and sqrt(160). Level 1
     * uses sqrt(140) and sqrt(180), and levels 4 and 5 use sqrt(120) and sqrt(160).
     */
    public final void setupScene(int id, boolean showBowl) {
        // 父类
        super.enterScene(id);
        // 模式
        mode = 2;

        // 玩场横纵坐标
        centerX = backdrop.tilesWide * backdrop.tileWidth / 2;
        centerY = backdrop.tilesHigh * backdrop.tileHeight;

        lastTime = time;
        // 间隔
        interval = 1000L;

        Animal.bodyWidth = 16;
        Animal.bodyHeight = 5;

        running = false;
        // 队列
        this.queues.addElement(new Vector());
        // 显示碗
        if (true == showBowl) {
            // Bowls are loaded only when requested; BallPlayfield passes false and loads its own
            // sprites.
            this.sprites = new Sprite[1];
            this.sprites[0] = new Sprite(ResourceManager.getInstance().getData("bowl.ajo"), 0);
        }
        this.table = new Sprite(ResourceManager.getInstance().getData("Table.ajo"), 0);

        maxSpeed = 100;
        Playfield.halfWidth = 53;
        Playfield.halfHeight = 80;

        boundWidth = MathUtil.sqrt(2 * Playfield.halfWidth);
        boundHeight = MathUtil.sqrt(2 * Playfield.halfHeight);

        minDelay = 1000;
        maxDelay = 4000;

        if (1 == level) {
            minDelay = 5000;
            maxDelay = 5000;
            Playfield.halfWidth = 70;
            Playfield.halfHeight = 90;
        } else if ((2 == level)
                    || (3 == level)
                    || (4 == level)
                    || (5 == level)) {
            minDelay = 5000;
            maxDelay = 6000;
            if ((3 == level) || (4 == level)) {
                // 随机间隔
                minDelay = 4000;
                maxDelay = 5000;
            } else if (5 == level) {
                // 随机间隔
                minDelay = 3000;
                maxDelay = 5000;
            }
            Playfield.halfWidth = 60;
            Playfield.halfHeight = 90;
            if (3 == level) {
                Playfield.halfWidth = 60;
                Playfield.halfHeight = 90;
            } else if ((4 == level) || (5 == level)) {
                Playfield.halfWidth = 60;
                Playfield.halfHeight = 80;
            }
        } else {
            return;
        }

        boundWidth = MathUtil.sqrt(2 * Playfield.halfWidth);
        boundHeight = MathUtil.sqrt(2 * Playfield.halfHeight);
    }
    // 开始动画
    protected void animate(Animal animal) {
        // Each new animal takes a random entry of the shared sprite array.
        animal.init(sprites, camera, time);
    }

    protected void updateQueue() {
        Animal animal = null;
        if (!this.queue.isEmpty()) {
            // On each interval expiry the loop stops after the first launch, so at most one animal
            // leaves per expiry.
            if (time > this.lastTime + this.interval) {
                int index = 0;
                while (index < this.queue.size()) {
                    animal = (Animal) this.queue.elementAt(index);

                    if (0 == animal.state) {
                        // An animal is launched only once its right edge lies past the screen edge
                        // it faces: left of 0 when facingLeft, beyond 128 otherwise.
                        if (((true == facingLeft)
                                    && ((animal.getRight() - camera.x) < 0))
                                    || ((false == facingLeft)
                                    && ((animal.getRight() - camera.x) > 128))) {
                            boolean save = autoLaunch;
                            autoLaunch = true;
                            animal.tick();
                            autoLaunch = save;

                            spawn();
                            this.lastTime = time;
                            // 随机间隔
                            this.interval = randomInRange(minDelay, maxDelay);
                            // A coin flip between 0 and 1 picks the next side, which levels 1 to 3
                            // override to false.
                            facingLeft = randomInRange(0, 1) == 0;
                            if ((1 == level)
                                    || (2 == level)
                                    || (3 == level)) {
                                facingLeft = false;
                            }
                            break;
                        }
                    }
                    ++index;
                }
            }
        } else {
            // An empty queue gets one animal on each side before a side is picked for later
            // spawns.
            facingLeft = true;
            spawn();
            facingLeft = false;
            spawn();
            facingLeft = randomInRange(0, 1) == 0;
            if ((1 == level)
                    || (2 == level)
                    || (3 == level)) {
                facingLeft = false;
            }
        }
    }

    public void paint(Graphics g) {
        // States 0, 5 and 4 replace the scene with nothing, the intro or the game-over screen;
        // every other state draws the full scene.
        if (0 == this.state) {
            return;
        } else if (5 == this.state) {
            paintIntro(g);
            return;
        } else if (4 == this.state) {
            Game.paintGameOver(g);
            return;
        }
        // 背景
        paintBackdrop(g, camera);

        g.setClip(0, 0, 128, 160);
        this.table.drawAnimation(g, 0, time,
                centerX - camera.x,
                centerY - camera.y, true);

        // On level 1 two bowls flank the table, offset by the table animation's width to each
        // side.
        if (1 == level) {
            Game.bowl.drawAnimation(g, 0, time,
                    centerX - camera.x - this.table.animationWidth(0, time, true),
                    centerY - camera.y, true);
            Game.bowl.drawAnimation(g, 1, time,
                    centerX - camera.x + this.table.animationWidth(0, time, true),
                    centerY - camera.y, true);
        }

        // Animals are drawn from last to first, so earlier ones appear on top.
        for (int i = animals.size() - 1; i >= 0; --i) {
            Animal animal = (Animal) animals.elementAt(i);
            animal.render(g, time, camera);
        }
        // 队列控制
        paintQueue(g);

        AnimalCircusCanvas.drawArrow(g, 6, 150, 6, false, 0xff000000);

        paintHud(g);

        paintOverlay(g);
    }

    protected final void scroll() {
        // The camera moves first, and the table is aligned to the centre from the previous update
        // before this update's velocity is applied.
        super.moveCamera();

        alignSprite(this.table, 0,
                centerX, centerY);

        // Steering is ignored while the first queue still holds animals.
        if (0 != ((Vector) this.queues.elementAt(0)).size()) {
            return;
        }
        // Left takes priority when both directions are held; with neither held the speed decays by
        // 2 toward 0, for example 7, 5, 3, 1 and then 0.
        if ((!Game.sLeftHeld)
                && (!Game.sLeftPressed)) {
            if ((!Game.sRightHeld)
                    && (!Game.sRightPressed)) {
                if (this.velocity > 2) {
                    this.velocity -= 2;
                } else if (this.velocity < -2) {
                    this.velocity += 2;
                } else {
                    this.velocity = 0;
                }
            } else {
                this.velocity += 2;
            }
        } else {
            this.velocity -= 2;
        }

        if (this.velocity > 10) {
            this.velocity = 10;
        } else if (this.velocity < -10) {
            this.velocity = -10;
        }

        // Keeps the table centre on screen. Example: camera.x 0 and centerX 140 give velocity -12,
        // returning the centre to 128; this correction can exceed the ±10 limit.
        if ((centerX - camera.x) > 128) {
            this.velocity = (128 + camera.x) - centerX;
        } else if ((centerX - camera.x) < 0) {
            this.velocity = camera.x - centerX;
        }
        centerX += this.velocity;
    }
}
