/*
 * Binds audio_view_mini, a FrameLayout root with three required children. Their id names
 * (musicActionIV, musicCover, musicProgressBar) are the same as in AudioViewBinding, so both
 * bindings read the same R.id constants but look them up in different layouts. inflate builds the
 * tree and passes its root to bind, which returns a binding only if all three children are found.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.droidkit.progress.CircularView;

import im.actor.sdk.R;

public final class AudioViewMiniBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView musicActionIV;

  @NonNull
  public final AppCompatImageView musicCover;

  @NonNull
  public final CircularView musicProgressBar;

  /**
   * Private; bind is the only caller, so every field is non-null.
   */
  private AudioViewMiniBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView musicActionIV, @NonNull AppCompatImageView musicCover,
      @NonNull CircularView musicProgressBar) {
    this.rootView = rootView;
    this.musicActionIV = musicActionIV;
    this.musicCover = musicCover;
    this.musicProgressBar = musicProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioViewMiniBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and no parent layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioViewMiniBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind gets this layout's root. A true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.audio_view_mini, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioViewMiniBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // The id is assigned first so the error can name this child if the lookup returns null. The
      // order is musicActionIV, then musicCover, then musicProgressBar.
      id = R.id.musicActionIV;
      AppCompatImageView musicActionIV = ViewBindings.findChildViewById(rootView, id);
      if (musicActionIV == null) {
        break missingId;
      }

      id = R.id.musicCover;
      AppCompatImageView musicCover = ViewBindings.findChildViewById(rootView, id);
      if (musicCover == null) {
        break missingId;
      }

      id = R.id.musicProgressBar;
      CircularView musicProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (musicProgressBar == null) {
        break missingId;
      }

      // The cast to FrameLayout runs last, so a wrong root type fails only when all three children
      // were present.
      return new AudioViewMiniBinding((FrameLayout) rootView, musicActionIV, musicCover,
          musicProgressBar);
    }
    // id still holds the value from the failed lookup, which gives a name of the form
    // package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
