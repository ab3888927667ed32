/*
 * Stand-in for the CaldeRix game engine, which this project does not hold. It is only what the
 * game and the SDK use of it: the game's Activity, whose startGame() shows a plain game view, and
 * dispatchEvent(), through which the game receives an Event; it logs each one and keeps it, so
 * that a run shows what reached the game.
 */
package com.calderix;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.calderix.event.Event;

import java.util.ArrayList;
import java.util.List;

public class CaldeRix extends Activity {
	public static final List<Event> receivedEvents = new ArrayList<Event>();

	public void startGame() {
		TextView gameView = new TextView(this);
		gameView.setText("CaldeRix game running");
		gameView.setGravity(Gravity.CENTER);
		gameView.setTextColor(Color.WHITE);
		gameView.setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
		setContentView(gameView);
	}

	public static void dispatchEvent(Event event) {
		Log.i("CaldeRix", "The game received " + event);
		receivedEvents.add(event);
	}
}
