/*
 * A mutable box given by its top-left corner and size; set lets one instance be reused.
 */
package z.veldator.j2me.graphics;

public final class Rect
{
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect()
    {
    }

    public Rect(int x, int y, int width, int height)
    {
        set(x, y, width, height);
    }

    public void set(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Edges are exclusive: boxes at x 0 width 10 and at x 10 only touch and do not intersect.
     */
    public static boolean intersects(Rect a, Rect b)
    {
        return a.x < b.x + b.width && b.x < a.x + a.width
            && a.y < b.y + b.height && b.y < a.y + a.height;
    }
}
