/*
 * Event named "updateUser" that holds the CurrentUser given to its constructor.
 */
package com.calderix.event;

import cloud.eltetor.CurrentUser;

public class UpdateUserEvent extends Event {
  private CurrentUser user;
  public UpdateUserEvent(CurrentUser user){
    super("updateUser");
    this.user = user;
  }
}
