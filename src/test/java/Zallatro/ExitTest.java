/*
 * Boots the game, presses -1 and then -5 from the state Host.boot leaves it in, and passes only if
 * the MIDlet's thread has ended within three seconds.
 */
package Zallatro;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

// Exit ends the MIDlet, so it runs in a JVM of its own (surefire does not reuse forks).
public class ExitTest {
    @Test
    public void exitItemEndsTheMidlet() throws Exception {
        Host.boot();
        Host.key(-1, -5);
        Host.midlet.thread.join(3000);
        assertFalse(Host.midlet.thread.isAlive());
    }
}
