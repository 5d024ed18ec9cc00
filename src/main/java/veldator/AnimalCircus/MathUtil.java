package veldator.AnimalCircus;

/**
 * 16.16 fixed point: scale turns a whole number into it, toFixed takes the whole part back.
 * sin and cos take whole degrees, negative ones too, of a swing hung from a point: 0 is left of
 * it, 90 straight below and 180 right of it. sin is the part towards the left (1.0 at 0, 0 at 90,
 * -1.0 at 180), cos the part downwards (0 at 0 and 180, 1.0 at 90).
 */
public final class MathUtil
{
    public static int scale(int value)
    {
        return value << 16;
    }

    public static int toFixed(int fixed)
    {
        return fixed >> 16;
    }

    public static int sin(int degrees)
    {
        return (int) (Math.cos(Math.toRadians(degrees)) * 65536);
    }

    public static int cos(int degrees)
    {
        return (int) (Math.sin(Math.toRadians(degrees)) * 65536);
    }

    /** Whole square root of a whole number. */
    public static int sqrt(int value)
    {
        return (int) Math.sqrt(value);
    }
}
