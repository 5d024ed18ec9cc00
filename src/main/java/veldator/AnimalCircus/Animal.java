/*
 * Drives one circus animal through a numbered state kept in state, with kind choosing the sprite
 * animation and offsetX/offsetY/speedX/speedY carrying its motion. In state 0 the animal swings on
 * a rope: aim recomputes the shared static angle from Game.time, position places the animal, and
 * render draws the rope instead of the animation. tick, called by a playfield, turns a state 0
 * animal into a flying state 10 animal through computeJump. update then applies per-state
 * transitions before adding speed to offset and offset to position. init must run before update or
 * render, because it picks the sprite and sets step, which position and drawRope divide by.
 */
package veldator.AnimalCircus;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.Rect;
import z.veldator.j2me.graphics.Sprite;

// 动物
public final class Animal extends FrameSprite {
    // 边界
    public int left;
    public int top;
    public int width;
    /**
     * When set, update caps the downward per-update offset at Playfield.maxSpeed, which is 2 in
     * the ball scene and 100 in Playfield.setupScene.
     */
    public boolean atEdge = false;
    // 动物宽度高度
    public static short bodyWidth = 14;
    public static short bodyHeight = 4;

    /**
     * Cleared on entering state 0; nothing in this class sets it back to true.
     */
    public boolean done;
    // 偏移表
    public static final short[] launchTable = { 3, 2, 0, 3 };

    /**
     * Rope length used both to place a swinging animal and to turn a swing into launch offsets in
     * computeJump.
     */
    public static byte ropeLength;
    /**
     * Lowest swing angle; (angle - minAngle) / step selects the rope frame.
     */
    public static short minAngle;
    /**
     * Shared by every animal and rewritten by aim on each update in state 0, so all swinging
     * animals sit at the same angle.
     */
    public static short angle;
    // 起始坐标
    private short startX;
    /**
     * Together with startX, holds the rope end in world coordinates, recorded by position before
     * the frame alignment and used by drawRope as the end of the rope line.
     */
    private short startY;

    /**
     * Degrees of swing covered by one rope frame, set by placeOnStage.
     */
    private short step;
    // 翻转动画
    private boolean flipped;
    // 右侧坐标
    public final int getRight() {
        // render and overlaps use this right edge as the sprite's horizontal anchor.
        return this.x + this.width;
    }

    /**
     * kind holds the animation index. States 1, 2, 3, 8 and 11 hide the
     * animal and restart their animation.
     */
    private void setState(int toState, int deltaX, int deltaY,
            int newSpeedX, int newSpeedY) {
        // 偏移量
        this.offsetX = (short) deltaX;
        this.offsetY = (short) deltaY;
        // 速度
        this.speedX = (short) newSpeedX;
        this.speedY = (short) newSpeedY;
        
        // The offsets and speeds above are overwritten even for an unknown toState, which then
        // leaves state, kind and visibility untouched. Visible states keep the current animation
        // position, while hidden ones restart theirs.
        switch (toState) {
        case 0:
            this.kind = 0;
            this.visible = true;
            this.state = 0;
            this.done = false;
            break;
        case 1:
            this.kind = 1;
            this.visible = false;
            this.sprite.resetAnimation(this.kind);
            this.state = 1;
            break;
        case 2:
            // flipped picks the first animation of each pair, here 5 rather than 6; cases 3 and 11
            // pair 7/8 and 3/4 in the same way.
            if (true == this.flipped) {
                this.kind = 5;
            } else {
                this.kind = 6;
            }
            this.visible = false;
            this.sprite.resetAnimation(this.kind);
            this.state = 2;
            break;
        case 3:
            if (true == this.flipped) {
                this.kind = 7;
            } else {
                this.kind = 8;
            }
            this.visible = false;
            this.sprite.resetAnimation(this.kind);
            this.state = 3;
            break;
        case 4:
            this.kind = 2;
            this.visible = true;
            this.state = 4;
            break;
        case 5:
            this.kind = 9;
            this.visible = true;
            this.state = 5;
            break;
        case 6:
            this.kind = 1;
            this.visible = true;
            this.state = 6;
            break;
        case 7:
            this.kind = 1;
            this.visible = true;
            this.state = 7;
            break;
        case 8:
            // 保存原状态
            this.savedState = this.state;
            // update returns to savedState once this animation reports frame -1. Entering 8 while
            // already in 8 saves 8 itself.
            this.kind = 1;
            this.visible = false;
            this.sprite.resetAnimation(this.kind);
            this.state = 8;
            break;
        case 9:
            // Only the state number changes, so kind, visibility and motion carry over from
            // before. update reaches this state from state 4 once the animal leaves the camera
            // area.
            this.state = 9;
            break;
        case 10:
            this.kind = 1;
            this.visible = true;
            this.state = 10;
            break;

        case 11:
            if (true == this.flipped) {
                this.kind = 3;
            } else {
                this.kind = 4;
            }
            // 不可见
            this.visible = false;
            this.sprite.resetAnimation(this.kind);
            this.state = 11;
            break;

        case 12:
            // Example: with the ball scene sizes 14 and 4 this gives kind 19, and with Playfield
            // sizes 16 and 5 it gives 22.
            this.kind = (short) (Animal.bodyWidth
                    + Animal.bodyHeight + 1);
            this.visible = false;
            this.state = 12;
            break;

        default:
            break;
        }
    }

