package im.actor.sdk.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;

import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiMapValueItem;
import im.actor.core.api.ApiRawValue;
import im.actor.core.entity.Peer;
import im.actor.core.entity.PeerType;
import im.actor.core.entity.content.AbsContent;
import im.actor.runtime.Zip;
import im.actor.runtime.collections.ArrayUtils;
import im.actor.sdk.BuildConfig;
import im.actor.sdk.R;
import im.actor.sdk.util.brand.Brand;
import im.actor.sdk.util.report.Report;
import im.actor.sdk.util.report.ReportContainer;
import im.actor.sdk.util.report.ReportSubject;
import im.actor.sdk.util.report.ReportType;

/**
 * Static helpers for peer and user checks, reading extension maps, and connection state. It also
 * holds the content-report flow and fixed account, MIME and notification action strings. For
 * reports, reportBottomSheetDialog shows a menu of subjects, and the "other" choice opens a dialog
 * for free text. Each choice calls report, which wraps the data as JSON and sends it to the
 * brand's report bot as a message, then shows a toast. The report flow does nothing when the brand
 * disables reports.
 */
public class GlobalUtils {
    /**
     * True only for a private peer whose id is 1. Group peers with id 1 give false.
     */
    public static boolean isBalome(Peer peer) {
        if (peer.getPeerType() == PeerType.PRIVATE && isBalome(peer.getPeerId()))
            return true;
        return false;
    }

    public static boolean isBalome(int uid) {
        return uid == 1;
    }

    /**
     * Scans the items in order and returns the first value whose key equals tag. It returns null
     * when ext is null or no key matches. tag must not be null, since equals is called on it.
     */
    static public ApiRawValue getExtValue(ApiMapValue ext, String tag) {
        if (ext != null) {
            for (ApiMapValueItem i : ext.getItems()) {
                if (tag.equals(i.getKey())) {
                    return i.getValue();
                }
            }
        }
        return null;
    }

    public static boolean isDeveloper() {
        // Checks whether the current user's id appears in the build's DEVELOPERS list.
        return ArrayUtils.contains(BuildConfig.DEVELOPERS, ActorSDKMessenger.myUid());
    }

    public static boolean isConnecting() {
        Boolean isConnecting = ActorSDKMessenger.messenger().getGlobalState().getIsConnecting().get();
        // An unset (null) state counts as not connecting.
        return isConnecting != null && isConnecting;
    }

    public static void report(final Context context, final Long messageId,final int peerId, final ReportSubject reportSubject, ReportType reportType, String reportText) {
        // When reports are disabled, nothing is sent and no toast appears.
        if (!Brand.INSTANCE.isReportEnabled()) return;
        final Report report = new Report(reportType, peerId, reportSubject, messageId, reportText);
        // The report is wrapped in a container tagged "report" and serialized with Gson. That JSON
        // string becomes the body of the message.
        String strMessage = new Gson().toJson(new ReportContainer("report", report));
        AbsContent content = AbsContent.fromMessage(Zip.createApiJsonMessage(strMessage));
        // Sent as a JSON message to the user whose id is the brand's report bot id.
        ActorSDKMessenger.
                messenger().
                getModuleContext().
                getMessagesModule().
                sendJson(Peer.user(Brand.INSTANCE.getReportBotId()), content, null, null,
                        null, null, true,null,null);
        // The toast follows the send call directly; it does not wait for any delivery
        // confirmation.
        Toast.makeText(context, context.getString(R.string.report_toast_success), Toast.LENGTH_SHORT).show();
    }

    public static void reportBottomSheetDialog(Context context, Long messageId, int peerId, ReportType reportType) {
        ContextMenu menu = new ContextMenu(context);
        menu.addItem(R.string.report_menu_spam);
        menu.addItem(R.string.report_menu_violence);
        menu.addItem(R.string.report_menu_child_abuse);
        menu.addItem(R.string.report_menu_obscene);
        menu.addItem(R.string.report_menu_other);

        // The switch takes ids 0 to 4 to match the order the five items were added: spam,
        // violence, child abuse, obscene, other.
        menu.showBottomSheet((parent, view, position, id) -> {
            // The sheet is closed first, so it is gone before a report is sent or the follow-up
            // dialog opens.
            menu.btmSheetDlg.dismiss();
            switch ((int) id) {
                case 0:
                    report(context, messageId, peerId, ReportSubject.SPAM, reportType, "");
                    break;
                case 1:
                    report(context, messageId, peerId, ReportSubject.VIOLENCE, reportType, "");
                    break;
                case 2:
                    report(context, messageId, peerId, ReportSubject.CHILD_ABUSE, reportType, "");
                    break;
                case 3:
                    report(context, messageId, peerId, ReportSubject.OBSCENE, reportType, "");
                    break;
                case 4:
                    // "Other" asks for a description instead of sending at once. Its text goes out
                    // with subject OTHERS.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                    builder.setTitle(context.getString(R.string.report_menu_other));
                    View dialogView =
                            LayoutInflater.
                                    from(context).
                                    inflate(R.layout.dialog_report, null);

                    builder.setView(dialogView);

                    AlertDialog alertDialog = builder.create();
                    dialogView.findViewById(R.id.reportSendBT).setOnClickListener(v -> {
                        // The text is read from the dialog when Send is pressed, so it holds what
                        // the user typed at that moment.
                        String desc = ((EditText) alertDialog.
                                findViewById(R.id.reportDescET)).
                                getText().
                                toString();
                        report(context, messageId, peerId, ReportSubject.OTHERS, reportType, desc);
                        alertDialog.dismiss();
                    });
                    dialogView.findViewById(R.id.reportCancelBT).setOnClickListener(v -> {
                        alertDialog.dismiss();
                    });
                    alertDialog.show();
                default:
                    break;
            }
        });
    }


    /**
     * The contacts and calendar account types share one identifier string.
     */
    public static String getContactsAccountType() {
        return "example.chatapp.messenger.1030" + "";
    }

    /**
     * A MIME item type built from Android's "vnd.android.cursor.item/" prefix and the same
     * identifier as the account type.
     */
    public static String getContactsMimeType() {
        return "vnd.android.cursor.item/" + "example.chatapp.messenger.1030" + "";
    }

    public static String getCalendarAccountType() {
        return "example.chatapp.messenger.1030" + "";
    }

    public static String getCalendarMimeType() {
        return "vnd.android.cursor.item/" + "example.chatapp.messenger.1030" + "";
    }

    /**
     * Returns true when the system still applies battery optimization to this package. Before API
     * 23 (M) that setting does not exist, so the result is false.
     */
    public static boolean isBatteryOptimizationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            String packageName = context.getPackageName();
            return !pm.isIgnoringBatteryOptimizations(packageName);
        } else {
            return false;
        }
    }

    /**
     * Fixed intent action and extra names for reply and seen actions on notifications.
     */
    public static String getAndroidNotificationActionReply() {return "example.chatapp.notifications.action.REPLY";}
    public static String getAndroidNotificationActionSeen() {return "example.chatapp.notifications.action.SEEN";}
    public static String getAndroidNotificationExtraReply() {return "example.chatapp.notifications.extra.REPLY";}
}
