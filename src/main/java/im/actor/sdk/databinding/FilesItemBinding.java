/*
 * Binds the files_item layout: a LinearLayout root holding the project's own FileView and a
 * CheckBox. inflate loads the layout and hands the tree to bind, which finds both children by id
 * before the private constructor stores them, so neither field is null on a built instance.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;
import im.actor.sdk.view.FileView;

public final class FilesItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FileView fileFV;

  @NonNull
  public final CheckBox fileSelectCB;

  private FilesItemBinding(@NonNull LinearLayout rootView, @NonNull FileView fileFV,
      @NonNull CheckBox fileSelectCB) {
    this.rootView = rootView;
    this.fileFV = fileFV;
    this.fileSelectCB = fileSelectCB;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilesItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; parent, if given, only shapes the layout params,
    // and addView attaches the view afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.files_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilesItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which then names it in the error.
    int id;
    // fileFV is looked up first, so when both children are missing the error names fileFV.
    missingId: {
      id = R.id.fileFV;
      FileView fileFV = ViewBindings.findChildViewById(rootView, id);
      if (fileFV == null) {
        break missingId;
      }

      id = R.id.fileSelectCB;
      CheckBox fileSelectCB = ViewBindings.findChildViewById(rootView, id);
      if (fileSelectCB == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of files_item is not a LinearLayout.
      return new FilesItemBinding((LinearLayout) rootView, fileFV, fileSelectCB);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
