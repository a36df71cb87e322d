/*
 * Carries a reference and an OTP, plus an optional password and its confirmation, as a request
 * answered with ResponseVerifyEnrollOtherWalletToBrand. Fields 1 and 2 are required: parse reads
 * them with getString, and serialize throws IOException if either is null. Fields 3 and 4 are read
 * with optString and written only when set. fromBytes fills a fresh instance through Bser.parse,
 * and getHeaderKey returns HEADER.
 */
package im.actor.core.api.rpc;

import im.actor.core.network.parser.Request;
import im.actor.runtime.bser.Bser;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;

import java.io.IOException;

public class RequestVerifyEnrollOtherWalletToBrand extends Request<ResponseVerifyEnrollOtherWalletToBrand> {

    public static final int HEADER = 0xfb4;
    public static RequestVerifyEnrollOtherWalletToBrand fromBytes(byte[] data) throws IOException {
        return Bser.parse(new RequestVerifyEnrollOtherWalletToBrand(), data);
    }

    private String reference;
    private String otp;
    private String password;
    private String confirmPassword;

    public RequestVerifyEnrollOtherWalletToBrand(String reference, String otp, String password, String confirmPassword) {
        this.reference = reference;
        this.otp = otp;
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    public RequestVerifyEnrollOtherWalletToBrand() {

    }

    public String getReference() {
        return reference;
    }

    public String getOtp() {
        return otp;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.reference = values.getString(1);
        this.otp = values.getString(2);
        this.password = values.optString(3);
        this.confirmPassword = values.optString(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null otp throws only after the reference has already been written to field 1.
        if (this.reference == null) {
            throw new IOException();
        }
        writer.writeString(1, this.reference);
        if (this.otp == null) {
            throw new IOException();
        }
        writer.writeString(2, this.otp);
        // Password and confirmation are independent optional fields, so a null value just leaves
        // its field out. Nothing here compares the two strings or requires both to be present
        // together.
        if (this.password != null) {
            writer.writeString(3, this.password);
        }
        if (this.confirmPassword != null) {
            writer.writeString(4, this.confirmPassword);
        }
    }

    @Override
    public String toString() {
        String res = "rpc VerifyEnrollOtherWalletToBrand{";
        res += "reference=" + reference;
        // Secret fields are masked rather than printed, so only whether they are set is visible.
        // For example, otp "123456" with a null password gives "otp=<hidden>, password=null",
        // while the reference is printed in full.
        res += ", otp=" + (otp != null ? "<hidden>" : null);
        res += ", password=" + (password != null ? "<hidden>" : null);
        res += ", confirmPassword=" + (confirmPassword != null ? "<hidden>" : null);
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return HEADER;
    }
}
