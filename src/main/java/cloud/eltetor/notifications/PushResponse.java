/*
 * Gson target for the poll reply; an omitted retry stays at sixty.
 */
package cloud.eltetor.notifications;

class PushResponse 
{
	int retry = NotificationReceiver.DEFAULT_RETRY;
	PushNotification[] items;
}
