package Zallatro;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.boot();
        Host.key(-5);
        Host.await(52);
    }

    @Test
    public void titleKeyOpensMenuAndSelectStartsPlay() throws Exception {
        Host.key(-5);
        Host.await(102);
        int x = Host.midlet.var_cursorX;
        Host.hold(-4, 300);
        assertTrue(Host.midlet.var_cursorX > x);
        assertEquals(0, Host.midlet.var_cursorY);
    }
}
