/*
 * Starts MicroEmulator's Headless host with the game's MIDlet and waits until the canvas exists
 * and the splash has run. It then keeps the canvas and MIDlet in static fields for the tests. Keys
 * are posted through callSerially as a press and a release with sleeps in between, and await polls
 * MyMidlet.screenState, so tests follow the live loop by time rather than stepping it. menu and
 * play reach known states by forcing screenState and pressing keys.
 */
package Zallatro;

import static org.junit.Assert.assertEquals;

// Boots the game once per JVM in MicroEmulator's Headless host and drives its live canvas.
final class Host {
    static MainGameCanvas canvas;
    static MyMidlet midlet;

    static synchronized void boot(String... extra) throws Exception {
        // Later calls return at once, so the extra arguments of any call after the first are
        // ignored.
        if (canvas != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        String[] args = {"--rms", "memory", "--appclassloader", "system"};
        // all has one slot more than the options, for the MIDlet class name, which goes last after
        // the fixed and extra options.
        String[] all = new String[args.length + extra.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(extra, 0, all, args.length, extra.length);
        all[all.length - 1] = "Zallatro.MyMidlet";
        org.microemu.app.Headless.main(all);
        // Polls every 50 ms until the canvas exists and splashFrames has reached 61, then leaves
        // with -5 and waits for 52, the state menu() also returns to.
        while (MyMidlet.canvas == null || MainGameCanvas.splashFrames < 61) {
            Thread.sleep(50);
        }
        canvas = MyMidlet.canvas;
        midlet = canvas.midlet;
        key(-5);
        await(52);
    }

    static void key(int... codes) throws Exception {
        for (int code : codes) {
            // Each key is held for 80 ms.
            hold(code, 80);
        }
    }

    // Keys go through the display's event thread, as the host delivers them.
    static void hold(int code, long millis) throws Exception {
        MyMidlet.disp.callSerially(() -> canvas.keyPressed(code));
        Thread.sleep(millis);
        MyMidlet.disp.callSerially(() -> canvas.keyReleased(code));
        // With this pause after the release, consecutive keys start 160 ms apart.
        Thread.sleep(80);
    }

    // Waits for the game loop to reach a state; fails after three seconds.
    static void await(int state) throws Exception {
        // Polls up to 150 × 20 ms. The extra 60 ms after the state is reached lets the loop run in
        // it before the test goes on.
        for (int i = 0; i < 150 && MyMidlet.screenState != state; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(60);
        assertEquals(state, MyMidlet.screenState);
    }

    // Back to the main menu through the time-out screen, which reloads the menu images.
    static void menu() throws Exception {
        MainGameCanvas.pausedFlag = 0;
        MyMidlet.endReason = 0;
        // Forcing state 300 with pausedFlag and endReason cleared puts the loop on that screen
        // from wherever it was; the -5 pressed there then leads to 52.
        MyMidlet.screenState = 300;
        key(-5);
        await(52);
    }

    // Starts a stage from the main menu's first item.
    static void play() throws Exception {
        menu();
        // The main menu's index is static and kept from earlier tests, so it is reset to the first
        // item before -5.
        MainGameCanvas.mainMenuIndex = 0;
        key(-5);
        await(102);
    }
}
