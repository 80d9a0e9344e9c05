package mobi.oneway.sdk.base;

import mobi.oneway.sdk.util.Logger;

/**
 * A task on its own thread: doInBackground, then onPostExecute with its result (on the same thread),
 * or onError with what it threw.
 */
public abstract class BaseAsyncTask<P, R> extends Thread {
    /**
     * Set in execute before start(), so run() sees the value.
     */
    private P[] params;

    protected abstract R doInBackground(P... params) throws Exception;

    protected void onPostExecute(R result) {
    }

    protected void onError(Throwable throwable) {
        Logger.exception("Exception in " + getClass().getName(), throwable);
    }

    /**
     * Each task runs only once: a second execute makes Thread.start throw
     * IllegalThreadStateException.
     */
    @SafeVarargs
    public final void execute(P... params) {
        this.params = params;
        start();
    }

    @Override
    public void run() {
        R result;
        try {
            result = doInBackground(params);
        } catch (Throwable t) {
            onError(t);
            return;
        }
        onPostExecute(result);
    }
}
