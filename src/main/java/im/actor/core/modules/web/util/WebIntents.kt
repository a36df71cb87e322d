/*
 * Web module subclass of EntityIntents with an empty companion object.
 */
package im.actor.core.modules.web.util

import im.actor.core.modules.common.util.EntityIntents

class WebIntents : EntityIntents() {
    companion object
}
