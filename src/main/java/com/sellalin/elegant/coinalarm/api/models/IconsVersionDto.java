/*
 * Wraps a single IconsVersion value with plain accessors; @Data adds equals, hashCode and
 * toString.
 */
package com.sellalin.elegant.coinalarm.api.models;

import com.sellalin.elegant.coinalarm.api.entity.IconsVersion;

import lombok.Data;

@Data
public class IconsVersionDto {
    IconsVersion iconsVersion;

    public IconsVersion getIconsVersion() {
        return iconsVersion;
    }

    public void setIconsVersion(IconsVersion iconsVersion) {
        this.iconsVersion = iconsVersion;
    }
}
