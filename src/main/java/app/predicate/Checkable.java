/*
 * Single-method contract that lets callers ask any implementing object whether it is enabled.
 */
package app.predicate;

public interface Checkable {
    boolean isEnabled();
}
