/*
 * Builds an "error" event by filling the public fields of an empty payload with the error type,
 * the source file (stored as url) and the line.
 */
package cloud.eltetor.analytics;

public class ErrorEvent extends Event {
    private EventPayload eventPayload = new EventPayload();

    public ErrorEvent(Session session, String type, String file, Integer line) {
        super(session, "error");
        this.eventPayload.type = type;
        this.eventPayload.url = file;
        this.eventPayload.line = line;
    }
}