    public final void changeState(int toState) {
        // While the canvas is busy the request is dropped entirely. Otherwise all offsets and
        // speeds are zeroed, so changeState(5) also stops the animal.
        if (true == AnimalCircusCanvas.isBusy()) {
            return;
        }
        setState(toState, 0, 0, 0, 0);
    }

    /**
     * Only state 0 can act. Its result is false when computeJump finds no launch input; the
     * playfields force Game.autoLaunch on around this call so that it launches.
     */
    public final boolean tick() {
        boolean ticked = false;
        switch (this.state) {
        case 0:
            ticked = computeJump();
            break;
        default:
            break;
        }
        return ticked;
    }

    // 状态更新
    public final void update(Slider camera, long ticks) {
        // The frame == -1 checks depend on render storing drawAnimation's result in frame, so
        // render must run between updates for the animation states to finish. Each finished
        // animation moves to state 5, except state 8, which returns to savedState, and state 11,
        // which launches.
        switch (this.state) {
        case 0:
            aim(camera, ticks);
            break;
        case 1:
            if (-1 == this.frame) {
                changeState(5);
            }
            break;
        case 2:
            if (-1 == this.frame) {
                changeState(5);
            }
            break;
        case 3:
            if (-1 == this.frame) {
                changeState(5);
            }
            break;
        case 4:
            // 判断是否在边界
            if (!overlaps(camera, ticks)) {
                changeState(9);
            }
            break;
        case 8:
            if (-1 == this.frame) {
                changeState(this.savedState);
            }
            break;
        case 11:
            if (-1 == this.frame) {
                launch();
            }
            break;
        case 12:
            if (-1 == this.frame) {
                changeState(5);
            }
            break;
        default:
            break;
        }

        // speed changes the offset on every update and the offset moves the position, so speed
        // acts as an acceleration. Example: a state 10 animal with offsetY 0 and speedY 4 moves 4,
        // 8 and then 12 pixels down on successive updates.
        this.offsetX += this.speedX;
        this.offsetY += this.speedY;
        
        // In mode 4, the ball scene, the fall is capped at 4 pixels per update before the atEdge
        // cap is applied.
        if ((4 == Game.mode)
                && (this.offsetY > 4)) {
            this.offsetY = 4;
        }
        // 边界
        if (true == this.atEdge) {
            if (this.offsetY > Playfield.maxSpeed) {
                this.offsetY = Playfield.maxSpeed;
            }
        }
        
        setX(x + this.offsetX);
        setY(getY() + this.offsetY);
    }

    // 发射
    public final void launch() {
        // Called when the state 11 animation ends. It enters state 4 with offsets (3, 2) and
        // speeds (0, 3) from launchTable, with the x offset negated to -3 when flipped.
        if (true == this.flipped) {
            setState(4,
                    -launchTable[0], launchTable[1],
                    launchTable[2], launchTable[3]);
        } else {
            setState(4,
                    launchTable[0], launchTable[1],
                    launchTable[2], launchTable[3]);
        }
    }

    public final void render(Graphics g, long time, Slider camera) {
        // The clip is reset to the full 128x160 screen because tile drawing in Backdrop leaves a
        // one-tile clip behind.
        g.setClip(0, 0, 128, 160);

        if (0 == this.state) {
            drawRope(g, time, camera);
            return;
        }

        // The returned frame number is kept for update, which treats -1 as the end of the
        // animation.
        this.frame = this.sprite.drawAnimation(g, this.kind, time,
                getRight() - camera.x, y - camera.y, this.visible);
    }

