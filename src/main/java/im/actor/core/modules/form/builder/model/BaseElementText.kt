package im.actor.core.modules.form.builder.model

/**
 * Text elements that can suggest values fetched from an address, with optional request headers.
 */
interface BaseElementText {

    var autoCompleteUrl: String?

    var autoCompleteHeaders: HashMap<String, String>?
}
