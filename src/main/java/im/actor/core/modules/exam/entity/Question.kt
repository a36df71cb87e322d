/*
 * Holds one question, its Choice list and correct_ids; both lists may be null, while q_type and
 * score are required.
 */
package im.actor.core.modules.exam.entity

import im.actor.core.util.JavaUtil
import java.util.ArrayList

data class Question(
    val id:String,
    var title:String,
    var f_type:Int?,
    var f_id: Long?,
    var correct_ids:ArrayList<String>?,
    var q_type:Int,
    var score:Double,
    var choices:ArrayList<Choice>?,
    var sort_key: Long = JavaUtil.getSortKey(0)
)
