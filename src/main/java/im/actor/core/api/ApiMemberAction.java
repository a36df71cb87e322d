package im.actor.core.api;

import java.io.IOException;

/**
 * A change of a group's membership: JOIN and LEAVE are the user's own, the others an admin's on
 * another user; MAKE_OWNER hands the group on, the owner's own.
 */
public enum ApiMemberAction {

    JOIN(1),
    LEAVE(2),
    INVITE(3),
    KICK(4),
    MAKE_ADMIN(5),
    MAKE_GUEST(6),
    REVOKE_ROLE(7),
    BLOCK(8),
    UNBLOCK(9),
    MAKE_OWNER(10),
    UNSUPPORTED_VALUE(-1);

    private int value;

    ApiMemberAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ApiMemberAction parse(int value) throws IOException {
        switch (value) {
            case 1: return ApiMemberAction.JOIN;
            case 2: return ApiMemberAction.LEAVE;
            case 3: return ApiMemberAction.INVITE;
            case 4: return ApiMemberAction.KICK;
            case 5: return ApiMemberAction.MAKE_ADMIN;
            case 6: return ApiMemberAction.MAKE_GUEST;
            case 7: return ApiMemberAction.REVOKE_ROLE;
            case 8: return ApiMemberAction.BLOCK;
            case 9: return ApiMemberAction.UNBLOCK;
            case 10: return ApiMemberAction.MAKE_OWNER;
            default: return ApiMemberAction.UNSUPPORTED_VALUE;
        }
    }
}
