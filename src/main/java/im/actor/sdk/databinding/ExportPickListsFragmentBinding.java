/*
 * Binds the views of the export_pick_lists_fragment layout to typed fields: a LinearLayout root
 * holding two AppCompatImageViews and a RecyclerView. Callers either inflate the layout, which
 * always ends in bind, or call bind on a view tree they already have. bind resolves every field
 * before the constructor runs, so an instance never holds a null view.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class ExportPickListsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView projectListCancelBT;

  @NonNull
  public final AppCompatImageView projectListDoneBT;

  @NonNull
  public final RecyclerView projectListRV;

  /**
   * Private so that only bind creates instances, and only after each view has passed its null
   * check.
   */
  private ExportPickListsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView projectListCancelBT, @NonNull AppCompatImageView projectListDoneBT,
      @NonNull RecyclerView projectListRV) {
    this.rootView = rootView;
    this.projectListCancelBT = projectListCancelBT;
    this.projectListDoneBT = projectListDoneBT;
    this.projectListRV = projectListRV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ExportPickListsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExportPickListsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the inflater only uses parent to build layout params
    // and the addView below does the attaching; with attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.export_pick_lists_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExportPickListsFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which then names it in the error.
    int id;
    missingId: {
      id = R.id.projectListCancelBT;
      AppCompatImageView projectListCancelBT = ViewBindings.findChildViewById(rootView, id);
      if (projectListCancelBT == null) {
        break missingId;
      }

      id = R.id.projectListDoneBT;
      AppCompatImageView projectListDoneBT = ViewBindings.findChildViewById(rootView, id);
      if (projectListDoneBT == null) {
        break missingId;
      }

      id = R.id.projectListRV;
      RecyclerView projectListRV = ViewBindings.findChildViewById(rootView, id);
      if (projectListRV == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the layout is not a LinearLayout.
      return new ExportPickListsFragmentBinding((LinearLayout) rootView, projectListCancelBT,
          projectListDoneBT, projectListRV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
