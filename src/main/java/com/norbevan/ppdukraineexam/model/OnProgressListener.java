/*
 * Callback that receives progress reported as a single integer value.
 */
package com.norbevan.ppdukraineexam.model;

public interface OnProgressListener {
    void onProgress(int progress);
}
