/*
 * Drives the game booted by Host through keys and through direct writes to its fields, then checks
 * states, grid cells and counters. State carries over between tests, so each test starts with
 * Host.menu, Host.play or still. Tests that need exact moves hold the loop at state 200 with
 * still, call movePlayer, updateTraps, updateTurrets or advanceFrame themselves, and only then
 * resume. In the grid as these tests read it, 2 is filled, 1 is border or cut line, 3 is trail and
 * 0 is open ground.
 */
package Zallatro;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
    static MainGameCanvas canvas;
    static MyMidlet m;

    @BeforeClass
    public static void boot() throws Exception {
        Host.boot();
        canvas = Host.canvas;
        m = Host.midlet;
    }

    // A stage held still behind the in-game menu, with no traps or turrets and the player on the
    // border at (x, 0); resume() goes back to play.
    static void still(int x) throws Exception {
        Host.play();
        MainGameCanvas.menuIndex = 0;
        Host.key(-6);
        Host.await(200);
        // Fresh arrays of eight empty slots remove every trap and turret and keep the slot count.
        m.traps = new int[8][];
        m.turrets = new int[8][];
        m.cursorX = x;
        m.cursorY = 0;
        m.direction = m.lastDirection = 1;
    }

    static void resume() throws Exception {
        Host.key(-6);
        Host.await(102);
    }

    static void step(int moveX, int moveY) {
        // Sets the move on both the canvas and the MIDlet, then moves once by hand; the loop is
        // held at state 200, so it does not move the player as well.
        canvas.moveX = m.moveX = moveX;
        canvas.moveY = m.moveY = moveY;
        m.movePlayer();
    }

    // Paints the game screen on the display's event thread into an image and reads one pixel.
    static int screenPixel(int x, int y) throws Exception {
        // The image is the 176 × 208 paint target. callSerially runs the paint later on the event
        // thread, so the 100 ms sleep lets it finish before the pixel is read.
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 208);
        MyMidlet.disp.callSerially(() -> {
            canvas.activeGraphics = image.getGraphics();
            canvas.drawGameScreen();
        });
        Thread.sleep(100);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // The value still carries the alpha byte, so callers mask it with 0xFFFFFF.
        return pixel[0];
    }

    static int cell(int x, int y) {
        // gridData is row-major, with mapWidth cells to a row.
        return MyMidlet.gridData[y * MyMidlet.mapWidth + x];
    }

    @Test
    public void titleKeyOpensMenuAndSelectStartsPlay() throws Exception {
        Host.play();
        int x = m.cursorX;
        // Holding -4 for 300 ms moves the cursor to a larger x along the top border, where y stays
        // 0.
        Host.hold(-4, 300);
        assertTrue(m.cursorX > x);
        assertEquals(0, m.cursorY);
    }

    @Test
    public void mainMenuWrapsAndOpensAndClosesItsScreens() throws Exception {
        Host.menu();
        MainGameCanvas.mainMenuIndex = 0;
        // -1 from index 0 wraps to 5.
        Host.key(-1);
        assertEquals(5, MainGameCanvas.mainMenuIndex);
        Host.key(56, -2, -2);
        assertEquals(2, MainGameCanvas.mainMenuIndex);
        // Each item opens its own state (-1, -4 and -3 here), and -7 returns from it to 52.
        Host.key(50, -5);
        Host.await(-1);
        Host.key(-7);
        Host.await(52);
        Host.key(-2, -2, -2, 53);
        Host.await(-4);
        Host.key(-7);
        Host.await(52);
        boolean sound = MainGameCanvas.soundOn;
        // Opening state -3 leaves soundOn as it was; the -6 pressed inside that state flips it.
        Host.key(-1, -6);
        Host.await(-3);
        assertEquals(sound, MainGameCanvas.soundOn);
        Host.key(-6);
        assertEquals(!sound, MainGameCanvas.soundOn);
        Host.key(-7);
        Host.await(52);
    }

    @Test
    public void galleryShowsOnlyPicturesBelowTheBestStage() throws Exception {
        // A best stage of 2 gives unlockedLevels 2.
        m.updateHighScore(2);
        Host.menu();
        MainGameCanvas.mainMenuIndex = 2;
        Host.key(-5);
        Host.await(-2);
        assertEquals(2, MainGameCanvas.unlockedLevels);
        Host.key(-4);
        assertNotNull(canvas.chatFrameImage);
        // The first -4 shows a picture, and the second shows none. Three -3 presses then end at
        // index 0 with its picture back.
        Host.key(-4);
        assertNull(canvas.chatFrameImage);
        Host.key(-3, -3, -3);
        assertEquals(0, MainGameCanvas.chatIndex);
        assertNotNull(canvas.chatFrameImage);
        Host.key(-7);
        Host.await(52);
    }

    @Test
    public void cutFromTheBorderFillsTheShorterSide() throws Exception {
        still(3);
        resume();
        // Held for 2.5 s, -2 carries the player from (3,0) down to the bottom border at y 83 and
        // closes the cut.
        Host.hold(-2, 2500);
        assertEquals(83, m.cursorY);
        assertEquals(0, MyMidlet.playerState);
        // Columns 0–2 are filled and column 3 becomes the cut's line. Column 4 keeps only its top
        // and bottom border cells.
        for (int y = 0; y < MyMidlet.mapHeight; y++) {
            assertEquals(2, cell(0, y));
            assertEquals(2, cell(2, y));
            assertEquals(1, cell(3, y));
            assertEquals(y == 0 || y == 83 ? 1 : 0, cell(4, y));
        }
        // 3 columns × 84 rows = 252 filled cells.
        assertEquals(3 * 84, m.filledCells);
        assertEquals(3, MyMidlet.stageProgress);
    }

    @Test
    public void playerTurnsOnEveryThirdLineRetractsItsTrailAndDiesOnTouchingIt() throws Exception {
        still(3);
        // One step off the border starts a trail, which is state 10.
        step(0, 1);
        assertEquals(10, MyMidlet.playerState);
        step(1, 0);
        step(1, 0);
        // The two sideways steps don't turn the player: it keeps moving down until y 3, the next
        // third line, so x is still 3.
        assertEquals(3, m.cursorX);
        assertEquals(3, m.cursorY);
        step(0, -1);
        step(0, -1);
        step(0, -1);
        // Three steps back up retract the trail to the border: state 0, with cells (3,1)–(3,3)
        // open again.
        assertEquals(0, m.cursorY);
        assertEquals(0, MyMidlet.playerState);
        for (int y = 1; y < 4; y++) {
            assertEquals(0, cell(3, y));
        }
        int lives = m.lives;
        // Each leg is {moveX, moveY, steps}. Down 6, right 3, up 3 and left 2 from (3,0) lead back
        // toward the column-3 trail.
        int[][] path = {{0, 1, 6}, {1, 0, 3}, {0, -1, 3}, {-1, 0, 2}};
        for (int[] leg : path) {
            for (int i = 0; i < leg[2]; i++) {
                step(leg[0], leg[1]);
            }
            if (leg == path[0]) {
                assertEquals(0, screenPixel(6, 2) & 0xFFFFFF);
                assertNotEquals(0, screenPixel(10, 2) & 0xFFFFFF);
            }
        }
        // Touching the trail gives state 80, with the player back at (3,0) and trail cell (3,3)
        // cleared.
        assertEquals(80, MyMidlet.playerState);
        assertEquals(3, m.cursorX);
        assertEquals(0, m.cursorY);
        assertEquals(0, cell(3, 3));
        // The death only plays out while the loop runs: 1.5 s after resuming, the state is 0 and
        // one life is gone.
        resume();
        Thread.sleep(1500);
        assertEquals(0, MyMidlet.playerState);
        assertEquals(lives - 1, m.lives);
    }

    @Test
    public void uShapedCutFillsInsideTheTrailAndKeepsTheLongerBorder() throws Exception {
        still(6);
        // A U from (6,0): down 3, right 3 and up 3, ending on the border at (9,0).
        int[][] path = {{0, 1, 3}, {1, 0, 3}, {0, -1, 3}};
        for (int[] leg : path) {
            for (int i = 0; i < leg[2]; i++) {
                step(leg[0], leg[1]);
            }
        }
        assertEquals(0, MyMidlet.playerState);
        // The inside is columns 7–8 over rows 0–2, 2 × 3 = 6 cells; the far larger side stays
        // open.
        assertEquals(6, m.filledCells);
        // The trail in columns 6 and 9 and in row 3 becomes line cells (1); column 10 is open
        // below the top border.
        assertArrayEquals(new int[]{1, 2, 2, 1, 1}, new int[]{cell(6, 0), cell(7, 0), cell(8, 0), cell(9, 0), cell(10, 0)});
        assertArrayEquals(new int[]{1, 2, 2, 1, 0}, new int[]{cell(6, 2), cell(7, 2), cell(8, 2), cell(9, 2), cell(10, 2)});
        assertArrayEquals(new int[]{1, 1, 1, 1, 0}, new int[]{cell(6, 3), cell(7, 3), cell(8, 3), cell(9, 3), cell(10, 3)});
        // Border cells at both far edges are kept.
        assertEquals(1, cell(87, 40));
        assertEquals(1, cell(0, 40));
    }

    @Test
    public void pauseFreezesPlayAndTheCountdown() throws Exception {
        Host.play();
        Host.key(-7);
        assertEquals(1, MainGameCanvas.pausedFlag);
        assertNotNull(canvas.pauseImage);
        int timer = MainGameCanvas.idleTimer;
        int x = m.cursorX;
        Host.hold(-4, 300);
        assertEquals(timer, MainGameCanvas.idleTimer);
        assertEquals(x, m.cursorX);
        Host.key(-7);
        assertEquals(0, MainGameCanvas.pausedFlag);
        assertNull(canvas.pauseImage);
    }

    @Test
    public void inGameMenuResumesShowsHelpTogglesSoundAndLeavesToTheMainMenu() throws Exception {
        Host.play();
        Host.key(-6);
        Host.await(200);
        Host.key(-6);
        Host.await(102);
        Host.key(-6);
        Host.await(200);
        Host.key(-2, -5);
        Host.await(201);
        Host.key(-7);
        Host.await(200);
        boolean sound = MainGameCanvas.soundOn;
        Host.key(-2, -5);
        assertEquals(!sound, MainGameCanvas.soundOn);
        Host.key(-2, -2, -5);
        Host.await(52);
    }

    @Test
    public void timeOutAndGameOverEndOnAScreenWhoseKeyGoesToTheMenuWithThreeLives() throws Exception {
        Host.play();
        // 2995 puts the countdown near its end, so the loop reaches state 300 on its own.
        MainGameCanvas.idleTimer = 2995;
        Host.await(300);
        m.lives = 1;
        // Key 35 on that screen goes to 52 and resets lives to 3.
        Host.key(35);
        Host.await(52);
        assertEquals(3, m.lives);
        still(3);
        m.lives = 1;
        // With one life, a death that plays out after resume leaves 0 lives. The second death,
        // triggered from state 200, ends on state 300, whose -5 again resets lives to 3.
        m.triggerDeath();
        resume();
        Thread.sleep(1500);
        assertEquals(0, m.lives);
        Host.key(-6);
        Host.await(200);
        m.triggerDeath();
        resume();
        Host.await(300);
        Host.key(-5);
        Host.await(52);
        assertEquals(3, m.lives);
    }

    @Test
    public void eightyPercentClearsTheStageSavesTheBestStageAndTheUnpaidOfferReturnsToTheMenu() throws Exception {
        // Counter 1 is set to 0 and saved before the clear; getBestScore reads 1 afterwards.
        HighScoreStore store = new HighScoreStore(m);
        store.setCounter(1, 0);
        store.close();
        still(3);
        // Pre-fills x 10–86 over y 1–82, 77 × 82 = 6314 cells, so one cut down column 3 takes the
        // filled share past the clear threshold.
        for (int y = 1; y < 83; y++) {
            for (int x = 10; x < 87; x++) {
                MyMidlet.gridData[y * MyMidlet.mapWidth + x] = 2;
            }
        }
        // Empty power-up slots keep any power-up effect out of the clear.
        m.powerUps = new int[3][];
        resume();
        Host.hold(-2, 2500);
        // State 106 follows the clear. -5 then goes to 777, and key 42 there returns to 52.
        Host.await(106);
        assertEquals(1, m.getBestScore());
        Host.key(-5);
        Host.await(777);
        Host.key(42);
        Host.await(52);
    }

    @Test
    public void livesOfferAnswersUnpaidAndReturnsToPlay() throws Exception {
        Host.play();
        int lives = m.lives;
        // Key 42 opens 778 from play, and 42 there goes back to 102. Pressing 42 and then 35 again
        // returns to 102, with lives unchanged.
        Host.key(42);
        Host.await(778);
        Host.key(42);
        Host.await(102);
        Host.key(42, 35);
        Host.await(102);
        assertEquals(lives, m.lives);
    }

    @Test
    public void secretKeySequenceUnlocks() throws Exception {
        Host.play();
        m.unlocked = false;
        // Seven keys of the sequence leave it locked; only the eighth, 50, unlocks.
        Host.key(57, 57, 57, 57, 51, 51, 56);
        assertFalse(m.unlocked);
        Host.key(50);
        assertTrue(m.unlocked);
    }

    @Test
    public void trapsAndTurretsBounceOffClaimedCellsKillOnTheTrailAndAreCapturedOnFilledGround() throws Exception {
        still(3);
        // As the assertions read them, slot [0] of a trap or turret is its sprite index and slot
        // [2] is its x step.
        m.addTrap(2, 40, -1, 1, 0);
        m.addTurret(85, 40, 1, -1);
        int[] trap = m.traps[0];
        int[] turret = m.turrets[0];
        m.updateTraps();
        m.updateTurrets();
        // One update flips the trap's x step from -1 to 1 and moves it from x 2 to 3; the turret
        // flips from 1 to -1 and moves from 85 to 84.
        assertEquals(1, trap[2]);
        assertEquals(-1, turret[2]);
        assertEquals(3, MyMidlet.sprites[trap[0]].baseX);
        assertEquals(84, MyMidlet.sprites[turret[0]].baseX);
        // A trail cell (3) in the trap's way kills the player (state 80), and the death clears
        // that cell to 0.
        MyMidlet.gridData[41 * MyMidlet.mapWidth + 5] = 3;
        m.updateTraps();
        assertEquals(80, MyMidlet.playerState);
        assertEquals(0, cell(5, 41));
        // Filled cells where the trap and the turret go next capture them, which empties their
        // slots.
        MyMidlet.gridData[42 * MyMidlet.mapWidth + 4] = 2;
        MyMidlet.gridData[38 * MyMidlet.mapWidth + 83] = 2;
        m.updateTraps();
        m.updateTurrets();
        assertNull(m.traps[0]);
        assertNull(m.turrets[0]);
    }

    @Test
    public void filledPowerUpsGiveOneEffectAtATimeForOneHundredFiftyFrames() throws Exception {
        still(3);
        // Power-ups start with no slots used, so the only ones are the two added here.
        m.powerUps = new int[3][];
        m.powerUpCount = 0;
        m.addTrap(40, 40, 1, 1, 0);
        ScrollCursor trap = MyMidlet.sprites[m.traps[0][0]];
        // A type 1 power-up on a filled cell takes effect on the next frame: freeze is on and the
        // trap stays at x 40.
        m.addPowerUp(20, 20, 1);
        MyMidlet.gridData[20 * MyMidlet.mapWidth + 20] = 2;
        m.advanceFrame();
        assertTrue(m.freezeActive);
        assertEquals(40, trap.baseX);
        // A type 2 power-up on filled ground replaces freeze with acceleration. The trap moves
        // only to 41, and the state stays 0 even with the trail cell at (42,41).
        m.addPowerUp(30, 30, 2);
        MyMidlet.gridData[30 * MyMidlet.mapWidth + 30] = 2;
        MyMidlet.gridData[41 * MyMidlet.mapWidth + 42] = 3;
        m.advanceFrame();
        assertFalse(m.freezeActive);
        assertTrue(m.accelerateActive);
        assertEquals(0, MyMidlet.playerState);
        assertEquals(41, trap.baseX);
        // Counting the frame it began on, acceleration lasts 150 frames: 149 more frames keep it,
        // the next one ends it, and powerUpCount is then 0.
        for (int i = 0; i < 149; i++) {
            m.advanceFrame();
        }
        assertTrue(m.accelerateActive);
        m.advanceFrame();
        assertFalse(m.accelerateActive);
        assertEquals(0, m.powerUpCount);
    }

    @Test
    public void highScoresInsertInOrderAndSurviveReopening() throws Exception {
        HighScoreStore store = new HighScoreStore(m);
        // A score of 0 is not inserted.
        assertFalse(store.insertScore("Z", 0));
        store.insertScore("B", 20);
        store.insertScore("A", 30);
        // C ties B at 20 and is placed after it, so equal scores keep their insertion order.
        store.insertScore("C", 20);
        store.setCounter(3, 7);
        store.setLabel(1, "L");
        store.close();
        store = new HighScoreStore(m);
        // Read back after close, the fourth entry is still "AAA" with 0.
        assertArrayEquals(new String[]{"A", "B", "C", "AAA"}, java.util.Arrays.copyOf(store.names, 4));
        assertArrayEquals(new int[]{30, 20, 20, 0}, java.util.Arrays.copyOf(store.scores, 4));
        assertEquals(7, store.counters[3]);
        // labels is private, so it is read through reflection.
        java.lang.reflect.Field labels = HighScoreStore.class.getDeclaredField("labels");
        labels.setAccessible(true);
        assertEquals("L", ((String[]) labels.get(store))[1]);
        javax.microedition.rms.RecordStore records = javax.microedition.rms.RecordStore.openRecordStore("scores1", false);
        // With record 11 of "scores1" gone, a new store reads its top score as 0.
        records.deleteRecord(11);
        records.closeRecordStore();
        assertEquals(0, new HighScoreStore(m).scores[0]);
    }
}
