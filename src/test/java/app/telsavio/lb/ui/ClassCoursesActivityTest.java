/*
 * Checks the courses screen of the first class: course rows with teacher and material counts, and
 * that an empty course shows a hint instead of opening. It also covers back and up navigation, and
 * that refresh stops its spinner both after success and after an error answer.
 */
package app.telsavio.lb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telsavio.lb.AppTest;
import app.telsavio.lb.MainActivity;
import app.telsavio.lb.MaterialsActivity;

import org.junit.Test;

public class ClassCoursesActivityTest extends AppTest {

    @Test
    public void coursesListTapsAndLeaving() {
        String screen = signIn().step("click:rvStudentClasses#0").describe();
        assertTrue(screen.contains("== ClassCoursesActivity [Courses]\n  | Course: Mathematics\n  | Teacher: Mr. Karam\n  | Materials: 2"));
        assertTrue(screen.contains("Course: Science\n  | Teacher: Ms. Aoun\n  | Materials: 0"));
        // Course row 1 has zero materials, so tapping it only shows a hint and stays on this
        // screen.
        assertTrue(host.step("click:rvClassCourses#1").describe().contains("No materials found"));
        host.step("click:rvClassCourses#0");
        assertScreen(MaterialsActivity.class);
        host.step("back");
        assertScreen(ClassCoursesActivity.class);
        // Up leaves the courses screen for main, which is what lets the receiver count below drop.
        host.step("up");
        assertScreen(MainActivity.class);
        // only the classes list still listens, once the courses and materials screens are gone
        assertEquals(1, receivers("INTENT_FILTER_NEW_MATERIAL"));
    }

    @Test
    public void refreshAndErrorAnswerStopTheSpinner() throws Exception {
        signIn().step("click:rvStudentClasses#0").step("refresh:pullClassCourses");
        assertFalse(((SwipeRefreshLayout) host.view("pullClassCourses")).isRefreshing());
        assertTrue(host.describe().contains("Course: Mathematics"));
        // Restarting with an empty replacement keeps the data but forgets the token, so the next
        // refresh is refused.
        restartService("", "");
        host.step("refresh:pullClassCourses");
        assertTrue(host.describe().contains("dialog:  | Error\n  | INVALID_TOKEN"));
        assertFalse(((SwipeRefreshLayout) host.view("pullClassCourses")).isRefreshing());
    }
}
