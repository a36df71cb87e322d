package im.actor.core.modules.conductor;

import im.actor.core.entity.Peer;
import im.actor.core.viewmodel.GlobalStateVM;
import im.actor.runtime.Log;
import im.actor.runtime.Runtime;
import im.actor.runtime.actors.ThreadPriority;
import im.actor.runtime.threading.ImmediateDispatcher;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands what happens in the conversations to the processors: the sub-system modules, which the
 * messenger registers, and the screens that wait for a load. Each change goes to every processor,
 * on the conductor's own thread, in the order the changes came.
 */
public class Conductor {

    private static final String TAG = "Conductor";

    private final CopyOnWriteArrayList<ConductorProcessor> processors = new CopyOnWriteArrayList<>();
    private final ImmediateDispatcher dispatcher = Runtime.createImmediateDispatcher("conductor", ThreadPriority.LOW);
    private final GlobalStateVM globalStateVM;

    public Conductor(GlobalStateVM globalStateVM) {
        this.globalStateVM = globalStateVM;
    }

    public GlobalStateVM getGlobalStateVM() {
        return globalStateVM;
    }

    public void addProcessor(ConductorProcessor processor) {
        processors.addIfAbsent(processor);
    }

    public void removeProcessor(ConductorProcessor processor) {
        processors.remove(processor);
    }

    public void process(Peer peer, Object data) {
        dispatcher.dispatchNow(() -> {
            for (ConductorProcessor processor : processors) {
                try {
                    processor.conductorProcess(peer, data);
                } catch (Exception e) {
                    // One processor's fault stops neither the others nor the later changes.
                    Log.d(TAG, "Processing failed: " + e);
                }
            }
        });
    }
}
