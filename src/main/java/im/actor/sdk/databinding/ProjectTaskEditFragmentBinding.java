/*
 * Binds the project task edit screen's layout to typed view references, so callers get every
 * widget in that screen without their own lookups. Callers either inflate the layout resource
 * through one of the inflate overloads or pass an already inflated root to bind. Both paths end in
 * bind, which fetches fifty-six child views by resource id in a fixed order and hands them all to
 * the private constructor. If any id has no matching descendant, bind throws a
 * NullPointerException naming that id instead of returning a partly filled binding. After
 * construction the object only holds final references, so it keeps no other state.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.woxthebox.draglistview.DragListView;

import im.actor.sdk.R;
import im.actor.sdk.util.DecimalEditText;
import im.actor.sdk.util.view.OvalValueView;

/**
 * Instances come only from bind, because the constructor is private; every field is final and set
 * exactly once, so a binding always points at the views of the one root it was built from and is
 * never rebound to another tree.
 */
public final class ProjectTaskEditFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the view passed to bind, cast to
   * ConstraintLayout, so it is the outermost view of the layout rather than one of its children.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView addAttach;

  @NonNull
  public final AppCompatImageView addChecklistItem;

  @NonNull
  public final AppCompatTextView attachCounter;

  @NonNull
  public final LinearLayout attachHeader;

  @NonNull
  public final RecyclerView attachment;

  @NonNull
  public final LinearLayout attachmentContainer;

  /**
   * Unlike the other text inputs, which are AppCompatEditText, this one is declared as
   * DecimalEditText; bind assigns the looked-up view to that type, so the layout must declare this
   * id with that class or a subclass of it.
   */
  @NonNull
  public final DecimalEditText budget;

  @NonNull
  public final LinearLayout budgetContainer;

  @NonNull
  public final AppCompatTextView budgetHint;

  @NonNull
  public final AppCompatTextView checkListPercent;

  @NonNull
  public final AppCompatTextView checkListTitle;

  /**
   * Declared as the DragListView from the draglistview library rather than a RecyclerView, so the
   * layout entry for this id must be that widget for bind to succeed.
   */
  @NonNull
  public final DragListView checklist;

  @NonNull
  public final LinearLayout checklistContainer;

  @NonNull
  public final AppCompatEditText checklistItem;

  @NonNull
  public final RecyclerView collection;

  /**
   * Held as a plain View, so bind accepts whatever view class the layout uses for this id; callers
   * get only the View API on it.
   */
  @NonNull
  public final View collectionDivider;

  @NonNull
  public final AppCompatEditText description;

  /**
   * Declared as OvalValueView, the same type as startDate; both are looked up by their own ids and
   * are not interchangeable even though they share a class.
   */
  @NonNull
  public final OvalValueView dueDate;

  @NonNull
  public final LinearLayout dueDateContainer;

  @NonNull
  public final AppCompatTextView emptyAttach;

  @NonNull
  public final AppCompatTextView emptyDueDate;

  @NonNull
  public final AppCompatTextView emptyMembers;

  @NonNull
  public final AppCompatTextView emptyStartDate;

  @NonNull
  public final AppCompatTextView emptyTag;

  @NonNull
  public final AppCompatEditText estimatedTime;

  @NonNull
  public final LinearLayout estimatedTimeContainer;

  @NonNull
  public final AppCompatTextView estimatedTimeHint;

  @NonNull
  public final LinearLayout listSelectorContainer;

  @NonNull
  public final AppCompatSpinner listSelectorSP;

  /**
   * A NestedScrollView found among the root's descendants; other fields may sit inside it, but the
   * binding keeps a direct reference to each of them, so callers need not walk through this
   * container.
   */
  @NonNull
  public final NestedScrollView mainContainer;

  @NonNull
  public final RecyclerView members;

  @NonNull
  public final LinearLayout membersContainer;

  @NonNull
  public final SeekBar progress;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final AppCompatTextView progressPercent;

  @NonNull
  public final AppCompatTextView progressTitle;

  @NonNull
  public final LinearLayout projectAddChecklistLL;

  @NonNull
  public final AppCompatButton projectStatusBT;

  @NonNull
  public final AppCompatTextView projectTaskDetailsTV;

  @NonNull
  public final AppCompatTextView projectTaskNoTV;

  @NonNull
  public final AppCompatTextView showChat;

  /**
   * A second ConstraintLayout, separate from rootView; bind finds it as a descendant by its own
   * id, so it is never the same object as the value getRoot returns.
   */
  @NonNull
  public final ConstraintLayout showChatBg;

  @NonNull
  public final LinearLayout showChatContainer;

  @NonNull
  public final AppCompatEditText spentTime;

  @NonNull
  public final LinearLayout spentTimeContainer;

  @NonNull
  public final AppCompatTextView spentTimeHint;

  @NonNull
  public final OvalValueView startDate;

  @NonNull
  public final LinearLayout startDateContainer;

  @NonNull
  public final RecyclerView tags;

  @NonNull
  public final LinearLayout tagsContainer;

  @NonNull
  public final LinearLayout tagsNotEmptyContainer;

  @NonNull
  public final AppCompatEditText titleET;

  @NonNull
  public final AppCompatTextView unreadBadge;

  @NonNull
  public final AppCompatEditText weight;

  @NonNull
  public final LinearLayout weightContainer;

  @NonNull
  public final AppCompatTextView weightHint;

  private ProjectTaskEditFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView addAttach, @NonNull AppCompatImageView addChecklistItem,
      @NonNull AppCompatTextView attachCounter, @NonNull LinearLayout attachHeader,
      @NonNull RecyclerView attachment, @NonNull LinearLayout attachmentContainer,
      @NonNull DecimalEditText budget, @NonNull LinearLayout budgetContainer,
      @NonNull AppCompatTextView budgetHint, @NonNull AppCompatTextView checkListPercent,
      @NonNull AppCompatTextView checkListTitle, @NonNull DragListView checklist,
      @NonNull LinearLayout checklistContainer, @NonNull AppCompatEditText checklistItem,
      @NonNull RecyclerView collection, @NonNull View collectionDivider,
      @NonNull AppCompatEditText description, @NonNull OvalValueView dueDate,
      @NonNull LinearLayout dueDateContainer, @NonNull AppCompatTextView emptyAttach,
      @NonNull AppCompatTextView emptyDueDate, @NonNull AppCompatTextView emptyMembers,
      @NonNull AppCompatTextView emptyStartDate, @NonNull AppCompatTextView emptyTag,
      @NonNull AppCompatEditText estimatedTime, @NonNull LinearLayout estimatedTimeContainer,
      @NonNull AppCompatTextView estimatedTimeHint, @NonNull LinearLayout listSelectorContainer,
      @NonNull AppCompatSpinner listSelectorSP, @NonNull NestedScrollView mainContainer,
      @NonNull RecyclerView members, @NonNull LinearLayout membersContainer,
      @NonNull SeekBar progress, @NonNull LinearLayout progressContainer,
      @NonNull AppCompatTextView progressPercent, @NonNull AppCompatTextView progressTitle,
      @NonNull LinearLayout projectAddChecklistLL, @NonNull AppCompatButton projectStatusBT,
      @NonNull AppCompatTextView projectTaskDetailsTV, @NonNull AppCompatTextView projectTaskNoTV,
      @NonNull AppCompatTextView showChat, @NonNull ConstraintLayout showChatBg,
      @NonNull LinearLayout showChatContainer, @NonNull AppCompatEditText spentTime,
      @NonNull LinearLayout spentTimeContainer, @NonNull AppCompatTextView spentTimeHint,
      @NonNull OvalValueView startDate, @NonNull LinearLayout startDateContainer,
      @NonNull RecyclerView tags, @NonNull LinearLayout tagsContainer,
      @NonNull LinearLayout tagsNotEmptyContainer, @NonNull AppCompatEditText titleET,
      @NonNull AppCompatTextView unreadBadge, @NonNull AppCompatEditText weight,
      @NonNull LinearLayout weightContainer, @NonNull AppCompatTextView weightHint) {
    // Plain assignments with no checks or copies; the references point at the live views of the
    // inflated tree, so changes made through a field show on screen.
    this.rootView = rootView;
    this.addAttach = addAttach;
    this.addChecklistItem = addChecklistItem;
    this.attachCounter = attachCounter;
    this.attachHeader = attachHeader;
    this.attachment = attachment;
    this.attachmentContainer = attachmentContainer;
    this.budget = budget;
    this.budgetContainer = budgetContainer;
    this.budgetHint = budgetHint;
    this.checkListPercent = checkListPercent;
    this.checkListTitle = checkListTitle;
    this.checklist = checklist;
    this.checklistContainer = checklistContainer;
    this.checklistItem = checklistItem;
    this.collection = collection;
    this.collectionDivider = collectionDivider;
    this.description = description;
    this.dueDate = dueDate;
    this.dueDateContainer = dueDateContainer;
    this.emptyAttach = emptyAttach;
    this.emptyDueDate = emptyDueDate;
    this.emptyMembers = emptyMembers;
    this.emptyStartDate = emptyStartDate;
    this.emptyTag = emptyTag;
    this.estimatedTime = estimatedTime;
    this.estimatedTimeContainer = estimatedTimeContainer;
    this.estimatedTimeHint = estimatedTimeHint;
    this.listSelectorContainer = listSelectorContainer;
    this.listSelectorSP = listSelectorSP;
    this.mainContainer = mainContainer;
    this.members = members;
    this.membersContainer = membersContainer;
    this.progress = progress;
    this.progressContainer = progressContainer;
    this.progressPercent = progressPercent;
    this.progressTitle = progressTitle;
    this.projectAddChecklistLL = projectAddChecklistLL;
    this.projectStatusBT = projectStatusBT;
    this.projectTaskDetailsTV = projectTaskDetailsTV;
    this.projectTaskNoTV = projectTaskNoTV;
    this.showChat = showChat;
    this.showChatBg = showChatBg;
    this.showChatContainer = showChatContainer;
    this.spentTime = spentTime;
    this.spentTimeContainer = spentTimeContainer;
    this.spentTimeHint = spentTimeHint;
    this.startDate = startDate;
    this.startDateContainer = startDateContainer;
    this.tags = tags;
    this.tagsContainer = tagsContainer;
    this.tagsNotEmptyContainer = tagsNotEmptyContainer;
    this.titleET = titleET;
    this.unreadBadge = unreadBadge;
    this.weight = weight;
    this.weightContainer = weightContainer;
    this.weightHint = weightHint;
  }

  /**
   * Returns the ConstraintLayout stored by the constructor, which is the view a fragment or
   * activity should hand to the framework as its content view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and never attaches, so the root gets no layout params from a parent;
   * it suits cases where the caller adds the view itself later.
   */
  @NonNull
  public static ProjectTaskEditFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is used directly to add the
   * root; with false, parent may be null and is then only passed on to the inflater.
   */
  @NonNull
  public static ProjectTaskEditFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from attaching, so inflate returns the layout's own
    // root and not the parent; a non-null parent still lets the inflater build layout params for
    // that root.
    View root = inflater.inflate(R.layout.project_task_edit_fragment, parent, false);
    // Attaching by hand after inflation gives the same tree as letting the inflater attach, while
    // the root variable still refers to the inflated view that bind expects.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every path through inflate ends here, so a layout that lacks a required id fails with the
    // same exception whether the caller inflated it or bind was called directly.
    return bind(root);
  }

  /**
   * rootView must be the root of this layout, or a view shaped like it: the final cast requires a
   * ConstraintLayout, and every one of the fifty-six ids must resolve among its descendants.
   */
  @NonNull
  public static ProjectTaskEditFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id for the exception.
    int id;
    // The labeled block gives one exit for all failures: a break jumps past the return to the code
    // after the block, so that code runs only when a lookup came back null.
    missingId: {
      // id is set before each lookup so that, at the moment of a break, it still names the view
      // that was just searched for and not the one before it.
      id = R.id.addAttach;
      // ViewBindings.findChildViewById searches the descendants of rootView and returns null when
      // none has the id; its result is cast to the declared type on assignment, so a view of the
      // wrong class fails here with a ClassCastException, not a missing-view error.
      AppCompatImageView addAttach = ViewBindings.findChildViewById(rootView, id);
      // Each check is needed because the constructor takes only non-null views; without it a null
      // would reach a @NonNull field and fail later, far from the lookup.
      if (addAttach == null) {
        break missingId;
      }

      id = R.id.addChecklistItem;
      AppCompatImageView addChecklistItem = ViewBindings.findChildViewById(rootView, id);
      if (addChecklistItem == null) {
        break missingId;
      }

      id = R.id.attachCounter;
      AppCompatTextView attachCounter = ViewBindings.findChildViewById(rootView, id);
      if (attachCounter == null) {
        break missingId;
      }

      id = R.id.attachHeader;
      LinearLayout attachHeader = ViewBindings.findChildViewById(rootView, id);
      if (attachHeader == null) {
        break missingId;
      }

      id = R.id.attachment;
      RecyclerView attachment = ViewBindings.findChildViewById(rootView, id);
      if (attachment == null) {
        break missingId;
      }

      id = R.id.attachmentContainer;
      LinearLayout attachmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentContainer == null) {
        break missingId;
      }

      // Checks run in a fixed alphabetical order of ids, so only the first missing one is
      // reported; for example, if both budget and weight are absent, the exception names budget,
      // because this check comes before weight's.
      id = R.id.budget;
      DecimalEditText budget = ViewBindings.findChildViewById(rootView, id);
      if (budget == null) {
        break missingId;
      }

      id = R.id.budgetContainer;
      LinearLayout budgetContainer = ViewBindings.findChildViewById(rootView, id);
      if (budgetContainer == null) {
        break missingId;
      }

      id = R.id.budgetHint;
      AppCompatTextView budgetHint = ViewBindings.findChildViewById(rootView, id);
      if (budgetHint == null) {
        break missingId;
      }

      id = R.id.checkListPercent;
      AppCompatTextView checkListPercent = ViewBindings.findChildViewById(rootView, id);
      if (checkListPercent == null) {
        break missingId;
      }

      id = R.id.checkListTitle;
      AppCompatTextView checkListTitle = ViewBindings.findChildViewById(rootView, id);
      if (checkListTitle == null) {
        break missingId;
      }

      id = R.id.checklist;
      DragListView checklist = ViewBindings.findChildViewById(rootView, id);
      if (checklist == null) {
        break missingId;
      }

      id = R.id.checklistContainer;
      LinearLayout checklistContainer = ViewBindings.findChildViewById(rootView, id);
      if (checklistContainer == null) {
        break missingId;
      }

      id = R.id.checklistItem;
      AppCompatEditText checklistItem = ViewBindings.findChildViewById(rootView, id);
      if (checklistItem == null) {
        break missingId;
      }

      id = R.id.collection;
      RecyclerView collection = ViewBindings.findChildViewById(rootView, id);
      if (collection == null) {
        break missingId;
      }

      // Typed as View, so any widget class with this id passes this lookup; only its presence is
      // required, not a particular subclass.
      id = R.id.collectionDivider;
      View collectionDivider = ViewBindings.findChildViewById(rootView, id);
      if (collectionDivider == null) {
        break missingId;
      }

      id = R.id.description;
      AppCompatEditText description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.dueDate;
      OvalValueView dueDate = ViewBindings.findChildViewById(rootView, id);
      if (dueDate == null) {
        break missingId;
      }

      id = R.id.dueDateContainer;
      LinearLayout dueDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (dueDateContainer == null) {
        break missingId;
      }

      id = R.id.emptyAttach;
      AppCompatTextView emptyAttach = ViewBindings.findChildViewById(rootView, id);
      if (emptyAttach == null) {
        break missingId;
      }

      id = R.id.emptyDueDate;
      AppCompatTextView emptyDueDate = ViewBindings.findChildViewById(rootView, id);
      if (emptyDueDate == null) {
        break missingId;
      }

      id = R.id.emptyMembers;
      AppCompatTextView emptyMembers = ViewBindings.findChildViewById(rootView, id);
      if (emptyMembers == null) {
        break missingId;
      }

      id = R.id.emptyStartDate;
      AppCompatTextView emptyStartDate = ViewBindings.findChildViewById(rootView, id);
      if (emptyStartDate == null) {
        break missingId;
      }

      id = R.id.emptyTag;
      AppCompatTextView emptyTag = ViewBindings.findChildViewById(rootView, id);
      if (emptyTag == null) {
        break missingId;
      }

      id = R.id.estimatedTime;
      AppCompatEditText estimatedTime = ViewBindings.findChildViewById(rootView, id);
      if (estimatedTime == null) {
        break missingId;
      }

      id = R.id.estimatedTimeContainer;
      LinearLayout estimatedTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (estimatedTimeContainer == null) {
        break missingId;
      }

      id = R.id.estimatedTimeHint;
      AppCompatTextView estimatedTimeHint = ViewBindings.findChildViewById(rootView, id);
      if (estimatedTimeHint == null) {
        break missingId;
      }

      id = R.id.listSelectorContainer;
      LinearLayout listSelectorContainer = ViewBindings.findChildViewById(rootView, id);
      if (listSelectorContainer == null) {
        break missingId;
      }

      id = R.id.listSelectorSP;
      AppCompatSpinner listSelectorSP = ViewBindings.findChildViewById(rootView, id);
      if (listSelectorSP == null) {
        break missingId;
      }

      // The search reaches views at any depth below the root, not just its direct children, so a
      // widget nested inside this scroll container is still found by its own id.
      id = R.id.mainContainer;
      NestedScrollView mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.members;
      RecyclerView members = ViewBindings.findChildViewById(rootView, id);
      if (members == null) {
        break missingId;
      }

      id = R.id.membersContainer;
      LinearLayout membersContainer = ViewBindings.findChildViewById(rootView, id);
      if (membersContainer == null) {
        break missingId;
      }

      id = R.id.progress;
      SeekBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progressPercent;
      AppCompatTextView progressPercent = ViewBindings.findChildViewById(rootView, id);
      if (progressPercent == null) {
        break missingId;
      }

      id = R.id.progressTitle;
      AppCompatTextView progressTitle = ViewBindings.findChildViewById(rootView, id);
      if (progressTitle == null) {
        break missingId;
      }

      id = R.id.projectAddChecklistLL;
      LinearLayout projectAddChecklistLL = ViewBindings.findChildViewById(rootView, id);
      if (projectAddChecklistLL == null) {
        break missingId;
      }

      id = R.id.projectStatusBT;
      AppCompatButton projectStatusBT = ViewBindings.findChildViewById(rootView, id);
      if (projectStatusBT == null) {
        break missingId;
      }

      id = R.id.projectTaskDetailsTV;
      AppCompatTextView projectTaskDetailsTV = ViewBindings.findChildViewById(rootView, id);
      if (projectTaskDetailsTV == null) {
        break missingId;
      }

      id = R.id.projectTaskNoTV;
      AppCompatTextView projectTaskNoTV = ViewBindings.findChildViewById(rootView, id);
      if (projectTaskNoTV == null) {
        break missingId;
      }

      id = R.id.showChat;
      AppCompatTextView showChat = ViewBindings.findChildViewById(rootView, id);
      if (showChat == null) {
        break missingId;
      }

      id = R.id.showChatBg;
      ConstraintLayout showChatBg = ViewBindings.findChildViewById(rootView, id);
      if (showChatBg == null) {
        break missingId;
      }

      id = R.id.showChatContainer;
      LinearLayout showChatContainer = ViewBindings.findChildViewById(rootView, id);
      if (showChatContainer == null) {
        break missingId;
      }

      id = R.id.spentTime;
      AppCompatEditText spentTime = ViewBindings.findChildViewById(rootView, id);
      if (spentTime == null) {
        break missingId;
      }

      id = R.id.spentTimeContainer;
      LinearLayout spentTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (spentTimeContainer == null) {
        break missingId;
      }

      id = R.id.spentTimeHint;
      AppCompatTextView spentTimeHint = ViewBindings.findChildViewById(rootView, id);
      if (spentTimeHint == null) {
        break missingId;
      }

      id = R.id.startDate;
      OvalValueView startDate = ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.startDateContainer;
      LinearLayout startDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (startDateContainer == null) {
        break missingId;
      }

      id = R.id.tags;
      RecyclerView tags = ViewBindings.findChildViewById(rootView, id);
      if (tags == null) {
        break missingId;
      }

      id = R.id.tagsContainer;
      LinearLayout tagsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tagsContainer == null) {
        break missingId;
      }

      id = R.id.tagsNotEmptyContainer;
      LinearLayout tagsNotEmptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (tagsNotEmptyContainer == null) {
        break missingId;
      }

      id = R.id.titleET;
      AppCompatEditText titleET = ViewBindings.findChildViewById(rootView, id);
      if (titleET == null) {
        break missingId;
      }

      id = R.id.unreadBadge;
      AppCompatTextView unreadBadge = ViewBindings.findChildViewById(rootView, id);
      if (unreadBadge == null) {
        break missingId;
      }

      id = R.id.weight;
      AppCompatEditText weight = ViewBindings.findChildViewById(rootView, id);
      if (weight == null) {
        break missingId;
      }

      id = R.id.weightContainer;
      LinearLayout weightContainer = ViewBindings.findChildViewById(rootView, id);
      if (weightContainer == null) {
        break missingId;
      }

      // The last lookup; reaching the line after this check means all fifty-six views were found
      // and the binding can be built.
      id = R.id.weightHint;
      AppCompatTextView weightHint = ViewBindings.findChildViewById(rootView, id);
      if (weightHint == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after every lookup has succeeded, so a root of
      // another class fails with ClassCastException, not the missing-view exception, and only when
      // all ids were found.
      return new ProjectTaskEditFragmentBinding((ConstraintLayout) rootView, addAttach,
          addChecklistItem, attachCounter, attachHeader, attachment, attachmentContainer, budget,
          budgetContainer, budgetHint, checkListPercent, checkListTitle, checklist,
          checklistContainer, checklistItem, collection, collectionDivider, description, dueDate,
          dueDateContainer, emptyAttach, emptyDueDate, emptyMembers, emptyStartDate, emptyTag,
          estimatedTime, estimatedTimeContainer, estimatedTimeHint, listSelectorContainer,
          listSelectorSP, mainContainer, members, membersContainer, progress, progressContainer,
          progressPercent, progressTitle, projectAddChecklistLL, projectStatusBT,
          projectTaskDetailsTV, projectTaskNoTV, showChat, showChatBg, showChatContainer, spentTime,
          spentTimeContainer, spentTimeHint, startDate, startDateContainer, tags, tagsContainer,
          tagsNotEmptyContainer, titleET, unreadBadge, weight, weightContainer, weightHint);
    }
    // Reached only by a break, with id holding the failed lookup's resource id; getResourceName
    // turns it into the package:id/name form, for example one ending in id/weightHint when that
    // view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown, not a layout or resource error, so callers that catch
    // exceptions around inflation must expect this type for a layout missing any of these ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
