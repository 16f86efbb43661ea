/*
 * Declares the drawing operations the program uses, from coloured lines, triangles and polylines
 * to rectangles, pixel buffers and images; Renderers.createRenderer returns the Graphics-backed
 * implementation. Buffer methods take a source array with a start offset and a row stride, plus a
 * target area given by its origin and size, and fmt names the pixel layout.
 */
package app.render;

import javax.microedition.lcdui.Image;

public interface Renderer {

    public void setColor(int color);

    public void drawTriangle(
            int x, int y, int nx0, int ny0, int nx1, int ny1, int color);

    /**
     * GraphicsRenderer fills the triangle spanned by apex (x, y) and the edge (nx0, ny0)-(nx1,
     * ny1).
     */
    public void drawWideLine(int x, int y, int nx0, int ny0, int nx1, int ny1, int color);

    public void drawPolyline(
            int[] orgx, int x0, int[] orgy, int y0, int n0, int color);

    public void drawPolylineAlias(
            int[] orgx, int x0, int[] orgy, int y0, int n0, int color);

    public void fillRect(
            int[] pvec, boolean dummy, int index, int n0,
            int xStart, int yStart, int lenX, int lenY, int strd0, int fmt);

    public void drawSegment(
            byte[] block, byte[] pal, int offset0, int fmt,
            int px, int py, int qx, int qy, int dx, int dy);

    public void drawRuns(
            short[] orgv, boolean dummy, int index, int n0,
            int xStart, int yStart, int lenX, int lenY, int strd0, int fmt);

    public void drawPixels(
            int[] pvec, int start, int strd, int x0, int y0, int nx, int ny, int fmt);

    public void drawBytes(
            byte[] block, byte[] pal, int offset0, int offset1,
            int xStart, int yStart, int lenX, int lenY, int fmt);

    public void drawShorts(
            short[] orgv, int start, int strd, int x0, int y0, int nx, int ny, int fmt);

    public void drawImage(Image pic, int x, int y, int a, int e);
}
