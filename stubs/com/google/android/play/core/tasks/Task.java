// Stand-in for the app store library's finished task (Task): addOnSuccessListener(executor, listener) hands
// the result to the listener through the executor.
package com.google.android.play.core.tasks;

import java.util.concurrent.Executor;

/**
 * Always succeeds here, with no failure listener or getResult().
 */
public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(Executor executor, final OnSuccessListener<? super TResult> listener) {
        executor.execute(() -> listener.onSuccess(result));
        return this;
    }
}
