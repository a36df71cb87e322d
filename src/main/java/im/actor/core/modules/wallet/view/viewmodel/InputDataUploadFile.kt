/*
 * Bundles an upload's URL, headers, order id and optional image or video URI, all with defaults.
 */
package im.actor.core.modules.wallet.view.viewmodel

data class InputDataUploadFile(
    var url: String = "",
    var headers: Map<String, String> = mapOf(),
    var orderId: String = "",
    var imageUri: String? = null,
    var videoUri: String? = null
)
