package im.actor.core.viewmodel;

import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiSex;
import im.actor.core.api.ApiUser;
import im.actor.core.entity.Avatar;
import im.actor.runtime.mvvm.ValueModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the screens show it: each detail is a value that views follow. The messenger makes it
 * from the user's record and passes every later record to {@link #update}. Contact, block,
 * presence, phone and about details come from elsewhere and are changed through their values.
 */
public class UserVM {

    private final int id;
    private final boolean isBot;
    private ApiSex sex;
    private final ValueModel<String> name = new ValueModel<>(null);
    private final ValueModel<String> completeName = new ValueModel<>(null);
    private final ValueModel<String> nick = new ValueModel<>(null);
    private final ValueModel<String> about = new ValueModel<>(null);
    private final ValueModel<Avatar> avatar = new ValueModel<>(null);
    private final ValueModel<ApiMapValue> ext = new ValueModel<>(null);
    private final ValueModel<Boolean> isVerified = new ValueModel<>(false);
    private final ValueModel<Boolean> isDeleted = new ValueModel<>(false);
    private final ValueModel<Boolean> isContact = new ValueModel<>(false);
    private final ValueModel<Boolean> isBlocked = new ValueModel<>(false);
    private final ValueModel<List<UserPhone>> phones = new ValueModel<>(new ArrayList<>());
    private final ValueModel<UserPresence> presence = new ValueModel<>(new UserPresence(UserPresence.State.UNKNOWN, 0));

    public UserVM(ApiUser user) {
        id = user.getId();
        isBot = Boolean.TRUE.equals(user.isBot());
        update(user);
    }

    /**
     * The name is the one this user's owner saved for the user when there is one; the complete
     * name adds the surname.
     */
    public void update(ApiUser user) {
        sex = user.getSex();
        String n = user.getLocalName() != null ? user.getLocalName() : user.getName();
        String surname = user.getLocalName() != null ? user.getLocalSurname() : user.getSurname();
        name.change(n);
        completeName.change(surname == null || surname.isEmpty() ? n : n + " " + surname);
        nick.change(user.getNick());
        avatar.change(user.getAvatar() != null ? new Avatar(user.getAvatar()) : null);
        // A user without ext values gets an empty map: the screens read every user's ext as one.
        ext.change(user.getExt() != null ? user.getExt() : new ApiMapValue(new ArrayList<>()));
        isVerified.change(user.getVerifiedInfo() != null);
        isDeleted.change(Boolean.TRUE.equals(user.isDeleted()));
    }

    public int getId() {
        return id;
    }

    public boolean isBot() {
        return isBot;
    }

    public ApiSex getSex() {
        return sex;
    }

    public ValueModel<String> getName() {
        return name;
    }

    public ValueModel<String> getCompleteName() {
        return completeName;
    }

    public ValueModel<String> getNick() {
        return nick;
    }

    public ValueModel<String> getAbout() {
        return about;
    }

    public ValueModel<Avatar> getAvatar() {
        return avatar;
    }

    public ValueModel<ApiMapValue> getExt() {
        return ext;
    }

    public ValueModel<Boolean> getIsVerified() {
        return isVerified;
    }

    public ValueModel<Boolean> getIsDeleted() {
        return isDeleted;
    }

    public ValueModel<Boolean> getIsContact() {
        return isContact;
    }

    public ValueModel<Boolean> getIsBlocked() {
        return isBlocked;
    }

    public ValueModel<List<UserPhone>> getPhones() {
        return phones;
    }

    public ValueModel<UserPresence> getPresence() {
        return presence;
    }
}
