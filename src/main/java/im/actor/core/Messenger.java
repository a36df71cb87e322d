/*
 * Gives the screens one entry point to a signed-in account: the constructor builds a ModuleContext
 * from the configuration, starts it, and nearly every method then hands its call to one of that
 * context's modules. A few things are kept here as well. Per-account settings are stored under
 * fixed preference keys, and the sticker pack load is held as a single shared promise. Pinned chat
 * lists are registered weakly by filter tab so that deleting a custom filter can dispose them.
 * Each send method builds its message content, takes a fresh rid from RandomUtils and passes both
 * to the messages module's sendContent.
 */
package im.actor.core;

import im.actor.core.api.ApiBoolValue;
import im.actor.core.api.ApiCopyGroup;
import im.actor.core.api.ApiDocumentMessage;
import im.actor.core.api.ApiGroup;
import im.actor.core.api.ApiGroupField;
import im.actor.core.api.ApiGroupType;
import im.actor.core.api.ApiLongValue;
import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiMember;
import im.actor.core.api.ApiMemberAction;
import im.actor.core.api.ApiPair;
import im.actor.core.api.ApiStringValue;
import im.actor.core.api.ApiTextMessage;
import im.actor.core.api.ApiUser;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.api.rpc.RequestDeleteAccount;
import im.actor.core.api.rpc.RequestEditUserLocalName;
import im.actor.core.api.rpc.RequestGetBrandConfigs;
import im.actor.core.api.rpc.RequestGetContacts;
import im.actor.core.api.rpc.RequestGetData;
import im.actor.core.api.rpc.RequestLoadCollectionData;
import im.actor.core.api.rpc.RequestSearchPeers;
import im.actor.core.api.rpc.RequestSendDeleteAccountCode;
import im.actor.core.api.rpc.ResponseBool;
import im.actor.core.api.rpc.ResponseGetData;
import im.actor.core.entity.Contact;
import im.actor.core.entity.Dialog;
import im.actor.core.entity.Draft;
import im.actor.core.entity.FileReference;
import im.actor.core.entity.GroupMembersSlice;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.Message;
import im.actor.core.entity.MessageQuote;
import im.actor.core.entity.Peer;
import im.actor.core.entity.PeerSearchEntity;
import im.actor.core.entity.SearchEntity;
import im.actor.core.entity.Sticker;
import im.actor.core.entity.StickerPack;
import im.actor.core.entity.content.AbsContent;
import im.actor.core.entity.content.DocumentContent;
import im.actor.core.entity.content.ForwardedFormContent;
import im.actor.core.entity.content.LongPostContent;
import im.actor.core.entity.content.LongPostImageContent;
import im.actor.core.entity.content.StickerContent;
import im.actor.core.entity.content.VoucherContent;
import im.actor.core.events.SettingsChanged;
import im.actor.core.i18n.Formatter;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.config.BrandConfigModule;
import im.actor.core.modules.network.NetworkModule;
import im.actor.core.modules.organ.OrganModule;
import im.actor.core.modules.mailbox.MailboxModule;
import im.actor.core.modules.forum.ForumModule;
import im.actor.core.modules.signal.SignalModule;
import im.actor.core.modules.finance.FinanceModule;
import im.actor.core.modules.shop.ShopModule;
import im.actor.core.modules.showcase.ShowcaseModule;
import im.actor.core.modules.form.FormModule;
import im.actor.core.modules.meeting.MeetingModule;
import im.actor.core.modules.exam.ExamModule;
import im.actor.core.modules.education.EducationModule;
import im.actor.core.modules.survey.SurveyModule;
import im.actor.core.modules.project.ProjectModule;
import im.actor.core.modules.workgroup.WorkgroupModule;
import im.actor.core.modules.groups.GroupShortcuts;
import im.actor.core.modules.groups.GroupsModule;
import im.actor.core.modules.messaging.ItemsEngine;
import im.actor.core.modules.messaging.MessagesModule;
import im.actor.core.modules.messaging.dialogs.DialogsActor;
import im.actor.core.modules.messaging.history.entity.LoadFilterModel;
import im.actor.core.modules.storage.ListFilter;
import im.actor.core.modules.web.WebModule;
import im.actor.core.modules.workspace.WorkspaceModule;
import im.actor.core.modules.workspace.util.CalendarSynchronizer;
import im.actor.core.network.ConnectionState;
import im.actor.core.providers.PhoneBookSynchronizer;
import im.actor.core.util.RandomUtils;
import im.actor.core.viewmodel.AppStateVM;
import im.actor.core.viewmodel.BrandConfig;
import im.actor.core.viewmodel.ConversationVM;
import im.actor.core.viewmodel.FileCallback;
import im.actor.core.viewmodel.FileVM;
import im.actor.core.viewmodel.FileVMCallback;
import im.actor.core.viewmodel.GlobalStateVM;
import im.actor.core.viewmodel.GroupVM;
import im.actor.core.viewmodel.UploadFileCallback;
import im.actor.core.viewmodel.UploadFileVM;
import im.actor.core.viewmodel.UploadFileVMCallback;
import im.actor.core.viewmodel.UserVM;
import im.actor.runtime.Runtime;
import im.actor.runtime.Zip;
import im.actor.runtime.actors.messages.Void;
import im.actor.runtime.eventbus.EventBus;
import im.actor.runtime.generic.mvvm.BindedDisplayList;
import im.actor.runtime.json.JSONArray;
import im.actor.runtime.json.JSONException;
import im.actor.runtime.json.JSONObject;
import im.actor.runtime.mvvm.MVVMCollection;
import im.actor.runtime.promise.Promise;
import im.actor.runtime.storage.PreferencesStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The messenger: created once with its configuration, it connects to the server and holds the
 * modules of the account. Screens reach the account through it.
 */
public class Messenger {

