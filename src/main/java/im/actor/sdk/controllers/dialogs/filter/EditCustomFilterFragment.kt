/*
 * Lets the user reorder, add and edit the custom dialog filters of one network, then saves them
 * and drops pinned dialogs that no longer belong to any filter. The filter list lives in the
 * adapter. It is carried as JSON in filtersRawJson: through saved instance state and back from the
 * add and edit activities. Each time, initRecyclerView builds a new adapter from that JSON. On the
 * next action, the adapter's save promise may be chained with a rewrite of the pinned dialogs.
 * Only if the fragment is still visible when that finishes does it post FiltersChanged and close
 * the activity.
 */
package im.actor.sdk.controllers.dialogs.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.events.SettingsChanged
import im.actor.core.util.StringUtil
import im.actor.runtime.Runtime
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.eventbus.BusSubscriber
import im.actor.runtime.eventbus.Event
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.dialogs.BaseDialogFragment
import im.actor.sdk.controllers.dialogs.PinnedDialogModel
import im.actor.sdk.databinding.FragmentEditCustomFilterBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.Screen

class EditCustomFilterFragment : BaseViewBindingFragment<FragmentEditCustomFilterBinding>() {
    private var filterAdapter: EditCustomFilterAdapter? = null

    /**
     * Zero when the intent has no network_id; savePinnedDialog then takes the non-network
     * pinned-dialog path.
     */
    private var networkId: Int = 0
    /**
     * Empty or unparsable JSON makes initRecyclerView pass a null list to the adapter.
     */
    private var filtersRawJson: String = ""

