/*
 * Holds a Set of alert DTOs. AlertResponseDto doesn't override equals or hashCode, so membership
 * is by object identity: two instances with identical fields both stay in the set.
 */
package com.sellalin.elegant.coinalarm.api.models;

import java.util.Set;

public class NotificationsListDto {
    Set<AlertResponseDto> notificationsList;

    public NotificationsListDto(Set<AlertResponseDto> notificationsList) {
        this.notificationsList = notificationsList;
    }

    public NotificationsListDto() {
    }

    public Set<AlertResponseDto> getNotificationsList() {
        return notificationsList;
    }

    public void setNotificationsList(Set<AlertResponseDto> notificationsList) {
        this.notificationsList = notificationsList;
    }
}
