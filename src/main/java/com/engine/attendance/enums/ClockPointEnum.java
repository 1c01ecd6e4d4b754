/*
 * Parts of a clock point key: which edge of the segment, and whether a punch matched.
 */
package com.engine.attendance.enums;

public enum ClockPointEnum {
    START("start"), END("end"), EMPTY("empty"), CLOCKED("clocked");

    private final String key;

    ClockPointEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
