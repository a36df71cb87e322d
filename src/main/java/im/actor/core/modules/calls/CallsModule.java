package im.actor.core.modules.calls;

import im.actor.core.entity.Peer;
import im.actor.runtime.promise.Promise;

/**
 * Stand-in for the calls engine (voice and video calls over the device's media), which this build
 * has none of: no call is ever active, and a call asked for is refused. This brand turns calls off
 * (Brand.hasVoiceCall, hasVideoCall), so the screens offer none.
 */
public class CallsModule {

    private final CallViewModels callViewModels = new CallViewModels();

    public CallViewModels getCallViewModels() {
        return callViewModels;
    }

    /**
     * Refused: resolves with an error, never with a call id.
     */
    public Promise<Long> doCall(Peer peer) {
        return Promise.failure(new UnsupportedOperationException("Calls are not available in this build"));
    }

    public static class CallViewModels {

        public boolean hasActiveCall() {
            return false;
        }
    }
}
