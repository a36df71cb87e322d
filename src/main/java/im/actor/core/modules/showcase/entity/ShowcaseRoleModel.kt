/*
 * Parcelable extension model carrying a single sub-showcase id; @Parcelize generates its parcel
 * code.
 */
package im.actor.core.modules.showcase.entity

import android.os.Parcelable

import im.actor.core.modules.common.ExtModel

import kotlinx.parcelize.Parcelize

@Parcelize
data class ShowcaseRoleModel(
    val sub_showcase_rid: Long
) : ExtModel, Parcelable
