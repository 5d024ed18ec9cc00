package veldator.AnimalCircus;

import java.util.Vector;

import z.veldator.j2me.graphics.Animation;
import z.veldator.j2me.graphics.AnimationFrame;

/**
 * Holds a sprite's position, offsets, speed and direction, plus the animation selection (kind,
 * visible, renderer) that the core methods pass on to the renderer.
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
    protected byte dirX;
    protected byte dirY;
    protected boolean visible;
    protected Animation renderer;
    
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
     * Restores every field to its default, with visible true and renderer null. A renderer must be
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
        dirX = 0;
        dirY = 0;
        visible = true;
        renderer = null;
    }

    
    
    /**
     * CORE METHODS
     */
    public final int countFrames(long time)
    {
        // Each query passes the current kind and visible flag, so changing kind switches which
        // sequence is queried.
        return renderer.countFrames(kind, time, visible);
    }
    
    public final int countItems(long time)
    {
        return renderer.countItems(kind, time, visible);
    }
    
    public final Vector listItems(long time)
    {
        return renderer.listItems(kind, time, visible);
    }
    
    public final AnimationFrame getFrame(long time, int index)
    {
        return renderer.getFrame(kind, time, visible, index);
    }
}
