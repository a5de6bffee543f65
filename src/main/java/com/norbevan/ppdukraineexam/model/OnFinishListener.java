/*
 * Callback run on completion, receiving the result and an error message.
 */
package com.norbevan.ppdukraineexam.model;

public interface OnFinishListener {
    void onFinish(Object result, String errorMessage);
}
