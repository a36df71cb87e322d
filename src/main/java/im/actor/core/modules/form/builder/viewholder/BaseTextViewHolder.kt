/*
 * Binds a text form element's error label and offers autocomplete suggestions fetched over HTTP.
 * bind stores the element and detaches textWatcher from the autocomplete field. While attached,
 * textWatcher passes typed text to sendAutoCompleteRequest and installs a new ArrayAdapter of
 * suggestions when the promise resolves. sendAutoCompleteRequest posts a JSON body with the user's
 * uid and the query, parses the JSON reply on the main thread, and rejects with REQUEST_FAILED or
 * PARSE_FAILED. mAutoCompleteText must be assigned before bind, or the !! in bind throws
 * NullPointerException.
 */
package im.actor.core.modules.form.builder.viewholder

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseElementText
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.entity.autocomplete.AutoCompleteRequest
import im.actor.core.modules.form.entity.autocomplete.AutoCompleteResponse
import im.actor.runtime.HTTP
import im.actor.runtime.Runtime
import im.actor.runtime.http.HTTPCallback
import im.actor.runtime.http.HTTPError
import im.actor.runtime.http.HTTPResponse
import im.actor.runtime.promise.Promise
import im.actor.runtime.promise.PromiseResolver
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts

import java.nio.charset.Charset

open class BaseTextViewHolder(
    itemView: View,
    validateListener: ValidateListener?,
    protected val needExecuteAutoCompleteRequest: Boolean
) : BaseViewHolder(itemView, validateListener) {

    /**
     * Set on each bind; textWatcher reads its URL and headers at every change, so it follows the
     * element bound last.
     */
    var baseElementText: BaseElementText? = null

    var mAutoCompleteInputLayout: TextInputLayout? = null
    var mAutoCompleteText: AutoCompleteTextView? = null
    var adapter: ArrayAdapter<String>? = null

    var hint: TextView = itemView.findViewById(R.id.formElementHint)

    private var errorTV: TextView = itemView.findViewById(R.id.formElementErrorTV)

    override fun bind(
        position: Int,
        formElement: BaseFormElement<*>?,
        context: Context?,
        isEnable: Boolean
    ) {
        super.bind(position, formElement, context, isEnable)
        // The cast throws ClassCastException unless the element is a BaseElementText.
        baseElementText = formElement as BaseElementText

        //region autoComplete
        mAutoCompleteText!!.removeTextChangedListener(textWatcher)
        //endregion autoComplete

        errorTV.typeface = Fonts.bold()
        errorTV.text = formElement.errorMsg
        errorTV.visibility =
            if (formElement.errorMsg != null && formElement.errorMsg!!.isNotBlank()) View.VISIBLE
            else View.GONE

    }

    val textWatcher = object : TextWatcher {
        // lastStop holds the time of the previous keystroke; currentTime holds the newest one.
        var lastStop: Long = 0
        var currentTime: Long = 0

        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
            baseElementText?.let { baseElementText ->
                if (baseElementText.autoCompleteUrl == null) return
                // Queries shorter than three characters send nothing.
                if (text.toString().length < 3) return
                currentTime = System.currentTimeMillis()
                // Throttle requests while the user is typing quickly
                if (currentTime - lastStop > 500) {
                    // Every keystroke moves lastStop forward, so a request goes out only after a
                    // pause of more than 500 ms. For example, keys at 1000, 1300, 1700 and 2300 ms
                    // send at 1000 and 2300 only.
                    lastStop = currentTime
                    sendAutoCompleteRequest(
                        baseElementText.autoCompleteUrl!!,
                        baseElementText.autoCompleteHeaders,
                        text.toString()
                    ).then { response ->
                        adapter = ArrayAdapter(
                            itemView.context,
                            android.R.layout.simple_list_item_1,
                            response.suggestions
                        )
                        // This runs on the main thread because the response is resolved there, so
                        // changing the view's adapter is allowed.
                        mAutoCompleteText?.setAdapter(adapter)
                        adapter?.notifyDataSetChanged()
                    }.failure { ex ->
                        lastStop = currentTime
                    }
                } else {
                    lastStop = currentTime
                }
            }
        }
    }

    fun sendAutoCompleteRequest(
        url: String,
        headers: HashMap<String, String>?,
        query: String
    ): Promise<AutoCompleteResponse> {
        return Promise<AutoCompleteResponse> { resolver ->
            val request = AutoCompleteRequest(ActorSDKMessenger.myUid(), query)
            HTTP.postMethod(
                url,
                Gson().toJson(request),
                object : HTTPCallback {
                    override fun onFailure(e: HTTPError?) {
                        // Unlike a response, this rejection is not posted to the main thread.
                        onAutoCompleteError(resolver, "REQUEST_FAILED")
                    }

                    override fun onResponse(httpResponse: HTTPResponse) {
                        // Decoding and resolving happen on the main thread, so then-handlers that
                        // touch views run there.
                        Runtime.postToMainThread {
                            try {
                                // The body is decoded as UTF-8 whatever the response headers say.
                                val value = String(
                                    httpResponse.content,
                                    Charset.forName("UTF-8")
                                )
                                resolver.result(
                                    Gson().fromJson(
                                        value,
                                        AutoCompleteResponse::class.java
                                    )
                                )
                            } catch (e: Exception) {
                                // Any decoding or Gson error becomes PARSE_FAILED.
                                onAutoCompleteError(resolver, "PARSE_FAILED")
                            }
                        }
                    }
                },
                headers
            )
        }
    }

    private fun onAutoCompleteError(
        resolver: PromiseResolver<AutoCompleteResponse>,
        result: String
    ) {
        // The rejection carries only the code string as the exception message.
        resolver.error(Exception(result))
    }

    /**
     * Builds a fixed response with three placeholder suggestions, serialized to the same JSON
     * shape that sendAutoCompleteRequest parses.
     */
    private fun getResponse(): String {
        val response = AutoCompleteResponse(
            suggestions = listOf(
                "suggestion1",
                "suggestion2",
                "suggestion3"
            )
        )
        return Gson().toJson(response)
    }
}
