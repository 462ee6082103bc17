// Replacement for SimpleRecyclerView's cell (com.jaychang.srv), written for this project from the app's calls.
package com.jaychang.srv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** One RecyclerView row: an item, its layout, and how to create and bind its view holder. */
public abstract class SimpleCell<T, VH extends SimpleViewHolder> {
    private final T item;

    public SimpleCell(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    protected abstract int getLayoutRes();

    protected abstract VH onCreateViewHolder(ViewGroup parent, View cellView);

    protected abstract void onBindViewHolder(VH holder, int position, Context context, Object payload);
}
