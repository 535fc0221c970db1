/*
 * Declares an empty public class with no fields or methods.
 */
package com.gu.doctorclient.settings.task;

public class InitSettingsToServer {
}
