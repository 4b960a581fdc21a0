package com.normelia.module_im.uikit.api.model;

/**
 * The answer to a UIKit request: whether it worked, its result, and the SDK's code.
 */
public interface SimpleCallback<T> {
    /**
     * On failure the UIKit's providers pass a null result.
     */
    void onResult(boolean success, T result, int code);
}
