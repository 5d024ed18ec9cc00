package z.veldator.j2me.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LibraryTest
{
    @Test
    public void keysComeOutInOrderAsTheCharactersTheGameTests()
    {
        KeyInput input = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
        int[] codes = { '5', 'A', '#', -6, -7, -5, -2, 99 };
        for(int code : codes)
        {
            input.keyPressed(code);
        }
        input.keyReleased('5');
        StringBuffer keys = new StringBuffer();
        while(input.pending)
        {
            keys.append(input.nextKey());
            assertEquals(keys.length() == 9 ? 1 : 0, input.eventType);
        }
        assertEquals("52#\0\u0001\u0002\u0006\b5", keys.toString());

        input.keyPressed('1');
        input.reset();
        assertFalse(input.pending);
    }

    @Test
    public void aPackServesItsEntriesUntilUnloadedAndOtherFilesWhole()
    {
        ResourceManager resources = ResourceManager.getInstance();
        assertNull(resources.getData("BitMap.bin"));
        resources.load(new String[] { "font_small.ajofont", "m_bg.png" });
        assertNotNull(resources.getData("BitMap.bin"));
        // a file that is not a pack is kept whole: the same bytes each time until unloaded
        assertSame(resources.getData("m_bg.png"), resources.getData("m_bg.png"));
        resources.unload("m_bg.png");
        assertNotSame(resources.getData("m_bg.png"), resources.getData("m_bg.png"));
        resources.unload("font_small.ajofont");
        assertNull(resources.getData("BitMap.bin"));
        assertTrue(new String(resources.getData("lang.dat")).startsWith("Animal Circus\n"));
    }
}
