/*
 * Common envelope for every record: device ID, app ID, a fixed sentTime string and the creation
 * time in epoch milliseconds. toJson serializes it with Gson and leaves out the transient Gson
 * instance.
 */
package cloud.eltetor.analytics;

import com.google.gson.Gson;

public class Message {
    private transient Gson gson = new Gson();
    private String deviceID;
    private String sentTime;
    private String appID;
    private Long eventTime;

    public Message(String deviceID, String appID) {
        this.deviceID = deviceID;
        this.sentTime = "GETS_REPLACED_ON_UPLOAD";
        this.appID = appID;
        this.eventTime = System.currentTimeMillis();
    }

    public Message(Session session) {
        this(session.getDeviceID(), session.getAppID());
    }

    public String toJson() {
        return this.gson.toJson(this);
    }
}
