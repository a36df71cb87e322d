/*
 * Turns workgroup entity JSON and finance codes into display values. getContent reads the dataType
 * field through getContentType and passes the whole string to the matching content parser. The
 * other static helpers map amounts, currencies and tag, transaction, source and task status codes
 * to localized strings and colors through the shared ActorSDK application's resources. Currency
 * titles come from the finance module's formatter.
 */
package im.actor.core.modules.workgroup.util;

import im.actor.core.entity.content.system.AdminSourceContent;
import im.actor.core.entity.content.system.EntityContent;
import im.actor.core.entity.content.system.TaskContent;
import im.actor.core.entity.content.system.TimeTrackContent;
import im.actor.core.entity.content.system.TransactionContent;
import im.actor.core.modules.finance.entity.Currency;
import im.actor.core.modules.finance.entity.Tag;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;
import im.actor.sdk.ActorSDK;
import im.actor.sdk.R;

import java.text.NumberFormat;

public final class Formatter {

    public static String getContentType(String content) {
        try {
            // A JSONException, from parsing or from reading dataType, is printed and gives an
            // empty string, which getContent treats as an unknown type.
            return new JSONObject(content).getString("dataType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null for an empty or unrecognized dataType, so callers must check the result; parse
     * errors from the chosen fromJson reach the caller as JSONException.
     */
    public static EntityContent getContent(String content) throws JSONException {
        switch (getContentType(content)) {
            case "transaction":
                return TransactionContent.fromJson(content);
            case "task":
                return TaskContent.fromJson(content);
            case "time_track":
                return TimeTrackContent.fromJson(content);
            default:
                return null;
        }
    }

    public static String amount(double amount, boolean showIrt) {
        // NumberFormat.getInstance follows the default locale: 1500.25 gives "1,500.25" in an
        // English locale, and with showIrt the IRT title follows after a space.
        String value = NumberFormat.getInstance().format(amount);
        if (showIrt)
            return String.format("%s %s", value, getCurrencyTitle(Currency.IRT));
        return value;
    }

    public static String amount(double amount, Currency currency) {
        return String.format("%s %s", NumberFormat.getInstance().format(amount), getCurrencyTitle(currency));
    }

    public static String getCurrencyTitle(Currency currency) {
        return im.actor.core.modules.finance.util.Formatter.INSTANCE.getCurrencyTitle(currency);
    }

    public static String getTagTypeTitle(Tag.Type type) {
        switch (type) {
            case CAT_IN:
                return ActorSDK.sharedActor().getApplication().getResources().getString(R.string.finance_in);
            case CAT_OUT:
                return ActorSDK.sharedActor().getApplication().getResources().getString(R.string.finance_out);
            default:
                return ActorSDK.sharedActor().getApplication().getResources().getString(R.string.finance_tag);
        }
    }

    // type 0 is an incoming transaction, anything else is outgoing
    public static String getTransactionTypeTitle(int type) {
        if (type == 0)
            return ActorSDK.sharedActor().getApplication().getResources().getString(R.string.finance_in);
        else
            return ActorSDK.sharedActor().getApplication().getResources().getString(R.string.finance_out);
    }

    public static int getTransactionColor(int type) {
        if (type == 0)
            return ActorSDK.sharedActor().getApplication().getResources().getColor(R.color.material_green_primary);
        else
            return ActorSDK.sharedActor().getApplication().getResources().getColor(R.color.material_red_primary);
    }

    public static String getSourceTypeTitle(AdminSourceContent.Type type) {
        return type == AdminSourceContent.Type.BANK
                ? ActorSDK.sharedActor().getApplication().getResources().getString(R.string.finance_source_bank)
                : ActorSDK.sharedActor().getApplication().getResources().getString(R.string.finance_source_cash);
    }

    public static String getTaskStatusTitle(int status) {
        // status is used directly as an array index, so it must lie between 0 and the array length
        // minus one or ArrayIndexOutOfBoundsException is thrown; 0 picks the first option.
        return ActorSDK.sharedActor().getApplication().getResources().getStringArray(R.array.project_task_status_options)[status];
    }
}
