/*
 * Gson type token used to deserialize JSON into `PhotoContent` objects.
 */
package im.actor.core.modules.form.controller

import com.google.gson.reflect.TypeToken

import im.actor.core.modules.form.entity.PhotoContent

class EditFieldPhotoContentTypeToken : TypeToken<PhotoContent>()
