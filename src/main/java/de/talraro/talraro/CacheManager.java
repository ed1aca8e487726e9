package de.talraro.talraro;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.talraro.talraro.model.CINUserTicket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is the Cache Manager.
 * It is used to store any java object with Gson.
 * Objects are either retrieved as elements or arrays using convenience methods.
 */
public class CacheManager {

    private static CacheManager instance;

    Context context;
    ConcurrentMap<String, Object> locks = new ConcurrentHashMap<String, Object>();
    private Gson gson;
    // One thread for all writes, so they reach the files in the order cacheElement was called.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static final String BOOKING_IDS = "BOOKING_IDS";
    public static final String TICKETS = "TICKETS";

    private CacheManager() {
        context = CINApplication.getContext();
        this.gson = new Gson();
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Used to cache a single object.
     * @param pageElement Object caching should be done for
     * @param key Id of the file caching should be done for
     * @param <T> Type of the object
     */
    public <T> void cacheElement(final T pageElement, final String key) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cache the object Data to file
                    byte[] data = gson.toJson(pageElement).getBytes();
                    writeToFile(data, key);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Used to read a single object from cache
     * @param clazz Class of the the object
     * @param key Id of the file caching should be done for
     * @param <T> Type of the object
     * @return Return the object read from cache
     * @throws IOException Generic IOOperation exception
     */
    public <T> T readElement(Class<T> clazz, String key) throws IOException {
        byte[] data = readFromFile(key);

        T element = null;

        element = readObjectWithGson(clazz, data);

        if (element == null) {
            try {
                Constructor<T> ctor = clazz.getConstructor();
                element = ctor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return element;
    }

    /**
     * Used to remove an object from cache
     * @param key Id of the file
     */
    public void removeElement(String key) {
        synchronized (getLock(key)) {
            key = key.replaceAll("/", "");
            File file = context.getFileStreamPath(key);
            if (file.exists())
                file.delete();
        }
    }

    /**
     * Function returning list of CINUserTickets read from cache
     * @return list of CINUserTickets read from cache
     * @throws IOException Generic IOOperations exception
     */
    public ArrayList<CINUserTicket> readListOfTickets() throws IOException {
        byte[] data = readFromFile(TICKETS);

        ArrayList<CINUserTicket> feeds = null;

        feeds = readArrayTicketsWithGson(data);

        if (feeds == null)
            feeds = new ArrayList<>();

        return feeds;
    }

    /**
     * Function returning list of Strings read from cache
     * @return list of Strings read from cache
     * @throws IOException Generic IOOperations exception
     */
    public ArrayList<String> readListOfBookingIds() throws IOException {
        byte[] data = readFromFile(BOOKING_IDS);

        ArrayList<String> feeds = null;

        feeds = readArrayStringWithGson(data);

        if (feeds == null)
            feeds = new ArrayList<>();

        return feeds;
    }

    /**
     * Reads array of CINUserTickets with gson from data
     * @param data Raw byte array
     * @return List of CINUserTickets
     */
    private ArrayList<CINUserTicket> readArrayTicketsWithGson(byte[] data) {

        ArrayList<CINUserTicket> feeds = null;

        if (data == null || data.length == 0) return feeds;

        try {
            Type type = new TypeToken<List<CINUserTicket>>() {}.getType();
            String arrayString = new String(data);
            feeds = gson.fromJson(arrayString, type);
        } catch (Exception e) {}

        return feeds;
    }

    /**
     * Reads array of Strings with gson from data
     * @param data Raw byte array
     * @return List of Strings
     */
    private ArrayList<String> readArrayStringWithGson(byte[] data) {

        ArrayList<String> feeds = null;

        if (data == null || data.length == 0) return feeds;

        try {
            Type type = new TypeToken<List<String>>() {}.getType();
            String arrayString = new String(data);
            feeds = gson.fromJson(arrayString, type);
        } catch (Exception e) {}

        return feeds;
    }

    /**
     * Reads objects of class with gson from data
     * @param clazz Class of the object to read from cache
     * @param data Raw byte array
     * @param <T> Type of the object
     * @return The object read from data, or null
     */
    private <T> T readObjectWithGson(Class<T> clazz, byte[] data) {

        T feed = null;

        if (data == null || data.length == 0) return feed;

        try {
            String arrayString = new String(data);
            feed = gson.fromJson(arrayString, clazz);
        } catch (Exception e) {}

        return feed;
    }

    /**
     * Returns a FileOutputStream for the a certain key
     * @param key Key
     * @return The FileOutputStream
     * @throws FileNotFoundException
     */
    private FileOutputStream getFileOutputStream(String key)
            throws FileNotFoundException {
        key = key.replaceAll("/", "");
        return context.openFileOutput(key, Context.MODE_PRIVATE);
    }

    /**
     * Function that writes data to a file based on a given key
     * @param data ByteArray of data
     * @param key Key of the file
     */
    private void writeToFile(byte[] data, String key) {
        try {
            synchronized (getLock(key)) {
                FileOutputStream fos = getFileOutputStream(key);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Function that reads data from a file based on a given key
     * @param key Key of the file
     * @return ByteArray of data
     * @throws IOException Generic IO Operations Exception
     */
    private byte[] readFromFile(String key) throws IOException {
        byte[] result = null;
        FileInputStream fis = null;
        ByteArrayOutputStream ous = null;
        try {
            synchronized (getLock(key)) {
                key = key.replaceAll("/", "");
                File file = context.getFileStreamPath(key);
                if (file.exists()) {
                    fis = context.openFileInput(key);

                    byte[] buffer = new byte[1024];
                    int len;
                    ous = new ByteArrayOutputStream();
                    while ((len = fis.read(buffer)) != -1) {
                        ous.write(buffer, 0, len);
                    }
                    result = ous.toByteArray();
                }
            }
        } catch (Exception e) {} finally {
            if (ous != null)
                ous.close();
            if (fis != null)
                fis.close();
        }
        return result;
    }

    /**
     * Function that returns the lock object for a certain key
     * @param key
     * @return Object based on the given key
     */
    synchronized Object getLock(String key) {
        Object lock = locks.get(key);
        if (lock == null) {
            Object tempLock = new Object();
            lock = locks.putIfAbsent(key, tempLock);
            lock = lock == null ? tempLock : lock;
        }
        return lock;
    }

}
