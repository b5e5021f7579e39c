/*
 * Starts the base activity through its library setup, then opens the page named by the intent's
 * "URL" extra, or a bundled index page under the app's data directory when there is none. Each
 * lifecycle callback first runs the superclass version and then forwards the event by reflection
 * to a no-argument method of the same name on a new NativeInvokeHandle instance.
 */
package com.opera.spx.lib;

import android.content.Intent;
import android.os.Bundle;

import com.opera.spx.OperaActivity;

import java.lang.reflect.Method;

public class SpxActivity extends OperaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreatelib(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");
        if (url == null || url.equals("")) {
            url = "file://localhost" + "/data/data/" + getApplicationContext().getPackageName() + "/opera/operaapp/index.html";
        }
        openUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
        invokeHandler("com.opera.spx.client.NativeInvokeHandle", "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        invokeHandler("com.opera.spx.client.NativeInvokeHandle", "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeHandler("com.opera.spx.client.NativeInvokeHandle", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        invokeHandler("com.opera.spx.client.NativeInvokeHandle", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        invokeHandler("com.opera.spx.client.NativeInvokeHandle", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        invokeHandler("com.opera.spx.client.NativeInvokeHandle", "onDestroy");
    }

    // Calls a no-argument method on a new instance of the named class, via reflection
    private static void invokeHandler(String clsName, String methodName) {
        try {
            Class<?> cls = Class.forName(clsName);
            Method method = cls.getMethod(methodName);
            // Each event gets a new instance, so nothing carries over between callbacks; any
            // failure, such as an absent class or method, is only printed and the lifecycle
            // continues.
            method.invoke(cls.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
