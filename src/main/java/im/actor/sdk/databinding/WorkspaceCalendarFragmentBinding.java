/*
 * Holds typed references to the child views of the workspace_calendar_fragment layout so callers
 * can reach them without repeated id lookups. Both inflate overloads end in bind, which looks up
 * each required child beneath the given root and only then calls the private constructor, so an
 * instance exists only once every view has been found. The first id that cannot be found stops the
 * lookups and raises a NullPointerException naming that resource. All fields are final and set
 * once, so a binding stays tied to the single view tree it was built from.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import im.actor.core.modules.workspace.calendar.view.CalendarLayout;
import im.actor.core.modules.workspace.calendar.view.CalendarView;
import im.actor.sdk.R;

/**
 * Implementing ViewBinding lets code that only knows the interface reach the layout's top view
 * through getRoot.
 */
public final class WorkspaceCalendarFragmentBinding implements ViewBinding {

    /**
     * Kept private and exposed through getRoot; bind casts the inflated root to RelativeLayout, so
     * the layout's top element must be one or bind fails with a ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final MaterialCardView calendarCurrentDateDescLL;

    @NonNull
    public final TextView calendarCurrentDateTV;

    @NonNull
    public final AppCompatTextView calendarDayOccasionDescTV;

    @NonNull
    public final AppCompatTextView calendarDayTitleTV;

    @NonNull
    public final AppCompatImageView calendarGoToTodayIV;

    @NonNull
    public final AppCompatImageView calendarGoToYearIV;

    @NonNull
    public final RecyclerView calendarItemListRV;

    @NonNull
    public final NestedScrollView calendarItemsNestedSV;

    /**
     * CalendarLayout and CalendarView are the calendar module's own view classes; the view
     * carrying each id in the XML must be of that class, or the assignment in bind fails with a
     * ClassCastException.
     */
    @NonNull
    public final CalendarLayout calendarLayoutCL;

    @NonNull
    public final LinearLayout calendarLoadDataEmptyContainerLL;

    @NonNull
    public final AppCompatImageView calendarLoadDataEmptyImageIV;

    @NonNull
    public final AppCompatTextView calendarLoadDataEmptyTV;

    @NonNull
    public final ProgressBar calendarLoadDataPB;

    @NonNull
    public final ProgressBar calendarLoadOccasionsPB;

    @NonNull
    public final Space calendarLoadOccasionsSP;

    @NonNull
    public final CalendarView calendarView;

    @NonNull
    public final FrameLayout workspaceCalendarAddAlarmFR;

    @NonNull
    public final FloatingActionButton workspaceCalendarFabFB;

    /**
     * Private so that bind is the only way to build an instance, and bind passes arguments only
     * after checking that each one is non-null.
     */
    private WorkspaceCalendarFragmentBinding(@NonNull RelativeLayout rootView,
            @NonNull MaterialCardView calendarCurrentDateDescLL,
            @NonNull TextView calendarCurrentDateTV,
            @NonNull AppCompatTextView calendarDayOccasionDescTV,
            @NonNull AppCompatTextView calendarDayTitleTV,
            @NonNull AppCompatImageView calendarGoToTodayIV,
            @NonNull AppCompatImageView calendarGoToYearIV,
            @NonNull RecyclerView calendarItemListRV,
            @NonNull NestedScrollView calendarItemsNestedSV,
            @NonNull CalendarLayout calendarLayoutCL,
            @NonNull LinearLayout calendarLoadDataEmptyContainerLL,
            @NonNull AppCompatImageView calendarLoadDataEmptyImageIV,
            @NonNull AppCompatTextView calendarLoadDataEmptyTV,
            @NonNull ProgressBar calendarLoadDataPB,
            @NonNull ProgressBar calendarLoadOccasionsPB,
            @NonNull Space calendarLoadOccasionsSP, @NonNull CalendarView calendarView,
            @NonNull FrameLayout workspaceCalendarAddAlarmFR,
            @NonNull FloatingActionButton workspaceCalendarFabFB) {
        this.rootView = rootView;
        this.calendarCurrentDateDescLL = calendarCurrentDateDescLL;
        this.calendarCurrentDateTV = calendarCurrentDateTV;
        this.calendarDayOccasionDescTV = calendarDayOccasionDescTV;
        this.calendarDayTitleTV = calendarDayTitleTV;
        this.calendarGoToTodayIV = calendarGoToTodayIV;
        this.calendarGoToYearIV = calendarGoToYearIV;
        this.calendarItemListRV = calendarItemListRV;
        this.calendarItemsNestedSV = calendarItemsNestedSV;
        this.calendarLayoutCL = calendarLayoutCL;
        this.calendarLoadDataEmptyContainerLL = calendarLoadDataEmptyContainerLL;
        this.calendarLoadDataEmptyImageIV = calendarLoadDataEmptyImageIV;
        this.calendarLoadDataEmptyTV = calendarLoadDataEmptyTV;
        this.calendarLoadDataPB = calendarLoadDataPB;
        this.calendarLoadOccasionsPB = calendarLoadOccasionsPB;
        this.calendarLoadOccasionsSP = calendarLoadOccasionsSP;
        this.calendarView = calendarView;
        this.workspaceCalendarAddAlarmFR = workspaceCalendarAddAlarmFR;
        this.workspaceCalendarFabFB = workspaceCalendarFabFB;
    }

