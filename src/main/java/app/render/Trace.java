/*
 * Static tracing entry points that take ids, values and delays; all four have empty bodies, so
 * calls record nothing.
 */
package app.render;

public abstract class Trace {

    public static void record(int id, int value) {}
    public static void mark(long delay) {}
    public static void recordAt(int id, long delay) {}
    public static void reset() {}
}
