package com.normelia.module_im.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * What a chat screen offers to its parts (input panel, actions, message list).
 */
public interface ModuleProxy {
    /** Sends a message of the session; true when it was handed to NIM. */
    boolean sendMessage(IMMessage msg);

    /**
     * InputPanel calls this each time the action grid is opened.
     */
    void onInputPanelExpand();

    void shouldCollapseInputPanel();

    boolean isLongClickEnabled();

    void onItemFooterClick(IMMessage message);
}
