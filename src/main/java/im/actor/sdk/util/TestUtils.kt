package im.actor.sdk.util

import androidx.test.espresso.idling.CountingIdlingResource

/**
 * Lets UI tests wait while the app does work that they can't see, such as the first sync on the
 * intro screen: the work counts up when it starts and down when it ends.
 */
object TestUtils {

    val idlingResource = CountingIdlingResource("app")

    fun espressoIdlingIncrement() = idlingResource.increment()

    fun espressoIdlingDecrement() = idlingResource.decrement()
}
