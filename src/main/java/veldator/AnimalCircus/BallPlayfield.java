/*
 * Sets up and runs the ball scene (mode 4), where balls fall from above the view instead of
 * swinging on ropes. enterScene reuses Playfield.setupScene without bowls, then overrides the
 * mode, the body size, the spawn bounds and the fall cap. updateQueue fills an empty queue on the
 * first call, then launches the first waiting animal once each random interval has passed, and
 * keeps at least two queued.
 */
package veldator.AnimalCircus;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.Sprite;
import z.veldator.j2me.util.ResourceManager;

public final class BallPlayfield extends Playfield {

    /**
     * Number of remaining paints that show the shadow; it is reset to 0 on scene entry.
     */
    public static int springFrames = 0;

    public final void enterScene(int id) {
        // 场景设置
        super.setupScene(id, false);
        // 模式
        mode = 4;
        
        // The table centre is half the map width across and the full map height down.
        centerX = backdrop.tilesWide * backdrop.tileWidth / 2;
        centerY = backdrop.tilesHigh * backdrop.tileHeight;

        lastTime = time;
        interval = 1000L;

        Animal.bodyWidth = 14;
        Animal.bodyHeight = 4;

        running = false;

        Playfield.halfWidth = 160;
        Playfield.halfHeight = 180;

        // With the values above, this takes the square roots of |320 - 14| = 306 and |360 - 14| =
        // 346.
        Playfield.boundWidth = MathUtil.sqrt(Math.abs(
                2 * Playfield.halfWidth - Animal.bodyWidth));
        Playfield.boundHeight = MathUtil.sqrt(Math.abs(
                2 * Playfield.halfHeight - Animal.bodyWidth));

        // Caps the fall of atEdge animals at 2 pixels per update.
        Playfield.maxSpeed = 2;

        springFrames = 0;
    }

    protected final void updateQueue() {
        if (!this.queue.isEmpty()) {
            // Only the first animal still in state 0 is launched on each expiry, after which a
            // replacement is spawned and a new random interval starts.
            if (time > (this.lastTime + this.interval)) {
                Animal animal = null;
                for (int i = 0; i < this.queue.size(); ++i) {
                    animal = (Animal) this.queue.elementAt(i);
                    if (0 == animal.state) {
                        // autoLaunch is forced on so tick launches without player input, then
                        // restored so the override does not leak into input handling.
                        boolean save = autoLaunch;
                        autoLaunch = true;
                        animal.tick();
                        autoLaunch = save;
                        spawn();
                        this.lastTime = time;
                        this.interval = randomInRange(minDelay, maxDelay);
                        break;
                    }

                }
            }
            // Keeps at least two animals queued.
            if (2 > this.queue.size()) {
                spawn();
            }
        } else {
            // The one-slot sprite array is reloaded between spawns, so the ball sprite is current
            // for the first spawn and the spring sprite for the second.
            this.sprites = new Sprite[1];
            this.sprites[0] = new Sprite(ResourceManager.getInstance().getData("ball.ajo"), 0);
            spawn();
            this.sprites[0] = new Sprite(ResourceManager.getInstance().getData("spring.ajo"), 0);
            spawn();
            AnimalCircusCanvas.timerEnabled = false;
        }
    }

    protected final void animate(Animal animal) {
        animal.init(this.sprites, this.camera, time);
        if (this.queue.isEmpty()) {
            // Only animals initialised while the queue is still empty get the fall cap.
            animal.atEdge = true;
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);

        drawSpring(g);
    }

    private void drawSpring(Graphics g) {
    	// The post-decrement shows the shadow on exactly springFrames paints; after that the
    	// counter keeps falling below zero.
    	if(springFrames-- > 0){
    		paintShadow(g);
    	}
    }
}
