/*
 * Adapts a BindedDisplayList to a RecyclerView. The item count and the items are read from the
 * list's current contents, and any change to the list triggers a full notifyDataSetChanged.
 * Subclasses only bind an item to a holder through the three-argument onBindViewHolder.
 */
package im.actor.runtime.android.view;

import androidx.recyclerview.widget.RecyclerView;

import im.actor.runtime.generic.mvvm.BindedDisplayList;
import im.actor.runtime.generic.mvvm.DisplayList;

/**
 * Shows a display list in a RecyclerView and follows its changes from creation until pause or
 * dispose; resume follows them again.
 */
public abstract class BindedListAdapter<V, T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final BindedDisplayList<V> displayList;
    /**
     * A single listener instance is kept in a field, so that removeListener in pause receives the
     * same object that was added.
     */
    private final DisplayList.Listener listener = this::notifyDataSetChanged;

    public BindedListAdapter(BindedDisplayList<V> displayList) {
        this.displayList = displayList;
        displayList.addListener(listener);
    }

    public V getItem(int position) {
        return displayList.getList().get(position);
    }

    @Override
    public int getItemCount() {
        return displayList.getList().size();
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    public abstract void onBindViewHolder(T holder, int index, V item);

    public void resume() {
        displayList.addListener(listener);
        // Refreshes at once, because changes made while paused were not reported.
        notifyDataSetChanged();
    }

    public void pause() {
        displayList.removeListener(listener);
    }

    public void dispose() {
        pause();
    }
}
