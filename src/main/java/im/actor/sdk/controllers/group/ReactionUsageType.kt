/*
 * Decodes stored reaction policy text: ALL or NONE case-insensitively, any other text SOME, null
 * stays null.
 */
package im.actor.sdk.controllers.group

enum class ReactionUsageType {
    ALL, NONE, SOME;

    companion object {

        fun getValue(value: String?) =
            when (value?.uppercase()) {
                "ALL" -> ALL
                "NONE" -> NONE
                else -> value?.let {
                    SOME
                }
            }
    }
}
