/*
 * Wraps a list of alert DTOs. Lombok's @Data adds equals, hashCode and toString; the hand-written
 * getter and setter are used in place of generated ones.
 */
package com.sellalin.elegant.coinalarm.api.models;

import java.util.List;

import lombok.Data;

@Data
public class AlertListResponseDto {
    public void setAlertResponseDtos(List<AlertResponseDto> alertResponseDtos) {
        this.alertResponseDtos = alertResponseDtos;
    }

    List<AlertResponseDto> alertResponseDtos;

    /**
     * Stores the given list reference as is; null is allowed and is returned unchanged by the
     * getter.
     */
    public AlertListResponseDto(List<AlertResponseDto> alertResponseDtos) {
        this.alertResponseDtos = alertResponseDtos;
    }

    public AlertListResponseDto() {
    }

    public List<AlertResponseDto> getAlertResponseDtos() {
        return alertResponseDtos;
    }
}
