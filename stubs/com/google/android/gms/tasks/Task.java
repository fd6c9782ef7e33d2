// Plain stand-in for play-services-tasks' Task (the served one cannot load here without the
// androidx.fragment chain of AARs): an already finished task, successful when it holds no
// exception; listeners are called on the main looper unless their activity is gone by then.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        // A failed task throws IllegalStateException here; the real getResult throws
        // RuntimeExecutionException wrapping the failure.
        if (exception != null)
            throw new IllegalStateException(exception);
        return result;
    }

    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs unless the activity is destroyed, whereas the real activity-scoped listener
                // is removed at onStop.
                if (!activity.isDestroyed())
                    listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final Activity activity, final OnFailureListener listener) {
        if (exception != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isDestroyed())
                        listener.onFailure(exception);
                }
            });
        return this;
    }
}
