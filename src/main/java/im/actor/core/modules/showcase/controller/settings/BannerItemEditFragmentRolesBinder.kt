/*
 * Adapts the fragment into a plain function over role lists, so each call forwards the list to
 * bindSelectedRoles.
 */
package im.actor.core.modules.showcase.controller.settings

import im.actor.core.modules.showcase.entity.RoleModel

internal class BannerItemEditFragmentRolesBinder(private val fragment: BannerItemEditFragment) :
        Function1<List<RoleModel>, kotlin.Unit> {

    override fun invoke(p1: List<RoleModel>) {
        fragment.bindSelectedRoles(p1)
    }
}
