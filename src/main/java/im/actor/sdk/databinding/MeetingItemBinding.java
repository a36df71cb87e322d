/*
 * Gives typed access to the views of the meeting_item layout, whose root is a MaterialCardView.
 * Both inflate overloads build the tree and call bind. bind resolves eight descendant views by id
 * in field order and stops at the first missing one, which it reports by name. If every view is
 * found, it casts the root and builds the instance. The fields are final and non-null once
 * constructed, so callers can keep the instance and read its fields instead of repeating
 * findViewById.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public final class MeetingItemBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as MaterialCardView, so card properties are reachable without
   * casting.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Declared as a plain TextView, unlike the date and time fields, so any TextView subclass in the
   * layout satisfies the lookup.
   */
  @NonNull
  public final TextView meetingItemBadgeTV;

  @NonNull
  public final AppCompatTextView meetingItemDateTV;

  @NonNull
  public final FlexboxLayout meetingItemMemberFlex;

  /**
   * A LinearLayout found below the card root, separate from rootView, which is the card itself.
   */
  @NonNull
  public final LinearLayout meetingItemRootLL;

  @NonNull
  public final AppCompatImageView meetingItemStatusIV;

  /**
   * Held like any other child view; nothing in this class sets its adapter or layout manager.
   */
  @NonNull
  public final RecyclerView meetingItemTagContainer;

  @NonNull
  public final AppCompatTextView meetingItemTimeTV;

  @NonNull
  public final TextView meetingItemTitleTV;

  /**
   * Takes the views bind has already checked; the argument order follows the field declarations
   * and must stay aligned with the call in bind.
   */
  private MeetingItemBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView meetingItemBadgeTV, @NonNull AppCompatTextView meetingItemDateTV,
      @NonNull FlexboxLayout meetingItemMemberFlex, @NonNull LinearLayout meetingItemRootLL,
      @NonNull AppCompatImageView meetingItemStatusIV,
      @NonNull RecyclerView meetingItemTagContainer, @NonNull AppCompatTextView meetingItemTimeTV,
      @NonNull TextView meetingItemTitleTV) {
    this.rootView = rootView;
    this.meetingItemBadgeTV = meetingItemBadgeTV;
    this.meetingItemDateTV = meetingItemDateTV;
    this.meetingItemMemberFlex = meetingItemMemberFlex;
    this.meetingItemRootLL = meetingItemRootLL;
    this.meetingItemStatusIV = meetingItemStatusIV;
    this.meetingItemTagContainer = meetingItemTagContainer;
    this.meetingItemTimeTV = meetingItemTimeTV;
    this.meetingItemTitleTV = meetingItemTitleTV;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the card's layout_* attributes unapplied; the
    // three-argument overload keeps them when a parent is available.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the MaterialCardView root rather than parent.
    View root = inflater.inflate(R.layout.meeting_item, parent, false);
    // When this is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // Example: a layout lacking both meetingItemBadgeTV and meetingItemTitleTV fails at this
      // first lookup, and only meetingItemBadgeTV appears in the message.
      id = R.id.meetingItemBadgeTV;
      TextView meetingItemBadgeTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingItemBadgeTV == null) {
        break missingId;
      }

      id = R.id.meetingItemDateTV;
      AppCompatTextView meetingItemDateTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingItemDateTV == null) {
        break missingId;
      }

      id = R.id.meetingItemMemberFlex;
      FlexboxLayout meetingItemMemberFlex = ViewBindings.findChildViewById(rootView, id);
      if (meetingItemMemberFlex == null) {
        break missingId;
      }

      id = R.id.meetingItemRootLL;
      LinearLayout meetingItemRootLL = ViewBindings.findChildViewById(rootView, id);
      if (meetingItemRootLL == null) {
        break missingId;
      }

      id = R.id.meetingItemStatusIV;
      AppCompatImageView meetingItemStatusIV = ViewBindings.findChildViewById(rootView, id);
      if (meetingItemStatusIV == null) {
        break missingId;
      }

      id = R.id.meetingItemTagContainer;
      RecyclerView meetingItemTagContainer = ViewBindings.findChildViewById(rootView, id);
      if (meetingItemTagContainer == null) {
        break missingId;
      }

      id = R.id.meetingItemTimeTV;
      AppCompatTextView meetingItemTimeTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingItemTimeTV == null) {
        break missingId;
      }

      id = R.id.meetingItemTitleTV;
      TextView meetingItemTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingItemTitleTV == null) {
        break missingId;
      }

      // The cast comes last, so a root of the wrong type shows up as ClassCastException only after
      // all children were found.
      return new MeetingItemBinding((MaterialCardView) rootView, meetingItemBadgeTV,
          meetingItemDateTV, meetingItemMemberFlex, meetingItemRootLL, meetingItemStatusIV,
          meetingItemTagContainer, meetingItemTimeTV, meetingItemTitleTV);
    }
    // getResourceName can itself throw Resources.NotFoundException if id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
