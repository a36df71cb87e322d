/*
 * Runs one query over the phone-number rows of the contacts provider, asking for contact id,
 * display name and number; the column indexes 0, 1 and 2 below depend on that order. Rows are
 * grouped by contact id: the first row kept for a contact sets its name, and later rows add
 * numbers. The LinkedHashMaps keep contacts in the order their first number came back. Any
 * exception, such as a missing contacts permission, fails the promise instead of returning a
 * partial list.
 */
package im.actor.core.modules.users.router;

import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import im.actor.core.entity.PhoneBookContact;
import im.actor.core.entity.PhoneBookPhone;
import im.actor.runtime.android.AndroidContext;
import im.actor.runtime.promise.Promise;

/**
 * Reads the device's phone book: each contact with its numbers.
 */
public class UserRouter {

    public Promise<List<PhoneBookContact>> getPhoneContacts() {
        return new Promise<>(resolver -> {
            Map<Long, String> names = new LinkedHashMap<>();
            Map<Long, List<PhoneBookPhone>> phones = new LinkedHashMap<>();
            try (Cursor c = AndroidContext.getContext().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    String number = c.getString(2);
                    // Only the digits are kept. For example, "+1 (555) 010-2000" becomes
                    // "15550102000", which is stored as a long next to the number as written.
                    String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
                    // A number with no digits is skipped. So is one with more than 18 digits,
                    // because 19 digits can exceed Long.MAX_VALUE and Long.parseLong would throw.
                    if (digits.isEmpty() || digits.length() > 18) {
                        continue;
                    }
                    // A contact enters the maps only once it has a usable number, so a contact
                    // whose numbers are all skipped never appears.
                    if (!names.containsKey(c.getLong(0))) {
                        names.put(c.getLong(0), c.getString(1));
                        phones.put(c.getLong(0), new ArrayList<>());
                    }
                    phones.get(c.getLong(0)).add(new PhoneBookPhone(Long.parseLong(digits), number));
                }
            } catch (Exception e) {
                resolver.error(e);
                return;
            }
            List<PhoneBookContact> res = new ArrayList<>();
            for (Map.Entry<Long, String> e : names.entrySet()) {
                res.add(new PhoneBookContact(e.getValue(), phones.get(e.getKey()), new ArrayList<>()));
            }
            resolver.result(res);
        });
    }
}
