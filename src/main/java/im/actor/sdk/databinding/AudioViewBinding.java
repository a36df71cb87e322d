/*
 * Binds the audio_view layout, whose root is a ConstraintLayout, to eight typed child views. The
 * one-argument inflate delegates with no parent, and the three-argument inflate can also attach
 * the new tree to a parent. Both hand the root to bind, which either returns a complete binding or
 * throws, naming the first absent child. Fields are final and public and are set once by the
 * private constructor.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.droidkit.progress.CircularView;

import im.actor.sdk.R;

public final class AudioViewBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which narrows the return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView musicActionIV;

  @NonNull
  public final AppCompatImageView musicCover;

  @NonNull
  public final TextView musicName;

  @NonNull
  public final CircularView musicProgressBar;

  @NonNull
  public final SeekBar musicSB;

  @NonNull
  public final TextView musicTimer;

  @NonNull
  public final TextView singerName;

  /**
   * A nested ConstraintLayout found by id among the root's children. It is separate from rootView,
   * which is what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout tempLayout;

  /**
   * Only bind calls this, after all eight lookups succeed, so no field is ever null.
   */
  private AudioViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView musicActionIV, @NonNull AppCompatImageView musicCover,
      @NonNull TextView musicName, @NonNull CircularView musicProgressBar,
      @NonNull SeekBar musicSB, @NonNull TextView musicTimer, @NonNull TextView singerName,
      @NonNull ConstraintLayout tempLayout) {
    this.rootView = rootView;
    this.musicActionIV = musicActionIV;
    this.musicCover = musicCover;
    this.musicName = musicName;
    this.musicProgressBar = musicProgressBar;
    this.musicSB = musicSB;
    this.musicTimer = musicTimer;
    this.singerName = singerName;
    this.tempLayout = tempLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no parent-derived layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, because attachToRoot is false. attachToParent=true
    // requires a non-null parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.audio_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioViewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // The id is set before each lookup so that the break leaves the missing child's id behind.
      // Lookups run alphabetically by id; if musicName and singerName were both absent, musicName
      // would be named.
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

      id = R.id.musicName;
      TextView musicName = ViewBindings.findChildViewById(rootView, id);
      if (musicName == null) {
        break missingId;
      }

      id = R.id.musicProgressBar;
      // The found view is cast to CircularView, so a different class under this id throws
      // ClassCastException rather than the missing-view error.
      CircularView musicProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (musicProgressBar == null) {
        break missingId;
      }

      id = R.id.musicSB;
      SeekBar musicSB = ViewBindings.findChildViewById(rootView, id);
      if (musicSB == null) {
        break missingId;
      }

      id = R.id.musicTimer;
      TextView musicTimer = ViewBindings.findChildViewById(rootView, id);
      if (musicTimer == null) {
        break missingId;
      }

      id = R.id.singerName;
      TextView singerName = ViewBindings.findChildViewById(rootView, id);
      if (singerName == null) {
        break missingId;
      }

      id = R.id.tempLayout;
      ConstraintLayout tempLayout = ViewBindings.findChildViewById(rootView, id);
      if (tempLayout == null) {
        break missingId;
      }

      // The root cast happens only after every child is found; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new AudioViewBinding((ConstraintLayout) rootView, musicActionIV, musicCover,
          musicName, musicProgressBar, musicSB, musicTimer, singerName, tempLayout);
    }
    // Reached only by a break, when id names the first child whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