    /**
     * Set at the start of every constructor run, so when several messengers are made one after
     * another it points at the newest one, even before that one's modules exist.
     */
    private static Messenger instance;
    /**
     * Passed as the collection argument of RequestLoadCollectionData in loadStickerPacks, which is
     * its only use.
     */
    private static final int STICKER_COLLECTION = 4;

    /**
     * Built by the constructor and kept for the messenger's life; subclasses reach the modules
     * through it, as AndroidMessenger does for files.
     */
    protected final ModuleContext modules;
    private final Formatter formatter;
    private final AppStateVM appStateVM;
    /**
     * A field initializer, so it runs before the constructor body and receives this while modules
     * is still null; GroupShortcuts must not reach the modules while it is being built.
     */
    private final GroupShortcuts groupShortcuts = new GroupShortcuts(this);
    // By filter tab, held weakly: a list that no screen holds any more leaves it.
    private final Map<String, Set<BindedDisplayList<Dialog>>> filterDialogLists = new HashMap<>();
    /**
     * Null until the first loadStickerPacks call, and null again after a failed load. Otherwise
     * every caller shares the same promise, and its result, once it resolves.
     */
    private Promise<List<StickerPack>> stickerPacks;

    /**
     * The order matters: instance is set first, then modules, then the formatter and AppStateVM,
     * which read modules. modules.run() comes last, so the modules start only once every field
     * they might reach through this messenger is set.
     */
    public Messenger(Configuration configuration) {
        instance = this;
        modules = new ModuleContext(this, configuration);
        formatter = new Formatter(modules);
        appStateVM = new AppStateVM(modules.getPreferences());
        modules.run();
    }

    /**
     * The messenger of the process: the one made last.
     */
    public static Messenger getInstance() {
        return instance;
    }

    public ModuleContext getModuleContext() {
        return modules;
    }

    public BrandConfigModule getBrandConfigModule() {
        return modules.getBrandConfigModule();
    }

    public ProjectModule getProjectModule() {
        return modules.getProjectModule();
    }

    public WorkgroupModule getWorkgroupModule() {
        return modules.getWorkgroupModule();
    }

    public FormModule getFormModule() {
        return modules.getFormModule();
    }

    public MeetingModule getMeetingModule() {
        return modules.getMeetingModule();
    }

    public SurveyModule getSurveyModule() {
        return modules.getSurveyModule();
    }

    public ShowcaseModule getShowcaseModule() {
        return modules.getShowcaseModule();
    }

    public FinanceModule getFinanceModule() {
        return modules.getFinanceModule();
    }

    public ShopModule getShopModule() {
        return modules.getShopModule();
    }

    public ExamModule getExamModule() {
        return modules.getExamModule();
    }

    public EducationModule getEducationModule() {
        return modules.getEducationModule();
    }

    public WebModule getWebModule() {
        return modules.getWebModule();
    }

    public NetworkModule getNetworkModule() {
        return modules.getNetworkModule();
    }

    public OrganModule getOrganModule() {
        return modules.getOrganModule();
    }

    public MailboxModule getMailboxModule() {
        return modules.getMailboxModule();
    }

    public ForumModule getForumModule() {
        return modules.getForumModule();
    }

    public SignalModule getSignalModule() {
        return modules.getSignalModule();
    }

    public WorkspaceModule getWorkspaceModule() {
        return modules.getWorkspaceModule();
    }

    /**
     * Whether the events of the workspace are copied into the device's calendar.
     */
    public boolean isCalendarSyncEnabled() {
        // False until setCalendarSyncEnabled stores a value; the key is the one
        // CalendarSynchronizer defines, so both read and write the same preference.
        return modules.getPreferences().getBool(CalendarSynchronizer.SYNC_ENABLED, false);
    }

    public void setCalendarSyncEnabled(boolean enabled) {
        modules.getPreferences().putBool(CalendarSynchronizer.SYNC_ENABLED, enabled);
    }

    // Chat settings, kept in the preferences

    public boolean isSendByEnterEnabled() {
        // Each of these settings is read with its own default until its change method stores a
        // value. Sending by enter, video and document auto-download default to off. Image, audio
        // and animation auto-download and animation auto-play default to on.
        return modules.getPreferences().getBool("send_by_enter", false);
    }

    public void changeSendByEnter(boolean enabled) {
        modules.getPreferences().putBool("send_by_enter", enabled);
    }

    public boolean isImageAutoDownloadEnabled() {
        return modules.getPreferences().getBool("image_auto_download", true);
    }

    public void changeImageAutoDownloadEnabled(boolean enabled) {
        modules.getPreferences().putBool("image_auto_download", enabled);
    }

    public boolean isVideoAutoDownloadEnabled() {
        return modules.getPreferences().getBool("video_auto_download", false);
    }

    public void changeVideoAutoDownloadEnabled(boolean enabled) {
        modules.getPreferences().putBool("video_auto_download", enabled);
    }

    public boolean isAudioAutoDownloadEnabled() {
        return modules.getPreferences().getBool("audio_auto_download", true);
    }

    public void changeAudioAutoDownloadEnabled(boolean enabled) {
        modules.getPreferences().putBool("audio_auto_download", enabled);
    }

    public boolean isDocAutoDownloadEnabled() {
        return modules.getPreferences().getBool("doc_auto_download", false);
    }

    public void changeDocAutoDownloadEnabled(boolean enabled) {
        modules.getPreferences().putBool("doc_auto_download", enabled);
    }

    public boolean isAnimationAutoDownloadEnabled() {
        return modules.getPreferences().getBool("animation_auto_download", true);
    }

    public void changeAnimationAutoDownloadEnabled(boolean enabled) {
        modules.getPreferences().putBool("animation_auto_download", enabled);
    }

    public boolean isAnimationAutoPlayEnabled() {
        return modules.getPreferences().getBool("animation_auto_play", true);
    }

    public void changeAnimationAutoPlayEnabled(boolean enabled) {
        modules.getPreferences().putBool("animation_auto_play", enabled);
    }

