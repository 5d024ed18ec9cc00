package z.veldator.j2me.graphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet with its frames and animations. The data, from the given offset: an int length
 * and that many bytes of PNG; a byte frame count, then for each frame a byte rect count and four
 * shorts (x, y, width, height) a rect, as AnimationFrame names them; a byte animation count, then
 * for each animation a short frame time in ms, a byte frame count and a byte frame index a frame.
 * An animation loops while visible; hidden, it is not drawn and runs once from its reset.
 */
public final class Sprite
{
    private final Image image;
    private final AnimationFrame[] frames;
    private final byte[][] animations;
    private final short[] frameTimes;
    private final long[] startTimes;

    public Sprite(byte[] data, int offset)
    {
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
            byte[] png = new byte[in.readInt()];
            in.readFully(png);
            image = Image.createImage(png, 0, png.length);

            frames = new AnimationFrame[in.readUnsignedByte()];
            for(int f = 0; f < frames.length; f++)
            {
                Rect[] rects = new Rect[in.readUnsignedByte()];
                for(int r = 0; r < rects.length; r++)
                {
                    rects[r] = new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
                }
                frames[f] = new AnimationFrame(rects);
            }

            animations = new byte[in.readUnsignedByte()][];
            frameTimes = new short[animations.length];
            startTimes = new long[animations.length];
            for(int a = 0; a < animations.length; a++)
            {
                frameTimes[a] = in.readShort();
                animations[a] = new byte[in.readUnsignedByte()];
                in.readFully(animations[a]);
            }
        }
        catch(IOException e)
        {
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Draws the frame that animation kind shows at time with its anchor at x, y, and returns that
     * frame; -1 once a hidden animation has run its course.
     */
    public int drawAnimation(Graphics g, int kind, long time, int x, int y, boolean visible)
    {
        int frame = currentFrame(kind, time, visible);
        if(visible)
        {
            drawFrame(g, frame, x, y, (byte) 0);
        }
        return frame;
    }

    /** The animation starts again at the time it is next drawn. */
    public void resetAnimation(int kind)
    {
        startTimes[kind] = -1;
    }

    public int frameCount(int kind)
    {
        return animations[kind].length;
    }

    public int frameIndex(int kind, int index)
    {
        return animations[kind][index];
    }

    public void drawFrame(Graphics g, int frame, int x, int y, byte transform)
    {
        Rect source = frameRect(frame, 0);
        Rect place = frameRect(frame, 1);
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(x + place.x, y + place.y, source.width, source.height);
        g.drawImage(image, x + place.x - source.x, y + place.y - source.y, Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public int frameHeight(int frame)
    {
        return frameRect(frame, 0).height;
    }

    public Rect frameRect(int frame, int n)
    {
        return frames[frame].rects[n];
    }

    /** Width of the index-th frame of animation kind. */
    public int spriteWidth(int kind, int index)
    {
        return frameRect(frameIndex(kind, index), 0).width;
    }

    public int spriteHeight(int kind, int index)
    {
        return frameRect(frameIndex(kind, index), 0).height;
    }

    /** Width of the frame animation kind shows at time; 0 once a hidden one has ended. */
    public int animationWidth(int kind, long time, boolean visible)
    {
        int frame = currentFrame(kind, time, visible);
        return frame < 0 ? 0 : frameRect(frame, 0).width;
    }

    public int animationHeight(int kind, long time, boolean visible)
    {
        int frame = currentFrame(kind, time, visible);
        return frame < 0 ? 0 : frameRect(frame, 0).height;
    }

    public Vector listFrames(int kind, long time, boolean visible)
    {
        Vector items = new Vector();
        for(int i = 0; i < animations[kind].length; i++)
        {
            items.addElement(getFrame(kind, time, visible, i));
        }
        return items;
    }

    public AnimationFrame getFrame(int kind, long time, boolean visible, int index)
    {
        return frames[animations[kind][index]];
    }

    private int currentFrame(int kind, long time, boolean visible)
    {
        if(startTimes[kind] < 0)
        {
            startTimes[kind] = time;
        }
        int step = (int) ((time - startTimes[kind]) / frameTimes[kind]);
        byte[] animation = animations[kind];
        if(!visible && step >= animation.length)
        {
            return -1;
        }
        return animation[step % animation.length];
    }
}
