/*
 * Operations that require a correct password before the presenter performs them.
 */
package kgk.tracker.presentation.model;

public enum PasswordOperation {
    DeleteApp, TrackerSwitch, SchedulerSwitch, StorageSettings, Settings
}
