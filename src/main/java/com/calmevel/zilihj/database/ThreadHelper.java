/*
 * Runs database requests on the main thread: a lazily created singleton wraps each BaseDBRequest
 * in a DbExecutor and posts it to a Handler bound to the main Looper, which runs queued runnables
 * in posting order.
 */
package com.calmevel.zilihj.database;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class ThreadHelper {

    private static ThreadHelper dbUtils;
    private Handler handler;
    private Executor executor;


    private ThreadHelper() {
        handler = new Handler(Looper.getMainLooper());
        executor = new Executor() {
            @Override
            public void execute(Runnable runnable) {
                // execute returns at once; the runnable runs later on the main thread.
                handler.post(runnable);
            }
        };
    }


    public static ThreadHelper getInstance() {
        if (dbUtils == null) {
            synchronized (DBUtils.class) {
                if (dbUtils == null) {
                    dbUtils = new ThreadHelper();
                }
            }
        }
        return dbUtils;
    }


    public synchronized void post(final BaseDBRequest request) {
        executor.execute(new DbExecutor(request));
    }
}
