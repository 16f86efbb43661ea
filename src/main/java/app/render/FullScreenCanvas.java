/*
 * An abstract LCDUI Canvas whose constructor turns on full-screen mode, so subclasses draw over
 * the whole display.
 */
package app.render;

import javax.microedition.lcdui.Canvas;

public abstract class FullScreenCanvas extends Canvas {
    protected FullScreenCanvas() {
        setFullScreenMode(true);
    }
}
