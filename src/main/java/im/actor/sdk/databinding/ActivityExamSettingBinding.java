/*
 * Ties the activity_exam_setting layout, rooted in a ConstraintLayout, to an app bar, a content
 * frame and a top toolbar. inflate builds the views and hands the root to bind, which finds the
 * three children by ID in that order. All three must exist, or bind throws a NullPointerException
 * naming the first missing one, so every field of a returned binding is set.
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import im.actor.sdk.R;

public final class ActivityExamSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final MaterialToolbar topToolbar;

  private ActivityExamSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull FrameLayout content,
      @NonNull MaterialToolbar topToolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.content = content;
    this.topToolbar = topToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExamSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExamSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for the root's layout params, and attaching is manual. attachToParent
    // true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_exam_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExamSettingBinding bind(@NonNull View rootView) {
    int id;
    // If appBarLayout is missing, id becomes R.id.appBarLayout and neither content nor topToolbar
    // is looked up. If only topToolbar is missing, the first two lookups succeed and the message
    // names topToolbar.
    missingId: {
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, R.id.appBarLayout);
      if (appBarLayout == null) {
        id = R.id.appBarLayout;
        break missingId;
      }
      FrameLayout content = ViewBindings.findChildViewById(rootView, R.id.content);
      if (content == null) {
        id = R.id.content;
        break missingId;
      }
      MaterialToolbar topToolbar = ViewBindings.findChildViewById(rootView, R.id.topToolbar);
      if (topToolbar == null) {
        id = R.id.topToolbar;
        break missingId;
      }
      // The ConstraintLayout cast fails with ClassCastException when the layout root is another
      // view type.
      return new ActivityExamSettingBinding((ConstraintLayout) rootView, appBarLayout, content,
          topToolbar);
    }
    // Resolves the numeric ID to a name such as package:id/content so the message identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
