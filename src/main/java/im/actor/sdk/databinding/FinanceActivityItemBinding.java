/*
 * Binds the finance_activity_item layout, whose root is a MaterialCardView holding text views, two
 * image views, the project's AvatarView and DividerView, and a RecyclerView. inflate builds the
 * tree and calls bind. bind looks up eleven children by id in a fixed order and uses the root
 * itself as the cardView field, so that field needs no lookup. Any missing child stops bind with a
 * NullPointerException naming that view.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import im.actor.sdk.R;
import im.actor.sdk.view.DividerView;
import im.actor.sdk.view.avatar.AvatarView;

public final class FinanceActivityItemBinding implements ViewBinding {
  /**
   * Same object as cardView; both come from casting the view passed to bind.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final AppCompatImageView arrow;

  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final AppCompatTextView badgeCount;

  /**
   * Not a child lookup: bind stores the root here, so cardView and getRoot() return the same
   * object for every instance.
   */
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView category;

  @NonNull
  public final TextView date;

  @NonNull
  public final DividerView divider;

  @NonNull
  public final AppCompatImageView financeTransPendingIV;

  @NonNull
  public final TextView source;

  @NonNull
  public final RecyclerView tagContainer;

  @NonNull
  public final TextView title;

  /**
   * Argument order must match the constructor call in bind; amount, category, date, source and
   * title are all TextViews, so swapping any two of them still compiles.
   */
  private FinanceActivityItemBinding(@NonNull MaterialCardView rootView, @NonNull TextView amount,
      @NonNull AppCompatImageView arrow, @NonNull AvatarView avatar,
      @NonNull AppCompatTextView badgeCount, @NonNull MaterialCardView cardView,
      @NonNull TextView category, @NonNull TextView date, @NonNull DividerView divider,
      @NonNull AppCompatImageView financeTransPendingIV, @NonNull TextView source,
      @NonNull RecyclerView tagContainer, @NonNull TextView title) {
    this.rootView = rootView;
    this.amount = amount;
    this.arrow = arrow;
    this.avatar = avatar;
    this.badgeCount = badgeCount;
    this.cardView = cardView;
    this.category = category;
    this.date = date;
    this.divider = divider;
    this.financeTransPendingIV = financeTransPendingIV;
    this.source = source;
    this.tagContainer = tagContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FinanceActivityItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FinanceActivityItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching; parent only provides layout params, and addView
    // attaches the view below, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.finance_activity_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FinanceActivityItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which then names it in the error.
    int id;
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.arrow;
      AppCompatImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.avatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.badgeCount;
      AppCompatTextView badgeCount = ViewBindings.findChildViewById(rootView, id);
      if (badgeCount == null) {
        break missingId;
      }

      // A cast, not a lookup, so it cannot break out of the block; a root that is not a
      // MaterialCardView throws ClassCastException here, before any later lookup runs.
      MaterialCardView cardView = (MaterialCardView) rootView;

      id = R.id.category;
      TextView category = ViewBindings.findChildViewById(rootView, id);
      if (category == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.divider;
      DividerView divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.financeTransPendingIV;
      AppCompatImageView financeTransPendingIV = ViewBindings.findChildViewById(rootView, id);
      if (financeTransPendingIV == null) {
        break missingId;
      }

      id = R.id.source;
      TextView source = ViewBindings.findChildViewById(rootView, id);
      if (source == null) {
        break missingId;
      }

      // Looks up tag_container, the only snake_case id in this binding; renaming it in the layout
      // means changing this line.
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

      // This cast repeats the one taken for cardView, so it cannot fail once that one has passed.
      return new FinanceActivityItemBinding((MaterialCardView) rootView, amount, arrow, avatar,
          badgeCount, cardView, category, date, divider, financeTransPendingIV, source,
          tagContainer, title);
    }
    // id still holds the last value set before the break, which is the first child not found; for
    // example, with divider missing, date was found and the message names divider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
