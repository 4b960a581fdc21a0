package com.normelia.module_im.uikit.api.model.contact;

import java.util.List;

/**
 * Told of changes to the signed-in account's friends and blacklist.
 */
public interface ContactChangedObserver {
    /**
     * ContactChangedObservable calls this only with a non-empty list of accounts.
     */
    void onAddedOrUpdatedFriends(List<String> accounts);

    void onDeletedFriends(List<String> accounts);

    void onAddUserToBlackList(List<String> accounts);

    void onRemoveUserFromBlackList(List<String> accounts);
}
