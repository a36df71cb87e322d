/*
 * Binds the filters_edit_subset_fragment layout: a LinearLayout root containing a RecyclerView and
 * a HorizontalDragListView from the project's drag package. Inflation always ends in bind, which
 * requires both children to be present and otherwise throws, naming the first one it could not
 * find.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;
import im.actor.sdk.view.dragablerecyclerview.HorizontalDragListView;

public final class FiltersEditSubsetFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView collection;

  @NonNull
  public final HorizontalDragListView filters;

  /**
   * Reached only from bind, after both lookups have succeeded.
   */
  private FiltersEditSubsetFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView collection, @NonNull HorizontalDragListView filters) {
    this.rootView = rootView;
    this.collection = collection;
    this.filters = filters;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FiltersEditSubsetFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FiltersEditSubsetFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the view is attached by addView below, so
    // attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.filters_edit_subset_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FiltersEditSubsetFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which then names it in the error.
    int id;
    // collection is checked before filters, so when both are missing the message names collection.
    missingId: {
      id = R.id.collection;
      RecyclerView collection = ViewBindings.findChildViewById(rootView, id);
      if (collection == null) {
        break missingId;
      }

      id = R.id.filters;
      HorizontalDragListView filters = ViewBindings.findChildViewById(rootView, id);
      if (filters == null) {
        break missingId;
      }

      // The cast requires the root of the layout to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new FiltersEditSubsetFragmentBinding((LinearLayout) rootView, collection, filters);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
