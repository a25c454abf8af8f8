/*
 * Base for the Robolectric tests. It starts the book server once per JVM, points Constant.BASE_URL
 * at it, and swaps RxJava's IO scheduler for one that counts running tasks. waitUntil and settle
 * use that count and the main looper to wait until the app's requests are answered and handled.
 * closeHomes uses them after each test before destroying the homes and healing the server.
 */
package net.dralatix.reader;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormetro.booklibrary.constant.Constant;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;
import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the book server stand-in once and points the app's server setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static BookServer server;

    /** The app's requests (its work on RxJava's IO scheduler) that have not yet handed on their answer. */
    private static final AtomicInteger inFlight = new AtomicInteger();

    static {
        // Runs once when the class loads, so every test class shares one server and its state.
        server = BookServer.start();
        Constant.BASE_URL = server.baseUrl();
        // Daemon threads, so leftover work cannot keep the JVM from exiting.
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "test-io");
            t.setDaemon(true);
            return t;
        });
        Scheduler io = Schedulers.from(r -> {
            // Counted before the task reaches the pool, so settle never sees zero between
            // submitting a task and its start.
            inFlight.incrementAndGet();
            pool.execute(() -> {
                try {
                    r.run();
                } finally {
                    inFlight.decrementAndGet();
                }
            });
        });
        // Every use of Schedulers.io() in the app now goes through the counting scheduler.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
    }

    /**
     * Static because startHome is static; closeHomes clears it after each test.
     */
    private static final List<ActivityController<MainActivity>> homes = new ArrayList<>();

    /** Builds and shows a home; it is closed after the test, so its pages stop listening for events. */
    public static MainActivity startHome(Intent intent) {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        homes.add(home);
        return home.get();
    }

    /** Waits until every request the app has made is answered and the answer handled on the main looper. */
    public static void settle() {
        // Both must hold at once: no task on the IO threads and nothing due on the main looper.
        waitUntil(() -> inFlight.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    @After
    public void closeHomes() {
        // answers still on their way belong to this test: let them land before the next test starts
        settle();
        for (ActivityController<MainActivity> home : homes) {
            home.pause().stop().destroy();
        }
        homes.clear();
        // heal undoes any server.fail a test set, so the next test starts with working endpoints.
        server.heal();
    }

    /** Lets the IO threads answer and runs what they posted to the main looper. */
    public static void waitUntil(BooleanSupplier condition) {
        boolean reached = condition.getAsBoolean();
        // At most 400 rounds of 25 ms, about ten seconds of real time, after which the assertion
        // fails.
        for (int i = 0; i < 400 && !reached; i++) {
            try {
                // The real sleep gives the IO threads time to answer; idleFor then advances the
                // looper clock by the same 25 ms and runs what is due.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            reached = condition.getAsBoolean();
        }
        assertTrue("condition not reached", reached);
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // An invisible view hides its whole subtree; each level checks only its own visibility.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are skipped, and children are visited depth first, so the order follows the
        // layout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
