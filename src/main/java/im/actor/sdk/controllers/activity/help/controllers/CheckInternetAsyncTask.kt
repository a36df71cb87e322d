/*
 * Checks reachability off the main thread. When the caller reports a network, it sends a HEAD
 * request to url and treats only HTTP 200 as success. onPostExecute then calls successFunc or
 * failedFunc on the UI thread.
 */
package im.actor.sdk.controllers.activity.help.controllers

import android.os.AsyncTask

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class CheckInternetAsyncTask(private val isNetworkConnected: Boolean, private val url: String?, private val successFunc: () -> Unit , private val failedFunc: () -> Unit) : AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void?): Boolean {
        // No request is made when the caller says there is no network; the result is false
        // straight away.
        if (isNetworkConnected) {
            var urlc: HttpURLConnection? = null
            try {
                urlc = URL(url).openConnection() as HttpURLConnection
                urlc.setRequestProperty("User-Agent", "Android")
                urlc.setRequestProperty("Connection", "close")
                urlc.requestMethod = "HEAD"
                // Applies to connecting and to reading the response.
                urlc.connectTimeout = 1500 // 1.5 s
                // Both timeouts are 1500 ms, so a stalled host fails within about 3 s in total.
                urlc.readTimeout = urlc.connectTimeout
                urlc.connect()
                // Any other status code, such as 204 or 404, yields false.
                return (urlc.responseCode == 200)
            } catch (e: IOException) {
                // Timeouts and connection errors are IOExceptions, so they report failure instead
                // of ending the task with an exception.
                return false
            } finally {
                // Runs on every path through the try, including its returns, and releases the
                // connection.
                urlc?.disconnect()
            }
        } else {
            return false
        }
    }

    override fun onPostExecute(isSuccess: Boolean) {
        super.onPostExecute(isSuccess)
        // this run on Ui thread
        if (isSuccess) {
            successFunc.invoke()
        } else {
            failedFunc.invoke()
        }
    }
}
