// Plain stand-in for play-services-tasks' OnCompleteListener (see Task).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
