/*
 * Binds the fragment_create_group_name layout, whose root is a KeyboardLayout, to eleven typed
 * fields. These cover a scroll container, avatar, emoji, hint texts, an organ selector and its
 * container, an avatar button, the title input and its layout, and a type selector. inflate builds
 * the tree and passes its root to bind, which runs the eleven lookups in declaration order. It
 * stops at the first id with no matching view and throws a NullPointerException carrying that id's
 * resource name. Only a full set of found views reaches the private constructor, so every public
 * field of a binding is non-null.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.KeyboardLayout;
import im.actor.sdk.view.avatar.AvatarView;

public final class FragmentCreateGroupNameBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the supplied root to KeyboardLayout, so the binding only works
   * on a tree whose top view is that class.
   */
  @NonNull
  private final KeyboardLayout rootView;

  @NonNull
  public final ScrollView container;

  @NonNull
  public final AvatarView createGroupAvatarAV;

  @NonNull
  public final AppCompatImageView createGroupEmojiIV;

  @NonNull
  public final TextView createGroupHintTV;

  @NonNull
  public final TextView createGroupNetworkOrganHintTV;

  @NonNull
  public final LinearLayout createGroupOrganContainerLL;

  @NonNull
  public final AppCompatSpinner createGroupOrganSelectorSP;

  @NonNull
  public final MaterialButton createGroupPickAvatarIB;

  @NonNull
  public final TextInputEditText createGroupTitleTIET;

  @NonNull
  public final TextInputLayout createGroupTitleTIL;

  @NonNull
  public final Spinner createGroupTypeSelectorSP;

  /**
   * Every argument is positional, and several share a type: two TextViews, and the
   * AppCompatSpinner and Spinner pair. Swapping neighbours would compile but wire the wrong widget
   * to a field.
   */
  private FragmentCreateGroupNameBinding(@NonNull KeyboardLayout rootView,
      @NonNull ScrollView container, @NonNull AvatarView createGroupAvatarAV,
      @NonNull AppCompatImageView createGroupEmojiIV, @NonNull TextView createGroupHintTV,
      @NonNull TextView createGroupNetworkOrganHintTV,
      @NonNull LinearLayout createGroupOrganContainerLL,
      @NonNull AppCompatSpinner createGroupOrganSelectorSP,
      @NonNull MaterialButton createGroupPickAvatarIB,
      @NonNull TextInputEditText createGroupTitleTIET, @NonNull TextInputLayout createGroupTitleTIL,
      @NonNull Spinner createGroupTypeSelectorSP) {
    this.rootView = rootView;
    this.container = container;
    this.createGroupAvatarAV = createGroupAvatarAV;
    this.createGroupEmojiIV = createGroupEmojiIV;
    this.createGroupHintTV = createGroupHintTV;
    this.createGroupNetworkOrganHintTV = createGroupNetworkOrganHintTV;
    this.createGroupOrganContainerLL = createGroupOrganContainerLL;
    this.createGroupOrganSelectorSP = createGroupOrganSelectorSP;
    this.createGroupPickAvatarIB = createGroupPickAvatarIB;
    this.createGroupTitleTIET = createGroupTitleTIET;
    this.createGroupTitleTIL = createGroupTitleTIL;
    this.createGroupTypeSelectorSP = createGroupTypeSelectorSP;
  }

  @Override
  @NonNull
  public KeyboardLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateGroupNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes yield no LayoutParams. The caller must
    // supply them when adding the root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateGroupNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build matching LayoutParams, and attaching
    // happens through addView below. A true attachToParent with a null parent throws a
    // NullPointerException at that call.
    View root = inflater.inflate(R.layout.fragment_create_group_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateGroupNameBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.container;
      // Lookups search descendants at any depth, not just direct children, so views nested inside
      // this container are found from the root as well.
      ScrollView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.createGroupAvatarAV;
      AvatarView createGroupAvatarAV = ViewBindings.findChildViewById(rootView, id);
      if (createGroupAvatarAV == null) {
        break missingId;
      }

      id = R.id.createGroupEmojiIV;
      AppCompatImageView createGroupEmojiIV = ViewBindings.findChildViewById(rootView, id);
      if (createGroupEmojiIV == null) {
        break missingId;
      }

      id = R.id.createGroupHintTV;
      TextView createGroupHintTV = ViewBindings.findChildViewById(rootView, id);
      if (createGroupHintTV == null) {
        break missingId;
      }

      id = R.id.createGroupNetworkOrganHintTV;
      TextView createGroupNetworkOrganHintTV = ViewBindings.findChildViewById(rootView, id);
      if (createGroupNetworkOrganHintTV == null) {
        break missingId;
      }

      id = R.id.createGroupOrganContainerLL;
      LinearLayout createGroupOrganContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (createGroupOrganContainerLL == null) {
        break missingId;
      }

      // The declared type here is AppCompatSpinner, narrower than the plain Spinner used for the
      // type selector below. A plain Spinner under this id fails the cast, while the type selector
      // accepts either.
      id = R.id.createGroupOrganSelectorSP;
      AppCompatSpinner createGroupOrganSelectorSP = ViewBindings.findChildViewById(rootView, id);
      if (createGroupOrganSelectorSP == null) {
        break missingId;
      }

      id = R.id.createGroupPickAvatarIB;
      MaterialButton createGroupPickAvatarIB = ViewBindings.findChildViewById(rootView, id);
      if (createGroupPickAvatarIB == null) {
        break missingId;
      }

      // The edit text and its TextInputLayout are looked up separately from the root, so finding
      // the layout does not depend on finding the text field first. A nesting change in the layout
      // does not affect either lookup as long as both stay under the root.
      id = R.id.createGroupTitleTIET;
      TextInputEditText createGroupTitleTIET = ViewBindings.findChildViewById(rootView, id);
      if (createGroupTitleTIET == null) {
        break missingId;
      }

      id = R.id.createGroupTitleTIL;
      TextInputLayout createGroupTitleTIL = ViewBindings.findChildViewById(rootView, id);
      if (createGroupTitleTIL == null) {
        break missingId;
      }

      id = R.id.createGroupTypeSelectorSP;
      Spinner createGroupTypeSelectorSP = ViewBindings.findChildViewById(rootView, id);
      if (createGroupTypeSelectorSP == null) {
        break missingId;
      }

      // All eleven views have been found by this point. The root is cast last, so a wrong root
      // type is reported only after every child lookup succeeds.
      return new FragmentCreateGroupNameBinding((KeyboardLayout) rootView, container,
          createGroupAvatarAV, createGroupEmojiIV, createGroupHintTV,
          createGroupNetworkOrganHintTV, createGroupOrganContainerLL, createGroupOrganSelectorSP,
          createGroupPickAvatarIB, createGroupTitleTIET, createGroupTitleTIL,
          createGroupTypeSelectorSP);
    }
    // id holds the first failed id in lookup order. If container is missing, none of the other ten
    // are searched, and the message names only container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
