// Stand-in for Google Play services (a host program, not rebuilt): a call whose result is computed on request.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private final Callable<R> call;

    public PendingResult(Callable<R> call) {
        this.call = call;
    }

    /**
     * Computes the result on the calling thread; the stand-in answers locally, so it never times out.
     */
    public R await(long time, TimeUnit unit) {
        try {
            // The library throws when await runs on the main thread; this stub runs the call on
            // any thread.
            return call.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Delivers the result to the callback on the main thread.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(await(0, TimeUnit.SECONDS));
            }
        });
    }
}
