/*
 * Drives the materials screen of the first course in the first class. It checks how link and file
 * materials open, how pull-to-refresh handles an empty result and an error answer, and which
 * broadcast receivers remain once the screen is left.
 */
package app.telsavio.lb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telsavio.lb.host.AppHost;
import app.telsavio.lb.ui.ClassCoursesActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MaterialsActivityTest extends AppTest {

    /**
     * Row 0 of the classes list opens that class's courses, and course row 0 then opens its
     * materials.
     */
    private AppHost openMaterials() {
        return signIn().step("click:rvStudentClasses#0").step("click:rvClassCourses#0");
    }

    @Test
    public void linkOpensAndFileDownloads() throws Exception {
        String screen = openMaterials().describe();
        assertTrue(screen.contains("== MaterialsActivity [Materials]\n  | Title: Fractions homework\n  | Date: 2026-12-01\n  | TXT"));
        assertTrue(screen.contains("Title: Fractions explained\n  | Date: 2026-12-02\n  | LINK"));
        // Row 1 is the link material: its button sends a view intent outside the app instead of
        // downloading anything.
        host.step("click:rvMaterials#1/btnDownloadMaterialFile");
        Intent link = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/fractions", link.getDataString());

        // Row 0 is a file material. After the download toast, the saved copy in the public
        // downloads folder must match the source file's text exactly.
        assertTrue(host.step("click:rvMaterials#0/btnDownloadMaterialFile").describe().contains("toast: Download completed"));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "fractions-homework.txt");
        assertEquals(Files.readString(Paths.get("stubs/files/fractions-homework.txt")), Files.readString(saved.toPath()));
        assertScreen(MaterialsActivity.class);
    }

    @Test
    public void refreshEmptyListAndErrorAnswerStopTheSpinner() throws Exception {
        openMaterials();
        // Moving the material rows to another course id leaves this course empty. The restart also
        // drops held tokens, so this install's token is registered again before refreshing.
        restartService(" | 51 | Fractions", " | 52 | Fractions");
        String token = token();
        assertEquals("1", wsSoapFunctions.insertUserToken(host.app, token, "parent", 1));
        assertTrue(host.step("refresh:pullMaterials").describe().contains("No materials found"));
        assertFalse(host.describe().contains("Fractions"));
        assertFalse(((SwipeRefreshLayout) host.view("pullMaterials")).isRefreshing());

        // Restarting with an empty replacement reloads the unchanged data but forgets the token,
        // so this refresh gets an INVALID_TOKEN answer.
        restartService("", "");
        assertTrue(host.step("refresh:pullMaterials").describe().contains("dialog:  | Error\n  | INVALID_TOKEN"));
        assertFalse(((SwipeRefreshLayout) host.view("pullMaterials")).isRefreshing());
    }

    @Test
    public void heldBackKeyAndUpArrowLeaveNoReceivers() {
        openMaterials();
        // Two key-down events with no key-up in between act like a held back key. Only then does
        // the up arrow leave the screen.
        host.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.step("up");
        assertScreen(ClassCoursesActivity.class);
        // These counts are what the test expects to remain once the materials screen has closed.
        assertEquals(2, receivers("INTENT_FILTER_NEW_MATERIAL"));
        assertEquals(3, receivers("INTENT_FILTER_LOGOUT"));
    }
}
