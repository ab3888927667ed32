/*
 * Describes one app session. Each session gets a fresh random UUID, a session number counted
 * across launches in SharedPreferences, and device details copied once from Device. The experiment
 * name and group also live in SharedPreferences, so they persist between sessions, and each Event
 * reads them when it is built. The three storage handles must be opened before the session number
 * is computed. toJson emits only the non-transient fields, under a "session" key.
 */
package cloud.eltetor.analytics;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import cloud.eltetor.internal.Device;

import java.util.UUID;

public class Session {
    private static final String LOCAL_STORAGE_EXPERIMENT_NAME_KEY = "gc-analytics-experiment-name";
    private static final String LOCAL_STORAGE_EXPERIMENT_GROUP_KEY = "gc-analytics-experiment-group";
    private static final String LOCAL_STORAGE_SESSION_COUNT = "gc-analytics-session-count";
    private transient Gson gson = new Gson();
    private transient SharedPreferences experimentNameLocalStorage;
    private transient SharedPreferences experimentGroupLocalStorage;
    private transient SharedPreferences sessionCountLocalStorage;
    private String sessionID;
    public Integer sessionNumber;
    private Integer osVersion;
    private String appID;
    private String deviceManufacturer;
    private String deviceModel;
    private Integer timezone;
    private String userAgent;
    private Integer[] viewportSize;
    private Integer[] screenSize;
    private String appVersion;
    private transient Device device;

    /**
     * The storage handles are assigned first because incrementAndGetSessionNumber reads
     * sessionCountLocalStorage; if the order were swapped, that call would throw a
     * NullPointerException.
     */
    public Session(Device device, String appID) {
        this.experimentNameLocalStorage = device.getSharedPreferences(LOCAL_STORAGE_EXPERIMENT_NAME_KEY);
        this.experimentGroupLocalStorage = device.getSharedPreferences(LOCAL_STORAGE_EXPERIMENT_GROUP_KEY);
        this.sessionCountLocalStorage = device.getSharedPreferences(LOCAL_STORAGE_SESSION_COUNT);
        this.appID = appID;
        this.sessionID = getNewSessionID();
        this.sessionNumber = incrementAndGetSessionNumber();
        this.osVersion = device.getDeviceVersion();
        this.device = device;
        this.deviceManufacturer = device.getDeviceManufacturer();
        this.deviceModel = device.getDeviceModel();
        this.timezone = device.getTimeZone();
        this.userAgent = device.getUserAgent();
        this.viewportSize = device.getViewportSize();
        this.screenSize = device.getScreenSize();
    }

    /**
     * Returns the stored count, or 0 when no count has been written yet.
     */
    private Integer getSessionNumber() {
        return sessionCountLocalStorage.getInt(LOCAL_STORAGE_SESSION_COUNT, 0);
    }

    /**
     * commit writes synchronously before the value is read back. So the very first session gets 1
     * (0 incremented), and the next launch gets 2.
     */
    private Integer incrementAndGetSessionNumber() {
        Integer curr = getSessionNumber();
        this.sessionCountLocalStorage.edit().putInt(LOCAL_STORAGE_SESSION_COUNT, ++curr).commit();
        return getSessionNumber();
    }

    private String getNewSessionID() {
        return UUID.randomUUID().toString();
    }

    public String getSessionID() {
        return this.sessionID;
    }

    /**
     * Both values must be non-null. If either is null, nothing is stored and the earlier
     * experiment stays in effect for later events.
     */
    public void setExperiment(String experimentName, String experimentGroup) {
        if (null == experimentName || null == experimentGroup) {
            return;
        }

        this.experimentNameLocalStorage.edit().putString(LOCAL_STORAGE_EXPERIMENT_NAME_KEY, experimentName).commit();
        this.experimentGroupLocalStorage.edit().putString(LOCAL_STORAGE_EXPERIMENT_GROUP_KEY, experimentGroup).commit();
    }

    public String getExperimentName() {
        return this.experimentNameLocalStorage.getString(LOCAL_STORAGE_EXPERIMENT_NAME_KEY, "");
    }

    public String getExperimentGroup() {
        return experimentGroupLocalStorage.getString(LOCAL_STORAGE_EXPERIMENT_GROUP_KEY, "");
    }

    public String getAppID() {
        return this.appID;
    }

    /**
     * The device ID comes from the transient device field, so it is absent from this class's
     * toJson output; each Message carries it instead.
     */
    public String getDeviceID() {
        return this.device.getDeviceID();
    }

    public String toJson() {
        String json = this.gson.toJson(this);
        return "{\"session\": " + json + "}";
    }
}
