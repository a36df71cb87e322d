package im.actor.core.modules.conductor;

import im.actor.core.entity.Peer;

/**
 * Whatever the conductor hands the changes of a conversation to: the sub-system modules and the
 * screens that wait for a load.
 */
public interface ConductorProcessor {

    void conductorProcess(Peer peer, Object data);
}
