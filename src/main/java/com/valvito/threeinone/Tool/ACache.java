/*
 * Keeps values on disk in the app's cache directory, one file per key, through one shared instance
 * per directory handed out by get. Both put overloads turn the value into bytes and pass them to
 * write; the getters take bytes from read and turn them back, giving null when the file is missing
 * or cannot be read. write and read are synchronized on the instance, and get gives every caller
 * the same instance for a directory, so in one process file access through this class never
 * overlaps.
 */
package com.valvito.threeinone.Tool;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * 类: ACache <br>
 * 描述: 文件缓存, one file per key in the app's cache dir. Strings are kept as UTF-8 text, other
 * values as Java serialization. <br>
 */
public class ACache {

    private static final String DIR_NAME = "ACache";
    /**
     * Keyed by the directory's absolute path, and only touched inside the synchronized get.
     */
    private static final HashMap<String, ACache> instances = new HashMap<>();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /**
     * One instance per cache dir, shared by all callers.
     */
    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        String key = dir.getAbsolutePath();
        ACache cache = instances.get(key);
        // The first call for this directory creates the instance; later calls reuse it.
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(key, cache);
        }
        return cache;
    }

    public void put(String key, String value) {
        write(key, value.getBytes(StandardCharsets.UTF_8));
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            // Closing flushes the stream's buffered data into bos, so toByteArray below sees the
            // whole object.
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // When serialization fails nothing is written, so any earlier value under the key
            // stays.
            return;
        }
        write(key, bos.toByteArray());
    }

    /**
     * null when nothing is kept under key.
     */
    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * null when nothing is kept under key or it is no serialized object.
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            // Bytes that do not start with a serialization header make this constructor throw,
            // which ends in the null below.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    // The file name is the key in hex, so any key is a valid and distinct name.
    private File file(String key) {
        StringBuilder sb = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            // Each byte becomes two lower-case hex digits, e.g. key "ab" gives the file name
            // "6162"; the & 0xff keeps a negative byte such as 0xE4 from printing as ffffffe4.
            sb.append(String.format("%02x", b & 0xff));
        }
        return new File(dir, sb.toString());
    }

    private synchronized void write(String key, byte[] data) {
        // Done on every write so the first put works before the directory exists; read needs no
        // such step because it checks exists first.
        dir.mkdirs();
        try {
            // Opening truncates the file, so a put replaces the whole old value.
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write is only logged, and put returns normally either way.
            e.printStackTrace();
        }
    }

    private synchronized byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Copies in 4096-byte chunks until read returns -1 at end of file, so a file of
                // any length is read whole.
                while ((n = in.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                return bos.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
