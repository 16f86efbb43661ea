package Zallatro;

// Boots the game once per JVM in MicroEmulator's Headless host and drives its live canvas.
final class Host {
    static MainGameCanvas canvas;
    static MyMidlet midlet;

    static synchronized void boot(String... extra) throws Exception {
        if (canvas != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        String[] args = {"--rms", "memory", "--appclassloader", "system"};
        String[] all = new String[args.length + extra.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(extra, 0, all, args.length, extra.length);
        all[all.length - 1] = "Zallatro.MyMidlet";
        org.microemu.app.Headless.main(all);
        while (MyMidlet.canvas == null || MainGameCanvas.splashFrames < 61) {
            Thread.sleep(50);
        }
        canvas = MyMidlet.canvas;
        midlet = canvas.midlet;
    }

    static void key(int code) throws Exception {
        canvas.keyPressed(code);
        Thread.sleep(80);
        canvas.keyReleased(code);
        Thread.sleep(80);
    }

    static void hold(int code, long millis) throws Exception {
        canvas.keyPressed(code);
        Thread.sleep(millis);
        canvas.keyReleased(code);
        Thread.sleep(80);
    }

    // Waits for the game loop to reach a state; fails the test after two seconds.
    static void await(int state) throws Exception {
        for (int i = 0; i < 100 && MyMidlet.screenState != state; i++) {
            Thread.sleep(20);
        }
        org.junit.Assert.assertEquals(state, MyMidlet.screenState);
    }
}
