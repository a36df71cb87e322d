/*
 * Binds the wallet management layout, a ConstraintLayout root holding one required RecyclerView,
 * to typed references. inflate hands the new root to bind, which finds the list by id and throws
 * with its resource name if the list is absent.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class WalletManagementFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The single required child; bind fails if no view with this id exists below the root.
   */
  @NonNull
  public final RecyclerView walletManagementAccountsRV;

  private WalletManagementFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView walletManagementAccountsRV) {
    this.rootView = rootView;
    this.walletManagementAccountsRV = walletManagementAccountsRV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WalletManagementFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalletManagementFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent only when attachToParent is true, which then requires parent to
    // be non-null.
    View root = inflater.inflate(R.layout.wallet_management_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletManagementFragmentBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the failure message can name the missing view.
    int id;
    // With a single lookup, breaking out always reports walletManagementAccountsRV.
    missingId: {
      id = R.id.walletManagementAccountsRV;
      RecyclerView walletManagementAccountsRV = ViewBindings.findChildViewById(rootView, id);
      if (walletManagementAccountsRV == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new WalletManagementFragmentBinding((ConstraintLayout) rootView,
          walletManagementAccountsRV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
