/*
 * Keeps a process-wide registry of java.util.Observer instances keyed by string, so code can
 * trigger one keyed observer or all of them. update always receives null for both arguments.
 */
package jp.co.nordalio.pos.common.util;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

public class DsObserver extends Application {


    /**
     * Holds one observer per key; adding under an existing key replaces the old observer.
     */
    private static Map<String, Observer> observerMap = new HashMap<String, Observer>();

    public static void notifyObservers() {
        // Observers must not add or remove entries from update while this loop runs, because
        // HashMap iteration would throw ConcurrentModificationException.
        for (Observer observer : observerMap.values()) {
            observer.update(null, null);
        }
    }

    public static void notify(String key) {
        if (observerMap.containsKey(key)) {
            observerMap.get(key).update(null, null);
        }
    }

    public static void addObserver(String key, Observer observer) {
        observerMap.put(key, observer);
    }

    public static void removeObserver(String key) {
        observerMap.remove(key);
    }

    public static void removes() {
        observerMap.clear();
    }
}
