/*
 * Runs the form home screen: once the view exists it picks either the entries-and-drafts list or
 * the entry editor as the child screen, then prepares data that depends on the form schema. The
 * schema is read from the module three times: once to start cascade data fetches for type-22
 * elements, and once each to register local placeholder messages for photo (type 23) and video
 * (type 24) help content that the conversation engine does not hold yet. Every child screen goes
 * through showFragment, which records it so that search text reaches the entries list only while
 * that list is visible. The options menu supplies search and a help entry that shows only when
 * Brand.hasHelp() is true.
 */
package im.actor.core.modules.form.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException

import im.actor.core.api.ApiFileLocation
import im.actor.core.entity.FileReference
import im.actor.core.entity.GroupType
import im.actor.core.entity.content.FastThumb
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.entity.PhotoContent
import im.actor.core.modules.form.entity.VideoContent
import im.actor.core.modules.form.view.viewmodel.FormViewModel
import im.actor.runtime.crypto.Base64Utils
import im.actor.runtime.http.HTTPError
import im.actor.runtime.promise.Promise
import im.actor.runtime.promise.PromisesArray
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.activity.help.controllers.HelpIntents
import im.actor.sdk.controllers.tools.JoinLinkUtil
import im.actor.sdk.databinding.FormHomeFragBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.tour.Tour

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeFragment : EntityFragment<FormModule, FormHomeFragBinding>(ActorSDKMessenger.messenger().formModule, false) {

    /**
     * Holds the last fragment passed to showFragment, set before its transaction commits; only the
     * search listener reads it.
     */
    private var currentFragment: Fragment? = null
    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FormHomeFragBinding {
        return FormHomeFragBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The settings tour is shown only to members who can edit admins.
        if (groupVM.isCanEditAdmins.get()) {
            Tour.show(requireActivity(), "tour.form.settings", null)
        }
        // The query string from the activity's "extra_params" extra is read only for its
        // "formvalues" key, which decides the starting screen below.
        val queryMap: Map<String, ArrayList<String?>?>? = JoinLinkUtil.parseQueryString(activity?.intent?.getStringExtra("extra_params"))
        val formViewModel = ViewModelProvider(this).get(FormViewModel::class.java)
        // Dispatchers.Main posts this block rather than running it at once, so the three helper
        // calls below start before the child screen is chosen.
        lifecycleScope.launch(Dispatchers.Main) {
            // Example: a user with 2 entries or drafts and no "formvalues" in the link gets the
            // list. The same user arriving with "formvalues" gets the editor, as does a user with
            // 0 entries or drafts. Neither first screen goes on the back stack.
            if (formViewModel.userEntryOrDraftSize(
                    peer,
                    ActorSDKMessenger.myUid()
                ) > 0 && queryMap?.get("formvalues").isNullOrEmpty()
            )
                showFragment(EntriesAndDraftsFragment(), false)
            else
                showFragment(EntryPagesEditorFragment(false), false)
        }
        loadCascadeDataIfRequired()
        addFakePhotoHelpDoc()
        addFakeVideoHelpDoc()

    }

    /**
     * Each type-23 element whose ext has "photoContent" JSON becomes a form PhotoContent. The
     * photo's file id serves as the message key: the conversation engine is looked up by it, and
     * only when nothing is found is a remote photo built and passed to addFakeDocMessage under
     * that same id.
     */
    private fun addFakePhotoHelpDoc() {
        val schemaElements = FormBuilder.extractElementFromJson(module.getSchema(peer))
        // element type 23 carries a photo
        val types = schemaElements.filter { it.type == 23 }
        for (element in types) {
            val dataJson = element.ext?.get("photoContent")
            var photoContent: PhotoContent? = null
            if (dataJson != null) {
                val type = object : com.google.gson.reflect.TypeToken<PhotoContent>() {}.type
                photoContent = Gson().fromJson<PhotoContent>(dataJson, type)
            }

            if (photoContent != null) {
                val message =
                    messenger().moduleContext.messagesModule.getConversationEngine(peer).getValue(
                        photoContent.id
                    )
                if (message == null) {
                    // Fully qualified because the imported PhotoContent is the form entity. Long
                    // sizes are narrowed with toInt, and the Base64 fast thumb is decoded into
                    // bytes for FastThumb.
                    val documentContent = im.actor.core.entity.content.PhotoContent.createRemotePhoto(
                        FileReference(
                            ApiFileLocation(photoContent.id, photoContent.accessHash),
                            photoContent.fileName, photoContent.fileSize.toInt()
                        ),
                        photoContent.width.toInt(), photoContent.height.toInt(),
                        FastThumb(
                            photoContent.fastThumbWidth.toInt(), photoContent.fastThumbHeight.toInt(),
                            Base64Utils.fromBase64(photoContent.fastThumb)
                        ), null
                    )
                    messenger().formModule.addFakeDocMessage(
                        peer,
                        documentContent,
                        photoContent.id
                    )
                }
            }

        }

    }

    /**
     * Same flow as addFakePhotoHelpDoc, for type-24 elements with "videoContent" JSON. The remote
     * video also carries a duration, and the last two arguments are passed as null.
     */
    private fun addFakeVideoHelpDoc() {
        val schemaElements = FormBuilder.extractElementFromJson(module.getSchema(peer))
        // element type 24 carries a video
        val types = schemaElements.filter { it.type == 24 }
        for (element in types) {
            val dataJson = element.ext?.get("videoContent")
            var videoContent: VideoContent? = null
            if (dataJson != null) {
                val type = object : com.google.gson.reflect.TypeToken<VideoContent>() {}.type
                videoContent = Gson().fromJson<VideoContent>(dataJson, type)
            }

            if (videoContent != null) {
                val message =
                    messenger().moduleContext.messagesModule.getConversationEngine(peer).getValue(
                        videoContent.id
                    )
                if (message == null) {
                    val documentContent =
                        im.actor.core.entity.content.VideoContent.createRemoteVideo(
                            FileReference(
                                ApiFileLocation(videoContent.id, videoContent.accessHash),
                                videoContent.fileName, videoContent.fileSize.toInt()
                            ),
                            videoContent.width.toInt(), videoContent.height.toInt(),
                            videoContent.duration.toInt(),
                            FastThumb(
                                videoContent.fastThumbWidth.toInt(),
                                videoContent.fastThumbHeight.toInt(),
                                Base64Utils.fromBase64(videoContent.fastThumb)
                            ), null, null
                        )
                    messenger().formModule.addFakeDocMessage(
                        peer,
                        documentContent,
                        videoContent.id
                    )
                }
            }

        }

    }


    override fun onResume() {
        super.onResume()
        // Re-running onPrepareOptionsMenu on every resume re-checks whether the help item should
        // be visible.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Starts one fetch per type-22 element. A missing "fetchURL" or "dataVersionHeaderKey" is
     * passed as an empty string, not skipped. The zipped promise waits for all fetches and fails
     * if any one fails.
     */
    private fun loadCascadeDataIfRequired() {
        val promises: MutableList<Promise<Boolean>> = java.util.ArrayList()
        // element type 22 is a cascade element
        for (createCascadeElement in FormBuilder.findObjectFromJsonByType(
            22,
            module.getSchema(peer)
        )) {
            promises.add(
                module.fetchCascadeDataFromURLIfRequired(
                    peer,
                    createCascadeElement.tag,
                    createCascadeElement.ext["fetchURL"] ?: "",
                    createCascadeElement.ext["dataVersionHeaderKey"] ?: ""
                )
            )
        }

        // With no cascade elements nothing runs. This also keeps reduce below from seeing an empty
        // list, which would throw.
        if (promises.isNotEmpty()) {
            execute(
                PromisesArray.ofPromises(
                    promises
                ).zip()
            )
                .then { results: List<Boolean?> ->
                    val hasCascades = results.reduce { acc: Boolean?, b: Boolean? -> acc!! || b!! }
                    if (hasCascades!!) toast(
                        R.string.form_fetch_data_successfully
                    )
                }
                .failure { e: Exception ->
                    e.printStackTrace()
                    // Turns the failure's exception type, and for some types its message text,
                    // into a user message. An IllegalArgumentException whose message mentions
                    // "unexpected url" points to a bad URL. A NullPointerException mentioning
                    // "versionTag" points to the header key. Anything else gets the generic error.
                    when (e) {
                        is JsonParseException,
                        is JsonSyntaxException
                        -> {
                            toast(R.string.form_error_fetch_data)
                        }
                        is IllegalArgumentException -> {
                            if (e.message != null && e.message!!.contains(
                                    "unexpected url"
                                )
                            ) {
                                toast(R.string.form_error_fetch_url)
                            } else {
                                toast(R.string.error)
                            }
                        }
                        is HTTPError -> toast(R.string.form_error_fetch_data_from_url)
                        is NullPointerException -> {
                            if (e.message != null && e.message!!.contains(
                                    "versionTag"
                                )
                            ) {
                                toast(R.string.form_error_fetch_url_header_key)
                            } else {
                                toast(R.string.error)
                            }
                        }
                        else -> toast(R.string.error)
                    }
                }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Safe-call because the inflated menu may not contain the help item.
        menu.findItem(R.id.form_help)?.isVisible = Brand.hasHelp()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.search -> {
                // A new listener is set on each tap of the search item, replacing any earlier one.
                val searchView = item.actionView as SearchView
                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        // Submitting does nothing extra; filtering happens on every text change.
                        return true
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        // Text reaches the entries list only while it is the recorded and visible
                        // child; in the editor, typing is ignored.
                        if (currentFragment is EntriesAndDraftsFragment && (currentFragment as EntriesAndDraftsFragment).isVisible) {
                            (currentFragment as EntriesAndDraftsFragment).getEntriesAndDraft(
                                newText,
                                true
                            )
                        }
                        return true
                    }
                })
                return true
            }
            item.itemId == R.id.form_help -> {
                // The analytics event is logged before the help screen opens.
                AnalyticsEvents.Help.subsystemOpenHelp("FORM")
                HelpIntents.openSubSystemHelp(activity, GroupType.FORM)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    fun showFragment(fragment: Fragment, addToBackStack: Boolean) {
        currentFragment = fragment
        // Uses the activity's fragment manager, so the child replaces whatever the activity holds
        // in R.id.content, not a container owned by this fragment.
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(
            R.id.content,
            fragment
        )
        if (addToBackStack) transaction.addToBackStack(null)
        // Allowing state loss lets the coroutine in onViewCreated call this after state is saved
        // without an exception; a transaction committed then may be lost on restore.
        transaction.commitAllowingStateLoss()
    }
}
