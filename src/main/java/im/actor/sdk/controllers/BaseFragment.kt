package im.actor.sdk.controllers

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar

import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiRawValue
import im.actor.core.entity.FileReference
import im.actor.core.utils.bindExtendedFab
import im.actor.core.viewmodel.CommandCallback
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.runtime.Runtime
import im.actor.runtime.function.Consumer
import im.actor.runtime.mvvm.Value
import im.actor.runtime.mvvm.ValueChangedListener
import im.actor.runtime.promise.Promise
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ProgressDialog
import im.actor.sdk.util.Screen
import im.actor.sdk.util.ViewUtils

/**
 * Base of the app's fragments: value bindings that end with the view (or on pause), the action bar
 * of a root fragment, toasts, and promises run behind a progress dialog.
 */
open class BaseFragment : Fragment() {

    @JvmField
    protected val BINDER = ActorBinder()

    /**
     * A root fragment sets up the action bar of its activity when it resumes.
     */
    var isRootFragment = false
        @JvmName("setRootFragmentValue") set

    /**
     * Bindings are dropped on pause (and must be made again on resume), else when the view goes.
     */
    var isUnbindOnPause = false
        @JvmName("setUnbindOnPauseValue") set

    private var titleRes = 0
    private var title: String? = null
    private var homeAsUp = false
    private var showHome = false

    /**
     * Every screen may add to the options menu: the subclasses override onCreateOptionsMenu alone.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    fun setRootFragment(rootFragment: Boolean) {
        isRootFragment = rootFragment
    }

    fun setUnbindOnPause(unbindOnPause: Boolean) {
        isUnbindOnPause = unbindOnPause
    }

    fun setTitle(titleRes: Int) {
        this.titleRes = titleRes
        this.title = null
        updateActionBar()
    }

    fun setTitle(title: String?) {
        this.title = title
        this.titleRes = 0
        updateActionBar()
    }

    /**
     * The activity's action bar (a toolbar of the screen, once set as it).
     */
    val supportActionBar: ActionBar?
        get() = (activity as? AppCompatActivity)?.supportActionBar

    fun setSupportActionBar(toolbar: Toolbar?) {
        (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
    }

    fun setHomeAsUp(homeAsUp: Boolean) {
        this.homeAsUp = homeAsUp
        updateActionBar()
    }

    fun setShowHome(showHome: Boolean) {
        this.showHome = showHome
        updateActionBar()
    }

    override fun onResume() {
        super.onResume()
        updateActionBar()
    }

    private fun updateActionBar() {
        if (!isResumed) return
        val bar = (activity as? AppCompatActivity)?.supportActionBar ?: return
        if (titleRes != 0) {
            bar.setTitle(titleRes)
        } else if (title != null) {
            bar.title = title
        }
        if (isRootFragment) {
            bar.setDisplayHomeAsUpEnabled(homeAsUp)
            bar.setDisplayShowHomeEnabled(showHome)
        }
    }

    /**
     * Called when the tab that holds this fragment is selected, and again when it is reselected.
     */
    open fun onActiveFrag() {
    }

    open fun onReactiveFrag() {
    }

    /**
     * Asked by the hosting activity on back: false when the fragment handled it and the screen stays.
     */
    open fun canGoBack(): Boolean = true

    fun <T> bind(value: Value<T>, listener: ValueChangedListener<T>) {
        BINDER.bind(value, listener)
    }

    fun <T> bind(value: Value<T>, callback: (T) -> Unit) {
        BINDER.bind(value) { v, _ -> callback(v) }
    }

    fun <T> bind(value: Value<T>, consumer: Consumer<T>) {
        bind(value) { v -> consumer.apply(v) }
    }

    fun bind(textView: TextView, value: Value<String>) {
        bind(value) { textView.text = it }
    }

    /**
     * Follows the file's download (started at once with autoStart) through the callback.
     */
    fun bindFile(fileReference: FileReference, autoStart: Boolean, callback: FileVMCallback): FileVM =
        ActorSDKMessenger.messenger().bindFile(fileReference, autoStart, callback)

    /**
     * With notify false the listener hears only later changes, not the current value.
     */
    fun <T> bind(value: Value<T>, notify: Boolean, listener: ValueChangedListener<T>) {
        BINDER.bind(value, notify, listener)
    }

    fun <T1, T2> bind(value1: Value<T1>, value2: Value<T2>, callback: (T1, T2) -> Unit) {
        bind(value1, value2) { v1, _, v2, _ -> callback(v1, v2) }
    }

    fun <T1, T2> bind(value1: Value<T1>, value2: Value<T2>,
                      callback: (T1, Value<T1>, T2, Value<T2>) -> Unit) {
        val listener = { callback(value1.get(), value1, value2.get(), value2) }
        BINDER.bind(listener, value1)
        BINDER.bind(value2, false) { _, _ -> listener() }
    }

    fun <T1, T2, T3> bind(value1: Value<T1>, value2: Value<T2>, value3: Value<T3>,
                          callback: (T1, Value<T1>, T2, Value<T2>, T3, Value<T3>) -> Unit) {
        val listener = { callback(value1.get(), value1, value2.get(), value2, value3.get(), value3) }
        BINDER.bind(listener, value1)
        BINDER.bind(value2, false) { _, _ -> listener() }
        BINDER.bind(value3, false) { _, _ -> listener() }
    }

    override fun onPause() {
        super.onPause()
        if (isUnbindOnPause) {
            BINDER.unbindAll()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        BINDER.unbindAll()
    }

    fun toast(textRes: Int) {
        Toast.makeText(requireContext(), textRes, Toast.LENGTH_SHORT).show()
    }

    /**
     * The message in a bar over the view, for screens such as dialogs that cover the toasts.
     */
    fun toast(textRes: Int, view: View) {
        Snackbar.make(view, textRes, Snackbar.LENGTH_SHORT).show()
    }

    fun toast(text: String?) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
    }

    fun toastLong(textRes: Int) {
        Toast.makeText(requireContext(), textRes, Toast.LENGTH_LONG).show()
    }

    fun toastLong(text: String?) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
    }

