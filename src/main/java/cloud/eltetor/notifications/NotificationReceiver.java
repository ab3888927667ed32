/*
 * Handles two broadcasts. One carries a single notification in its extras and queues it through
 * PushNotificationManager. The other is a polling alarm: it posts to the server, queues every
 * notification in the reply and then schedules the next alarm, so polling keeps itself going once
 * started. The static disabled flag and scheduledIntent are shared by the scheduling methods and
 * the poll callbacks, so disabling cancels the pending alarm and stops a poll already in flight
 * from rescheduling.
 */
package cloud.eltetor.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cloud.eltetor.GCSocial;
import com.google.gson.JsonSyntaxException;
import cloud.eltetor.internal.Device;
import cloud.eltetor.internal.GCGson;
import cloud.eltetor.internal.GCHTTP;
import cloud.eltetor.internal.logger;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class NotificationReceiver extends BroadcastReceiver 
{
	final private int MIN_RETRY = 10;
	final static int DEFAULT_RETRY = 60;

	private final static String PUSH_POLL_ACTION = "cloud.eltetor.CHECK_PUSH_SERVER";
	/**
	 * Null means this process knows of no pending poll alarm; enableNotifications relies on it to
	 * avoid scheduling twice.
	 */
	private static PendingIntent scheduledIntent;
	// Set while notifications are disabled, so that a poll under way schedules no next one
	private static boolean disabled = false;
	
	static
	{
		scheduledIntent = null;
	}

	public static void scheduleNext(Context context, int seconds)
	{
		if (disabled)
			return;
		logger.log("Checking for push notifications in", seconds, "seconds.");
	    Intent intent = new Intent(PUSH_POLL_ACTION);
	    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    
	    // The same action and request code 0 give the same PendingIntent on each call, so setting
	    // it replaces any earlier poll alarm and disableNotifications can find it again.
	    scheduledIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
	        
	    long now = System.currentTimeMillis();
	    // For example, 60 seconds puts the alarm 60000 ms after the current wall-clock time.
	    long when = now + (seconds * 1000);
	    am.set(AlarmManager.RTC_WAKEUP, when, scheduledIntent);
	}
	
	public static void disableNotifications(Context context)
	{
		disabled = true;
		// After a restart the alarm is still set, though this process has not scheduled it
		if (scheduledIntent == null)
			scheduledIntent = PendingIntent.getBroadcast(context, 0, new Intent(PUSH_POLL_ACTION), PendingIntent.FLAG_NO_CREATE);
		if (scheduledIntent != null)
		{
		    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		    am.cancel(scheduledIntent);
		    scheduledIntent = null;
		}
	}
	
	public static void enableNotifications(Context context, int delay)
	{
		disabled = false;
		// An alarm this process already set is left as it is, so calling enable twice does not
		// move it.
		if (scheduledIntent == null)
			scheduleNext(context, delay);
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) 
	{
		String action = intent.getAction();
		logger.log("GCSOCIAL PUSH RECEIEVED");
		// Local notifications scheduled by PushNotificationManager arrive here, because their
		// alarms broadcast PushNotification.toIntent() with this action.
		if (action.equals(PushNotification.INTENT_ACTION))
		{
			PushNotification push = new PushNotification(intent);
			PushNotificationManager.addNotification(context, push);
			logger.log("Got notification with title", push.getTitle(), "and id", push.getID());
		}
		else if (action.equals(PUSH_POLL_ACTION))
		{
			Device d = new Device(context);

			String appID = d.getAppID();
			// getAppID must not return null here, and returning at this point schedules no further
			// poll.
			if (appID.equals(""))
			{
				logger.log("ERROR: No appID defined for NotificationReceiver.");
				return;
			}

			// This alarm has fired; the next one is scheduled once the poll completes, unless
			// notifications were disabled meanwhile
			scheduledIntent = null;
			
			GCHTTP.init(context, d.getAuthKey());
			
			String getParams = "/users/me/notifications/?app=" + appID;

			// The server is told whether the app is in the foreground when it is polled.
			if (GCSocial.get().isInForeground())
				getParams += "&foreground=true";

			logger.log("Polling for notifications:", GCHTTP.getAbsoluteURL(getParams));
			GCHTTP.post(getParams, "null", new AsyncHttpResponseHandler() 
			{
				@Override
				public void onSuccess(String response)
				{
					// Worked example: with no override (0) and a reply retry of 5, the next poll
					// is max(5, 10) = 10 seconds away; with an override of 30, it is 30 whatever
					// the reply says.
					int retryOverride = PushNotificationManager.getPushNotificationPollingIntervalOverride();
					int retry = retryOverride;

					if (retry == 0)
						retry = DEFAULT_RETRY;

					try
					{
						logger.log("push", response);
						PushResponse info = GCGson.get().fromJson(response, PushResponse.class);
						
						// An omitted retry keeps the default; any other is no less than 10 seconds
						if (info.retry != 0)
							retry = Math.max(info.retry, MIN_RETRY);
						
						if (info.items == null || info.items.length == 0)
						{
							logger.log("No notifications received.");
						}
						else
						{
							logger.log("Received", info.items.length, "notifications.");
							
							for (PushNotification push : info.items)
							{
								PushNotificationManager.addNotification(context, push);
							}
						}
					}
					catch (JsonSyntaxException e)
					{
						// A reply that fails to parse still reaches the rescheduling below, using
						// the default or override interval.
						logger.log("Error parsing push response:", e, response);
					}
					catch (Exception e)
					{
						logger.log("Generic exception in push response:", e);
					}
					
					// An explicit polling interval override always wins
					if (retryOverride > 0)
						retry = retryOverride;
					
					logger.log("Retrying in", retry, "seconds.");
					scheduleNext(context, retry);
				}

				@Override
				public void onFailure(Throwable ex, String response)
				{
					logger.log("Failed to retrieve push notifications:", ex, response);
					// On failure any server-sent retry is unknown, so only the override or the
					// 60-second default applies.
					int retry = PushNotificationManager.getPushNotificationPollingIntervalOverride();
					
					if (retry == 0)
						retry = DEFAULT_RETRY;
					
					scheduleNext(context, retry);
				}
			});
		}	
	}
}
