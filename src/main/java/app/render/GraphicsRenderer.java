/*
 * Implements Renderer with LCDUI Graphics calls on the single Graphics object given at
 * construction. A colour set by one method therefore carries over to later calls that do not set
 * their own, such as drawSegment. Outlines and fills are built entirely from drawLine: triangles
 * become three edges or a fan of lines from one corner, rectangles are drawn one pixel at a time,
 * and 4444-format pixel buffers become horizontal runs of equal pixels.
 */
package app.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsRenderer implements Renderer {
    private Graphics graphics = null;

    /**
     * The solid stroke style is set once here and stays in force for every later line drawn
     * through this Graphics.
     */
    protected GraphicsRenderer(Graphics graphics) {
        this.graphics = graphics;
        graphics.setStrokeStyle(Graphics.SOLID);
    }

    @Override
    public void setColor(int color) {
        graphics.setColor(color);
    }

    @Override
    public void drawTriangle(
            int x, int y, int nx0, int ny0, int nx1, int ny1, int color) {
        // This draws only the outline: three edges in the given colour, closing back to (x, y).
        graphics.setColor(color);
        graphics.drawLine(x, y, nx0, ny0);
        graphics.drawLine(nx0, ny0, nx1, ny1);
        graphics.drawLine(nx1, ny1, x, y);
    }

    // Fills the triangle by drawing lines from (x, y) to every point of the edge (nx0, ny0)-(nx1, ny1).
    @Override
    public void drawWideLine(int x, int y, int nx0, int ny0, int nx1, int ny1, int color) {
        // The signed and absolute deltas of the far edge decide which axis is stepped one pixel at
        // a time.
        int ay = ny1 - ny0;
        int aay = Math.abs(ay);
        
        int ax = nx1 - nx0;
        int aax = Math.abs(ax);

        graphics.setColor(color);
        // The two edge endpoints are drawn outside the loops, which visit only the interior points
        // 1 to n-1 of the edge.
        graphics.drawLine(x, y, nx0, ny0);

        if (aax > aay) {
            // At step i, xErr holds i*ay, so xErr/aax gives the y offset truncated toward zero.
            // For example, the edge (0,0)-(4,2) visits (1,0), then (2,1), then (3,1).
            int xErr = ay;
            int xPos = nx0;
            if (ax > 0) {
                for (int i = 1; i < aax; i++) {
                    graphics.drawLine(x, y, ++xPos, ny0 + xErr / aax);
                    xErr += ay;
                }
            } else {
                for (int i = 1; i < aax; i++) {
                    graphics.drawLine(x, y, --xPos, ny0 + xErr / aax);
                    xErr += ay;
                }
            }
        } else if (aay > aax) {
            // This is the same stepping with the axes swapped, used when the edge is taller than
            // it is wide.
            int yErr = ax;
            int yPos = ny0;
            if (ay > 0) {
                for (int i = 1; i < aay; i++) {
                    graphics.drawLine(x, y, nx0 + yErr / aay, ++yPos);
                    yErr += ax;
                }
            } else {
                for (int i = 1; i < aay; i++) {
                    graphics.drawLine(x, y, nx0 + yErr / aay, --yPos);
                    yErr += ax;
                }
            }
        } else {
            // Equal deltas mean an exact diagonal, stepped by one on both axes. A zero-length edge
            // also lands here: the loop does nothing, and both end lines go to the same point.
            int xPos = nx0;
            int yPos = ny0;
            int xStep = ax > 0 ? 1 : -1;
            int yStep = ay > 0 ? 1 : -1;
            for (int i = 1; i < aax; i++) {
                graphics.drawLine(x, y, xPos += xStep, yPos += yStep);
            }
        }
        graphics.drawLine(x, y, nx1, ny1);
    }

    @Override
    public void drawPolyline(
            int[] orgx, int x0, int[] orgy, int y0, int n0, int color) {
        graphics.setColor(color);
        // Connects n0 consecutive points, read from offsets x0 and y0, with n0-1 segments; an n0
        // of 1 or less draws nothing.
        for (int i = 0; i < n0 - 1; i++) {
            graphics.drawLine(orgx[x0 + i], orgy[y0 + i], orgx[x0 + i + 1], orgy[y0 + i + 1]);
        }
    }

    @Override
    public void drawPolylineAlias(
            int[] orgx, int x0, int[] orgy, int y0, int n0, int color) {
        drawPolyline(orgx, x0, orgy, y0, n0, color);
    }

    public int getVersion() {
        return 888;
    }

    public int getStyle() {
        return 0;
    }

    @Override
    public void drawImage(Image pic, int x, int y, int a, int s) {
        // s is ignored, and a is passed straight through as the LCDUI anchor.
        graphics.drawImage(pic, x, y, a);
    }

    @Override
    public void fillRect(
            int[] pvec, boolean dummy, int index, int n0,
            int xStart, int yStart, int lenX, int lenY, int strd0, int fmt) {
        // Ignores pvec and the offset arguments and sets every pixel of the lenX by lenY area to
        // colour 0, column by column, using single-point lines. A zero or negative length draws
        // nothing.
        int i = xStart;
        int j = yStart;
        int xBound = xStart + lenX;
        int yBound = yStart + lenY;
        while (i < xBound) {
            j = yStart;
            while (j < yBound) {
                graphics.setColor(0);
                graphics.drawLine(i, j, i, j);
                j++;
            }
            i++;
        }
    }

    @Override
    public void drawRuns(
        short[] orgv, boolean dummy, int stride, int n0,
        int xStart, int yStart, int lenX, int lenY, int strd0, int fmt) {
        // Only format 4444 is drawn; any other fmt leaves the screen untouched.
        if (fmt == 4444) {
            // The parameter named stride is the index of the first pixel, and n0 is the distance
            // between row starts in orgv.
            int currentStart = stride;
            int k = 0;
            int xBound = xStart + lenX;
            int yBound = yStart + lenY;
            for (int i = yStart; i < yBound; i++) {
                k = currentStart;
                for (int j = xStart; j < xBound; j++) {
                    int j1 = j;
                    // k moves past each pixel as it is read, so after a run it points at the first
                    // differing pixel. Stopping at xBound - 1 keeps both the run and k inside the
                    // current row.
                    int pixel0 = orgv[k++];
                    // Merge consecutive equal pixels into one horizontal run.
                    while (j < xBound - 1 && orgv[k] == pixel0) {
                        j++;
                        k++;
                    }
                    // A zero top nibble skips the run; any non-zero value draws the run fully
                    // opaque.
                    if ((pixel0 & 0xF000) != 0) {
                        // Each 4-bit channel moves to the high nibble of its RGB byte. For
                        // example, 0xF84C gives red 8, green 4 and blue C, which is colour
                        // 0x8040C0; the masks clear the sign extension of the short.
                        graphics.setColor(
                            (pixel0 << 4)  & 0x000000F0
                          | (pixel0 << 8)  & 0x0000F000
                          | (pixel0 << 12) & 0x00F00000);
                        graphics.drawLine(j1, i, j, i);
                    }
                }
                currentStart += n0;
            }
        }
    }

    @Override
    public void drawBytes(
            byte[] block, byte[] pal, int offset0, int offset1,
            int xStart, int yStart, int lenX, int lenY, int fmt) {}

    @Override
    public void drawSegment(
            byte[] block, byte[] pal, int offset0, int fmt,
            int px, int py, int qx, int qy, int dx, int dy) {
        // Only the two end points are used, and the line takes whatever colour was last set on
        // this Graphics.
        graphics.drawLine(px, py, qx, qy);
    }

    @Override
    public void drawPixels(
            int[] pvec, int start, int strd, int x0, int y0, int nx, int ny, int fmt) {}

    @Override
    public void drawShorts(
            short[] orgv, int start, int strd, int x0, int y0, int nx, int ny, int fmt) {}
}
