/*
 * Package-private mask operations; the load-fail mask receives an ICallback to invoke.
 */
package com.normelia.module.common.emptyView;

interface IDisplayMask {
    void close();

    void showLoadingMask();

    void showEmptyDateView();

    void showEmptyDateView(String text);

    void showPoolNetMask();

    void showLoadFailMask(ICallback callback);

    void showUnLoginMask(CharSequence text);
}
