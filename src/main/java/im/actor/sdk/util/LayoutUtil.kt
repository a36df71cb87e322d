/*
 * Gives static helpers for the SDK's views: language flags, layout mirroring, number and price
 * formatting, crop options, snackbars, exporting a view to PDF or JPEG, QR rendering, font spans
 * and file-size error text. init must run first, because it reads the device language and the rtl
 * resource into flags. The padding, margin, separator, language-marker and formatNumber helpers
 * all read those flags or the stored locale. The export functions share one pattern: paint the
 * view with the theme background, lay it out at its measured size, draw it into a PDF page or
 * bitmap, write it to the download directory, then put back the old background.
 */
package im.actor.sdk.util

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.StringRes
import androidx.core.content.FileProvider

import com.github.sumimakito.awesomeqr.AwesomeQrRenderer
import com.github.sumimakito.awesomeqr.option.RenderOption
import com.github.sumimakito.awesomeqr.option.background.StillBackground
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.model.AspectRatio

import im.actor.core.entity.GroupType
import im.actor.runtime.intl.NumberFormatting
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.dialogs.view.DialogView
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.util.brand.Brand

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

object LayoutUtil {

    /**
     * Set only by init and false until it runs. Unlike the four language flags, it comes from a
     * boolean resource, so it follows resource qualifiers rather than the language check.
     */
    @JvmStatic
    var isRTL = false
        private set

    @JvmStatic
    var isFA = false
        private set

    @JvmStatic
    var isAR = false
        private set

    @JvmStatic
    var isEN = false
        private set

    @JvmStatic
    var isHY = false
        private set

    // Some callers read these as calls.
    @JvmName("isRTLCall")
    fun isRTL() = isRTL

    @JvmName("isFACall")
    fun isFA() = isFA

    @JvmName("isARCall")
    fun isAR() = isAR

    @JvmName("isENCall")
    fun isEN() = isEN

    @JvmName("isHYCall")
    fun isHY() = isHY

    /**
     * Lower-cased ISO language code of the default Locale taken in init. It stays null until then,
     * and formatNumber passes it on as is.
     */
    private var locale: String? = null

    @JvmStatic
    fun init(context: Context) {
        // Reads the device settings once; later locale changes are not seen until init runs again.
        // For a default locale of fa_IR the language is "fa", so only isFA becomes true; other
        // languages leave all four flags false.
        isRTL = context.resources.getBoolean(R.bool.rtl)
        locale = Locale.getDefault().language.lowercase(Locale.ROOT)
        isFA = locale == "fa"
        isAR = locale == "ar"
        isEN = locale == "en"
        isHY = locale == "hy"
    }
    

    /**
     * Unicode right-to-left mark when the layout is RTL, left-to-right mark otherwise. Putting it
     * before text makes leading neutral characters such as digits or "+" take the layout's
     * direction.
     */
    @JvmStatic
    val langMarker: String
        get() = if (isRTL) "\u200F" else "\u200E"

    fun getLocalizedSeparator(): String {
        // Arabic comma for Persian and Arabic, ASCII comma for every other language.
        return if (isFA || isAR) "\u060C" else ","
    }

    @JvmStatic
    fun addLangMarker(value: CharSequence): String {
        return langMarker + value
    }

    @JvmStatic
    fun getLanguage(): Lang =
        when {
            // A language counts only if its flag is set and Brand enables it. Every other case,
            // including init not yet run, falls back to FA.
            isFA && Brand.isFaLanguageEnabled() -> Lang.FA
            isAR && Brand.isArLanguageEnabled() -> Lang.AR
            isEN && Brand.isEnLanguageEnabled() -> Lang.EN
            isHY && Brand.isHyLanguageEnabled() -> Lang.HY
            else -> Lang.FA
        }

