/*
 * Builds and holds typed references to three views of the fragment_pick_wallpaper layout, whose
 * top view must be a FrameLayout. inflate creates the layout and passes its top view to bind. bind
 * looks up the three ids in order and either builds the binding from all of them or throws, naming
 * the first one not found.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.view.ChatBackgroundView;

public final class FragmentPickWallpaperBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout backgroundContainer;

  @NonNull
  public final ChatBackgroundView wallpaper;

  @NonNull
  public final LinearLayout wallpaperPreviewContainer;

  private FragmentPickWallpaperBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout backgroundContainer, @NonNull ChatBackgroundView wallpaper,
      @NonNull LinearLayout wallpaperPreviewContainer) {
    this.rootView = rootView;
    this.backgroundContainer = backgroundContainer;
    this.wallpaper = wallpaper;
    this.wallpaperPreviewContainer = wallpaperPreviewContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPickWallpaperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPickWallpaperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens through the addView below, so
    // bind always receives the inflated root, and parent is dereferenced only when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_pick_wallpaper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPickWallpaperBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The resource ids here are snake_case while the fields are camelCase, so a failure at this
      // lookup names background_container, not backgroundContainer.
      id = R.id.background_container;
      LinearLayout backgroundContainer = ViewBindings.findChildViewById(rootView, id);
      if (backgroundContainer == null) {
        break missingId;
      }

      id = R.id.wallpaper;
      // A view found under this id but not a ChatBackgroundView fails with ClassCastException at
      // this assignment, not with the missing-view error.
      ChatBackgroundView wallpaper = ViewBindings.findChildViewById(rootView, id);
      if (wallpaper == null) {
        break missingId;
      }

      id = R.id.wallpaper_preview_container;
      LinearLayout wallpaperPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (wallpaperPreviewContainer == null) {
        break missingId;
      }

      // With all three found, the root is cast to FrameLayout; any other top view class throws
      // ClassCastException.
      return new FragmentPickWallpaperBinding((FrameLayout) rootView, backgroundContainer, wallpaper,
          wallpaperPreviewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
