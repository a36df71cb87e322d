/*
 * Collects Android view, bitmap, text and coroutine helpers as top-level extension functions,
 * compiled under the JVM class name ExtensionsKt so Java code can call them as static methods. The
 * text helpers pass a TextView's content through markdown, Linkify, mention and hashtag spans and
 * smiley replacement, and add long-press copying of recognised selections. The image helpers bind
 * a message's remote file through the messenger and show a blurred fast thumbnail until the
 * download completes. Other helpers build round avatar bitmaps from a downloaded file or from a
 * name placeholder. Several helpers launch work on GlobalScope, so that work is not cancelled when
 * a screen goes away.
 */
@file:JvmName("ExtensionsKt")

package im.actor.sdk.util

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.util.Linkify
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.text.HtmlCompat
import coil.load
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.Messenger
import im.actor.core.entity.Avatar
import im.actor.core.entity.AvatarImage
import im.actor.core.entity.Dialog
import im.actor.core.entity.FileReference
import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FastThumb
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.modules.form.view.FormErrorDialog
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.runtime.Storage
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.view.FastThumbLoader
import im.actor.sdk.controllers.conversation.view.HashTagSpan
import im.actor.sdk.controllers.conversation.view.MentionSpan
import im.actor.sdk.util.images.ops.ImageLoading
import im.actor.sdk.view.BaseUrlSpan
import im.actor.sdk.view.avatar.AvatarPlaceholderDrawable
import im.actor.sdk.view.emoji.smiles.Smiles
import im.actor.sdk.view.markdown.AndroidMarkdown
import java.io.File
import java.util.regex.Pattern
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A null html leaves the current text untouched rather than clearing it. Compact mode separates
 * block elements with single line breaks.
 */
fun TextView.fromHtml(html: String?) {
    if(html == null) return
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
}

/**
 * Any exception from show() is printed and swallowed, and the caller then gets null instead of a
 * dialog, so the result must be null-checked.
 */
