package veldator.AnimalCircus;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.BitmapFont;
import z.veldator.j2me.util.KeyInput;

/**
 * Blocking message box, painted through canvas.overlay while it waits for a soft key. Type 5 is
 * the farewell screen, which shows last.png.
 */
public final class Dialog
{
    private final int type;
    private final String text;
    private final String title;
    private final BitmapFont font;
    private final int flags;

    private Dialog(int type, char[] text, char[] title, BitmapFont font, int flags)
    {
        this.type = type;
        this.text = new String(text);
        this.title = title == null ? null : new String(title);
        this.font = font;
        this.flags = flags;
    }

    /**
     * Blocks the caller until a soft key is pressed: returns 1 for the left one, 2 for the right.
     * flags are the soft-key flags that AnimalCircusCanvas.drawHud draws.
     */
    public static int show(int type, int n, char[] text, char[] title, BitmapFont font,
            AnimalCircusCanvas canvas, int flags)
    {
        canvas.overlay = new Dialog(type, text, title, font, flags);
        KeyInput input = AnimalCircusCanvas.input;
        int choice = 0;
        try
        {
            while(choice == 0)
            {
                while(choice == 0 && input.pending)
                {
                    char k = input.nextKey();
                    if(input.eventType == 0)
                    {
                        if(k == '\0')
                        {
                            choice = 1;
                        }
                        else if(k == '\u0001')
                        {
                            choice = 2;
                        }
                    }
                    input.eventType = AnimalCircusCanvas.PENDING_NONE;
                }
                canvas.repaint();
                canvas.serviceRepaints();
                Thread.sleep(AnimalCircusCanvas.FRAME_MS);
            }
        }
        catch(InterruptedException e)
        {
        }
        canvas.overlay = null;
        return choice;
    }

    public void paint(Graphics g)
    {
        AnimalCircusCanvas.clearScreen(g);
        int top = 0;
        if(title != null)
        {
            top = 20;
            g.setColor(0xfffc00);
            g.fillRect(0, (10 - font.lineHeight / 2) - 1, 128, font.lineHeight + 2);
            font.setStyle(0);
            font.drawString(g, title, 0, 0, 128, 20, Graphics.HCENTER | Graphics.VCENTER);
        }
        if(type == 5)
        {
            g.drawImage(AnimalCircusCanvas.lastImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        }
        font.setStyle(1);
        font.drawString(g, text, 4, top, 120, 148 - top, Graphics.HCENTER | Graphics.VCENTER);
        Game.paintSoftKeys(g, flags);
    }
}
