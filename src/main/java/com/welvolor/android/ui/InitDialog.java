/*
 * Drives SDK start-up. Showing the dialog resets the config, then requests the device OAID and
 * posts the init request. A successful response is stored and the debug overlay attached, and
 * checks run before the plugin gets the SDK state. The checks are an OAID warning in debug mode, a
 * count of launcher activities, and in some debug cases a scan for bundled ad SDK classes. A
 * failed check shows a MessageBox whose only button exits the app, and a request failure shows one
 * that restarts init through BRSdkApi.onInit. Unless SMS codes are disabled, a second request
 * loads that config before success is reported.
 */
package com.welvolor.android.ui;

import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.brplug.oaid.BROAIDListener;
import com.welvolor.android.R;
import com.welvolor.android.bean.BRSdkState;
import com.welvolor.android.core.BRSdkApi;
import com.welvolor.android.core.SdkConfig;
import com.welvolor.android.core.SdkCore;
import com.welvolor.android.data.AreaCode;
import com.welvolor.android.data.InitResponse;
import com.welvolor.android.data.SdkConstants;
import com.welvolor.android.event.BRHttpListener;
import com.welvolor.android.event.BRValueListener;
import com.welvolor.android.platform.PlatformPlugin;
import com.welvolor.android.utils.BRLogger;
import com.welvolor.android.utils.BRUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitDialog extends BaseInitDialog {
    /**
     * Each entry maps a display label to a class name with its package prefix in brackets. For
     * "[a.b].c.D", filterInstalledPlugins loads a.b.c.D and reports a.b.
     */
    final Map<String, String> PLUGIN_MAP = new HashMap<String, String>() {
        {
            put("巨量千川", "[com.bytedance.ads].convert.BDConvert");
            put("磁力智投", "[com.kwai.monitor].log.TurboAgent");
            put("百度营销", "[com.baidu.mobads].action.BaiduAction");
            put("超级汇川", "[com.gism.sdk].GismSDK");
            put("广点通", "[com.qq.gdt].action.GDTAction");
        }
    };

    public InitDialog() {
        super(null);
    }

    @Override
    public void showSafely() {
        super.showSafely();
        // The OAID request starts only after the dialog is shown. Init is posted from the callback
        // with whatever value arrives, including an empty one.
        BRUtils.requestOaid(SdkCore.getApplication(), new BROAIDListener() {
            @Override
            public void onOAIDResult(String vendor, String oaid) {
                BRLogger.d("[%s] %s", vendor, oaid);
                submitInit(oaid);
            }
        });
    }

    @Override
    public void show() {
        // The config is reset before the dialog appears, so a retried init starts from a reset
        // state.
        SdkConfig.getInstance().reset();
        super.show();
    }

    private void submitInit(String oaid) {
        BRLogger.d("OAID: %s", oaid);
        BRUtils.httpPost(SdkConfig.buildInitUrl(SdkConstants.ApiPaths.INIT), null, new BRHttpListener(this) {
            @Override
            protected void onFailure(Throwable e, String message) {
                super.onFailure(e, message);
                showError(e, message);
            }

            @Override
            protected void onSuccess(String s) throws Throwable {
                InitResponse init = checkSuccess(s);
                SdkConfig.getInstance().setInitResult(init.getInitResult());
                // attachDevtool reads isDebug from the init result, so it must run after
                // setInitResult above.
                BRUIDebug.getInstance().attachDevtool();
                boolean debug = SdkConfig.getInitResult().isDebug();
                // The warning appears only in debug mode with no OAID, ad checks on and ad SDKs
                // allowed. Its button then carries on with checkPlugins.
                if (debug && BRUtils.isEmpty(oaid)
                        && BRUtils.isAdCheckEnabled()
                        && BRUtils.isAdSdkAllowed()) {
                    showOaidFailure(init, debug);
                } else {
                    checkPlugins(init, debug);
                }
            }
        });
    }

    private void showOaidFailure(InitResponse init, boolean debug) {
        MessageBox.create("OAID获取失败，可能影响投流")
                .addButton(R.string.welvolor_exit_cancel, b -> proceedAfterOaid(init, debug, b))
                .showSafely();
    }

    private void proceedAfterOaid(InitResponse init, boolean debug, MessageBox b) {
        checkPlugins(init, debug);
    }

    private void checkPlugins(InitResponse init, boolean debug) {
        List<ResolveInfo> infos = BRUtils.queryLaunchActivities(getContext());
        // Zero or one launcher activity lets start-up go on. With two or more, an exit-only prompt
        // shows the count, for example 2.
        if (BRUtils.isEmpty(infos) || infos.size() <= 1) {
            if (!debug) {
                dispatchState(init);
                return;
            }
            // The scan runs only when ad checks are on but ad SDKs are not allowed. Finding any
            // listed class then blocks start-up with an exit-only prompt.
            if (BRUtils.isAdCheckEnabled()
                    && !BRUtils.isAdSdkAllowed()) {
                Map<String, String> installedPlugin = filterInstalledPlugins(PLUGIN_MAP);
                if (BRUtils.isEmpty(installedPlugin)) {
                    dispatchState(init);
                    return;
                }
                final StringBuilder builder = new StringBuilder("↓↓↓↓↓↓↓↓↓↓\n");
                for (String key : installedPlugin.keySet()) {
                    builder.append(key).append(": ")
                            .append(installedPlugin.get(key))
                            .append("\n");
                }
                // Each found entry becomes a "label: package" line, and the trailing newline is
                // removed before the text goes into the warning.
                String plugins = builder.deleteCharAt(builder.length() - 1).toString();
                MessageBox.create(getStringRes(R.string.welvolor_plugin_warning, plugins)).addButton(R.string.welvolor_exit_define, new BRValueListener<MessageBox>() {
                    @Override
                    public void onValue(MessageBox value) {
                        BRUtils.exitApp();
                    }
                }).showSafely();
                return;
            }
            // This is reached in debug mode when ad checks are off or ad SDKs are allowed.
            dispatchState(init);
        } else {
            MessageBox.create(getStringRes(R.string.welvolor_launch_overly, infos.size()))
                    .addButton(R.string.welvolor_exit_define, new BRValueListener<MessageBox>() {
                        @Override
                        public void onValue(MessageBox value) {
                            BRUtils.exitApp();
                        }
                    })
                    .showSafely();
        }
    }

    private void dispatchState(final InitResponse init) {
        // Outside the main channel, a restricted channel swaps in a PlatformPlugin built from the
        // channel id and key, so the state below goes to that new plugin.
        if (!TextUtils.equals(SdkConstants.MAIN_CHANNEL, SdkConfig.getChannelId())
                && SdkConfig.getInitResult().isChannelRestricted()) {
            BRLogger.d("The current channel is invalid(%s)", SdkConfig.getChannelId());
            SdkCore.setPlugin(new PlatformPlugin(SdkConfig.getChannelId(), SdkConfig.getChannelKey()));
        }
        // With SMS codes disabled, success is reported at once; otherwise it waits for the SMS
        // code config request.
        if (SdkConfig.isSmsCodeDisabled()) {
            BRSdkState state = BRSdkState.success(init.getData());
            SdkCore.getPlugin().onSdkState(state);
        } else {
            requestLanguage(init);
        }
    }

    private void requestLanguage(final InitResponse init) {
        BRUtils.httpPost(SdkConfig.buildApiUrl(SdkConstants.ApiPaths.SMS_CODE), null, new BRHttpListener(this) {
            @Override
            protected void onFailure(Throwable e, String message) {
                super.onFailure(e, message);
                showError(e, message);
                // Unlike an init failure, which only offers a retry, this failure also reports a
                // failure state to the plugin.
                SdkCore.getPlugin().onSdkState(BRSdkState.failure(message));
            }

            @Override
            protected void onSuccess(String s) throws Throwable {
                InitResponse langResp = checkSuccess(s);
                SdkConfig.getInstance().setSmsCodeConfig(langResp.getSmsCodeConfig());
                // The default area code is appended after the server's SMS config is stored.
                SdkConfig.getAreaCodes().add(AreaCode.getDefault());
                SdkCore.getPlugin().onSdkState(BRSdkState.success(init.getData()));
            }
        });
    }

    private void showError(Throwable e, String message) {
        MessageBox.create(message)
                .addButton(R.string.welvolor_retry_text, InitDialog::retryInit)
                .showSafely();
    }

    private static void retryInit(MessageBox b) {
        // A retry goes back through BRSdkApi.onInit instead of re-posting the request here.
        BRSdkApi.getInstance().onInit();
    }

    private Map<String, String> filterInstalledPlugins(Map<String, String> plugins) {
        Map<String, String> installed = new HashMap<>();
        for (String key : plugins.keySet()) {
            String className = plugins.get(key);
            try {
                // The regex character class strips '[', ']' and '|' to form the full class name. A
                // Class.forName failure means the class is not bundled, and it is skipped.
                Class.forName(BRUtils.fmtNull(className).replaceAll("[\\[|\\]]", ""));
                // The reported value is the text between the leading bracket and the first ']'.
                installed.put(key, className.substring(1, className.indexOf("]")));
            } catch (Throwable ignored) {
            }
        }
        return installed;
    }
}
