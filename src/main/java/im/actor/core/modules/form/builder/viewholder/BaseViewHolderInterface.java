package im.actor.core.modules.form.builder.viewholder;

import android.content.Context;

import im.actor.core.entity.Peer;
import im.actor.core.modules.form.builder.listener.FormItemEditTextListener;
import im.actor.core.modules.form.builder.model.BaseFormElement;

/**
 * What a form row offers its adapter: binding an element, its text listener (if it edits text)
 * and the peer of the form.
 */
public interface BaseViewHolderInterface {
    void bind(int position, BaseFormElement input, Context context, boolean isReadOnly);

    FormItemEditTextListener getListener();

    void setPeer(Peer peer);
}
