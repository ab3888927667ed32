/*
 * Base for analytics events. It adds an event kind, the session's current experiment name and
 * group, and the session ID to the device and app fields inherited from Message. Each subclass
 * passes its kind to the constructor and keeps its own payload field, built with the matching
 * EventPayload constructor. toJson then serializes the whole object hierarchy at once.
 */
package cloud.eltetor.analytics;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class Event extends Message {
    private transient Gson gson = new Gson();
    private String eventID;
    private String experimentName;
    private String experimentGroup;
    private String sessionID;

    /**
     * The experiment values are read from the session once, here, so a later setExperiment call
     * does not change events that already exist.
     */
    public Event(Session session, String eventID) {
        super(session);
        this.eventID = eventID;
        this.experimentName = session.getExperimentName();
        this.experimentGroup = session.getExperimentGroup();
        this.sessionID = session.getSessionID();
    }

    @Override
    public String toJson() {
        String json = this.gson.toJson(this);
        return "{\"event\": " + json + "}";
    }

    /**
     * Inner class. Each constructor fills one group of fields and leaves the rest null, and Gson
     * omits nulls by default, so a serialized payload shows only the fields for its event kind.
     */
    public class EventPayload {
        private String levelName;
        private Integer levelNumber;
        private String action;
        private String funnelName;
        private String stepName;
        private Integer stepNumber;
        private String name;
        public String type;
        public String url;
        public Integer line;
        private HashMap<String, String> data;
        private List<String> key;
        private Integer value;

        public EventPayload(List<String> key, Integer value){
            this.key = key;
            this.value = value;
        }

        public EventPayload(String levelName, Integer levelNumber, String action) {
            this.levelName = levelName;
            this.levelNumber = levelNumber;
            this.action = action;
        }

        public EventPayload(String funnelName, String stepName, Integer stepNumber) {
            this.funnelName = funnelName;
            this.stepName = stepName;
            this.stepNumber = stepNumber;
        }

        public EventPayload(String eventName, HashMap<String, String> customPayload) {
            this.name = eventName;
            this.data = customPayload;
        }

        public EventPayload() {}
    }
}
