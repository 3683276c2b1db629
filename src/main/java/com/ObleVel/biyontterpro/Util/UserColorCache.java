/*
 * Keeps a per-user colour choice in a static map keyed by user id. It saves or restores the whole
 * map as one Java-serialized object in a private app file. loadUserColors replaces the map with
 * the file's contents, so colours set before loading are discarded when a saved file exists.
 */
package com.ObleVel.biyontterpro.Util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class UserColorCache {

    private static HashMap<Long, UserColors> cache = new HashMap<Long, UserColors>();
    private static final String saveStrings = "TwitterBiyonUserColor";

    public static void saveUserColors(Context context) {
        try {
            FileOutputStream fileOut = context.openFileOutput(saveStrings, Context.MODE_PRIVATE);
            ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
            // Each save writes the entire map. MODE_PRIVATE replaces the previous file contents
            // instead of appending.
            objectOut.writeObject(cache);
            objectOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadUserColors(Context context) {

        ObjectInputStream objectIn = null;
        FileInputStream fileIn = null;
        try {
            // A missing file, as before the first save, is ignored and leaves the current map
            // unchanged.
            fileIn = context.openFileInput(saveStrings);
            objectIn = new ObjectInputStream(fileIn);
            cache = (HashMap<Long, UserColors>) objectIn.readObject();
            objectIn.close();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If the ObjectInputStream was created, closing it also closes the file stream.
            // Otherwise only the raw file stream, opened before the failure, needs closing.
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static int getColor(long userId) {
        // Returns -1 when the user has no stored colour.
        return (cache.containsKey(userId) ? cache.get(userId).getColor() : -1);
    }

    public static boolean isUserColor(long key) {
        return (cache.containsKey(key));
    }

    public static void setUserColor(long key, int color) {
        if (isUserColor(key)) {
            cache.remove(key);
        }
        cache.put(key, new UserColors(key, color));
    }

    public static boolean removeUserColor(long key) {
        if (isUserColor(key)) {
            cache.remove(key);
            return true;
        } else {
            return false;
        }
    }
}