fun AlertDialog.Builder.showSafe(): AlertDialog? {
    var dialog: AlertDialog? = null
    try {
        dialog = show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return dialog
}

/**
 * Returns the same dialog whether or not show() succeeded, so a returned dialog may not be on
 * screen.
 */
fun AlertDialog.showSafe(): AlertDialog {
    try {
        show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return this
}

/**
 * Uses the same swallowing pattern as the dialog variants, so a failure reaches only the log.
 */
fun Toast.showSafe() {
    try {
        show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun BottomSheetDialog.showSafe() {
    try {
        show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * The JvmName is required because the extension View.gone() already compiles to a static
 * gone(View) in this class, and a second function with that JVM signature would clash; the same
 * holds for the visible and invisible wrappers.
 */
@JvmName("goneOf")
fun gone(view: View) = view.gone()

@JvmName("visibleOf")
fun visible(view: View) = view.visible()

@JvmName("invisibleOf")
fun invisible(view: View) = view.invisible()

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Clears the output to transparent and paints a filled circle as a mask. It then draws this bitmap
 * with SRC_IN, so only pixels inside the circle survive. Both the centre and the radius come from
 * width, so a non-square bitmap gets a circle that is clipped or leaves empty bands; crop it with
 * centerCrop first to get a full circle.
 */
fun Bitmap.getCircle(): Bitmap {

    val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    val color = -0xbdbdbe
    val paint = Paint()
    val rect = Rect(0, 0, width, height)

    //Anti alias
    paint.apply {
        isAntiAlias = true
    }

    canvas.drawARGB(0, 0, 0, 0)
    paint.color = color
    canvas.drawCircle(
        width / 2f,
        height / 2f,
        width / 2f, paint
    )
    paint.apply {
        // SRC_IN keeps the source pixels only where the destination already has alpha, which is
        // inside the circle just drawn.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }
    canvas.drawBitmap(this, rect, rect, paint)

    return output
}

/**
 * Mutates the receiver Options. The first pass, with inJustDecodeBounds set, fills outWidth and
 * outHeight without allocating pixels; the sample size is then chosen and the resource is decoded
 * for real. reqWidth and reqHeight go through Screen.dp before the comparison.
 */
fun BitmapFactory.Options.decodeBitmapFromResourceEfficiently(
    res: Resources,
    resId: Int,
    reqWidth:Int,
    reqHeight:Int
):Bitmap {
    inJustDecodeBounds = true
    BitmapFactory.decodeResource(res, resId, this)
    inSampleSize = calculateInSampleSize(this, Screen.dp(reqWidth), Screen.dp(reqHeight))
    inJustDecodeBounds = false
    return BitmapFactory.decodeResource(res, resId,this)
}

/**
 * Picks the largest power of two that keeps both halved dimensions at or above the requested size.
 * Example: a 4000×3000 image with 500×500 requested gives halves of 2000 and 1500. Sizes 1 and 2
 * pass the test, but at 4 the height half is 375, below 500, so 4 is returned and the decode is
 * 1000×750. An image already within the bounds keeps 1.
 */
private fun calculateInSampleSize(
    options: BitmapFactory.Options,
    reqWidth: Int,
    reqHeight: Int
):Int {
    val (height: Int, width: Int) = options.run { outHeight to outWidth }
    var inSampleSize = 1
    if (height > reqHeight || width > reqWidth) {
        val halfHeight: Int = height / 2
        val halfWidth: Int = width / 2
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2
        }
    }
    return inSampleSize
}
fun Context.getColorCompat(@ColorRes colorId: Int): Int = ContextCompat.getColor(this, colorId)

/**
 * Needs its own JvmName for the same signature-clash reason as the view wrappers.
 */
@JvmName("getColorCompatOf")
fun getColorCompat(context: Context, @ColorRes colorId: Int): Int = ContextCompat.getColor(context, colorId)


/**
 * Runs func on the main thread from GlobalScope. The job is never cancelled with a screen, so func
 * may run after its views are gone.
 */
@Deprecated("use lifecycleScope of each fragment", replaceWith = ReplaceWith("lifecycleScope.launch(Dispatchers.Main)", "kotlinx.coroutines.launch", "kotlinx.coroutines.Dispatchers"))
fun GlobalScope.launchMain(func: () -> Unit) {
    this.launch(Dispatchers.Main) {
        func()
    }
}

@JvmName("launchMainOn")
fun launchMain(scope: GlobalScope, func: () -> Unit) = scope.launchMain(func)

fun CharSequence.replaceSmiles(): CharSequence = Smiles.replaceSmile(this)

/**
 * Uses the view's own font metrics so that the replaced smileys match the current text size.
 */
fun TextView.replaceSmiles() {
    text = Smiles.replaceSmile(text, paint.fontMetricsInt)
}

fun CharSequence.replaceSmiles(fontMetricsInt: Paint.FontMetricsInt): CharSequence =
    Smiles.replaceSmile(this, fontMetricsInt)

fun CharSequence.replaceSmiles(size: Int): CharSequence = Smiles.replaceSmile(this, size)

/**
 * Returns the largest centred square. Example: a 400×300 bitmap gives a 300×300 crop starting at x
 * = 200 − 150 = 50, and a 300×400 bitmap crops from y = 50 instead. A square input takes the first
 * branch with offset 0.
 */
fun Bitmap.centerCrop(): Bitmap {
    return if (this.width >= this.height){

        Bitmap.createBitmap(
            this,
            this.width/2 - this.height/2,
            0,
            this.height,
            this.height
        )

    }else{

        Bitmap.createBitmap(
            this,
            0,
            this.height/2 - this.width/2,
            this.width,
            this.width
        )
    }
}

/**
 * Runs on GlobalScope's default dispatcher, off the calling thread, with no way to cancel or await
 * it.
 */
fun Runnable.runInBack() {
    GlobalScope.launch { this@runInBack.run() }
}

/**
 * Returns a new list. sortedWith is stable, so dialogs with equal sortDate keep their relative
 * order.
 */
fun List<Dialog>.sortDialogByDate(): List<Dialog> {
    // Newest first
    return this.sortedWith( object : Comparator<Dialog> {
        override fun compare(
            a: Dialog,
            b: Dialog
        ): Int {
            return compareValues(b.sortDate, a.sortDate)
        }
    })
}

/**
 * The first call stores the full text in tag, and every later pass reads the full text back from
 * tag, so the view's tag must not be used for anything else. Work waits for the next global layout
 * because lineCount and layout are only valid after measuring; the listener removes itself, so it
 * runs once per call. When showMore is true and the text fits in maxLine lines, nothing changes.
 */
fun TextView.makeTextViewResizable(maxLine: Int, showMore: Boolean = true) {
    if (this.tag == null) {
        this.tag = this.text
    }
    val vto = this.viewTreeObserver
    vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val obs = this@makeTextViewResizable.viewTreeObserver
            obs.removeOnGlobalLayoutListener(this)
            val text: CharSequence
            val ssb: SpannableStringBuilder
            var lineEndIndex: Int
            val path: String
            if (showMore) {
                if (this@makeTextViewResizable.lineCount > maxLine) {
                    path = context.resources.getString(R.string.seeMore)
                    // lineEndIndex is the character offset where the last allowed line visibly
                    // ends.
                    lineEndIndex = layout.getLineVisibleEnd(maxLine - 1)

                    ssb = SpannableStringBuilder()
                    // When this test fails, path.length + 1 characters are cut before lineEndIndex
                    // so the space and the label take their place on the last line. Example: with
                    // lineEndIndex 120 and an 8-character label, the kept prefix is 0 to 111.
                    if (layout.getLineBaseline(maxLine - 1) / maxLine > lineEndIndex + path.length + 1) {
                        ssb.append(
                            this@makeTextViewResizable.text.subSequence(
                                0,
                                lineEndIndex
                            )
                        )
                            .append(" ").append(path)
                    } else {
                        ssb.append(
                            this@makeTextViewResizable.text.subSequence(
                                0,
                                lineEndIndex - (path.length + 1)
                            )
                        )
                            .append(" ").append(path)
                    }
                    text = ssb
                } else {
                    return
                }
            } else {
                // The expanded state shows the full text from tag with the see-less label
                // appended.
                path = context.resources.getString(R.string.seeLess)
                ssb = SpannableStringBuilder()
                ssb.append(this@makeTextViewResizable.tag as CharSequence)
                    .append(" ").append(path)
                text = ssb
            }
            val buffer = SpannableStringBuilder(text)
            val clickableSpan = object : ClickableSpan() {
                public override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                    ds.color = ActorStyle.getPrimaryColor(context)
                    ds.typeface = Fonts.bold()
                }

                // Restores the full text, then registers again with showMore flipped.
                // requestLayout triggers the layout pass the new listener waits for, so a see-more
                // click expands the text and a see-less click collapses it.
                override fun onClick(view: View) {
                    this@makeTextViewResizable.setText(
                        (this@makeTextViewResizable.tag) as CharSequence, TextView.BufferType.SPANNABLE
                    )

                    makeTextViewResizable(maxLine, !showMore)
                    this@makeTextViewResizable.requestLayout()
                }
            }
            // lastIndexOf targets the appended label rather than any earlier occurrence of the
            // same word in the message itself.
            if (text.contains(path)) {
                buffer.setSpan(
                    clickableSpan,
                    text.lastIndexOf(path),
                    text.lastIndexOf(path) + path.length,
                    0
                )
            }
            this@makeTextViewResizable.setText(buffer, TextView.BufferType.SPANNABLE)
            // LinkMovementMethod is what routes taps to the ClickableSpan.
            this@makeTextViewResizable.movementMethod = LinkMovementMethod.getInstance()
        }
    })
}

/**
 * Performs the same truncation as makeTextViewResizable, but without the toggle: tapping the label
 * opens FormErrorDialog with the full text stored in tag. Text that fits in maxLine lines is left
 * as it is.
 */
fun TextView.makeTextViewShowMoreBottomSheet(maxLine: Int) {
    if (this.tag == null) {
        this.tag = this.text
    }
    val vto = this.viewTreeObserver
    vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val obs = this@makeTextViewShowMoreBottomSheet.viewTreeObserver
            obs.removeOnGlobalLayoutListener(this)
            val text: CharSequence
            val ssb: SpannableStringBuilder
            var lineEndIndex: Int
            val path: String
            if (this@makeTextViewShowMoreBottomSheet.lineCount > maxLine) {
                path = context.resources.getString(R.string.seeMore)
                lineEndIndex = layout.getLineVisibleEnd(maxLine - 1)

                ssb = SpannableStringBuilder()
                if (layout.getLineBaseline(maxLine - 1) / maxLine > lineEndIndex + path.length + 1) {
                    ssb.append(
                        this@makeTextViewShowMoreBottomSheet.text.subSequence(
                            0,
                            lineEndIndex
                        )
                    )
                        .append(" ").append(path)
                } else {
                    ssb.append(
                        this@makeTextViewShowMoreBottomSheet.text.subSequence(
                            0,
                            lineEndIndex - (path.length + 1)
                        )
                    )
                        .append(" ").append(path)
                }
                text = ssb
            } else {
                return
            }
            val buffer = SpannableStringBuilder(text)
            val clickableSpan = object : ClickableSpan() {
                public override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                    ds.color = ActorStyle.getPrimaryColor(context)
                    ds.typeface = Fonts.bold()
                }

                override fun onClick(view: View) {
                    val text = ((this@makeTextViewShowMoreBottomSheet.tag) as CharSequence).toString()
                    FormErrorDialog.show(
                        this@makeTextViewShowMoreBottomSheet.context,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        text
                    )
                    this@makeTextViewShowMoreBottomSheet.clearFocus()
                }
            }
            if (text.contains(path)) {
                buffer.setSpan(
                    clickableSpan,
                    text.lastIndexOf(path),
                    text.lastIndexOf(path) + path.length,
                    0
                )
            }
            this@makeTextViewShowMoreBottomSheet.setText(buffer, TextView.BufferType.SPANNABLE)
            this@makeTextViewShowMoreBottomSheet.movementMethod = LinkMovementMethod.getInstance()
        }
    })
}

