/*
 * Binds bar_conversation, a LinearLayout root with eleven required children. They include an
 * AvatarView, several text views, an AppCompatTextView and image views, and nested FrameLayout and
 * LinearLayout containers. inflate produces the tree, optionally adds it to a parent, and passes
 * the root to bind. bind checks each child in turn and constructs the binding only when all eleven
 * are present. The fields are final and public, set once by the private constructor.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;
import im.actor.sdk.view.avatar.AvatarView;

public final class BarConversationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarView avatarPreview;

  @NonNull
  public final TextView counter;

  /**
   * homeImage and homeImageRoot are bound to the snake_case ids home_image and home_image_root.
   * Every other field uses its id name unchanged.
   */
  @NonNull
  public final AppCompatImageView homeImage;

  @NonNull
  public final FrameLayout homeImageRoot;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final FrameLayout subtitleContainer;

  /**
   * Typed AppCompatTextView, not TextView, so the view under R.id.title must be that class or a
   * subclass. Otherwise bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final TextView typing;

  @NonNull
  public final LinearLayout typingContainer;

  @NonNull
  public final AppCompatImageView typingImage;

  /**
   * Only bind constructs this, after all eleven lookups returned non-null views.
   */
  private BarConversationBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarView avatarPreview, @NonNull TextView counter,
      @NonNull AppCompatImageView homeImage, @NonNull FrameLayout homeImageRoot,
      @NonNull TextView subtitle, @NonNull FrameLayout subtitleContainer,
      @NonNull AppCompatTextView title, @NonNull LinearLayout titleContainer,
      @NonNull TextView typing, @NonNull LinearLayout typingContainer,
      @NonNull AppCompatImageView typingImage) {
    this.rootView = rootView;
    this.avatarPreview = avatarPreview;
    this.counter = counter;
    this.homeImage = homeImage;
    this.homeImageRoot = homeImageRoot;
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
  public static BarConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is left detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false gives correct layout params while still returning
    // the layout's own root for bind. attachToParent=true requires a non-null parent.
    View root = inflater.inflate(R.layout.bar_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarConversationBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // Each id is stored before its lookup so a break leaves it pointing at the missing view.
      // Lookups run in alphabetical order of id; if counter and typing were both absent, counter
      // is checked first and is the one named.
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

      // The id here is home_image, so a missing view is reported under that name, not under the
      // field name homeImage.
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
      AppCompatImageView typingImage = ViewBindings.findChildViewById(rootView, id);
      if (typingImage == null) {
        break missingId;
      }

      // The LinearLayout cast of the root comes after every child check. A root of another type
      // throws ClassCastException only when all children exist.
      return new BarConversationBinding((LinearLayout) rootView, avatarPreview, counter, homeImage,
          homeImageRoot, subtitle, subtitleContainer, title, titleContainer, typing,
          typingContainer, typingImage);
    }
    // Reached only through a break. The message carries the resource name of the first missing
    // child, for example one ending in id/home_image_root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
