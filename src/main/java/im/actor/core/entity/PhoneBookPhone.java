package im.actor.core.entity;

public class PhoneBookPhone {

    private final long number;
    private final String originalPhoneBookNumber;

    public PhoneBookPhone(long number, String originalPhoneBookNumber) {
        this.number = number;
        this.originalPhoneBookNumber = originalPhoneBookNumber;
    }

    public long getNumber() {
        return number;
    }

    /**
     * The number as it is written in the phone book.
     */
    public String getOriginalPhoneBookNumber() {
        return originalPhoneBookNumber;
    }
}
