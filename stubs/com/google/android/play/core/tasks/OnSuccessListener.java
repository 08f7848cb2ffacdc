// Stand-in for the app store library's task success listener (OnSuccessListener): onSuccess(result).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
