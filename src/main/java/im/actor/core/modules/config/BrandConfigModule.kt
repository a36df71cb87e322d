/*
 * Applies brand configuration updates pushed by the server, both to the in-memory configuration
 * and to a one-row Room table. isSupportedUpdate accepts only UpdateBrandConfigsChanged.
 * handleUpdate parses that update's jsConfig with BrandConfig.fromJson and passes the result to
 * updateBrandConfig. On a background IO coroutine, updateBrandConfig sets the context
 * configuration, upserts the stored row and writes a lowercase default font to preferences.
 * getBrandConfig reads only the in-memory copy. The message-related overrides do nothing, and
 * delete clears the table.
 */
package im.actor.core.modules.config

import android.app.Activity
import im.actor.core.api.updates.UpdateBrandConfigsChanged
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.ProcessorModule.ChangeType
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.config.storage.BrandConfigModel
import im.actor.core.modules.config.storage.BrandConfigStorage
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.network.parser.Update
import im.actor.core.utils.defaultFontType
import im.actor.core.viewmodel.BrandConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BrandConfigModule(context: ModuleContext) :
    ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    fun db(): BrandConfigStorage {
        return BrandConfigStorage.getDatabase()
    }

    /**
     * The peer is ignored: the whole brand_config table is emptied.
     */
    override fun delete(peer: Peer?) {
        db().brandConfigDao().delete()
    }

    override fun act(peer: Peer?, messages: List<Message>, isLoading: Boolean) {
        // No Action
    }

    override fun deleteMessage(
        peer: Peer?,
        rid: Long,
        rawJson: String?
    ) {
        // No Action
    }

    override fun getGroupShortcuts(activity: Activity?, peer: Peer?): Array<Shortcut> {
        return emptyArray()
    }

    override fun updateMessages(peer: Peer, messages: List<Message>, type: ChangeType) {
        // No Action
    }

    override fun changes(peer: Peer?, changeType: ChangeType?, messages: List<Message>) {
        // No Action
    }

    override fun shouldHandleConductor(peer: Peer?): Boolean {
        return false
    }

    override fun isSupportedUpdate(u: Update?): Boolean {
        return u is UpdateBrandConfigsChanged
    }

    override fun handleUpdate(update: Update) {
        super.handleUpdate(update)
        // The cast depends on isSupportedUpdate having accepted only UpdateBrandConfigsChanged,
        // and a null parse result is ignored by updateBrandConfig.
        updateBrandConfig(BrandConfig.fromJson((update as UpdateBrandConfigsChanged).jsConfig))
    }

    fun updateBrandConfig(brandConfig: BrandConfig?) {
        // The work is launched in GlobalScope, so this returns before anything is applied, and a
        // getBrandConfig call made straight afterwards can still see the old value.
        GlobalScope.launch(Dispatchers.IO) {
            // A null config leaves memory, table and preferences unchanged. Otherwise a
            // defaultFont of "Bold" is saved as "bold", and a missing one falls back to
            // defaultFontType, also lowercased.
            if (brandConfig != null) {
                context().configuration.brandConfig = brandConfig
                // create always sets id 1 and the insert uses REPLACE, so this overwrites the
                // single stored row.
                db().brandConfigDao().insertOrUpdate(BrandConfigModel.create(brandConfig))
                // Update default font in preferences
                preferences().putString(
                    "default_font",
                    brandConfig.defaultFont?.lowercase() ?: defaultFontType.toString().lowercase()
                )
            }
        }
    }

    fun getBrandConfig(): BrandConfigModel? {
        // The table is not consulted, so this returns null until the configuration has been set in
        // memory, even if a row is stored.
        return if (context().configuration.brandConfig != null) {
            BrandConfigModel.create(context().configuration.brandConfig)
        } else {
            null
        }
    }
}
