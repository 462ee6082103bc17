// Replacement for SimpleRecyclerView's view holder (com.jaychang.srv), written for this project from the app's calls.
package com.jaychang.srv;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView.ViewHolder base for SimpleCell view holders. */
public class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
