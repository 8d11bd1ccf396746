package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.view.View;

import java.util.Map;

/** The register screen (function 259): the title bar over the register-by-name form. */
public class RegisterMainLayout {

    /** A register form as the screen drives it. */
    public interface Operation {
        View getView();

        void resetForm();

        void focusNameInput();
    }

    /** Gets a registration's result: "http_error_code" and the server's JSON under "result". */
    public interface RegisterResultListener {
        void onRegisterResult(boolean removed, Map data);
    }

    /** What the form and the title bar ask of the screen. */
    public interface OperationListener {
        void onOperation(String flag, Object data, Object extra);

        void onRegister(String name, String password, String captcha, String captchaToken,
                RegisterResultListener listener);
    }
}
