/*
 * Binds the date separator layout, adapter_dialog_date, to typed references. inflate builds the
 * tree and passes it to bind, which requires a single child, dateTV, and a BubbleContainer root
 * that it exposes both as getRoot and as mainContainer.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.view.BubbleContainer;

public final class AdapterDialogDateBinding implements ViewBinding {
  @NonNull
  private final BubbleContainer rootView;

  @NonNull
  public final AppCompatTextView dateTV;

  @NonNull
  public final BubbleContainer mainContainer;

  /**
   * mainContainer and rootView receive the same root object.
   */
  private AdapterDialogDateBinding(@NonNull BubbleContainer rootView,
      @NonNull AppCompatTextView dateTV, @NonNull BubbleContainer mainContainer) {
    this.rootView = rootView;
    this.dateTV = dateTV;
    this.mainContainer = mainContainer;
  }

  @Override
  @NonNull
  public BubbleContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterDialogDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false, then adds the root by hand only when attachToParent is true;
   * that path needs a non-null parent.
   */
  @NonNull
  public static AdapterDialogDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_dialog_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterDialogDateBinding bind(@NonNull View rootView) {
    // With a single required child no labeled block is needed, so a missing dateTV throws right
    // away with its resource name.
    AppCompatTextView dateTV = ViewBindings.findChildViewById(rootView, R.id.dateTV);
    if (dateTV == null) {
      String missingId = rootView.getResources().getResourceName(R.id.dateTV);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // A cast rather than a lookup, so a root of another type fails with a ClassCastException.
    BubbleContainer mainContainer = (BubbleContainer) rootView;

    return new AdapterDialogDateBinding((BubbleContainer) rootView, dateTV, mainContainer);
  }
}
