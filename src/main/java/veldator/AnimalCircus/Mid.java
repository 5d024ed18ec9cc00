package veldator.AnimalCircus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import z.veldator.j2me.util.ResourceManager;

public class Mid extends MIDlet implements Runnable
{
    public static Mid instance;
    public static String appVersion;
    public static Display display;
    public static Thread gameThread;
    public static AnimalCircusCanvas gameCanvas;
    public static int launchCount = 0;
    public static String userId;
    public static String sessionKey;
    public static String userToken;
    public static long lastSaved;
    public static String partnerCode;
    public static String pgUrl;
    public static boolean soundEnabled;
    public static boolean active;
    public static boolean cheatEnabled;
    
    public static short languageOrder[];
    public static final String languageKeys[] = { "LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA" };
    public static final String languageNames[] = {"ENGLISH", "FRANÇAIS", "DEUTSCH", "ITALIANO", "ESPAÑOL"};

    public static int languageIndex;
    
    static int[] xteaKey;

    public void startApp()
    {
        if(launchCount == 0)
        {
            new AnimalCircusCanvas(this).startSplash();
            launchCount++;
        }
        else
        {
            startThread();
        }
    }


    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        Mid.gameCanvas = null;
    }

    protected final void quit()
    {
        try
        {
            destroyApp(true);
            notifyDestroyed();
        }
        catch(MIDletStateChangeException mscee)
        {
            mscee.printStackTrace();
        }

        Mid.instance = null;
    }

    public void pauseApp()
    {
        if(Mid.gameCanvas != null)
        {
            Mid.gameCanvas.hideNotify();
        }
    }

    public void run()
    {
        loadAppProperties();

        if(Mid.gameCanvas == null)
        {
            Mid.gameCanvas = new AnimalCircusCanvas();
            Mid.display.setCurrent(Mid.gameCanvas);
        }

        gameCanvas.gameLoop();

        quit();
    }

    //--------------------------------------------------RMS--------------------------------------------------------
    //and app properties
    static
    {
        userId = "";
        sessionKey = "";
        userToken = "";
        lastSaved = 0L;
        
        languageOrder = new short[] {0, 1, 2, 3, 4};
        String languageCodes[] = {"en", "fr", "de", "it", "es"};
        
        soundEnabled = false;
        active = true;
        cheatEnabled = false;

        languageIndex = -1;
        xteaKey = new int[] {0x00000000, 0x00000000, 0x00000000, 0x00000000};
    }
    public static void saveState()
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            byte toSave[] = encodeString(userId);
            dos.write(toSave);
            toSave = encodeString(sessionKey);
            dos.write(toSave);
            toSave = encodeString(userToken);
            dos.write(toSave);
            
            dos.writeLong(lastSaved);
            
            //saving the chosen language
            dos.writeInt(languageIndex);
            
            writeRecord("ud", baos);

            dos.close();
            baos.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void loadState()
    {
        try
        {
            DataInputStream dis = openRecord("ud");
            userId = readString(dis);
            sessionKey = readString(dis);
            userToken = readString(dis);
            lastSaved = dis.readLong();
            languageIndex = dis.readInt();
        }
        catch(Exception e)
        {
            //initial default
            userId = "";
            sessionKey = "";
            userToken = "";
            lastSaved = System.currentTimeMillis();
            languageIndex = -1;

            saveState();
        }
    }

    //app properties
    public static void loadAppProperties()
    {
        loadState();
        appVersion = instance.getAppProperty("MIDlet-Version");

        partnerCode = instance.getAppProperty("pw_cu");
        if(partnerCode == null)
        {
            partnerCode = "NONE";
        }

        userId = instance.getAppProperty("zedid");
        pgUrl = instance.getAppProperty("pg_url");
        instance.getAppProperty("pg2_server");
        instance.getAppProperty("pg2_port");
        String soundAndCheat = instance.getAppProperty("sflags");
        if(userId != null && pgUrl != null)
        {
            soundEnabled = true;
            active = true;
        }

        if(soundAndCheat != null && soundAndCheat.length()>=3)
        {
            if(soundEnabled)
            soundEnabled = (soundAndCheat.charAt(0) == '1');
            soundAndCheat.charAt(1);
            cheatEnabled = (soundAndCheat.charAt(2) == '1');
        }
        
        growTable();
        buildUrl(0);
        buildUrl(1);
    }

    public static void growTable()
    {
        int newLength = AnimalCircusCanvas.itemTables[0].length;
        short[] newRow = new short[newLength];
        int newIdx = 0;
        for (int i = 0; i < AnimalCircusCanvas.itemTables[0].length; i++)
        {
            newRow[newIdx] = AnimalCircusCanvas.itemTables[0][i];
            newIdx++;
        }
        AnimalCircusCanvas.itemTables[0] = newRow;
    }
    
    public static String buildUrl(int type)
    {
        StringBuffer buffer = new StringBuffer("http://wap.games.example");
        buffer.append(pgUrl);
        buffer.append("/pg/");
        switch(type)
        {
            case 0:
                buffer.append("miext");
                break;
            case 1:
                buffer.append("gw");
                break;
            default:
                break;
        }
        return buffer.toString();
    }

    public static void writeRecord(String storeName, ByteArrayOutputStream recordData)
    {
        byte []record = recordData.toByteArray();
        writeRecord(storeName, record);
        try
        {
            recordData.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void writeRecord(String storeName, byte []record)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            while(re.hasNextElement())
            {
                int recId = re.nextRecordId();
                store.deleteRecord(recId);
            }

            byte[] recordEnc = encrypt(record);
            store.addRecord(recordEnc, 0, recordEnc.length);
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static DataInputStream openRecord(String storeName)
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            byte []recByte = re.nextRecord();
            ByteArrayInputStream bais = new ByteArrayInputStream(decrypt(recByte));
            DataInputStream dis = new DataInputStream(bais);
            store.closeRecordStore();
            return dis;
        }
        catch(Exception e)
        {
            try
            {
                if(store != null)
                    store.closeRecordStore();
            }
            catch(Exception ce)
            {
            }
        }
        return null;
    }

    public static String readString(DataInputStream dis)
    {
        try
        {
            int length = dis.readUnsignedByte();
            if(length <= 0)
                return "";

            byte[] val = new byte[length];
            for(int i = 0; i < length; i++)
            {
                val[i] = dis.readByte();
            }
            return new String(val, "UTF-8");
        } catch(Exception e)
        {
        }
        return "";
    }

    public static byte[] encodeString(String input)
    {
        if(input == null)
            input = "";
        byte[] res = null;
        try
        {
            byte[] raw = input.getBytes("UTF-8");
            res = new byte[raw.length+1];
            res[0] = (byte)raw.length;
            for(int i=0;i<raw.length;i++)
            {
                res[i+1] = raw[i];
            }
        }
        catch(Exception e)
        {
            byte[] raw = input.getBytes();
            res = new byte[raw.length+1];
            res[0] = (byte)raw.length;
            for(int i=0;i<raw.length;i++)
            {
                res[i+1] = raw[i];
            }
        }
        return res;
    }
    
    static final byte[] encrypt(byte[] in)
    {
        int offset = 0;
        int rounds = in.length / 8;
        int remain = in.length % 8;
        if (remain > 0) {
                ++rounds;
        }
        byte[] workspace = new byte[rounds * 8];
        byte[] results = new byte[workspace.length];
        
        System.arraycopy(in, 0, workspace, 0, in.length);
        for (int r = 0; r < rounds; ++r) {
                System.arraycopy(cipherBlock(workspace, offset, false), 0, results, offset, 8);
                offset = offset + 8;
        }
        return results;
    }
    
    static final byte[] cipherBlock(byte[] w, int offset, final boolean decrypt) {
        int y = 0;
        y |= w[offset++] & 0xff;
        y |= (w[offset++] & 0xff) << 8;
        y |= (w[offset++] & 0xff) << 16;
        y |= w[offset++] << 24;
        int z = 0;
        z |= w[offset++] & 0xff;
        z |= (w[offset++] & 0xff) << 8;
        z |= (w[offset++] & 0xff) << 16;
        z |= w[offset] << 24;
        int sum = 0;

        int n = 32;

        if (!decrypt)
        {
            while (n-- > 0)
            {
                y = y + ((((z << 4) ^ (z >> 5)) + z) ^ (sum + xteaKey[sum & 3]));
                sum = sum - 0x61C88647;  // negative is correct
                z = z + ((((y << 4) ^ (y >> 5)) + y) ^ (sum + xteaKey[(sum >> 11) & 3]));
            }
        }
        else
        {
            sum = 0xC6EF3720;
            while (n-- > 0)
            {
                z = z - ((((y << 4) ^ (y >> 5)) + y) ^ (sum + xteaKey[(sum >> 11) & 3]));
                sum = sum + 0x61C88647;  // negative is correct
                y = y - ((((z << 4) ^ (z >> 5)) + z) ^ (sum + xteaKey[sum & 3]));
            }
        }

        byte[] result = new byte[8];

        result[0] = (byte) y;
        result[1] = (byte) (y >>> 8);
        result[2] = (byte) (y >>> 16);
        result[3] = (byte) (y >>> 24);

        result[4] = (byte) z;
        result[5] = (byte) (z >>> 8);
        result[6] = (byte) (z >>> 16);
        result[7] = (byte) (z >>> 24);

        return result;
    }

    public static byte[] decrypt(byte[] in)
    {
        int offset = 0;
        byte[] results = new byte[in.length];

        int rounds = in.length / 8;
        for (int r = 0; r < rounds; ++r) {
                System.arraycopy(cipherBlock(in, offset, true), 0, results, offset, 8);
                offset = offset + 8;
        }
        return results;
    }

    //-----------------------------------------------------------------------------------------

    //for games
    public static char mapKeyCode(int gameKeyCode)
    {
        switch (gameKeyCode)
        {
            case -8:
                return '\t';
            case -7:
                return '\u0001';
            case -6:
                return '\0';
            case -5:
                return '\u0002';
            case -4:
                return '\u0004';
            case -3:
                return '\u0003';
            case -2:
                return '\u0006';
            case -1:
                return '\u0005';
            default:
                return '\b';
        }
    }
    
    public void loadLogos()
    {
        //preload logo images
        try
        {
            SplashScreen.logoImage = ResourceManager.getInstance().getImage("logo.png");
            SplashScreen.heartFull = ResourceManager.getInstance().getImage("h_xin.png");
            SplashScreen.heartEmpty = ResourceManager.getInstance().getImage("r_xin.png");
            SplashScreen.ballImage = ResourceManager.getInstance().getImage("b.png");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void startThread()
    {
        if(Mid.instance == null)
        {
            Mid.instance = this;
            Mid.display = Display.getDisplay(this);
            Mid.gameThread = new Thread(this);
            Mid.gameThread.start();
        }
        
        if(Mid.gameCanvas != null)
        {
            Mid.display.setCurrent(Mid.gameCanvas);
        }
    }
    
    public void prepareResources()
    {
        loadLogos();
    }
    
    public void resume()
    {
        startThread();
    }
}
