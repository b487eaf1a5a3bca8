/*
 * Signs in, then opens each placeholder drawer entry in turn to check its title and coming-soon
 * text. Finally it returns home to see the student classes again.
 */
package app.telsavio.lb;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void drawerPlaceholderScreensComeSoon() {
        signIn();
        // Each entry holds the menu id suffix before the colon and the expected title after it.
        // For example, "tools:Tools" clicks nav_tools and expects "[Tools]".
        for (String screen : new String[]{"gallery:Gallery", "slideshow:Slideshow", "tools:Tools", "share:Share"}) {
            String shown = host.step("menu:nav_" + screen.split(":")[0]).describe();
            assertTrue(shown, shown.startsWith("== MainActivity [" + screen.split(":")[1] + "]\n  | Coming soon..."));
        }
        assertTrue(host.step("menu:nav_home").describe().contains("Students: Lina Haddad, Omar Haddad"));
    }
}
