package com.normelia.module_im.uikit.api.model.user;

import java.util.List;

/**
 * Told when users' infos (names, avatars) change.
 */
public interface UserInfoObserver {
    /**
     * Called on the main thread with the accounts whose infos changed.
     */
    void onUserInfoChanged(List<String> accounts);
}
