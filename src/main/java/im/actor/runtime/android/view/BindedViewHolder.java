/*
 * A plain RecyclerView holder that wraps an item view and adds nothing.
 */
package im.actor.runtime.android.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BindedViewHolder extends RecyclerView.ViewHolder {

    public BindedViewHolder(View itemView) {
        super(itemView);
    }
}
