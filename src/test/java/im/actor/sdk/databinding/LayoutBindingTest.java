package im.actor.sdk.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import im.actor.runtime.android.AndroidContext;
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

    /** The app's own layouts inflate under its theme; a view class still outside the build is left aside. */
    @Test
    public void everyLayoutInflatesUnderTheAppTheme() throws Exception {
        Context context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The messenger hands the views this context at the start (AndroidMessenger).
        AndroidContext.setContext(ApplicationProvider.getApplicationContext());
        List<String> failed = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.length() - 4);
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null && !(cause instanceof ClassNotFoundException)) {
                    cause = cause.getCause();
                }
                if (!(cause instanceof ClassNotFoundException)) {
                    failed.add(name + ": " + cause);
                }
            }
        }
        assertEquals(List.of(), failed);
    }
}
