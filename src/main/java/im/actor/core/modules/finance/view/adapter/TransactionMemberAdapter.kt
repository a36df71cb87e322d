/*
 * Lists users with an avatar and full name and passes each row tap to the TaskMemberEvents
 * listener. The adapter keeps the caller's ArrayList by reference. Changes made through remove are
 * visible to the caller, and changes the caller makes directly appear only after it notifies the
 * adapter. Positions index straight into that list, both for binding and for getMemberId.
 */
package im.actor.core.modules.finance.view.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import im.actor.core.viewmodel.UserVM
import im.actor.sdk.R
import im.actor.sdk.databinding.TransactionMemberAdapterBinding
import im.actor.sdk.util.Screen
import im.actor.sdk.util.ViewUtils

class TransactionMemberAdapter(val items: ArrayList<UserVM>, private val listener: TaskMemberEvents) :
    RecyclerView.Adapter<TransactionMemberAdapter.ViewHolder>() {


    /**
     * Removal matches by equality, and the full data-set refresh rebinds every row because no
     * position is tracked. A user that is not in the list is left alone, but the list still
     * refreshes.
     */
    fun remove(userVM: UserVM) {
        items.remove(userVM)
        notifyDataSetChanged()
    }

    interface TaskMemberEvents {
        fun onClick(model: UserVM)
    }

    inner class ViewHolder(container: View) : RecyclerView.ViewHolder(container) {
        private val transactionMemberAdapterBinding = TransactionMemberAdapterBinding.bind(container)

        init {
            // Sets the avatar size to 32dp once per holder, so bind only has to swap the user.
            transactionMemberAdapterBinding.avatar.init(Screen.dp(32f), 16f)
        }

        fun bind(model: UserVM) {
            transactionMemberAdapterBinding.name.text = model.completeName.get()
            transactionMemberAdapterBinding.avatar.bind(model)
            transactionMemberAdapterBinding.root.setOnClickListener {
                listener.onClick(model)
            }
        }
    }

    /**
     * A position outside 0 until items.size throws instead of returning a default id.
     */
    fun getMemberId(position: Int): Int {
        return items[position].id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Throws at once if the inflate helper returns null.
        return ViewHolder(ViewUtils.inflate(R.layout.transaction_member_adapter, parent)!!)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount(): Int = items.size
}
