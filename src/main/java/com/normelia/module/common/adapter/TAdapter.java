/*
 * Backs a ListView or GridView from an uncopied list, with a delegate naming the holder class of
 * each position. getItemViewType numbers the holder classes so that rows are recycled only within
 * one class. getView reuses a recycled view's tagged holder when its class matches, and otherwise
 * builds one by reflection. A new holder gets its context, adapter and view before inflate, and
 * every holder gets its position before each refresh.
 */
package com.normelia.module.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for ListView and GridView whose rows are {@link TViewHolder}s chosen per position by a
 * {@link TAdapterDelegate}.
 */
public class TAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final List<T> mItems;
    private final TAdapterDelegate mDelegate;
    /** View type of each holder class, numbered in the order they are first met. */
    private final Map<Class<?>, Integer> mViewTypes = new HashMap<>();

    /**
     * @param items shown as it is, not copied: changes to it show after notifyDataSetChanged
     */
    public TAdapter(Context context, List<T> items, TAdapterDelegate delegate) {
        mContext = context;
        mItems = items;
        mDelegate = delegate;
    }

    public List<T> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mDelegate.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> holderClass = mDelegate.viewHolderAtPosition(position);
        // Numbers are given in order of first appearance and never forgotten. With a type count of
        // 2 and classes A, B, C met in that order, A is 0, B is 1 and C is 2, which the return
        // below turns into ITEM_VIEW_TYPE_IGNORE.
        Integer type = mViewTypes.get(holderClass);
        if (type == null) {
            type = mViewTypes.size();
            mViewTypes.put(holderClass, type);
        }
        // A delegate naming more classes than its type count would break the view recycling
        return type < getViewTypeCount() ? type : AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return mDelegate.enabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Class<? extends TViewHolder> holderClass = mDelegate.viewHolderAtPosition(position);
        TViewHolder holder = null;
        // The class must match exactly: a holder of a subclass or superclass is not reused.
        if (convertView != null && convertView.getTag() != null
                && convertView.getTag().getClass() == holderClass) {
            holder = (TViewHolder) convertView.getTag();
        }
        if (holder == null) {
            holder = createHolder(holderClass, parent);
        }
        holder.position = position;
        holder.refresh(getItem(position));
        return holder.view;
    }

    private TViewHolder createHolder(Class<? extends TViewHolder> holderClass, ViewGroup parent) {
        TViewHolder holder;
        try {
            holder = holderClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + holderClass.getName(), e);
        }
        // The given context wins; the list's context stands in when it is null.
        Context context = mContext != null ? mContext : parent.getContext();
        holder.context = context;
        holder.adapter = this;
        // Inflated with the list's context and not attached, so the parent only supplies the
        // layout params.
        holder.view = LayoutInflater.from(parent.getContext()).inflate(holder.getResId(), parent, false);
        holder.view.setTag(holder);
        holder.inflate();
        return holder;
    }
}
