/*
 * Builds a "level" event whose payload holds the level name, the level number and the action
 * taken.
 */
package cloud.eltetor.analytics;

public class LevelEvent extends Event {
    private EventPayload eventPayload;

    public LevelEvent(Session  session, String name, int value, String action) {
        super(session, "level");

        this.eventPayload = new EventPayload(name, value, action);
    }
}
