/*
 * Android view and data helpers, compiled into a class named ExtensionsKt. buildImageLoader sets
 * up Coil's decoders and memory cache. readOnlyTheme walks a view tree, disabling and restyling
 * each descendant with greyBackground, black and grey200. The remaining helpers turn pinned-dialog
 * lists, content URIs, collections, scroll events, digits and counts into the forms callers need.
 */
@file:JvmName("ExtensionsKt")

package im.actor.core.utils

import android.content.ContentResolver
import android.content.Context
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder
import coil.decode.VideoFrameDecoder
import coil.memory.MemoryCache

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.textfield.TextInputLayout

import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.dialogs.PinnedDialogModel
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.view.DividerView

/**
 * Builds a Coil loader whose memory cache may use up to a quarter of the memory Coil allots. It
 * includes decoders for SVG, video frames and animated images.
 */
fun buildImageLoader(context: Context): ImageLoader {
    return ImageLoader.Builder(context).apply {
        memoryCache {
            MemoryCache.Builder(context)
                .maxSizePercent(0.25)
                .build()
        }
        components {
            add(SvgDecoder.Factory())
            add(VideoFrameDecoder.Factory())
            // From API P animated images go through the platform ImageDecoder; older devices use
            // Coil's GIF decoder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(ImageDecoderDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }
    }.build()
}

fun ViewGroup.readOnlyTheme(): ViewGroup {
    // Also replaces backgrounds.
    return readOnlyTheme(true)
}

fun ViewGroup.readOnlyTheme(changeBackgroundColor: Boolean): ViewGroup {
    this.children.forEach {
        // Each child is disabled first; TextInputLayout is re-enabled below, so this order
        // matters.
        it.isEnabled = false
        // Backgrounds are replaced only on children that already have one. Buttons, dividers,
        // views tagged skip_read_only_background and views whose id entry name starts with
        // formElementTitle are left alone.
        if (changeBackgroundColor && it !is Button && it !is DividerView
            && !(it.tag is String && it.tag == "skip_read_only_background")
        ) {
            // Form element titles keep their background
            var isFormElementTitle = false
            if (it.id != View.NO_ID) {
                val name = this.resources.getResourceEntryName(it.id)
                if (name.startsWith("formElementTitle")) {
                    isFormElementTitle = true
                }
            }
            if (!isFormElementTitle && it.background != null) {
                it.greyBackground()
            }
        }
        // Branch order matters: EditText and Button are TextView subclasses, so they must precede
        // the TextView branch to get their own styling. Switch is a Button subclass and is left
        // unstyled.
        when (it) {
            is EditText -> {
                it.setTextColor(context.black())
                it.setHintTextColor(
                    context.getColorCompat(
                        R.color.md_grey_600
                    )
                )
            }
            is TextInputLayout -> {
                it.isEnabled = true
                it.boxBackgroundColor = context.grey200()
                it.setBoxStrokeColor(
                    context.getColorCompat(
                        R.color.md_grey_600
                    )
                )
                it.setDefaultHintTextColor(
                    ColorStateList.valueOf(
                        context.getColorCompat(
                            R.color.md_grey_600
                        )
                    )
                )
            }
            is Button -> {
                if (it !is Switch) {
                    it.setBackgroundColor(context.grey200())
                    it.backgroundTintList = ColorStateList.valueOf(context.grey200())
                    it.setTextColor(context.black())
                }
            }
            is TextView -> {
                if (it.background != null) {
                    it.setTextColor(context.black())
                }
            }
            is AppCompatImageView -> {
                // Image views whose id entry name starts with delete, such as deleteButton, are
                // hidden.
                if (it.id != View.NO_ID) {
                    val name = this.resources.getResourceEntryName(it.id)
                    if (name.startsWith("delete")) {
                        it.visibility = View.GONE
                    }
                }
            }
        }
        // Recursion applies the same rules to every nested group, including a TextInputLayout's
        // children, which stay disabled even though the layout itself was re-enabled.
        if (it is ViewGroup) {
            it.readOnlyTheme(changeBackgroundColor)
        }
    }
    // Returns the receiver so calls can be chained.
    return this
}

fun View.greyBackground() {
    setBackgroundResource(R.drawable.round_background_readonly_text_input)
}

fun Context.black(): Int {
    return ActorStyle.getTextPrimaryColor(this)
}

fun Context.grey200(): Int {
    // Night mode swaps the light grey for a night palette color.
    return if (LayoutUtil.inNightMode(this)) {
        ContextCompat.getColor(this, R.color.material_night_light)
    } else {
        ContextCompat.getColor(this, R.color.md_grey_200)
    }
}

fun List<PinnedDialogModel>?.mapPinnedDialogModelToLongArray(
    filterId: Long?
): Array<Long?>? {
    // A null or empty list gives null, but a filter that matches nothing gives an empty array.
    return if (this.isNullOrEmpty()) {
        null
    } else {
        // With filterId 5 and entries (parent 5, id 30), (parent 7, id 10), (parent 5, id 20), the
        // result is [20, 30]. A null filterId keeps every entry.
        this.filter {
            when {
                filterId == null -> {
                    true
                }
                else -> {
                    it.parentFilterId == filterId
                }
            }
        }.map {
            it.peerUniqueId
        }.sorted().toTypedArray()
    }
}

/**
 * Retrieve file name without its extension directly from its content URI
 *
 * @param contentResolver instance of the ContentResolver from Context
 * @return file name if exists, otherwise null
 */
fun Uri.retrieveFileName(contentResolver: ContentResolver): String? {
    try {
        // Only the first row's display name is read; a null cursor or any exception gives null.
        contentResolver.query(this, null, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            cursor.moveToFirst()
            val name = cursor.getString(nameIndex)
            val dotIndex = name.lastIndexOf(".")
            // Only the last extension is cut, so report.final.pdf becomes report.final. A name
            // like .nomedia is kept whole because dotIndex is 0.
            return if (dotIndex > 0) name.substring(0, dotIndex) else name
        }
    } catch (ignored: Exception) {
    }
    return null
}

/**
 * Compares the content of collection, not the order of the items
 * @param other collection to be compared with
 * @return true if contents are equal without considering the order
 */
infix fun <T> Collection<T>.deepEqualToIgnoreOrder(other: Collection<T>?): Boolean {
    // An empty receiver equals a null argument, but a non-empty one does not; the same instance
    // short-circuits to true.
    return if (this.isEmpty() && other == null) {
        true
    } else if (other == null) {
        false
    } else if (this === other) {
        true
    } else if (this.size != other.size) {
        false
    } else if (groupingBy { it }.eachCount() != other.groupingBy { it }.eachCount()) {
        // Reached when some element occurs a different number of times in this and other. Otherwise same-size collections
        // such as [1, 2] and [2, 1] compare equal.
        false
    } else {
        // Reached only when every element has the same count on both sides, as with [1, 1, 2]
        // against [2, 1, 1]. By contrast, [1, 1, 2] against [1, 2, 2] has matching sizes but fails
        // the count check.
        true
    }
}

fun RecyclerView.bindExtendedFab(extendedFAB: ExtendedFloatingActionButton) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        // A dy of 0 changes nothing. Because each direction acts only on a change of state,
        // repeated events in one direction do not call shrink or extend again.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // If scrolling down & FAB is extended - shrink
            if (dy > 0 && extendedFAB.isExtended) {
                extendedFAB.shrink()
            }

            // If scrolling up & FAB is shrunk - extend
            else if (dy < 0 && !extendedFAB.isExtended) {
                extendedFAB.extend()
            }
        }
    })
}


fun CharSequence.convertToPersianDigits(): String {
    val enDigits = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")
    val faDigits = arrayOf("۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹")
    var str: CharSequence = this
    // Each of ten passes replaces one ASCII digit everywhere and leaves other characters alone, so
    // "a12" becomes "a۱۲".
    for (i in 0..9) {
        str = str.toString().replace(enDigits[i], faDigits[i])
    }
    return str.toString()
}

fun Int.toKFormat(): String {
    // Integer division truncates, so 1999 gives 1k and 12500 gives 12k. Values below 1000,
    // including negatives, are returned unchanged.
    return if (this >= 1000) {
        "${this / 1000}k"
    } else {
        this.toString()
    }
}
