package im.actor.core.entity;

import java.util.List;

/**
 * A contact of the device's phone book with its numbers and e-mail addresses.
 */
public class PhoneBookContact {

    private final String name;
    private final List<PhoneBookPhone> phones;
    private final List<PhoneBookEmail> emails;

    public PhoneBookContact(String name, List<PhoneBookPhone> phones, List<PhoneBookEmail> emails) {
        this.name = name;
        this.phones = phones;
        this.emails = emails;
    }

    public String getName() {
        return name;
    }

    public List<PhoneBookPhone> getPhones() {
        return phones;
    }

    public List<PhoneBookEmail> getEmails() {
        return emails;
    }
}
