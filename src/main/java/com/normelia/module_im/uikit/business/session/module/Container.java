package com.normelia.module_im.uikit.business.session.module;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * The session a chat screen shows and the screen that shows it, handed to its parts.
 */
public class Container {
    /**
     * One chat's input panel, actions and message list share this instance, and its fields never
     * change.
     */
    public final Activity activity;
    public final String account;
    public final SessionTypeEnum sessionType;
    public final ModuleProxy proxy;
    public final boolean proxySend;

    public Container(Activity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy, boolean proxySend) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
        this.proxySend = proxySend;
    }
}
