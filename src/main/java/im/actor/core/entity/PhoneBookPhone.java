package im.actor.core.entity;

public class PhoneBookPhone {

    private final long number;

    public PhoneBookPhone(long number) {
        this.number = number;
    }

    public long getNumber() {
        return number;
    }
}
