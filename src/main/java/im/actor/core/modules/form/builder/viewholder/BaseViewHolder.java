/*
 * Serves as the base row holder for the draggable form list, showing the required marker and
 * forwarding validation. bind must be called through super by subclasses so that the required star
 * stays in sync with the element. Subclasses call onValidate after changing a value and roll back
 * on failure. The peer set through setPeer is kept for subclasses.
 */
package im.actor.core.modules.form.builder.viewholder;

import android.content.Context;
import android.view.View;

import com.woxthebox.draglistview.DragItemAdapter;

import im.actor.core.entity.Peer;
import im.actor.core.modules.form.builder.listener.FormItemEditTextListener;
import im.actor.core.modules.form.builder.listener.ValidateListener;
import im.actor.core.modules.form.builder.model.BaseFormElement;
import im.actor.runtime.promise.Promise;
import im.actor.sdk.R;

public class BaseViewHolder extends DragItemAdapter.ViewHolder implements BaseViewHolderInterface{
    private final View requireStar;
    protected Peer peer;
    protected final ValidateListener validateListener;
    public BaseViewHolder(View v, ValidateListener validateListener) {
        // R.id.formEditRowHandle is the view id that the drag adapter holder uses as the drag
        // handle.
        super(v, R.id.formEditRowHandle, false);

        requireStar = v.findViewById(R.id.formElementReq);

        this.validateListener = validateListener;
    }

    @Override
    public void bind(int position, BaseFormElement input, Context context, boolean isReadOnly) {
        isRequired(input.isRequired());
    }

    private void isRequired(boolean isRequired) {
        // Some row layouts have no required marker, so the lookup can return null.
        if (requireStar != null) {
            requireStar.setVisibility(isRequired ? View.VISIBLE : View.GONE);
        }
    }

    protected Promise<im.actor.runtime.actors.messages.Void> onValidate(BaseFormElement<?> element) {
        if (validateListener != null){
                // Passes the current adapter position so the listener can find the row.
                return validateListener.onValidate(element, getAdapterPosition());
            }else {
           // With no listener, validation always succeeds, so a caller's failure rollback never
           // runs.
           return Promise.success(null);
        }
    }

    @Override
    public FormItemEditTextListener getListener() {
        // Returns null by default; holders with editable text override it.
        return null;
    }

    @Override
    public void setPeer(Peer peer) {
        this.peer = peer;
    }
}
