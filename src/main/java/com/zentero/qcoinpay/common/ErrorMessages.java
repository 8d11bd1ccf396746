/*
 * Maps each key of the Q-coin module to the fixed Chinese text it shows or matches, so callers
 * look texts up by key instead of repeating strings. The enum constants hold the texts themselves,
 * and getMessage is the only way out of the class to read one. Keys are unique, but texts need not
 * be: set_mobile_pwd_fail and set_mobile_pwd_fail_toast carry the same words.
 */
package com.zentero.qcoinpay.common;

/**
 * The Q-coin module's texts: each key carries its one text. The message_tag_* keys are the words
 * by which PayUtils.SmsFilter recognises a verification SMS.
 */
public final class ErrorMessages {

    /**
     * The constant names are lower case so that they read like resource keys. Adding a text means
     * adding one constant with its string here; no other table needs to change.
     */
    public enum ErrorMessageKey {
        bind_mobile_success("手机绑定成功"),
        cancel("取消"),
        confirm("确定"),
        dialog_exit("确定要退出支付吗？"),
        dialog_vertify_failed("验证失败，请重试"),
        empty_set_identify("请输入短信验证码"),
        error_net_work("网络不可用，请检查网络设置"),
        error_nosupport("暂不支持该支付方式"),
        error_set_identify("短信验证码错误"),
        error_set_pwd_length("密码长度应为6-18位"),
        error_set_pwd_pwddif("两次输入的密码不一致"),
        error_set_pwd_same_username("密码不能与帐号相同"),
        error_set_pwd_samepwd("新密码不能与旧密码相同"),
        error_set_pwd_two_format("密码须由字母、数字和符号中的两种组成"),
        force_logout("登录已失效，请重新登录"),
        input_legal_pwd("请输入正确的支付密码"),
        invalid_user("用户无效，请重新登录"),
        message_tag_1("验证码"),
        message_tag_2("支付"),
        message_tag_3("校验码"),
        message_tag_4("手机"),
        message_tag_5("密码"),
        message_tag_6("动态码"),
        message_tag_7("短信码"),
        msg_setpwd_failed("支付密码设置失败"),
        msg_setpwd_success("支付密码设置成功"),
        net_ex("网络异常，请稍后重试"),
        net_io("网络连接失败，请稍后重试"),
        net_nullpointer("请求数据错误，请稍后重试"),
        net_timeout("网络超时，请稍后重试"),
        pay_fail("支付失败"),
        process_loading("正在处理..."),
        request_setpwd_fail("设置密码请求失败，请稍后重试"),
        request_sms_failed("获取验证码失败，请稍后重试"),
        request_sms_success("验证码已发送，请注意查收"),
        reset_mobile_pwd_fail_toast("手机支付密码重置失败"),
        reset_mobile_pwd_succ_toast("手机支付密码重置成功"),
        set_mobile_pwd_fail("手机支付密码设置失败"),
        set_mobile_pwd_fail_toast("手机支付密码设置失败"),
        set_mobile_pwd_succ_toast("手机支付密码设置成功"),
        set_mobile_pwd_unknown_toast("手机支付密码设置结果未知"),
        sms_auto_input("已为您自动填写验证码"),
        user_cancel_loading("已取消"),
        user_exit("用户退出");

        /**
         * Set once by the constructor and never changed, so a key's text stays the same for the
         * life of the process.
         */
        private final String text;

        ErrorMessageKey(String text) {
            this.text = text;
        }
    }

    private ErrorMessages() {
    }

    /**
     * Returns the key's stored text directly. A null key throws NullPointerException because it
     * reads a field of the key; there is no fallback text.
     */
    public static String getMessage(ErrorMessageKey key) {
        return key.text;
    }
}
