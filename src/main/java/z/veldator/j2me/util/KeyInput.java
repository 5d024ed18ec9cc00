package z.veldator.j2me.util;

import veldator.AnimalCircus.Mid;

/**
 * Queues key events from the UI thread for the game thread. nextKey() takes the oldest event,
 * sets eventType (0 pressed, 1 released) and returns its character: for a key in the keymap the
 * last character of its group ("ABC2" gives '2'), for any other code Mid.mapKeyCode's.
 */
public final class KeyInput
{
    private static final int SIZE = 32;

    public boolean pending;
    public int eventType;

    private final String keymap;
    private final int[] codes = new int[SIZE];
    private final int[] types = new int[SIZE];
    private int head, count;

    public KeyInput(String keymap)
    {
        this.keymap = keymap;
    }

    public void keyPressed(int keyCode)
    {
        add(keyCode, 0);
    }

    public void keyReleased(int keyCode)
    {
        add(keyCode, 1);
    }

    public synchronized void reset()
    {
        count = 0;
        pending = false;
    }

    public synchronized char nextKey()
    {
        int code = codes[head];
        eventType = types[head];
        head = (head + 1) % SIZE;
        count--;
        pending = count > 0;

        int at = code > 0 ? keymap.indexOf((char) code) : -1;
        if(at < 0)
        {
            return Mid.mapKeyCode(code);
        }
        int end = keymap.indexOf('^', at);
        return keymap.charAt((end < 0 ? keymap.length() : end) - 1);
    }

    private synchronized void add(int keyCode, int type)
    {
        if(count == SIZE)
        {
            return;
        }
        int tail = (head + count) % SIZE;
        codes[tail] = keyCode;
        types[tail] = type;
        count++;
        pending = true;
    }
}
