package im.actor.sdk.util;

import im.actor.core.AndroidMessenger;
import im.actor.core.api.ApiUser;
import im.actor.core.modules.groups.GroupsModule;
import im.actor.core.viewmodel.UserVM;
import im.actor.runtime.mvvm.MVVMCollection;
import im.actor.sdk.ActorSDK;

/**
 * Short ways to the messenger of the SDK and its collections of users and groups.
 */
public class ActorSDKMessenger {

    public static AndroidMessenger messenger() {
        return ActorSDK.sharedActor().getMessenger();
    }

    public static MVVMCollection<ApiUser, UserVM> users() {
        return messenger().getUsers();
    }

    public static GroupsModule.Groups groups() {
        return messenger().getModuleContext().getGroupsModule().groups();
    }

    public static int myUid() {
        return messenger().myUid();
    }
}
