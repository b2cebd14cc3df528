/*
 * Holds pending packet callbacks keyed by id and times them out. onStart begins a 30 s Handler
 * loop in which timerImpl pops each callback whose age has reached its timeout and calls
 * onTimeout. Responses take their callback with pop, so a callback reaches only one of the two
 * paths. onDestroy clears the queue and stops the loop from posting again.
 */
package cn.teltevex.aflibraries.network.socket.callback;

import android.os.Handler;

import cn.teltevex.aflibraries.utils.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 回调队列 每30s检查一次，将已超时的回调取出并且执行onTimeout()方法
 */
public class ListenerQueue {

    private Logger logger = Logger.getLogger();

    private volatile boolean stopFlag = false;

    /**
     * Keeps startTimer from posting a second runnable while one is still pending, for example when
     * onStart follows soon after onDestroy.
     */
    private volatile boolean hasTask = false;

    private Map<Integer, PacketListener> callBackQueue;

    private Handler timerHandler;

    public ListenerQueue() {
        callBackQueue = new ConcurrentHashMap<>();
        timerHandler = new Handler();
    }

    public void onStart() {
        stopFlag = false;
        startTimer();
    }

    public void onDestroy() {
        callBackQueue.clear();
        stopTimer();
    }

    private void startTimer() {
        if (!stopFlag && ! hasTask) {
            hasTask = true;
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timerImpl();
                    hasTask = false;
                    startTimer();
                }
            }, 30 * (long) 1000);
        }
    }

    private void stopTimer() {
        stopFlag = true;
    }

    private void timerImpl() {
        Iterator<Map.Entry<Integer, PacketListener>> iter = callBackQueue.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, PacketListener> callBackPair = iter.next();
            PacketListener callback = callBackPair.getValue();
            Integer key = callBackPair.getKey();
            // Example: a callback created at 1000 ms with a 5000 ms timeout expires once the clock
            // reads 6000; because checks run every 30 s, onTimeout may arrive up to 30 s late.
            if (System.currentTimeMillis() - callback.getCreateTime() >=
                    callback.getTimeOut()) {
                callback = pop(key);
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        }
    }

    public void push (int key, PacketListener listener) {
        // Keys of 0 or less and null listeners are ignored, and a repeated key replaces the
        // earlier listener.
        if (key > 0 && listener != null) {
            callBackQueue.put(key, listener);
        }
    }

    public PacketListener pop(int key) {
        synchronized (this) {
            if (callBackQueue.containsKey(key)) {
                return callBackQueue.remove(key);
            } else {
                return null;
            }
        }
    }
}
