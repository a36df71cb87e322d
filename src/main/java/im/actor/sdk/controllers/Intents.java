package im.actor.sdk.controllers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import im.actor.core.entity.GroupType;
import im.actor.core.entity.Message;
import im.actor.core.entity.Peer;
import im.actor.core.entity.PeerType;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.network.RpcException;
import im.actor.core.viewmodel.CommandCallback;
import im.actor.runtime.actors.messages.Void;
import im.actor.sdk.R;
import im.actor.sdk.controllers.activity.BaseActivity;
import im.actor.sdk.util.ActorSDKMessenger;

import java.io.File;

/**
 * The intents that open the app's screens.
 */
public class Intents {

    /**
     * Opens a chat: a group in the activity of its subsystem, by its type; other groups and
     * private chats as a conversation. The subsystems' activities are named, so that the screens
     * that open chats do not wait for every subsystem to build.
     */
    public static Intent openDialog(Peer peer, boolean compose, Context context) {
        String target = null;
        if (peer.getPeerType() == PeerType.GROUP) {
            target = subsystemActivity(ActorSDKMessenger.groups().get(peer.getPeerId()).getGroupType());
        }
        if (target == null) {
            return openChatDialog(peer, compose, context);
        }
        return new Intent().setClassName(context, "im.actor.core.modules." + target).putExtra("chat_peer", peer.getUniqueId())
                .putExtra("group_id", peer.getPeerId());
    }

    private static String subsystemActivity(GroupType type) {
        switch (type) {
            case PROJECT:
                return "project.controller.ProjectActivity";
            case WORKGROUP:
                return "workgroup.controller.WorkgroupActivity";
            case NETWORK:
                return "network.controller.NetworkActivity";
            case ORGAN:
                return "organ.controller.OrganActivity";
            case MAILBOX:
                return "mailbox.controller.MailboxActivity";
            case FORUM:
                return "forum.controller.ForumActivity";
            case SIGNAL:
                return "signal.controller.SignalActivity";
            case MEETING:
                return "meeting.controller.MeetingActivity";
            case EDUCATION:
                return "education.controller.EducationActivity";
            case EXAM:
                return "exam.controller.ExamActivity";
            case FORM:
                return "form.controller.FormActivity";
            case SURVEY:
                return "survey.controller.SurveyActivity";
            case FINANCE:
                return "finance.controller.FinanceActivity";
            case SHOP:
                return "shop.controller.ShopActivity";
            case WEBCHANNEL:
                return "web.controller.WebActivity";
            default:
                return null;
        }
    }

    /**
     * Opens the peer as a conversation, whatever the group's type (named, as the chat screens
     * build on their own).
     */
    public static Intent openChatDialog(Peer peer, boolean compose, Context context) {
        return new Intent().setClassName(context, "im.actor.sdk.controllers.activity.ChatActivity").putExtra("chat_peer", peer.getUniqueId());
    }

    public static Intent openChatDialogAndScrollToMessage(Peer peer, boolean compose, boolean forcePublic, long rid, Context context) {
        return openChatDialog(peer, compose, context)
                .putExtra("force_public", forcePublic)
                .putExtra("message_id_to_scroll", rid);
    }

    public static Intent openPrivateDialog(int uid, boolean compose, Context context) {
        return openDialog(Peer.user(uid), compose, context);
    }

    /**
     * Opens the editor of the group's title and other fields (named, as the group screens build
     * on their own).
     */
    public static Intent editGroupTitle(int groupId, Context context) {
        return new Intent().setClassName(context, "im.actor.sdk.controllers.group.GroupEditActivity").putExtra("group_id", groupId);
    }

    /**
     * Opens the editor of the name that this user gives the user uid (the group title's editor).
     */
    public static Intent editUserName(int uid, Context context) {
        return new Intent().setClassName(context, "im.actor.sdk.controllers.group.GroupEditActivity").putExtra("uid", uid);
    }

    /**
     * Joins the group, then opens it; a refusal is told in a toast.
     */
    public static void join(BaseActivity activity, int groupId) {
        if (activity == null) {
            return;
        }
        activity.execute(ActorSDKMessenger.messenger().joinGroup(groupId), new CommandCallback<Void>() {
            @Override
            public void onResult(Void res) {
                activity.startActivity(openDialog(Peer.group(groupId), false, activity));
            }

            @Override
            public void onError(Exception e) {
                boolean banned = e instanceof RpcException && "USER_IS_BANNED".equals(((RpcException) e).getTag());
                activity.toast(banned ? R.string.toast_you_are_banned : R.string.error);
            }
        });
    }

    /**
     * Opens a downloaded file in the app that the system has for its type.
     */
    public static Intent openDoc(Context context, String fileName, String downloadedPath) {
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(fileUri(context, downloadedPath), mimeType(fileName))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static Intent shareDoc(Context context, String fileName, String downloadedPath) {
        return new Intent(Intent.ACTION_SEND)
                .setType(mimeType(fileName))
                .putExtra(Intent.EXTRA_STREAM, fileUri(context, downloadedPath))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private static Uri fileUri(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
    }

    private static String mimeType(String fileName) {
        int dot = fileName != null ? fileName.lastIndexOf('.') : -1;
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(dot >= 0 ? fileName.substring(dot + 1) : "");
        return type != null ? type : "*/*";
    }

    public static Intent openLocation(Context context, double latitude, double longitude) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude));
    }

    /**
     * Opens the location picker (named, as it builds on its own), which returns the "latitude" and
     * "longitude" extras. It starts at the given point, if any, or with current at the device's
     * last known location.
     */
    public static Intent pickLocation(Context context, boolean current, Double latitude, Double longitude) {
        Intent intent = new Intent().setClassName(context, "im.actor.sdk.controllers.pickers.map.MapPickerActivity").putExtra("current", current);
        if (latitude != null && longitude != null) {
            intent.putExtra("latitude", latitude.doubleValue()).putExtra("longitude", longitude.doubleValue());
        }
        return intent;
    }

    public static Intent call(long phone) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + phone));
    }

    /**
     * Shows the photo or video of the message full screen (the player is named, as the media
     * screens build on their own; the extras are those of MediaPlayerActivity.launchMedia).
     */
    public static void openMedia(Context context, Peer peer, Message message, boolean loadFull, boolean singleMode, boolean deletable) {
        context.startActivity(new Intent().setClassName(context, "im.actor.sdk.controllers.media.player.media.controller.MediaPlayerActivity")
                .putExtra("chat_peer", peer.getUniqueId())
                .putExtra("message_id", message.getRid())
                .putExtra("lod_full", loadFull)
                .putExtra("deletable", deletable)
                .putExtra("media_single_mode", singleMode));
    }

    public static void openMedia(Context context, Peer peer, ChatItemModel.MessageModel message, boolean loadFull, boolean singleMode, boolean deletable) {
        openMedia(context, peer, message.toShareModel(), loadFull, singleMode, deletable);
    }

    /**
     * Picks an avatar image, or (with isAvatarSet) its removal; the result's extras are result (1
     * picked, 0 removed) and image (the picked file's path).
     */
    public static Intent pickAvatar(boolean isAvatarSet, Context context) {
        return new Intent().setClassName(context, "im.actor.sdk.controllers.pickers.avatar.AvatarPickerActivity")
                .putExtra("remove_option", isAvatarSet);
    }

    public static Intent openLiveStreamPlayer(Context context, String url, String title) {
        return new Intent().setClassName(context, "im.actor.sdk.controllers.media.player.live.controller.LiveStreamPlayerActivity")
                .putExtra("extra_live_stream_url", url)
                .putExtra("extra_live_stream_title", title);
    }
}