    // Sign-in

    public boolean isLoggedIn() {
        // The auth module owns the sign-in state; this and the methods below only forward to it.
        return modules.getAuthModule().isLoggedIn();
    }

    /**
     * Starts signing in with a user name: the server sends a code. Resolves with whether an
     * account has the name already.
     */
    public Promise<Boolean> requestStartUsernameAuth(String username) {
        return modules.getAuthModule().requestStartUsernameAuth(username);
    }

    /**
     * Signs in with the code that the server sent; resolves with the signed-in user.
     */
    public Promise<UserVM> validateCode(String code) {
        return modules.getAuthModule().validateCode(code);
    }

    public void signOut() {
        modules.getAuthModule().signOut();
    }

    public int myUid() {
        return modules.getAuthModule().myUid();
    }

    /**
     * Asks for the code that deleting the account needs; refused with WALLET_BALANCE_NOT_EMPTY
     * while the user's wallet holds money.
     */
    public Promise<ResponseBool> deleteAccountSendCode() {
        // The request is sent as is, and the promise fails with the server's error, such as the
        // wallet refusal.
        return modules.getActorApi().request(new RequestSendDeleteAccountCode());
    }

    /**
     * Deletes the account with the code that was sent, then signs out.
     */
    public Promise<ResponseBool> deleteAccount(String code) {
        // signOut runs inside map, so it runs only after the server accepts the code; the server's
        // response is then passed on unchanged to the caller.
        return modules.getActorApi().request(new RequestDeleteAccount(code)).map(r -> {
            signOut();
            return r;
        });
    }

    // Users

    public MVVMCollection<ApiUser, UserVM> getUsers() {
        return modules.getUsersModule().getUsers();
    }

    // Groups

    public GroupVM getGroup(int gid) {
        // Looks the group up in the groups collection by id, the same collection that getGroups
        // returns.
        return modules.getGroupsModule().groups().get(gid);
    }

    public GroupsModule.Groups getGroups() {
        return modules.getGroupsModule().groups();
    }

    /**
     * Resolves with the new group's id.
     */
    public Promise<Integer> createGroup(String title, String avatarPath, int[] uids, ApiGroupType groupType,
                                        Integer organId, ApiMapValue ext, ApiCopyGroup copyGroup) {
        return modules.getGroupsModule().createGroup(title, avatarPath, uids, groupType, organId, ext, copyGroup);
    }

    public Promise<Void> joinGroup(int gid) {
        // Joining is a member edit of this user's own uid, read from the auth module at call time.
        return modules.getGroupsModule().editMember(gid, myUid(), ApiMemberAction.JOIN);
    }

    public Promise<Void> leaveAndDeleteGroup(int gid) {
        // The local chat is deleted first; the LEAVE edit is chained on that promise, so it is
        // sent only once the deletion has resolved.
        return modules.getMessagesModule().deleteChat(Peer.group(gid))
                .chain(v -> modules.getGroupsModule().editMember(gid, myUid(), ApiMemberAction.LEAVE));
    }

    public Promise<Void> deleteGroup(int gid) {
        return modules.getGroupsModule().deleteGroup(gid);
    }

    public Promise<Void> editGroupTitle(int gid, String title) {
        // Each group edit sends one field and its new value; title, short name, access-in-parent
        // and parent all go through editGroup.
        return modules.getGroupsModule().editGroup(gid, ApiGroupField.TITLE, new ApiStringValue(title));
    }

    /**
     * A null short name makes the group private.
     */
    public Promise<Void> editGroupShortName(int gid, String shortName) {
        // Example: "news" sends an ApiStringValue holding "news", while null sends no value at all
        // for SHORT_NAME.
        return modules.getGroupsModule().editGroup(gid, ApiGroupField.SHORT_NAME,
                shortName != null ? new ApiStringValue(shortName) : null);
    }

    public Promise<Void> editGroupAccessInParent(int gid, boolean accessInParent) {
        return modules.getGroupsModule().editGroup(gid, ApiGroupField.ACCESS_IN_PARENT, new ApiBoolValue(accessInParent));
    }

    /**
     * A null parent takes the group out of its parent.
     */
    public Promise<Void> editParentId(int gid, Integer parentId) {
        // The Integer parent id is widened into an ApiLongValue; null is passed through as no
        // value, just as for the short name.
        return modules.getGroupsModule().editGroup(gid, ApiGroupField.PARENT,
                parentId != null ? new ApiLongValue(parentId) : null);
    }

    public boolean isNotificationsEnabled(Peer peer) {
        // One key per chat, such as notifications_ followed by the peer's unique id. Notifications
        // are on until changeNotificationsEnabled stores false for that peer.
        return modules.getPreferences().getBool("notifications_" + peer.getUniqueId(), true);
    }

    public void changeNotificationsEnabled(Peer peer, boolean enabled) {
        modules.getPreferences().putBool("notifications_" + peer.getUniqueId(), enabled);
    }

    /**
     * Completes on the main thread, where the member lists take the page.
     */
    public Promise<GroupMembersSlice> loadMembers(int gid, int limit, byte[] next, String query) {
        // The groups module's promise is wrapped so that its result or error is delivered on the
        // main thread.
        return onMainThread(modules.getGroupsModule().loadMembers(gid, limit, next, query));
    }

    public Promise<List<ApiMember>> loadBlockMembers(int gid, String query) {
        return onMainThread(modules.getGroupsModule().loadBlockMembers(gid, query));
    }

    /**
     * Returns a new promise that settles only after the source settles, and always settles it from
     * a task posted to the main thread. An error takes precedence: when e is set, the wrapper
     * fails with it even if r is also set.
     */
    private static <T> Promise<T> onMainThread(Promise<T> promise) {
        return new Promise<>(resolver -> promise.after((r, e) -> Runtime.postToMainThread(() -> {
            if (e != null) {
                resolver.error(e);
            } else {
                resolver.result(r);
            }
        })));
    }

