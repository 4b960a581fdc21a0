package com.normelia.module_im.config.preference;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The user's IM settings (message notifications on or off, status-bar notification settings),
 * kept in SharedPreferences.
 */
public class UserPreferences {
    private static final String FILE = "im_user_preferences";
    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
    private static final String KEY_STATUS_CONFIG = "status_bar_notification_config";

    public static boolean getNotificationToggle() {
        return sp().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    public static void setNotificationToggle(boolean on) {
        sp().put(KEY_NOTIFICATION_TOGGLE, on);
    }

    /** The saved settings, or null when none are saved yet. */
    public static StatusBarNotificationConfig getStatusConfig() {
        String json = sp().getString(KEY_STATUS_CONFIG, null);
        return json == null ? null : new Gson().fromJson(json, StatusBarNotificationConfig.class);
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        if (config == null) {
            sp().remove(KEY_STATUS_CONFIG);
        } else {
            sp().put(KEY_STATUS_CONFIG, new Gson().toJson(config));
        }
    }

    /** Turns the no-disturb period of the saved settings on or off. */
    public static void setDownTimeToggle(boolean on) {
        StatusBarNotificationConfig config = getStatusConfig();
        if (config == null) {
            config = new StatusBarNotificationConfig();
        }
        config.downTimeToggle = on;
        setStatusConfig(config);
    }

    private static SPUtils sp() {
        return SPUtils.getInstance(FILE);
    }
}
