/*
 * Holds the snake_case analytics event names as constants, covering alarm and notification
 * creation, alarm and notification display, checking, opening the app from a notification, and
 * saving settings.
 */
package com.sellalin.elegant.coinalarm.Utils.Firebase;

public interface CustomEvent {
    String COIN_ALARM_CREATED = "coin_alarm_created";
    String COIN_NOTIFICATION_CREATED = "coin_notification_created";
    String ALARM_WAKE_SHOWED = "alarm_wake_showed";
    String NOTIFICATION_SHOWED = "notification_showed";
    String NOTIFICATION_CHECKED = "notification_checked";
    String NOTIFICATION_OPENED_APP = "notification_opened_app";
    String SETTINGS_EXCHANGE_SAVE = "settings_exchange_save";
    String SETTINGS_THEME_SAVE = "settings_theme_save";
    String SETTINGS_LANGUAGE_SAVE = "settings_language_save";
}
