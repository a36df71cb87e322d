/*
 * Turns the adapter_dialog_time_track layout into a holder of nineteen looked-up child views plus
 * the root. inflate creates the view tree and forwards its root to bind. bind runs a fixed
 * sequence of ID lookups and casts the root to BubbleContainer, and only after every lookup
 * succeeds does it call the private constructor. A failed lookup aborts the whole binding with a
 * NullPointerException carrying the resource name of the first ID not found, so callers never
 * receive a partly filled binding.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.quote.QuoteView;
import im.actor.sdk.controllers.conversation.view.BubbleContainer;

/**
 * Holds references only. It keeps no other state, and nothing in it changes after construction.
 */
public final class AdapterDialogTimeTrackBinding implements ViewBinding {
  @NonNull
  private final BubbleContainer rootView;

  @NonNull
  public final FlexboxLayout badgeContainerFBL;

  @NonNull
  public final AppCompatImageView dashLine1;

  @NonNull
  public final AppCompatImageView dashLine2;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView descriptionTextView;

  /**
   * Typed as plain View, so any widget carrying the divider ID satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView entranceTextView;

  @NonNull
  public final TextView exitTextView;

  /**
   * A LinearLayout in this layout, while the text binding types the same ID as ConstraintLayout.
   * If the layout's view has another type, bind throws ClassCastException at the assignment.
   */
  @NonNull
  public final LinearLayout flBubble;

  @NonNull
  public final AppCompatImageView forwardLine;

  @NonNull
  public final TextView forwardTv;

  /**
   * Refers to the root, the same instance getRoot returns, not to a child view.
   */
  @NonNull
  public final BubbleContainer mainContainer;

  @NonNull
  public final TextView miscellaneousTextView;

  @NonNull
  public final AppCompatImageView netTimeTrackIcon;

  @NonNull
  public final TextView netTimeTrackText;

  @NonNull
  public final QuoteView quote;

  @NonNull
  public final TextView reaction;

  @NonNull
  public final AppCompatImageView stateIcon;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView timeTrackTextView;

  private AdapterDialogTimeTrackBinding(@NonNull BubbleContainer rootView,
      @NonNull FlexboxLayout badgeContainerFBL, @NonNull AppCompatImageView dashLine1,
      @NonNull AppCompatImageView dashLine2, @NonNull TextView dateTextView,
      @NonNull TextView descriptionTextView, @NonNull View divider,
      @NonNull TextView entranceTextView, @NonNull TextView exitTextView,
      @NonNull LinearLayout flBubble, @NonNull AppCompatImageView forwardLine,
      @NonNull TextView forwardTv, @NonNull BubbleContainer mainContainer,
      @NonNull TextView miscellaneousTextView, @NonNull AppCompatImageView netTimeTrackIcon,
      @NonNull TextView netTimeTrackText, @NonNull QuoteView quote, @NonNull TextView reaction,
      @NonNull AppCompatImageView stateIcon, @NonNull TextView time,
      @NonNull TextView timeTrackTextView) {
    this.rootView = rootView;
    this.badgeContainerFBL = badgeContainerFBL;
    this.dashLine1 = dashLine1;
    this.dashLine2 = dashLine2;
    this.dateTextView = dateTextView;
    this.descriptionTextView = descriptionTextView;
    this.divider = divider;
    this.entranceTextView = entranceTextView;
    this.exitTextView = exitTextView;
    this.flBubble = flBubble;
    this.forwardLine = forwardLine;
    this.forwardTv = forwardTv;
    this.mainContainer = mainContainer;
    this.miscellaneousTextView = miscellaneousTextView;
    this.netTimeTrackIcon = netTimeTrackIcon;
    this.netTimeTrackText = netTimeTrackText;
    this.quote = quote;
    this.reaction = reaction;
    this.stateIcon = stateIcon;
    this.time = time;
    this.timeTrackTextView = timeTrackTextView;
  }