    public Promise<Void> inviteMember(int gid, int uid) {
        // Invite, kick, role and block changes all use editMember with one action each; they
        // differ only in the ApiMemberAction they pass.
        return modules.getGroupsModule().editMember(gid, uid, ApiMemberAction.INVITE);
    }

    public Promise<Void> kickMember(int gid, int uid) {
        return modules.getGroupsModule().editMember(gid, uid, ApiMemberAction.KICK);
    }

    public Promise<Void> makeAdmin(int gid, int uid) {
        return modules.getGroupsModule().editMember(gid, uid, ApiMemberAction.MAKE_ADMIN);
    }

    public Promise<Void> makeGuest(int gid, int uid) {
        return modules.getGroupsModule().editMember(gid, uid, ApiMemberAction.MAKE_GUEST);
    }

    public Promise<Void> revokeMemberRole(int gid, int uid) {
        return modules.getGroupsModule().editMember(gid, uid, ApiMemberAction.REVOKE_ROLE);
    }

    public Promise<Void> blockMember(int gid, int uid) {
        return modules.getGroupsModule().editMember(gid, uid, ApiMemberAction.BLOCK);
    }

    public Promise<Void> unblockMember(int gid, int uid) {
        return modules.getGroupsModule().editMember(gid, uid, ApiMemberAction.UNBLOCK);
    }

    /**
     * Resolves with the call's id (see CallsModule).
     */
    public Promise<Long> doGroupCall(int gid) {
        return modules.getCallsModule().doCall(Peer.group(gid));
    }

    public Promise<Void> blockUser(int uid) {
        // The same groups module call handles both directions: true blocks the user and false
        // unblocks.
        return modules.getGroupsModule().blockUser(uid, true);
    }

    public Promise<Void> unblockUser(int uid) {
        return modules.getGroupsModule().blockUser(uid, false);
    }

    // Files

    /**
     * Binds the view to the file; autoStart downloads it when it is not here.
     */
    public FileVM bindFile(FileReference fileReference, boolean autoStart, FileVMCallback callback) {
        // The view model is made before binding, so the files module can report state into it from
        // the moment bindFile is called.
        FileVM vm = new FileVM(fileReference, callback);
        modules.getFilesModule().bindFile(fileReference, autoStart, vm);
        return vm;
    }

    public void requestState(long fileId, FileCallback callback) {
        // Hands the callback the current state of the file with this id, through the files module.
        modules.getFilesModule().requestState(fileId, callback);
    }

    public void startDownloading(FileReference fileReference) {
        modules.getFilesModule().startDownloading(fileReference);
    }

    public void cancelDownloading(long fileId) {
        modules.getFilesModule().cancelDownloading(fileId);
    }

    /**
     * Binds the view to the upload with this rid (a message's file).
     */
    public UploadFileVM bindUpload(long rid, UploadFileVMCallback callback) {
        // The view is bound before its state is requested, so it receives the current state and
        // every change that follows. Both calls are keyed by the same rid that the sending code
        // uses for the message.
        UploadFileVM vm = new UploadFileVM(rid, callback);
        modules.getFilesModule().bindUpload(rid, vm);
        modules.getFilesModule().requestUploadState(rid, vm);
        return vm;
    }

    /**
     * The callback hears the upload with this rid from now on, such as the one that uploadFile
     * starts.
     */
    public void bindRawUploadFile(long rid, UploadFileCallback callback) {
        // Unlike bindUpload, no view model is made and no state is requested; the callback hears
        // only what happens after it is bound.
        modules.getFilesModule().bindUpload(rid, callback);
    }

    public void requestUploadState(long rid, UploadFileCallback callback) {
        modules.getFilesModule().requestUploadState(rid, callback);
    }

    public void stopUpload(Peer peer, long rid) {
        // The upload is cancelled by rid alone; the peer is not passed on to the files module.
        modules.getFilesModule().cancelUpload(rid);
    }

    // Messages

    public void sendMessage(Peer peer, String text) {
        // The short form sends plain text with no markdown, mentions, quote, thread or extra
        // values, and with auto-detection off.
        sendMessage(peer, text, null, null, false, null, null, null, null, null);
    }

    /**
     * Sends a text, as a reply to quote when it is set, in the thread parentId when it is set.
     */
    public void sendMessage(Peer peer, String text, String markDownText, ArrayList<Integer> mentions, boolean autoDetect,
                            MessageQuote quote, Long parentId, ApiMapValue ext, Boolean forcePublic,
                            Integer receiverUserId) {
        modules.getMessagesModule().sendMessage(peer, text, markDownText, mentions, autoDetect, quote, parentId, ext,
                forcePublic, receiverUserId);
    }

    public void sendContact(Peer peer, String name, ArrayList<String> phones, ArrayList<String> emails,
                            String base64Photo, Long parentId, ApiMapValue ext, Boolean forcePublic,
                            Integer receiverUserId, MessageQuote quote) {
        // Builds the contact's data object, which sendData then wraps with the dataType "contact".
        // phones and emails must not be null, because each is iterated.
        JSONObject data = new JSONObject();
        try {
            data.put("name", name);
            data.put("photo", base64Photo);
            JSONArray phonesJson = new JSONArray();
            for (String phone : phones) {
                phonesJson.put(phone);
            }
            JSONArray emailsJson = new JSONArray();
            for (String email : emails) {
                emailsJson.put(email);
            }
            data.put("phones", phonesJson);
            data.put("emails", emailsJson);
        } catch (JSONException e) {
            // A JSONException from building the object is rethrown unchecked, so the method
            // declares no checked exception.
            throw new RuntimeException(e);
        }
        sendData(peer, "contact", data, parentId, ext, forcePublic, receiverUserId, quote);
    }

