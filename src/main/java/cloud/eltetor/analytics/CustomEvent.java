/*
 * Builds a "custom" event whose payload holds an event name and a map of string data.
 */
package cloud.eltetor.analytics;

import java.util.HashMap;

public class CustomEvent extends Event {
    private EventPayload eventPayload;

    public CustomEvent(Session session, String eventName, HashMap<String, String> customPayload) {
        super(session, "custom");
        this.eventPayload = new EventPayload(eventName, customPayload);
    }
}
