/*
 * Device stand-in: Nokia's UI API is not served for MicroEmulator, so this is a plain abstract
 * Canvas that lets the game's canvas run in any MIDP 2.0 host. It adds nothing to Canvas.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
}
