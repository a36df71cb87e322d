/*
 * Ties the activity_document_picker layout, rooted in a ConstraintLayout, to a content frame, a
 * floating action button and an overlay frame. inflate creates the tree and hands its root to
 * bind, which looks up the three children by ID. The binding is constructed only when all three
 * are present. Otherwise bind throws a NullPointerException carrying the resource name of the
 * first missing ID.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import im.actor.sdk.R;

public final class ActivityDocumentPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up under the ID content_frame, not contentFrame. Code that finds this view by ID must
   * use R.id.content_frame.
   */
  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final FloatingActionButton mediaFilesUploadFAB;

  @NonNull
  public final FrameLayout overlay;

  private ActivityDocumentPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout contentFrame, @NonNull FloatingActionButton mediaFilesUploadFAB,
      @NonNull FrameLayout overlay) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.mediaFilesUploadFAB = mediaFilesUploadFAB;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDocumentPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocumentPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params, and attaching happens below. attachToParent
    // true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.activity_document_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDocumentPickerBinding bind(@NonNull View rootView) {
    int id;
    // If contentFrame and mediaFilesUploadFAB are found but overlay is not, id is set to
    // R.id.overlay. The break goes straight to the throw, so no binding is created.
    missingId: {
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, R.id.content_frame);
      if (contentFrame == null) {
        id = R.id.content_frame;
        break missingId;
      }
      FloatingActionButton mediaFilesUploadFAB = ViewBindings.findChildViewById(rootView, R.id.mediaFilesUploadFAB);
      if (mediaFilesUploadFAB == null) {
        id = R.id.mediaFilesUploadFAB;
        break missingId;
      }
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, R.id.overlay);
      if (overlay == null) {
        id = R.id.overlay;
        break missingId;
      }
      // The cast throws ClassCastException when the layout root is not a ConstraintLayout.
      return new ActivityDocumentPickerBinding((ConstraintLayout) rootView, contentFrame,
          mediaFilesUploadFAB, overlay);
    }
    // Gives a message ending in a name such as id/content_frame rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
