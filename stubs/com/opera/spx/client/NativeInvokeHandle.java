package com.opera.spx.client;

/**
 * Stand-in for the embedding client's class, which is the client app's part and not this
 * library's: SpxActivity hands it each lifecycle step by name, and this prints the call it got.
 */
public class NativeInvokeHandle {
    public void onStart() {
        System.out.println("client: onStart");
    }

    public void onRestart() {
        System.out.println("client: onRestart");
    }

    public void onResume() {
        System.out.println("client: onResume");
    }

    public void onPause() {
        System.out.println("client: onPause");
    }

    public void onStop() {
        System.out.println("client: onStop");
    }

    public void onDestroy() {
        System.out.println("client: onDestroy");
    }
}
