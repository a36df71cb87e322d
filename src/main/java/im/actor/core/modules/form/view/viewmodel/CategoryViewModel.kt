/*
 * Passes a peer's category list from the form database's DAO straight to the UI as LiveData,
 * without caching it here.
 */
package im.actor.core.modules.form.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import im.actor.core.modules.form.storage.CategoryModel
import im.actor.core.modules.form.storage.FormStorage

class CategoryViewModel : ViewModel() {

    private val categoryDao = FormStorage.getDatabase().categoryDao()

    fun getCategory(peerId: Int): LiveData<List<CategoryModel>> {
        return categoryDao.getAllCategoryLive(peerId)
    }
}
