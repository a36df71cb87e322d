/*
 * Binds the second-step layout, whose ScrollView root also fills the container field, plus a
 * divider view, a TextInputEditText and a TextInputLayout found by id. inflate builds the tree and
 * passes its root to bind. bind either returns a binding with every field set or throws
 * NullPointerException naming the first id it did not find.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import im.actor.sdk.R;

public final class FragmentSecondStepEnterSerialAndBirthdayBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Refers to the same object as rootView, because bind casts the root itself rather than
   * searching for a child.
   */
  @NonNull
  public final ScrollView container;

  /**
   * Typed as plain View, so a view of any class under that id satisfies the lookup.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final TextInputEditText serialNationalCartEditText;

  @NonNull
  public final TextInputLayout serialNationalCartTextInput;

  private FragmentSecondStepEnterSerialAndBirthdayBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView container, @NonNull View divider1,
      @NonNull TextInputEditText serialNationalCartEditText,
      @NonNull TextInputLayout serialNationalCartTextInput) {
    this.rootView = rootView;
    this.container = container;
    this.divider1 = divider1;
    this.serialNationalCartEditText = serialNationalCartEditText;
    this.serialNationalCartTextInput = serialNationalCartTextInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSecondStepEnterSerialAndBirthdayBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSecondStepEnterSerialAndBirthdayBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only lends layout parameters; a true attachToParent
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_second_step_enter_serial_and_birthday, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSecondStepEnterSerialAndBirthdayBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // No lookup is needed because the container is the root; a non-ScrollView root throws
      // ClassCastException here, before any id is checked.
      ScrollView container = (ScrollView) rootView;

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.serialNationalCartEditText;
      TextInputEditText serialNationalCartEditText = ViewBindings.findChildViewById(rootView, id);
      if (serialNationalCartEditText == null) {
        break missingId;
      }

      id = R.id.serialNationalCartTextInput;
      TextInputLayout serialNationalCartTextInput = ViewBindings.findChildViewById(rootView, id);
      if (serialNationalCartTextInput == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as container, so getRoot() and
      // container return the same ScrollView.
      return new FragmentSecondStepEnterSerialAndBirthdayBinding((ScrollView) rootView, container, divider1,
          serialNationalCartEditText, serialNationalCartTextInput);
    }
    // If only serialNationalCartTextInput is missing, id still equals
    // R.id.serialNationalCartTextInput here, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
