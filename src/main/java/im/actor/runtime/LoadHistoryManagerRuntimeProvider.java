/*
 * Binds the load-history runtime to the Android implementation by inheriting it unchanged.
 */
package im.actor.runtime;

import im.actor.runtime.android.AndroidLoadHistoryManagerProvider;

public class LoadHistoryManagerRuntimeProvider extends AndroidLoadHistoryManagerProvider {
}
