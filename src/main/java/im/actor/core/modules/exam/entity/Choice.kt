/*
 * Holds one selectable option; as a data class, equality compares all fields including sort_key.
 */
package im.actor.core.modules.exam.entity

import im.actor.core.util.JavaUtil

data class Choice(val id:String,
                  var title:String,
                  var f_type:Int?,
                  var f_id: Long?,
                  var sort_key: Long = JavaUtil.getSortKey(0)
)