    /**
     * flipped selects between paired animations in setState and the sign of the horizontal launch
     * offset. Like changeState, it is ignored while the canvas is busy.
     */
    public final void setFlipped(boolean newFlipped) {
        if (true == AnimalCircusCanvas.isBusy()) {
            return;
        }

        this.flipped = newFlipped;
    }

    /**
     * Picks one sprite using Game.randomInRange over the indices 0..length-1. The sprite has to be
     * set before placeOnStage, which reads its frame count.
     */
    public final void init(Sprite[] newSprites,
            Slider camera, long time) {
        super.reset();
        this.sprite = newSprites[Game.randomInRange(0,
                newSprites.length - 1)];
        placeOnStage(camera, time);
    }

    public final void init(Sprite newSprite,
            Slider camera, long time) {
        super.reset();
        this.sprite = newSprite;
        placeOnStage(camera, time);
    }

    private void placeOnStage(Slider camera, long time) {
        // Entering state 0 first sets kind 0, whose frame count determines step below.
        changeState(0);

        int numFrames = this.sprite.frameCount(this.kind);

        // step is the swing angle covered per frame across 180 - 2 * minAngle degrees. For
        // example, minAngle 30 with 7 frames gives 120 / 6 = 20. A single frame avoids dividing
        // by zero.
        if (1 == numFrames) {
            this.step = (short) (180
                    - 2 * Animal.minAngle + 1);
        } else {
            this.step = (short) ((180
                    - 2 * Animal.minAngle)
                    / (numFrames - 1));
        }

        // position runs only after step is set, because in the swinging modes it divides by step.
        position(camera);
    }

    // 计算偏移量
    private boolean computeJump() {
        // Returns false and leaves the state alone unless autoLaunch or launchHeld is set.
        // Otherwise it enters state 10 with a mode-specific starting offset and downward speed,
        // and returns true.
        boolean ticked = true;
        if ((false == Game.autoLaunch) && (false == Game.launchHeld)) {
            ticked = false;
            return ticked;
        }

        // In mode 2 the vertical offset comes from a random Playfield bound, and the horizontal
        // offset is drawn between two scaled limits divided by twice that value. It is negated
        // when facingLeft is set, and a speed of 1 pulls the animal down.
        if (2 == Game.mode) {
            int dv = -MathUtil.scale(Playfield.randomBound());
            // 纵坐标变化量
            int divisor = 2 * dv;

            int dh = Game.randomInRange(MathUtil.scale(80) / divisor,
                    MathUtil.scale(112) / divisor);

            if (true == Playfield.facingLeft) {
                dh = -dh;
            }
            setState(10,
                    dh, MathUtil.toFixed(dv),
                    0, 1);
        } else if (4 == Game.mode) {
            // Mode 4 drops the animal straight down from rest.
            setState(10,
                    0, 0,
                    0, 1);
        } else {

            // 动物跳跃高度
            int boostY = 40 + MathUtil.toFixed(
                    (65536 + MathUtil.cos((int) ((Game.time - 160L)
                            / getSpeedScale()))) * 50);
            // boostY repeats aim's angle formula at Game.time - 160, and the 90 subtracted matches
            // angle - 90 below. Both angles are then compared in the same frame.
            boostY -= 90;

            // The gap between the rope end at the current angle and the rope end at the earlier
            // angle, times ropeLength, becomes the launch offset, so a faster swing throws the
            // animal further.
            int dx = MathUtil.toFixed(
                    ropeLength
                            * (MathUtil.cos(angle - 90)
                                    - MathUtil
                                            .cos(boostY)));
            int dy = MathUtil.toFixed(
                    ropeLength
                            * (MathUtil.sin(angle - 90)
                                    - MathUtil
                                            .sin(boostY)));

            // Only two thirds of the horizontal throw is kept; for example dx 9 becomes 18 / 3 =
            // 6.
            setState(10,
                    (dx << 1) / 3, dy, 0, 4);
        }
        return ticked;
    }

    // 摆动角度
    private void aim(Slider camera, long time) {
        // While the canvas is busy the angle freezes. Modes 2 and 4 still update angle but do not
        // place the animal on the rope.
        if (true == AnimalCircusCanvas.isBusy()) {
            return;
        }

        angle = (short) (40 + MathUtil.toFixed(
                (65536 + MathUtil.cos((int) (Game.time / getSpeedScale()))) * 50));

        if ((2 != Game.mode)
                && (4 != Game.mode)) {
            position(camera);
        }
    }

