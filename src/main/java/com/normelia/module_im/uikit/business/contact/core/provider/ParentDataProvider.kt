/*
 * Fetches the shared user list from the backend and turns its parent entries into UserItem values;
 * each provide call issues a fresh request through execute(), so the caller waits for the
 * response.
 */
package com.normelia.module_im.uikit.business.contact.core.provider

import com.normelia.module.common.network.ServiceCreator
import com.normelia.module.common.network.api.CommApiService
import com.normelia.module_im.uikit.business.contact.core.item.AbsUserItem
import com.normelia.module_im.uikit.business.contact.core.item.UserItem
import com.normelia.module_im.uikit.business.contact.core.query.TextQuery

object ParentDataProvider {

    fun provide(query: TextQuery): List<AbsUserItem> {
        return query(query)
    }

    private fun query(query: TextQuery): List<UserItem> {
        // A missing body or data is treated as an empty result
        val parentVOList = ServiceCreator.create(CommApiService::class.java).getUserList().execute().body()?.data
            ?.parentVOList ?: ArrayList()
        // The nickname fills both name slots and userGuid serves as the identifier.
        return parentVOList.map { it -> UserItem(it.nickName, it.userGuid, it.nickName) }
    }
}
