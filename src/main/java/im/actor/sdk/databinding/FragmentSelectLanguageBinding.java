/*
 * Binds the language-selection layout: a LinearLayout root, two AppCompatImageViews, a nested
 * LinearLayout, an AppCompatSpinner and a MaterialButton, each found by id. The one-argument
 * inflate delegates to the three-argument form, which inflates, optionally attaches, and calls
 * bind. bind can also be used alone on a root inflated elsewhere. Because bind throws on the first
 * missing id, every public field of a returned binding is non-null. The private constructor sets
 * each view reference once in a final field.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import im.actor.sdk.R;

public final class FragmentSelectLanguageBinding implements ViewBinding {
  /**
   * Returned by getRoot; selectLanguageLogoParentLL is a separate LinearLayout found by id, not
   * this root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView selectLanguageFragmentAppLogoIM;

  @NonNull
  public final AppCompatImageView selectLanguageFragmentBackgroundLogoIM;

  @NonNull
  public final LinearLayout selectLanguageLogoParentLL;

  /**
   * If the view under this id is of another class, the assignment in bind fails with
   * ClassCastException rather than with the missing-view error.
   */
  @NonNull
  public final AppCompatSpinner selectLanguagesChooserSP;

  @NonNull
  public final MaterialButton selectLanguagesContinueBTN;

  private FragmentSelectLanguageBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView selectLanguageFragmentAppLogoIM,
      @NonNull AppCompatImageView selectLanguageFragmentBackgroundLogoIM,
      @NonNull LinearLayout selectLanguageLogoParentLL,
      @NonNull AppCompatSpinner selectLanguagesChooserSP,
      @NonNull MaterialButton selectLanguagesContinueBTN) {
    this.rootView = rootView;
    this.selectLanguageFragmentAppLogoIM = selectLanguageFragmentAppLogoIM;
    this.selectLanguageFragmentBackgroundLogoIM = selectLanguageFragmentBackgroundLogoIM;
    this.selectLanguageLogoParentLL = selectLanguageLogoParentLL;
    this.selectLanguagesChooserSP = selectLanguagesChooserSP;
    this.selectLanguagesContinueBTN = selectLanguagesContinueBTN;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the returned root is detached and has no layout
    // parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent never reaches the inflater; attaching is done by addView, so parent must be
    // non-null when the flag is true.
    View root = inflater.inflate(R.layout.fragment_select_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectLanguageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The five lookups run in declaration order; the first null breaks out with id left at that
    // lookup's value and skips the rest.
    missingId: {
      id = R.id.selectLanguageFragmentAppLogoIM;
      AppCompatImageView selectLanguageFragmentAppLogoIM = ViewBindings.findChildViewById(rootView, id);
      if (selectLanguageFragmentAppLogoIM == null) {
        break missingId;
      }

      id = R.id.selectLanguageFragmentBackgroundLogoIM;
      AppCompatImageView selectLanguageFragmentBackgroundLogoIM = ViewBindings.findChildViewById(rootView, id);
      if (selectLanguageFragmentBackgroundLogoIM == null) {
        break missingId;
      }

      id = R.id.selectLanguageLogoParentLL;
      // Found below the root, so a nested LinearLayout must exist under this id even though the
      // root is itself a LinearLayout.
      LinearLayout selectLanguageLogoParentLL = ViewBindings.findChildViewById(rootView, id);
      if (selectLanguageLogoParentLL == null) {
        break missingId;
      }

      id = R.id.selectLanguagesChooserSP;
      AppCompatSpinner selectLanguagesChooserSP = ViewBindings.findChildViewById(rootView, id);
      if (selectLanguagesChooserSP == null) {
        break missingId;
      }

      id = R.id.selectLanguagesContinueBTN;
      MaterialButton selectLanguagesContinueBTN = ViewBindings.findChildViewById(rootView, id);
      if (selectLanguagesContinueBTN == null) {
        break missingId;
      }

      // All five views are non-null here; the cast throws ClassCastException if the layout's top
      // view is not a LinearLayout.
      return new FragmentSelectLanguageBinding((LinearLayout) rootView,
          selectLanguageFragmentAppLogoIM, selectLanguageFragmentBackgroundLogoIM,
          selectLanguageLogoParentLL, selectLanguagesChooserSP, selectLanguagesContinueBTN);
    }
    // getResourceName turns the integer id into its name text; for example, a missing spinner
    // yields a message that names selectLanguagesChooserSP.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
