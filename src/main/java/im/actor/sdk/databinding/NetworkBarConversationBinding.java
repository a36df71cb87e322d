/*
 * Binds the network_bar_conversation layout: a LinearLayout root with thirteen required child
 * views grouped around a home image, title, subtitle and typing indicator. inflate builds the tree
 * and hands it to bind, which resolves the children in a fixed order and stops at the first one
 * missing. The private constructor receives every found view plus the cast root, so all public
 * fields of a returned binding are set. Each id must stay present in the layout XML, or bind
 * throws at runtime.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;
import im.actor.sdk.view.avatar.AvatarView;

public final class NetworkBarConversationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarView avatarPreview;

  @NonNull
  public final TextView counter;

  @NonNull
  public final AppCompatImageView homeImage;

  @NonNull
  public final FrameLayout homeImageRoot;

  @NonNull
  public final FrameLayout networkMoreOptionsFL;

  /**
   * networkToolbarRootLL is a LinearLayout found by id beneath the root, so it is a separate view
   * from the LinearLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayout networkToolbarRootLL;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final FrameLayout subtitleContainer;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final TextView typing;

  @NonNull
  public final LinearLayout typingContainer;

  @NonNull
  public final ImageView typingImage;

  /**
   * Parameter order must match the argument order in bind's return statement; since several
   * parameters share a type (TextView, FrameLayout, LinearLayout), a swap would still compile but
   * bind fields to the wrong views.
   */
  private NetworkBarConversationBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarView avatarPreview, @NonNull TextView counter,
      @NonNull AppCompatImageView homeImage, @NonNull FrameLayout homeImageRoot,
      @NonNull FrameLayout networkMoreOptionsFL, @NonNull LinearLayout networkToolbarRootLL,
      @NonNull TextView subtitle, @NonNull FrameLayout subtitleContainer,
      @NonNull AppCompatTextView title, @NonNull LinearLayout titleContainer,
      @NonNull TextView typing, @NonNull LinearLayout typingContainer,
      @NonNull ImageView typingImage) {
    this.rootView = rootView;
    this.avatarPreview = avatarPreview;
    this.counter = counter;
    this.homeImage = homeImage;
    this.homeImageRoot = homeImageRoot;
    this.networkMoreOptionsFL = networkMoreOptionsFL;
    this.networkToolbarRootLL = networkToolbarRootLL;
    this.subtitle = subtitle;
    this.subtitleContainer = subtitleContainer;
    this.title = title;
    this.titleContainer = titleContainer;
    this.typing = typing;
    this.typingContainer = typingContainer;
    this.typingImage = typingImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NetworkBarConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the root keeps no container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NetworkBarConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the inflated root itself; bind needs that view,
    // not the parent, as its starting point.
    View root = inflater.inflate(R.layout.network_bar_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetworkBarConversationBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out to report its id.
    int id;
    // Lookup order decides which id is reported: if both typing and typingImage were missing, id
    // would be left at R.id.typing, since the break happens before typingImage is tried.
    missingId: {
      id = R.id.avatarPreview;
      AvatarView avatarPreview = ViewBindings.findChildViewById(rootView, id);
      if (avatarPreview == null) {
        break missingId;
      }

      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      // This lookup and the next use the snake_case ids home_image and home_image_root, unlike the
      // camelCase ids around them; the XML must keep those exact names.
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

      id = R.id.networkMoreOptionsFL;
      FrameLayout networkMoreOptionsFL = ViewBindings.findChildViewById(rootView, id);
      if (networkMoreOptionsFL == null) {
        break missingId;
      }

      id = R.id.networkToolbarRootLL;
      LinearLayout networkToolbarRootLL = ViewBindings.findChildViewById(rootView, id);
      if (networkToolbarRootLL == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.subtitleContainer;
      FrameLayout subtitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (subtitleContainer == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleContainer;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.typing;
      TextView typing = ViewBindings.findChildViewById(rootView, id);
      if (typing == null) {
        break missingId;
      }

      id = R.id.typingContainer;
      LinearLayout typingContainer = ViewBindings.findChildViewById(rootView, id);
      if (typingContainer == null) {
        break missingId;
      }

      id = R.id.typingImage;
      ImageView typingImage = ViewBindings.findChildViewById(rootView, id);
      if (typingImage == null) {
        break missingId;
      }

      // Thirteen found views plus the root cast to LinearLayout; a root of another type throws
      // ClassCastException rather than the missing-view error.
      return new NetworkBarConversationBinding((LinearLayout) rootView, avatarPreview, counter,
          homeImage, homeImageRoot, networkMoreOptionsFL, networkToolbarRootLL, subtitle,
          subtitleContainer, title, titleContainer, typing, typingContainer, typingImage);
    }
    // id still holds the value set just before the failed lookup, so the message names exactly one
    // view, the first missing in bind's order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