    private fun getLocalizedResources(context: Context, desiredLocale: Locale?): Resources {
        // The context's own Configuration is copied before setLocale, so only the new
        // configuration context is localized and the caller's resources stay unchanged.
        var conf = context.resources.configuration
        conf = Configuration(conf)
        conf.setLocale(desiredLocale)
        val localizedContext = context.createConfigurationContext(conf)
        return localizedContext.resources
    }

    fun getEnglishString(context: Context?, resId: Int, vararg formatArgs: String?): String {
        // Always resolves the string in US English whatever the device language. A null context
        // throws here. Format arguments are used only when some are given.
        val englishRes: Resources = getLocalizedResources(context!!, Locale.US)
        return if (formatArgs.isNotEmpty()) englishRes.getString(resId, *formatArgs) else englishRes.getString(resId)
    }

    @JvmStatic
    fun setPadding(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // Mirrors horizontal padding in RTL. For example, setPadding(v, 8, 0, 16, 0) under RTL
        // sets a physical left padding of 16 and a right padding of 8.
        if (isRTL) {
            view.setPadding(right, top, left, bottom)
        } else {
            view.setPadding(left, top, right, bottom)
        }
    }

    @JvmStatic
    fun setLeftMargin(params: ViewGroup.MarginLayoutParams, value: Int) {
        // Treats "left" as the start side: under RTL the value goes to the physical right margin.
        if (isRTL) {
            params.rightMargin = value
        } else {
            params.leftMargin = value
        }
    }

    @JvmStatic
    fun setRightMargin(params: ViewGroup.MarginLayoutParams, value: Int) {
        // Treats "right" as the end side: under RTL the value goes to the physical left margin.
        if (isRTL) {
            params.leftMargin = value
        } else {
            params.rightMargin = value
        }
    }

    fun setMargin(params: ViewGroup.MarginLayoutParams, left: Int, top: Int, right: Int, bottom: Int) {
        // Same swap as setPadding, but on margin fields. The vertical margins are set the same way
        // in both directions.
        if (isRTL) {
            params.leftMargin = right
            params.rightMargin = left
        } else {
            params.leftMargin = left
            params.rightMargin = right
        }
        params.topMargin = top
        params.bottomMargin = bottom
    }

    @JvmStatic
    fun getSelectableItemBackground(context: Context): Int {
        // Resolves the theme's selectable background through a one-entry TypedArray.
        val attrs = intArrayOf(androidx.appcompat.R.attr.selectableItemBackground)
        val ta = context.obtainStyledAttributes(attrs)
        // Index 0 is the only requested attribute. The result is 0 when the theme does not define
        // it.
        val backgroundResource = ta.getResourceId(0, 0)
        // Recycling returns the TypedArray to the framework's pool and must happen after the read,
        // before it is dropped.
        ta.recycle()
        return backgroundResource
    }

    fun getSelectableItemBackgroundBorderLess(context: Context): Int {
        // Same lookup as getSelectableItemBackground, for the borderless variant.
        val attrs = intArrayOf(androidx.appcompat.R.attr.selectableItemBackgroundBorderless)
        val ta = context.obtainStyledAttributes(attrs)
        val backgroundResource = ta.getResourceId(0, 0)
        ta.recycle()
        return backgroundResource
    }

    @JvmStatic
    fun formatNumber(num: Int): String {
        // Every numeric overload turns the value into its plain toString form and then localizes
        // it. For example, 2.5 becomes "2.5" before NumberFormatting rewrites it for the stored
        // locale.
        return formatNumber(num.toString())
    }

    fun formatNumber(num: Long): String {
        return formatNumber(num.toString())
    }

    fun formatNumber(num: Double): String {
        return formatNumber(num.toString())
    }

    @JvmStatic
    fun formatNumber(num: String?): String {
        // Uses the locale captured in init, not the current default, so the result can differ from
        // Locale.getDefault after a language change.
        return NumberFormatting.toLocale(num, locale)
    }

