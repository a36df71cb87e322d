/*
 * Binds the finance_chart_item layout: a RelativeLayout root with a TextView, a LinearLayout, an
 * AppCompatImageView, a nested RelativeLayout, a ViewPager2 and a Material TabLayout. inflate
 * hands the inflated tree to bind, which finds all six children by id before the private
 * constructor stores them, so no field of a built instance is null. bind throws if any child is
 * missing, naming the first one it could not find.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import im.actor.sdk.R;

public final class FinanceChartItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView emptyMsg;

  @NonNull
  public final LinearLayout emptyPanel;

  @NonNull
  public final AppCompatImageView financeEmptyImageIV;

  /**
   * A RelativeLayout distinct from the root; the root itself is only reachable through getRoot.
   */
  @NonNull
  public final RelativeLayout financeTabsRL;

  @NonNull
  public final ViewPager2 pager;

  /**
   * Bound from the id tab_layout, the only snake_case id in this layout.
   */
  @NonNull
  public final TabLayout tabLayout;

  /**
   * Only bind calls this, with the arguments in declaration order.
   */
  private FinanceChartItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView emptyMsg,
      @NonNull LinearLayout emptyPanel, @NonNull AppCompatImageView financeEmptyImageIV,
      @NonNull RelativeLayout financeTabsRL, @NonNull ViewPager2 pager,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.emptyMsg = emptyMsg;
    this.emptyPanel = emptyPanel;
    this.financeEmptyImageIV = financeEmptyImageIV;
    this.financeTabsRL = financeTabsRL;
    this.pager = pager;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FinanceChartItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FinanceChartItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false leaves attaching to the addView below; parent only supplies layout params, so
    // attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.finance_chart_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FinanceChartItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which then names it in the error.
    int id;
    // Six lookups in a fixed order; for example, if pager and tab_layout are both absent, the
    // block exits at pager and the message names pager.
    missingId: {
      id = R.id.emptyMsg;
      TextView emptyMsg = ViewBindings.findChildViewById(rootView, id);
      if (emptyMsg == null) {
        break missingId;
      }

      id = R.id.emptyPanel;
      LinearLayout emptyPanel = ViewBindings.findChildViewById(rootView, id);
      if (emptyPanel == null) {
        break missingId;
      }

      id = R.id.financeEmptyImageIV;
      AppCompatImageView financeEmptyImageIV = ViewBindings.findChildViewById(rootView, id);
      if (financeEmptyImageIV == null) {
        break missingId;
      }

      id = R.id.financeTabsRL;
      RelativeLayout financeTabsRL = ViewBindings.findChildViewById(rootView, id);
      if (financeTabsRL == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root of finance_chart_item is a RelativeLayout.
      return new FinanceChartItemBinding((RelativeLayout) rootView, emptyMsg, emptyPanel,
          financeEmptyImageIV, financeTabsRL, pager, tabLayout);
    }
    // id always comes from one of the R.id lookups above, so getResourceName resolves it to a name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
