/*
 * Checks Renderers output pixel by pixel. Each test draws into a fresh mutable image, or builds
 * one with createFilledImage, and reads the RGB values back with the alpha byte masked off.
 * MicroEmulator's Headless host is started once with the example MIDlet, so lcdui images can be
 * made with no screen.
 */
package app.render;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// Draws through Renderers.createRenderer into mutable images and reads the pixels back.
public class RenderTest {
    static final int INK = 0x123456;

    @BeforeClass
    public static void boot() {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "app.example.RenderExample"});
    }

    // A new mutable image is white.
    static Image image() {
        return Image.createImage(80, 80);
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare with plain 0xRRGGBB values.
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void wideLineReachesEveryPointOfTheEdgeWhetherSteepShallowOrDiagonal() {
        // Each row is x1, y1, x2, y2, x3, y3, covering steep, shallow, reversed and diagonal
        // edges; in the last row the second and third points are equal.
        int[][] triangles = {{5, 5, 10, 60, 70, 40}, {5, 5, 70, 40, 10, 60}, {70, 5, 10, 20, 30, 75},
                {70, 5, 30, 75, 10, 20}, {40, 5, 10, 60, 20, 70}, {5, 5, 60, 10, 20, 50}, {5, 5, 40, 40, 40, 40}};
        for (int[] t : triangles) {
            Image image = image();
            Renderers.createRenderer(image.getGraphics()).drawWideLine(t[0], t[1], t[2], t[3], t[4], t[5], INK);
            int ax = t[4] - t[2];
            int ay = t[5] - t[3];
            // Walks the edge from point 2 to point 3 in max(|ax|,|ay|) steps, at least 1. For
            // {5,5,10,60,70,40}: ax = 60, ay = -20, 60 steps, and i = 30 checks (40,50).
            int steps = Math.max(Math.max(Math.abs(ax), Math.abs(ay)), 1);
            for (int i = 0; i <= steps; i++) {
                assertEquals(INK, rgb(image, t[2] + i * ax / steps, t[3] + i * ay / steps));
            }
            // The centroid, (28,35) for the first triangle, must be inked too, while the far
            // corner (79,0) stays white.
            assertEquals(INK, rgb(image, (t[0] + t[2] + t[4]) / 3, (t[1] + t[3] + t[5]) / 3));
            assertEquals(0xFFFFFF, rgb(image, 79, 0));
        }
    }

    @Test
    public void runsOf4444PixelsBecomeRgbAndSkipPixelsWithoutTheTopNibble() {
        short[] pixels = {(short) 0xF8A3, (short) 0xF8A3, 0x0FFF, (short) 0xF00F, 0, 0, 0, (short) 0x1234};
        Image image = image();
        Renderer renderer = Renderers.createRenderer(image.getGraphics());
        // With format 565, nothing is drawn at (10,20), which stays white.
        renderer.drawRuns(pixels, false, 0, 4, 10, 20, 4, 2, 0, 565);
        assertEquals(0xFFFFFF, rgb(image, 10, 20));
        // The same call in 4444 draws a 4 × 2 block at (10,20) with scan length 4, so row 0 is
        // pixels 0–3 and row 1 is pixels 4–7.
        renderer.drawRuns(pixels, false, 0, 4, 10, 20, 4, 2, 0, 4444);
        int[] row0 = {rgb(image, 10, 20), rgb(image, 11, 20), rgb(image, 12, 20), rgb(image, 13, 20), rgb(image, 14, 20)};
        // Each colour nibble n becomes n × 16: 0xF8A3 gives 0x80A030 and 0xF00F gives 0x0000F0.
        // 0x0FFF, with a top nibble of 0, leaves white, and x 14 lies past the block's width.
        assertArrayEquals(new int[]{0x80A030, 0x80A030, 0xFFFFFF, 0x0000F0, 0xFFFFFF}, row0);
        assertEquals(0xFFFFFF, rgb(image, 12, 21));
        // Pixel 6 is 0 and is skipped. Pixel 7, 0x1234, has a top nibble of 1 and is drawn as
        // 0x203040.
        assertEquals(0x203040, rgb(image, 13, 21));
    }

    @Test
    public void polylineDrawsOneSegmentLessThanItHasPoints() {
        Image image = image();
        // Offset 1 in both arrays and a count of 3 give the points (9,10), (10,40) and (40,40), so
        // two segments.
        Renderers.createRenderer(image.getGraphics()).drawPolyline(new int[]{0, 9, 10, 40}, 1, new int[]{0, 10, 40, 40}, 1, 3, INK);
        assertEquals(INK, rgb(image, 10, 25));
        assertEquals(INK, rgb(image, 25, 40));
        // (25,25) lies next to the line from (40,40) back to (9,10), so white there shows the
        // polyline is not closed; (5,5), near the skipped first point, stays white too.
        assertEquals(0xFFFFFF, rgb(image, 25, 25));
        assertEquals(0xFFFFFF, rgb(image, 5, 5));
    }

    @Test
    public void filledImageIsFilledToItsLastRowAndColumn() {
        Image image = Renderers.createFilledImage(5, 4, INK);
        int[] pixels = new int[20];
        // Reads all 5 × 4 pixels with scan length 5, so the last row and column are included.
        image.getRGB(pixels, 0, 5, 0, 0, 5, 4);
        for (int pixel : pixels) {
            assertEquals(INK, pixel & 0xFFFFFF);
        }
    }
}
