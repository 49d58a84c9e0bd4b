// Stand-in for the Play services Tasks API (not the real library): called once a task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
