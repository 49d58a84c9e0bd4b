// Stand-in for the Play services Tasks API (not the real library): unchecked wrapper for a task's failure.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
