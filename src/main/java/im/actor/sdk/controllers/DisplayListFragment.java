/*
 * Subclasses inflate their layout through inflate or afterViewInflate, which stores the display
 * list, finds the RecyclerView and installs the adapter that onCreateAdapter builds; the lifecycle
 * callbacks then pause, resume and finally dispose that adapter.
 */
package im.actor.sdk.controllers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.actor.runtime.android.view.BindedListAdapter;
import im.actor.runtime.generic.mvvm.BindedDisplayList;
import im.actor.sdk.R;

/**
 * A fragment that lists a display list in the RecyclerView of its layout (id collection); the list
 * follows its changes while the fragment is resumed.
 */
public abstract class DisplayListFragment<T, V extends RecyclerView.ViewHolder> extends BaseFragment {

    private RecyclerView collection;
    private BindedDisplayList<T> displayList;
    private BindedListAdapter<T, V> adapter;

    protected View inflate(LayoutInflater inflater, ViewGroup container, int resource, BindedDisplayList<T> displayList) {
        View view = inflater.inflate(resource, container, false);
        afterViewInflate(view, displayList);
        return view;
    }

    protected void afterViewInflate(View view, BindedDisplayList<T> displayList) {
        this.displayList = displayList;
        // The layout must contain a view with id collection, or the next line fails with a null
        // pointer.
        collection = view.findViewById(R.id.collection);
        collection.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Needs an attached fragment, since requireActivity and requireContext throw otherwise.
        adapter = onCreateAdapter(displayList, requireActivity());
        collection.setAdapter(adapter);
    }

    protected abstract BindedListAdapter<T, V> onCreateAdapter(BindedDisplayList<T> displayList, Activity activity);

    public RecyclerView getCollection() {
        return collection;
    }

    public BindedDisplayList<T> getDisplayList() {
        return displayList;
    }

    public BindedListAdapter<T, V> getAdapter() {
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until a view is built and again after onDestroyView, so these calls
        // are skipped then.
        if (adapter != null) {
            adapter.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.dispose();
            // Cleared with the view so that a later view builds a new adapter and the destroyed
            // RecyclerView is not held.
            adapter = null;
        }
        collection = null;
    }
}
