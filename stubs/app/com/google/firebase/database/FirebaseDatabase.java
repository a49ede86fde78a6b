// Stand-in for the Firebase Realtime Database SDK (not served here): one in-process JSON-like tree, seeded from a file.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.stream.JsonReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class FirebaseDatabase {
    /** System property naming the JSON file the database starts from (else it starts empty). */
    public static final String SEED_PROPERTY = "firebase.database.seed";

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;
    private static FirebaseDatabase instance;

    private Object root; // Map<String, Object> tree of String, Long, Double, Boolean leaves; null when empty
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener, Object last) {
            this.query = query;
            this.listener = listener;
            this.last = last;
        }
    }

    /**
     * Unlike the SDK, whose getInstance needs an initialised FirebaseApp and syncs with a server,
     * this one needs no app and opens no connection. It keeps everything in memory, so data lasts
     * only until reset() or the end of the process.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String seed = System.getProperty(SEED_PROPERTY);
            if (seed != null) {
                try (JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8))) {
                    instance.root = Mapper.toTree(readJson(reader));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + SEED_PROPERTY + " " + seed, e);
                }
            }
        }
        return instance;
    }

    /** The stand-in's own (not in the SDK): drops the database so the next getInstance() starts again from the seed file. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Mapper.split(path));
    }

    synchronized Object read(List<String> path) {
        return Mapper.copy(Mapper.at(root, path));
    }

    /** Stores tree-form data at path, then tells the value listeners on, under or above it whose data changed. */
    synchronized void write(List<String> path, Object value) {
        root = Mapper.put(root, path, 0, Mapper.copy(value));
        for (final Registration registration : registrations) {
            List<String> other = registration.query.path;
            int common = Math.min(path.size(), other.size());
            if (!path.subList(0, common).equals(other.subList(0, common))) {
                continue;
            }
            final DataSnapshot snapshot = registration.query.snapshot();
            if (!Objects.equals(snapshot.value, registration.last)) {
                registration.last = snapshot.value;
                post(() -> registration.listener.onDataChange(snapshot));
            }
        }
    }

    synchronized void listen(Query query, final ValueEventListener listener, boolean once) {
        final DataSnapshot snapshot = query.snapshot();
        if (!once) {
            registrations.add(new Registration(query, listener, snapshot.value));
        }
        post(() -> listener.onDataChange(snapshot));
    }

    synchronized void unlisten(ValueEventListener listener) {
        registrations.removeIf(registration -> registration.listener == listener);
    }

    /** Callbacks reach the app on the main thread, as the SDK's do. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** 8 characters of time then 12 random ones (counted up within the same millisecond), so later keys sort after earlier ones. */
    static synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = lastRandom.length - 1;
            for (; i >= 0 && lastRandom[i] == 63; i--) {
                lastRandom[i] = 0;
            }
            lastRandom[i]++;
        } else {
            for (int i = 0; i < lastRandom.length; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
        }
        for (int i = 0; i < lastRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }

    private static Object readJson(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                Map<String, Object> map = new HashMap<>();
                reader.beginObject();
                while (reader.hasNext()) {
                    map.put(reader.nextName(), readJson(reader));
                }
                reader.endObject();
                return map;
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(readJson(reader));
                }
                reader.endArray();
                return list;
            case NUMBER:
                String number = reader.nextString();
                return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return null;
            default:
                return reader.nextString();
        }
    }
}
