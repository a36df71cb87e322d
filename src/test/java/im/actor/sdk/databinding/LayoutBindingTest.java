package im.actor.sdk.databinding;

import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.actor.sdk.R;

/** The build links the layouts into the package that the app loads, with the ids its bindings use. */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {

    @Test
    public void bindingFindsTheViewsOfItsLinkedLayout() {
        FragmentRecyclerListBinding binding = FragmentRecyclerListBinding.inflate(
                LayoutInflater.from(ApplicationProvider.getApplicationContext()));

        assertSame(binding.listView, binding.getRoot().findViewById(R.id.listView));
        assertSame(binding.emptyView, binding.getRoot().findViewById(R.id.emptyView));
    }
}
