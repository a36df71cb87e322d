/*
 * Holds every module of the messenger together with the state they share: preferences, an event
 * bus, the global state view model and the conductor. The constructor only stores the messenger
 * and configuration. run then creates the modules in a fixed order, registers the sub-system
 * modules with both the conductor and the update list, and starts the connection last. onUpdate
 * passes each server update to the groups and messages modules, then to each registered module
 * that supports it. Most getters return null until run has set their field.
 */
package im.actor.core.modules;

import im.actor.core.Configuration;
import im.actor.core.Messenger;
import im.actor.core.modules.api.ApiModule;
import im.actor.core.modules.auth.AuthModule;
import im.actor.core.modules.calls.CallsModule;
import im.actor.core.modules.common.ProcessorModule;
import im.actor.core.modules.conductor.Conductor;
import im.actor.core.modules.config.BrandConfigModule;
import im.actor.core.modules.file.FilesModule;
import im.actor.core.modules.groups.GroupsModule;
import im.actor.core.modules.meeting.MeetingModule;
import im.actor.core.modules.messaging.MessagesModule;
import im.actor.core.modules.network.NetworkModule;
import im.actor.core.modules.notifications.NotificationsModule;
import im.actor.core.modules.organ.OrganModule;
import im.actor.core.modules.mailbox.MailboxModule;
import im.actor.core.modules.forum.ForumModule;
import im.actor.core.modules.signal.SignalModule;
import im.actor.core.modules.finance.FinanceModule;
import im.actor.core.modules.shop.ShopModule;
import im.actor.core.modules.showcase.ShowcaseModule;
import im.actor.core.modules.form.FormModule;
import im.actor.core.modules.exam.ExamModule;
import im.actor.core.modules.education.EducationModule;
import im.actor.core.modules.survey.SurveyModule;
import im.actor.core.modules.project.ProjectModule;
import im.actor.core.modules.workgroup.WorkgroupModule;
import im.actor.core.modules.updates.UpdatesModule;
import im.actor.core.modules.users.UsersModule;
import im.actor.core.modules.wallet.WalletModuleAndroid;
import im.actor.core.modules.web.WebModule;
import im.actor.core.modules.workspace.WorkspaceModule;
import im.actor.core.network.ActorApi;
import im.actor.core.network.parser.Update;
import im.actor.core.viewmodel.GlobalStateVM;
import im.actor.runtime.Storage;
import im.actor.runtime.android.AndroidContext;
import im.actor.runtime.eventbus.EventBus;
import im.actor.runtime.storage.PreferencesStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messenger's modules and the state they share. The messenger creates it once, with its
 * configuration, and then starts the modules with {@link #run()}.
 */
public class ModuleContext {

    private final Messenger messenger;
    private final Configuration configuration;
    /**
     * Created together with the context, before run, so it already exists when any module
     * constructor reads it.
     */
    private final PreferencesStorage preferences = Storage.createPreferencesStorage();
    /**
     * One bus for the whole context; modules reach it through getEvents.
     */
    private final EventBus events = new EventBus();
    private final GlobalStateVM globalState = new GlobalStateVM();
    /**
     * Built on the same globalState as this context and before run, so register can add processors
     * to it.
     */
    private final Conductor conductor = new Conductor(globalState);
    /**
     * These module fields, down to signalModule, stay null until run assigns them.
     */
    private GroupsModule groupsModule;
    private AuthModule authModule;
    private UsersModule usersModule;
    private UpdatesModule updatesModule;
    private ApiModule apiModule;
    private FilesModule filesModule;
    private MessagesModule messagesModule;
    private NotificationsModule notificationsModule;
    private WorkspaceModule workspaceModule;
    private BrandConfigModule brandConfigModule;
    private WalletModuleAndroid walletModule;
    private ProjectModule projectModule;
    private WorkgroupModule workgroupModule;
    private FormModule formModule;
    private SurveyModule surveyModule;
    private ShowcaseModule showcaseModule;
    private FinanceModule financeModule;
    private ShopModule shopModule;
    private WebModule webModule;
    private NetworkModule networkModule;
    private MeetingModule meetingModule;
    private ExamModule examModule;
    private EducationModule educationModule;
    private OrganModule organModule;
    private MailboxModule mailboxModule;
    private ForumModule forumModule;
    private SignalModule signalModule;
    /**
     * Created with the context, unlike the other modules, and never registered, so it receives
     * neither conductor changes nor onUpdate dispatch.
     */
    private final CallsModule callsModule = new CallsModule();
    /**
     * Filled by register in the order used in run; onUpdate visits the modules in that order.
     */
    private final List<ProcessorModule<?>> processorModules = new ArrayList<>();

    /**
     * Only stores the two arguments; no module exists and nothing is started until run.
     */
    public ModuleContext(Messenger messenger, Configuration configuration) {
        this.messenger = messenger;
        this.configuration = configuration;
    }

    /**
     * A second call would build a new set of modules and add each sub-system module to
     * processorModules again.
     */
    public void run() {
        // Auth, users, updates, groups, files, messages and notifications are built first and
        // never registered. Each constructor gets this context while the fields assigned after it
        // are still null.
        authModule = new AuthModule(this);
        usersModule = new UsersModule(this);
        updatesModule = new UpdatesModule(this);
        groupsModule = new GroupsModule(this);
        filesModule = new FilesModule(this);
        messagesModule = new MessagesModule(this);
        notificationsModule = new NotificationsModule(this);
        // The workspace module takes no context and is started at once with the Android
        // application context.
        workspaceModule = new WorkspaceModule();
        workspaceModule.run(AndroidContext.getContext());
        // Each register call adds the module to processorModules and to the conductor and returns
        // the same object, so the field keeps the module's own type.
        brandConfigModule = register(new BrandConfigModule(this));
        walletModule = register(new WalletModuleAndroid(this));
        projectModule = register(new ProjectModule(this));
        workgroupModule = register(new WorkgroupModule(this));
        formModule = register(new FormModule(this));
        surveyModule = register(new SurveyModule(this));
        showcaseModule = register(new ShowcaseModule(this));
        financeModule = register(new FinanceModule(this));
        shopModule = register(new ShopModule(this));
        webModule = register(new WebModule(this));
        networkModule = register(new NetworkModule(this));
        meetingModule = register(new MeetingModule(this));
        examModule = register(new ExamModule(this));
        educationModule = register(new EducationModule(this));
        organModule = register(new OrganModule(this));
        mailboxModule = register(new MailboxModule(this));
        forumModule = register(new ForumModule(this));
        signalModule = register(new SignalModule(this));
        // Last: it connects, and the connection reaches the other modules.
        apiModule = new ApiModule(this);
        apiModule.getActorApi().start();
        // Only a logged-in session runs the messages module and starts the phone book provider.
        // Without a login, messagesModule is still built, but its run is not called here.
        if (authModule.isLoggedIn()) {
            messagesModule.run();
            configuration.getPhoneBookProvider().start();
        }
    }

    /**
     * Hands an update from the server on to the modules that handle it.
     */
    public void onUpdate(Update update) {
        // Groups and messages always receive the update, whatever its kind; registered modules
        // receive it only when isSupportedUpdate is true. Before run, groupsModule is null and
        // this throws NullPointerException.
        groupsModule.onUpdate(update);
        messagesModule.onUpdate(update);
        // Each registered module is checked on its own, so one update can reach several modules,
        // in registration order.
        for (ProcessorModule<?> module : processorModules) {
            if (module.isSupportedUpdate(update)) {
                module.handleUpdate(update);
            }
        }
    }

    /**
     * A sub-system module: the conductor hands it the changes of the conversations, and onUpdate
     * the updates that it supports.
     */
    private <T extends ProcessorModule<?>> T register(T module) {
        // The list and the conductor both get the same object. The generic return lets run store
        // it in a field of the module's class; for example, register(new FormModule(this)) returns
        // a FormModule.
        processorModules.add(module);
        conductor.addProcessor(module);
        return module;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public PreferencesStorage getPreferences() {
        return preferences;
    }

    public EventBus getEvents() {
        return events;
    }

    public GlobalStateVM getGlobalState() {
        return globalState;
    }

    /**
     * Like most module getters here, this returns null before run has created the module.
     */
    public AuthModule getAuthModule() {
        return authModule;
    }

    public UsersModule getUsersModule() {
        return usersModule;
    }

    public Conductor getConductor() {
        return conductor;
    }

    public GroupsModule getGroupsModule() {
        return groupsModule;
    }

    public UpdatesModule getUpdatesModule() {
        return updatesModule;
    }

    public ApiModule getApiModule() {
        return apiModule;
    }

    public MessagesModule getMessagesModule() {
        return messagesModule;
    }

    /**
     * Unlike the other getters, this dereferences apiModule, so it throws NullPointerException
     * until run has created the API module.
     */
    public ActorApi getActorApi() {
        return apiModule.getActorApi();
    }

    public NotificationsModule getNotificationsModule() {
        return notificationsModule;
    }

    public FilesModule getFilesModule() {
        return filesModule;
    }

    public WorkspaceModule getWorkspaceModule() {
        return workspaceModule;
    }

    public BrandConfigModule getBrandConfigModule() {
        return brandConfigModule;
    }

    public WalletModuleAndroid getWalletModule() {
        return walletModule;
    }

    public ProjectModule getProjectModule() {
        return projectModule;
    }

    public WorkgroupModule getWorkgroupModule() {
        return workgroupModule;
    }

    public FormModule getFormModule() {
        return formModule;
    }

    public MeetingModule getMeetingModule() {
        return meetingModule;
    }

    public SurveyModule getSurveyModule() {
        return surveyModule;
    }

    public ShowcaseModule getShowcaseModule() {
        return showcaseModule;
    }

    public FinanceModule getFinanceModule() {
        return financeModule;
    }

    public ShopModule getShopModule() {
        return shopModule;
    }

    public WebModule getWebModule() {
        return webModule;
    }

    public NetworkModule getNetworkModule() {
        return networkModule;
    }

    public ExamModule getExamModule() {
        return examModule;
    }

    public EducationModule getEducationModule() {
        return educationModule;
    }

    public OrganModule getOrganModule() {
        return organModule;
    }

    public MailboxModule getMailboxModule() {
        return mailboxModule;
    }

    public ForumModule getForumModule() {
        return forumModule;
    }

    public SignalModule getSignalModule() {
        return signalModule;
    }

    /**
     * Available from construction, since callsModule is created with the context rather than in
     * run.
     */
    public CallsModule getCallsModule() {
        return callsModule;
    }
}
