/*
 * Fetches the same user list endpoint as the parent provider but keeps only the teacher entries,
 * mapping each to a UserItem; every provide call sends a new request through execute() and waits
 * for its response.
 */
package com.normelia.module_im.uikit.business.contact.core.provider

import com.normelia.module.common.network.ServiceCreator
import com.normelia.module.common.network.api.CommApiService
import com.normelia.module_im.uikit.business.contact.core.item.AbsUserItem
import com.normelia.module_im.uikit.business.contact.core.item.UserItem
import com.normelia.module_im.uikit.business.contact.core.query.TextQuery

object TeacherDataProvider {

    fun provide(query: TextQuery): List<AbsUserItem> {
        return query(query)
    }

    private fun query(query: TextQuery): List<UserItem> {
        // A missing body or data is treated as an empty result
        val teacherVOList = ServiceCreator.create(CommApiService::class.java).getUserList().execute().body()?.data
            ?.teacherVOList ?: ArrayList()
        // Unlike parents, teachers pass userName as the third argument instead of the nickname.
        return teacherVOList.map { it -> UserItem(it.nickName, it.userGuid, it.userName) }
    }
}
