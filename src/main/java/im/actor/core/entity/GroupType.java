/*
 * Maps group kinds to integer codes and converts them to and from ApiGroupType: getApiGroupType
 * parses the stored code, and fromValue turns an ApiGroupType or raw code back into a constant.
 */
package im.actor.core.entity;

import im.actor.core.api.ApiGroupType;

import java.io.IOException;

public enum GroupType {
    OTHER(0x00),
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
    WEBCHANNEL(0x12);

    /**
     * Each constant's code must also appear in fromValue's switch, or a lookup of that code falls
     * back to OTHER.
     */
    int value;

    GroupType(int value) {
        this.value = value;
    }

    public ApiGroupType getApiGroupType() {
        // Kept as the result when parse throws IOException, so the method returns
        // UNSUPPORTED_VALUE instead of failing.
        ApiGroupType groupType = ApiGroupType.UNSUPPORTED_VALUE;
        try {
            groupType = ApiGroupType.parse(this.value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return groupType;
    }

    public static GroupType fromValue(ApiGroupType groupType) {
        // Goes through the API value's integer code, so a code of 0x0C yields MEETING.
        return fromValue(groupType.getValue());
    }

    public static GroupType fromValue(int value) {
        switch (value) {
            case 0x01:
                return GROUP;
            case 0x02:
                return CHANNEL;
            case 0x03:
                return FINANCE;
            case 0x04:
                return PROJECT;
            case 0x05:
                return WORKGROUP;
            case 0x06:
                return FORM;
            case 0x07:
                return ORGAN;
            case 0x08:
                return NETWORK;
            case 0x09:
                return MAILBOX;
            case 0x0A:
                return SIGNAL;
            case 0x0B:
                return SHOWCASE;
            case 0x0C:
                return MEETING;
            case 0x0D:
                return EXAM;
            case 0x0E:
                return SURVEY;
            case 0x0F:
                return EDUCATION;
            case 0x10:
                return SHOP;
            case 0x11:
                return FORUM;
            case 0x12:
                return WEBCHANNEL;
            // Code 0x00 and any unlisted code, such as 0x13 or a negative number, map to OTHER
            // instead of throwing.
            case 0x00:
            default:
                return OTHER;
        }
    }

    public int getValue() {
        return value;
    }
}
