/*
 * Unit keeps no state: its constructors and void methods have empty bodies, and its getters return
 * constants, 0 from getIndex and 0x80 (128) from getSize.
 */
package app.model;

public class Unit {

    public Unit(byte[] id, int a) {}

    public Unit(int size, long errno) {}

    public void advance(int updates, long timeout) {}

    public void load(byte[] id, int a) {}

    public int getIndex() {
        return 0;
    }

    public void select(int value) {}

    public void restart() {}

    public void run() {}

    public void clear() {}

    public void runWith(int scale) {}

    public int getSize() {
        return 0x80;
    }

    public static int getDefault(int index) {
        return 1;
    }

    /**
     * Builds a new one-element array holding 1 on each call, which matches what getDefault returns
     * for any index.
     */
    public static int[] getDefaults() {
        int[] values = new int[1];
        values[  0] = 1;
        return values;
    }

    public void setListener(UnitListener ui) {}
}
