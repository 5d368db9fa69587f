/*
 * Empty interface with no members; implementing it adds no behavior.
 */
package app.runtime;

public interface Marker {
}
