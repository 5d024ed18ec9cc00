/*
 * Device stand-in: Nokia's UI API is not served for MicroEmulator. A FullCanvas is a Canvas that
 * takes the whole screen, so that the soft keys reach it as key codes; this plain abstract Canvas
 * does that with MIDP 2.0's full-screen mode and adds nothing else.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
