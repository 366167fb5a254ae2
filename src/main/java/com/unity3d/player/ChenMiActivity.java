package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.Map;

public class ChenMiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TapTapSdkOptions options = new TapTapSdkOptions("YOUR_CLIENT_ID", "YOUR_CLIENT_TOKEN", 0);
        options.setEnableLog(true);
        TapTapComplianceOptions complianceOptions = new TapTapComplianceOptions(true, true);
        // The SDK must be initialised before the login call below uses it.
        TapTapSdk.init(this, options, complianceOptions);
        TapTapLogin.loginWithScopes(this,  new String[]{"public_profile"}, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount tapTapAccount) {
                // Registered before startup so that results produced by startup reach this
                // callback.
                TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
                    @Override
                    public void onComplianceResult(int code, Map<String, ?> extra) {
                        // Only code 500 opens UnityPlayerActivity; 1000 and 9002 just close this
                        // screen, and any other code leaves it open.
                        switch (code) {
                            case 1000:
                                finish();
                                break;
                            case 500:
                                Intent intent = new Intent();
                                // Set by class name string, so a renamed UnityPlayerActivity only
                                // fails at run time.
                                intent.setClassName(ChenMiActivity.this, "com.unity3d.player.UnityPlayerActivity");//包名，对应的类名
                                ChenMiActivity.this.startActivity(intent);//启动另一个要打开的Activity
                                finish();
                                break;
                            case 9002:
                                finish();
                                break;
                        }
                    }
                });

                // The Android ID is passed to startup as the user identifier.
                String android_id = DeviceIdentifier.getAndroidID(ChenMiActivity.this);

                // TapTap 登录成功，调用防沉迷初始化接口
                if (TapTapLogin.getCurrentTapAccount() != null) {
                    TapTapCompliance.startup(ChenMiActivity.this, android_id);
                }
            }

            // A failed login changes nothing, so this activity stays open with no further step.
            @Override
            public void onFail(TapTapException e) {

            }

            @Override
            public void onCancel() {
                Log.d("game", "onCancel");
                // Cancelling login ends the whole process, not just this screen.
                System.exit(0);
                finish();
            }
        });

    }
}
