package im.actor.core.modules.form.view.entity

import com.google.gson.Gson
import im.actor.core.util.RandomUtils

/**
 * The fields of a form (or of a table) while they are designed, in display order; tags identify
 * them and are unique.
 */
class ElementEditListStorage {
    var items = ArrayList<FormElement>()

    /**
     * Gives a copy, so edits stay out of the list until update is called. Throws if no field has
     * the tag.
     */
    fun getItem(tag: String): FormElement {
        val gson = Gson()
        return gson.fromJson(gson.toJson(items.first { it.tag == tag }), FormElement::class.java)
    }

    fun addItem(model: FormElement) {
        items.add(model)
    }

    fun update(model: FormElement) {
        val index = items.indexOfFirst { it.tag == model.tag }
        if (index >= 0) {
            items[index] = model
        }
    }

    fun removeItem(tag: String?) {
        items.removeAll { it.tag == tag }
    }

    /**
     * Whether no other field has the code; a blank code is always accepted.
     */
    fun isCodeUnique(code: String, oldCode: String?): Boolean =
        code.isBlank() || items.none { it.code == code && it.code != oldCode }

    fun uniqueTag(): String {
        while (true) {
            val tag = "f" + RandomUtils.randomId(9999)
            if (items.none { it.tag == tag }) {
                return tag
            }
        }
    }

    /**
     * Moves the field to the given row of its page (rows count the fields of that page only).
     */
    fun updatePosition(model: FormElement, row: Int, movePage: Boolean) {
        removeItem(model.tag)
        val pageIndexes = items.indices.filter { items[it].pageTag == model.pageTag }
        val index = when {
            row < pageIndexes.size -> pageIndexes[row]
            pageIndexes.isNotEmpty() -> pageIndexes.last() + 1
            else -> items.size
        }
        items.add(index, model)
    }
}
