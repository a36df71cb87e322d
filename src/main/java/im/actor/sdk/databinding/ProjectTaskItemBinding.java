/*
 * Holds typed references to the views of the project task item layout, so callers can reach each
 * child without searching the tree again. A caller either inflates the layout through one of the
 * inflate overloads or passes an already inflated root to bind. Both paths end in bind, which
 * looks up every child by id and hands them to the private constructor. The root must be a
 * MaterialCardView and every listed child must be present, or bind throws an exception naming the
 * first id it could not find. The fields are final, so the references never change once built.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.card.MaterialCardView;

import im.actor.sdk.R;
import im.actor.sdk.controllers.media.view.MediaView;

public final class ProjectTaskItemBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind stores the same object here as in
   * itemLayout.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView badgeCount;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final AppCompatImageView descIcon;

  @NonNull
  public final LinearLayout footer;

  /**
   * Refers to the root card itself rather than a child: bind fills it by casting the root, not by
   * looking up an id, so it is the same object getRoot returns.
   */
  @NonNull
  public final MaterialCardView itemLayout;

  @NonNull
  public final AppCompatImageView projectTaskAttachIV;

  @NonNull
  public final LinearLayout projectTaskChecklistLL;

  @NonNull
  public final TextView projectTaskChecklistTV;

  @NonNull
  public final AppCompatImageView projectTaskDateIV;

  @NonNull
  public final LinearLayout projectTaskDateLL;

  @NonNull
  public final TextView projectTaskDateTV;

  @NonNull
  public final MediaView projectTaskMV;

  @NonNull
  public final FlexboxLayout projectTaskMemberFlex;

  @NonNull
  public final LinearLayout projectTaskProgressLL;

  @NonNull
  public final AppCompatTextView projectTaskProgressPercentTV;

  @NonNull
  public final SeekBar projectTaskProgressSB;

  @NonNull
  public final AppCompatImageView status;

  @NonNull
  public final RecyclerView tagContainer;

  @NonNull
  public final TextView title;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * was found; the constructor just stores the references.
   */
  private ProjectTaskItemBinding(@NonNull MaterialCardView rootView, @NonNull TextView badgeCount,
      @NonNull LinearLayout content, @NonNull AppCompatImageView descIcon,
      @NonNull LinearLayout footer, @NonNull MaterialCardView itemLayout,
      @NonNull AppCompatImageView projectTaskAttachIV,
      @NonNull LinearLayout projectTaskChecklistLL, @NonNull TextView projectTaskChecklistTV,
      @NonNull AppCompatImageView projectTaskDateIV, @NonNull LinearLayout projectTaskDateLL,
      @NonNull TextView projectTaskDateTV, @NonNull MediaView projectTaskMV,
      @NonNull FlexboxLayout projectTaskMemberFlex, @NonNull LinearLayout projectTaskProgressLL,
      @NonNull AppCompatTextView projectTaskProgressPercentTV, @NonNull SeekBar projectTaskProgressSB,
      @NonNull AppCompatImageView status, @NonNull RecyclerView tagContainer,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.badgeCount = badgeCount;
    this.content = content;
    this.descIcon = descIcon;
    this.footer = footer;
    this.itemLayout = itemLayout;
    this.projectTaskAttachIV = projectTaskAttachIV;
    this.projectTaskChecklistLL = projectTaskChecklistLL;
    this.projectTaskChecklistTV = projectTaskChecklistTV;
    this.projectTaskDateIV = projectTaskDateIV;
    this.projectTaskDateLL = projectTaskDateLL;
    this.projectTaskDateTV = projectTaskDateTV;
    this.projectTaskMV = projectTaskMV;
    this.projectTaskMemberFlex = projectTaskMemberFlex;
    this.projectTaskProgressLL = projectTaskProgressLL;
    this.projectTaskProgressPercentTV = projectTaskProgressPercentTV;
    this.projectTaskProgressSB = projectTaskProgressSB;
    this.status = status;
    this.tagContainer = tagContainer;
    this.title = title;
  }

  /**
   * Returns the card the layout was inflated or bound from, which is what a caller attaches to or
   * places in a container.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectTaskItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the inflated tree gets no layout params from a parent and
    // is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectTaskItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view by hand afterwards, so the call
    // returns the layout's own root rather than the parent, which bind then needs to cast to
    // MaterialCardView.
    View root = inflater.inflate(R.layout.project_task_item, parent, false);
    if (attachToParent) {
      // When attachToParent is true, the caller must pass a non-null parent, since this call
      // dereferences it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectTaskItemBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so that after a break the exception can name the
    // exact view that was missing.
    int id;
    // Each lookup leaves this labeled block on a null result and skips the return inside it.
    // Control reaches the code after the block only when some child was missing. For example, if
    // the first three views are found but footer is not, id still holds R.id.footer when the block
    // exits.
    missingId: {
      id = R.id.badgeCount;
      // findChildViewById searches the root's descendants for the id and returns null when no view
      // carries it, which the check below relies on.
      TextView badgeCount = ViewBindings.findChildViewById(rootView, id);
      if (badgeCount == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.desc_icon;
      AppCompatImageView descIcon = ViewBindings.findChildViewById(rootView, id);
      if (descIcon == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // The root has no id lookup of its own and is cast directly; a root that is not a
      // MaterialCardView fails here with a ClassCastException instead of the missing-view error.
      MaterialCardView itemLayout = (MaterialCardView) rootView;

      id = R.id.projectTaskAttachIV;
      AppCompatImageView projectTaskAttachIV = ViewBindings.findChildViewById(rootView, id);
      if (projectTaskAttachIV == null) {
        break missingId;
      }

      id = R.id.projectTaskChecklistLL;
      LinearLayout projectTaskChecklistLL = ViewBindings.findChildViewById(rootView, id);
      if (projectTaskChecklistLL == null) {
        break missingId;
      }

      id = R.id.projectTaskChecklistTV;
      TextView projectTaskChecklistTV = ViewBindings.findChildViewById(rootView, id);
      if (projectTaskChecklistTV == null) {
        break missingId;
      }

      id = R.id.projectTaskDateIV;
      AppCompatImageView projectTaskDateIV = ViewBindings.findChildViewById(rootView, id);
      if (projectTaskDateIV == null) {
        break missingId;
      }

      id = R.id.projectTaskDateLL;
      LinearLayout projectTaskDateLL = ViewBindings.findChildViewById(rootView, id);
      if (projectTaskDateLL == null) {
        break missingId;
      }

      id = R.id.projectTaskDateTV;
      TextView projectTaskDateTV = ViewBindings.findChildViewById(rootView, id);
      if (projectTaskDateTV == null) {
        break missingId;
      }

      id = R.id.projectTaskMV;
      MediaView projectTaskMV = ViewBindings.findChildViewById(rootView, id);
      if (projectTaskMV == null) {
        break missingId;
      }

      id = R.id.projectTaskMemberFlex;
      FlexboxLayout projectTaskMemberFlex = ViewBindings.findChildViewById(rootView, id);
      if (projectTaskMemberFlex == null) {
        break missingId;
      }

      id = R.id.projectTaskProgressLL;
      LinearLayout projectTaskProgressLL = ViewBindings.findChildViewById(rootView, id);
      if (projectTaskProgressLL == null) {
        break missingId;
      }

      id = R.id.projectTaskProgressPercentTV;
      AppCompatTextView projectTaskProgressPercentTV = ViewBindings.findChildViewById(rootView, id);
      if (projectTaskProgressPercentTV == null) {
        break missingId;
      }

      id = R.id.projectTaskProgressSB;
      SeekBar projectTaskProgressSB = ViewBindings.findChildViewById(rootView, id);
      if (projectTaskProgressSB == null) {
        break missingId;
      }

      id = R.id.status;
      AppCompatImageView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.tag_container;
      RecyclerView tagContainer = ViewBindings.findChildViewById(rootView, id);
      if (tagContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast a second time for the private rootView field, so rootView and itemLayout
      // hold the same card.
      return new ProjectTaskItemBinding((MaterialCardView) rootView, badgeCount, content, descIcon,
          footer, itemLayout, projectTaskAttachIV, projectTaskChecklistLL, projectTaskChecklistTV,
          projectTaskDateIV, projectTaskDateLL, projectTaskDateTV, projectTaskMV,
          projectTaskMemberFlex, projectTaskProgressLL, projectTaskProgressPercentTV,
          projectTaskProgressSB, status, tagContainer, title);
    }
    // Turns the numeric id into its readable resource name in package:type/entry form, for example
    // the name ending in id/title when the title view is absent, so the message points at the
    // layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partly filled binding, so every public field a caller reads is
    // guaranteed non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
