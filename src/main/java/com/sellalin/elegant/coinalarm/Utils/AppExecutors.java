/*
 * Keeps one lazily created set of executors for the whole process: a single thread so disk tasks
 * run one at a time in submission order, a fixed pool of three threads for network tasks, and an
 * executor that hands work to the main looper.
 */
package com.sellalin.elegant.coinalarm.Utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide executors: one thread for database work, a pool for network work, and the main
 * thread.
 */
public class AppExecutors {
    private static AppExecutors instance;

    /**
     * One thread means database tasks never overlap and run in the order they were submitted.
     */
    private final ExecutorService diskIO = Executors.newSingleThreadExecutor();
    /**
     * At most three network tasks run at once; further tasks wait in the pool's queue.
     */
    private final ExecutorService networkIO = Executors.newFixedThreadPool(3);
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // post always queues the command, so it runs later even when the caller is already on
            // the main thread.
            handler.post(command);
        }
    };

    public static synchronized AppExecutors getInstanse() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor getDiskIO() {
        return diskIO;
    }

    public Executor getNetworkIO() {
        return networkIO;
    }

    public Executor getMainThread() {
        return mainThread;
    }
}
