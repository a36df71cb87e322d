/*
 * Wraps the attachbox layout in a typed holder that exposes four views under a frame root: a plain
 * cancelField view, the menu_bg relative layout, a pager and a tab layout. bind resolves these
 * four ids in order beneath the root. It either builds the holder or throws naming the first id it
 * could not find.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import im.actor.sdk.R;
import im.actor.sdk.view.ViewPager;

public final class AttachboxBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View cancelField;

  @NonNull
  public final RelativeLayout menuBg;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TabLayout tabLayout;

  private AttachboxBinding(@NonNull FrameLayout rootView, @NonNull View cancelField,
      @NonNull RelativeLayout menuBg, @NonNull ViewPager pager, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.cancelField = cancelField;
    this.menuBg = menuBg;
    this.pager = pager;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.attachbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachboxBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // cancelField is typed as View, so any widget carrying this id satisfies the lookup.
      id = R.id.cancelField;
      View cancelField = ViewBindings.findChildViewById(rootView, id);
      if (cancelField == null) {
        break missingId;
      }

      // The field names differ from the snake_case ids menu_bg and tab_layout, and the exception
      // message uses the id names, not the field names.
      id = R.id.menu_bg;
      RelativeLayout menuBg = ViewBindings.findChildViewById(rootView, id);
      if (menuBg == null) {
        break missingId;
      }

      id = R.id.pager;
      // The pager must be the project's own ViewPager class. The generic lookup casts at this
      // assignment, so another type with this id throws ClassCastException.
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      return new AttachboxBinding((FrameLayout) rootView, cancelField, menuBg, pager, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
