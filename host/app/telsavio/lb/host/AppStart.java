// The README's start: the app as Android's launcher starts it, under Robolectric, with the school
// web service stand-in running. -Dsteps="STEP;STEP..." plays what a person does (see AppHost.step);
// each screen is printed as it settles. Run: mvn -q test -Dtest=AppStart -Dsteps=...
package app.telsavio.lb.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // -Dnoservice=true starts the app with no web service running.
        if (!Boolean.getBoolean("noservice")) {
            AppHost.startService();
        }
        AppHost host = new AppHost().start();
        System.out.print(host.describe());
        // Steps split at ';', so no step may contain one; blank steps are skipped.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                System.out.print(host.step(step.trim()).describe());
            }
        }
        AppHost.stopService();
    }
}
