/*
 * Stand-in for the Facebook SDK view LoginButton, written for this project from its callers. A
 * plain Button labelled "Facebook"; a click logs in the one stand-in account (StandInAccount) at
 * once, without a login screen: its token becomes the current AccessToken, and a LoginResult with
 * it goes to the registered FacebookCallback.onSuccess, posted to the main thread.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.StandInAccount;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {

    private List<String> mReadPermissions;
    private Fragment mFragment;
    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setText("Facebook");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    /** Replaces the permissions asked for before. */
    public void setReadPermissions(String... permissions) {
        mReadPermissions = Arrays.asList(permissions);
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    private void logIn() {
        final AccessToken accessToken = new AccessToken(StandInAccount.TOKEN, StandInAccount.ID);
        AccessToken.setCurrentAccessToken(accessToken);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }
}
