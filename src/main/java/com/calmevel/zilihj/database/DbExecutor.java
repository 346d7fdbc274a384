/*
 * Adapts one BaseDBRequest to a Runnable; run() calls init() and then onError or onSuccess on
 * whatever thread runs it.
 */
package com.calmevel.zilihj.database;

/**
 * Runs one BaseDBRequest: init(), then onSuccess with its result, or onError.
 */
public class DbExecutor implements Runnable {

    private BaseDBRequest request;

    public DbExecutor(BaseDBRequest request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        Object result;
        try {
            result = request.init();
        } catch (Exception e) {
            e.printStackTrace();
            request.onError(e.getMessage());
            return;
        }
        // An error posted during init() takes precedence, and the computed result is then dropped.
        if (request.getError() != null) {
            request.onError(request.getError());
        } else {
            request.onSuccess(result);
        }
    }
}