    public void sendLocation(Peer peer, Double longitude, Double latitude, String street, String place, Long parentId,
                             ApiMapValue ext, Boolean forcePublic, Integer receiverUserId, MessageQuote quote) {
        // The four location fields go into one object that sendData wraps with the dataType
        // "location".
        JSONObject data = new JSONObject();
        try {
            data.put("longitude", longitude);
            data.put("latitude", latitude);
            data.put("street", street);
            data.put("place", place);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        sendData(peer, "location", data, parentId, ext, forcePublic, receiverUserId, quote);
    }

    private void sendData(Peer peer, String dataType, JSONObject data, Long parentId, ApiMapValue ext,
                          Boolean forcePublic, Integer receiverUserId, MessageQuote quote) {
        // The outer object pairs the type name with the data, for example
        // {"dataType":"location","data":{...}}. Its string form becomes a JSON message through
        // Zip.createApiJsonMessage, and the message is sent under a new rid.
        JSONObject json = new JSONObject();
        try {
            json.put("dataType", dataType);
            json.put("data", data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        modules.getMessagesModule().sendContent(peer, AbsContent.fromMessage(Zip.createApiJsonMessage(json.toString())),
                RandomUtils.nextRid(), quote, parentId, ext, forcePublic, receiverUserId);
    }

    public void sendSticker(Peer peer, Sticker sticker, Long parentId, ApiMapValue ext, Boolean forcePublic,
                            Integer receiverUserId, MessageQuote quote) {
        // Like the other send methods that take no rid, this one makes a fresh rid and does not
        // return it, so a caller cannot tie this message to an upload.
        modules.getMessagesModule().sendContent(peer, StickerContent.create(sticker),
                RandomUtils.nextRid(), quote, parentId, ext, forcePublic, receiverUserId);
    }

    /**
     * The sticker packs that the server offers (its sticker collection), loaded once and then held.
     */
    public synchronized Promise<List<StickerPack>> loadStickerPacks() {
        // The check and the assignment both run while the monitor is held, so concurrent first
        // calls share one request instead of each sending their own.
        if (stickerPacks == null) {
            stickerPacks = modules.getActorApi().request(new RequestLoadCollectionData(0, STICKER_COLLECTION, 0, false)).map(r -> {
                List<StickerPack> packs = new ArrayList<>();
                // Each pair's value is parsed into a StickerPack in the order the server lists
                // them; a JSONException is rethrown unchecked from inside map.
                for (ApiPair pack : r.getData()) {
                    try {
                        packs.add(StickerPack.fromJson(pack.getValue()));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                return packs;
            }).failure(e -> {
                // Takes the same monitor as loadStickerPacks before clearing the field, so the
                // next call sends a new request after a failure instead of returning the failed
                // promise.
                synchronized (this) {
                    stickerPacks = null;
                }
            });
        }
        return stickerPacks;
    }

    public void sendVoucher(Peer peer, String name, String description, String reference, String username, int userId,
                            String accountNumber, String tenant, Long maximumUsage, Long fromEffectiveDate,
                            Long toEffectiveDate, Long sumAmountTarget, List<Long> amounts, Long maxAmount,
                            Long minAmount, String currency, Long createDate, Long parentId, ApiMapValue ext,
                            Boolean forcePublic, Integer receiverUserId, MessageQuote quote) {
        // The voucher content is built from every argument in the order given, then sent under a
        // fresh rid like any other content.
        modules.getMessagesModule().sendContent(peer, VoucherContent.create(name, description, reference, username,
                        userId, accountNumber, tenant, maximumUsage, fromEffectiveDate, toEffectiveDate,
                        sumAmountTarget, amounts, maxAmount, minAmount, currency, createDate),
                RandomUtils.nextRid(), quote, parentId, ext, forcePublic, receiverUserId);
    }

    public void sendForwardedForm(Peer peer, String formName, String formData, String schema, Integer senderId,
                                  Long date, Map<Long, DocumentContent> attachments, Long parentId, ApiMapValue ext,
                                  Boolean forcePublic, Integer receiverUserId, MessageQuote quote) {
        // Both the JSON and the IO errors that building the forwarded form may raise are rethrown
        // unchecked.
        try {
            modules.getMessagesModule().sendContent(peer, ForwardedFormContent.create(formName, formData, schema,
                            senderId, date, attachments),
                    RandomUtils.nextRid(), quote, parentId, ext, forcePublic, receiverUserId);
        } catch (JSONException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends a long post: its title, its body as html with the uploaded images (by their ids in
     * imageMap), its source and the summary that the chat shows.
     */
    public void sendLongpost(Peer peer, String title, String body, String source, String sourceLink, String summary,
                             Map<Long, LongPostImageContent> imageMap, Long parentId, ApiMapValue ext,
                             Boolean forcePublic, Integer receiverUserId, MessageQuote quote) throws JSONException {
        // Unlike the other senders, this one lets a JSONException from LongPostContent.create
        // reach the caller.
        modules.getMessagesModule().sendContent(peer, LongPostContent.create(title, body, source, sourceLink, summary,
                imageMap), RandomUtils.nextRid(), quote, parentId, ext, forcePublic, receiverUserId);
    }

    /**
     * Sends the content of another message again, with the quote (of the forwarded message) or,
     * as a copy, without it.
     */
    public void forwardContent(Peer peer, AbsContent content, MessageQuote quote) {
        // Thread, extra values, forcePublic and receiver are all left null; only the quote passed
        // in goes along with the content.
        modules.getMessagesModule().sendContent(peer, content, RandomUtils.nextRid(), quote, null, null, null, null);
    }

    /**
     * Edits the text of one's own message.
     */
    public Promise<Void> updateMessage(Peer peer, String text, long rid) {
        // The new text replaces the message content with an empty mention list and no extra
        // values.
        return modules.getMessagesModule().updateContent(peer, rid, new ApiTextMessage(text, new ArrayList<>()), null);
    }

    /**
     * Edits the caption of one's own document (of message, its message); ext, when set,
     * replaces its ext values.
     */
    public Promise<Void> updateDocumentMessage(Peer peer, String text, long rid, Message message, ApiMapValue ext) {
        // The message must hold a document: the cast fails for any other content. The file id,
        // access hash, size, name, type, thumbnail and the document's own ext are copied
        // unchanged.
        ApiDocumentMessage doc = (ApiDocumentMessage) message.getContent().getContentContainer().getMessage();
        // An empty text removes the caption, since null is sent instead of an empty text message;
        // text must not be null because isEmpty is called on it.
        return modules.getMessagesModule().updateContent(peer, rid, new ApiDocumentMessage(doc.getFileId(),
                doc.getAccessHash(), doc.getFileSize(), doc.getName(), doc.getMimeType(), doc.getThumb(), doc.getExt(),
                text.isEmpty() ? null : new ApiTextMessage(text, new ArrayList<>())), ext);
    }

    public Promise<java.lang.Void> deleteChat(Peer peer) {
        // The module's actor Void result is mapped to null so that callers get a java.lang.Void
        // promise.
        return modules.getMessagesModule().deleteChat(peer).map(v -> null);
    }

    public void read(Peer peer, long date) {
        modules.getMessagesModule().read(peer, date);
    }

    public void loadHistory(Peer peer, LoadFilterModel filter, Long conductorId, boolean saveToDatabase,
                            boolean loadFull, MessagesModule.LoadCallBack callback) {
        // All arguments go to the messages module unchanged; the callback is the module's
        // LoadCallBack.
        modules.getMessagesModule().loadHistory(peer, filter, conductorId, saveToDatabase, loadFull, callback);
    }

    public boolean supportLazyLoading(Peer peer) {
        return modules.getMessagesModule().supportLazyLoading(peer);
    }

    /**
     * A screen of the conversation opens and needs all its history (the groups of a module).
     */
    public void onConversationOpen(Peer peer) {
        // The two open methods differ only in the flag they pass to the messages module: true
        // here, false in the one below.
        modules.getMessagesModule().onConversationOpen(peer, true);
    }

    /**
     * A screen of the conversation opens and pages its history itself.
     */
    public void onConversationOpenWithoutStartLoading(Peer peer) {
        modules.getMessagesModule().onConversationOpen(peer, false);
    }

    /**
     * The screen closed; the conversation's loads go on, for the modules that wait for them.
     */
    public void onConversationClosed(Peer peer) {
    }

    /**
     * The user types in the conversation. The server's protocol carries no typing notice, so
     * nothing is sent.
     */
    public void onTyping(Peer peer) {
    }

    public void saveDraft(String rid, Peer peer, String text, String parentId) {
        // The thread id arrives as a string here. A draft saved with parentId "42" is found by
        // loadDraft(peer, 42), because that method turns the long into the same text.
        modules.getMessagesModule().saveDraft(rid, peer, text, parentId);
    }

    public Draft loadDraft(Peer peer) {
        // Null stands for the chat itself, outside any thread.
        return modules.getMessagesModule().loadDraft(peer, null);
    }

    public Draft loadDraft(Peer peer, long parentId) {
        return modules.getMessagesModule().loadDraft(peer, String.valueOf(parentId));
    }

    public void archiveMessages(Peer peer, long[] rids) {
        // Archiving and unarchiving share one module call; the last argument picks the direction.
        modules.getMessagesModule().archiveMessages(peer, rids, true);
    }

    public void unarchiveMessages(Peer peer, long[] rids) {
        modules.getMessagesModule().archiveMessages(peer, rids, false);
    }

    public Promise<Void> pinMessage(Peer peer, long rid) {
        return modules.getMessagesModule().pinMessage(peer, rid);
    }

    public Promise<Void> unpinMessage(Peer peer) {
        return modules.getMessagesModule().unpinMessage(peer);
    }

    /**
     * The preference that keeps the pinned message that this user closed in the conversation.
     */
    public String getClosedPinnedKey(Peer peer) {
        // Example: a peer whose unique id is 1234 gives the key "closed_pinned_1234".
        return "closed_pinned_" + peer.getUniqueId();
    }

    public Promise<Void> addReaction(Peer peer, long rid, String code) {
        // Adding and removing a reaction share changeReaction, with true to add and false to
        // remove.
        return modules.getMessagesModule().changeReaction(peer, rid, code, true);
    }

    public Promise<Void> removeReaction(Peer peer, long rid, String code) {
        return modules.getMessagesModule().changeReaction(peer, rid, code, false);
    }

    public ItemsEngine<Message> getConversationEngine(Peer peer) {
        return modules.getMessagesModule().getConversationEngine(peer);
    }

    public ConversationVM getConversationVM(Peer peer) {
        return modules.getMessagesModule().getConversationVM(peer);
    }

    public BindedDisplayList<Message> getMessageDisplayList(Peer peer) {
        return modules.getMessagesModule().getMessageDisplayList(peer);
    }

    public BindedDisplayList<Message> getChildMessageDisplayList(Peer peer, long parentRid) {
        return modules.getMessagesModule().getChildMessageDisplayList(peer, parentRid);
    }

    // Chat list

    /**
     * The chat list (of the network networkId, 0 for home); with isShare, only the chats that
     * this user may post into. Home leaves out the chats whose parent it lists; a network lists
     * its own.
     */
    public BindedDisplayList<Dialog> getAllDialogDisplayList(boolean isShare, int networkId) {
        return getAllDialogDisplayList(isShare, networkId, null);
    }

    /**
     * The chat list of the group type alone (null for all the types that lists show).
     */
    public BindedDisplayList<Dialog> getAllDialogDisplayList(boolean isShare, int networkId, GroupType groupType) {
        // The filter type is chosen in order. With isShare it is SHARE whatever the network; with
        // a network it is NONE, with the network id boxed to Long; otherwise it is HOME with no
        // network. Example: isShare false and networkId 5 give NONE with network 5L.
        return modules.getMessagesModule().getDialogDisplayList(new ListFilter(
                isShare ? ListFilter.FilterType.SHARE : networkId != 0 ? ListFilter.FilterType.NONE : ListFilter.FilterType.HOME, groupType,
                networkId != 0 ? (long) networkId : null, null, null, null));
    }

    /**
     * The chats that a local search finds (with privateOnly, private chats only), from the chat
     * list as it is now; initSearch shows the ones whose title holds the query.
     */
    public BindedDisplayList<SearchEntity> buildSearchDisplayList(boolean privateOnly) {
        // The list is filled once, right after it is made, from the dialogs engine. Each entry
        // copies the dialog's peer, sort date, avatar, title and group type.
        BindedDisplayList<SearchEntity> list = new BindedDisplayList<>(
                new ListFilter(privateOnly ? ListFilter.FilterType.PRIVATE : ListFilter.FilterType.NONE));
        list.editList(items -> {
            for (Dialog d : modules.getMessagesModule().getDialogsEngine().getItems()) {
                items.add(new SearchEntity(d.getPeer(), d.getSortDate(), d.getDialogAvatar(), d.getDialogTitle(),
                        d.getGroupType()));
            }
        });
        return list;
    }

    public BindedDisplayList<Dialog> getForwardDialogsDisplayList(Long[] excludePeerUniqueIds) {
        // SHARE with no network id, so the filter is not limited to one network; the excluded
        // unique ids are left out.
        return modules.getMessagesModule().getDialogDisplayList(new ListFilter(ListFilter.FilterType.SHARE, null,
                null, null, null, excludePeerUniqueIds));
    }

    public BindedDisplayList<Dialog> getNetworkForwardDialogsDisplayList(int networkId, Long[] excludePeerUniqueIds) {
        // The same as getForwardDialogsDisplayList, except that the list is limited to the given
        // network.
        return modules.getMessagesModule().getDialogDisplayList(new ListFilter(ListFilter.FilterType.SHARE, null,
                (long) networkId, null, null, excludePeerUniqueIds));
    }

    /**
     * The pinned chats (peerUniqueIds) of the filter tab filterId, as the filter type shows them.
     */
    public BindedDisplayList<Dialog> getPinnedDialogsDisplayList(ListFilter.FilterType type, long filterId,
                                                                 Long[] peerUniqueIds, int networkId,
                                                                 Long[] excludePeerUniqueIds) {
        // A network id of 0 is passed as no network, as in getAllDialogDisplayList.
        BindedDisplayList<Dialog> list = modules.getMessagesModule().getDialogDisplayList(new ListFilter(type, null,
                networkId != 0 ? (long) networkId : null, null, peerUniqueIds, excludePeerUniqueIds));
        // Registered under "network_filter", e.g. "0_12" for filter 12 on home. The set is backed
        // by a WeakHashMap, so a list stays only while something else still references it.
        filterDialogLists.computeIfAbsent(networkId + "_" + filterId, k -> Collections.newSetFromMap(new WeakHashMap<>()))
                .add(list);
        return list;
    }

    /**
     * The custom filter filterId (of the network networkId, 0 for home) was deleted: its lists stop
     * showing changes.
     */
    public void deleteCustomFiltersDialogsDisplayList(long filterId, int networkId) {
        // The whole entry is removed before its lists are disposed, so a later
        // getPinnedDialogsDisplayList with the same ids starts a new set. An unknown key does
        // nothing.
        Set<BindedDisplayList<Dialog>> lists = filterDialogLists.remove(networkId + "_" + filterId);
        if (lists != null) {
            for (BindedDisplayList<Dialog> list : lists) {
                list.dispose();
            }
        }
    }

    public String getPinnedDialogsRawJson() {
        // Home's pinned chats are kept under "pinned_dialogs"; each network's are kept under the
        // same key followed by "_" and its id.
        return modules.getPreferences().getString("pinned_dialogs");
    }

    public void setPinnedDialogsRawJson(String json) {
        modules.getPreferences().putString("pinned_dialogs", json);
        // The event is posted after the value is stored, so any listener that rereads the
        // preferences sees the new JSON.
        modules.getEvents().post(new SettingsChanged());
    }

    public String getNetworkPinnedDialogsRawJson(int networkId) {
        return modules.getPreferences().getString("pinned_dialogs_" + networkId);
    }

    public Promise<Void> setNetworkPinnedDialogsRawJson(int networkId, String json) {
        modules.getPreferences().putString("pinned_dialogs_" + networkId, json);
        modules.getEvents().post(new SettingsChanged());
        // The value is stored synchronously, so the returned promise is already resolved.
        return Promise.success(null);
    }

    public String getCustomFilterRawJson() {
        return modules.getPreferences().getString("custom_filters");
    }

    /**
     * Keeps the custom filters of the chat list and tells the screens (SettingsChanged).
     */
    public void setCustomFilterRawJson(String json) {
        modules.getPreferences().putString("custom_filters", json);
        modules.getEvents().post(new SettingsChanged());
    }

    public String getNetworkCustomFilterRawJson(int networkId) {
        // Network filters use "custom_filters_" followed by the network id, and are kept apart
        // from home's.
        return modules.getPreferences().getString("custom_filters_" + networkId);
    }

    public Promise<Void> setNetworkCustomFilterRawJson(int networkId, String json) {
        modules.getPreferences().putString("custom_filters_" + networkId, json);
        modules.getEvents().post(new SettingsChanged());
        // As with the pinned setter, the promise is already resolved when it is returned.
        return Promise.success(null);
    }

    // Contacts

    /**
     * This user's contacts, as the server gives them. They go to the device's address book, and
     * those of the last load that this one lacks leave it.
     */
    public BindedDisplayList<Contact> buildContactsDisplayList() {
        // The list is returned empty at once and filled only when the contacts response arrives.
        BindedDisplayList<Contact> list = new BindedDisplayList<>(null);
        modules.getActorApi().request(new RequestGetContacts("")).then(r -> {
            // The users are stored first, so the lookup in the loop below finds a view model for
            // every returned id.
            modules.getUsersModule().onUsers(r.getUsers());
            PhoneBookSynchronizer phoneBook = modules.getConfiguration().getPhoneBookProvider();
            String last = modules.getPreferences().getString("contacts_uids");
            List<String> uids = new ArrayList<>();
            List<Contact> contacts = new ArrayList<>();
            for (ApiUser u : r.getUsers()) {
                UserVM vm = modules.getUsersModule().getUsers().get(u.getId());
                contacts.add(new Contact(u.getId(), 0, vm.getAvatar().get(), vm.getName().get(), vm.getCompleteName().get()));
                phoneBook.addOrUpdateBalonetContact(u.getId());
                uids.add(String.valueOf(u.getId()));
            }
            // The previous load's ids are kept as comma-joined text. Example: stored "3,5,8" and a
            // response with users 3 and 8 delete 5 from the address book. A null or empty value
            // deletes nothing.
            for (String uid : last == null || last.isEmpty() ? new String[0] : last.split(",")) {
                if (!uids.contains(uid)) {
                    phoneBook.deleteBalonetContact(Integer.parseInt(uid));
                }
            }
            // The current ids are saved for the next load's comparison, e.g. "3,8".
            modules.getPreferences().putString("contacts_uids", String.join(",", uids));
            // The whole list is replaced by this load's contacts in a single edit.
            list.editList(l -> {
                l.clear();
                l.addAll(contacts);
            });
        });
        return list;
    }

    /**
     * Gives the user uid the name under which this user sees the user; the chat with the user
     * takes it at once.
     */
    public Promise<Void> editName(int uid, String name) {
        List<ApiUserOutPeer> peers = new ArrayList<>();
        peers.add(new ApiUserOutPeer(uid, 0));
        // The new name is sent, then the user is loaded again with force, and only after that is
        // the dialog touched.
        return modules.getActorApi().request(new RequestEditUserLocalName(peers.get(0), name))
                .chain(r -> modules.getUpdatesModule().loadRequiredPeersForce(peers, new ArrayList<>()))
                .map(r -> {
                    // With no chat for this user, nothing more is done. Otherwise the counter
                    // message carries the dialog's unchanged unread count, so the dialogs actor
                    // hears of that peer without any change to the count.
                    Dialog d = modules.getMessagesModule().getDialogsEngine().getValue(Peer.user(uid).getUniqueId());
                    if (d != null) {
                        modules.getMessagesModule().getDialogs().send(new DialogsActor.CounterChanged(d.getPeer(), d.getUnreadCount()));
                    }
                    return null;
                });
    }

    /**
     * The users and groups that the server finds for the query (such as @username), each then
     * known locally.
     */
    public Promise<List<PeerSearchEntity>> findPeers(String query) {
        return modules.getActorApi().request(new RequestSearchPeers(query)).map(r -> {
            // Users and groups are stored before the result is built. In the result, users come
            // first, then groups, each in the server's order.
            modules.getUsersModule().onUsers(r.getUsers());
            modules.getGroupsModule().onGroups(r.getGroups());
            List<PeerSearchEntity> res = new ArrayList<>();
            for (ApiUser u : r.getUsers()) {
                res.add(new PeerSearchEntity(Peer.user(u.getId())));
            }
            for (ApiGroup g : r.getGroups()) {
                res.add(new PeerSearchEntity(Peer.group(g.getId())));
            }
            return res;
        });
    }

    /**
     * A screen shows the user. The server's protocol carries no presence to subscribe to, so the
     * user's presence stays as it is.
     */
    public void onUserVisible(int uid) {
    }

    // Updates

    /**
     * The platform's push said that the account's updates reached seq.
     */
    public void onPushReceived(int seq, long authId) {
        // Only the sequence number is passed on to the updates module.
        modules.getUpdatesModule().onPushSeq(seq);
    }

    /**
     * The platform gave the app a push token. The server's protocol carries no request to register
     * one, so the server reaches the app by its connection alone.
     */
    public void registerGooglePush(long projectId, String token) {
    }

    /**
     * The platform's push announced a call. Calls are off in this build (the calls module is a
     * stand-in), so the call is not rung.
     */
    public void checkCall(long callId, int attempt) {
    }

    // Brand

    /**
     * Loads the brand's settings from the server into the configuration.
     */
    /**
     * What the server tells a web channel's page about the user, for the group.
     */
    public Promise<String> getData(int groupId) {
        // Resolves with the data string taken from the server's response.
        return modules.getActorApi().request(new RequestGetData(groupId)).map(ResponseGetData::getData);
    }

    public Promise<BrandConfig> loadBrandConfig() {
        // The brand's JS config is parsed and stored in the configuration before the promise
        // resolves, so getBrandConfig already returns it when callers receive the result.
        return modules.getActorApi().request(new RequestGetBrandConfigs()).map(r -> {
            BrandConfig config = BrandConfig.fromJson(r.getJsConfig());
            modules.getConfiguration().setBrandConfig(config);
            return config;
        });
    }

    // State

    public PreferencesStorage getPreferences() {
        return modules.getPreferences();
    }

    public EventBus getEvents() {
        return modules.getEvents();
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public ConnectionState getConnectionState() {
        // Read from the API module each time, not cached here.
        return modules.getApiModule().getConnectionState();
    }

    public GlobalStateVM getGlobalState() {
        return modules.getGlobalState();
    }

    public AppStateVM getAppStateVM() {
        return appStateVM;
    }

    public GroupShortcuts getGroupShortcuts() {
        return groupShortcuts;
    }
}
