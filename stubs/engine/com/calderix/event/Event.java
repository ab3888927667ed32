/*
 * Stand-in for the CaldeRix game engine's event, which this project does not hold: a named event,
 * shown as the JSON of its fields.
 */
package com.calderix.event;

import com.google.gson.Gson;

public class Event {
	protected String name;

	public Event(String name) {
		this.name = name;
	}

	public String getName() { return name; }

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
