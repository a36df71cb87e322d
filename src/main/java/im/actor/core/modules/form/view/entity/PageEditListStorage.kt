/*
 * Keeps an ordered, in-memory list of Page entries for editing, where every lookup, replacement,
 * removal and move is done by tag. Tags therefore need to stay distinct, so createNewPage draws a
 * fresh tag from uniqueTag before appending the page. getItem hands out a new Page built from the
 * stored one's fields, while getItemByReference returns the stored instance itself.
 */
package im.actor.core.modules.form.view.entity

import im.actor.core.modules.form.entity.Page
import im.actor.core.util.JavaUtil
import im.actor.core.util.RandomUtils

class PageEditListStorage {
    private var items = ArrayList<Page>()

    fun setItems(newItems: List<Page>) {
        // Copies the given list, so later changes to the caller's list do not reach this storage.
        this.items = ArrayList(newItems)
    }

    fun getItems(): List<Page> {
        // Returns the backing list itself, so later edits made through this class show up in the
        // returned list.
        return items
    }

    fun addItem(model: Page) {
        items.add(model)
    }

    fun createNewPage(): Page {
        val page = Page(tag = uniqueTag(), validationUrl = null, validationHeaders = null)
        addItem(page)
        return page
    }

    fun getItem(tag: String): Page {
        // Throws NullPointerException when no page has the tag; the new Page shares the stored
        // page's validation headers object.
        val page = items.firstOrNull { it.tag == tag }!!
        return Page(page.tag, page.validationUrl, page.validationHeaders)
    }

    fun getItemByReference(tag: String): Page {
        return items.firstOrNull { it.tag == tag }!!
    }

    /**
     * Only the first page with a matching tag is replaced; if none matches, nothing changes.
     */
    fun update(model: Page) {
        for (i in items.indices) {
            if (items[i].tag == model.tag) {
                items[i] = model
                break
            }
        }
    }

    fun removeAll() {
        items.clear()
    }

    /**
     * Stopping after the first removeAt keeps the loop from reading indices that shifted or
     * dropped off the end.
     */
    fun removeItem(tag: String) {
        for (i in items.indices) {
            if (items[i].tag == tag) {
                items.removeAt(i)
                break
            }
        }
    }

    /**
     * Draws candidate tags until none of the current pages uses one, comparing through
     * JavaUtil.equalsE; a clash sets the candidate to null and the loop draws again.
     */
    fun uniqueTag(): String {
        while (true) {
            var uniqueTag: String? = "p" + RandomUtils.randomId(9999)
            for (i in items.indices) {
                val field: Page = items[i]
                if (JavaUtil.equalsE(field.tag, uniqueTag)) {
                    uniqueTag = null
                    break
                }
            }
            if (uniqueTag != null) {
                return uniqueTag
            }
        }
    }

    val isEmpty: Boolean
        get() = items.isEmpty()

    val pageCount: Int
        get() = items.size

    /**
     * newPosition indexes the list after removal: moving the first of three pages to position 2
     * puts it last; an index beyond the shortened list throws IndexOutOfBoundsException.
     */
    fun updatePosition(page: Page, newPosition: Int) {
        removeItem(page.tag)
        items.add(newPosition, page)
    }
}
