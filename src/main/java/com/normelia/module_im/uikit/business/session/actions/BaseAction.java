package com.normelia.module_im.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.normelia.module_im.uikit.business.session.module.Container;

/**
 * One entry of a chat's "+" grid. The input panel sets its container and its index; the index is
 * packed into the request codes the action starts activities with, so that the screen can hand a
 * result back to the action that asked for it (with the action's own code).
 */
public abstract class BaseAction {
    private final int iconResId;
    private final int titleId;
    /**
     * Set by InputPanel to the action's position in its list; makeRequestCode and InputPanel's
     * lookup both rely on it.
     */
    private transient int index;
    private transient Container container;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * These getters read the container, so they throw until setContainer has run.
     */
    public Activity getActivity() {
        return container.activity;
    }

    public String getAccount() {
        return container.account;
    }

    public SessionTypeEnum getSessionType() {
        return container.sessionType;
    }

    public abstract void onClick();

    /** Called with the action's own request code (the one given to makeRequestCode). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void sendMessage(IMMessage message) {
        container.proxy.sendMessage(message);
    }

    /** The request code to start an activity with: the action's index above the low 8 bits. */
    protected int makeRequestCode(int requestCode) {
        // Example: index 2 with code 5 gives (3 << 8) + 5 = 773. InputPanel recovers 773 >> 8
        // minus 1 = 2 and 773 & 0xff = 5. The +1 keeps every such code at 256 or above. Codes
        // above 255 lose their high bits.
        return ((index + 1) << 8) + (requestCode & 0xff);
    }
}
