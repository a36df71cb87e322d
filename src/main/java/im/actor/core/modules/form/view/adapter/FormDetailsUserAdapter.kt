/*
 * Lists a fixed set of users as rounded rows, each showing an avatar and a name. Tapping a row
 * opens that user's profile. In edit mode a remove icon is shown, and tapping it hands the user to
 * onRemoveClick. The adapter keeps the list it was given and has no method to replace it.
 */
package im.actor.core.modules.form.view.adapter

import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.FormUserViewBinding
import im.actor.sdk.util.Screen

class FormDetailsUserAdapter(
    private val users: List<UserVM>,
    private val isEdit: Boolean,
    private val onRemoveClick: ((UserVM) -> Unit)? = null
) :
    RecyclerView.Adapter<FormDetailsUserAdapter.ViewHolder>() {

    inner class ViewHolder(private val formUserViewBinding: FormUserViewBinding) :
        RecyclerView.ViewHolder(formUserViewBinding.root) {
        init {
            // The avatar is sized once per holder rather than on each bind, using 32dp converted
            // by Screen.dp and 16f as the second argument.
            formUserViewBinding.formUserAvatarAV.init(Screen.dp(32f), 16f)
        }

        fun bind(user: UserVM) {
            // This is set on every bind because holders are reused. The icon's click is wired even
            // while hidden, and with a null onRemoveClick a tap does nothing.
            formUserViewBinding.formUserRemoveIV.visibility = if (isEdit) VISIBLE else GONE
            formUserViewBinding.root.setOnClickListener {
                ActorSDKLauncher.startProfileActivity(itemView.context, user.id)
            }
            formUserViewBinding.formUserAvatarAV.bind(user)
            // Takes the name value current at bind time. No subscription is made here.
            formUserViewBinding.formUserNameTV.text = user.completeName.get()
            formUserViewBinding.formUserRemoveIV.setOnClickListener {
                onRemoveClick?.invoke(user)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            FormUserViewBinding
                .inflate(LayoutInflater.from(parent.context), parent, false).also {
                    // The tinted rounded background is applied when the row is created, not on
                    // bind. It therefore stays the same for the holder's whole life.
                    it.root.background = ActorStyle.tintDrawable(
                        R.drawable.rounded_32dp_bg,
                        ActorStyle.getBackgroundVariantColor(parent.context),
                        parent.context
                    )
                }
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = getItem(position)
        holder.bind(user)
    }

    /**
     * Throws for a position out of range. There is no null fallback here.
     */
    private fun getItem(position: Int) = users[position]
    override fun getItemCount() = users.size
}
