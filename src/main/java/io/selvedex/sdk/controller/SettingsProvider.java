/*
 * Gives access to a DataRegistry and a TaskScheduler from one object.
 */
package io.selvedex.sdk.controller;

import io.selvedex.sdk.data2.DataRegistry;

public interface SettingsProvider {
    DataRegistry getDataRegistry();

    TaskScheduler getTaskScheduler();
}
