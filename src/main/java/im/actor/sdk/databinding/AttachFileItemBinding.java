/*
 * Wraps the attach_file_item layout in a typed holder with one field per child: a constraint
 * layout holding a check box, a frame, an image and two text views. inflate builds the tree and
 * passes it to bind. bind resolves the five children by id in a fixed order and constructs the
 * holder only when all are found.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class AttachFileItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox fileCB;

  @NonNull
  public final FrameLayout fileFL;

  @NonNull
  public final AppCompatImageView fileIV;

  @NonNull
  public final TextView fileNameTV;

  @NonNull
  public final TextView fileSizeTV;

  private AttachFileItemBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox fileCB,
      @NonNull FrameLayout fileFL, @NonNull AppCompatImageView fileIV, @NonNull TextView fileNameTV,
      @NonNull TextView fileSizeTV) {
    this.rootView = rootView;
    this.fileCB = fileCB;
    this.fileFL = fileFL;
    this.fileIV = fileIV;
    this.fileNameTV = fileNameTV;
    this.fileSizeTV = fileSizeTV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachFileItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachFileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.attach_file_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachFileItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id set to
    // the first child that was not found. The check box is tried first, so a layout missing both
    // it and fileFL reports fileCB.
    missingId: {
      id = R.id.fileCB;
      CheckBox fileCB = ViewBindings.findChildViewById(rootView, id);
      if (fileCB == null) {
        break missingId;
      }

      id = R.id.fileFL;
      FrameLayout fileFL = ViewBindings.findChildViewById(rootView, id);
      if (fileFL == null) {
        break missingId;
      }

      id = R.id.fileIV;
      AppCompatImageView fileIV = ViewBindings.findChildViewById(rootView, id);
      if (fileIV == null) {
        break missingId;
      }

      id = R.id.fileNameTV;
      TextView fileNameTV = ViewBindings.findChildViewById(rootView, id);
      if (fileNameTV == null) {
        break missingId;
      }

      id = R.id.fileSizeTV;
      TextView fileSizeTV = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeTV == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a view with another root type throws
      // ClassCastException even when every child exists.
      return new AttachFileItemBinding((ConstraintLayout) rootView, fileCB, fileFL, fileIV,
          fileNameTV, fileSizeTV);
    }
    // Reached only through a break above; getResourceName maps the int id to its readable resource
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
