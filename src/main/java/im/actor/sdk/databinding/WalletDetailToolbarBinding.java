/*
 * Binds the wallet detail toolbar layout, whose root is a LinearLayout, to typed references for
 * its eight required children. Inflation always goes through bind, which looks the children up by
 * id in a fixed order and throws on the first one it cannot find, naming it by resource name.
 * Fields are final and set once, so a binding always reflects the tree it was built from.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class WalletDetailToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field name starts with an upper-case letter, while the id looked up for it in bind is
   * _walletToolbarCardIV; code must use the field name as written.
   */
  @NonNull
  public final AppCompatImageView WalletToolbarCardIV;

  @NonNull
  public final TextView counter;

  @NonNull
  public final AppCompatImageView homeImage;

  @NonNull
  public final FrameLayout homeImageRoot;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final AppCompatImageView walletToolbarShowMore;

  @NonNull
  public final TextView walletToolbarSubTitle;

  @NonNull
  public final TextView walletToolbarTitle;

  private WalletDetailToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView WalletToolbarCardIV, @NonNull TextView counter,
      @NonNull AppCompatImageView homeImage, @NonNull FrameLayout homeImageRoot,
      @NonNull LinearLayout titleContainer, @NonNull AppCompatImageView walletToolbarShowMore,
      @NonNull TextView walletToolbarSubTitle, @NonNull TextView walletToolbarTitle) {
    this.rootView = rootView;
    this.WalletToolbarCardIV = WalletToolbarCardIV;
    this.counter = counter;
    this.homeImage = homeImage;
    this.homeImageRoot = homeImageRoot;
    this.titleContainer = titleContainer;
    this.walletToolbarShowMore = walletToolbarShowMore;
    this.walletToolbarSubTitle = walletToolbarSubTitle;
    this.walletToolbarTitle = walletToolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WalletDetailToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalletDetailToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added by hand, so bind always gets the new root itself.
    // With attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.wallet_detail_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletDetailToolbarBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the failure message can name the missing view.
    int id;
    // Lookups run in this order and stop at the first null, so if counter and walletToolbarTitle
    // are both absent, only counter is named in the exception.
    missingId: {
      id = R.id._walletToolbarCardIV;
      AppCompatImageView WalletToolbarCardIV = ViewBindings.findChildViewById(rootView, id);
      if (WalletToolbarCardIV == null) {
        break missingId;
      }

      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      // The layout's snake-case ids home_image and home_image_root feed the fields homeImage and
      // homeImageRoot.
      id = R.id.home_image;
      AppCompatImageView homeImage = ViewBindings.findChildViewById(rootView, id);
      if (homeImage == null) {
        break missingId;
      }

      id = R.id.home_image_root;
      FrameLayout homeImageRoot = ViewBindings.findChildViewById(rootView, id);
      if (homeImageRoot == null) {
        break missingId;
      }

      id = R.id.titleContainer;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.walletToolbarShowMore;
      AppCompatImageView walletToolbarShowMore = ViewBindings.findChildViewById(rootView, id);
      if (walletToolbarShowMore == null) {
        break missingId;
      }

      id = R.id.walletToolbarSubTitle;
      TextView walletToolbarSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (walletToolbarSubTitle == null) {
        break missingId;
      }

      id = R.id.walletToolbarTitle;
      TextView walletToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (walletToolbarTitle == null) {
        break missingId;
      }

      // Reached only once all eight views are non-null; the root must be a LinearLayout or the
      // cast throws ClassCastException.
      return new WalletDetailToolbarBinding((LinearLayout) rootView, WalletToolbarCardIV, counter,
          homeImage, homeImageRoot, titleContainer, walletToolbarShowMore, walletToolbarSubTitle,
          walletToolbarTitle);
    }
    // Converts the numeric id left by the failed lookup back to its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
