/*
 * Declares one method that takes a text query and returns a list of user items for it.
 */
package com.normelia.module_im.uikit.business.contact.core.query

import com.normelia.module_im.uikit.business.contact.core.item.AbsUserItem

/**
 * 数据提供者方法
 * @param query 查询的内容
 */
interface IUserDataProvider {
   fun provide(query: TextQuery) : List<AbsUserItem>
}
