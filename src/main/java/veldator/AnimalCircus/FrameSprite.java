package veldator.AnimalCircus;

import java.util.Vector;

import z.veldator.j2me.graphics.Sprite;
import z.veldator.j2me.graphics.AnimationFrame;

/**
 * Holds a sprite's position, offsets, speed and direction, plus the animation selection (kind,
 * visible, sprite) that the core methods pass on to the sprite.
 */
public class FrameSprite 
{
    protected int x;
    protected int y;
    protected int offsetX;
    protected int offsetY;
    protected int speedX;
    protected int speedY;
    protected int frame;
    protected short kind;
    protected byte state;
    protected byte savedState;
    protected boolean visible;
    protected Sprite sprite;
    
    public final void setX(int pX)
    {
        x = pX;
    }
    
    public final void setY(int pY)
    {
        y = pY;
    }
    
    public final int getY()
    {
        return y;
    }
    
    /**
     * Restores every field to its default, with visible true and sprite null. A sprite must be
     * assigned again before any core method is called, or they throw NullPointerException.
     */
    public final void reset()
    {
        setX(0);
        setY(0);
        offsetX = 0;
        offsetY = 0;
        speedX = 0;
        speedY = 0;
        frame = 0;
        kind = 0;
        state = 0;
        savedState = 0;
        visible = true;
        sprite = null;
    }

    
    
    /**
     * CORE METHODS
     */
    public final int animationWidth(long time)
    {
        // Each query passes the current kind and visible flag, so changing kind switches which
        // sequence is queried.
        return sprite.animationWidth(kind, time, visible);
    }
    
    public final int animationHeight(long time)
    {
        return sprite.animationHeight(kind, time, visible);
    }
    
    public final Vector listFrames(long time)
    {
        return sprite.listFrames(kind, time, visible);
    }
    
    public final AnimationFrame getFrame(long time, int index)
    {
        return sprite.getFrame(kind, time, visible, index);
    }
}
