package com.calmevel.zilihj.database;

/**
 * One database job: init() does the work and returns its result, which goes to onSuccess. An
 * exception thrown by init(), or an error posted with postError, goes to onError instead.
 */
public abstract class BaseDBRequest<T> {

    private String error;

    protected abstract T init();

    protected abstract void onSuccess(T t);

    protected abstract void onError(String error);

    /**
     * Marks the job as failed; onError then receives this message in place of onSuccess.
     */
    protected void postError(String error) {
        this.error = error;
    }

    String getError() {
        return error;
    }
}
