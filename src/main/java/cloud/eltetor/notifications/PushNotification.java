package cloud.eltetor.notifications;

import android.content.Intent;

import java.util.Date;

/**
 * Represents a "notification event" that gets delivered to the user. This can be
 * a push notification from the server or a scheduled local notification.
 */

public class PushNotification
{
	private String title;
	private String ticker;
	private String message;
	private int id;
	private Date created;
	private Object data;
	
	private boolean shown = false;
	
	private boolean visible = true;

	public static final String INTENT_ACTION = "cloud.eltetor.SHOW_NOTIFICATION";
	
	public void cancel()
	{
		PushNotificationManager.cancelNotification(getID());
	}
	
	@Override
	public boolean equals(Object other)
	{
		if (other instanceof PushNotification)
		{
			PushNotification otherNotification = (PushNotification)other;
			return (otherNotification.id == id);
		}
		else
			return false;
	}
	
	public PushNotification()
	{
		setCreated(new Date());
	}
	
	public Intent toIntent()
	{
		Intent intent = new Intent(INTENT_ACTION);
		intent.putExtra("cloud.eltetor.TITLE", getTitle());
		intent.putExtra("cloud.eltetor.TICKER", getTicker());
		intent.putExtra("cloud.eltetor.MESSAGE", getMessage());
		intent.putExtra("cloud.eltetor.ID", getID());
		
		return intent;
	}
	
	protected static Intent getBlankIntent()
	{
		return new Intent(INTENT_ACTION);
	}
	
	public PushNotification(Intent i)
	{
		setTitle(i.getStringExtra("cloud.eltetor.TITLE"));
		setTicker(i.getStringExtra("cloud.eltetor.TICKER"));
		setMessage(i.getStringExtra("cloud.eltetor.MESSAGE"));
		setID(i.getIntExtra("cloud.eltetor.ID", 0));
	}
	
	
	/**
	 * This constructor is really handy when you just want to show some
	 * type of notification or alert to the user and don't want to mess with
	 * details.
	 * @param ticker Text that shows up in the immediate notification; used to get the user's attention
	 * @param title Text shown in the top expanded part of the notification zone
	 * @param message Text in the description part of the notification area
	 */
	public PushNotification(String ticker, String title, String message)
	{
		setCreated(new Date());
		setTicker(ticker);
		setTitle(title);
		setMessage(message);
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public void setVisibile(boolean visible)
	{
		this.visible = visible;
	}
	
	public boolean wasShown()
	{
		return shown;
	}
	
	public void setShown(boolean shown)
	{
		this.shown = shown;
	}
	
	public int getID()
	{
		return id;
	}

	public void setID(int id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTicker()
	{
		return ticker;
	}

	public void setTicker(String ticker)
	{
		this.ticker = ticker;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public Date getCreated()
	{
		return created;
	}

	public void setCreated(Date created)
	{
		this.created = created;
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}
	
	@Override
	public String toString()
	{
		String t = title != null ? title : "";
		return "<Push '" + t + "'>";
	}
}