/**
 * The anonymous TypeToken subclass captures the full reified type, such as List<String>, which a
 * plain Class would lose to erasure. The function must be inline for T to be reified.
 */
inline fun <reified T> Gson.fromJson(json: String) = fromJson<T>(json, object: TypeToken<T>() {}.type)

/**
 * A null sourceText sets empty text. The view becomes selectable and uses
 * CustomLinkMovementMethod, and a long press copies a recognised selection. isLongClick is shared
 * by the two listeners below and stops the finger lift that ends a long press from also counting
 * as a click.
 */
fun TextView.spanLinks(sourceText: String? = null) {
    text = sourceText?.let {
        processSpan(it, context, paint.fontMetricsInt)
    } ?: ""
    setTextIsSelectable(true)
    movementMethod = CustomLinkMovementMethod()

    var isLongClick = false

    setOnLongClickListener {
        val selectedText = text.let { currentText ->
            if (currentText.isNotEmpty() && hasSelection()
                && selectionStart != -1 && selectionEnd != -1
            ) {
                currentText.subSequence(selectionStart, selectionEnd).toString()
            } else {
                null
            }
        }

        selectedText?.takeIf { it.isNotEmpty() }?.let { currentSelection ->
            val matchesWebLinks = Patterns.WEB_URL.matcher(currentSelection)
            val matchesPhones = Patterns.PHONE.matcher(currentSelection)
            val matchesEmails = Patterns.EMAIL_ADDRESS.matcher(currentSelection)
            val matchesUserNames =
                Pattern.compile("@[a-zA-Z0-9_]{5,256}").matcher(currentSelection)
            val matchesHashTags =
                Pattern.compile("(#(?:[^\\x00-\\x7F]|\\w)+)").matcher(currentSelection)

            // Each pattern is tested with find(), so a match anywhere in the selection counts, and
            // the first matching branch wins. Emails are checked before web links because the
            // domain part of an address could also match WEB_URL. The whole selection is copied,
            // not just the matched part.
            val (toastMessage, typeName) = when {
                matchesEmails.find() -> {
                    Pair(context.getString(R.string.toast_email_copied), "Email")
                }
                matchesWebLinks.find() -> {
                    Pair(context.getString(R.string.toast_link_copied), "Link")
                }
                matchesUserNames.find() -> {
                    Pair(context.getString(R.string.toast_username_copied), "Username")
                }
                matchesPhones.find() -> {
                    Pair(context.getString(R.string.toast_phone_copied), "Phone")
                }
                matchesHashTags.find() -> {
                    Pair(context.getString(R.string.toast_hash_tag_copied), "HashTag")
                }
                else -> {
                    //Unsupported content
                    isLongClick = true
                    // Unrecognised selections still consume the long press, so nothing is copied
                    // and the default long-press handling does not run either.
                    return@setOnLongClickListener true
                }
            }

            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText(typeName, currentSelection)
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
                isLongClick = true
                return@setOnLongClickListener true
            }
        }
        // This is reached when nothing is selected or there is no clipboard service. Returning
        // false lets the default long-press handling, such as text selection, run.
        false
    }

    // On ACTION_UP after a handled long press, the event is consumed so no click fires. Otherwise
    // performClick runs and the event still reaches onTouchEvent, which keeps selection and link
    // taps working.
    setOnTouchListener { view, event ->
        if (event.action == MotionEvent.ACTION_UP) {
            if (isLongClick) {
                // If we performed long click
                // we need to set flag to false
                // in order to handle short click again
                isLongClick = false
                return@setOnTouchListener true
            } else {
                performClick()
            }
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            // We should reset isLongClick flag in order to
            // perform short click next time
            isLongClick = false
        }
        view.onTouchEvent(event)
    }
}

