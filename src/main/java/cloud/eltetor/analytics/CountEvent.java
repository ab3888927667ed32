/*
 * Builds a "count" event whose payload carries a list of keys and one integer value.
 */
package cloud.eltetor.analytics;

import java.util.List;

public class CountEvent extends Event {
    private EventPayload eventPayload;

    public CountEvent(Session session, List<String> key, Integer value) {
        super(session, "count");
        this.eventPayload = new EventPayload(key, value);
    }
}
