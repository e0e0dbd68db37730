package com.simplecache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A small file cache in the app's cache dir (cache/ACache): one file per key holding the expiry
 * time (ms) and the serialized object. An expired entry is deleted when it is read.
 */
public class ACache {
    private static ACache s_instance;
    private final File m_dir;

    private ACache(File dir) {
        m_dir = dir;
        m_dir.mkdirs();
    }

    public static synchronized ACache get(Context ctx) {
        if (s_instance == null)
            s_instance = new ACache(new File(ctx.getCacheDir(), "ACache"));
        return s_instance;
    }

    /**
     * Keeps value for saveTime seconds. A value that cannot be written is simply not cached.
     */
    public synchronized void put(String key, Serializable value, int saveTime) {
        m_dir.mkdirs();
        File file = file(key);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(value);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * The cached object, or null when there is none, it has expired or it cannot be read.
     */
    public synchronized Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists())
            return null;
        boolean bDelete = false;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            if (System.currentTimeMillis() > in.readLong()) {
                bDelete = true;
                return null;
            }
            return new ObjectInputStream(in).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            bDelete = true;
            return null;
        } finally {
            if (bDelete)
                file.delete();
        }
    }

    public synchronized boolean remove(String key) {
        return file(key).delete();
    }

    private File file(String key) {
        try {
            return new File(m_dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new File(m_dir, String.valueOf(key.hashCode()));
        }
    }
}
