/*
 * A callback that receives a Unit and an int update value, and Unit.setListener accepts an
 * implementation of it.
 */
package app.model;

public interface UnitListener {
    public void onChange(Unit unit, int anyUpdate);
}
