/*
 * Binds the fragment_create_group_participants layout, whose root is a ConstraintLayout. The
 * fields are a RecyclerView list, an empty-state block with its image and text, and a search input
 * with its edit field. inflate builds the tree and passes the root to bind, which looks up the six
 * ids in order. bind builds the binding only if all are found; otherwise it throws a
 * NullPointerException naming the first id that found nothing.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import im.actor.sdk.R;

public final class FragmentCreateGroupParticipantsBinding implements ViewBinding {
  /**
   * Exposed through getRoot. bind casts the root to ConstraintLayout, so the layout's top element
   * must be that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView collection;

  @NonNull
  public final LinearLayout empty;

  @NonNull
  public final AppCompatImageView emptyImage;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextInputLayout input;

  @NonNull
  public final TextInputEditText searchField;

  /**
   * Only bind calls this, after checking every view non-null. The two TextInput arguments and the
   * empty-state views are positional, so their order must match the field list.
   */
  private FragmentCreateGroupParticipantsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView collection, @NonNull LinearLayout empty,
      @NonNull AppCompatImageView emptyImage, @NonNull TextView emptyText,
      @NonNull TextInputLayout input, @NonNull TextInputEditText searchField) {
    this.rootView = rootView;
    this.collection = collection;
    this.empty = empty;
    this.emptyImage = emptyImage;
    this.emptyText = emptyText;
    this.input = input;
    this.searchField = searchField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateGroupParticipantsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the root without LayoutParams from its layout_ attributes until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateGroupParticipantsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent does not reach the inflater. The root is inflated against parent for its
    // LayoutParams and then added by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_create_group_participants, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateGroupParticipantsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.collection;
      // The ids collection, empty, empty_image and empty_text are also looked up by
      // FragmentDialogsBinding. Each search is limited to its own root, so the shared ids do not
      // clash.
      RecyclerView collection = ViewBindings.findChildViewById(rootView, id);
      if (collection == null) {
        break missingId;
      }

      id = R.id.empty;
      LinearLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      // The id uses an underscore while the field is camel case, so empty_image in the layout maps
      // to emptyImage here. The same applies to empty_text below.
      id = R.id.empty_image;
      AppCompatImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.input;
      TextInputLayout input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.searchField;
      TextInputEditText searchField = ViewBindings.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes only after all six lookups succeed. A wrong root type
      // therefore surfaces as ClassCastException, not as a missing-view error.
      return new FragmentCreateGroupParticipantsBinding((ConstraintLayout) rootView, collection,
          empty, emptyImage, emptyText, input, searchField);
    }
    // For example, if both input and searchField are absent, the break at input stops the search,
    // so the message names input.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
