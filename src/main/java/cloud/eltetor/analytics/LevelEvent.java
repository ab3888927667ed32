package cloud.eltetor.analytics;

public class LevelEvent extends Event {
    private EventPayload eventPayload;

    public LevelEvent(Session  session, String name, int value, String action) {
        super(session, "level");

        String levelName = name;
        // Boxing the int selects the level payload overload, not the funnel one.
        Integer levelNumber = value;
        String levelAction = action;
        this.eventPayload = new EventPayload(levelName, levelNumber, levelAction);
    }
}
