/*
 * Collects users through add, either into the head (rows with no group) or into one bucket per
 * group. build then lays them out in rows: head rows first in the order they were added, then, for
 * each group in the comparator's order, a UserLabelItem followed by that group's users sorted by
 * their PinYin key. While building, it records each heading's position. items and indexes show
 * rows added only after build has run again.
 */
package com.normelia.module_im.uikit.business.contact.core.model

import com.normelia.module_im.uikit.business.contact.core.item.AbsUserItem
import com.normelia.module_im.uikit.business.contact.core.item.UserItem
import com.normelia.module_im.uikit.business.contact.core.item.UserLabelItem
import com.normelia.module_im.uikit.business.contact.core.query.PinYin

/** A user list grouped by [groupStrategy]: a heading per group, its users sorted by name. */
class UserDataList(private val groupStrategy: UserGroupStrategy) : AbsUserDataList() {
    private val head = ArrayList<AbsUserItem>()
    private val groups = HashMap<String, MutableList<AbsUserItem>>()
    private val rows = ArrayList<AbsUserItem>()
    private val positions = HashMap<String, Int>()

    override val items: List<AbsUserItem>
        get() = rows

    /**
     * Returns a new list of the rows after the head: with 2 head rows and 10 rows in all, it holds
     * rows 2 to 9.
     */
    override val itemsFilterHead: List<AbsUserItem>
        get() = ArrayList(rows.subList(head.size, rows.size))

    override val indexes: Map<String, Int>
        get() = positions

    override fun add(item: AbsUserItem) {
        val group = groupStrategy.belongs(item)
        // Head rows keep the order they were added in and are never sorted.
        if (group == null) head.add(item) else groups.getOrPut(group) { ArrayList() }.add(item)
    }

    override fun build() {
        // Only the output is cleared, not head or groups, so running build twice gives the same
        // layout instead of doubling it.
        rows.clear()
        positions.clear()
        rows.addAll(head)
        for (group in groups.keys.sortedWith(groupStrategy.comparator)) {
            // Example: with 2 head rows and group A holding 3 users, A's heading is at 2 and the
            // next group's heading is at 6.
            positions[group] = rows.size
            rows.add(UserLabelItem(group))
            // Rows that are not UserItem get the key "", so they sort before the users of their
            // group.
            rows.addAll(groups.getValue(group).sortedBy { (it as? UserItem)?.let { u -> PinYin.sortKey(u.userName.ifEmpty { u.nickName }) } ?: "" })
        }
    }
}
