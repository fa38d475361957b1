/*
 * Groups a queue of event models under a random UUID identifier created when the package is
 * constructed.
 */
package io.selvedex.sdk.eventqueue;

import io.selvedex.sdk.domain.model.EventModel;

import java.util.Queue;
import java.util.UUID;

public class EventPackage {
  public final Queue<EventModel> eventModels;
  public final String packageId;

  /**
   * Keeps the passed queue reference itself, so later changes to that queue show up in this
   * package.
   */
  public EventPackage(Queue<EventModel> eventModels) {
    this.eventModels = eventModels;
    // each package id should be unique
    this.packageId = UUID.randomUUID().toString();
  }

  @Override
  public String toString() {
    return "EventPackage{" +
        "eventModels=" + eventModels +
        ", packageId='" + packageId + '\'' +
        '}';
  }
}
