/*
 * Gives the app one shared cached thread pool, created on the first getInstance call; post hands a
 * task to it, reusing an idle thread or starting a new one, with no ordering between tasks.
 */
package com.calmevel.zilihj.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadTool {
    private ExecutorService service;
    private static ThreadTool threadTool;

    private ThreadTool() {
        service = Executors.newCachedThreadPool();
    }

    public static ThreadTool getInstance() {
        if (threadTool == null) {
            synchronized (ThreadTool.class) {
                if (threadTool == null) {
                    threadTool = new ThreadTool();
                }
            }
        }
        return threadTool;
    }

    public void post(Runnable runnable) {
        service.execute(runnable);
    }

}
