/*
 * Mutable Lombok holder for one status string, built empty or with a value.
 */
package com.sellalin.elegant.coinalarm.api.models;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class SuccessDto {
    String status;
}
