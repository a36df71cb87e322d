package im.actor.sdk.controllers.compose

import androidx.fragment.app.FragmentManager

import im.actor.sdk.controllers.fragment.tabs.SimpleTabAdapter
import im.actor.sdk.controllers.fragment.tabs.Tab

/**
 * The shared-content tabs of the group and project info screens.
 */
class ComposeTabAdapter(fm: FragmentManager, tabs: Array<Tab>) : SimpleTabAdapter(fm, tabs)
