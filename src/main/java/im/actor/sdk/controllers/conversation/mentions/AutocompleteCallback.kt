/*
 * Callback that receives the mention name or command a user picked.
 */
package im.actor.sdk.controllers.conversation.mentions

interface AutocompleteCallback {
    fun onMentionPicked(name:String)
    fun onCommandPicked(command:String)
}
