/*
 * Static factories: one wraps an LCDUI Graphics in a GraphicsRenderer, and the others create
 * Images from encoded bytes or filled with a single colour.
 */
package app.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Renderers {

    public static Renderer createRenderer(Graphics gc) {
        return new GraphicsRenderer(gc);
    }

    public static Image createImage(byte[] bytes, int offs, int length) {
        return Image.createImage(bytes, offs, length);
    }
    
    public static Image createFilledImage(int nx, int ny, int color) {
        // Width and height must be positive. This produces a mutable image, which is what allows
        // getGraphics below.
        Image image = Image.createImage(nx, ny);
        Graphics gc = image.getGraphics();
        int oldColor = gc.getColor();
        gc.setColor(color);
        gc.fillRect(0, 0, nx, ny);
        gc.setColor(oldColor);
        return image;
    }
}
