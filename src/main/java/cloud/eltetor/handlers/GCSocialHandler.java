package cloud.eltetor.handlers;

import cloud.eltetor.notifications.PushNotification;

/**
 * Handed to GCSocial by the game; told of each notification that arrives while the game is in
 * the foreground.
 */
public interface GCSocialHandler {
	public void onPushNotification(PushNotification notification);
}
