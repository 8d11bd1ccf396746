// Stand-in for the PayPalm secure-keyboard SDK (cn.pp), a vendor jar that no registry serves:
// the error of a keyboard that cannot be shown.
package cn.pp.custom;

public class PwdKeyboardException extends Exception {

    public PwdKeyboardException(String message) {
        super(message);
    }
}
