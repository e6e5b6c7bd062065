package com.sellalin.elegant.coinalarm.api.models;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A success status with data: createNotification2 and updateNotificationByID return the alert's
 * id in it.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class SuccessDataDto {
    String status;
    String data;
}
