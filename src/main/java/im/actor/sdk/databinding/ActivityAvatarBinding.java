/*
 * Ties the activity_avatar layout to typed fields. inflate builds the view tree and passes its
 * root to bind, which looks up avatar, noPhoto and uploadProgress by ID, in that order. If any of
 * them is absent, bind throws a NullPointerException naming the first missing ID, so a returned
 * binding never has a null field.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.droidkit.progress.IndeterminateView;
import com.github.chrisbanes.photoview.PhotoView;

import im.actor.sdk.R;

public final class ActivityAvatarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PhotoView avatar;

  @NonNull
  public final TextView noPhoto;

  @NonNull
  public final IndeterminateView uploadProgress;

  private ActivityAvatarBinding(@NonNull FrameLayout rootView, @NonNull PhotoView avatar,
      @NonNull TextView noPhoto, @NonNull IndeterminateView uploadProgress) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.noPhoto = noPhoto;
    this.uploadProgress = uploadProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means parent is used only to build layout params for the root, and addView
    // below does the attaching. attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAvatarBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup records its ID and breaks out of this block, skipping the constructor.
    // For example, if avatar is found but noPhoto is not, id holds R.id.noPhoto and uploadProgress
    // is never looked up.
    missingId: {
      PhotoView avatar = ViewBindings.findChildViewById(rootView, R.id.avatar);
      if (avatar == null) {
        id = R.id.avatar;
        break missingId;
      }
      TextView noPhoto = ViewBindings.findChildViewById(rootView, R.id.noPhoto);
      if (noPhoto == null) {
        id = R.id.noPhoto;
        break missingId;
      }
      IndeterminateView uploadProgress = ViewBindings.findChildViewById(rootView, R.id.uploadProgress);
      if (uploadProgress == null) {
        id = R.id.uploadProgress;
        break missingId;
      }
      return new ActivityAvatarBinding((FrameLayout) rootView, avatar, noPhoto, uploadProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
