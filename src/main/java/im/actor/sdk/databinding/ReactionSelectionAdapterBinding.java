/*
 * Binds the reaction_selection_adapter layout, whose root is a LinearLayoutCompat, to a
 * SwitchMaterial field and a text field. inflate builds the tree and hands its root to bind. bind
 * looks up both children in order and throws on the first one missing; only full success reaches
 * the private constructor.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import im.actor.sdk.R;

public final class ReactionSelectionAdapterBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final SwitchMaterial reactionSelectionSwitch;

  @NonNull
  public final AppCompatTextView reactionTV;

  private ReactionSelectionAdapterBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull SwitchMaterial reactionSelectionSwitch, @NonNull AppCompatTextView reactionTV) {
    this.rootView = rootView;
    this.reactionSelectionSwitch = reactionSelectionSwitch;
    this.reactionTV = reactionTV;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ReactionSelectionAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReactionSelectionAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the new root rather than parent.
    // Attaching, when requested, is done separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.reaction_selection_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReactionSelectionAdapterBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block leaves id holding the ID that failed, so the message names the missing
    // view.
    missingId: {
      id = R.id.reactionSelectionSwitch;
      SwitchMaterial reactionSelectionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (reactionSelectionSwitch == null) {
        break missingId;
      }

      id = R.id.reactionTV;
      AppCompatTextView reactionTV = ViewBindings.findChildViewById(rootView, id);
      if (reactionTV == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayoutCompat.
      return new ReactionSelectionAdapterBinding((LinearLayoutCompat) rootView,
          reactionSelectionSwitch, reactionTV);
    }
    // This is reached only by a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
