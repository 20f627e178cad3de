/*
 * Runs the SDK flows and passes their results on to the game. One eagerly created instance holds
 * the Application, the platform plugin, the last login time and a copy-on-write listener list.
 * init does one-time setup in the main process: config, native key, channel info, lifecycle
 * callbacks, monitor, debug UI, plugin and optional Stetho. The flow methods (initProtocol,
 * startInit, login, upRole, pay, logout, exit) check state, then show a dialog or call the plugin
 * on the main thread. Each public notify*End method logs, reports to the debug UI and calls every
 * listener on the main thread.
 */
package com.welvolor.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;

import com.brplug.brgame.BRNative;
import com.welvolor.android.R;
import com.welvolor.android.bean.BRSdkPay;
import com.welvolor.android.bean.BRSdkRole;
import com.welvolor.android.bean.BRSdkState;
import com.welvolor.android.bean.BRSdkUser;
import com.welvolor.android.data.SdkConstants;
import com.welvolor.android.event.BREventListener;
import com.welvolor.android.event.BRValueListener;
import com.welvolor.android.platform.BRSdkChannel;
import com.welvolor.android.platform.PlatformPlugin;
import com.welvolor.android.ui.BRUIDebug;
import com.welvolor.android.ui.BRUILauncher;
import com.welvolor.android.ui.BRUIPermission;
import com.welvolor.android.ui.BRUIService;
import com.welvolor.android.ui.RoleDialog;
import com.welvolor.android.ui.DismissDialog;
import com.welvolor.android.ui.DialogManager;
import com.welvolor.android.ui.MessageBox;
import com.welvolor.android.ui.InitDialog;
import com.welvolor.android.ui.LogoutDialog;
import com.welvolor.android.ui.PayTask;
import com.welvolor.android.ui.LaunchHelper;
import com.welvolor.android.utils.AppMonitor;
import com.welvolor.android.utils.BRJson;
import com.welvolor.android.utils.BRLogger;
import com.welvolor.android.utils.BRShared;
import com.welvolor.android.utils.BRUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class SdkCore {

    /**
     * Interactive logout/login interval second
     */
    private static final long LOGIN_INTERVAL = 5L;

    /**
     * Null until init succeeds in the main process; a non-null value makes later init calls return
     * early.
     */
    private Application application;
    /**
     * Assigned at the end of init by createPlugin, so getPlugin returns null before init has run.
     */
    private PlatformPlugin plugin;
    /**
     * Epoch seconds of the last login sent to the plugin outside the active-UI path; the starting
     * value 0 lets the first login pass the interval check.
     */
    private long lastLoginTime = 0L;
    /**
     * Created eagerly when the class loads; init, not the constructor, does the setup.
     */
    private static SdkCore instance = new SdkCore();

    /**
     * Copy-on-write, so the notify loops on the main thread iterate a snapshot while listeners are
     * added or removed from other threads.
     */
    private final List<BREventListener> listeners = new CopyOnWriteArrayList<>();

    public static SdkCore getInstance() {
        return instance;
    }

    ///////////////////////////////////////////
    private SdkCore() {

    }

    static void init(Application application) {

        // Repeated initialization
        if (BRUtils.isNotEmpty(getInstance().application)) {
            // The field is assigned before the remaining setup steps, so even if a later step
            // throws, later calls still stop here.
            BRLogger.d("Repeat initialization");
            return;
        }

        // Reflect in the application
        if (BRUtils.isEmpty(application)) {
            // A null argument falls back to BRUtils.getApplication; if that is empty too, init
            // stops with nothing set.
            application = BRUtils.getApplication();
            if (BRUtils.isEmpty(application)) {
                BRLogger.d("Failed to reflect Context");
                return;
            }
        }

        // skip initialization in non-main process
        if (!BRUtils.isMainProcess(application)) {
            // This returns before the field is assigned, so in a non-main process it stays null
            // and every getApplication call tries init again and returns null.
            BRLogger.d("Disable non-main process initialization");
            return;
        }

        // assign Application
        getInstance().application = application;

        // reset sdk data
        SdkConfig.getInstance().reset();

        // assign sign config
        SdkConfig.getInstance().loadSignConfig(BRUtils.readAssetsString(SdkConstants.SIGN_CONFIG_FILE));

        // BRGame Native
        BRNative.set(SdkConfig.getNativeKey(""));
        // Channel info is set here from the application and set again further down from the
        // CHANNEL_FILE asset, in that order.
        SdkConfig.getInstance().setChannelInfo(BRUtils.getChannelInfo(application));

        // assign config info
        SdkConfig.getInstance().loadConfig(BRUtils.readAssetsString(SdkConstants.CONFIG_FILE));

        // register Activity lifecycle callback
        application.registerActivityLifecycleCallbacks(ActivityCallbacks.getInstance());

        // print version
        BRLogger.d("v%s", SdkConstants.SDK_VERSION);

        // assign channel info
        SdkConfig.getInstance().setChannelInfo(BRUtils.readAssetsString(SdkConstants.CHANNEL_FILE));

        // init monitor
        AppMonitor.getInstance().init(application);

        // init platform debug
        BRUIDebug.init(application);

        // create platform plugin
        setPlugin(createPlugin());

        // init stetho
        initStetho(application);
    }

    private static void initStetho(Application application) {

        try {

            // When disabled, nothing is copied or loaded.
            if (!SdkConfig.isStethoEnabled()) {
                return;
            }

            // The dex is copied from assets into the app-private "brgame" directory. It is loaded
            // with the app class loader as parent, so the loaded classes can resolve OkHttp and
            // Android types.
            File dex_dir = application.getDir("brgame", Context.MODE_PRIVATE);
            File dex_file = new File(dex_dir, "brplug-stetho-core.dex");
            BRUtils.copyAsset(application, dex_file);

            // dex class loader
            DexClassLoader dex_class_loader = new DexClassLoader(
                    dex_file.getAbsolutePath(), null, null, application.getClassLoader()
            );

            // Stetho Class
            Class<?> stetho_class = dex_class_loader.loadClass(
                    "com.brplug.facebook.stetho.Stetho"
            );

            Method initWithDefaults = stetho_class.getMethod(
                    "initializeWithDefaults", Context.class
            );

            // The receiver is null because initializeWithDefaults is static.
            initWithDefaults.invoke(null, application);

            BRLogger.d("Load facebook stetho success");

            // Stetho Interceptor Class
            Class<?> stetho_interceptor_class = dex_class_loader.loadClass(
                    "com.brplug.facebook.stetho.okhttp3.StethoInterceptor"
            );

            OkHttpClient.Builder builder = BRUtils.getOkHttp().newBuilder();

            // newInstance needs a public no-argument constructor; the shared client is rebuilt
            // from the current one with the network interceptor added.
            builder.addNetworkInterceptor((Interceptor) stetho_interceptor_class.newInstance());

            BRUtils.setOkHttp(builder.build());

            BRLogger.d("Load facebook stetho interceptor success");

        } catch (Throwable throwable) {

            // Any failure, including a missing asset or class, is only logged; if Stetho
            // initialized but the interceptor step failed, the OkHttp client stays as it was.
            BRLogger.w(null, "Load facebook failed");

        }
    }

    // create platform plugin
    private static PlatformPlugin createPlugin() {

        // Candidates are tried in order: the configured class name first, then a derived one. For
        // example, com.welvolor.android.platform.BRSdkChannel becomes
        // com.welvolor.android.platform.BRSdkPlugin.
        String[] classes = {
                SdkConfig.getPluginClassName(),
                BRSdkChannel.class.getName().replaceAll("Channel$", "Plugin"),
        };

        // Any failure for a candidate moves on to the next one, including a null configured name
        // or a class that is not a PlatformPlugin, because the cast is inside the try.
        for (String className : classes) {

            try {

                Object obj = Class.forName(className).newInstance();

                BRLogger.d("Plugin: %s", className);

                return (PlatformPlugin) obj;

            } catch (Throwable ignore) {

            }
        }

        // Falls back to the base PlatformPlugin when no candidate could be created and cast.
        return new PlatformPlugin();
    }

    static void addListener(BREventListener listener) {
        // Duplicates are detected with equals, so a listener added twice is still called once per
        // event.
        if (!getInstance().listeners.contains(listener)) {
            getInstance().listeners.add(listener);
        }
    }

    static void removeListener(BREventListener listener) {
        getInstance().listeners.remove(listener);
    }

    public static void setPlugin(PlatformPlugin plugin) {
        getInstance().plugin = plugin;
    }

    public static Application getApplication() {
        if (BRUtils.isEmpty(getInstance().application)) {
            // Lazily runs the full onAppCreate path with a reflected Application; the result can
            // still be null if reflection fails or the process is not the main one.
            BRSdkApi.getInstance().onAppCreate(BRUtils.getApplication());
        }
        return getInstance().application;
    }

    public static PlatformPlugin getPlugin() {
        return getInstance().plugin;
    }

    ///////////////////////////////////////////////////////////////////////

    // run directly, or hand over to LaunchHelper while the launcher state is 0
    void runAfterLaunch(Runnable runnable) {
        // Because of the 100 ms delay, even the run-directly branch executes after the caller has
        // returned.
        BRUtils.postDelayed(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                if (BRUILauncher.getLaunchState(getApplication()) == 0) {
                    LaunchHelper.post(runnable);
                } else if (BRUtils.isNotEmpty(runnable)) {
                    runnable.run();
                }
            }
        }, 100);
    }

    ///////////////////////////////////////////////////////////////////////
    // onFloating
    public void setFloating(Activity activity, boolean isFloating) {
        // Only a change reaches the plugin. For example, isFloating true while
        // SdkConfig.isFloating() is already true takes the else branch and is only logged.
        if (isFloating != SdkConfig.isFloating()) {
            BRLogger.d("[onFloating] %s", String.valueOf(isFloating));
            SdkConfig.getInstance().setFloating(isFloating);
            BRUtils.mainThread(new BRUtils.Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    // activity may be null; the notify methods pass null here.
                    SdkCore.getPlugin().doFloating(activity, isFloating);
                }
            });
        } else {
            BRLogger.d("[onFloating] Repeat %s", String.valueOf(isFloating));
        }
    }


    ///////////////////////////////////////////////////////////////////////
    // 1. 用户协议流程 - 展示隐私协议  ##  这里需要游戏主动调用onProtocol
    void initProtocol() {

        // Lazily initializes if onAppCreate was never called.
        if (BRUtils.isEmpty(getApplication())) {
            init(BRUtils.getApplication());
        }

        runAfterLaunch(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {

                // Once the protocol has been agreed, listeners get a success result directly and
                // the plugin's protocol UI is skipped.
                if (!BRShared.getInstance().isProtocolAgreed()) {
                    SdkCore.getPlugin().showProtocol();
                } else {
                    notifyProtocolEnd(BRSdkState.success(""));
                }

            }
        });

    }

    public void notifyProtocolEnd(BRSdkState state) {
        BRLogger.d("[onProtocolEnd] (%s)", state.getCode());

        // The debug UI gets the event on the calling thread; listeners get it later on the main
        // thread, in registration order.
        BRUIDebug.getInstance().invokeEvent("onProtocolEnd", new Object[]{state});

        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {

                for (BREventListener l : listeners) {
                    l.onProtocolEnd(state);
                }

            }
        });

    }


    ///////////////////////////////////////////////////////////////////////
    // 2. 初始化流程 - 初始化，这里需要游戏主动调用onInit
    void startInit() {

        if (BRUtils.isEmpty(getApplication())) {
            init(BRUtils.getApplication());
        }

        runAfterLaunch(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {

                // appId/appKey非空检测
                if (BRUtils.isEmpty(SdkConfig.getAppId())
                        || BRUtils.isEmpty(SdkConfig.getAppKey())
                        ) {

                    // With an empty appId or appKey the init dialog never appears; the only button
                    // closes the app.
                    MessageBox.create(getApplication().getString(R.string.welvolor_params_empty))
                            .addButton(R.string.welvolor_close_text, box -> exitApp(box)).show();

                    return;
                }

                new InitDialog().showSafely();

            }

            private void exitApp(MessageBox box) {
                BRUtils.exitApp();
            }
        });
    }

    public void notifyInitEnd(BRSdkState state) {
        BRLogger.d("[onInitEnd] (%s)", state.getCode());

        BRUIDebug.getInstance().invokeEvent("onInitEnd", new Object[]{state});

        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {

                for (BREventListener l : listeners) {
                    l.onInitFinished(state);
                }

            }
        });

    }

    ///////////////////////////////////////////////////////////////////////
    // 3. 登录流程 - 用户登录
    void login(boolean firstLogin) {

        // close and clear all dialogs
        BRUIService.getInstance().dismissAll();
        // Every attempt, including each 500 ms retry below, first dismisses all SDK UI.
        BRUIService.getInstance().setVisible(false);

        // With no user yet, this retries every 500 ms with the same firstLogin and no limit on
        // attempts.
        if (BRUtils.isEmpty(SdkConfig.getUser())) {

            // user not ready yet, delay then login
            BRUtils.postDelayed(new BRUtils.Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    login(firstLogin);
                }
            }, 500);

            return;
        }

        // check interval time
        long now = System.currentTimeMillis() / 1000L;

        // Both values are whole seconds. Example: lastLoginTime = 100 and now = 103 gives 3 < 5,
        // so the user sees a toast; now = 105 gives 5, so the login goes ahead.
        if (now - lastLoginTime < LOGIN_INTERVAL) {
            BRUtils.shortToast(getApplication().getString(R.string.welvolor_login_repeat));
            return;
        }

        // do login
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {

                // The user is read again on the main thread, after the interval check has passed.
                boolean isActiveUIUser = SdkConfig.getUser().isActiveUI();

                if (isActiveUIUser) {
                    // show the dialog first, login after it is dismissed
                    new DismissDialog() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            super.onDismiss(dialog);

                            // The plugin login waits until the dialog closes; this path does not
                            // update lastLoginTime.
                            getPlugin().login(firstLogin);
                        }
                    }.show();
                } else {
                    // set last login time. @see lastLoginTime
                    lastLoginTime = now;

                    getPlugin().login(firstLogin);
                }
            }
        });
    }

    public void notifyLoginEnd(BRSdkState state, BRSdkUser user) {
        BRLogger.d("[onLoginEnd] (%s) %s", state.getCode(), BRJson.toJson(user));

        BRUIDebug.getInstance().invokeEvent("onLoginEnd", new Object[]{state, user});

        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {

                for (BREventListener l : listeners) {
                    l.onLoginFinished(state, user);
                }

                // update floating after successful login
                if (state.getCode() == BRSdkState.Code.success) {
                    // The floating state follows SdkConfig.isLogin and is set after all listeners
                    // have run.
                    setFloating(null, SdkConfig.isLogin());
                }

            }
        });

        // Continue payment
        if (state.isSuccess()) {
            // This runs on the calling thread, outside the posted worker, so the payment resume
            // can start before listeners receive the login result.
            new PayTask(null).resume();
        }

    }


    ///////////////////////////////////////////////////////////////////////
    // 4. 角色上传 - 用户角色信息（创建、升级）
    void upRole(BRSdkRole role) {

        if (!SdkConfig.isLogin()) {
            BRUtils.shortToast(getApplication().getString(R.string.welvolor_not_login));
            return;
        }

        // Roles with the create event are not cached; every other event is stored before the
        // dialog opens.
        if (role.getRoleEvent() != BRSdkRole.Event.create) {
            // cache role data
            DialogManager.getInstance().saveRole(role);
        }

        // show dialog
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                new RoleDialog(role).show();
            }
        });

    }

    public void notifyUpRoleEnd(BRSdkState state, BRSdkRole role) {
        BRLogger.d("[onUpRoleEnd] (%s) %s", state.getCode(), BRJson.toJson(role));

        // Only the state goes to the debug UI here; the role still reaches the listeners.
        BRUIDebug.getInstance().invokeEvent("onUpRoleEnd", new Object[]{state});

        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {

                for (BREventListener l : listeners) {
                    l.onUpRoleFinished(state, role);
                }

            }
        });
    }


    ///////////////////////////////////////////////////////////////////////
    // 5. 订单流程 - 充值
    void pay(BRSdkPay pay) {

        // Without a login the payment is refused with a toast, and notifyPayEnd is not called on
        // this path.
        if (!SdkConfig.isLogin()) {
            BRUtils.shortToast(getApplication().getString(R.string.welvolor_not_login));
            return;
        }

        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // A new payment starts on the main thread; notifyLoginEnd later calls resume on a
                // PayTask built with null.
                new PayTask(pay).start();
            }
        });

    }

    public void notifyPayEnd(BRSdkState state, BRSdkPay pay) {
        BRLogger.d("[onPayEnd] (%s) %s", state.getCode(), BRJson.toJson(pay));

        BRUIDebug.getInstance().invokeEvent("onPayEnd", new Object[]{state, pay});

        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {

                for (BREventListener l : listeners) {
                    l.onPayFinished(state, pay);
                }

            }
        });

    }


    ///////////////////////////////////////////////////////////////////////
    // 6. 注销登录
    void logout() {
        // close and clear all dialogs
        DialogManager.getInstance().clear();

        // DialogManager is cleared before the logout dialog is posted to the main thread.
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                new LogoutDialog().show();
            }
        });
    }

    public void notifyLogoutEnd(BRSdkState state) {
        BRLogger.d("[onLogoutEnd] (%s)", state.getCode());

        BRUIDebug.getInstance().invokeEvent("onLogoutEnd", new Object[]{state});

        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {

                for (BREventListener l : listeners) {
                    l.onLogoutFinished(state);
                }

                // Post after successful logout
                if (state.getCode() == BRSdkState.Code.success) {
                    // Listeners run before clearLogin, so during onLogoutFinished SdkConfig still
                    // holds the earlier login state; the floating update afterwards uses the
                    // cleared state.
                    SdkConfig.getInstance().clearLogin();

                    setFloating(null, SdkConfig.isLogin());
                }
            }
        });
    }


    ///////////////////////////////////////////////////////////////////////
    // 7. 退出游戏
    void exit() {
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                SdkCore.getPlugin().exit();
            }
        });
    }

    public void notifyExitEnd(BRSdkState state) {
        BRLogger.d("[onExitEnd] (%s)", state.getCode());

        BRUIDebug.getInstance().invokeEvent("onExitEnd", new Object[]{state});

        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {

                // The try wraps the whole loop, so a throwing listener stops the remaining
                // listeners but exitApp still runs on success.
                try {
                    for (BREventListener l : listeners) {
                        l.onExitFinished(state);
                    }
                } catch (Throwable ignored) {

                }

                // Post after successful exit
                if (state.getCode() == BRSdkState.Code.success) {
                    BRUtils.exitApp();
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////

    public void requestPermission(BRUIPermission.Permission[] permissions, BRValueListener<BRUIPermission.Permission[]> listener, boolean showDialog) {

        // Sets SdkCore up before the request if onAppCreate was never called.
        if (BRUtils.isEmpty(getApplication())) {
            init(BRUtils.getApplication());
        }

        BRUIPermission.request(permissions, listener, showDialog);
    }

    ////////////////////////
    SdkConfig getSdkConfig() {
        return SdkConfig.getInstance();
    }

    void onConfiguration(Configuration newConfig) {
        // Passed through unchanged to ActivityCallbacks.
        ActivityCallbacks.getInstance().onConfiguration(newConfig);
    }
}
