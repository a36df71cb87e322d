/*
 * Captures the generic list type of admin data so Gson can deserialize it despite type erasure.
 */
package im.actor.core.modules.network.controller

import com.google.gson.reflect.TypeToken

import im.actor.sdk.controllers.group.GroupExtAdminData

import java.util.ArrayList

class NetworkAdminDataArrayType : TypeToken<ArrayList<GroupExtAdminData?>?>()
