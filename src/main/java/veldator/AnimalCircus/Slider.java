/*
 * Moves a box toward a target position in steps of 7 and reports when it has arrived or hit a
 * limit. Callers set a target with setTarget and then call step repeatedly until it returns true.
 * setTarget changes only the Y target; targetX keeps its constructor value. Each step also records
 * the arrival point in lastX or lastY.
 */
package veldator.AnimalCircus;

public final class Slider
{
    private short lastX;
    private short lastY;
    private short targetX;
    private short targetY;
    private short minX;
    private short minY;
    private short maxX;
    private short maxY;
    public short x;
    public short y;
    public short width;
    public short height;
    private boolean movingX;
    private boolean movingY;
    
    /**
     * Every argument is narrowed to short, so values above 32767 wrap around.
     */
    public Slider(int pX, int pY, int pWidth, int pHeight, int pMinX, int pMinY, int pMaxX, int pMaxY)
    {
        x = (short)pX;
        y = (short)pY;
        width = (short)pWidth;
        height = (short)pHeight;
        minX = (short)pMinX;
        minY = (short)pMinY;
        maxX = (short)pMaxX;
        maxY = (short)pMaxY;
        lastX = x;
        lastY = y;
        targetX = x;
        targetY = y;
    }
    
    /**
     * The target is clamped to the range 0 to maxY - height; for example, with maxY 100 and height
     * 20, a target of 90 becomes 80. The lower bound is 0, not minY.
     */
    public final void setTarget(int pY)
    {
        lastY = y;
        if(pY > maxY-height)
        {
            pY = (maxY-height);
        }
        else if(pY < 0)
        {
            pY = 0;
        }
        targetY = (short)pY;
        // If the box is already at the target, movingY stays false, so the next step can return
        // true at once.
        if( lastY == targetY )
        {
            movingY = false;
        }
        else
        {
            movingY = true;
        }
    }

    public final boolean step()
    {
        if(targetX > lastX)
        {
            if(maxX > x+width)
            {
                x += 7;

                if(x > targetX)
                {
                    movingX = false;
                    x = targetX;
                    lastX = targetX;
                }
            }
            else
            {
                // At the limit the flag is cleared, but x stays short of the target and lastX is
                // unchanged.
                movingX = false;
            }
        }
        else if(targetX < lastX)
        {
            if(minX < x)
            {
                x -= 7;

                if(x < targetX)
                {
                    movingX = false;
                    x = targetX;
                    lastX = targetX;
                }
            }
            else
            {
                movingX = false;
            }
        }
        if(targetY > lastY)
        {
            if(maxY > y+height)
            {
                // Trace: y 10, height 20, maxY 100, target 50. The box moves to 17, 24, 31, 38 and
                // 45. On the next step y would be 52, so it snaps to 50 and sets movingY false.
                y += 7;

                if(y > targetY)
                {
                    movingY = false;
                    y = targetY;
                    lastY = targetY;
                }
            }
            else
            {
                movingY = false;
            }
        }
        else if(targetY < lastY)
        {
            if(minY < y)
            {
                y -= 7;

                if(y < targetY)
                {
                    movingY = false;
                    y = targetY;
                    lastY = targetY;
                }
            }
            else
            {
                movingY = false;
            }
        }

        // True means neither axis is still moving, either because it arrived or because it hit a
        // limit.
        if(movingX || movingY)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
}
