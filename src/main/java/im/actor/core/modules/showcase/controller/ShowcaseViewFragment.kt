/*
 * Shows one showcase level for the current peer and lets some admins open its editor. On view
 * creation it asks the module to load showcases, under a parent item id when the activity intent
 * carries one. When loading completes it reads the root or child model from the view model, looks
 * up that model's parent, and fills the RecyclerView with a ViewRowAdapter. The settings menu item
 * is visible only when canEditShowcase passes, which depends on both loaded models, the admin flag
 * and role JSON stored in the user's ext data. onResume binds to the ext and the edit-admins value
 * so that visibility is recomputed when either changes.
 */
package im.actor.core.modules.showcase.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiRawValue
import im.actor.core.api.ApiStringValue
import im.actor.core.modules.showcase.entity.ShowcaseRoleModel
import im.actor.core.modules.showcase.storage.ShowcaseModel
import im.actor.core.modules.showcase.util.ShowcaseDefaultLoadCallback
import im.actor.core.modules.showcase.util.ShowcaseIntents
import im.actor.core.modules.showcase.view.adapter.view.ViewRowAdapter
import im.actor.runtime.mvvm.Value
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.controllers.root.RootFragment
import im.actor.sdk.databinding.ShowcaseViewFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.myUid
import im.actor.sdk.util.ActorSDKMessenger.users
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShowcaseViewFragment :
    BaseShowcaseFragment<ShowcaseViewFragmentBinding>(true) {

    /**
     * Stays null until onComplete reads a model; the menu handler and canEditShowcase treat null
     * as nothing to edit.
     */
    private var showcaseModel: ShowcaseModel? = null
    /**
     * Null when the shown model is a root, so canEditShowcase's parent check passes in that case.
     */
    private var parentShowcase: ShowcaseModel? = null

    init {
        setTitle(R.string.app_name)
        // Goes with the bind call in onResume, which runs again on every resume.
        isUnbindOnPause = true
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ShowcaseViewFragmentBinding {
        return ShowcaseViewFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val menuHost: MenuHost = requireActivity()

        // With no extra the value is null and the root showcase is loaded instead of a child.
        val parentItemId: Long? =
            if (requireActivity().intent.hasExtra("PARAM_1")) requireActivity().intent.getLongExtra(
                "PARAM_1",
                0L
            ) else null

        module.loadShowcase(
            parentItemId,
            object : ShowcaseDefaultLoadCallback(requireContext(), null, true, {
                finishActivity()
            }) {
                override fun onComplete() {
                    super.onComplete()
                    lifecycleScope.launch {
                        // The block runs again each time the fragment returns to STARTED, so the
                        // model is re-read and the adapter rebuilt after every restart.
                        repeatOnLifecycle(Lifecycle.State.STARTED) {
                            showcaseModel =
                                if (parentItemId != null) viewModel.getShowcaseByParent(
                                    requirePeer(),
                                    parentItemId
                                )
                                else viewModel.getRootShowcase(requirePeer())
                            showcaseModel?.let { showcaseModel ->
                                parentShowcase =
                                    if (showcaseModel.parentId == null) null else viewModel.getShowcaseParent(
                                        requirePeer(),
                                        showcaseModel.parentId!!
                                    )
                            }
                            // If no model was found the list is left as it is, but the menu
                            // visibility is still recomputed.
                            lifecycleScope.launch(Dispatchers.Main) {
                               showcaseModel?.let { model->
                                   setTitle(model.title)
                                   binding.showcaseViewRV.layoutManager =
                                       LinearLayoutManager(requireContext())
                                   binding.showcaseViewRV.setHasFixedSize(true)
                                   binding.showcaseViewRV.setItemViewCacheSize(20)
                                   binding.showcaseViewRV.adapter = ViewRowAdapter(
                                       this@ShowcaseViewFragment,
                                       model
                                   )
                               }
                                // mMenu is null until onCreateMenu runs; in that case onCreateMenu
                                // computes the visibility itself.
                                mMenu?.findItem(R.id.showcaseSettings)?.isVisible =
                                    canEditShowcase()
                            }
                        }
                    }
                }

                override fun onCancelled() {
                    super.onCancelled()
                    lifecycleScope.launch(Dispatchers.Main) {
                        finishActivity()
                    }
                }

                override fun onFailed() {
                    super.onFailed()
                    lifecycleScope.launch(Dispatchers.Main) {
                        toast(R.string.error_connection)
                        finishActivity()
                    }
                }
            })

        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.main, menu)
                // At this point showcaseModel may still be null, which gives false until the load
                // or the onResume binding updates it.
                menu.findItem(R.id.showcaseSettings).isVisible = canEditShowcase()
                menu.findItem(R.id.syncCalendar).isVisible = false
                mMenu = menu
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.showcaseSettings -> {
                        showcaseModel?.let {
                            val intent = ShowcaseIntents.openEditShowcase(
                                requirePeer(),
                                requireActivity(),
                                it.parentId
                            )
                            requireActivity().startActivity(intent)
                        }
                    }
                }
                // Returns true for every item, so items this handler ignores are still reported as
                // consumed.
                return true
            }
        }, viewLifecycleOwner)
    }

    override fun onResume() {
        super.onResume()
        // The !! throws if the own user is missing from the users collection.
        val ext = users()[myUid()]!!.ext
        val canEditShowcase =
            messenger().showcaseModule.showcaseGroupVM?.isCanEditAdmins as Value<Boolean?>? ?: return
        bind(ext as Value<ApiMapValue?>, canEditShowcase) { value, aBoolean ->
            mMenu?.findItem(R.id.showcaseSettings)?.isVisible = canEditShowcase()
        }
    }

    /**
     * Parses the ext entry as a JSON list of roles. When the entry is absent, the text is empty
     * and Gson yields null, so toSet throws and the catch returns an empty set. Malformed JSON
     * also ends in the empty set.
     */
    private fun getShowcaseRoles(): Set<ShowcaseRoleModel> {
        val user = users()[myUid()]!!
        val valueFromExt: ApiRawValue? =
            BaseFragment.getValueFromExt(user.ext.get(), "admin__showcase_roles")
        val roles = (valueFromExt as? ApiStringValue)?.text ?: ""
        return try {
            val type = object : TypeToken<ArrayList<ShowcaseRoleModel>>() {}.type
            val myRoles = Gson().fromJson<ArrayList<ShowcaseRoleModel>>(roles, type)
            myRoles.toSet()
        } catch (e: Exception) {
            e.printStackTrace()
            setOf()
        }
    }

    /**
     * Set in onCreateMenu so that later callbacks can toggle the settings item.
     */
    private var mMenu: Menu? = null

    /**
     * The parent check passes when the model is a root (parentShowcase is null) or when its parent
     * has no parentId. It also needs the admin flag and a role whose sub_showcase_rid equals the
     * model's randomId. Example: a root model with randomId 5 and roles [{sub_showcase_rid: 5}]
     * gives true; with randomId 6 it gives false. No roles, or no model, gives false.
     */
    private fun canEditShowcase(): Boolean {
        if (parentShowcase?.parentId == null && RootFragment.isShowcaseAdmin()) {
            val myUids = getShowcaseRoles()
            if (myUids.isNotEmpty()) {
                showcaseModel?.let { model ->
                    return myUids.any { it.sub_showcase_rid == model.randomId }
                } ?: run {
                    return false
                }
            }
        }
        return false
    }
}
