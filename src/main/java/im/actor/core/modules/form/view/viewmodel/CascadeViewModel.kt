/*
 * Exposes cascade entries and the labels of chosen entries from the form database to the UI as
 * LiveData. getCascade streams all entries for a URL into cascadeData, which getNextLevelEntries
 * then filters by parent id. getSelectedCascade resolves the URL's stored id, loads the chosen ids
 * and writes their comma-joined names into a map keyed by tag that is shared by every call.
 * getSelectedCascadeSync does the same lookup once and returns the entries instead of publishing
 * them.
 */
package im.actor.core.modules.form.view.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import im.actor.core.modules.form.entity.CascadeData
import im.actor.core.modules.form.storage.FormStorage

import kotlinx.coroutines.launch

class CascadeViewModel(application: Application) : AndroidViewModel(application) {

    private val newCascadeDao = FormStorage.getDatabase().cascadeDao()

    private val mutableCascadeData = MutableLiveData<ArrayList<CascadeData>>()
    val cascadeData: LiveData<ArrayList<CascadeData>> = mutableCascadeData

    private val mutableSelectedCascadeData = MutableLiveData<MutableMap<String, String>>()
    val selectedCascadeData: LiveData<MutableMap<String, String>> = mutableSelectedCascadeData

    init {
        // Starting with an empty map lets getSelectedCascade add entries on its first call instead
        // of skipping the null value.
        mutableSelectedCascadeData.value = mutableMapOf()
    }

    fun getCascade(url: String) {
        viewModelScope.launch {
            // Every emission replaces cascadeData; a null result or null data list sets it to
            // null, and collection lasts until viewModelScope is cancelled.
            newCascadeDao.getList(url).collect { cascade ->
                mutableCascadeData.value =
                    cascade?.data?.map { it.toCascadeData() }?.toCollection(ArrayList())
            }
        }
    }

    fun getSelectedCascade(tag: String, url: String, ids: List<Long>) {
        viewModelScope.launch {
            // With no stored id for the URL the coroutine ends and the map is left unchanged.
            val id = newCascadeDao.getUrlId(url)?.id ?: return@launch
            newCascadeDao.getList(
                id, ids.map { id -> id.toString() }).collect { dataList ->

                mutableSelectedCascadeData.value?.let {
                    // Each emission overwrites this tag's text, for example names A and B become
                    // "A, B".
                    it[tag] = dataList.map { it?.toCascadeData() }.map { it?.name }
                        .joinToString(separator = ", ")
                }

                // The map is changed in place, so posting the same instance again is what tells
                // observers it changed.
                mutableSelectedCascadeData.postValue(mutableSelectedCascadeData.value)
            }
        }
    }

    suspend fun getSelectedCascadeSync(url: String, ids: List<Long>): List<CascadeData?> {
        // Throws NullPointerException when the URL has no stored id, unlike getSelectedCascade,
        // which just returns.
        val id = newCascadeDao.getUrlId(url)?.id!!
        return newCascadeDao.getListSync(id, ids.map { id -> id.toString() }).map { it?.toCascadeData() }
    }

    /**
     * Returns direct children, meaning loaded entries whose parent_id equals the given entry's id;
     * empty when nothing is loaded or the argument is null.
     */
    fun getNextLevelEntries(cascadeData: CascadeData?): List<CascadeData> {
        if (mutableCascadeData.value == null || cascadeData == null) return emptyList()
        return mutableCascadeData.value!!
            .filter { it.parent_id == cascadeData.id }
    }
}
