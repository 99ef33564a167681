/*
 * Single-method callback through which an implementer is told to update its GUI state.
 */
package app.alarm;

public interface GuiStateListener {
    void updateGUIState();
}
