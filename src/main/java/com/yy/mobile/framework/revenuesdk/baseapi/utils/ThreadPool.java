/*
 * Runs work on the main thread through one shared instance. MainThreadIO doubles as a plain
 * Executor, and postDelay adds delayed runs for retries and timeouts.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs the SDK's callbacks, retries and timeouts on the main thread.
 */
public class ThreadPool {
    private static final ThreadPool DEFAULT = new ThreadPool();
    private final MainThreadIO mainThreadIO = new MainThreadIO();

    public static ThreadPool getDefault() {
        return DEFAULT;
    }

    public MainThreadIO mainThreadIO() {
        return mainThreadIO;
    }

    public static class MainThreadIO implements Executor {

        @Override
        public void execute(Runnable runnable) {
            // A fresh Handler on the main looper each time. Work is always queued behind pending
            // messages, even when called from the main thread, and never runs inline.
            new Handler(Looper.getMainLooper()).post(runnable);
        }

        public void postDelay(Runnable runnable, long delayMs) {
            // The delay is in milliseconds. The runnable fires only once the main looper reaches
            // that time; in Robolectric tests the clock must advance.
            new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
        }
    }
}
