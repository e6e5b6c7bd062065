/*
 * Lombok's @Data generates getter, setter, equals, hashCode and toString for iconsVersion.
 */
package com.sellalin.elegant.coinalarm.api.entity;

import lombok.Data;

@Data
public class IconsVersion {
    int iconsVersion;
}
