/*
 * Carries a list of Android ICU date intervals, null until its Lombok setter is called.
 */
package com.sellalin.elegant.coinalarm.api.models.exchanges;

import android.icu.util.DateInterval;

import java.util.List;

import lombok.Data;
import lombok.Getter;

@Getter
@Data
public class DateIntervalsRequest {
    private List<DateInterval> intervals;
}
