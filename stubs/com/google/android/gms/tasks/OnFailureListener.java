// Plain stand-in for play-services-tasks' OnFailureListener (see Task).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
