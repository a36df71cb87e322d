/*
 * Binds the finance_chart_in_out layout, whose only view is a PieChart from MPAndroidChart; the
 * root and financePC are the same object.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.PieChart;

import im.actor.sdk.R;

public final class FinanceChartInOutBinding implements ViewBinding {
  @NonNull
  private final PieChart rootView;

  @NonNull
  public final PieChart financePC;

  private FinanceChartInOutBinding(@NonNull PieChart rootView, @NonNull PieChart financePC) {
    this.rootView = rootView;
    this.financePC = financePC;
  }

  @Override
  @NonNull
  public PieChart getRoot() {
    return rootView;
  }

  @NonNull
  public static FinanceChartInOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FinanceChartInOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; addView does the attaching, so attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.finance_chart_in_out, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FinanceChartInOutBinding bind(@NonNull View rootView) {
    // No child lookup can fail here, so a null rootView is the only case bind rejects explicitly;
    // the cast below still throws ClassCastException for a root that is not a PieChart.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    PieChart financePC = (PieChart) rootView;

    return new FinanceChartInOutBinding((PieChart) rootView, financePC);
  }
}