    fun formatPrice(price: Any?): String {
        // Null gives an empty string. Any other value goes to DecimalFormat.format, which takes
        // only numbers.
        return if (price == null) "" else {
            val formatter = NumberFormat.getInstance() as DecimalFormat
            formatter.minimumFractionDigits = 0
            formatter.maximumFractionDigits = 0
            // No fraction digits with FLOOR rounding cuts prices down instead of rounding them.
            // For example, 1234.99 prints as "1,234" with US grouping.
            formatter.roundingMode = RoundingMode.FLOOR
            formatter.format(price)
        }

    }

    @JvmStatic
    fun formatFileThumb(type: Int): Int {
        // Codes -1 through -13 each map to one picker drawable. Zero and any other value give
        // picker_unknown.
        return when (type) {
            -1 -> R.drawable.picker_music
            -2 -> R.drawable.picker_image
            -3 -> R.drawable.picker_doc
            -4 -> R.drawable.picker_rar
            -5 -> R.drawable.picker_video
            -6 -> R.drawable.picker_apk
            -7 -> R.drawable.picker_zip
            -8 -> R.drawable.picker_xls
            -9 -> R.drawable.picker_ppt
            -10 -> R.drawable.picker_csv
            -11 -> R.drawable.picker_htm
            -12 -> R.drawable.picker_html
            -13 -> R.drawable.picker_pdf
            0 -> R.drawable.picker_unknown
            else -> R.drawable.picker_unknown
        }
    }

    @JvmStatic
    fun formatGroupType(context: Context?, groupType: GroupType?): String {
        // A null context gives an empty string. A null or unlisted group type falls back to the
        // plain group label.
        if (context != null) {
            return when (groupType) {
                GroupType.GROUP -> context.getString(R.string.group)
                GroupType.CHANNEL -> context.getString(R.string.channel)
                GroupType.WORKGROUP -> context.getString(R.string.workgroup)
                GroupType.NETWORK -> context.getString(R.string.network)
                GroupType.SIGNAL -> context.getString(R.string.signal)
                GroupType.FINANCE -> context.getString(R.string.finance)
                GroupType.PROJECT -> context.getString(R.string.project)
                GroupType.FORM -> context.getString(R.string.form)
                GroupType.SHOP -> context.getString(R.string.shop_channel)
                GroupType.SHOWCASE -> context.getString(R.string.showcase)
                GroupType.ORGAN -> context.getString(R.string.organ)
                GroupType.FORUM -> context.getString(R.string.forum)
                GroupType.MEETING -> context.getString(R.string.meeting_box)
                GroupType.EDUCATION -> context.getString(R.string.education)
                GroupType.SURVEY -> context.getString(R.string.survey)
                GroupType.EXAM -> context.getString(R.string.exam)
                GroupType.WEBCHANNEL -> context.getString(R.string.web_channel)
                else -> context.getString(R.string.group)

            }
        } else {
            return ""
        }
    }

    @JvmStatic
    fun getAvatarCropOptions(context: Context): UCrop.Options {
        // Square 1:1 crop.
        return getPhotoCropOptions(context, 1f, 1f)
    }

    @JvmStatic
    fun getPhotoCropOptions(context: Context, x: Float, y: Float): UCrop.Options {
        // Fixes the crop to the x:y ratio and offers that ratio as the only aspect option, with no
        // title. Output is PNG.
        val options = UCrop.Options()
        options.setToolbarTitle(context.getString(R.string.crop_image))
        options.setToolbarColor(Color.BLACK)
        options.setToolbarWidgetColor(Color.WHITE)
        options.setStatusBarColor(Color.BLACK)
        options.setActiveControlsWidgetColor(ActorStyle.getPrimaryColor(context))
        options.setCompressionFormat(Bitmap.CompressFormat.PNG)
        options.withAspectRatio(x, y)
        options.setAspectRatioOptions(0, AspectRatio(null, x, y))
        return options
    }

