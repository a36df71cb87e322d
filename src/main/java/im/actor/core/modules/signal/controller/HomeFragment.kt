/*
 * Shows a signal group's feed as a vertical list. The posts view model is fetched in onCreate and
 * the list adapter is built in onViewCreated. onResume then links them, so each new value of the
 * model's signals replaces the adapter's data set. The model and the adapter must therefore both
 * exist before onResume sets up its bindings.
 */
package im.actor.core.modules.signal.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.signal.SignalModule
import im.actor.core.modules.signal.view.adapter.HomeAdapter
import im.actor.core.modules.signal.view.entity.HomeVM
import im.actor.runtime.mvvm.Value
import im.actor.sdk.R
import im.actor.sdk.databinding.SignalFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger

/**
 * The signal group's feed.
 */
class HomeFragment : EntityFragment<SignalModule, SignalFragmentBinding>(messenger().signalModule, false) {

    private lateinit var model: HomeVM
    private lateinit var adapter: HomeAdapter

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        // The model is fetched once per fragment instance, for the peer that EntityFragment
        // supplies, and onResume reads it.
        model = module.getPosts(peer)

    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): SignalFragmentBinding {
        return SignalFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = HomeAdapter(context, peer)
        binding.collection.layoutManager = LinearLayoutManager(context)
        binding.collection.adapter =  adapter

    }

    override fun onResume() {
        super.onResume()
        // The bindings are made on every resume. When the group is marked deleted, the hosting
        // activity is closed.
        bind(groupVM.isDeleted, { b: Boolean?, value: Value<*>? -> if (b!!) finishActivity() })
        bind(model.signals) { l, value ->
            adapter.updateDataSet(l)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.search) {
            toast(R.string.coming_soon)
        }
        // Every menu item is reported as handled, not only search.
        return true
    }
}
