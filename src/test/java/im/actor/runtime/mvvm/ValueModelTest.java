/*
 * Checks that a ValueModel reports its value to a new subscriber and then each change, on the main
 * thread even when the change comes from another thread, and that reports stop after unsubscribe.
 */
package im.actor.runtime.mvvm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValueModelTest {

    @Test
    public void subscribersGetTheValueThenEachChangeOnTheMainThread() throws Exception {
        ValueModel<String> name = new ValueModel<>("a");
        List<String> seen = new ArrayList<>();
        ValueChangedListener<String> listener = (v, model) ->
                seen.add(v + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
        name.subscribe(listener);

        // This is the same value the model already holds, and the list expects a single "a" in
        // total.
        name.change("a");
        name.change("b");
        Thread worker = new Thread(() -> name.change("c"));
        worker.start();
        worker.join();
        assertEquals("c", name.get());
        // The worker's change took effect at once, but its report waits on the main looper until
        // the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        name.unsubscribe(listener);
        name.change("d");

        assertEquals(Arrays.asList("a@main", "b@main", "c@main"), seen);
    }
}
