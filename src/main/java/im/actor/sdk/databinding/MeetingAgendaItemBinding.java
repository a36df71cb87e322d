/*
 * Binds the meeting_agenda_item layout, whose root is a MaterialCardView holding a content layout,
 * title, description and duration labels, a pending icon and a flexbox of members. inflate builds
 * the tree and passes it to bind. bind resolves the six children by ID in a fixed order and
 * returns the binding only if all are present, otherwise it throws with the first missing ID's
 * name. The root card appears twice: as the private rootView and as the public
 * meetingAgendaMainContainerCV.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.card.MaterialCardView;

import im.actor.sdk.R;

public final class MeetingAgendaItemBinding implements ViewBinding {
  /**
   * Returned by getRoot with its MaterialCardView type, so callers can use card features without
   * casting.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ConstraintLayout meetingAgendaContentLL;

  @NonNull
  public final AppCompatTextView meetingAgendaDescriptionTV;

  @NonNull
  public final AppCompatTextView meetingAgendaDurationTV;

  /**
   * Not a child: bind stores the root card here, so this field and getRoot() refer to the same
   * view.
   */
  @NonNull
  public final MaterialCardView meetingAgendaMainContainerCV;

  /**
   * A FlexboxLayout container; bind only checks that it exists and adds no children to it.
   */
  @NonNull
  public final FlexboxLayout meetingAgendaMembersFBL;

  @NonNull
  public final AppCompatImageView meetingAgendaPendingIV;

  @NonNull
  public final AppCompatTextView meetingAgendaTitleTV;

  /**
   * Only bind calls this, passing the same card as both rootView and meetingAgendaMainContainerCV.
   */
  private MeetingAgendaItemBinding(@NonNull MaterialCardView rootView,
      @NonNull ConstraintLayout meetingAgendaContentLL,
      @NonNull AppCompatTextView meetingAgendaDescriptionTV,
      @NonNull AppCompatTextView meetingAgendaDurationTV,
      @NonNull MaterialCardView meetingAgendaMainContainerCV,
      @NonNull FlexboxLayout meetingAgendaMembersFBL,
      @NonNull AppCompatImageView meetingAgendaPendingIV,
      @NonNull AppCompatTextView meetingAgendaTitleTV) {
    this.rootView = rootView;
    this.meetingAgendaContentLL = meetingAgendaContentLL;
    this.meetingAgendaDescriptionTV = meetingAgendaDescriptionTV;
    this.meetingAgendaDurationTV = meetingAgendaDurationTV;
    this.meetingAgendaMainContainerCV = meetingAgendaMainContainerCV;
    this.meetingAgendaMembersFBL = meetingAgendaMembersFBL;
    this.meetingAgendaPendingIV = meetingAgendaPendingIV;
    this.meetingAgendaTitleTV = meetingAgendaTitleTV;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingAgendaItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the card root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingAgendaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. Attaching is done by addView, so attachToParent true
    // with a null parent throws.
    View root = inflater.inflate(R.layout.meeting_agenda_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingAgendaItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      id = R.id.meetingAgendaContentLL;
      // The declared ConstraintLayout type decides the cast; a view of another type under this ID
      // throws ClassCastException.
      ConstraintLayout meetingAgendaContentLL = ViewBindings.findChildViewById(rootView, id);
      if (meetingAgendaContentLL == null) {
        break missingId;
      }

      id = R.id.meetingAgendaDescriptionTV;
      AppCompatTextView meetingAgendaDescriptionTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingAgendaDescriptionTV == null) {
        break missingId;
      }

      id = R.id.meetingAgendaDurationTV;
      AppCompatTextView meetingAgendaDurationTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingAgendaDurationTV == null) {
        break missingId;
      }

      // Cast from the root rather than looked up, and id is left unchanged. A root that is not a
      // MaterialCardView throws ClassCastException here, but only after the first three lookups
      // succeed.
      MaterialCardView meetingAgendaMainContainerCV = (MaterialCardView) rootView;

      id = R.id.meetingAgendaMembersFBL;
      FlexboxLayout meetingAgendaMembersFBL = ViewBindings.findChildViewById(rootView, id);
      if (meetingAgendaMembersFBL == null) {
        break missingId;
      }

      id = R.id.meetingAgendaPendingIV;
      AppCompatImageView meetingAgendaPendingIV = ViewBindings.findChildViewById(rootView, id);
      if (meetingAgendaPendingIV == null) {
        break missingId;
      }

      id = R.id.meetingAgendaTitleTV;
      AppCompatTextView meetingAgendaTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (meetingAgendaTitleTV == null) {
        break missingId;
      }

      // Casts the root a second time; the result is the same reference held in
      // meetingAgendaMainContainerCV.
      return new MeetingAgendaItemBinding((MaterialCardView) rootView, meetingAgendaContentLL,
          meetingAgendaDescriptionTV, meetingAgendaDurationTV, meetingAgendaMainContainerCV,
          meetingAgendaMembersFBL, meetingAgendaPendingIV, meetingAgendaTitleTV);
    }
    // Only a break reaches here. For example, if the title is absent, id is
    // R.id.meetingAgendaTitleTV and its package:type/entry name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
