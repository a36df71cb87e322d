/*
 * Checks the actor runtime in two ways. First, an actor handles messages one at a time, after
 * preStart, and in each sender's order. Second, an ask sent through an ActorInterface is answered,
 * and a PoisonPill stops the actor, runs postStop and lets a new actor take the same path. The
 * first test sends from two threads at once and detects overlap with a counter; the second drives
 * an echo actor through EchoInterface and waits on its promises with await.
 */
package im.actor.runtime.actors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import im.actor.core.Awaits;
import im.actor.runtime.actors.ask.AskMessage;
import im.actor.runtime.actors.messages.PoisonPill;
import im.actor.runtime.promise.Promise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ActorSystemTest {

    /**
     * Half of these messages come from each of two threads.
     */
    private static final int COUNT = 300;

    @Test
    public void anActorTakesItsMessagesOneAtATimeInOrderAfterPreStart() throws Exception {
        // Appended on the actor's thread and read on the test thread.
        List<Object> received = Collections.synchronizedList(new ArrayList<>());
        // Raised on entry to onReceive and lowered on exit; any value other than 1 on entry means
        // two messages were being handled at once.
        AtomicInteger inside = new AtomicInteger();
        AtomicBoolean overlapped = new AtomicBoolean();
        CountDownLatch done = new CountDownLatch(1);
        ActorRef ref = ActorSystem.system().actorOf("test/ordered", () -> new Actor() {
            @Override
            public void preStart() {
                received.add("start");
            }

            @Override
            public void onReceive(Object message) {
                if (inside.incrementAndGet() != 1) {
                    overlapped.set(true);
                }
                received.add(message);
                // Yielding widens the window in which a second, overlapping call would be caught.
                Thread.yield();
                inside.decrementAndGet();
                // Waits for COUNT messages plus the "start" entry.
                if (received.size() == COUNT + 1) {
                    done.countDown();
                }
            }
        });
        // This thread sends -1 to -150 while the test thread sends 1 to 150, so the mailbox
        // receives from both at once.
        Thread other = new Thread(() -> {
            for (int i = 0; i < COUNT / 2; i++) {
                ref.send(-i - 1);
            }
        });
        other.start();
        for (int i = 0; i < COUNT / 2; i++) {
            ref.send(i + 1);
        }
        other.join();

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(overlapped.get());
        assertEquals("start", received.get(0));
        int own = 0;
        int others = 0;
        // Each sender's messages must keep their order, though the two senders may interleave.
        // Positives must read 1, 2, 3 in turn and negatives -1, -2, -3. For example, -1 then 1
        // then -2 passes, because each side counts up separately.
        for (Object message : received.subList(1, received.size())) {
            int value = (Integer) message;
            assertEquals(value > 0 ? ++own : -++others, value);
        }
    }

    static class Echo implements AskMessage<String> {
        final String text;

        Echo(String text) {
            this.text = text;
        }
    }

    static class EchoInterface extends ActorInterface {
        EchoInterface(CountDownLatch stopped) {
            // Every EchoInterface creates an actor at the same path, test/echo, and sends to it.
            setDest(ActorSystem.system().actorOf("test/echo", () -> new Actor() {
                @Override
                public Promise<?> onAsk(Object message) {
                    // Answers at once with an already completed promise.
                    return Promise.success("re: " + ((Echo) message).text);
                }

                @Override
                public void postStop() {
                    stopped.countDown();
                }
            }));
        }

        Promise<String> echo(String text) {
            return ask(new Echo(text));
        }

        void stop() {
            send(PoisonPill.INSTANCE);
        }
    }

    /**
     * Returns the promise's error if it failed, otherwise its value.
     */
    private static Object await(Promise<?> promise) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        promise.after((v, e) -> {
            outcome.set(e != null ? e : v);
            latch.countDown();
        });
        // the callbacks added on the main thread run there: its looper runs while waiting
        Awaits.await(() -> latch.getCount() == 0);
        return outcome.get();
    }

    @Test
    public void anAskIsAnsweredAndAPoisonPillStopsTheActorAndFreesItsPath() throws Exception {
        CountDownLatch stopped = new CountDownLatch(1);
        EchoInterface echo = new EchoInterface(stopped);

        assertEquals("re: hi", await(echo.echo("hi")));

        echo.stop();
        // Created after the stop at the same path, and expected to answer.
        EchoInterface next = new EchoInterface(new CountDownLatch(1));
        assertEquals("re: again", await(next.echo("again")));
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        // The stopped actor's reference no longer answers, so this ask ends in an exception.
        assertTrue(await(echo.echo("late")) instanceof Exception);
    }
}
