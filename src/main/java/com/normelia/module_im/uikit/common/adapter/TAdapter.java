/*
 * getView asks the delegate for a holder class per position and reuses the holder tagged on the
 * recycled view when its class matches exactly. Otherwise it builds a holder by reflection,
 * inflates the holder's layout, attaches the holder and tags the view with it. Every call then
 * refreshes the holder with the item at that position. View type numbers follow the order in which
 * holder classes are first seen.
 */
package com.normelia.module_im.uikit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for ListView and GridView whose cells are {@link TViewHolder}s chosen per position by a
 * {@link TAdapterDelegate}; the items list is shown as it is (changes show after notifyDataSetChanged).
 */
public class TAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;
    private final TAdapterDelegate delegate;
    /** The holder classes met so far; a class's index is its view type. */
    private final List<Class<?>> viewTypes = new ArrayList<>();

    public TAdapter(Context context, List<T> items, TAdapterDelegate delegate) {
        this.context = context;
        this.items = items;
        this.delegate = delegate;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null items list shows as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return delegate.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Types are numbered in first-seen order: if position 0 gives class A and position 1 gives
        // class B, they get 0 and 1. The delegate's view type count has to cover every class it
        // returns.
        Class<?> holderClass = delegate.viewHolderAtPosition(position);
        if (!viewTypes.contains(holderClass)) viewTypes.add(holderClass);
        return viewTypes.indexOf(holderClass);
    }

    @Override
    public boolean isEnabled(int position) {
        return delegate.enabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Class<? extends TViewHolder> holderClass = delegate.viewHolderAtPosition(position);
        // The class comparison is exact, so a view holding a subclass's holder is not reused for
        // the parent class.
        TViewHolder holder = convertView != null && convertView.getTag() != null
                && convertView.getTag().getClass() == holderClass ? (TViewHolder) convertView.getTag() : null;
        if (holder == null) {
            try {
                holder = holderClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + holderClass.getName(), e);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(holder.getResId(), parent, false);
            // attach runs before inflate so that the holder's view and context are already set
            // when it looks up its child views.
            holder.attach(this, context, view);
            view.setTag(holder);
            holder.inflate();
            onHolderCreated(holder);
        }
        holder.refresh(getItem(position));
        return holder.view;
    }

    /** Called once for each new holder, before its first refresh. */
    protected void onHolderCreated(TViewHolder holder) {
    }
}
