/*
 * Wraps a layout whose root is a LinearLayout and exposes only that root, with no child views
 * bound.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import im.actor.sdk.R;

@SuppressWarnings("NullableProblems")
public final class RedBinding implements ViewBinding {
  private final LinearLayout rootView;

  private RedBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static RedBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.red, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RedBinding bind(View rootView) {
    // Nothing is searched, so a null root is the only lookup failure, reported with the parameter
    // name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any other type throws ClassCastException.
    return new RedBinding((LinearLayout) rootView);
  }
}
