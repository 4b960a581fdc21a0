/*
 * Single no-argument callback, passed to IDisplayMask.showLoadFailMask.
 */
package com.normelia.module.common.emptyView;

public interface ICallback {
    void onCallback();
}
