/*
 * One e-mail address of a phone book contact, kept as given.
 */
package im.actor.core.entity;

public class PhoneBookEmail {

    private final String email;

    public PhoneBookEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
