/*
 * Event named "nativeSocial" that carries one raw string payload.
 */
package com.calderix.event;

public class NativeSocialEvent extends Event {
  protected String data;
  
  public NativeSocialEvent(String data){
    super("nativeSocial");
    this.data = data;
  }
  
}
