/*
 * Shows an organ's screen by hosting the OrganFragment list as a child in the content container,
 * built on the organ module. While the fragment is resumed it watches the group's deleted flag and
 * closes the activity once it turns true. Every options-menu item only shows a coming-soon toast.
 */
package im.actor.core.modules.organ.controller

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.organ.OrganModule
import im.actor.sdk.R
import im.actor.sdk.databinding.OrganHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

class HomeFragment :
    EntityFragment<OrganModule, OrganHomeFragmentBinding>(
        ActorSDKMessenger.messenger().organModule,
        false
    ) {

    @SuppressLint("CommitTransaction")
    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        // On recreation the child fragment manager restores OrganFragment itself, so it is added
        // only on first creation to avoid a duplicate.
        if (saveInstance == null) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.content, OrganFragment())
            transaction.commit()
        }

    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): OrganHomeFragmentBinding {
        val binding = OrganHomeFragmentBinding.inflate(inflater, container, false)

        return binding
    }

    override fun onResume() {
        super.onResume()
        // This binding is made on each resume. The `!!` throws if the deleted value is ever null.
        bind(groupVM.isDeleted) { deleted, valueChangeListener ->
            if (deleted!!) {
                finishActivity()
            }
        }
    }

    /**
     * Every item gets the same toast and is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        toast(R.string.coming_soon)
        return true
    }
}
