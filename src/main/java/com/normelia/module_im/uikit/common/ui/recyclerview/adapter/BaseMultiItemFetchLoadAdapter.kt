package com.normelia.module_im.uikit.common.ui.recyclerview.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over a list whose older items are fetched page by page at its top
 * ("fetch more") and whose newer items are loaded at its bottom ("load more"). Subclasses give the
 * view types and holders of the items.
 */
abstract class BaseMultiItemFetchLoadAdapter<T, K : RecyclerView.ViewHolder>(
    protected val recyclerView: RecyclerView,
    data: List<T>?
) : RecyclerView.Adapter<K>() {

    /** Asked for older items when the list's top item shows and more may exist. */
    fun interface RequestFetchMoreListener {
        fun onFetchMoreRequested()
    }

    /**
     * The adapter keeps its own copy, so later changes to the list passed in never show.
     */
    val data: MutableList<T> = data?.toMutableList() ?: mutableListOf()
    private var fetchMoreListener: RequestFetchMoreListener? = null
    private var fetchMoreEnable = false
    private var fetching = false
    private var loading = false
    private var loadMoreEnable = false

    fun setOnFetchMoreListener(listener: RequestFetchMoreListener?) {
        fetchMoreListener = listener
        // A null listener turns fetching off. A new listener turns it back on, even after
        // fetchMoreEnd with gone.
        fetchMoreEnable = listener != null
    }

    override fun getItemCount() = data.size

    fun getItem(position: Int): T? = data.getOrNull(position)

    override fun onBindViewHolder(holder: K, position: Int) {
        // Binding the top row is the signal to fetch older items. The fetching flag stays set
        // until a fetchMore call clears it, so rebinding row 0 asks only once per page.
        if (position == 0 && fetchMoreEnable && !fetching && fetchMoreListener != null) {
            fetching = true
            // Posted rather than called, so the listener runs after this bind pass and may change
            // the adapter without notifying in the middle of a layout.
            recyclerView.post { fetchMoreListener?.onFetchMoreRequested() }
        }
    }

    /** Older items arrived and there may be more. */
    fun fetchMoreComplete(newData: List<T>) {
        addFront(newData)
        fetching = false
    }

    /** Older items arrived and there are no more (gone: stop asking). */
    fun fetchMoreEnd(newData: List<T>, gone: Boolean) {
        addFront(newData)
        fetching = false
        if (gone) fetchMoreEnable = false
    }

    fun fetchMoreFailed() {
        fetching = false
    }

    /** Newer items arrived and there may be more. */
    fun loadMoreComplete(newData: List<T>) {
        appendData(newData)
        loading = false
        // Unlike loadMoreEnd, this turns load more back on, even after an end with gone.
        loadMoreEnable = true
    }

    /** Newer items arrived and there are no more. */
    fun loadMoreEnd(newData: List<T>, gone: Boolean) {
        appendData(newData)
        loading = false
        if (gone) loadMoreEnable = false
    }

    fun loadMoreFail() {
        loading = false
    }

    fun appendData(newData: List<T>) {
        if (newData.isEmpty()) return
        val start = data.size
        data.addAll(newData)
        notifyItemRangeInserted(start, newData.size)
    }

    fun appendData(item: T) = appendData(listOf(item))

    fun remove(position: Int) {
        // A position out of range throws here, before anything is notified.
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    private fun addFront(newData: List<T>) {
        // An empty page changes and notifies nothing.
        if (newData.isEmpty()) return
        // Older items go in at index 0 in the order given, so every existing position moves by
        // newData.size. For example, 3 fetched onto 10 puts the old item 0 at 3.
        data.addAll(0, newData)
        notifyItemRangeInserted(0, newData.size)
    }
}
