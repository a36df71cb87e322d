/*
 * Gson type token used to deserialize JSON into `VideoContent` objects.
 */
package im.actor.core.modules.form.controller

import com.google.gson.reflect.TypeToken

import im.actor.core.modules.form.entity.VideoContent

class EditFieldVideoContentTypeToken : TypeToken<VideoContent>()
