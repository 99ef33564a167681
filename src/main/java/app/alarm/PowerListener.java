/*
 * Declares a single callback that implementers get when power is disconnected.
 */
package app.alarm;

/**
 * Listener for power disconnect events.
 */
public interface PowerListener {
    void powerDisconnected();
}