    @JvmStatic
    fun getPhotoCropOptions(context: Context): UCrop.Options {
        // Free-style cropping with no fixed ratio. Unlike the ratio version, it keeps UCrop's
        // default compression format.
        val options = UCrop.Options()
        options.setToolbarTitle(context.getString(R.string.crop_image))
        options.setToolbarColor(Color.BLACK)
        options.setToolbarWidgetColor(Color.WHITE)
        options.setStatusBarColor(Color.BLACK)
        options.setActiveControlsWidgetColor(ActorStyle.getPrimaryColor(context))
        options.setFreeStyleCropEnabled(true)
        return options
    }

    @JvmStatic
    fun inNightMode(context: Context): Boolean {
        // Keeps only the night bits of uiMode, so other UI mode bits do not affect the comparison.
        val nightModeFlags = context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Recreates the activity, resetting dialog styles before and after.
     */
    @JvmStatic
    fun recreate(activity: Activity) {
        DialogView.resetStyles()
        activity.recreate()
        DialogView.resetStyles()
    }

    @JvmStatic
    fun parseColor(color: String?): Int {
        // Null, empty or malformed color strings all return gray instead of throwing. For example,
        // "#ZZ" gives Color.GRAY.
        return try {
            Color.parseColor(color)
        } catch (e: Exception) {
            Color.GRAY
        }

    }


    fun toast(text: String, view: View) {
        // Uses the root view as the Snackbar anchor. Any failure, such as a view with no suitable
        // parent, is silently dropped.
        try {
            Snackbar.make(view.rootView, text, Snackbar.LENGTH_SHORT).show()
        } catch (ignored: Exception) {
        }

    }

    fun toast(@StringRes textResId: Int, view: View) {
        try {
            Snackbar.make(view.rootView, view.context.getString(textResId), Snackbar.LENGTH_SHORT).show()
        } catch (ignored: Exception) {
        }

    }

    // Save as PDF
    fun makePdf(exportLayout: View, fileName: String, toastRootView: View? = null) {
        // With no read/write permission, nothing is changed or written.
        if (!PermissionDisclosureActivity.hasReadWritePermission(exportLayout.context, true)) {
            return
        }
        // The current background is saved so the finally block can put it back on every path after
        // the permission check.
        val prevBackground: Drawable? = exportLayout.background
        val document = PdfDocument()
        // A solid theme background is painted so transparent parts of the view are not left empty
        // on the page.
        exportLayout.background = ColorDrawable(ActorStyle.getBackgroundColor(exportLayout.context))
        try {
        // The page size equals the view's measured size, so the view must be measured before this
        // call. It is then laid out at the origin to fill the page exactly.
        val pageInfo = PdfDocument.PageInfo.Builder(exportLayout.measuredWidth, exportLayout.measuredHeight, 1).create()
        val page = document.startPage(pageInfo)
        val canvas = page.canvas
        exportLayout.layout(0, 0, exportLayout.measuredWidth, exportLayout.measuredHeight)
        exportLayout.draw(canvas)
        document.finishPage(page)
            // A free numbered path is built in the download directory from the cleaned file name
            // and the .pdf suffix.
            val filePath: String = FileUtil.getNotExistNumericFileName(FileUtil.getDownloadDirectory(exportLayout.context) + "/" + FileUtil.replaceIllegalFileName(fileName), ".pdf")
            val downloadedFile = File(filePath)
            downloadedFile.createNewFile()
            FileOutputStream(downloadedFile).use { document.writeTo(it) }
            val downloadManager = exportLayout.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // Registers the finished file with the system download list: not media-scannable, and
            // a completion notification is shown.
            downloadManager.addCompletedDownload(downloadedFile.name, downloadedFile.name, false, "application/pdf",
                    downloadedFile.absolutePath, downloadedFile.length(), true)
            // The snackbar goes to toastRootView when given, otherwise to the exported view.
            toastRootView?.let {
                toast(R.string.menu_saved, it)
            } ?: toast(R.string.menu_saved, exportLayout)

            var intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val uri = FileProvider.getUriForFile(exportLayout.context, "${exportLayout.context.packageName}.provider", downloadedFile)
                intent!!.data = uri
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            } else {
                intent!!.setDataAndType(Uri.fromFile(downloadedFile), "application/pdf")
                intent = Intent.createChooser(intent, exportLayout.context.getString(R.string.open))
                intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                // A missing PDF viewer or any other launch failure is ignored, because the file is
                // already saved.
                exportLayout.context.startActivity(intent)
            } catch (ignored: Exception) {
            }
        } catch (e: IOException) {
            // Only I/O failures reach this handler; they are logged and reported with the error
            // snackbar.
            e.printStackTrace()
            toastRootView?.let {
                toast(R.string.error, it)
            } ?: toast(R.string.error, exportLayout)
        } finally {
            // Closing the document frees its native resources whether the write worked or not.
            document.close()
            exportLayout.background = prevBackground
        }
    }

