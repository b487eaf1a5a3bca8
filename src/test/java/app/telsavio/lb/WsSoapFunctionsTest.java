/*
 * Calls the web service helpers directly. A registered token gets real answers and an unknown one
 * gets an "err:" string, while having no network and a stopped service each throw an exception
 * with its own message.
 */
package app.telsavio.lb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.telsavio.lb.host.AppHost;

import org.junit.Test;

public class WsSoapFunctionsTest extends AppTest {

    /**
     * Returns null when the call succeeds, otherwise the thrown exception's message, so failures
     * can be compared as text.
     */
    private String callError() {
        try {
            wsSoapFunctions.insertUserToken(host.app, "token", "parent", 1);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Test
    public void insertUserTokenIsAnsweredAndKeptByTheService() throws Exception {
        host.start();
        String token = token();
        assertEquals("1", wsSoapFunctions.insertUserToken(host.app, token, "parent", 1));
        assertTrue(wsSoapFunctions.selectStudentClassesByParent(host.app, token, 1, 1).contains("\"StudentsName\":\"Rami Haddad\""));
        // An unknown token does not throw; the error comes back as the answer string with an
        // "err:" prefix.
        assertEquals("err:INVALID_TOKEN", wsSoapFunctions.selectStudentClassesByParent(host.app, "other", 1, 1));
    }

    @Test
    public void noNetworkAndServiceDownAreReported() {
        host.start().step("network:off");
        assertEquals("Internet connection is not available", callError());
        host.step("network:on");
        AppHost.stopService();
        assertEquals("Error connecting to the server", callError());
    }
}