  @Override
  @NonNull
  public BubbleContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterDialogTimeTrackBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment; the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterDialogTimeTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument stops the inflater from attaching; parent only shapes the root's layout
    // params.
    View root = inflater.inflate(R.layout.adapter_dialog_time_track, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here with NullPointerException, before any
      // view is bound.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterDialogTimeTrackBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes id first, then breaks on null, so the throw always sees the failing ID.
    // For example, if dateTextView and quote were both absent, the break happens at dateTextView,
    // id still holds R.id.dateTextView, that name appears in the message, and quote is never
    // looked up.
    missingId: {
      id = R.id.badgeContainerFBL;
      FlexboxLayout badgeContainerFBL = ViewBindings.findChildViewById(rootView, id);
      if (badgeContainerFBL == null) {
        break missingId;
      }

      id = R.id.dashLine1;
      AppCompatImageView dashLine1 = ViewBindings.findChildViewById(rootView, id);
      if (dashLine1 == null) {
        break missingId;
      }

      id = R.id.dashLine2;
      AppCompatImageView dashLine2 = ViewBindings.findChildViewById(rootView, id);
      if (dashLine2 == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.entranceTextView;
      TextView entranceTextView = ViewBindings.findChildViewById(rootView, id);
      if (entranceTextView == null) {
        break missingId;
      }

      id = R.id.exitTextView;
      TextView exitTextView = ViewBindings.findChildViewById(rootView, id);
      if (exitTextView == null) {
        break missingId;
      }

      id = R.id.fl_bubble;
      LinearLayout flBubble = ViewBindings.findChildViewById(rootView, id);
      if (flBubble == null) {
        break missingId;
      }

      id = R.id.forwardLine;
      AppCompatImageView forwardLine = ViewBindings.findChildViewById(rootView, id);
      if (forwardLine == null) {
        break missingId;
      }

      id = R.id.forwardTv;
      TextView forwardTv = ViewBindings.findChildViewById(rootView, id);
      if (forwardTv == null) {
        break missingId;
      }

      // Sits between forwardTv and miscellaneousTextView in the order. A wrong root type therefore
      // throws ClassCastException only after the first eleven lookups have passed.
      BubbleContainer mainContainer = (BubbleContainer) rootView;

      id = R.id.miscellaneousTextView;
      TextView miscellaneousTextView = ViewBindings.findChildViewById(rootView, id);
      if (miscellaneousTextView == null) {
        break missingId;
      }

      id = R.id.net_time_track_icon;
      AppCompatImageView netTimeTrackIcon = ViewBindings.findChildViewById(rootView, id);
      if (netTimeTrackIcon == null) {
        break missingId;
      }

      id = R.id.net_time_track_text;
      TextView netTimeTrackText = ViewBindings.findChildViewById(rootView, id);
      if (netTimeTrackText == null) {
        break missingId;
      }

      id = R.id.quote;
      QuoteView quote = ViewBindings.findChildViewById(rootView, id);
      if (quote == null) {
        break missingId;
      }

      id = R.id.reaction;
      TextView reaction = ViewBindings.findChildViewById(rootView, id);
      if (reaction == null) {
        break missingId;
      }

      id = R.id.stateIcon;
      AppCompatImageView stateIcon = ViewBindings.findChildViewById(rootView, id);
      if (stateIcon == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.timeTrackTextView;
      TextView timeTrackTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTrackTextView == null) {
        break missingId;
      }

      // Runs only when all nineteen lookups succeeded. The cast here repeats the one above, so
      // rootView and mainContainer end up as the same object.
      return new AdapterDialogTimeTrackBinding((BubbleContainer) rootView, badgeContainerFBL,
          dashLine1, dashLine2, dateTextView, descriptionTextView, divider, entranceTextView,
          exitTextView, flBubble, forwardLine, forwardTv, mainContainer, miscellaneousTextView,
          netTimeTrackIcon, netTimeTrackText, quote, reaction, stateIcon, time, timeTrackTextView);
    }
    // Only a break reaches this line. The exception type is NullPointerException even though the
    // cause is a missing view in the inflated layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
