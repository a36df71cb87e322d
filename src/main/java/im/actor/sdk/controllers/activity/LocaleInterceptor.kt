/*
 * Lets ViewPump inflate each view as usual, then returns the result with its context replaced by
 * the one ActorSDKApplication.setLocale builds from the inflated view's context.
 */
package im.actor.sdk.controllers.activity

import im.actor.sdk.ActorSDKApplication

import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

class LocaleInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        val contextWrapper = ActorSDKApplication
            .setLocale(result.context, true)
        return result.toBuilder()
            .context(contextWrapper)
            .build()
    }

}
