package io.selvedex.sdk.inappmessage;

/**
 * Immutable wrapper that compares by the wrapped value. A null value is allowed.
 */
public final class ValueHolder {
  public final Object value;

  public ValueHolder(Object value) {
    this.value = value;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ValueHolder that = (ValueHolder) o;
    // Two holders with null values are equal.
    return value != null ? value.equals(that.value) : that.value == null;
  }

  @Override
  public int hashCode() {
    // A null value hashes to 0, which stays consistent with equals.
    return value != null ? value.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "DisplayCutoutCompat{" +
        "" + value +
        '}';
  }
}
