package z.veldator.j2me.graphics;

/**
 * One frame of a sprite: rect 0 is its area in the sprite's image, rect 1 where it is drawn
 * relative to the anchor point, and any further rects are points the game lines up with.
 */
public final class AnimationFrame
{
    public final Rect[] rects;

    public AnimationFrame(Rect[] rects)
    {
        this.rects = rects;
    }
}
