/*
 * Holds typed references to the tag item layout's root LinearLayout and to its check box, card and
 * title views, so callers can reach them without repeated lookups. An instance comes from one of
 * the inflate methods, which inflate R.layout.adapter_tag_item and hand the result to bind, or
 * from calling bind directly on a view already inflated from that layout. bind confirms that every
 * required child exists before the private constructor stores it, so each public field is non-null
 * once an instance exists.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;

import im.actor.sdk.R;

public final class AdapterTagItemBinding implements ViewBinding {
  /**
   * getRoot returns this view, and bind casts the root to it, so the layout's top-level view must
   * be a LinearLayout or binding fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCheckBox tagCheckedBoxCB;

  @NonNull
  public final MaterialCardView tagMainContainerCV;

  @NonNull
  public final AppCompatTextView tagTitleTV;

  private AdapterTagItemBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCheckBox tagCheckedBoxCB, @NonNull MaterialCardView tagMainContainerCV,
      @NonNull AppCompatTextView tagTitleTV) {
    this.rootView = rootView;
    this.tagCheckedBoxCB = tagCheckedBoxCB;
    this.tagMainContainerCV = tagMainContainerCV;
    this.tagTitleTV = tagTitleTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no parent from which to build layout params for the root, so
   * whoever adds getRoot() to a container must supply them.
   */
  @NonNull
  public static AdapterTagItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so the root receives layout params that suit it, and
   * attaching is a separate addView call; passing true with a null parent ends in a
   * NullPointerException at addView.
   */
  @NonNull
  public static AdapterTagItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_tag_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterTagItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run in field order and stop at the first absent view: if both the card and the title
    // are missing, id still holds R.id.tagMainContainerCV, and only that name is reported.
    missingId: {
      id = R.id.tagCheckedBoxCB;
      MaterialCheckBox tagCheckedBoxCB = ViewBindings.findChildViewById(rootView, id);
      if (tagCheckedBoxCB == null) {
        break missingId;
      }

      id = R.id.tagMainContainerCV;
      MaterialCardView tagMainContainerCV = ViewBindings.findChildViewById(rootView, id);
      if (tagMainContainerCV == null) {
        break missingId;
      }

      id = R.id.tagTitleTV;
      AppCompatTextView tagTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (tagTitleTV == null) {
        break missingId;
      }

      return new AdapterTagItemBinding((LinearLayout) rootView, tagCheckedBoxCB,
          tagMainContainerCV, tagTitleTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