/**
 * The order matters. Markdown may replace the plain span, Linkify then adds URL, email and phone
 * spans, and mentions and hashtags are spanned on that result. Smiley replacement runs last and is
 * wrapped in a new SpannableString.
 */
private fun processSpan(
    text: String,
    context: Context,
    fontMetricsInt: Paint.FontMetricsInt
): SpannableString {
    // The \B before '@' requires the '@' to start the text or follow a non-word character. So 'hi
    // @alice_x' matches, but the '@' inside 'me@alice_x' does not. Names are 5 to 32 letters,
    // digits or underscores.
    val mentionPattern = Pattern.compile("\\B(@)([0-9a-zA-Z_]{5,32})")
    var preprocessedSpan: Spannable = SpannableString(text)

    AndroidMarkdown.processText(context, text)?.let {
        preprocessedSpan = it
    }

    Linkify.addLinks(preprocessedSpan, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
    preprocessedSpan.fixLinkifyCustomLinks(mentionPattern, true, context)
    preprocessedSpan.spanHashTag(context)
    return SpannableString(Smiles.replaceSmile(preprocessedSpan, fontMetricsInt))
}

/**
 * Matches run against the span's plain string, so the match indices line up with the spannable.
 * color holds a color resource id, not a resolved color, and is picked by night mode. MentionSpan
 * receives the match without its leading '@'.
 */
private fun Spannable.fixLinkifyCustomLinks(p: Pattern, isMention: Boolean, context: Context) {

    val m = p.matcher(this.toString())
    val color = if (LayoutUtil.inNightMode(context))
        R.color.link_blue
    else
        R.color.material_blue_primary

    while (m.find()) {

        val span = if (isMention)
            MentionSpan(m.group().substring(1), context, false, color)
        else
            BaseUrlSpan(m.group(), false)
        this.setSpan(
            span,
            m.start(),
            m.end(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}

/**
 * A hashtag is '#' followed by one or more word or non-ASCII characters, so '#café' and '#тест'
 * match, while a lone '#' or '#-x' does not. The local function shadows the outer
 * fixLinkifyCustomLinks and only adds a HashTagSpan over each match.
 */
private fun Spannable.spanHashTag(context: Context) {
    val p = Pattern.compile("(#(?:[^\\x00-\\x7F]|\\w)+)")

    fun Spannable.fixLinkifyCustomLinks(p: Pattern, color: Int) {
        val m = p.matcher(this.toString())

        while (m.find()) {
            val span = HashTagSpan(context, m.group(), color)
            this.setSpan(
                span,
                m.start(),
                m.end(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    val color = if (LayoutUtil.inNightMode(context))
        R.color.link_blue
    else
        R.color.material_blue_primary

    fixLinkifyCustomLinks(p, color)
}

/**
 * Looks up the message by id in the peer's conversation engine. Its content is cast to
 * DocumentContent, so the message must hold document content or the cast throws. Only a document
 * with a FileRemoteSource is bound; a missing message or any other source returns null. The
 * returned FileVM is the binding that drives the callbacks, and each callback forwards to callback
 * before updating this view.
 */
@SuppressLint("CheckResult")
fun ImageView.loadWithMessageId(
    messageId: Long = 0L,
    peer: Peer,
    isEdit: Boolean,
    loadThumbnail: Boolean = false,
    callback: FileVMCallback? = null
): FileVM? {

    ActorSDKMessenger.messenger().moduleContext.messagesModule
        .getConversationEngine(peer).getValue(messageId)?.let { message ->
        val content = message.content
        val doc = content as DocumentContent
        if (doc.source is FileRemoteSource) {
            val source = doc.source as FileRemoteSource
            return ActorSDKMessenger.messenger().bindFile(
                source.fileReference,
                true,
                object : FileVMCallback {
                    override fun onNotDownloaded() {
                        callback?.onNotDownloaded()
                        if (loadThumbnail) {
                            this@loadWithMessageId.loadThumbnail(doc.fastThumb)
                        } else {
                            invisible()
                        }
                    }

                    override fun onDownloading(progress: Float) {
                        callback?.onDownloading(progress)
                        if (loadThumbnail) {
                            this@loadWithMessageId.loadThumbnail(doc.fastThumb)
                        } else {
                            invisible()
                        }
                    }

                    // Hardware bitmaps are turned off in edit mode because the pixels of a
                    // hardware bitmap cannot be read or drawn into in software.
                    override fun onDownloaded(reference: FileSystemReference) {
                        callback?.onDownloaded(reference)
                        visible()
                        this@loadWithMessageId.load(File(reference.descriptor)) {
                            allowHardware(!isEdit)
                        }
                    }
                })
        }
    }
    return null
}

/**
 * Decoding, blurring and scaling run on GlobalScope's default dispatcher, and only the final load
 * or hide goes back to the main thread. A null thumb or any exception hides the view.
 */
fun ImageView.loadThumbnail(fastThumb: FastThumb?) {
    GlobalScope.launch {
        fastThumb?.let {
            try {
                var bmp = ImageLoading.loadBitmap(it.image)
                bmp = FastThumbLoader.blur(bmp, 7f)
                // width and height are 0 before layout, and then the blurred bitmap is used
                // unscaled. Otherwise it is scaled to fit inside the view while keeping its aspect
                // ratio. Example: a 90×90 thumb in a 300×200 view gets scale min(3.33, 2.22) =
                // 2.22 and becomes 200×200.
                if (width > 0 && height > 0) {
                    val scale = min(width.toDouble() / bmp.width,
                        height.toDouble() / bmp.height
                    )
                    bmp = Bitmap.createScaledBitmap(
                        bmp, (bmp.width * scale).toInt(),
                        (bmp.height * scale).toInt(), true
                    )
                }
                GlobalScope.launchMain {
                    this@loadThumbnail.load(bmp) {
                        crossfade(false)
                    }
                }
            } catch (e: Exception) {
                GlobalScope.launchMain {
                    this@loadThumbnail.invisible()
                }
            }
        } ?: GlobalScope.launchMain {
            this@loadThumbnail.invisible()
        }
    }
}


fun ImageView.removeImage() {
    load(0) {
        allowHardware(false)
    }
}

fun EditText.setCustomError(errorTextId: Int) {
    this.setCustomError(context.getString(errorTextId))
}

/**
 * Needs its own JvmName for the same signature-clash reason as the view wrappers.
 */
@JvmName("setCustomErrorOf")
fun setCustomError(editText: EditText, errorTextId: Int) = editText.setCustomError(errorTextId)

/**
 * Focus is requested first so the error popup appears on this field. The icon is the error
 * drawable tinted with the theme's error color.
 */
fun EditText.setCustomError(errorText: String) {
    this.requestFocus()
    this.setError(
        errorText,
        ActorStyle.tintDrawable(
            R.drawable.ic_error_micro,
            ActorStyle.getErrorColor(context),
            context
        )
    )
}

/**
 * Uses the shared messenger from ActorSDKMessenger; the overload below chooses the bitmap.
 */
fun Peer.getAvatarBitmap(context: Context, size: Int): Bitmap? {
    val messenger = ActorSDKMessenger.messenger()
    return getAvatarBitmap(context, messenger, size)
}

/**
 * Users and groups are always read through ActorSDKMessenger, and the messenger argument is only
 * used to resolve the downloaded file. A downloaded file that fails to decode falls through to the
 * placeholder.
 */
fun Peer.getAvatarBitmap(context: Context, messenger: Messenger, size: Int): Bitmap? {
    // Get the appropriate avatar using when expression
    val avatar: Avatar? = when (peerType) {
        PeerType.PRIVATE -> {
            ActorSDKMessenger.users().getOrNull(peerId.toLong())?.avatar?.get()
        }
        PeerType.GROUP -> {
            ActorSDKMessenger.groups().getOrNull(peerId.toLong())?.avatar?.get()
        }
        else -> null
    }

    // Prefer the already downloaded avatar image
    avatar?.getAdjustedAvatarImage()?.fileReference?.getDownloadedPath(messenger)?.let { path ->
        context.getRoundedBitmapDrawable(path, size)?.getSquaredBitmap(size)?.let { return it }
    }

    // Otherwise render a placeholder with the peer's name
    var name = ""
    var groupType = GroupType.OTHER
    // A group contributes its name only when its groupType is set; otherwise the placeholder gets
    // an empty name with GroupType.OTHER. An unknown user also gives an empty name.
    if (peerType == PeerType.GROUP) {
        val group = ActorSDKMessenger.groups().getOrNull(peerId.toLong())
        if (group != null) {
            val groupName: String = group.name.get()
            val type: GroupType? = group.groupType
            if (type != null) {
                name = groupName
                groupType = type
            }
        }
    } else {
        name = ActorSDKMessenger.users().getOrNull(peerId.toLong())?.completeName?.get() ?: ""
    }

    return AvatarPlaceholderDrawable(
        name,
        peerId,
        18f,
        18f,
        context,
        groupType
    ).getSquaredBitmap(size)
}

/**
 * The elvis operator applies to the whole let chain, so both a null path and a file that fails to
 * decode fall back to the placeholder.
 */
fun Peer.getAdjustedAvatarBitmap(
    context: Context,
    avatarPath: String?,
    name: String,
    groupType: GroupType,
    size: Int
): Bitmap? {
    // Render the bitmap, falling back to a placeholder
    val adjustedAvatarBitmap = avatarPath?.let { path ->
        context.getRoundedBitmapDrawable(path, size)?.getSquaredBitmap(size)
    } ?: AvatarPlaceholderDrawable(
        name,
        peerId,
        18f,
        18f,
        context,
        groupType
    ).getSquaredBitmap(size)

    return adjustedAvatarBitmap
}

/**
 * Picks largeImage when 52 passed through Screen.dp reaches 100, and smallImage otherwise. Either
 * image may itself be null.
 */
fun Avatar?.getAdjustedAvatarImage(): AvatarImage? {
    // Early return if avatar is null
    if (this == null) {
        return null
    }
    
    return when {
        Screen.dp(52f) >= 100 -> largeImage
        else -> smallImage
    }
}

/**
 * Both sides use intrinsicHeight, so the bitmap is square even for a wider drawable.
 * alternativeSize is used only when the drawable reports no positive height, as drawables without
 * an intrinsic size do.
 */
fun Drawable?.getSquaredBitmap(alternativeSize: Int): Bitmap? {
    // Early return if drawable is null
    if (this == null) {
        return null
    }
    
    val height = intrinsicHeight
    val bitmap = Bitmap.createBitmap(
        if (height > 0) height else alternativeSize,
        if (height > 0) height else alternativeSize,
        Bitmap.Config.ARGB_8888
    )

    val canvas = Canvas(bitmap)

    // The bounds must be set before draw; otherwise the drawable draws into its previous or empty
    // bounds.
    setBounds(0, 0, canvas.width, canvas.height)

    // Draw the drawable onto the bitmap
    draw(canvas)

    return bitmap
}

/**
 * Resolves the descriptor recorded by the files module and accepts it only for a completed
 * download: the file must exist and its size must equal fileSize. Example: a fileSize of 2048 with
 * 1024 bytes on disk returns null.
 */
fun FileReference?.getDownloadedPath(messenger: Messenger): String? {
    // Early return if fileReference is null
    if (this == null) {
        return null
    }
    
    val path = messenger.moduleContext.filesModule.getDownloadedDescriptor(fileId)
    // Early return if path is null
    if (path == null) {
        return null
    }
    
    val fileSystemReference = Storage.fileFromDescriptor(path)
    // Early return if fileSystemReference is null
    if (fileSystemReference == null) {
        return null
    }

    // Only a complete download counts
    return when {
        fileSystemReference.isExist && fileSystemReference.size == fileSize.toLong() -> path
        else -> null
    }
}

fun FileReference?.getDownloadedPath(): String? {
    return this.getDownloadedPath(ActorSDKMessenger.messenger())
}

/**
 * decodeFile returns null for a missing or undecodable file. The bitmap is stretched to size×size
 * without filtering, so non-square images are distorted. A corner radius of half the height turns
 * the square into a circle.
 */
fun Context.getRoundedBitmapDrawable(descriptor: String, size: Int): RoundedBitmapDrawable? {
    val rawBitmap = BitmapFactory.decodeFile(descriptor)
    
    // Early return if bitmap is null
    if (rawBitmap == null) {
        return null
    }

    val drawable = RoundedBitmapDrawableFactory.create(
        resources,
        Bitmap.createScaledBitmap(
            rawBitmap, size, size, false
        )
    )
    drawable.cornerRadius = drawable.intrinsicHeight / 2f
    drawable.setAntiAlias(true)
    return drawable
}

/**
 * Applies the same stretch-and-round steps as the path overload, but to an already decoded bitmap.
 */
fun Context.getRoundedBitmapDrawable(bitmap: Bitmap?, size: Int): RoundedBitmapDrawable? {
    // Early return if bitmap is null
    if (bitmap == null) {
        return null
    }
    
    val drawable = RoundedBitmapDrawableFactory.create(
        resources,
        Bitmap.createScaledBitmap(bitmap, size, size, false)
    )

    drawable.cornerRadius = drawable.intrinsicHeight / 2f
    drawable.setAntiAlias(true)
    return drawable
}

/**
 * The error text is wrapped in the given typeface through LayoutUtil.wrapInCustomFont, and the
 * regular font is the default.
 */
fun TextInputLayout.setErrorWithApplyingFont(
    text: CharSequence,
    typeFace: Typeface = Fonts.regular()
) {
    this.error = LayoutUtil.wrapInCustomFont(text, typeFace)
}

/**
 * Coroutine replacement for the AsyncTask callbacks. onPreExecute and onPostExecute run in the
 * scope's own context, and doInBackground runs on Dispatchers.IO. Each progress value
 * doInBackground publishes switches to Main for onProgressUpdate, and the background work is
 * suspended until that returns. The returned Job is cancelled with the scope.
 */
fun <P, R> CoroutineScope.executeAsyncTask(
    onPreExecute: (() -> Unit)? = null,
    doInBackground: suspend (suspend (P) -> Unit) -> R,
    onPostExecute: (R) -> Unit,
    onProgressUpdate: ((P) -> Unit)? = null
) = launch {
    onPreExecute?.invoke()
    val result = withContext(Dispatchers.IO) {
        doInBackground {
            withContext(Dispatchers.Main) { onProgressUpdate?.invoke(it) }
        }
    }
    onPostExecute(result)
}
