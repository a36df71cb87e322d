/*
 * Hosts an in-app web browser in a fragment. It reads a start URL, optional JSON headers and a
 * title from the fragment arguments or the activity intent, loads the page into a WebView, and
 * attaches a WebViewClient, a WebChromeClient, a download listener and a JavaScript bridge. File
 * uploads, downloads, geolocation and camera or microphone requests from pages go through
 * PermissionDisclosureActivity via activity-result launchers. While the result is pending, the
 * page's callback waits in fields of the fragment. The bridge is initialised only when a page with
 * the start URL's scheme, host and port begins loading. Back presses first step through a popup
 * window and then through the main history.
 */
package im.actor.sdk.controllers.browser

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson

import de.andycandy.android.bridge.Bridge
import de.andycandy.android.bridge.CallType
import de.andycandy.android.bridge.DefaultJSInterface
import de.andycandy.android.bridge.NativeCall
import de.andycandy.android.bridge.Promise

import im.actor.core.network.RpcException
import im.actor.runtime.Log
import im.actor.runtime.json.JSONObject
import im.actor.sdk.ActorSDK
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.FragmentCustomBrowserBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.FilePath
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.invisible
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible

import java.io.File
import java.net.URLDecoder
import java.security.InvalidParameterException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashSet

/**
 * The fragment is the single owner of the pending web callbacks. Each permission launcher reads
 * them back when its result arrives, so a callback must be stored before its launcher is started.
 */
class CustomBrowserFragment : BaseViewBindingFragment<FragmentCustomBrowserBinding>() {

    /**
     * This is only a default title. A title argument or extra, or any page title reported later by
     * the chrome client, replaces it.
     */
    init {
        setTitle(R.string.custom_browser)
    }

    /**
     * Kept as a field so that onBackPressed can query fullscreen and popup state, and so that
     * onCreateWindow can give the same client to popup WebViews.
     */
    internal var webChromeClient: CustomWebChromeClient? = null
    internal var webViewClient: WebViewClient? = null
    /**
     * The WebView's upload callback is answered later in pickLauncher with the chosen files, or in
     * storagePermission with null on denial, and then cleared.
     */
    internal var filePathCallback: ValueCallback<Array<Uri>>? = null
    internal var fileChooserParams: WebChromeClient.FileChooserParams? = null
    /**
     * Origin and callback of a geolocation prompt are held here while the disclosure screen runs;
     * locationPermission replays them.
     */
    internal var locationRequestOrigin: String? = null
    internal var locationCallback: GeolocationPermissions.Callback? = null
    /**
     * The page's media request is kept here until cameraMicPermission decides which of its
     * resources to grant.
     */
    internal var cameraMicRequest: PermissionRequest? = null
    /**
     * pickLauncher and a denied storage result set this back to 0.
     */
    internal var actionAfterPermission: Int = 0 //  0-NONE, 1-openFileChooser(), 2-startDownload()

    /**
     * These four values are captured by the download listener so that startDownload can run either
     * at once or after the storage permission result.
     */
    private var downloadUrl: String? = null
    private var downloadUserAgent: String? = null
    private var downloadContentDisposition: String? = null
    private var downloadMimetype: String? = null

    /**
     * Read in onCreate and used by isInitialOrigin as the reference origin for the bridge;
     * resetUrl replaces it.
     */
    private lateinit var initialUrl: String

    /**
     * Created in configureWebView and handed to CustomWebViewClient, which calls init on it when
     * an initial-origin page starts loading.
     */
    private lateinit var bridge: Bridge

    /**
     * Null unless a non-empty JSON object of string values was supplied. The headers go only with
     * the loadUrl calls in onViewCreated and resetUrl, not with later navigations.
     */
    private var headers : HashMap<String, String>? = null