    /**
     * Returns the same root view that was passed to bind, not a copy.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WorkspaceCalendarFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has nothing to resolve the root's layout_ attributes
        // against, so the returned root carries no layout params until it is added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WorkspaceCalendarFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach: when attaching, it returns the parent instead
        // of the inflated root, and bind needs the root itself. The parent is still passed so the
        // root gets layout params that match that parent.
        View root = inflater.inflate(R.layout.workspace_calendar_fragment, parent, false);
        // Calling with attachToParent true requires a non-null parent, since it is used directly
        // here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WorkspaceCalendarFragmentBinding bind(@NonNull View rootView) {
        // The id of the view being looked up is kept so a missing one can be reported.
        int id;
        // Labeled block: any failed lookup breaks out past the return to the error code below,
        // while full success returns from inside the block. The id variable then still holds the
        // id that failed.
        missingId: {
            id = R.id.calendarCurrentDateDescLL;
            // findChildViewById searches the root's descendants and yields null when no view
            // carries the id; the result is cast to the declared type.
            MaterialCardView calendarCurrentDateDescLL = ViewBindings.findChildViewById(rootView, id);
            if (calendarCurrentDateDescLL == null) {
                break missingId;
            }

            // Lookups run in a fixed order, so when several views are absent only the first one in
            // this sequence is reported.
            id = R.id.calendarCurrentDateTV;
            TextView calendarCurrentDateTV = ViewBindings.findChildViewById(rootView, id);
            if (calendarCurrentDateTV == null) {
                break missingId;
            }

            id = R.id.calendarDayOccasionDescTV;
            AppCompatTextView calendarDayOccasionDescTV = ViewBindings.findChildViewById(rootView, id);
            if (calendarDayOccasionDescTV == null) {
                break missingId;
            }

            id = R.id.calendarDayTitleTV;
            AppCompatTextView calendarDayTitleTV = ViewBindings.findChildViewById(rootView, id);
            if (calendarDayTitleTV == null) {
                break missingId;
            }

            id = R.id.calendarGoToTodayIV;
            AppCompatImageView calendarGoToTodayIV = ViewBindings.findChildViewById(rootView, id);
            if (calendarGoToTodayIV == null) {
                break missingId;
            }

            id = R.id.calendarGoToYearIV;
            AppCompatImageView calendarGoToYearIV = ViewBindings.findChildViewById(rootView, id);
            if (calendarGoToYearIV == null) {
                break missingId;
            }

            id = R.id.calendarItemListRV;
            RecyclerView calendarItemListRV = ViewBindings.findChildViewById(rootView, id);
            if (calendarItemListRV == null) {
                break missingId;
            }

            id = R.id.calendarItemsNestedSV;
            NestedScrollView calendarItemsNestedSV = ViewBindings.findChildViewById(rootView, id);
            if (calendarItemsNestedSV == null) {
                break missingId;
            }

            id = R.id.calendarLayoutCL;
            CalendarLayout calendarLayoutCL = ViewBindings.findChildViewById(rootView, id);
            if (calendarLayoutCL == null) {
                break missingId;
            }

            id = R.id.calendarLoadDataEmptyContainerLL;
            LinearLayout calendarLoadDataEmptyContainerLL = ViewBindings.findChildViewById(rootView, id);
            if (calendarLoadDataEmptyContainerLL == null) {
                break missingId;
            }

            id = R.id.calendarLoadDataEmptyImageIV;
            AppCompatImageView calendarLoadDataEmptyImageIV = ViewBindings.findChildViewById(rootView, id);
            if (calendarLoadDataEmptyImageIV == null) {
                break missingId;
            }

            id = R.id.calendarLoadDataEmptyTV;
            AppCompatTextView calendarLoadDataEmptyTV = ViewBindings.findChildViewById(rootView, id);
            if (calendarLoadDataEmptyTV == null) {
                break missingId;
            }

            id = R.id.calendarLoadDataPB;
            ProgressBar calendarLoadDataPB = ViewBindings.findChildViewById(rootView, id);
            if (calendarLoadDataPB == null) {
                break missingId;
            }

            id = R.id.calendarLoadOccasionsPB;
            ProgressBar calendarLoadOccasionsPB = ViewBindings.findChildViewById(rootView, id);
            if (calendarLoadOccasionsPB == null) {
                break missingId;
            }

            id = R.id.calendarLoadOccasionsSP;
            Space calendarLoadOccasionsSP = ViewBindings.findChildViewById(rootView, id);
            if (calendarLoadOccasionsSP == null) {
                break missingId;
            }

            id = R.id.calendarView;
            CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
            if (calendarView == null) {
                break missingId;
            }

            id = R.id.workspaceCalendarAddAlarmFR;
            FrameLayout workspaceCalendarAddAlarmFR = ViewBindings.findChildViewById(rootView, id);
            if (workspaceCalendarAddAlarmFR == null) {
                break missingId;
            }

            id = R.id.workspaceCalendarFabFB;
            FloatingActionButton workspaceCalendarFabFB = ViewBindings.findChildViewById(rootView, id);
            if (workspaceCalendarFabFB == null) {
                break missingId;
            }

            // Reached only when all lookups above succeeded, so no constructor argument is null.
            return new WorkspaceCalendarFragmentBinding((RelativeLayout) rootView,
                    calendarCurrentDateDescLL, calendarCurrentDateTV, calendarDayOccasionDescTV,
                    calendarDayTitleTV, calendarGoToTodayIV, calendarGoToYearIV,
                    calendarItemListRV, calendarItemsNestedSV, calendarLayoutCL,
                    calendarLoadDataEmptyContainerLL, calendarLoadDataEmptyImageIV,
                    calendarLoadDataEmptyTV, calendarLoadDataPB, calendarLoadOccasionsPB,
                    calendarLoadOccasionsSP, calendarView, workspaceCalendarAddAlarmFR,
                    workspaceCalendarFabFB);
        }
        // getResourceName turns the numeric id into its resource name, in the form
        // package:id/name, for example ending in id/calendarView when that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception is thrown straight from bind or inflate, so a layout that lacks a required
        // view fails when it is created rather than on first use of the field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
