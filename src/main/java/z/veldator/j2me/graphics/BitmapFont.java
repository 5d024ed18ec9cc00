/*
 * Turns the font data into one drawable strip image per style, then draws text glyph by glyph by
 * clipping to each glyph's slice of that strip. The boxed drawString wraps the text into lines
 * with wrap and hands each line to the one-line drawString. Measuring and drawing both take widths
 * from the same table, so a string's measured width matches how far drawing advances.
 */
package z.veldator.j2me.graphics;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A proportional bitmap font. Its data: a byte line height, the byte code of the first glyph, a
 * byte glyph count, a byte width a glyph, then the glyphs side by side as one bitmap strip of
 * line height rows, each row packed 8 pixels a byte, high bit first. Style 0 draws black, style 1
 * white.
 */
public final class BitmapFont
{
    /**
     * The index is the style: opaque black for 0, opaque white for 1; only set bits take this
     * color, and every other pixel stays 0, fully transparent.
     */
    private static final int[] STYLE_COLORS = { 0xFF000000, 0xFFFFFFFF };

    public int lineHeight;

    private int first;
    private int[] widths;
    private int[] offsets;
    private Image[] styles;
    private int style;

    public static BitmapFont create(byte[] data)
    {
        BitmapFont font = new BitmapFont();
        font.lineHeight = data[0];
        font.first = data[1] & 0xff;
        int count = data[2] & 0xff;
        font.widths = new int[count];
        font.offsets = new int[count];
        int stripWidth = 0;
        for(int i = 0; i < count; i++)
        {
            font.widths[i] = data[3 + i];
            // offsets[i] is the strip x where glyph i starts, the running sum of the earlier
            // widths: widths 3, 5 and 4 give offsets 0, 3 and 8 and a 12-pixel strip.
            font.offsets[i] = stripWidth;
            stripWidth += font.widths[i];
        }
        // Each bitmap row is padded to whole bytes: a 12-pixel strip takes 2 bytes a row, with its
        // last 4 bits unused.
        int rowBytes = (stripWidth + 7) / 8;
        // The bitmap begins after the three header bytes and the count width bytes.
        int bits = 3 + count;
        font.styles = new Image[STYLE_COLORS.length];
        for(int s = 0; s < STYLE_COLORS.length; s++)
        {
            int[] argb = new int[stripWidth * font.lineHeight];
            for(int y = 0; y < font.lineHeight; y++)
            {
                for(int x = 0; x < stripWidth; x++)
                {
                    if((data[bits + y * rowBytes + (x >> 3)] & (0x80 >> (x & 7))) != 0)
                    {
                        argb[y * stripWidth + x] = STYLE_COLORS[s];
                    }
                }
            }
            // With alpha processed, unset pixels stay see-through, so only the glyph ink covers
            // what lies behind.
            font.styles[s] = Image.createRGBImage(argb, stripWidth, font.lineHeight, true);
        }
        return font;
    }

    public void setStyle(int style)
    {
        this.style = style;
    }

    public int stringWidth(String s)
    {
        int width = 0;
        for(int i = 0; i < s.length(); i++)
        {
            width += charWidth(s.charAt(i));
        }
        return width;
    }

    /** Draws one line with the anchor of Graphics.drawString (HCENTER, VCENTER, RIGHT, BOTTOM). */
    public void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        // HCENTER subtracts half the measured width: a 10-pixel string anchored at x 64 starts at
        // 59.
        if((anchor & Graphics.HCENTER) != 0)
        {
            x -= stringWidth(s) / 2;
        }
        else if((anchor & Graphics.RIGHT) != 0)
        {
            x -= stringWidth(s);
        }
        if((anchor & Graphics.VCENTER) != 0)
        {
            y -= lineHeight / 2;
        }
        else if((anchor & Graphics.BOTTOM) != 0)
        {
            y -= lineHeight;
        }
        // The caller's clip is saved so that each glyph's narrowing clipRect can be undone before
        // the next glyph.
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        for(int i = 0; i < s.length(); i++)
        {
            int glyph = s.charAt(i) - first;
            if(glyph >= 0 && glyph < widths.length)
            {
                g.clipRect(x, y, widths[glyph], lineHeight);
                // Shifting the strip left by the glyph's offset puts that glyph at x, and the clip
                // hides its neighbours.
                g.drawImage(styles[style], x - offsets[glyph], y, Graphics.LEFT | Graphics.TOP);
                g.setClip(clipX, clipY, clipW, clipH);
            }
            // A character outside the font is not drawn but still advances by glyph 0's width, the
            // same width stringWidth counts for it.
            x += charWidth(s.charAt(i));
        }
    }

    /**
     * Draws s wrapped at spaces and line breaks to the box's width, each line and the whole block
     * placed in the box by the anchor.
     */
    public void drawString(Graphics g, String s, int x, int y, int w, int h, int anchor)
    {
        Vector lines = wrap(s, w);
        int top = y;
        int blockHeight = lines.size() * lineHeight;
        if((anchor & Graphics.VCENTER) != 0)
        {
            // Centers the whole block: 3 lines of height 10 in a 148-high box start 59 below y.
            top += (h - blockHeight) / 2;
        }
        else if((anchor & Graphics.BOTTOM) != 0)
        {
            top += h - blockHeight;
        }
        int lineX = x;
        if((anchor & Graphics.HCENTER) != 0)
        {
            lineX += w / 2;
        }
        else if((anchor & Graphics.RIGHT) != 0)
        {
            lineX += w;
        }
        for(int i = 0; i < lines.size(); i++)
        {
            // Each line is placed from the box's left, middle or right edge with its own
            // horizontal anchor and TOP, since the block's vertical place is already in top.
            drawString(g, (String) lines.elementAt(i), lineX, top + i * lineHeight,
                (anchor & (Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
        }
    }

    /**
     * Splits at each space or line break; a word moves to a new line only when the line already
     * holds text, so a word wider than width stays whole on a line of its own. The loop runs until
     * start passes the length, so an empty string gives one empty line and a trailing line break
     * adds an empty last line.
     */
    private Vector wrap(String s, int width)
    {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        while(start <= s.length())
        {
            int end = start;
            while(end < s.length() && s.charAt(end) != ' ' && s.charAt(end) != '\n')
            {
                end++;
            }
            String word = s.substring(start, end);
            if(line.length() > 0 && stringWidth(line.toString() + " " + word) > width)
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if(line.length() > 0)
            {
                line.append(' ');
            }
            line.append(word);
            if(end == s.length() || s.charAt(end) == '\n')
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            start = end + 1;
        }
        return lines;
    }

    private int charWidth(char c)
    {
        int glyph = c - first;
        // A character outside the font is measured as glyph 0.
        return widths[glyph >= 0 && glyph < widths.length ? glyph : 0];
    }
}
