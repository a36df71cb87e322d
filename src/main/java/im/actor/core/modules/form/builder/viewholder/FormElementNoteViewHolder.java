/*
 * Shows a read-only note row whose text can be colored. It passes no validation listener, so
 * validation for this row always succeeds.
 */
package im.actor.core.modules.form.builder.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import im.actor.core.modules.form.builder.model.BaseFormElement;
import im.actor.sdk.ActorStyle;
import im.actor.sdk.R;
import im.actor.sdk.util.ExtensionsKt;
import im.actor.sdk.util.LayoutUtil;

public class FormElementNoteViewHolder extends BaseViewHolder {

    public AppCompatTextView mTextViewTitle;


    public FormElementNoteViewHolder(View v) {
        super(v, null);

        mTextViewTitle = v.findViewById(R.id.formElementTitle);
    }

    @Override
    public void bind(final int position, BaseFormElement input, final Context context, boolean isReadOnly) {
        super.bind(position, input, context, isReadOnly);

        // The admin style takes precedence over any element color; getColor() must not return null
        // here because isEmpty is called on it.
        if (input.forAdmin()) {
            mTextViewTitle.setBackground(null);
            mTextViewTitle.setTextColor(ActorStyle.getDarkGreyColor(context));
        } else if (!input.getColor().isEmpty()) {
            // A set color fills a small rounded rectangle behind the text and forces black text,
            // so the note stays readable on the tint.
            mTextViewTitle.setBackgroundDrawable(ActorStyle.getRectangle2dp(context, LayoutUtil.parseColor(input.getColor())));
            mTextViewTitle.setTextColor(Color.BLACK);
        } else {
            mTextViewTitle.setBackgroundDrawable(null);
            mTextViewTitle.setTextColor(ActorStyle.getDarkGreyColor(context));
        }
        if (input.getTitle() != null) {
            // A null title leaves whatever text the view already had.
            ExtensionsKt.spanLinks(mTextViewTitle, input.getTitle());
        }

    }



}
