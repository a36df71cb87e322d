/*
 * Binds the fragment_dialogs layout, whose root is a RelativeLayout, to fifteen typed fields. They
 * cover the conversation list, filter bar controls, empty-state views, and sync progress views.
 * inflate builds the tree and passes its root to bind, which checks the fifteen ids in declaration
 * order and stops at the first one with no view. On success the views go to the private
 * constructor; otherwise a NullPointerException names the missing id. A binding is never made with
 * only some views present.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import im.actor.sdk.R;
import im.actor.sdk.view.DividerView;
import im.actor.sdk.view.dragablerecyclerview.HorizontalDragListView;

public final class FragmentDialogsBinding implements ViewBinding {
  /**
   * Exposed through getRoot. bind casts the root to RelativeLayout, so the layout's top element
   * must be that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton addFilter;

  @NonNull
  public final RecyclerView collection;

  @NonNull
  public final DividerView divider;

  @NonNull
  public final AppCompatImageView editFilterBackground;

  /**
   * Typed as ConstraintLayout here, while the binding for the participants layout uses a
   * LinearLayout under the same empty id. Each binding checks only its own layout.
   */
  @NonNull
  public final ConstraintLayout empty;

  @NonNull
  public final AppCompatImageView emptyImage;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final HorizontalDragListView filters;

  @NonNull
  public final RelativeLayout filtersContainer;

  @NonNull
  public final MaterialButton filtersSetting;

  @NonNull
  public final LinearLayout filtersSettingContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout syncInProgress;

  @NonNull
  public final TextView syncText;

  @NonNull
  public final TextView waitText;

  /**
   * Arguments are positional, with several repeated types: three TextViews, two MaterialButtons,
   * two AppCompatImageViews, two LinearLayouts, and the RelativeLayout root plus filtersContainer.
   * Reordering them compiles but attaches widgets to the wrong fields.
   */
  private FragmentDialogsBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton addFilter, @NonNull RecyclerView collection,
      @NonNull DividerView divider, @NonNull AppCompatImageView editFilterBackground,
      @NonNull ConstraintLayout empty, @NonNull AppCompatImageView emptyImage,
      @NonNull TextView emptyText, @NonNull HorizontalDragListView filters,
      @NonNull RelativeLayout filtersContainer, @NonNull MaterialButton filtersSetting,
      @NonNull LinearLayout filtersSettingContainer, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout syncInProgress, @NonNull TextView syncText,
      @NonNull TextView waitText) {
    this.rootView = rootView;
    this.addFilter = addFilter;
    this.collection = collection;
    this.divider = divider;
    this.editFilterBackground = editFilterBackground;
    this.empty = empty;
    this.emptyImage = emptyImage;
    this.emptyText = emptyText;
    this.filters = filters;
    this.filtersContainer = filtersContainer;
    this.filtersSetting = filtersSetting;
    this.filtersSettingContainer = filtersSettingContainer;
    this.progressBar = progressBar;
    this.syncInProgress = syncInProgress;
    this.syncText = syncText;
    this.waitText = waitText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, no LayoutParams are made from the root's layout_ attributes, so the caller
    // must supply them when attaching the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams while attachment is left to addView. A true attachToParent
    // with a null parent fails at that call with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_dialogs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.addFilter;
      // Each lookup searches all of the root's descendants, so views nested in filtersContainer or
      // filtersSettingContainer are found directly from the root.
      MaterialButton addFilter = ViewBindings.findChildViewById(rootView, id);
      if (addFilter == null) {
        break missingId;
      }

      id = R.id.collection;
      RecyclerView collection = ViewBindings.findChildViewById(rootView, id);
      if (collection == null) {
        break missingId;
      }

      id = R.id.divider;
      DividerView divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.editFilterBackground;
      AppCompatImageView editFilterBackground = ViewBindings.findChildViewById(rootView, id);
      if (editFilterBackground == null) {
        break missingId;
      }

      id = R.id.empty;
      ConstraintLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      // The underscore ids empty_image, empty_text, sync_in_progress, sync_text and wait_text map
      // to camel-case fields. The id in each lookup, not the field name, is what must exist in the
      // layout.
      id = R.id.empty_image;
      AppCompatImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.filters;
      // HorizontalDragListView is a project view class. If the layout puts a different class under
      // filters, this assignment throws ClassCastException.
      HorizontalDragListView filters = ViewBindings.findChildViewById(rootView, id);
      if (filters == null) {
        break missingId;
      }

      id = R.id.filtersContainer;
      RelativeLayout filtersContainer = ViewBindings.findChildViewById(rootView, id);
      if (filtersContainer == null) {
        break missingId;
      }

      id = R.id.filtersSetting;
      MaterialButton filtersSetting = ViewBindings.findChildViewById(rootView, id);
      if (filtersSetting == null) {
        break missingId;
      }

      id = R.id.filtersSettingContainer;
      LinearLayout filtersSettingContainer = ViewBindings.findChildViewById(rootView, id);
      if (filtersSettingContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.sync_in_progress;
      LinearLayout syncInProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncInProgress == null) {
        break missingId;
      }

      id = R.id.sync_text;
      TextView syncText = ViewBindings.findChildViewById(rootView, id);
      if (syncText == null) {
        break missingId;
      }

      id = R.id.wait_text;
      TextView waitText = ViewBindings.findChildViewById(rootView, id);
      if (waitText == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups return views. The root is cast last, so a
      // non-RelativeLayout root fails after the child checks rather than before them.
      return new FragmentDialogsBinding((RelativeLayout) rootView, addFilter, collection, divider,
          editFilterBackground, empty, emptyImage, emptyText, filters, filtersContainer,
          filtersSetting, filtersSettingContainer, progressBar, syncInProgress, syncText, waitText);
    }
    // Lookup order decides which name is reported. For example, if both addFilter and wait_text
    // are missing, the break at addFilter ends the search, and the message names addFilter.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
