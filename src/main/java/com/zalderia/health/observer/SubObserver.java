package com.zalderia.health.observer;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The hub that hands what the watch sends, and the connection states, to the screens. Each
 * message is a map with "key" and "charIndex"; it reaches the observers on the main thread, since
 * they touch their views.
 */
public class SubObserver extends Observable {
    private static final String TAG = "SubObserver";
    private static SubObserver instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so two threads racing on first use cannot create two hubs.
     */
    public static synchronized SubObserver getInstance() {
        if (instance == null) {
            instance = new SubObserver();
        }
        return instance;
    }

    public void addObs(Observer observer) {
        addObserver(observer);
    }

    public void delObs(Observer observer) {
        deleteObserver(observer);
    }

    /**
     * Hands the message to every observer on the main thread.
     */
    public void notifyData(final Map<String, Object> map) {
        // On the main thread, observers hear the message at once. From any other thread it is
        // posted, so they run later, in post order. setChanged is needed every time, because
        // notifyObservers does nothing without it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setChanged();
            notifyObservers(map);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setChanged();
                    notifyObservers(map);
                }
            });
        }
    }
}
