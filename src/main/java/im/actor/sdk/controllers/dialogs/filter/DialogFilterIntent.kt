/*
 * Builds Intents that open RouterActivity on one of the custom filter editing screens, chosen by
 * the FRAGMENT_ID extra. Filter view models travel as Gson JSON strings under FILTER_LIST and
 * CUSTOM_FILTER_VM, next to the network id. newCustomFilter always returns an Intent and drops the
 * list if it cannot be serialized. The two edit builders return null when the JSON is empty or
 * serialization throws.
 */
package im.actor.sdk.controllers.dialogs.filter

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import im.actor.core.modules.common.util.EntityIntents
import im.actor.core.util.StringUtil

class DialogFilterIntent : EntityIntents() {
    companion object {

        const val NETWORK_ID = "network_id"
        const val CUSTOM_FILTER_VM = "custom_filter_vm"
        const val FILTER_LIST = "filter_list"

        /**
         * Values that route stores under FRAGMENT_ID, one per editing screen.
         */
        const val FRAG_EDIT_CUSTOM_FILTER = 10
        const val FRAG_EDIT_CUSTOM_FILTER_ITEM = 11
        const val FRAG_EDIT_CUSTOM_FILTER_SUBSET = 12

        private fun route(activity: Activity, type: Int): Intent {
            val intent = createIntent(activity, RouterActivity::class.java)
            intent.putExtra("FRAGMENT_ID", type)
            return intent
        }

        fun openEditFilter(activity: Activity, networkId: Int = 0): Intent {
            return route(activity, FRAG_EDIT_CUSTOM_FILTER).apply {
                putExtra(NETWORK_ID, networkId)
            }
        }

        fun newCustomFilter(
            activity: Activity,
            allFilter: List<FilterVM>,
            networkId: Int
        ): Intent {
            return route(activity, FRAG_EDIT_CUSTOM_FILTER_ITEM).apply {
                putExtra(NETWORK_ID, networkId)
                try {
                    Gson().toJson(allFilter).also {
                        // The list extra is optional here; the Intent is still returned without
                        // it.
                        if (it.isNullOrEmpty().not()) {
                            putExtra(FILTER_LIST, it)
                        }
                    }
                } catch (_: Exception) {
                    //ignored
                }
            }
        }

        fun editCustomFilterItem(
            activity: Activity,
            filterVM: FilterVM,
            allFilter: List<FilterVM>,
            networkId: Int
        ): Intent? {

            // A return null inside apply leaves the whole function, since apply is inline, so no
            // partial Intent is handed back.
            return route(activity, FRAG_EDIT_CUSTOM_FILTER_ITEM).apply {
                try {
                    // These locals shadow the parameters and hold their JSON, so the extras below
                    // store strings, not objects.
                    val filterVM = Gson().toJson(filterVM)
                    val allFilter = Gson().toJson(allFilter)

                    if (filterVM.isNullOrEmpty().not() &&
                        allFilter.isNullOrEmpty().not()) {
                        putExtra(FILTER_LIST, allFilter)
                        putExtra(CUSTOM_FILTER_VM, filterVM)
                        // All three extras are set together, or none are.
                        putExtra(NETWORK_ID, networkId)
                    } else {
                        return null
                    }

                } catch (e: Exception) {
                    return null
                }
            }
        }

        fun editCustomFilterSubset(
            activity: Activity,
            filterVM: FilterVM,
            networkId: Int
        ): Intent? {
            return route(activity, FRAG_EDIT_CUSTOM_FILTER_SUBSET).apply {
                try {
                    Gson().toJson(filterVM).also {
                        // Same early exit as editCustomFilterItem: an empty JSON string means no
                        // Intent.
                        if (StringUtil.isNullOrEmpty(it)) return null
                        putExtra(CUSTOM_FILTER_VM, it)
                        putExtra(NETWORK_ID, networkId)
                    }
                } catch (_: Exception) {
                    return null
                }
            }
        }

    }

}
