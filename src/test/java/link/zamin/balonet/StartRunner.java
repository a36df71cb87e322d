package link.zamin.balonet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import im.actor.core.entity.MessageState;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.view.adapter.MessagesAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import im.actor.core.Configuration;
import stubserver.StubServer;

/**
 * The start: runs the stand-in server, then the program from its manifest (the application, then
 * the launcher activity), and saves what the screen shows into the folder of -Dstart.out (target/start/):
 * screen.png and screen.txt, the visible texts. The server listens on -Dstubserver.port (any free
 * port by default). Run it with mvn test -Dtest=StartRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartRunner {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(Integer.getInteger(StubServer.PORT_SETTING, 0));
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(Configuration.ENDPOINT_SETTING);
        server.close();
    }

    @Test
    public void start() throws Exception {
        save(launch(), new File(System.getProperty("start.out", "target/start")));
    }

    /**
     * Starts the activity that the manifest names as the launcher.
     */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /**
     * Starts the activity that the given one asked for last.
     */
    public static Activity next(Activity from) throws Exception {
        Intent intent = null;
        // Some screens start the next one only once the server has answered.
        for (int i = 0; i < 500 && intent == null; i++) {
            idle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    /**
     * Forgets the activities that earlier tests started, as the test starts.
     */
    public static void forgetAll() {
        CONTROLLERS.clear();
    }

    /**
     * Closes the activities that the test started, so that no list of theirs binds, as the next
     * test starts, a message whose sender that test doesn't know.
     */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(CONTROLLERS.values())) {
            if (!controller.get().isDestroyed()) controller.destroy();
        }
        CONTROLLERS.clear();
    }

    /**
     * The activity comes back to the front, as when the one that it started closes.
     */
    /**
     * The file provider keeps, for the whole run, the folders of the first test that used it.
     */
    public static void forgetFileProviderFolders() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    public static void resume(Activity activity) throws InterruptedException {
        CONTROLLERS.get(activity).pause().resume();
        idle();
    }

    /**
     * Lets the main thread run what the program's threads posted to it, and its clock go on.
     */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Whether a message of the chat's list still waits for the server to take it.
     */
    public static boolean pending(RecyclerView list) {
        return ((ConcatAdapter) list.getAdapter()).getAdapters().stream()
                .filter(MessagesAdapter.class::isInstance).flatMap(a -> ((MessagesAdapter) a).snapshot().stream())
                .anyMatch(m -> m instanceof ChatItemModel.MessageModel
                        && ((ChatItemModel.MessageModel) m).getMessageState() == MessageState.PENDING);
    }

    /**
     * Runs the main thread until the condition holds (for at most ten seconds).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * The texts that the activity's window shows, top to bottom.
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void save(Activity activity, File dir) throws Exception {
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(dir, "screen.txt").toPath(), texts(activity), StandardCharsets.UTF_8);
    }

    /**
     * Taps the row of the list that shows the title (once it shows) and starts what it opens.
     */
    public static Activity openRow(Activity activity, int listId, String title) throws Exception {
        row(activity, listId, title).performClick();
        return next(activity);
    }

    /**
     * The row of the list that shows the title, once it shows.
     */
    public static View row(Activity activity, int listId, String title) throws Exception {
        await(() -> texts(activity).contains(title));
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shown = new ArrayList<>();
            collect(list.getChildAt(i), shown);
            if (shown.contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " is not in the list");
    }

    /**
     * A finger's tap at the centre of the view, given to its window once the window's frames have
     * drawn it still (a page or list sliding to it has come to rest): it reaches the view only where
     * the view shows, with a size, inside the window, and nothing above it takes the touch.
     */
    public static void touch(View view) throws InterruptedException {
        hold(view, 0);
    }

    /**
     * A finger scrolls the view's screen until it shows the view, then taps it.
     */
    public static void scrollToAndTouch(View view) throws InterruptedException {
        idle();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        touch(view);
    }

    /**
     * A finger held at the centre of the view for longer than a long press takes, then lifted.
     */
    public static void longPress(View view) throws InterruptedException {
        hold(view, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void hold(View view, long millis) throws InterruptedException {
        View window = view.getRootView();
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888));
        int[] at = new int[2];
        int[] before = {-1, -1};
        for (int i = 0; i < 50 && !Arrays.equals(at, before); i++) {
            before = at.clone();
            window.draw(frame);
            idle();
            view.getLocationInWindow(at);
        }
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0
                || x < 0 || y < 0 || x >= window.getWidth() || y >= window.getHeight()) {
            throw new AssertionError(view + " shows nothing to touch");
        }
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + Math.max(millis, 50), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * The first shown view, depth first, that the test accepts.
     */
    public static View find(View view, Predicate<View> test) {
        if (!view.isShown()) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
