/*
 * Binds the audio_player_head layout. It either inflates that layout or takes a root that is
 * already inflated, finds twelve children by id, and keeps them in final public fields next to the
 * FrameLayout root. Both inflate overloads end in bind, and bind is the only caller of the private
 * constructor, so an instance exists only when every child was found and the root cast to
 * FrameLayout succeeded. Nothing is cached or shared between instances; each call builds a fresh
 * object over the views it was given.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class AudioPlayerHeadBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot. Its return type is FrameLayout rather than
   * View, so callers can use it as a FrameLayout without a cast.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field holds the child whose R.id has the same name. The fields are final and set
   * once by the constructor, so they point at the same views for the whole life of the binding.
   */
  @NonNull
  public final TextView audioPlayerFragmentDurationSecondTV;

  @NonNull
  public final AppCompatImageView audioPlayerFragmentImageIV;

  @NonNull
  public final AppCompatImageView audioPlayerFragmentMenuMoreIV;

  @NonNull
  public final TextView audioPlayerFragmentMusicNameTV;

  @NonNull
  public final TextView audioPlayerFragmentMusicSingerTV;

  @NonNull
  public final AppCompatImageView audioPlayerFragmentNextIV;

  @NonNull
  public final TextView audioPlayerFragmentNowSecondTV;

  @NonNull
  public final AppCompatImageView audioPlayerFragmentPlayIV;

  @NonNull
  public final AppCompatImageView audioPlayerFragmentPreviousIV;

  @NonNull
  public final SeekBar audioPlayerFragmentProgressSB;

  @NonNull
  public final AppCompatImageView audioPlayerFragmentRepeatIV;

  @NonNull
  public final AppCompatImageView audioPlayerFragmentShuffleIV;

  private AudioPlayerHeadBinding(@NonNull FrameLayout rootView,
      @NonNull TextView audioPlayerFragmentDurationSecondTV,
      @NonNull AppCompatImageView audioPlayerFragmentImageIV,
      @NonNull AppCompatImageView audioPlayerFragmentMenuMoreIV,
      @NonNull TextView audioPlayerFragmentMusicNameTV,
      @NonNull TextView audioPlayerFragmentMusicSingerTV,
      @NonNull AppCompatImageView audioPlayerFragmentNextIV,
      @NonNull TextView audioPlayerFragmentNowSecondTV,
      @NonNull AppCompatImageView audioPlayerFragmentPlayIV,
      @NonNull AppCompatImageView audioPlayerFragmentPreviousIV,
      @NonNull SeekBar audioPlayerFragmentProgressSB,
      @NonNull AppCompatImageView audioPlayerFragmentRepeatIV,
      @NonNull AppCompatImageView audioPlayerFragmentShuffleIV) {
    this.rootView = rootView;
    this.audioPlayerFragmentDurationSecondTV = audioPlayerFragmentDurationSecondTV;
    this.audioPlayerFragmentImageIV = audioPlayerFragmentImageIV;
    this.audioPlayerFragmentMenuMoreIV = audioPlayerFragmentMenuMoreIV;
    this.audioPlayerFragmentMusicNameTV = audioPlayerFragmentMusicNameTV;
    this.audioPlayerFragmentMusicSingerTV = audioPlayerFragmentMusicSingerTV;
    this.audioPlayerFragmentNextIV = audioPlayerFragmentNextIV;
    this.audioPlayerFragmentNowSecondTV = audioPlayerFragmentNowSecondTV;
    this.audioPlayerFragmentPlayIV = audioPlayerFragmentPlayIV;
    this.audioPlayerFragmentPreviousIV = audioPlayerFragmentPreviousIV;
    this.audioPlayerFragmentProgressSB = audioPlayerFragmentProgressSB;
    this.audioPlayerFragmentRepeatIV = audioPlayerFragmentRepeatIV;
    this.audioPlayerFragmentShuffleIV = audioPlayerFragmentShuffleIV;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioPlayerHeadBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not attached
    // anywhere. The caller must add it to a hierarchy if that is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioPlayerHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root from its
    // layout_ attributes. attachToRoot is always false here, which makes inflate return the
    // layout's own root rather than the parent, and bind needs that root.
    View root = inflater.inflate(R.layout.audio_player_head, parent, false);
    // When attachToParent is true, the parent must be non-null, because addView is called on it
    // directly. When it is false, a null parent is accepted.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioPlayerHeadBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // The id is stored before each lookup so that, after a break, it still names the view that
      // was not found. Moving the assignment below the null check would make the error report the
      // previous child instead.
      id = R.id.audioPlayerFragmentDurationSecondTV;
      // The lookup searches among rootView's children, not rootView itself. The result is cast to
      // the variable's type, so a view that has this id but is of another class throws
      // ClassCastException instead of breaking out.
      TextView audioPlayerFragmentDurationSecondTV = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerFragmentDurationSecondTV == null) {
        break missingId;
      }

      id = R.id.audioPlayerFragmentImageIV;
      AppCompatImageView audioPlayerFragmentImageIV = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerFragmentImageIV == null) {
        break missingId;
      }

      id = R.id.audioPlayerFragmentMenuMoreIV;
      AppCompatImageView audioPlayerFragmentMenuMoreIV = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerFragmentMenuMoreIV == null) {
        break missingId;
      }

      id = R.id.audioPlayerFragmentMusicNameTV;
      TextView audioPlayerFragmentMusicNameTV = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerFragmentMusicNameTV == null) {
        break missingId;
      }

      id = R.id.audioPlayerFragmentMusicSingerTV;
      TextView audioPlayerFragmentMusicSingerTV = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerFragmentMusicSingerTV == null) {
        break missingId;
      }

      // Children are checked in alphabetical order of their ids, not in layout order. For example,
      // if both NextIV and PlayIV were absent, NextIV is checked first, and it alone is named in
      // the error.
      id = R.id.audioPlayerFragmentNextIV;
      AppCompatImageView audioPlayerFragmentNextIV = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerFragmentNextIV == null) {
        break missingId;
      }

      id = R.id.audioPlayerFragmentNowSecondTV;
      TextView audioPlayerFragmentNowSecondTV = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerFragmentNowSecondTV == null) {
        break missingId;
      }

      id = R.id.audioPlayerFragmentPlayIV;
      AppCompatImageView audioPlayerFragmentPlayIV = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerFragmentPlayIV == null) {
        break missingId;
      }

      id = R.id.audioPlayerFragmentPreviousIV;
      AppCompatImageView audioPlayerFragmentPreviousIV = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerFragmentPreviousIV == null) {
        break missingId;
      }

      id = R.id.audioPlayerFragmentProgressSB;
      SeekBar audioPlayerFragmentProgressSB = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerFragmentProgressSB == null) {
        break missingId;
      }

      id = R.id.audioPlayerFragmentRepeatIV;
      AppCompatImageView audioPlayerFragmentRepeatIV = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerFragmentRepeatIV == null) {
        break missingId;
      }

      id = R.id.audioPlayerFragmentShuffleIV;
      AppCompatImageView audioPlayerFragmentShuffleIV = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerFragmentShuffleIV == null) {
        break missingId;
      }

      // The root is cast only after all twelve children were found. A root that is not a
      // FrameLayout therefore fails here with ClassCastException, while a missing child would
      // already have thrown NullPointerException.
      return new AudioPlayerHeadBinding((FrameLayout) rootView, audioPlayerFragmentDurationSecondTV,
          audioPlayerFragmentImageIV, audioPlayerFragmentMenuMoreIV, audioPlayerFragmentMusicNameTV,
          audioPlayerFragmentMusicSingerTV, audioPlayerFragmentNextIV, audioPlayerFragmentNowSecondTV,
          audioPlayerFragmentPlayIV, audioPlayerFragmentPreviousIV, audioPlayerFragmentProgressSB,
          audioPlayerFragmentRepeatIV, audioPlayerFragmentShuffleIV);
    }
    // Reached only through a break, when id holds the missing child's id. getResourceName turns
    // that id into the package:type/entry form; if only the last lookup failed, the name ends in
    // id/audioPlayerFragmentShuffleIV.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
