/*
 * Continuation that turns a failed app-set task into either a fallback or a readable error. Status
 * codes 17 and 43001 to 43003 switch to the ID kept by zzr's storage. Codes 43000 and 15 become
 * exceptions with messages. Any other code, or an exception that is not an ApiException, passes
 * the original task through unchanged.
 */
package com.google.android.gms.internal.appset;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class zzq implements Continuation {
    public final zzr B;

    public zzq(zzr client) {
        this.B = client;
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object n(Task task) {
        // The exception is inspected only when both r() and p() are false; otherwise the task is
        // returned as is.
        if (!task.r() && !task.p()) {
            Exception exception = task.m();
            if (exception instanceof ApiException) {
                // Example: code 17, which zzp produces when its availability check fails, takes
                // the fallback branch below.
                int statusCode = ((ApiException) exception).B.C;
                if (statusCode != 43001 && statusCode != 43002 && statusCode != 43003 && statusCode != 17) {
                    if (statusCode != 43000) {
                        if (statusCode == 15) {
                            return Tasks.d(new Exception("The operation to get app set ID timed out. Please try again later."));
                        }
                    } else {
                        return Tasks.d(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                    }
                } else {
                    // Fall back to the locally stored app set ID.
                    return this.B.b.a();
                }
            }
        }
        return task;
    }
}
