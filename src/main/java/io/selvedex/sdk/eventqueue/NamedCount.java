/*
 * Mutable pair of a name and an int count.
 */
package io.selvedex.sdk.eventqueue;

public class NamedCount {
  public String name;
  public int count;

  public NamedCount(String name, int count) {
    this.name = name;
    this.count = count;
  }
}
