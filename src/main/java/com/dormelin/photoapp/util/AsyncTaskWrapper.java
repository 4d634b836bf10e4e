package com.dormelin.photoapp.util;

import android.os.AsyncTask;

/**
 * An AsyncTask that is started on a chosen executor: Parallel tasks run beside each other (an
 * upload that blocks its thread does not hold back the publishes), Serial ones one at a time.
 */
public abstract class AsyncTaskWrapper<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public enum Mode {
        Parallel, Serial
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Mode mode, Params... params) {
        return executeOnExecutor(mode == Mode.Parallel ? THREAD_POOL_EXECUTOR : SERIAL_EXECUTOR, params);
    }
}
