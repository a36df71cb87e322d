package im.actor.core.modules.form.storage

import androidx.room.Entity
import androidx.room.Fts4

/**
 * Full-text index of the entries' data (table entry_fts); Room keeps it in step with entry, and
 * its rowid is the entry's rowid.
 */
@Fts4(contentEntity = EntryModel::class)
@Entity(tableName = "entry_fts")
data class EntryFts(val data: String?)