    // Save as image
    fun makeJPG(exportLayout: View, fileName: String, toastRootView: View? = null) {
        // Unlike makePdf, the permission check passes only the context.
        val permissionIsGranted = PermissionDisclosureActivity.hasReadWritePermission(exportLayout.context)
        val prevBackground: Drawable? = exportLayout.background
        if (!permissionIsGranted) {
            return
        }

        exportLayout.background = ColorDrawable(ActorStyle.getBackgroundColor(exportLayout.context))
        try {
            val filePath: String = FileUtil.getNotExistNumericFileName(FileUtil.getDownloadDirectory(exportLayout.context) + "/" + FileUtil.replaceIllegalFileName(fileName), ".jpg")
            val downloadedFile = File(filePath)
            downloadedFile.createNewFile()
            // The bitmap matches the measured size, and JPEG quality 100 keeps the most detail.
            // The whole draw happens inside use, so the stream is closed even if compression
            // fails.
            FileOutputStream(downloadedFile).use { fos ->

            val b = Bitmap.createBitmap(exportLayout.measuredWidth, exportLayout.measuredHeight, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            exportLayout.layout(0, 0, b.width, b.height)
            exportLayout.draw(c)
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.close()
            }
            val downloadManager = exportLayout.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.addCompletedDownload(downloadedFile.name, downloadedFile.name, false, "image/jpg",
                    downloadedFile.absolutePath, downloadedFile.length(), true)
            toastRootView?.let {
                toast(R.string.menu_saved, it)
            } ?: toast(R.string.menu_saved, exportLayout)

        } catch (e: Exception) {
            e.printStackTrace()
            toastRootView?.let {
                toast(R.string.error, it)
            } ?: toast(R.string.error, exportLayout)
        } finally {
            exportLayout.background = prevBackground
        }
    }

    /**
     * A two-argument Kotlin call picks this overload, because Kotlin prefers a candidate that
     * needs no default values. It returns the file, or null when permission is missing or any step
     * throws. It shows no snackbar and does not register the file with DownloadManager.
     */
    fun makeJPG(exportLayout: View, fileName: String): File? {
        if (!PermissionDisclosureActivity.hasReadWritePermission(exportLayout.context, true)) {
            return null
        }
        val prevBackground: Drawable? = exportLayout.background
        exportLayout.background = ColorDrawable(ActorStyle.getBackgroundColor(exportLayout.context))
        var downloadedFile: File? = null

        try {
            val filePath: String = FileUtil.getNotExistNumericFileName(FileUtil.getDownloadDirectory(exportLayout.context) + "/" + FileUtil.replaceIllegalFileName(fileName), ".jpg")
            downloadedFile = File(filePath)
            // If the chosen path already exists, that file is returned without drawing; the
            // finally block still restores the background.
            if (downloadedFile.exists()) {
                return downloadedFile
            }
            downloadedFile.createNewFile()
            FileOutputStream(downloadedFile).use { fos ->
            val b = Bitmap.createBitmap(exportLayout.measuredWidth, exportLayout.measuredHeight, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            exportLayout.layout(0, 0, b.width, b.height)
            exportLayout.draw(c)
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.close()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            exportLayout.background = prevBackground
        }
        return downloadedFile
    }

    // QR code
    private fun balonetQRRenderOption(context: Context): RenderOption {
        // The QR is a square as wide as the screen, with no border and medium error correction.
        // Its colors come from the theme's background and primary text colors.
        val bgColor = ActorStyle.getBackgroundColor(context)
        return RenderOption().apply {
            size = Screen.getWidth()
            borderWidth = 0
            ecl = ErrorCorrectionLevel.M
            patternScale = 1.0f
            isRoundedPatterns = false
            setClearBorder(false)
            color = com.github.sumimakito.awesomeqr.option.color.Color(false, bgColor, bgColor, ActorStyle.getTextPrimaryColor(context))
            background = StillBackground().apply {
                alpha = 1.0f
                // The background bitmap is the same size as the code and filled with the
                // background color, so no transparent pixels show through.
                bitmap = android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888).apply {
                    Canvas(this).drawColor(bgColor)
                }
            }
        }
    }

    @JvmStatic
    fun renderQR(activity: Activity, qr: String, qrPlaceholder: ImageView) {
        val renderOption = balonetQRRenderOption(activity)
        renderOption.content = qr
        // Rendering runs off the calling thread. The result is posted to the UI thread because the
        // ImageView may only be changed there. On failure the error is only printed and the
        // placeholder keeps its old image.
        AwesomeQrRenderer.renderAsync(renderOption,
                { result ->
                    activity.runOnUiThread {
                        qrPlaceholder.setImageBitmap(result.bitmap)
                    }
                }, { ex ->
            ex.printStackTrace()
        })
    }

    // Custom font spans
    @JvmStatic
    fun wrapInCustomFont(myText: CharSequence, typeFace: Typeface = Fonts.regular()): Spannable {
        // The span covers the whole text. EXCLUSIVE_EXCLUSIVE means text later inserted at either
        // edge does not get the font.
        val spannableString = SpannableString(myText)
        spannableString.setSpan(CalligraphyTypefaceSpan(typeFace), 0,
                myText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    @JvmStatic
    fun wrapInCustomFont(myText: CharSequence, start: Int, end: Int, typeFace: Typeface = Fonts.regular()): Spannable {
        // start and end must satisfy 0 ≤ start ≤ end ≤ myText.length, otherwise setSpan throws.
        val spannableString = SpannableString(myText)
        spannableString.setSpan(CalligraphyTypefaceSpan(typeFace), start,
                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    // Max file size limit error
    @JvmStatic
    fun getMaxFileSizeLimitError(context: Context): String {
        // Uses maxFileSize from the brand config when the config and the value exist. Otherwise it
        // returns the generic error string.
        ActorSDKMessenger.messenger().brandConfigModule.getBrandConfig()?.maxFileSize?.let {
            getMaxFileSizeLimitError(context, it)?.let {
                return it
            }
        }
        return context.getString(R.string.error)
    }

    // Max file size limit error
    @JvmStatic
    fun getMaxFileSizeLimitError(context: Context, maxFileSize: Long): String {
        // The formatted size is put into the message first, then the whole message is localized by
        // formatNumber, so digits in the size text are converted too.
        return formatNumber(context.getString(R.string.picker_file_error_file_size_limit, ActorSDKMessenger.messenger().formatter.formatFileSize(maxFileSize)))
    }

    /**
     * getLanguage returns one of these four values and falls back to FA.
     */
    enum class Lang {
        FA,
        AR,
        EN,
        HY
    }

}
