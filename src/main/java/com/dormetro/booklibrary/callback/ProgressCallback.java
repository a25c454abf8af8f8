/*
 * Callback through which a running task reports its progress as a float.
 */
package com.dormetro.booklibrary.callback;

/**
 * 进度回调接口
 */
public interface ProgressCallback {

    void sendProgress(float progress);

}
