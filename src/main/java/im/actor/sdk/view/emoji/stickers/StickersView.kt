/*
 * Builds the stickers page of the keyboard. It starts with a centered empty-state text and asks
 * the messenger for sticker packs. On the main thread it then swaps that text for a scrolling list
 * that gives each pack a title and a wrapping row of 64dp sticker images. Each image is bound
 * through the messenger's file binding, whose download callback fills the view. release detaches
 * those bindings, and its flag stops a late pack result from rebuilding the page.
 */
package im.actor.sdk.view.emoji.stickers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import im.actor.core.entity.StickerPack
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.runtime.Runtime
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.view.emoji.keyboard.emoji.EmojiKeyboard
import java.io.File

/**
 * The stickers page of the emoji keyboard: the sticker packs that the messenger holds from its
 * server, each under its title; a tap on a sticker hands it to the keyboard. Without packs the
 * page tells that there are none.
 */
@SuppressLint("ViewConstructor")
class StickersView(context: Context, private val keyboard: EmojiKeyboard) : FrameLayout(context) {

    /**
     * Every file binding made by show, kept here so that release can detach each one.
     */
    private val images = ArrayList<FileVM>()
    private var released = false

    init {
        addView(TextView(context).apply {
            setText(R.string.stickers_empty)
            gravity = Gravity.CENTER
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The packs arrive through a promise, so the views are built in a block posted to the main
        // thread. An empty result leaves the empty-state text in place. A result that arrives
        // after release builds nothing.
        ActorSDKMessenger.messenger().loadStickerPacks().then { packs ->
            Runtime.postToMainThread { if (!released && packs.isNotEmpty()) show(packs) }
        }
    }

    private fun show(packs: List<StickerPack>) {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        for (pack in packs) {
            list.addView(TextView(context).apply {
                text = pack.title
                setPadding(Screen.dp(8f), Screen.dp(8f), Screen.dp(8f), 0)
            })
            val row = FlexboxLayout(context).apply { flexWrap = FlexWrap.WRAP }
            for (sticker in pack.stickers) {
                val view = StickerView(context)
                view.setOnClickListener { keyboard.onStickerClicked?.invoke(sticker) }
                // When the sticker's file is local, onDownloaded receives its reference. The
                // descriptor is used as a file path and turned into a file URI for this sticker's
                // view.
                images.add(ActorSDKMessenger.messenger().bindFile(sticker.image, true, object : FileVMCallback {
                    override fun onNotDownloaded() {}

                    override fun onDownloading(progress: Float) {}

                    override fun onDownloaded(reference: FileSystemReference) = view.setImageURI(Uri.fromFile(File(reference.descriptor)))
                }))
                row.addView(view, FlexboxLayout.LayoutParams(Screen.dp(64f), Screen.dp(64f)).apply {
                    setMargins(Screen.dp(8f), Screen.dp(8f), Screen.dp(8f), Screen.dp(8f))
                })
            }
            list.addView(row)
        }
        // The empty-state text is removed only after the whole list is built, so the page changes
        // in one step.
        removeAllViews()
        addView(ScrollView(context).apply { addView(list) }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun release() {
        released = true
        images.forEach { it.detach() }
        removeAllViews()
    }
}
