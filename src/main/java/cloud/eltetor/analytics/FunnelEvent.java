/*
 * Builds a "funnel" event whose payload records the funnel name, the step name and the step
 * number.
 */
package cloud.eltetor.analytics;

public class FunnelEvent extends Event {
    private EventPayload eventPayload;

    public FunnelEvent(Session  session, String funnelName, String stepName, Integer stepNumber) {
        super(session, "funnel");
        this.eventPayload = new EventPayload(funnelName, stepName, stepNumber);
    }
}
