/*
 * Shows the app.render calls on one full-screen canvas. Two images are built once, when the MIDlet
 * is made. Each paint wraps that paint's Graphics in a Renderer, clears to white and draws a
 * triangle, a wide line, a polyline, a block of 4444 runs and both images.
 */
package app.example;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import app.render.FullScreenCanvas;
import app.render.Renderer;
import app.render.Renderers;

// Example of the app.render library: one screen drawn through Renderers.createRenderer.
public class RenderExample extends MIDlet {
    /**
     * A 24 × 16 image filled with one colour, made as the field is initialised, before the
     * constructor body runs.
     */
    Image filled = Renderers.createFilledImage(24, 16, 0x3366CC);
    Image decoded;

    public RenderExample() {
        try {
            // createImage decodes PNG bytes, here those of one of the game's images.
            InputStream in = getClass().getResourceAsStream("/ok.png");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Copies the resource one byte at a time until read returns -1, so png.size() is the
            // whole file length when it is decoded.
            for (int b = in.read(); b != -1; b = in.read()) {
                png.write(b);
            }
            decoded = Renderers.createImage(png.toByteArray(), 0, png.size());
        } catch (Exception e) {
            // Any exception while reading or decoding is only printed, and decoded stays null.
            e.printStackTrace();
        }
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(new FullScreenCanvas() {
            protected void paint(Graphics g) {
                // A new Renderer is made on every paint, over the Graphics of that paint.
                Renderer renderer = Renderers.createRenderer(g);
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, getWidth(), getHeight());
                renderer.drawTriangle(10, 10, 70, 20, 30, 70, 0xFF0000);
                // RenderTest shows that drawWideLine inks every point of the edge from its second
                // point to its third, here (160,40) to (120,80), and also the centroid of the
                // triangle they make with (100,10).
                renderer.drawWideLine(100, 10, 160, 40, 120, 80, 0x00AA00);
                // Five points from index 0 of both arrays give four segments, a zigzag from
                // (10,120) to (130,120).
                renderer.drawPolyline(new int[]{10, 40, 70, 100, 130}, 0, new int[]{120, 90, 120, 90, 120}, 0, 5, 0x0000FF);
                short[] pixels = new short[16 * 8];
                for (int i = 0; i < pixels.length; i++) {
                    // Read as 4444 the way RenderTest reads it, 0xFF80 is RGB 0xF08000 and 0xF08F
                    // is 0x0080F0, so the block has two 8-pixel-wide halves; both have a top
                    // nibble of F, so no pixel is skipped.
                    pixels[i] = (short) (i % 16 < 8 ? 0xFF80 : 0xF08F);
                }
                // Offset 0 and a scan length of 16, equal to the width, read the array row by row;
                // the block's top-left corner is (140,100).
                renderer.drawRuns(pixels, false, 0, 16, 140, 100, 16, 8, 0, 4444);
                renderer.drawImage(filled, 10, 140, Graphics.TOP | Graphics.LEFT, 0);
                renderer.drawImage(decoded, 50, 140, Graphics.TOP | Graphics.LEFT, 0);
            }
        });
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
