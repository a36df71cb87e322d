/*
 * Maps group kind codes 1 to 18 (0x01 to 0x12) to constants, and getValue maps them back. parse
 * never throws: any other code, including 0 and -1, yields UNSUPPORTED_VALUE, unlike
 * ApiGroupField.parse, which throws IOException.
 */
package im.actor.core.api;

import java.io.IOException;

/**
 * The kind of a group; the values are those of GroupType.
 */
public enum ApiGroupType {

    GROUP(0x01),
    CHANNEL(0x02),
    FINANCE(0x03),
    PROJECT(0x04),
    WORKGROUP(0x05),
    FORM(0x06),
    ORGAN(0x07),
    NETWORK(0x08),
    MAILBOX(0x09),
    SIGNAL(0x0A),
    SHOWCASE(0x0B),
    MEETING(0x0C),
    EXAM(0x0D),
    SURVEY(0x0E),
    EDUCATION(0x0F),
    SHOP(0x10),
    FORUM(0x11),
    WEBCHANNEL(0x12),
    /**
     * getValue reports -1 for this constant, so an unknown code that is read in and written out
     * again comes back as -1, not as the original code. ApiGroup reads a missing kind as 0 and
     * does not pass 0 to parse.
     */
    UNSUPPORTED_VALUE(-1);

    private int value;

    ApiGroupType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ApiGroupType parse(int value) throws IOException {
        switch (value) {
            case 0x01: return ApiGroupType.GROUP;
            case 0x02: return ApiGroupType.CHANNEL;
            case 0x03: return ApiGroupType.FINANCE;
            case 0x04: return ApiGroupType.PROJECT;
            case 0x05: return ApiGroupType.WORKGROUP;
            case 0x06: return ApiGroupType.FORM;
            case 0x07: return ApiGroupType.ORGAN;
            case 0x08: return ApiGroupType.NETWORK;
            case 0x09: return ApiGroupType.MAILBOX;
            case 0x0A: return ApiGroupType.SIGNAL;
            case 0x0B: return ApiGroupType.SHOWCASE;
            case 0x0C: return ApiGroupType.MEETING;
            case 0x0D: return ApiGroupType.EXAM;
            case 0x0E: return ApiGroupType.SURVEY;
            case 0x0F: return ApiGroupType.EDUCATION;
            case 0x10: return ApiGroupType.SHOP;
            case 0x11: return ApiGroupType.FORUM;
            case 0x12: return ApiGroupType.WEBCHANNEL;
            default: return ApiGroupType.UNSUPPORTED_VALUE;
        }
    }
}
