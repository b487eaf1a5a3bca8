/*
 * Checks the classes list on the main screen. It covers the row text, that an empty class shows a
 * hint instead of opening, and that pull-to-refresh stops its spinner on success and on an error
 * answer. It also checks that leaving an empty list while it reloads shows no stray dialog.
 */
package app.telsavio.lb.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telsavio.lb.AppTest;
import app.telsavio.lb.MainActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class StudentClassesFragmentTest extends AppTest {

    @Test
    public void classesListRefreshAndTaps() {
        String screen = signIn().describe();
        assertTrue(screen.contains("Class: Grade 5\n  | Section: A\n  | Students: Lina Haddad, Omar Haddad\n  | Materials: 2"));
        assertTrue(screen.contains("Class: Grade 8\n  | Section: B\n  | Students: Rami Haddad\n  | Materials: 0"));
        // Class row 1 has zero materials, so the tap shows a hint and main stays on screen.
        assertTrue(host.step("click:rvStudentClasses#1").describe().contains("No materials found"));
        assertScreen(MainActivity.class);
        host.step("refresh:pullToRefreshStudentClasses");
        assertFalse(((SwipeRefreshLayout) host.view("pullToRefreshStudentClasses")).isRefreshing());
        assertTrue(host.describe().contains("Students: Lina Haddad, Omar Haddad"));
        host.step("click:rvStudentClasses#0");
        assertScreen(ClassCoursesActivity.class);
    }

    @Test
    public void errorAnswerStopsTheRefreshSpinner() throws Exception {
        signIn();
        // The restart forgets the registered token, so this refresh is answered with INVALID_TOKEN
        // and must still stop spinning.
        restartService("", "");
        host.step("refresh:pullToRefreshStudentClasses");
        assertTrue(host.describe().contains("dialog:  | Error\n  | INVALID_TOKEN"));
        assertFalse(((SwipeRefreshLayout) host.view("pullToRefreshStudentClasses")).isRefreshing());
    }

    @Test
    public void leavingAnEmptyListWhileItLoadsShowsNoError() throws Exception {
        restartService("1 | 1 | nadia", "3 | 1 | nadia"); // her children stay under parent 1: her list is empty
        signIn();
        SwipeRefreshLayout pull = host.view("pullToRefreshStudentClasses");
        RecyclerView list = host.view("rvStudentClasses");
        // The adapter held before the refresh lets the loop below see when the reload has swapped
        // in a new one.
        RecyclerView.Adapter<?> before = list.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // The listener is called straight through, bypassing the host's step, so the loop waits by
        // itself. It idles the main looper and sleeps 50 ms up to 100 times, about five seconds,
        // until the adapter changes.
        for (int i = 0; i < 100 && list.getAdapter() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // the list is shown and its hint is one second away: the parent opens another screen
        String screen = host.step("menu:nav_gallery").describe();
        // The placeholder screen must be showing, and no dialog from the finished empty reload may
        // appear over it.
        assertTrue(screen.contains("Coming soon..."));
        assertFalse(screen.contains("dialog:"));
    }
}