    /**
     * The result code is ignored; access is checked again directly. Example: a file input triggers
     * the disclosure, the user grants, actionAfterPermission is 1, and the chooser opens. If the
     * user denies, every pending upload and download field is cleared.
     */
    internal val storagePermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (PermissionDisclosureActivity.hasReadWritePermission(context)) {
            when (actionAfterPermission) {
                1 -> openFileChooser()

                2 -> startDownload()
            }
        } else {
            // Answering with null ends the page's upload request rather than leaving it waiting.
            filePathCallback?.onReceiveValue(null)
            actionAfterPermission = 0
            filePathCallback = null
            fileChooserParams = null
            downloadUrl = null
            downloadUserAgent = null
            downloadContentDisposition = null
            downloadMimetype = null
        }
    }

    /**
     * Permissions count as granted only if they are listed in the GRANTED_PERMISSIONS extra of an
     * OK result. Cancelling, or returning no data, denies the location request.
     */
    internal val locationPermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val grantedPermissions = when {
            (result.resultCode == Activity.RESULT_OK && result.data != null) -> result.data!!.getStringArrayExtra("GRANTED_PERMISSIONS")
            else -> null
        }
        if (grantedPermissions?.contains(Manifest.permission.ACCESS_FINE_LOCATION) == true) {
            // The third argument false means the decision is not retained, so the next request
            // from that origin prompts again.
            locationCallback?.invoke(locationRequestOrigin, true, false)
        } else {
            locationCallback?.invoke(locationRequestOrigin, false, false)
        }
    }

    /**
     * Each requested resource is granted if the disclosure returned its Android permission or if
     * the system already holds it. Example: the page asks for audio and video, RECORD_AUDIO is
     * already held and the camera is refused, so only RESOURCE_AUDIO_CAPTURE is granted.
     */
    internal val cameraMicPermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val grantedPermissions = when {
            (result.resultCode == Activity.RESULT_OK && result.data != null) -> result.data!!.getStringArrayExtra("GRANTED_PERMISSIONS")
            else -> null
        }
        // If no request is stored, the array is empty and nothing gets granted; the deny call
        // below is then skipped through the safe call.
        val requestedResources = cameraMicRequest?.resources ?: emptyArray()
        val grantedWebPermissions = ArrayList<String>()
        if (requestedResources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE) &&
            (grantedPermissions?.contains(Manifest.permission.CAMERA) == true ||
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        ) {
            grantedWebPermissions.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        }
        if (requestedResources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE) &&
            (grantedPermissions?.contains(Manifest.permission.RECORD_AUDIO) == true ||
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        ) {
            grantedWebPermissions.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        }
        // A partial grant is allowed. The request is denied only when not a single requested
        // resource is covered.
        if (grantedWebPermissions.isNotEmpty()) {
            cameraMicRequest?.grant(grantedWebPermissions.toTypedArray())
        } else {
            cameraMicRequest?.deny()
        }
    }

    /**
     * Fragment arguments take precedence over the activity intent; intent extras are read only
     * when the fragment has no arguments at all.
     */
    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        if (arguments != null) {
            if (requireArguments().containsKey("url")) initialUrl = requireArguments().getString("url", "")

            if (requireArguments().containsKey("headers")){
                val headersString = requireArguments().getString("headers")
                // A blank headers string is skipped, so headers stays null and the page loads
                // without extra headers.
                if (!headersString.isNullOrBlank()){
                 // Example: the string {"X-A":"1"} becomes a map with the single entry X-A → 1;
                 // each value is read with getString.
                 val jsonHeaders = JSONObject(headersString)
                 headers = hashMapOf()
                 jsonHeaders.keySet().forEach {
                  headers!![it] = jsonHeaders.getString(it)
                 }
                }
            }

            if (requireArguments().containsKey("title")) {
                val title = requireArguments().getString("title", "")
                if (!title.isNullOrBlank()) setTitle(title)
            }
        } else {
            // A missing url extra becomes "", which leads to finishActivity below.
            initialUrl = requireActivity().intent.getStringExtra("url") ?: ""
            if (requireActivity().intent.hasExtra("headers")) {
                val jsonHeaders = JSONObject(requireActivity().intent.getStringExtra("headers"))
                headers = hashMapOf()
                jsonHeaders.keySet().forEach {
                    headers!![it] = jsonHeaders.getString(it)
                }
            }
            if (requireActivity().intent.hasExtra("title")) setTitle(requireActivity().intent.getStringExtra("title"))
        }
        // With no URL there is nothing to show, so the host activity is closed.
        if (initialUrl.isEmpty()) finishActivity()
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentCustomBrowserBinding? {
        // The layout contains a WebView, so inflation can fail when no WebView provider is usable.
        // An exception whose message mentions "WebView" (case-insensitive) shows a toast, closes
        // the activity and yields no binding; any other exception is rethrown.
        return try {
            FragmentCustomBrowserBinding.inflate(inflater, container, false)
        } catch (e: Exception) {
            if (e.message?.contains("WebView", true) == true) {
                e.printStackTrace()
                toast(R.string.alert_toast_need_webview)
                finishActivity()
                null
            } else {
                throw e
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs before the clients and bridge are attached and before the first load.
        WebViewHelper.setup(requireContext(), binding.customBrowserWebViewWV)

        configureWebView()

        // The map is converted to a MutableMap for loadUrl; an empty map counts as no headers.
        if (!headers.isNullOrEmpty()) {
            binding.customBrowserWebViewWV.loadUrl(initialUrl, headers!!.toMutableMap())
        } else {
            binding.customBrowserWebViewWV.loadUrl(initialUrl)
        }
    }

    /**
     * Because initialUrl changes, isInitialOrigin and getInfo then accept the new origin instead
     * of the old one. Call this only once the view binding exists.
     */
    fun resetUrl(initialUrl: String, headers: HashMap<String, String>? = null) {
        this.initialUrl = initialUrl
        this.headers = headers

        if (!headers.isNullOrEmpty()) {
            binding.customBrowserWebViewWV.loadUrl(initialUrl, headers.toMutableMap())
        } else {
            binding.customBrowserWebViewWV.loadUrl(initialUrl)
        }
    }

    /**
     * Whether the page is of the origin that the browser opened, the only one that the bridge serves.
     */
    internal fun isInitialOrigin(url: String?): Boolean {
        val page = Uri.parse(url ?: return false)
        val start = Uri.parse(initialUrl)
        return page.scheme == start.scheme && page.host == start.host && page.port == start.port
    }

    private fun configureWebView() {
        // The interface is registered under the same name that the bridge was created with;
        // CustomWebViewClient calls init per page.
        bridge = Bridge(requireContext(), binding.customBrowserWebViewWV, AndroidWebChannelSDK.JAVASCRIPT_BRIDGE)
        bridge.addJSInterface(AndroidWebChannelSDK(this, binding.customBrowserWebViewWV))

        webViewClient = CustomWebViewClient(this, bridge, R.id.customBrowserProgressbarPB)
        binding.customBrowserWebViewWV.webViewClient = webViewClient!!

        // This subclass adds file choosing, popup windows, geolocation and media permission
        // handling on top of the progress, title and fullscreen handling of CustomWebChromeClient.
        webChromeClient = object : CustomWebChromeClient(this, R.id.customBrowserProgressbarPB) {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning false while hidden tells the WebView the chooser was not handled, so
                // the callback is not kept here.
                if (!isVisible) return false

                // Stored so that pickLauncher, or storagePermission on denial, can answer it
                // later.
                this@CustomBrowserFragment.filePathCallback = filePathCallback
                this@CustomBrowserFragment.fileChooserParams = fileChooserParams
                if (!PermissionDisclosureActivity.hasReadWritePermission(baseFragment.context, false)) {
                    val permissions = PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray()
                    actionAfterPermission = 1
                    storagePermission.launch(
                        PermissionDisclosureActivity.launch(
                            baseFragment.requireContext(),
                            permissions, permissions, permissions
                        )
                    )
                } else {
                    // Permission is already held, so the picker opens at once and pickLauncher
                    // answers the callback.
                    openFileChooser()
                }

                // Returning true takes ownership of the callback, which is answered later through
                // one of the launchers.
                return true
            }

            // The popup WebView comes from WebViewHelper for the current view and is brought to
            // the front with the same two clients. The current scroll offset is saved and reset to
            // 0,0 so the popup is shown from the top; closeNewWebView restores it.
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                Log.d(
                    "CustomWebViewClient",
                    "[WEBVIEW] onCreateWindow():  view[$view]  isDialog[$isDialog]  isUserGesture[$isUserGesture]  resultMsg[$resultMsg]"
                )

                newWebView = WebViewHelper.addWebView(view.context, view)
                view.bringChildToFront(newWebView)
                newWebView?.webChromeClient = webChromeClient
                newWebView?.webViewClient = webViewClient!!

                scrollX = view.scrollX
                scrollY = view.scrollY
                view.scrollTo(0, 0)

                (resultMsg.obj as WebView.WebViewTransport).webView = newWebView
                // Sending the message hands the popup WebView back to the engine, which then loads
                // the popup's content into it.
                resultMsg.sendToTarget()

                return true
            }


            // With newWebView cleared, onBackPressed falls through to the main WebView's history.
            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                newWebView = null
                Log.d("CustomWebViewClient", "[WEBVIEW] onCloseWindow()")
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback) {
                if (!baseFragment.isVisible) return

                // When location permission is already held, the origin is allowed immediately and
                // nothing is stored.
                if (ContextCompat.checkSelfPermission(baseFragment.requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
                    val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                    locationRequestOrigin = origin
                    locationCallback = callback
                    locationPermission.launch(
                        PermissionDisclosureActivity.launch(
                            baseFragment.requireContext(),
                            permissions, permissions, permissions
                        )
                    )
                } else {
                    callback.invoke(origin, true, false)
                }
            }

            // Requested resources are split into those whose Android permission is held and those
            // still needing one. Example: audio and video are asked for while only CAMERA is held,
            // so RECORD_AUDIO is listed as needed and the request is parked.
            override fun onPermissionRequest(request: PermissionRequest) {
                if (!baseFragment.isVisible) return

                val neededExtraPermissions = ArrayList<String>()
                val grantedResources = ArrayList<String>()
                val resources = request.resources
                if (resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                    if (ContextCompat.checkSelfPermission(baseFragment.requireContext(),
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    ) {
                        neededExtraPermissions.add(Manifest.permission.RECORD_AUDIO)
                    } else {
                        grantedResources.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                    }
                }
                if (resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                    if (ContextCompat.checkSelfPermission(baseFragment.requireContext(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    ) {
                        neededExtraPermissions.add(Manifest.permission.CAMERA)
                    } else {
                        grantedResources.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                    }
                }
                // If anything is missing, the whole request is deferred, including the resources
                // already covered; cameraMicPermission checks both again later.
                if (neededExtraPermissions.isNotEmpty()) {
                    val permissions = neededExtraPermissions.toTypedArray()
                    cameraMicRequest = request
                    cameraMicPermission.launch(
                        PermissionDisclosureActivity.launch(
                            baseFragment.requireContext(),
                            permissions, permissions, permissions
                        )
                    )
                } else if (grantedResources.isNotEmpty()) {
                    request.grant(grantedResources.toTypedArray())
                }
            }
        }

        binding.customBrowserWebViewWV.webChromeClient = webChromeClient
        // A download starts only while the fragment is visible and only when the URL, user agent,
        // content disposition and MIME type are all present; otherwise it is ignored.
        binding.customBrowserWebViewWV.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
                if (!isVisible) return

                if (url != null && userAgent != null && contentDisposition != null && mimetype != null) {
                    downloadUrl = url
                    downloadUserAgent = userAgent
                    downloadContentDisposition = contentDisposition
                    downloadMimetype = mimetype
                    if (!PermissionDisclosureActivity.hasReadWritePermission(context)) {
                        val permissions = PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray()
                        // This value makes storagePermission run startDownload once access is
                        // confirmed.
                        actionAfterPermission = 2
                        storagePermission.launch(
                            PermissionDisclosureActivity.launch(
                                requireContext(), permissions,
                                permissions, permissions
                            )
                        )
                    } else {
                        startDownload()
                    }
                }
            }
        })
    }

    /**
     * The file name is taken from the first non-blank source in this order: the clientFileName
     * query parameter, the filename query parameter, a filename= part of Content-Disposition, the
     * last path segment when the URL has no query, and finally URLUtil.guessFileName. The result
     * is then URL-decoded. Any exception leaves the result null.
     */
    private fun getFilenameFromDownloadContent(urlString: String?, contentDisposition: String?, mimetype: String?): String? {
        var name: String? = null
        try {
            val uri = Uri.parse(urlString)
            name = uri.getQueryParameter("clientFileName").ifNullOrBlank {
                uri.getQueryParameter("filename").ifNullOrBlank {
                    for (part in contentDisposition?.split(";")?.toTypedArray() ?: emptyArray()) {
                        // Example: 'attachment; filename="a b.pdf"' splits to ' filename="a
                        // b.pdf"'. The text after "=" is trimmed and loses its quotes, giving 'a
                        // b.pdf'. A part with "filename*=" does not match.
                        if (part.contains("filename=", true)) {
                            return@ifNullOrBlank part.substringAfter("=").trim().removeSurrounding("\"")
                        }
                    }
                    return@ifNullOrBlank null
                }.ifNullOrBlank {
                    if (getQueryParameterNames(uri).isEmpty()) File(urlString!!).name else null
                }.ifNullOrBlank { URLUtil.guessFileName(urlString, contentDisposition, mimetype) }
            }?.let { URLDecoder.decode(it, "UTF-8") }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return name
    }

    /**
     * Returns the decoded parameter names in order of first appearance, without duplicates, in a
     * read-only set. Example: "a=1&b&a=2" gives {a, b}. A null Uri or an opaque one such as
     * "mailto:x" throws.
     */
    private fun getQueryParameterNames(uri: Uri?): Set<String> {
        if (uri == null) {
            throw InvalidParameterException("Can't get parameter from a null Uri")
        } else if (uri.isOpaque) {
            throw UnsupportedOperationException("This isn't a hierarchical URI.")
        } else {
            val query = uri.encodedQuery
            return if (query == null) {
                emptySet()
            } else {
                val names = LinkedHashSet<String>()
                var start = 0
                do {
                    var next = query.indexOf('&', start)
                    var end = if (next == -1) query.length else next
                    var separator = query.indexOf('=', start)
                    // An "=" found after the next "&" belongs to a later pair, so a name without a
                    // value runs up to the "&".
                    if (separator > end || separator == -1) {
                        separator = end
                    }
                    var name = query.substring(start, separator)
                    name = Uri.decode(name)
                    names.add(name)
                    // Steps past the "&". For "a=1&", start reaches the length after "a", so no
                    // empty trailing name is added.
                    start = end + 1
                } while (start < query.length)
                Collections.unmodifiableSet<String>(names)
            }
        }
    }

    /**
     * The content picker accepts any MIME type and allows several items only in
     * MODE_OPEN_MULTIPLE; pickLauncher receives the result.
     */
    internal fun openFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        if (fileChooserParams?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        intent.type = "*/*"
        pickLauncher.launch(intent)
    }

    /**
     * File(...).name strips any directory part, so "../x/y.pdf" becomes "y.pdf", and "." or ".."
     * is rejected. When no usable name remains, an error toast is shown and nothing is queued.
     */
    private fun startDownload() {
        val filename = getFilenameFromDownloadContent(downloadUrl, downloadContentDisposition, downloadMimetype)
            ?.let { File(it).name }?.takeIf { it != "." && it != ".." }
        if (!filename.isNullOrBlank()) {
            val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(downloadUrl))
            // The WebView's cookies for the URL and the page's user agent are forwarded, so
            // DownloadManager makes its request with the same session as the page.
            request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(downloadUrl))
            request.addRequestHeader("User-Agent", downloadUserAgent)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // The file goes to the public Downloads directory under the derived name, and the
            // system notification stays visible until the download completes.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
            (requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        } else {
            toast(R.string.error)
        }
    }

    /**
     * Returns true when the back press was consumed. While video is fullscreen it returns false
     * and leaves the press to the caller. With a popup open it goes back in the popup's history,
     * or closes the popup when there is none. Otherwise it goes back in the main WebView's
     * history.
     */
    fun onBackPressed(): Boolean {
        var back = false
        if (webChromeClient?.isVideoPlayingInFullscreen == true) {
            back = false
        } else if (webChromeClient?.newWebView != null) {
            Log.d("CustomWebViewClient", "[ACTIVITY] onKeyDown(): NewWebView canGoBack = ${webChromeClient?.newWebView?.canGoBack()}")
            if (webChromeClient?.newWebView?.canGoBack() == true) {
                webChromeClient?.newWebView?.goBack()
                back = true
            } else {
                webChromeClient?.closeNewWebView()
                back = true
            }
        } else if (binding.customBrowserWebViewWV.canGoBack()) {
            binding.customBrowserWebViewWV.goBack()
            back = true
        }
        return back
    }

    override fun onDestroyView() {
        // The WebView is removed while the binding is still available, before the base class
        // handles view teardown.
        WebViewHelper.removeWebView(binding.customBrowserWebViewWV)
        super.onDestroyView()
    }

    /**
     * WebStorage and CookieManager are process-wide, so this clears web storage and cookies for
     * every WebView in the app. Only cache, form data, history and SSL choices are limited to this
     * WebView. flush writes the cookie store to disk.
     */
    fun clearCache() {
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        binding.customBrowserWebViewWV.clearCache(true)
        binding.customBrowserWebViewWV.clearFormData()
        binding.customBrowserWebViewWV.clearHistory()
        binding.customBrowserWebViewWV.clearSslPreferences()
    }

    /**
     * A single pick arrives in data and a multiple pick in clipData; data is checked first. Each
     * content Uri is turned into a file path by FilePath.getRealPath, empty paths are dropped, and
     * the rest are passed back as file Uris. A cancelled picker answers with null.
     */
    private val pickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        var uris: ArrayList<String>? = null
        if (result.resultCode == Activity.RESULT_OK) {
            if (result.data != null && result.data!!.data != null) {
                uris = FilePath.getRealPath(requireContext(), result.data!!.data)?.let { arrayListOf(it) }
            } else if (result.data != null && result.data!!.clipData != null) {
                uris = ArrayList()
                for (i in 0 until (result.data!!.clipData?.itemCount ?: 0)) {
                    result.data!!.clipData?.getItemAt(i)?.uri?.let {
                        FilePath.getRealPath(requireContext(), it)?.let { path ->
                            if (path.isNotEmpty()) {
                                uris.add(path)
                            }
                        }
                    }
                }
            }
        }

        // The callback is answered exactly once here and then cleared below together with the
        // other pending state.
        filePathCallback?.onReceiveValue(uris?.map { Uri.fromFile(File(it)) }?.toTypedArray())

        actionAfterPermission = 0
        filePathCallback = null
        fileChooserParams = null
        downloadUrl = null
        downloadUserAgent = null
        downloadContentDisposition = null
        downloadMimetype = null
    }

    /**
     * This class is open so the fragment can add its own overrides. It holds the popup WebView and
     * the saved scroll offset that closeNewWebView restores, along with the fullscreen video
     * container.
     */
    open class CustomWebChromeClient(val baseFragment: BaseFragment, val progressBarViewId: Int) : WebChromeClient() {

        var newWebView: WebView? = null
        var scrollX = 0
        var scrollY = 0

        private var fullscreenContainer: ViewGroup? = null
        private var customViewCallback: CustomViewCallback? = null

        /**
         * This is true from the first onShowCustomView until onHideCustomView clears the
         * container.
         */
        val isVideoPlayingInFullscreen: Boolean
            get() = fullscreenContainer != null

        /**
         * While visible, a JavaScript alert with a message becomes a toast and is confirmed at
         * once, so the script continues without a dialog; other cases get the default handling.
         */
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            return if (!baseFragment.isVisible) super.onJsAlert(view, url, message, result)
            else if (message != null) {
                baseFragment.toast(message)
                result?.confirm()
                true
            } else super.onJsAlert(view, url, message, result)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            if (!baseFragment.isVisible) return
            baseFragment.setTitle(title)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (!baseFragment.isVisible) return
            // Progress runs from 0 to 100 and is written to the bar found by id in the fragment's
            // view; CustomWebViewClient shows and hides the same bar.
            baseFragment.view?.findViewById<ProgressBar>(progressBarViewId)?.progress = newProgress
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Log all the messages
            val message = consoleMessage.message()
            val lineNumber = consoleMessage.lineNumber()
            val sourceID = consoleMessage.sourceId()
            Log.d("CustomWebViewClient", "[WEBVIEW] ${consoleMessage.messageLevel()}:CONSOLE] \"$message\", source: $sourceID ($lineNumber)")
            // Returning true reports the message as handled after it has been logged.
            return true
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            Log.d("CustomWebViewClient", "[WEBVIEW] onShowCustomView() - view[$view], callback[$callback]")
            // create the fullscreen container once and attach it to the activity content
            if (fullscreenContainer == null) {
                fullscreenContainer = FrameLayout(view.context)
                fullscreenContainer!!.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                fullscreenContainer!!.setBackgroundResource(android.R.color.black)
                fullscreenContainer!!.visibility = View.GONE
                // The container is attached to the activity's content view, above the fragment's
                // layout, and is built only once until onHideCustomView clears it.
                when (baseFragment.activity) {
                    is Activity -> (baseFragment.activity as Activity).window.decorView.findViewById<ViewGroup>(android.R.id.content).addView(fullscreenContainer, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }
            customViewCallback = callback
            Log.d("CustomWebViewClient", "[WEBVIEW] onShowCustomView() - view class name = ${view.javaClass.name}")
            // The video view fills the black container, which is shown at the same time.
            fullscreenContainer?.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            fullscreenContainer?.visibility = View.VISIBLE
            super.onShowCustomView(view, callback)
        }

        override fun onHideCustomView() {
            Log.d("CustomWebViewClient", "[WEBVIEW] onHideCustomView()")
            super.onHideCustomView()
            // The container is detached from the content view before the WebView is told through
            // the callback that the custom view is hidden.
            if (fullscreenContainer != null) {
                when (baseFragment.activity) {
                    is Activity ->
                        (baseFragment.activity as Activity)
                            .window.decorView.findViewById<ViewGroup>(android.R.id.content)
                            .removeView(fullscreenContainer)
                }
            }

            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
            // Clearing the container makes isVideoPlayingInFullscreen false and makes the next
            // fullscreen request build a new container.
            fullscreenContainer = null
        }

        fun closeNewWebView() {
            // The parent is read before the popup is destroyed, so the main WebView can still be
            // scrolled back to its saved offset afterwards.
            val parent = newWebView?.parent
            if (parent is WebView) {
                parent.removeView(newWebView)
            }
            newWebView?.destroy()
            newWebView = null

            if (parent is WebView) {
                parent.scrollTo(scrollX, scrollY)
            }
        }
    }

    class CustomWebViewClient(val baseFragment: BaseFragment, val bridge: Bridge, val progressBarViewId: Int) : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (!baseFragment.isVisible) return
            if ((baseFragment as? CustomBrowserFragment)?.isInitialOrigin(url) == true) bridge.init()
            baseFragment.view?.findViewById<ProgressBar>(progressBarViewId)?.visible()
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            if (!baseFragment.isVisible) return
            baseFragment.view?.findViewById<ProgressBar>(progressBarViewId)?.invisible()
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return if (!url.startsWith("http://") && !url.startsWith("https://")) {
                intentProcessing(view, url)
            } else {
                view.loadUrl(url)
                true
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // The URL is decoded before the scheme check. Non-HTTP URLs go to intentProcessing,
            // redirects are reloaded explicitly with loadUrl, and other http(s) navigations return
            // false so the WebView loads them normally.
            val url = Uri.decode(request.url.toString())
            return if (!url.startsWith("http://") && !url.startsWith("https://")) intentProcessing(
                view, url
            ) else if (request.isRedirect) {
                view.loadUrl(url)
                true
            } else {
                false
            }
        }

        /**
         * "uploadimage:" URLs are left to the WebView. "intent:" URLs go to
         * IntentUtil.intentScheme. Any other scheme, such as "tel:", is passed to IntentUtil.view,
         * and a failure there returns false.
         */
        private fun intentProcessing(view: WebView, url: String): Boolean {
            val decodedUrl: String? = Uri.decode(url)
            // check if is some webView action
            if (decodedUrl!!.startsWith("uploadimage:")) {
                return false
            }

            // check if is an intent: scheme
            try {
                if (decodedUrl.startsWith("intent:")) {
                    IntentUtil.intentScheme(view.context, decodedUrl)
                    return true
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }

            try {
                // check if is some navigation Scheme ACTION_VIEW
                IntentUtil.view(view.context, Uri.parse(decodedUrl))
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
                return false
            }
            return true
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            when {
                SslError.SSL_NOTYETVALID == error.primaryError -> {
                    handler.cancel()
                }
                SslError.SSL_EXPIRED == error.primaryError -> {
                    handler.cancel()
                }
                SslError.SSL_IDMISMATCH == error.primaryError -> {
                    handler.cancel()
                }
                SslError.SSL_UNTRUSTED == error.primaryError -> {
                    handler.cancel()
                }
                SslError.SSL_DATE_INVALID == error.primaryError -> {
                    handler.cancel()
                }
                SslError.SSL_INVALID == error.primaryError -> {
                    handler.cancel()
                }
                else -> {
                    MaterialAlertDialogBuilder(view.context)
                        .setMessage(R.string.alert_ssh_invalid_sure)
                        .setNegativeButton(R.string.dialog_cancel) { dialog: DialogInterface?, which: Int ->
                            handler.cancel()
                        }
                        .setPositiveButton(R.string.dialog_accept) { dialog: DialogInterface?, which: Int ->
                            handler.proceed()
                        }.showSafe()
                }
            }
        }

        override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            // Only logs the response details; the error is then passed to the default handling.
            val url = view.url

            val logMsg =
                "\n  encoding[${errorResponse.encoding}]" +
                        "  \n  mimeType[${errorResponse.mimeType}]" +
                        "  \n  method[${request.method}]" +
                        "  \n  statusCode[${errorResponse.statusCode}]" +
                        "  \n  responseHeaders[${errorResponse.responseHeaders}]" +
                        "  \n  reasonPhrase[${errorResponse.reasonPhrase}]  "

            Log.d(
                "CustomWebViewClient",
                "onReceivedHttpError : url[${request.url.toString()}],  errorResponse[$logMsg]"
            )

            super.onReceivedHttpError(view, request, errorResponse)
        }

        @Deprecated("")
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            Log.d(
                "CustomWebViewClient",
                "[WEBVIEW] onReceivedError(): url[${view.url}],  errorCode[$errorCode],  description[$description],  failingUrl[$failingUrl]"
            )
            // ERROR_BAD_URL and ERROR_FILE set forwardErrorPage; both overloads pass their values
            // to the private onReceivedError.
            val forwardErrorPage = when (errorCode) {
                ERROR_BAD_URL, ERROR_FILE -> true
                else -> false
            }

            onReceivedError(view, errorCode, description, failingUrl, forwardErrorPage)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            Log.d(
                "CustomWebViewClient",
                "[WEBVIEW] onReceivedError(VERSION=M): url[${view.url}],  errorCode[${error.errorCode}],  description[${error.description}]"
            )
            // This API-level overload converts its error object into the same code, description
            // and failing URL as the older overload.
            val errorCode: Int = error.errorCode
            val description: String = error.description.toString()
            val forwardErrorPage = when (errorCode) {
                ERROR_BAD_URL, ERROR_FILE -> true
                else -> false
            }
            val failingUrl = request.url.toString()
            onReceivedError(view, errorCode, description, failingUrl, forwardErrorPage)
        }

        private fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String?,
            failingUrl: String,
            forwardErrorPage: Boolean
        ) {
            if (ERROR_UNSUPPORTED_SCHEME == errorCode && "about:blank" == failingUrl) {
                return
            }

            when (errorCode) {
                ERROR_TOO_MANY_REQUESTS -> return
                ERROR_FAILED_SSL_HANDSHAKE -> return
            }

            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT || errorCode == ERROR_UNKNOWN) {
                val extensionsToMatch = arrayOf(
                    ".jpg",
                    ".jpeg",
                    ".png",
                    ".gif",
                    ".bmp",
                    ".tif",
                    ".tiff",
                    ".ico",
                    ".eot",
                    ".ttf",
                    ".otf",
                    ".eot",
                    ".woff",
                    ".woff2",
                    ".pdf"
                )
                for (extension in extensionsToMatch) {
                    if (failingUrl.endsWith(extension)) {
                        return
                    }
                }
            }
        }

    }

    /**
     * This is the native object that pages call through the bridge, registered under
     * JAVASCRIPT_BRIDGE. It keeps references to the fragment and the main WebView to read their
     * state.
     */
    class AndroidWebChannelSDK(private val baseFragment: BaseFragment, private val customBrowserWebViewWV: WebView) :
        DefaultJSInterface(JAVASCRIPT_BRIDGE) {

        /**
         * The work is posted to the main thread because it reads the WebView URL and the fragment
         * arguments. The promise is rejected for pages not of the initial origin or without a
         * group_id argument; otherwise it resolves with the messenger's data for the group.
         * RpcException failures are rejected as "code|tag|message".
         */
        @NativeCall(CallType.FULL_PROMISE)
        fun getInfo(): Promise<String> = doInBackground { promise ->
            im.actor.runtime.Runtime.postToMainThread {
                Log.d(JAVASCRIPT_BRIDGE, "getInfo CALLED")
                if (!(baseFragment as CustomBrowserFragment).isInitialOrigin(customBrowserWebViewWV.url)) {
                    promise.reject(Throwable("page not of the browser's origin"))
                } else if (baseFragment.requireArguments().containsKey("group_id")) {
                    val groupId = baseFragment.requireArguments().getInt("group_id")
                    ActorSDKMessenger.messenger().getData(groupId).then { pr: String? ->
                        Log.d(JAVASCRIPT_BRIDGE, "getInfo($groupId) CALLED getData received: $pr")
                        promise.resolve(pr!!)
                    }.failure {
                        it.printStackTrace()
                        if (it is RpcException) {
                            promise.reject(Throwable(it.code.toString() + "|" +  it.tag + "|" + it.message))
                        } else {
                            promise.reject(Throwable(it.message))
                        }
                    }
                } else {
                    promise.reject(Throwable("group id not found"))
                }
            }
        }

        @NativeCall(CallType.FULL_SYNC)
        fun getClientInfo(): String {
            // This runs synchronously and returns JSON such as {"isNight":true}, built from the
            // current night-mode state.
            Log.d(JAVASCRIPT_BRIDGE, "getClientInfo CALLED")
            val ci = ClientInfo().apply {
                isNight = LayoutUtil.inNightMode(baseFragment.requireContext())
            }
            val json = Gson().toJson(ci)
            Log.d(JAVASCRIPT_BRIDGE, "getClientInfo Json: $json")
            return json
        }

        @NativeCall(CallType.FULL_SYNC)
        fun print() {
            // The call returns to the page at once, while the print job is started later on the
            // main thread. The WebView's own print adapter supplies the document, and any failure
            // shows an error toast.
            im.actor.runtime.Runtime.postToMainThread {
                Log.d(JAVASCRIPT_BRIDGE, "print CALLED")
                try {
                    val printManager = baseFragment.requireContext().getSystemService(Context.PRINT_SERVICE) as PrintManager
                    val printAdapter: PrintDocumentAdapter =
                        customBrowserWebViewWV.createPrintDocumentAdapter(ActorSDK.sharedActor().appName + " Printed Document");
                    printManager.print(
                        customBrowserWebViewWV.context.getString(R.string.app_name) + " Print Test",
                        printAdapter,
                        PrintAttributes.Builder().build()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    baseFragment.toast(R.string.error)
                }
            }
        }

        companion object {
            /**
             * Shared by the Bridge constructor and the interface, so both use the same JavaScript
             * name.
             */
            const val JAVASCRIPT_BRIDGE = "AndroidWebChannelSDK"
        }

        /**
         * Gson serialises the property name isNight as the JSON key that getClientInfo returns.
         */
        data class ClientInfo(
            var isNight: Boolean = false
        )

    }

}

/**
 * The fallback runs only when the receiver is null or blank, and it may itself return null.
 * Example: "  ".ifNullOrBlank { "x" } gives "x", while "a" is returned unchanged. Because the
 * function is inline, the lambdas in getFilenameFromDownloadContent can leave early with
 * return@ifNullOrBlank.
 */
inline fun String?.ifNullOrBlank(defaultValue: () -> String?): String? {
    if (this.isNullOrBlank()) return defaultValue()
    else return this
}
