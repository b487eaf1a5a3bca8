package app.telsavio.lb.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telsavio.lb.AppTest;
import app.telsavio.lb.MainActivity;

import org.junit.Test;

public class StudentClassesFragmentTest extends AppTest {

    @Test
    public void classesListRefreshAndTaps() {
        String screen = signIn().describe();
        assertTrue(screen.contains("Class: Grade 5\n  | Section: A\n  | Students: Lina Haddad, Omar Haddad\n  | Materials: 2"));
        assertTrue(screen.contains("Class: Grade 8\n  | Section: B\n  | Students: Rami Haddad\n  | Materials: 0"));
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
        restartService("", "");
        host.step("refresh:pullToRefreshStudentClasses");
        assertTrue(host.describe().contains("dialog:  | Error\n  | INVALID_TOKEN"));
        assertFalse(((SwipeRefreshLayout) host.view("pullToRefreshStudentClasses")).isRefreshing());
    }
}