    fun finishActivity() {
        activity?.finish()
    }

    /**
     * False, with errorRes shown on the field, while the field holds no text.
     */
    fun validate(field: TextView, errorRes: Int): Boolean {
        if (field.text.toString().trim().isEmpty()) {
            field.error = getString(errorRes)
            field.requestFocus()
            return false
        }
        return true
    }

    /**
     * Shows errorRes on the field, which holds a value that is not accepted.
     */
    fun required(field: TextView, errorRes: Int) {
        field.error = getString(errorRes)
        field.requestFocus()
    }

    fun <T> execute(promise: Promise<T>): Promise<T> = execute(promise, R.string.progress_common)

    /**
     * Shows a progress dialog until the promise completes; the returned promise completes on the
     * main thread, after the dialog is gone.
     */
    fun <T> execute(promise: Promise<T>, titleRes: Int): Promise<T> {
        val progress = ProgressDialog(requireContext(), titleRes, true, null)
        progress.setCancelable(false)
        progress.show()
        return Promise { resolver ->
            promise.after { result, error ->
                Runtime.postToMainThread {
                    progress.dismiss()
                    if (error != null) resolver.error(error) else resolver.result(result)
                }
            }
        }
    }

    fun <T> execute(promise: Promise<T>, titleRes: Int, callback: CommandCallback<T>): Promise<T> =
        execute(promise, titleRes).then { callback.onResult(it) }.failure { callback.onError(it) }

    /**
     * Lifts the action bar, or shows the divider, while the list is scrolled away from its top.
     */
    fun changeElevationDuringScroll(recyclerView: RecyclerView, divider: View? = null) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val scrolled = recyclerView.canScrollVertically(-1)
                if (divider != null) {
                    divider.visibility = if (scrolled) View.VISIBLE else View.GONE
                } else {
                    (activity as? AppCompatActivity)?.supportActionBar?.elevation =
                        if (scrolled) Screen.dp(4f).toFloat() else 0f
                }
            }
        })
    }

    /**
     * As changeElevationDuringScroll, and the button shrinks to its icon while the list scrolls down.
     */
    fun changeElevationDuringScrollAndBindExtendedFAB(recyclerView: RecyclerView, divider: View?, fab: ExtendedFloatingActionButton) {
        changeElevationDuringScroll(recyclerView, divider)
        recyclerView.bindExtendedFab(fab)
    }

    /**
     * Lifts the action bar while the content under it is collapsed (scrolled), else lays it flat.
     */
    fun changeElevation(isCollapsed: Boolean) {
        (activity as? AppCompatActivity)?.supportActionBar?.elevation =
            if (isCollapsed) Screen.dp(4f).toFloat() else 0f
    }

    fun tintDrawable(drawableResId: Int, color: Int): Drawable? =
        ActorStyle.tintDrawable(drawableResId, color, requireContext())

    fun showView(view: View?, isAnimate: Boolean = true, isSlow: Boolean = false) {
        ViewUtils.showView(view, isAnimate, isSlow)
    }

    fun goneView(view: View?, isAnimate: Boolean = true, isSlow: Boolean = false) {
        ViewUtils.goneView(view, isAnimate, isSlow)
    }

    fun hideView(view: View?, isAnimate: Boolean = true, isSlow: Boolean = false) {
        ViewUtils.hideView(view, isAnimate, isSlow)
    }

    companion object {
        /**
         * The value stored under key in an ext map, or null.
         */
        @JvmStatic
        fun getValueFromExt(ext: ApiMapValue?, key: String): ApiRawValue? =
            ext?.items?.firstOrNull { it.key == key }?.value
    }
}
