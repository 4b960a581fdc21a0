package com.normelia.module_im.uikit.business.contact.core.model

import com.normelia.module_im.uikit.business.contact.core.item.UserItemFilter
import com.normelia.module_im.uikit.business.contact.core.query.IUserDataProvider
import com.normelia.module_im.uikit.business.contact.core.query.TextQuery

/** Fills a user list from a provider for a query, then hands it to its host. */
open class UserDataTask(private val provider: IUserDataProvider, private val filter: UserItemFilter?,
                        private val query: TextQuery) {

    interface Host {
        fun onData(task: UserDataTask, datas: AbsUserDataList, all: Boolean)

        fun isCancelled(task: UserDataTask): Boolean
    }

    private var host: Host? = null

    fun setHost(host: Host) {
        this.host = host
    }

    /** Adds rows that come before the provider's (fixed entries). */
    open fun onPreProvide(datas: AbsUserDataList) {}

    fun run(datas: AbsUserDataList) {
        datas.query = query
        onPreProvide(datas)
        for (item in provider.provide(query)) {
            // With no filter every item is added; an item is left out only when the filter returns
            // true.
            if (filter?.filter(item) != true) datas.add(item)
        }
        // Cancellation is checked once, after all rows are added and before build. A cancelled
        // task never calls onData.
        if (host?.isCancelled(this) == true) return
        datas.build()
        // all is always true here.
        host?.onData(this, datas, true)
    }
}
