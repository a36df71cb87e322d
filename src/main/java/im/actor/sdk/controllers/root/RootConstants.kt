/*
 * Holds the shared, reassignable key string "default_tab".
 */
package im.actor.sdk.controllers.root

object RootConstants {
    var JOIN_LINK_DEFAULT_TAB_KEY: String = "default_tab"
}
