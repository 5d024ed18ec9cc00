package z.veldator.j2me.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Serves the jar's resources. A loaded file is kept in memory until it is unloaded; a pack (an
 * unsigned short count, then for each entry its UTF name, an int length and the bytes) is kept as
 * its named entries, any other file under its own name.
 */
public final class ResourceManager
{
    private static ResourceManager instance;

    /** file name -> Hashtable of entry name -> byte[] */
    private final Hashtable loaded = new Hashtable();

    public static ResourceManager getInstance()
    {
        if(instance == null)
        {
            instance = new ResourceManager();
        }
        return instance;
    }

    public void load(String[] fileNames)
    {
        for(int i = 0; i < fileNames.length; i++)
        {
            byte[] file = readResource(fileNames[i]);
            if(file == null)
            {
                continue;
            }
            Hashtable entries = new Hashtable();
            try
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(file));
                int count = in.readUnsignedShort();
                for(int n = 0; n < count; n++)
                {
                    String name = in.readUTF();
                    byte[] entry = new byte[in.readInt()];
                    in.readFully(entry);
                    entries.put(name, entry);
                }
                if(in.read() != -1)
                {
                    throw new Exception();
                }
            }
            catch(Exception notAPack)
            {
                entries.clear();
                entries.put(fileNames[i], file);
            }
            loaded.put(fileNames[i], entries);
        }
    }

    public void unload(String fileName)
    {
        loaded.remove(fileName);
    }

    /**
     * An entry of a loaded file, or else the resource of that name; null if there is neither.
     */
    public byte[] getData(String name)
    {
        for(Enumeration e = loaded.elements(); e.hasMoreElements();)
        {
            byte[] entry = (byte[]) ((Hashtable) e.nextElement()).get(name);
            if(entry != null)
            {
                return entry;
            }
        }
        return readResource(name);
    }

    public Image getImage(String name)
    {
        byte[] png = getData(name);
        return Image.createImage(png, 0, png.length);
    }

    private byte[] readResource(String name)
    {
        try
        {
            InputStream in = getClass().getResourceAsStream("/" + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        }
        catch(Exception e)
        {
            return null;
        }
    }
}
