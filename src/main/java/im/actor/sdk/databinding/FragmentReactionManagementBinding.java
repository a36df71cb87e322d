/*
 * Binds the reaction-management layout to its LinearLayout root and five child views found by id.
 * Both inflate overloads end in bind. bind either returns a binding with every field set or
 * throws, naming the first view it could not find, so a caller never gets a binding with a null
 * field. The constructor is private, so instances come only from these static methods.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class FragmentReactionManagementBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton AllReactionRadioRB;

  @NonNull
  public final RadioButton NoneReactionRadioRB;

  @NonNull
  public final RecyclerView ReactionRV;

  @NonNull
  public final RadioGroup ReactionTypeRG;

  @NonNull
  public final RadioButton SomeReactionRadioRB;

  private FragmentReactionManagementBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton AllReactionRadioRB, @NonNull RadioButton NoneReactionRadioRB,
      @NonNull RecyclerView ReactionRV, @NonNull RadioGroup ReactionTypeRG,
      @NonNull RadioButton SomeReactionRadioRB) {
    this.rootView = rootView;
    this.AllReactionRadioRB = AllReactionRadioRB;
    this.NoneReactionRadioRB = NoneReactionRadioRB;
    this.ReactionRV = ReactionRV;
    this.ReactionTypeRG = ReactionTypeRG;
    this.SomeReactionRadioRB = SomeReactionRadioRB;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReactionManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout parameters from a container and
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReactionManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters;
    // attaching happens through addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_reaction_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReactionManagementBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path; reaching the
    // return at its end means all five views were found.
    missingId: {
      id = R.id.AllReactionRadioRB;
      RadioButton AllReactionRadioRB = ViewBindings.findChildViewById(rootView, id);
      if (AllReactionRadioRB == null) {
        break missingId;
      }

      id = R.id.NoneReactionRadioRB;
      RadioButton NoneReactionRadioRB = ViewBindings.findChildViewById(rootView, id);
      if (NoneReactionRadioRB == null) {
        break missingId;
      }

      id = R.id.ReactionRV;
      RecyclerView ReactionRV = ViewBindings.findChildViewById(rootView, id);
      if (ReactionRV == null) {
        break missingId;
      }

      id = R.id.ReactionTypeRG;
      RadioGroup ReactionTypeRG = ViewBindings.findChildViewById(rootView, id);
      if (ReactionTypeRG == null) {
        break missingId;
      }

      id = R.id.SomeReactionRadioRB;
      RadioButton SomeReactionRadioRB = ViewBindings.findChildViewById(rootView, id);
      if (SomeReactionRadioRB == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout; any other type raises
      // ClassCastException here.
      return new FragmentReactionManagementBinding((LinearLayout) rootView, AllReactionRadioRB,
          NoneReactionRadioRB, ReactionRV, ReactionTypeRG, SomeReactionRadioRB);
    }
    // id still holds the id of the first lookup that returned null; if ReactionRV is absent, the
    // first two lookups succeed and the message carries the resource name of R.id.ReactionRV.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
