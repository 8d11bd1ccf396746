// Stand-in for the PayPalm secure-keyboard SDK (cn.pp), a vendor jar that no registry serves:
// what the keyboard tells its user.
package cn.pp.pwdkeyboard;

public interface IPwdKeyboard {

    void onShow();

    void onPwdChange(int desPwdLen, int totalPwdLen);

    /** result 1: confirmed with the pin; anything else: cancelled. */
    void onDismiss(String pin, int pinLen, int result);
}
