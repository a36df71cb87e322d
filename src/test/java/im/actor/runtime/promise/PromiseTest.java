/*
 * Checks how a Promise chain behaves. map transforms a value; chain waits for the promise it
 * returns but passes on its input; then and failure run according to the outcome; after runs in
 * both cases; and a failure skips every transform. Resolvers are captured through one-slot arrays,
 * so each test decides when a promise completes and can check events between steps. Later tests
 * cover single completion, pipeTo and PromisesArray.zip.
 */
package im.actor.runtime.promise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromiseTest {

    private final List<String> events = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private static <T> PromiseResolver<T>[] holder() {
        return new PromiseResolver[1];
    }

    @Test
    public void chainWaitsForItsPromiseAndPassesOnItsOwnValue() {
        PromiseResolver<Integer>[] source = holder();
        PromiseResolver<String>[] loaded = holder();
        new Promise<Integer>(r -> source[0] = r)
                .map(v -> v * 2)
                .chain(v -> {
                    events.add("chain " + v);
                    return new Promise<String>(r -> loaded[0] = r);
                })
                .then(v -> events.add("then " + v))
                .failure(e -> events.add("failure"))
                .after((v, e) -> events.add("after " + v + " " + e));

        source[0].result(21);
        // The chained promise is still pending, so then and after are still waiting.
        assertEquals(Collections.singletonList("chain 42"), events);

        loaded[0].result("peers");
        // then and after see 42, the chain's input, rather than the chained promise's value,
        // peers.
        assertEquals(Arrays.asList("chain 42", "then 42", "after 42 null"), events);
    }

    @Test
    public void errorSkipsMapAndChainAndReachesFailureAndAfter() {
        IOException error = new IOException("offline");
        Exception[] failed = new Exception[1];
        Promise.<Integer>failure(error)
                .map(v -> events.add("map"))
                .chain(v -> {
                    events.add("chain");
                    return Promise.success(v);
                })
                .then(v -> events.add("then"))
                .failure(e -> failed[0] = e)
                .after((v, e) -> events.add("after " + v + " " + e.getMessage()));

        // failure receives the very exception the chain started with.
        assertSame(error, failed[0]);
        // after runs with a null value and the error.
        assertEquals(Collections.singletonList("after null offline"), events);
    }

    @Test
    public void whatMapOrTheChainedPromiseOrTheProducerThrowsFailsThePromise() {
        List<String> messages = new ArrayList<>();
        Promise.success(1)
                .map(v -> {
                    throw new IllegalStateException("map");
                })
                .failure(e -> messages.add(e.getMessage()));
        Promise.success(1)
                .chain(v -> Promise.failure(new IOException("chained")))
                .then(v -> messages.add("then"))
                .failure(e -> messages.add(e.getMessage()));
        // A producer that throws fails the promise it was building.
        new Promise<Integer>(r -> {
            throw new IllegalArgumentException("producer");
        }).failure(e -> messages.add(e.getMessage()));

        assertEquals(Arrays.asList("map", "chained", "producer"), messages);
    }

    @Test
    public void completesOnceAndRunsCallbacksInTheirOrder() {
        PromiseResolver<String>[] resolver = holder();
        Promise<String> promise = new Promise<>(r -> resolver[0] = r);
        // Callbacks run in the order they were added, whatever their kind; failure is skipped on
        // success.
        promise.then(v -> events.add("first " + v))
                .failure(e -> events.add("failure"))
                .after((v, e) -> events.add("after " + v))
                .then(v -> events.add("second " + v));

        resolver[0].result("a");
        // A second result or error throws, while the try forms below are silently ignored.
        assertThrows(RuntimeException.class, () -> resolver[0].result("b"));
        assertThrows(RuntimeException.class, () -> resolver[0].error(new IOException()));
        resolver[0].tryResult("c");
        resolver[0].tryError(new IOException());
        // Added after completion, this callback runs at once with the held value.
        promise.then(v -> events.add("late " + v));

        assertEquals(Arrays.asList("first a", "after a", "second a", "late a"), events);
    }

    @Test
    public void pipeToHandsTheOutcomeToAnotherPromise() {
        // pipeTo hands one promise's success or failure to another promise's resolver.
        new Promise<String>(r -> Promise.success("x").pipeTo(r)).then(v -> events.add("got " + v));
        new Promise<String>(r -> Promise.<String>failure(new IOException("no")).pipeTo(r))
                .failure(e -> events.add("failed " + e.getMessage()));

        assertEquals(Arrays.asList("got x", "failed no"), events);
    }

    @Test
    public void zipKeepsThePromisesOrderAndFailsOnAnError() {
        PromiseResolver<Integer>[] first = holder();
        PromiseResolver<Integer>[] second = holder();
        List<List<Integer>> zipped = new ArrayList<>();
        PromisesArray.ofPromises(Arrays.asList(new Promise<Integer>(r -> first[0] = r), new Promise<Integer>(r -> second[0] = r)))
                .zip()
                .then(zipped::add);
        // The second promise resolves first, yet zip waits for both.
        second[0].result(2);
        assertEquals(0, zipped.size());
        first[0].result(1);
        // Values come in the order of the promises, not the order in which they completed.
        assertEquals(Collections.singletonList(Arrays.asList(1, 2)), zipped);

        PromisesArray.ofPromises(Arrays.asList(Promise.success(1), Promise.<Integer>failure(new IOException("bad"))))
                .zip()
                .then(v -> events.add("then"))
                .failure(e -> events.add(e.getMessage()));
        // An empty array zips at once to an empty list.
        PromisesArray.ofPromises(new ArrayList<Promise<Integer>>()).zip().then(v -> events.add("empty " + v));
        assertEquals(Arrays.asList("bad", "empty []"), events);
    }
}
