package com.normelia.module_im.uikit.business.contact.core.model

import com.normelia.module_im.uikit.business.contact.core.item.AbsUserItem

/** Which groups a user list has and in which order; rows of no known group go to "#" (last). */
class UserGroupStrategy {
    private val orders = HashMap<String, Int>()

    /** Adds the groups A to Z at [order]. */
    fun addABC(order: Int) {
        // All 26 letters share one order, so among them the comparator falls back to alphabetical
        // order.
        for (c in 'A'..'Z') orders[c.toString()] = order
    }

    /** The row's group, or null for the head. */
    fun belongs(item: AbsUserItem): String? {
        val group = item.belongsGroup() ?: return null
        // Any group not added becomes OTHER. For example, "#" from PinYin.leadingLetter is OTHER
        // whether or not it was added.
        return if (orders.containsKey(group)) group else OTHER
    }

    /** Orders groups by their order, then by name; "#" comes after all. */
    val comparator = Comparator<String> { a, b ->
        val oa = orders[a] ?: Int.MAX_VALUE
        val ob = orders[b] ?: Int.MAX_VALUE
        // Unknown groups get Int.MAX_VALUE, so OTHER sorts last unless it was given an order.
        if (oa != ob) oa.compareTo(ob) else a.compareTo(b)
    }

    companion object {
        const val OTHER = "#"
    }
}