    /**
     * Divides Game.time before the cosine, so a larger value slows the swing. Modes 0 and 3 use 10
     * and mode 1 uses 9; for example Game.time 900 gives 90 in mode 0 and 100 in mode 1. Every
     * other mode uses 1.
     */
    private static int getSpeedScale() {
        int result = 1;
        if (0 == Game.mode) {
            result = 10;
        } else if (3 == Game.mode) {
            result = 10;
        } else if (1 == Game.mode) {
            result = 9;
        }
        return result;
    }

    /**
     * Draws nothing in modes 2 and 4, which have no rope.
     */
    private void drawRope(Graphics g, long time, Slider camera) {
        if ((2 != Game.mode)
                && (4 != Game.mode)) {
            // This is the same frame choice as position, so the drawn frame matches the alignment
            // applied there.
            int index = (angle - minAngle) / step;
            int frame = this.sprite.frameIndex(this.kind, index);
            g.setClip(0, 0, 128, 160);
            g.setColor(0x150705);
            // Two lines, from (64,0) and (64,1), give a two-pixel rope from the top centre of the
            // screen to the recorded rope end.
            g.drawLine(64, 0,
                    startX - camera.x,
                    startY - camera.y);
            g.drawLine(64, 1,
                    startX - camera.x,
                    startY - camera.y + 1);
            this.sprite.drawFrame(g, frame,
                    x - camera.x,
                    y - camera.y,
                    (byte) 0);

            // On level 1 a bowl animation is drawn on top of the animal, raised by the current
            // frame's height.
            if (1 == Game.level) {
                Game.bowl.drawAnimation(g, 2, time,
                        x - camera.x,
                        y - camera.y - this.sprite.frameHeight(frame),
                        true);
            }
        }
    }

    private void position(Slider camera) {
        if (2 == Game.mode) {
            // Mode 2 starts the animal just beyond a screen edge. With facingLeft it starts one
            // sprite width left of the camera; otherwise it starts at camera.x - w + 128 + 2w =
            // camera.x + 128 + w, just past the right edge. It sits maxSpeed pixels below the
            // camera top.
            int width = this.sprite.spriteWidth(Animal.bodyWidth, 0);
            x = camera.x - width;
            if (false == Playfield.facingLeft) {
                x += 128 + (width << 1);
            }
            y = camera.y + Playfield.maxSpeed;
        } else if (4 == Game.mode) {
            // Mode 4 starts the animal at a random x between 32 and 120 across the camera, one
            // sprite height above its top.
            int height = this.sprite.spriteHeight(Animal.bodyWidth, 0);
            x = camera.x + Game.randomInRange(32, 120);
            y = camera.y - height;
        } else {
            // Other modes hang the animal ropeLength from the screen's top centre, and the
            // rope end is recorded before frame alignment.
            x = camera.x + 64
                    - MathUtil.toFixed(
                    MathUtil.sin(angle) * ropeLength);
            y = camera.y
                    + MathUtil.toFixed(
                    MathUtil.cos(angle) * ropeLength);

            startX = (short) x;
            startY = (short) y;

            int index = (angle - minAngle) / step;
            int frame = this.sprite.frameIndex(this.kind, index);
            Rect clip = this.sprite.frameRect(frame, 2);
            // Subtracting the offset of the frame's rectangle 2 moves the image so that this point
            // of the frame sits on the rope end.
            x += -clip.x;
            y += -clip.y;
        }
    }
    // 判断是否与镜头范围相交
    public final boolean overlaps(Slider camera, long time) {
        // Returns true while any part of the animal lies within the camera area widened by one
        // body width on each side. update retires a state 4 animal once this turns false.
        boolean result = true;

        // 判断是否在屏幕上方
        if ((0 == this.state) || (10 == this.state)) {
            // Swinging or freshly launched animals above the top of the view still count as
            // visible, so they are not retired while rising.
            if ((getY() - camera.y) < 0) {
                return result;
            }
        }

        int width = this.sprite.spriteWidth(bodyWidth, 0);

        // The animal box is centred on getRight with its bottom at getY. It is written into the
        // shared Game.ballBounds, and the camera box into Game.hitBounds, overwriting what any
        // earlier caller put there.
        Game.ballBounds.set(getRight() - animationWidth(time) / 2, getY()
                - animationHeight(time),
                animationWidth(time), animationHeight(time));
        // Example: a 128-pixel-wide camera and a 16-pixel body give a test box starting 16 pixels
        // left of the camera and 160 pixels wide.
        Game.hitBounds.set(camera.x - width, camera.y,
                camera.width + (width << 1), camera.height);

        if (true == Rect.intersects(Game.ballBounds, Game.hitBounds)) {
            return result;
        }

        result = false;
        return result;
    }

}
