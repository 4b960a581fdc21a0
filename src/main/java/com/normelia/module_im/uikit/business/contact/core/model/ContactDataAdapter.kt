/*
 * Backs a ListView of search results. query asks the provider for matching items, buckets them
 * into the strategy's groups, orders the groups by their order values, and puts a LabelItem before
 * each group that has a non-empty title. getView picks the view holder class registered through
 * addViewHolder for each row's type, and reuses the holder kept in a recycled view's tag when its
 * class matches. View holders therefore have to be registered before the list is shown.
 */
package com.normelia.module_im.uikit.business.contact.core.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.normelia.module_im.uikit.business.contact.core.item.AbsContactItem
import com.normelia.module_im.uikit.business.contact.core.item.LabelItem
import com.normelia.module_im.uikit.business.contact.core.query.IContactDataProvider
import com.normelia.module_im.uikit.business.contact.core.query.TextQuery
import com.normelia.module_im.uikit.business.contact.core.viewholder.AbsContactViewHolder

/**
 * A ListView's rows for a query: the provider's items grouped by the strategy in the groups' order,
 * each titled group under its heading; each row shown by the view holder registered for its type.
 */
class ContactDataAdapter(context: Context?, private val groupStrategy: ContactGroupStrategy,
                         private val dataProvider: IContactDataProvider) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)
    /**
     * LinkedHashMap keeps registration order, so a type's position among the registered types
     * serves as its fixed view-type number.
     */
    private val holders = LinkedHashMap<Int, Class<*>>()
    private val items = ArrayList<AbsContactItem>()

    fun addViewHolder(itemType: Int, holderClass: Class<*>) {
        holders[itemType] = holderClass
    }

    /** Replaces the rows by those matching [query]. */
    fun query(query: String) {
        // An item whose group is not in orders falls into "?" (GROUP_NULL).
        val groups = dataProvider.provide(TextQuery(query)).groupBy { item ->
            groupStrategy.belongs(item).takeIf { it in groupStrategy.orders } ?: ContactGroupStrategy.GROUP_NULL
        }
        items.clear()
        // Groups without an order value sort last: with orders {friend:1, team:2}, items in "?"
        // come after the team rows unless "?" was added with its own order.
        for (group in groups.keys.sortedBy { groupStrategy.orders[it] ?: Int.MAX_VALUE }) {
            val title = groupStrategy.titles[group].orEmpty()
            // A group whose title is "" gets no heading row.
            if (title.isNotEmpty()) items.add(LabelItem(title))
            items.addAll(groups.getValue(group))
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Reports at least 1, because ListView needs one or more view types even when no holder is
     * registered.
     */
    override fun getViewTypeCount(): Int = maxOf(1, holders.size)

    /**
     * A type that was never registered gives index -1, which is raised to 0: with holders {-1, 1},
     * type 1 maps to 1 and type 4 maps to 0.
     */
    override fun getItemViewType(position: Int): Int = holders.keys.indexOf(items[position].getItemType()).coerceAtLeast(0)

    @Suppress("UNCHECKED_CAST")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]
        // A row whose type has no registered holder fails here instead of being drawn.
        val holderClass = holders[item.getItemType()] ?: throw IllegalStateException("no view holder for type ${item.getItemType()}")
        // The recycled holder is reused only when its class is exactly this row's holder class.
        val holder = convertView?.tag?.takeIf { it.javaClass == holderClass } as AbsContactViewHolder<AbsContactItem>?
                ?: holderClass.newInstance() as AbsContactViewHolder<AbsContactItem>
        // The recycled view is kept only if it is tagged with the holder being reused; a new
        // holder inflates a fresh view and tags it.
        val view = convertView?.takeIf { it.tag === holder } ?: holder.inflate(inflater).also { it.tag = holder }
        holder.refresh(this, position, item)
        return view
    }
}