    init {
        setTitle(R.string.dialogFilter)
        setRootFragment(true)
        setHomeAsUp(true)
    }


    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        networkId = activity?.intent?.getIntExtra("network_id", 0) ?: 0
        if (saveInstance != null) {
            // Only the JSON string is restored here; the adapter itself is rebuilt from it later,
            // in onViewCreated.
            filtersRawJson = saveInstance.getString("filter_list", "")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        filterAdapter?.let {
            try {
                val gson = Gson()
                outState.putString("filter_list", gson.toJson(it.itemList))
            } catch (e: Exception) {
                // Removing the key means a failed serialization restores as a null list rather
                // than stale data.
                outState.remove("filter_list")
                e.printStackTrace()
            }
        } ?: run {
            outState.remove("filter_list")
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FragmentEditCustomFilterBinding.inflate(inflater, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        initRecyclerView()

        binding.customFilterAddItemFAB.setOnClickListener {
            filterAdapter?.let {
                activityLauncher.launch(
                    DialogFilterIntent.newCustomFilter(
                        requireActivity(),
                        it.itemList,
                        networkId
                    )
                )
            }
        }
    }

    private fun initRecyclerView() {
        binding.customFilterList.apply {
            // The 80dp bottom padding with clipToPadding off lets the last rows scroll clear of
            // the add button.
            recyclerView.setPadding(0, 0, 0, Screen.dp(80f))
            recyclerView.clipToPadding = false
            setLayoutManager(
                LinearLayoutManager(
                    context, RecyclerView.VERTICAL, false
                )
            )
            changeElevationDuringScroll(recyclerView)
            // A parse failure falls back to null, the same as having no saved JSON.
            val filterList = if (!StringUtil.isNullOrEmpty(filtersRawJson)) {
                try {
                    val type = object : TypeToken<List<FilterVM>>() {}.type
                    Gson().fromJson<List<FilterVM>?>(filtersRawJson, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            // Tapping an item opens the edit activity with that item and the whole current list; a
            // null item or a null intent launches nothing.
            val adapter = EditCustomFilterAdapter(context, networkId, filterList, { item, itemList ->
                item?.let {
                    DialogFilterIntent.editCustomFilterItem(requireActivity(), item, itemList, networkId)?.let {
                        activityLauncher.launch(it)
                    }
                }
            })
            filterAdapter = adapter
            setAdapter(adapter, false)
            setDragListListener(adapter)
            setDragListCallback(adapter)
            setDragEnabled(true)
            setCanDragHorizontally(false)
        }
    }

    /**
     * Registered as a property initializer, so the launcher exists before the fragment starts, as
     * registerForActivityResult requires.
     */
    private var activityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            // The returned list replaces the whole list. A result without the extra becomes an
            // empty string and thus a null list, and a fresh adapter is built either way.
            filtersRawJson = it.data?.getStringExtra("filter_list") ?: ""
            initRecyclerView()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            filterAdapter?.let {
                // While connecting, nothing is saved and the menu event is reported as not
                // handled.
                if (GlobalUtils.isConnecting()) {
                    toast(im.actor.sdk.R.string.error_connection)
                    return false
                }

                var savePromise = it.saveChanges()
                // Only CUSTOM filters are checked against pins; default filter ids are handled
                // separately below.
                val filterList = it.itemList?.filter { filterVm ->
                    filterVm.type == FilterType.CUSTOM
                } ?: emptyList()
                val savedCustomFilterIds = filterList.map { fvm -> fvm.id }
                val defaultFilterIds = FilterVM.getDefaultFilterIds()
                val pinnedDialogs =
                    ActorSDKMessenger.messenger()
                        .getPinnedDialogs(networkId)
                // Keep pins of default filters, and pins of custom filters that still exist and still hold the peer
                val newPinnedDialogs = ArrayList<PinnedDialogModel>()
                // For example, a pin under a default filter is always kept. A pin under custom
                // filter 7 for peer 42 is kept only if filter 7 is still in the list and its
                // peerIds holds 42. A pin whose filter was deleted is dropped.
                pinnedDialogs.forEach { pinnedDialogModel ->
                    val filterId = pinnedDialogModel.parentFilterId
                    if (!defaultFilterIds.contains(filterId)) {
                        if (savedCustomFilterIds.contains(filterId)) {
                            val filter = filterList.firstOrNull { fvm -> fvm.id == filterId }
                            if (filter != null && (filter.peerIds?.contains(pinnedDialogModel.peerUniqueId) == true)) {
                                newPinnedDialogs.add(pinnedDialogModel)
                            }

                        }
                    } else {
                        newPinnedDialogs.add(pinnedDialogModel)
                    }
                }
                // The loop can only drop pins, never add them, so a size change means at least one
                // was removed; otherwise no pin write is chained.
                if (newPinnedDialogs.size != pinnedDialogs.size) {
                    savePromise = savePromise.chain {
                        savePinnedDialog(ArrayList(newPinnedDialogs))
                    }
                }


                execute(savePromise)
                    .then {
                        // The save may finish after the user has left, so the event and close are
                        // skipped when the fragment is no longer visible.
                        if (isVisible) {
                            ActorSDKMessenger.messenger().events.post(BaseDialogFragment.FiltersChanged())
                            finishActivity()
                        }
                    }
                    .failure {
                        if (isVisible) toast(R.string.dialog_try_again)
                    }

            }
            // Returns true for the next item even when there is no adapter and nothing was saved.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * An empty list is stored as an empty string. A non-empty list that fails to serialize makes
     * the promise fail.
     */
    private fun savePinnedDialog(pinnedDialogModels: List<PinnedDialogModel>): Promise<Void?> {
        var json = ""
        val isEmpty = pinnedDialogModels.isEmpty()

        if (!isEmpty) {
            try {
                val gson = Gson()
                json = gson.toJson(pinnedDialogModels)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // json stays empty only if the list was empty or Gson threw, so this separates a
        // deliberate clear from a serialization error.
        return if (isEmpty || json.isNotEmpty()) {
            if (networkId != 0) {
                val rawJsonSaved = ActorSDKMessenger.messenger().getNetworkPinnedDialogsRawJson(networkId)
                // Writes only when the stored JSON differs. An empty stored value is always
                // rewritten, even when json is empty too.
                if (rawJsonSaved.isNullOrEmpty() || rawJsonSaved != json) {
                    ActorSDKMessenger.messenger().setNetworkPinnedDialogsRawJson(networkId, json)
                } else {
                    Promise.success(null)
                }
            } else {
                // Without a network, the promise resolves on the next SettingsChanged event
                // instead of right after the setter, so the chained save completes only once that
                // event arrives.
                Promise<Void?> { resolver ->
                    val rawJsonSaved = ActorSDKMessenger.messenger().getPinnedDialogsRawJson()
                    if (rawJsonSaved.isNullOrEmpty() || rawJsonSaved != json) {
                        // Resolve once the settings change has been applied, then drop the subscription
                        ActorSDKMessenger.messenger().events.subscribe(object : BusSubscriber {
                            override fun onBusEvent(event: Event) {
                                if (event is SettingsChanged) {
                                    // Unsubscribes on the main thread one second later. Until
                                    // then, later SettingsChanged events call result again, and
                                    // any exception from that is swallowed below.
                                    Runtime.postDelayedToMainThread({
                                        try {
                                            ActorSDKMessenger.messenger().events
                                                .unsubscribe(this)
                                        } catch (e: Exception) {

                                        }
                                    }, 1000L)
                                    try {
                                        resolver.result(null)
                                    } catch (_: Exception) {

                                    }
                                }
                            }
                        }, "settings_changed")
                        // The setter runs only after subscribing, so the SettingsChanged event it
                        // leads to cannot be missed.
                        ActorSDKMessenger.messenger().setPinnedDialogsRawJson(json)
                    } else {
                        resolver.result(null)
                    }
                }
            }
        } else {
            // Reached only when a non-empty pin list could not be serialized; this fails the
            // chained save, and the user sees the try-again toast.
            Promise.failure(RuntimeException())
        }
    }


}
