/*
 * Keys for a segment's bdlx: REST segments add no attendance time, and OVERTIME_PLAN marks
 * overtime-plan segments.
 */
package com.engine.attendance.enums;

public enum ClassSegmentTypeEnum {
    REST("2"), OVERTIME_PLAN("3");

    private final String key;

    ClassSegmentTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
