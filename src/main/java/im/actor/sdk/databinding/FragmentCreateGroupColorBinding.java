/*
 * Binds the fragment_create_group_color layout, whose root is a ScrollView, to a ColorPalette and
 * a LinearLayout field. inflate creates the tree and calls bind, which looks up color and then
 * ll_color. It builds the binding only if both are present; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;
import im.actor.sdk.util.colors.picker.ColorPalette;

public final class FragmentCreateGroupColorBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ColorPalette color;

  @NonNull
  public final LinearLayout llColor;

  private FragmentCreateGroupColorBinding(@NonNull ScrollView rootView,
      @NonNull ColorPalette color, @NonNull LinearLayout llColor) {
    this.rootView = rootView;
    this.color = color;
    this.llColor = llColor;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateGroupColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateGroupColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the inflater can make fitting LayoutParams, while attaching is left to
    // addView below. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_create_group_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateGroupColorBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.color;
      ColorPalette color = ViewBindings.findChildViewById(rootView, id);
      if (color == null) {
        break missingId;
      }

      // The id is ll_color with an underscore, but the field is llColor. A search for the field
      // name will not find the layout id.
      id = R.id.ll_color;
      LinearLayout llColor = ViewBindings.findChildViewById(rootView, id);
      if (llColor == null) {
        break missingId;
      }

      // Reached only after both lookups succeed. The cast then requires the root to be a
      // ScrollView, and any other root throws ClassCastException.
      return new FragmentCreateGroupColorBinding((ScrollView) rootView, color, llColor);
    }
    // If color is missing, ll_color is never searched, so the message names only color even when
    // both are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
