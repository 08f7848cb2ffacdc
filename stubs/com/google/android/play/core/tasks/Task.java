// Stand-in for the app store library's finished task (Task): addOnSuccessListener(executor, listener) hands
// the result to the listener through the executor.
package com.google.android.play.core.tasks;

import java.util.concurrent.Executor;

public class Task {

    private final Object result;

    public Task(Object result) {
        this.result = result;
    }

    public Task addOnSuccessListener(Executor executor, final OnSuccessListener listener) {
        executor.execute(() -> listener.onSuccess(result));
        return this;
    }
}
