package im.actor.sdk.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import im.actor.core.modules.common.util.EntityUtils;
import im.actor.core.util.StringUtil;
import im.actor.sdk.R;

/**
 * Wraps an AlertDialog that shows a progress bar, in either determinate or indeterminate mode. In
 * indeterminate mode the title sits inside the layout and every progress call returns early. In
 * determinate mode setProgress sets the title and shows the dialog while value is below max. It
 * then animates the bar to the new value over 500 ms. The animation's updates refresh the percent
 * text, and the dialog dismisses itself once the animated value reaches max. An optional cancel
 * button forwards to the caller's listener.
 */
public class ProgressDialog implements ValueAnimator.AnimatorUpdateListener {
    private final boolean isIndeterminate;
    private final ProgressBar progressBar;
    /**
     * Set only in determinate mode and null otherwise. This is why onAnimationUpdate returns early
     * when indeterminate.
     */
    private TextView percent;
    private AlertDialog alert;

    public ProgressDialog(Context context, boolean isIndeterminate, DialogInterface.OnCancelListener cancelListener) {
        this(context, R.string.progress_loading, isIndeterminate, cancelListener);
    }

    public ProgressDialog(Context context, DialogInterface.OnCancelListener cancelListener) {
        this(context, R.string.progress_loading, false, cancelListener);
    }

    public ProgressDialog(Context context, int titleRes, boolean isIndeterminate, final DialogInterface.OnCancelListener cancelListener) {
        this.isIndeterminate = isIndeterminate;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        // The indeterminate layout carries its own title view. The determinate layout uses the
        // dialog title, which setProgress later replaces.
        if (isIndeterminate) {
            view = inflater.inflate(R.layout.dialog_progress_indeterminate, null);
            ((TextView) view.findViewById(R.id.title)).setText(context.getString(titleRes));
        } else {
            view = inflater.inflate(R.layout.progress_dialog, null);
            builder.setTitle(context.getString(titleRes));
            percent = view.findViewById(R.id.progress_percent);
        }
        progressBar = view.findViewById(R.id.progress);

        final Button cancel = view.findViewById(R.id.cancel);
        // With no listener the cancel button is hidden, so the dialog can be closed only by code.
        if (cancelListener == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(v -> {
                // Disabling blocks repeated cancel taps. The dismiss listener enables the button
                // again.
                cancel.setEnabled(false);
                cancelListener.onCancel(alert);
            });
        }
        builder.setView(view);
        // Back presses and outside taps do not close the dialog unless setCancelable(true) is
        // called later.
        builder.setCancelable(false);
        alert = builder.create();
        alert.setOnDismissListener(dialog -> {
            try {
                cancel.setEnabled(true);
            } catch (Exception e) {
            }
        });


    }

    public void setCancelable(boolean cancelable) {
        alert.setCancelable(cancelable);
    }

    public void setProgress(int max, int value) {
        setProgress(max, value, null);
    }

    public void setProgress(int max, int value, String status) {
        if (isIndeterminate) {
            return;
        }
        // An empty or null status resets the title to the default loading text on every call.
        if (!StringUtil.isNullOrEmpty(status)) {
            alert.setTitle(status);
        } else {
            alert.setTitle(alert.getContext().getString(R.string.progress_loading));
        }
        if (alert != null) {
            // The dialog is shown only while work remains. A first call with value equal to max
            // never shows it, although the animation still runs.
            if (value < max)
                show();
            progressBar.setMax(max);
            // Animates the bar's "progress" property from its current value to the new one. Each
            // frame calls onAnimationUpdate.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressBar, "progress", value);
            objectAnimator.setDuration(500);
            objectAnimator.addUpdateListener(this);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (isIndeterminate) {
            return;
        }
        int max = progressBar.getMax();
        int value = (int) valueAnimator.getAnimatedValue();
        // Frames below max show "%" followed by the localized percent. The frame that reaches max
        // dismisses the dialog instead.
        if (value < max) {
            percent.setText("%" + LayoutUtil.formatNumber((int) EntityUtils.percent(max, value)));
        } else {
            dismiss();

        }

    }

    public void show() {
        try {
            // Any exception from showing is swallowed, so callers get no error.
            alert.show();
        } catch (Exception ignored) {
        }
    }

    public void complete() {
        if (isIndeterminate) {
            return;
        }
        if (alert != null && alert.isShowing()) {
            // setProgress(1, 1) sets max to 1 and animates to 1. The final frame reaches max and
            // dismisses the dialog.
            setProgress(1, 1);
        }
    }

    public void dismiss() {
        alert.dismiss();
    }

    public boolean isShowing() {
        return alert.isShowing();
    }

    /**
     * The share of the work done, in percent.
     */
    public void setProgress(int percent) {
        // Maps a 0 to 100 share onto a bar with max 100. A value of 100 therefore ends in
        // dismissal.
        setProgress(100, percent);
    }

    /**
     * Ends the work: the dialog closes and the message shows.
     */
    public void showSuccess(String message) {
        dismiss();
        // The toast uses the dialog's context and a long duration.
        android.widget.Toast.makeText(alert.getContext(), message, android.widget.Toast.LENGTH_LONG).show();
    }

    public void onFailure(String message) {
        // Failure is shown the same way as success: the dialog closes and the message appears as a
        // toast.
        showSuccess(message);
    }
}
