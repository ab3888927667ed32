package cloud.eltetor.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import cloud.eltetor.GCSocial;
import com.pridelix.mechamechapanicbeta.R;
import com.google.gson.JsonSyntaxException;
import cloud.eltetor.handlers.GCSocialHandler;
import cloud.eltetor.internal.GCGson;
import cloud.eltetor.internal.logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * Keeps the queue of push and local notifications and the status bar entry
 * that shows them.
 */

public class PushNotificationManager
{

	// This is how the notification will group them together
	private final static int PUSH_GROUP_ID = 0;
	private static Context context;
	private static NotificationManager notifyManager;
	private static AlarmManager alarmManager;
	private final static String SETTINGS_KEY = "__serialized_notifications__";
	private final static String POLLING_INTERVAL_KEY = "pollingInterval";
	public final static String PUSH_CLICKED_INTENT_EXTRA = "cloud.eltetor.PUSH_NOTIFICATION";
	public static PushNotification launchNotification;

	private static Stack<PushNotification> notifications;
	private static int visibleCount;

	static
	{
		notifications = new Stack<PushNotification>();
		context = null;
		visibleCount = 0;
	}

	public static void build(Context ctx)
	{
		if (context == null)
		{
			context = ctx;
			notifyManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
		}
	}
	
	public static void setPushNotificationPollingIntervalOverride(int seconds)
	{
		if (context != null)
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(POLLING_INTERVAL_KEY, seconds);
			editor.commit();
		}
	}
	
	public static int getPushNotificationPollingIntervalOverride()
	{
		int override = 0;
		
		if (context != null)
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			override = settings.getInt(POLLING_INTERVAL_KEY, 0);
		}
		
		return override;
	}

	protected static void addNotification(Context ctx, PushNotification notification)
	{
		build(ctx);

		// A notification already queued and counted, such as a recurring one, is counted once
		int queued = notifications.indexOf(notification);
		if (queued >= 0 && notifications.get(queued).isVisible() && notifications.get(queued).wasShown())
			visibleCount--;

		if (notification.isVisible())
			visibleCount++;

		notification.setShown(true);
		notifications.remove(notification);
		
		notifications.push(notification);

		updateUIToMatchQueue();

		if (GCSocial.get().isInForeground())
		{
			// Alert the handler for the app and emit the event
			GCSocialHandler handler = GCSocial.get().getHandler();
			if (handler != null)
			{
				handler.onPushNotification(notification);
			}

			HashMap<String, Object> event = new HashMap<String, Object>();
			event.put("notification", notification);
			GCSocial.get().emit("notification", event);
		}
		else
		{
			persistToStorage();
		}
	}

	private static void updateUIToMatchQueue()
	{
		logger.log("in update, visible count is", visibleCount, "total count is",
				notifications.size());

		if (visibleCount > 0)
		{
			logger.log("Updating the notification");

			// Look for the most recent visible notification to show
			PushNotification mostRecent = null;

			for (int i = notifications.size() - 1; i >= 0; i--)
			{
				PushNotification candidate = notifications.get(i);
				if (candidate.isVisible() && candidate.wasShown())
				{
					mostRecent = candidate;
					break;
				}
			}

			if (mostRecent != null)
			{
				logger.log("showing", mostRecent.getTitle(), mostRecent.getTicker(),
						mostRecent.getMessage());

				// This is our notification, with count
				show(mostRecent, visibleCount, PUSH_GROUP_ID);
			}
		}
		else
		{
			// None are displayed, so cancel the "group"
			logger.log("canceling the notification, there are none left");
			cancelNotification(PUSH_GROUP_ID);
		}
	}

	public static void persistToStorage()
	{
		logger.log("Persisting notifications to settings...");

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		// Now serialize the queue
		editor.putString(SETTINGS_KEY, GCGson.get().toJson(notifications));
		editor.commit();
	}

	/**
	 * This should be called on application start to attempt to load any
	 * serialized notifications from previous executions of the app.
	 */
	public static void loadFromSettings(boolean openedFromNotification)
	{
		// Clear the existing
		notifications.clear();
		visibleCount = 0;

		logger.log("loading from settings");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		PushNotification[] savedNotifications = null;

		try
		{
			savedNotifications = GCGson.get().fromJson(settings.getString(SETTINGS_KEY, "[]"),
					PushNotification[].class);
		}
		catch (JsonSyntaxException e)
		{
			logger.log("Failed to instantiate notifications:", e);
		}
		editor.remove(SETTINGS_KEY);

		logger.log("LENGTH OF SAVEDNOTIFICATIONS", savedNotifications != null ? savedNotifications.length : 0);
		if (savedNotifications != null)
		{
			for (int i = 0; i < savedNotifications.length; i++)
			{
				logger.log("ADDING SAVED NOTIFICATION", savedNotifications[i].getID());
				notifications.add(savedNotifications[i]);

				if (savedNotifications[i].isVisible() && savedNotifications[i].wasShown())
				{
					visibleCount++;
				}
			}
		}

		GCSocialHandler handler = GCSocial.get().getHandler();

		if (handler != null)
		{
			if (notifications.size() > 0)
			{
				// We were launched from a notification, so set the global
				// reference
				if (openedFromNotification)
				{
					logger.log("LAUNCED FROM NOTIFICATION");
					launchNotification = notifications.peek();
				}
			}
		}

		editor.commit();
	}

	public static int nextID()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		int nextID = settings.getInt("nextNotificationID", 0);
		SharedPreferences.Editor editor = settings.edit();
		nextID++;
		editor.putInt("nextNotificationID", nextID);
		editor.commit();

		return nextID;
	}

	// Show a local notification at some point in the future after the delay
	public static int showLocalNotification(PushNotification notification, long delay)
	{
		// Get ID
		int id = nextID();
		notification.setID(id);
		
		notifications.push(notification);

		// Intent for showing this notification
		Intent i = notification.toIntent();
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		logger.log("Showing notification", notification.getTitle(), "after", delay, "at",
				System.currentTimeMillis() + delay, "with id", id);

		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis()
				+ delay, pendingIntent);

		return id;
	}

	// Show a local notification after the delay and then repeatedly at the interval
	public static int showRecurringLocalNotification(PushNotification notification, long delay, long interval)
	{
		// Get ID
		int id = nextID();
		notification.setID(id);
		
		notifications.push(notification);

		// Intent for showing this notification
		Intent i = notification.toIntent();
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Schedule the recurring notification
		logger.log("Scheduling a repeating notification", notification.getTitle(),
				"with an interval of", interval, "and an id of", id);
		
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis()
				+ delay, interval, pendingIntent);

		return id;
	}

	/**
	 * Removes the notification from the queue, clears it from the status bar
	 * and cancels any alarm scheduled for it.
	 */
	private static void destroyNotification(int notificationID)
	{
		boolean cancelledAlarm = false;
		Iterator<PushNotification> i = notifications.iterator();
		PushNotification toCancel = null;

		while (!cancelledAlarm && i.hasNext())
		{
			PushNotification iter = i.next();

			if (iter.getID() == notificationID)
			{
				// Keep around a reference for the cancelling of the alarm
				i.remove();
				toCancel = iter;
				logger.log("removing", notificationID, "from notifications");

				// Also decrement the counter
				if (iter.isVisible() && iter.wasShown())
					visibleCount--;

				// Be sure not to bother looking
				cancelledAlarm = true;
			}
		}

		logger.log("Cancelled notification for id", notificationID);
		notifyManager.cancel(notificationID);

		// Cancel any pending alarm for it
		if (toCancel != null)
		{
			logger.log("cancelling", notificationID, "from alarmManager");

			Intent notificationIntent = toCancel.toIntent();
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationID,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			alarmManager.cancel(pendingIntent);
		}
	}

	public static void cancelAllNotifications()
	{
		logger.log("cancel all notifications called with size", notifications.size());

		while (notifications.size() > 0)
		{
			PushNotification toDestroy = notifications.peek();
			destroyNotification(toDestroy.getID());
		}

		updateUIToMatchQueue();
	}

	public static void cancelNotification(int notificationID)
	{
		logger.log("Removing single notification => id", notificationID);

		// The group notification is removed directly
		if (notificationID == PUSH_GROUP_ID)
		{
			destroyNotification(notificationID);
		}
		else if (notifications.size() > 0)
		{
			// Just destroy the one we're working with
			PushNotification originalTopNotification = getFirstVisibleShownNotification();
			destroyNotification(notificationID);

			// Now copy the previous top's ticker to the new top
			if ((originalTopNotification != null) && (notifications.size() > 0))
			{
				PushNotification newTopNotification = getFirstVisibleShownNotification();
				if (newTopNotification != null)
				{
					newTopNotification.setTicker(originalTopNotification.getTicker());
				}
			}

			// and update
			updateUIToMatchQueue();
		}
	}

	private static PushNotification getFirstVisibleShownNotification()
	{
		PushNotification notification = null;

		for (int i = notifications.size() - 1; i >= 0; i--)
		{
			if (notifications.get(i).isVisible() && notifications.get(i).wasShown())
			{
				notification = notifications.get(i);
				break;
			}
		}

		return notification;
	}

	public static void show(PushNotification notification, int numToShow, int uniqueID)
	{
		// Launch the app's main activity, marked as opened from a push notification
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
        		| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(PUSH_CLICKED_INTENT_EXTRA, true);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Set the icon, scrolling text and timestamp
		int resource = context.getResources().getIdentifier("notifyicon", "drawable",
				context.getPackageName());

		if (resource == 0)
		{
			resource = R.drawable.notifyicon;
		}

		// Create the custom layout so we can see the counter
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notificationlayout);

		contentView.setTextViewText(R.id.titletext, notification.getTitle());
		contentView.setTextViewText(R.id.moretext, notification.getMessage());

		String countText = "";
		if (numToShow > 1)
		{
			countText = "" + numToShow;
			contentView.setViewVisibility(R.id.countIconView, View.VISIBLE);
		}
		else
		{
			contentView.setViewVisibility(R.id.countIconView, View.INVISIBLE);
		}
		contentView.setTextViewText(R.id.counttext, countText);

		// Okay, set up the notification
		Notification notify = new Notification();
		notify.contentView = contentView;
		notify.number = numToShow;
		notify.when = System.currentTimeMillis();
		notify.icon = resource;
		notify.tickerText = notification.getTicker();
		notify.contentIntent = pendingIntent;

		notify.flags |= Notification.FLAG_SHOW_LIGHTS;

		notifyManager.notify(uniqueID, notify);
	}
}
