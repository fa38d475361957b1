package io.selvedex.sdk.core;

/**
 * The controller's core settings; none are read yet.
 */
public class CoreConfig {
}
