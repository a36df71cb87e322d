/*
 * Binds the fragment_custom_browser layout, whose root is a ConstraintLayout, to a ProgressBar and
 * a NestedWebView. inflate creates the tree and calls bind, which looks up the progress bar first
 * and then the web view. Only when both exist does bind call the private constructor; otherwise it
 * throws a NullPointerException naming the first missing id.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;
import im.actor.sdk.controllers.browser.NestedWebView;

public final class FragmentCustomBrowserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar customBrowserProgressbarPB;

  /**
   * Declared as NestedWebView, so bind's assignment fails with ClassCastException if the layout
   * places a plain WebView under this id.
   */
  @NonNull
  public final NestedWebView customBrowserWebViewWV;

  private FragmentCustomBrowserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar customBrowserProgressbarPB,
      @NonNull NestedWebView customBrowserWebViewWV) {
    this.rootView = rootView;
    this.customBrowserProgressbarPB = customBrowserProgressbarPB;
    this.customBrowserWebViewWV = customBrowserWebViewWV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to derive LayoutParams, and attaching is done by addView below. This
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_custom_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomBrowserBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.customBrowserProgressbarPB;
      // The progress bar is searched first, so a layout missing both views is reported as missing
      // customBrowserProgressbarPB.
      ProgressBar customBrowserProgressbarPB = ViewBindings.findChildViewById(rootView, id);
      if (customBrowserProgressbarPB == null) {
        break missingId;
      }

      id = R.id.customBrowserWebViewWV;
      NestedWebView customBrowserWebViewWV = ViewBindings.findChildViewById(rootView, id);
      if (customBrowserWebViewWV == null) {
        break missingId;
      }

      // Both lookups have succeeded by this point. The cast then requires the root to be a
      // ConstraintLayout, and a different root class throws ClassCastException here.
      return new FragmentCustomBrowserBinding((ConstraintLayout) rootView,
          customBrowserProgressbarPB, customBrowserWebViewWV);
    }
    // id still holds the value set just before the failed lookup, so the message names exactly the
    // view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
