/*
 * Builds and runs a bank-card entry form inside a payment widget, in two states. State 0 shows
 * only a card-number row. State 1 is entered by showBankCard and rebuilds the layout from the
 * card's required-field list: optional name and ID rows, a phone/password row, an expiry/CVV row
 * and an agreement row. Edit texts are registered by view id in editTexts, and that map drives
 * value reads, focus handling and validation against the validators map. The withdrawal password
 * is never read from its field; it comes from one of two secure keyboards and is kept in password.
 * setScreenMode must run before resetView or showBankCard, because it creates contentLayout.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.PPKeyboard;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.util.IdCardUtil;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.task.BindCardTask;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.res.PayViewFactory;
import com.yeepay.safekeyboard.SafekeyboardDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public final class PayCardDetailInputor  extends APayWidget  {
    public static final int
            cardBoxId		= PayViewId.PAY_CREDIT_CARD_BOX.ordinal(), 	// 银行卡容器 id
            cardNoId 		= PayViewId.PAY_CREDIT_CARD.ordinal(),   	// 银行卡号 id
            phoneId		= PayViewId.PAY_CREDIT_PHONE.ordinal(),     // 银行预留手机号 id
            verifyBoxId	= PayViewId.PAY_CREDIT_VERIFY_BOX.ordinal(),// 有效期/校验码容器 id
            expireId		= PayViewId.PAY_CREDIT_DATE.ordinal(), 		// 有效期 id
            cvvId			= PayViewId.PAY_CREDIT_VERIFY.ordinal(),		// 校验码 id
            imgBoxId		= PayViewId.PAY_CREDIT_IMG_BOX.ordinal(), 	// 图片容器 id
            fakePwdId      = PayViewId.PAY_CARD_DETAIL_FAKE_PWD.ordinal(), //假密码 id
            idCardId       = PayViewId.PAY_CARD_DETAIL_IDCARD.ordinal(), // 身份证 id
            nameId         = PayViewId.PAY_CARD_DETAIL_NAME.ordinal();  // 姓名 id
    /**
     * Field order used everywhere the form walks its inputs: validation reports the first failing
     * field in this order, and the IME-reset, focus and visibility checks iterate it too.
     */
    private static final int[] fieldIds = {cardNoId, nameId, idCardId, phoneId, fakePwdId, expireId, cvvId};
    /**
     * Maps the keys that appear in a card's required-field list to this form's view ids;
     * findFieldIndex uses it to turn the key after a matched field into a next-focus id.
     */
    private static HashMap<String,Integer> fieldIdMap = new HashMap<String,Integer>();
    static {
        fieldIdMap.put("card_no", cardNoId);
        fieldIdMap.put("accname", nameId);
        fieldIdMap.put("idno", idCardId);
        fieldIdMap.put("card_phone", phoneId);
        fieldIdMap.put("card_pwd", fakePwdId);
        fieldIdMap.put("card_expire", expireId);
        fieldIdMap.put("cvv2", cvvId);
    }
    /** 银行预留手机号正则 */
    public static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9][0-9]\\d{8}");

    /** 显示模式 */
    private int screenMode = 65281;

    /** 用户绑定的银行卡信息 */
    private BankCardInfo currentCard;

    /** 单元格内边距 */
    private int editPadding;

    /** 卡号行 */
    private View cardNoRow;

    /** 姓名行 */
    private View nameRow;

    /** 身份证行 */
    private View idRow;

    /** 输入控件字典 */
    private SparseArray editTexts;

    /** 布局容器 */
    private LinearLayout contentLayout;

    /** 布局动画控制器 */
    private LayoutAnimationController layoutAnimation;

    /** 银行卡信息布局的Listener */
    private LimitSetListener stepListener;

    /** 该组件的目前状态 */
    private int state = 0;

    /**
     * 最后被选中的控件 id
     */
    private int lastFocusId = 0x00;

    /** 异步验证银行卡的任务 */
    private AsyncTask bindTask = null;

    /** PP 密码键盘 */
    private PPKeyboard payKeyboard;

    /** 输入过程 Listener */
    private LimitSetListener keyboardListener;

    /** 密码键盘输入结果 */
    private String password;

    /** 字段验证 */
    private final SparseArray validators = new SparseArray();

    /**
     * Created anew on each createAgreementRow call; null until the first agreement row is built,
     * which getAgreementFlag and resetAgreement both allow for.
     */
    private CustomCheckBox agreementCheckBox;
    /**
     * Receives the help-icon, close-icon and agreement-text clicks; each click handler checks it
     * for null, so it may stay unset.
     */
    private BindCardCallback bindCardCallback;


    /**
     * Validators and the edit-text map are ready before any row exists; editPadding starts at 5 dp
     * and setScreenMode may raise it before rows are created.
     */
    public PayCardDetailInputor(Context context) {
        super(context);
        initValidators();
        editTexts = new SparseArray();
        editPadding = DimenUtil.dip2px(getContext(), 5f);

        // 布局动画.
        AnimationSet as = new AnimationSet(true);
        // One fade from transparent to opaque over 150 ms, applied to each child as contentLayout
        // lays out its rows.
        as.setDuration(150L);
        as.addAnimation(new AlphaAnimation(0f, 1f));
        layoutAnimation = new LayoutAnimationController(as);
    }
    /**
     * Guarded by the size check, so calling it again does not append a second set of validators.
     * Each validator returns null when the value passes and a message string otherwise.
     */
    private final void initValidators() {
        if (validators.size() > 0)
            return;

        // 卡号验证
        validators.append(cardNoId, new FieldValidator(){
            public String validate(String val) {
                String error = null;
                // A value of only spaces counts as empty; otherwise spaces are stripped before the
                // Luhn check, so a formatted number still passes.
                if (TextUtils.isEmpty(val) || TextUtils.isEmpty(val.trim()))
                    error = "\u94f6\u884c\u5361\u53f7\u4e0d\u80fd\u4e3a\u7a7a";
                else if (!isValidCardNo(val.replaceAll(" ", "")))
                    error = "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u94f6\u884c\u5361\u53f7";
                return error;
            }
        });

        // 持卡人姓名
        validators.append(nameId, new FieldValidator(){
            public String validate(String val) {
                String error = null;
                // Checks run in order, so a name with a Latin letter reports the character error
                // before any length error; the 2 to 15 length check applies only to all-Chinese
                // names.
                if (TextUtils.isEmpty(val))
                    error = "\u6301\u5361\u4eba\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a";
                else if(!isChineseName(val))
                    error = "\u6301\u5361\u4eba\u59d3\u540d\u53ea\u80fd\u4e3a\u5168\u4e2d\u6587";
                else if(val.length() < 2 || val.length() > 15)
                    error = "\u6301\u5361\u4eba\u59d3\u540d\u53ea\u652f\u63012~15\u4e2a\u6c49\u5b57";
                return error;
            }
        });

        // 身份证验证
        validators.append(idCardId, new FieldValidator(){
            public String validate(String val) {
                String error = null;
                // Spaces are removed before IdCardUtil sees the value; getFieldValue has already
                // upper-cased it, so a trailing x arrives as X.
                if (TextUtils.isEmpty(val) || TextUtils.isEmpty(val.trim()))
                    error = "\u8eab\u4efd\u8bc1\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a";
                else if (!IdCardUtil.isValid(val.replaceAll(" ", "")))
                    error = "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1\u53f7\u7801";
                return error;
            }
        });

        // 手机号
        validators.append(phoneId, new FieldValidator(){
            public String validate(String val) {
                String error = null;
                // The value is trimmed before matching; the pattern accepts exactly 11 digits: 1,
                // then 3 to 9, then nine more digits.
                if (TextUtils.isEmpty(val))
                    error = "\u94f6\u884c\u9884\u7559\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a";
                else if (!PHONE_PATTERN.matcher(val.trim()).matches())
                    error = "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7";
                return error;
            }
        });

        // 取款密码
        validators.append(fakePwdId, new FieldValidator(){
            public String validate(String val) {
                String error = null;
                // The value checked here is the stored password from getFieldValue, not the masked
                // text, so a mask with no password behind it still fails.
                if (TextUtils.isEmpty(val))
                    error = "\u53d6\u6b3e\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a";
                return error;
            }
        });

        // 有效期
        validators.append(expireId, new FieldValidator(){
            public String validate(String val) {
                String error = null;
                // Non-empty values go to validateExpire, which expects four MMYY digits.
                if (TextUtils.isEmpty(val))
                    error = "\u4fe1\u7528\u5361\u6709\u6548\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a";
                else
                    error = validateExpire(val);
                return error;
            }
        });

        // 持卡人验证码
        validators.append(cvvId, new FieldValidator(){
            public String validate(String val) {
                String error = null;
                // Non-empty values go to validateCvv, which accepts exactly three characters.
                if (TextUtils.isEmpty(val))
                    error = "\u6821\u9a8c\u7801\u4e0d\u80fd\u4e3a\u7a7a";
                else
                    error = validateCvv(val);
                return error;
            }
        });
    }
    /**
     * Null until getCardNoView has run once, which resetView does.
     */
    public EditText getCardNoEdit() {
        return cardNoEdit;
    }
    /**
     * Drops every child, including a previous contentLayout, so any rows shown before must be
     * rebuilt with resetView or showBankCard afterwards.
     */
    @Override
    public void setScreenMode(int sm) {
        removeAllViews();

        screenMode = sm;
        // Only mode 65282 changes the padding, to 12 dp; any other mode keeps the current value.
        // Edits built before this call keep their old padding.
        if (screenMode == 65282)
            editPadding = DimenUtil.dip2px(getContext(), 12f);

        // contentLayout is the only child; all rows are added to it rather than to this widget.
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 初始化原始状态
     */
    public void resetView() {
        // 初始化 卡号 输入行.
        contentLayout.removeAllViews();
        // The animation is re-applied on each rebuild so the new rows fade in.
        contentLayout.setLayoutAnimation(layoutAnimation);

        // The cached card row is reused; getCardNoView detaches it from any previous parent first.
        contentLayout.addView(getCardNoView(), createParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DimenUtil.dip2px(getContext(), 45f), false));

        // Clearing the card makes getFieldValue read the card number from the edit text again and
        // sends the next showBankCard down its full rebuild path.
        this.currentCard = null;

        // 调准焦点
        focusField(cardNoId);

        // 设置顺序.
        this.setFocusChain(cardNoId);

        // 键盘上的键名设置为完成, 不使用全屏输入.
        cardNoEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

        // State 0 is what getBankCardInfo requires before it builds a card from the typed number.
        state = 0;
    }

    /**
     * 绑定成功之后进入此状态
     *
     * @param bankCard 绑定成功之后返回的银行卡信息，包含哪些字段是显示给用户输入的
     *
     */
    public void showBankCard(BankCardInfo bankCard) {
        // A null card leaves the current layout and state untouched.
        if (bankCard == null)
            return;

        // An empty previous number means no card is shown yet, and that forces a full rebuild
        // below.
        String preCardId = "";
        if (this.currentCard != null)
            preCardId = this.currentCard.getCardNo();

        int vw = LinearLayout.LayoutParams.MATCH_PARENT;
        int vh = DimenUtil.dip2px(getContext(), 45f);

        //同一张卡不重新刷新页面
        if(TextUtils.isEmpty(preCardId)
                || !preCardId.equals(bankCard.getCardNo())
                || this.state != 1)
        {
            // Rebuild path: taken when no card was shown, the card number differs, or the form is
            // not in state 1. The new card is stored before its error message is checked.
            this.currentCard = bankCard;
            PayLog.log(logTag, "@PayCardEditor: ", this.currentCard.toString());
            contentLayout.removeAllViews();
        }
        else
        {
            // Same card already shown in state 1: the rows are kept and only the CVV and password
            // are wiped, so the name, ID and phone the user typed survive.
            PayLog.log(logTag, "@PayCardEditor: ", this.currentCard.toString());
            //清空校验码和取款密码
            setValue(cvvId, "");
            setValue(fakePwdId, "");
            return;
        }

        //有error_msg表示这张卡有异常
        if(!TextUtils.isEmpty(bankCard.getErrorMsg()))
        {
            // The layout was already emptied above, so a card with an error message leaves the
            // form blank with no current card, and state is not updated.
            this.currentCard = null;
            return;
        }
        // The phone, password, expiry and CVV rows are created fresh on each rebuild, while the
        // name and ID rows come from cache.
        contentLayout.setLayoutAnimation(this.layoutAnimation);

        // firstFieldId is the first visible field and gets the initial focus. lastFieldId is the last visible text
        // field and gets the Done action. 0 means none yet, so each later row sets firstFieldId only when no
        // earlier row has done so.
        int firstFieldId = 0x00, lastFieldId = 0x00;
        // 持卡人姓名
        int[] r = findFieldIndex(bankCard.getRequiredFields(), "accname");
        // r[0] is 1 when the key is present and r[1] is the view id named right after it, used as
        // the next focus; for example a list with accname followed by idno gives r = {1,
        // idCardId}.
        if (r[0] == 1) {// 显示姓名输入.
            contentLayout.addView(this.getNameView(r[1]), createParams(vw, vh, false));
            firstFieldId = nameId;
            lastFieldId = nameId;
        }

        // 身份证
        r = findFieldIndex(bankCard.getRequiredFields(), "idno");
        if (r[0] == 1) {// 显示身份证输入.
            contentLayout.addView(this.getIdView(r[1]), createParams(vw, vh, false));
            if (firstFieldId == 0x00) // 如果没有姓名输入，则默认定位在身份证上
                firstFieldId = idCardId;
            lastFieldId = idCardId;
        }

        // 手机号
        boolean showPhone = false;
        boolean showPwd = false;
        boolean showMore = false;
        // Every lookup scans the same required-field list; a key that is absent yields {0, 0}.
        int[] phoneField = findFieldIndex(bankCard.getRequiredFields(), "card_phone");
        int[] pwdField = findFieldIndex(bankCard.getRequiredFields(), "card_pwd");
        int[] expireField = findFieldIndex(bankCard.getRequiredFields(), "card_expire");
        int[] cvvField = findFieldIndex(bankCard.getRequiredFields(), "cvv2");
        // showMore only controls the bottom padding of the phone row in mode 65282, so that row
        // and the expiry row share one border line.
        showMore = expireField[0] == 1 || cvvField[0] == 1;
        if (phoneField[0] == 1) {// 显示手机号
            showPhone = true;
            if (firstFieldId == 0x00)
                firstFieldId = phoneId;
            if (pwdField[0] == 1) { // 显示密码
                showPwd = true;
                contentLayout.addView(createPhoneRow(pwdField[1], showPhone, showPwd, showMore),
                        createParams(vw, vh, false));
                lastFieldId = fakePwdId;
            } else {
                // The password cell is still created but set to GONE. pwdField[1] is 0 when card_pwd is
                // absent, so nothing is set as its next focus.
                contentLayout.addView(createPhoneRow(pwdField[1], showPhone, showPwd, showMore),
                        createParams(vw, vh, false));
                lastFieldId = phoneId;
            }
        } else if (pwdField[0] == 1) {// 显示密码
            showPwd = true;
            contentLayout.addView(createPhoneRow(pwdField[1], showPhone, showPwd, showMore),
                    createParams(vw, vh, false));
            if (firstFieldId == 0x00) {
                firstFieldId = fakePwdId;
            }
            lastFieldId = fakePwdId;
        }

        // The expiry/CVV fields never become lastFieldId, so the Done action stays on the phone or password
        // field even when expiry or CVV fields are shown.
        if (expireField[0] == 1 || cvvField[0] == 1)
            contentLayout.addView(this.createExpireRow(expireField[0] == 1, cvvField[0] == 1), createParams(vw, -2, false));

        // 调准焦点
        lastFocusId = firstFieldId;
        // focusField works after a 200 ms delay and skips a field that is not shown at call time,
        // so a 0 id or a hidden field leaves focus where it is.
        this.focusField(firstFieldId);

        // 设置顺序.
        this.setFocusChain(lastFieldId);

        // Set after the rows are built; the early returns above leave state unchanged.
        state = 1;

        // Added last, so the agreement row always sits below every field row.
        contentLayout.addView(createAgreementRow());

    }

    /**
     * 判断是否使用yeepay引擎
     * */
    private boolean isYeepayQuickpay()
    {
        // The pay type must equal YEEPAY_QUICKPAY exactly; with no card it is false, and the
        // password field then shows no keyboard of its own.
        return  this.currentCard == null ? false : ("YEEPAY_QUICKPAY".equals(this.currentCard.getPayType()));
    }

    public int getState() {
        return this.state;
    }

    /**
     * 获取一个LayoutParams.
     *
     * @param vw			--	布局宽度.
     * @param vh			--	布局高度.
     * @param showDivider	--	是否底部显示分隔线.
     * @return				--	LayoutParams.
     */
    private LinearLayout.LayoutParams createParams(int vw, int vh, boolean showDivider) {
        // showDivider only adds a 10 dp bottom margin; the thin lines between cells come from the
        // gray container backgrounds instead.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(vw, vh);
        if (showDivider)
            lp.bottomMargin = DimenUtil.dip2px(getContext(), 10f);
        return lp;
    }

    /**
     * Passing null builds a new edit and registers it under id, replacing any earlier entry with
     * that key, so later lookups reach the newest instance. Passing an existing edit only detaches
     * it from its parent so it can be added again; its settings are kept.
     */
    private CustEditText createEditText(CustEditText editText, int id, final String hint, int maxLen, boolean firstUpper) {
        // Styling is applied only on creation, so editPadding in effect at that moment is the one
        // the edit keeps.
        if (editText == null) {
            editText = new CustEditText(getContext());
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(getContext(), 15f));// 15.
            editText.setTextColor(0xff666666);
            editText.setId(id);
            editText.setHint(hint);
            editText.setSingleLine();
            editText.setHintTextColor(0xffcccccc);
            editText.setBackgroundColor(0);
            editText.setPadding(editPadding, editPadding, editPadding, editPadding);

            // Registration is what makes the edit visible to setValue, getFieldValue, focusField
            // and the validators.
            editTexts.append(id, editText);

            // Returning true consumes every long click, so the default long-press text action does
            // not appear.
            editText.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // maxLen 0 means no length limit; when firstUpper is true the filter comes from
            // PayViewFactory instead of a plain length filter.
            if (maxLen > 0) {
                if (firstUpper)
                    PayViewFactory.applyInputFilter(editText, maxLen);
                else
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
            }
        } else {
            // Reuse path: an edit already inside a row is taken out so it can be placed in a new
            // one.
            ViewParent p = editText.getParent();
            if (p instanceof ViewGroup)
                ((ViewGroup)p).removeView(editText);
        }

        return editText;
    }


    private CustEditText cardNoEdit;

    /**
     * The row and its edit are built once and cached; later calls detach the same row so resetView
     * can add it to a fresh layout.
     */
    private View getCardNoView() {
        if (cardNoRow == null) {
            cardNoEdit = this.createEditText(cardNoEdit, cardNoId, "\u94f6\u884c\u5361\u53f7", 19, true);
            // In mode 65282 a 1 px gray frame shows on all four sides; otherwise no frame.
            if (screenMode == 65282)
                cardNoRow = this.wrapEditText(cardNoEdit, 1, 1, 1, 1, null);
            else
                cardNoRow = this.wrapEditText(cardNoEdit, 0, 0, 0, 0, null);
        } else {
            // Detaching is required because a view can have only one parent and addView would fail
            // otherwise.
            ViewParent p = cardNoRow.getParent();
            if (p instanceof ViewGroup)
                ((ViewGroup)p).removeView(cardNoRow);
        }
        return cardNoRow;
    }

    /**
     * CustEditText外面加一层Layout.这样就能加边框.
     */
    private LinearLayout wrapEditText(CustEditText editText, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, LinearLayout.LayoutParams params) {
        // Returns null when no edit is given.
        LinearLayout l = null;
        if (editText != null) {
            editText.setBackgroundColor(0xffffffff);
            l = new LinearLayout(getContext());
            l.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            l.setBackgroundColor(0xffcccccc);

            // With no params the edit fills the frame, and the frame's padding is the only gray
            // that shows.
            if (params == null)
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
            editText.setLayoutParams(params);
            l.addView(editText);
        }
        return l;
    }

    /**
     * Exactly one field ends the chain: every listed edit is reset to IME_NULL with no action
     * listener, then the given field gets Done and the shared listener. An id with no registered
     * edit leaves everything unchanged.
     */
    private void setFocusChain(int nextFocusId) {
        // Looked up from editTexts, so this targets the edit most recently created under the id.
        CustEditText edit = (CustEditText)editTexts.get(nextFocusId);
        if (edit != null) {
            // 恢复全部 TextView 的完成键的状态
            for (int id : fieldIds) {
                CustEditText e = (CustEditText)editTexts.get(id);
                if (e != null) {
                    e.setImeOptions(EditorInfo.IME_NULL);
                    e.setOnEditorActionListener(null);
                }
            }
            // restartInput makes a visible keyboard pick up the new Done option right away.
            edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            edit.restartInput();
            edit.moveCursorToEnd();
            edit.setOnEditorActionListener(editorActionListener);
        }
    }

    /** 输入控件联系监听器 */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        // Only the Done action is handled, and only when event is null or a key-up, so one press
        // reports once; the event goes to stepListener with the edit as the view. Other actions
        // return false and keep default behavior.
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean b = false;
            // With no stepListener nothing is consumed.
            if((event == null || event.getAction() == KeyEvent.ACTION_UP) && stepListener != null) {
                switch(actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        stepListener.onEvent(65291, v); b = true; break;
                    default: break;
                }
            }
            return b;
        }
    };

    private CustEditText nameEdit;

    /**
     * @param nextFocusId 指定 持卡人姓名 下面一个控件.
     * @return 持卡人姓名 输入行.
     */
    private View getNameView(int nextFocusId) {
        // Like the ID row, this row is cached; its edit has no length limit because maxLen is 0.
        if (nameRow == null) {
            nameEdit = this.createEditText(nameEdit, nameId, "\u8bf7\u8f93\u5165\u6301\u5361\u4eba\u59d3\u540d", 0, false);
            if (screenMode == 65282)
                nameRow = this.wrapEditText(nameEdit, 1, 1, 1, 0, null);
            else
                nameRow = this.wrapEditText(nameEdit, 0, 0, 0, 1, null);
        } else {
            ViewParent p = nameRow.getParent();
            if (p instanceof ViewGroup)
                ((ViewGroup)p).removeView(nameRow);
        }
        // The value is wiped on each call, so a rebuilt form never shows a name from an earlier
        // card.
        this.setValue(nameId, "");
        nameEdit.setNextFocusDownId(nextFocusId);

        return nameRow;
    }

    /** 身份证 编辑框 */
    private CustEditText idEdit;

    /**
     * @param nextFocusId 指定 身份证 下面一个控件.
     * @return 身份证 输入行.
     */
    private View getIdView(int nextFocusId) {
        // maxLen 18 and the key listener below limit the field to digits and X or x.
        if (idRow == null) {
            idEdit = this.createEditText(idEdit, idCardId, "\u8bf7\u8f93\u5165\u6301\u5361\u4eba\u8eab\u4efd\u8bc1", 18, false);
            //设置只能输入0-9和X
            idEdit.setKeyListener(new NumberKeyListener() {
                // The input type asks for a text keyboard, since a number keyboard could not type
                // X.
                @Override
                public int getInputType() {
                    return EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }

                @Override
                protected char[] getAcceptedChars() {
                    char[] ch = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'X', 'x' };
                    return ch;
                }
            });
            // In mode 65282 the bottom border is left off so it does not double with the top
            // border of the row below.
            if (screenMode == 65282)
                idRow = this.wrapEditText(idEdit, 1, 1, 1, 0, null);
            else
                idRow = this.wrapEditText(idEdit, 0, 0, 0, 1, null);
        } else {
            ViewParent p = idRow.getParent();
            if (p instanceof ViewGroup)
                ((ViewGroup)p).removeView(idRow);
        }
        // Cleared on each call, and nextFocusId is updated for the layout being built.
        this.setValue(idCardId, "");
        idEdit.setNextFocusDownId(nextFocusId);

        return idRow;
    }

    /**
     * 创建手机号行.
     *
     * @param nextFocusId	--	手机号之后的一个控件id.
     * @param showPhone		--	是否显示手机号.
     * @param showPwd		--	是否显示密码.
     * @param showMore		--	下面是否还有有效期/校验码行.
     * @return				--	手机号输入行.
     */
    private View createPhoneRow(int nextFocusId, boolean showPhone, boolean showPwd, boolean showMore) {
        // A gray horizontal row holding two white cells of equal weight; its padding and the 1 px
        // right margin between cells let the gray show as borders.
        LinearLayout l = new LinearLayout(getContext());
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setBackgroundColor(0xffcccccc);
        // In mode 65282 the bottom border is dropped when an expiry/CVV row follows, since that
        // row draws its own top edge.
        if (screenMode == 65282)
            l.setPadding(1, 1, 1, showMore ? 0 : 1);
        else
            l.setPadding(0, 0, 0, 1);

        // 0 width with weight 1 lets the phone box and password cell split the row equally; a GONE
        // cell gives the other the full width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                DimenUtil.dip2px(getContext(), 45f));
        lp.weight = 1;
        // The 1 px gap is only needed when the password cell sits to the right.
        if (showPwd)
            lp.rightMargin = 1;

        // 手机号 输入容器
        LinearLayout box = new LinearLayout(getContext());
        box.setLayoutParams(lp);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setBackgroundColor(0xffffffff);

        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        // A new phone edit on each call, registered under phoneId; 11 digits is also the length
        // PHONE_PATTERN accepts.
        EditText et = this.createEditText(null, phoneId, "\u94f6\u884c\u9884\u7559\u624b\u673a\u53f7", 11, false);
        et.setBackgroundColor(0xffffffff);
        et.setLayoutParams(lp);
        et.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        box.addView(et);

        ImageView img = new ImageView(getContext());

        final int wh = DimenUtil.dip2px(getContext(), 16f);
        final int mg = DimenUtil.dip2px(getContext(), 15f);

        lp = new LinearLayout.LayoutParams(wh, wh);
        lp.leftMargin = mg;
        lp.rightMargin = mg;
        img.setLayoutParams(lp);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        resourceLoader.setStateDrawable(img, 1073741921, 1073741922, 1073741922);
        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(bindCardCallback!=null)
                {
                    bindCardCallback.onHelpClick();
                }
            }
        });
        box.addView(img);

        l.addView(box);

        lp = new LinearLayout.LayoutParams(0, DimenUtil.dip2px(getContext(), 45f));
        lp.weight = 1;
        // The password cell is only a mask: TYPE_NULL and the disabled soft input and selection
        // below keep typed text out, and the value lives in password.
        CustEditText pwd = this.createEditText(null, fakePwdId, "\u53d6\u6b3e\u5bc6\u7801", 0, false);
        pwd.setBackgroundColor(0xffffffff);
        pwd.setLayoutParams(lp);
        l.addView(pwd);

        // Without this, focusing the field could bring up the system keyboard on top of the secure
        // one.
        pwd.setInputType(InputType.TYPE_NULL);
        pwd.disableSoftInput();
        pwd.disableTextSelection();
        // Focus and click can both arrive for one tap; showSafeKeyboard ignores the second call
        // while its dialog is showing.
        pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (PayCardDetailInputor.this.isYeepayQuickpay())
                        showSafeKeyboard();
                } else {
                    // When the password field loses focus and no other field has taken it, focus
                    // moves on to nextFocusId. If that id is 0 or not found, nothing happens.
                    View nf = findViewById(nextFocusId);
                    if (nf != null && !isOtherFieldFocused(fakePwdId))
                        nf.requestFocus(View.FOCUS_DOWN);
                }
            }
        });
        // A click on an already focused field brings no focus change, so this handler is what
        // reopens the keyboard.
        pwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PayCardDetailInputor.this.isYeepayQuickpay())
                    showSafeKeyboard();
            }
        });
        // Both cells start empty; clearing the password cell also clears the stored password
        // through setValue.
        this.setValue(phoneId, "");
        this.setValue(fakePwdId, "");

        // Each visible cell points down to the next visible field; a hidden password cell is
        // skipped, so the phone edit hands focus straight to nextFocusId.
        if (showPhone) {
            if (showPwd) {
                l.findViewById(phoneId).setNextFocusDownId(fakePwdId);
                l.findViewById(fakePwdId).setNextFocusDownId(nextFocusId);
            } else {
                l.findViewById(phoneId).setNextFocusDownId(nextFocusId);
            }
        } else {
            if (showPwd)
                l.findViewById(fakePwdId).setNextFocusDownId(nextFocusId);
        }
        // Hidden cells are still registered, but isShown is false for them, so getFieldValue and
        // findInvalidField skip them.
        l.findViewById(phoneId).setVisibility(showPhone ? View.VISIBLE : View.GONE);
        l.findViewById(fakePwdId).setVisibility(showPwd ? View.VISIBLE : View.GONE);

        return l;
    }

    /**
     * Used by the password field's focus-loss handler so it does not pull focus back when the user
     * has tapped another field.
     */
    private boolean isOtherFieldFocused(int exceptId) {
        for (int id : fieldIds) {
            View e = (View)editTexts.get(id);
            if (id != exceptId && e != null && e.isFocused())
                return true;
        }
        return false;
    }

    /** PP 密码键盘 */
    public final void showPayKeyboard(LimitSetListener lk) {
        // A different secure keyboard from the one opened by the password field; callers choose it
        // and get the outcome through lk.
        PayLog.log(logTag, "@PayCardDetailInputor: show paypalm keyboard");

        // Stored in a field so the listener below, made only once, always reports to the latest
        // caller.
        this.keyboardListener = lk;
        // The keyboard is created once per widget; getContext must be an Activity or the cast
        // fails.
        if (payKeyboard == null) {
            payKeyboard = new PPKeyboard((Activity)getContext());
            payKeyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {

                @Override
                public void onShow() {
                    PayCardDetailInputor.this.hideKeyboard();
                }

                @Override
                public void onPwdChange(int desPwdLen, int totalPwdLen) {}

                @Override
                public void onDismiss(String pin, int pinLen, int result) {
                    // Result 1 counts as confirmed and stores pin as the password; any other
                    // result reports cancelled and leaves password as it was. Either way
                    // keyboardListener gets event 65301 with the cancel flag.
                    boolean cancle = true;
                    switch (result) {
                        case 1:
                            cancle = false;
                            password = String.valueOf(pin);
                            break;
                    }

                    if (keyboardListener != null)
                        keyboardListener.onEvent(65301, null, cancle);
                }
            });
        } else
            payKeyboard.pwdKeyboardDismiss();

        // When pwdKeyboardShow throws, the error is only logged and no listener event is sent.
        try {
            payKeyboard.pwdKeyboardShow();
        } catch (PwdKeyboardException e) {
            PayLog.error(logTag, e.toString());
        }
    }

    /**
     * Uses this widget's window token, so only a keyboard open for this window is hidden.
     */
    private final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private SafekeyboardDialog safeKeyboardDialog;
    /** 易宝安全键盘 */
    private void showSafeKeyboard() {
        // A new dialog is built only when none exists or the last one is closed, which stops the
        // focus and click handlers from stacking two.
        if (safeKeyboardDialog == null || !safeKeyboardDialog.isShowing()) {
            safeKeyboardDialog = new SafekeyboardDialog(getContext(), true, false);
            safeKeyboardDialog.setCanceledOnTouchOutside(false);
            safeKeyboardDialog.setPasswordCallback(passwordCallback);
            safeKeyboardDialog.show();
            hideKeyboard();
        }
    }

    /** 易宝安全键盘回调，加密后的密码保存在 password 中，输入框只显示掩码. */
    private SafekeyboardDialog.OnPasswordCallback passwordCallback = new SafekeyboardDialog
            .OnPasswordCallback() {
        @Override
        public void onPasswordEncryptFinish(String encryptPwd, int pwdLength) {
            // Accepted only with exactly six digits. Any other length clears the mask and the
            // stored password.
            if (pwdLength == 6 && !TextUtils.isEmpty(encryptPwd)) {
                setValue(fakePwdId, "******");
                password = String.valueOf(encryptPwd);
                if (stepListener != null)
                    stepListener.onEvent(65291, PayCardDetailInputor.this);
            } else
                setValue(fakePwdId, "");
        }

        @Override
        public void onCancel() {
            setValue(fakePwdId, "");
        }
    };


    /**
     * @param showExpire	--	是否显示有效期.
     * @param showCvv		--	是否显示CVV.
     * @return				--	有效期/验证码 输入行.
     */
    private View createExpireRow(boolean showExpire, boolean showCvv) {
        // Vertical: a gray-framed row of expiry and CVV edits, then a row of hint images, each
        // hidden in step with its edit.
        LinearLayout l = new LinearLayout(getContext());
        l.setOrientation(LinearLayout.VERTICAL);

        // 有效期/验证码 输入框容器
        LinearLayout box = new LinearLayout(getContext());
        // The frame's id serves as the CVV field's next-focus target.
        box.setId(verifyBoxId);
        box.setOrientation(LinearLayout.HORIZONTAL);
        l.addView(box, createParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true));

        box.setBackgroundColor(0xffcccccc);
        // Full frame in mode 65282, otherwise only a 1 px bottom line.
        if (screenMode == 65282)
            box.setPadding(1, 1, 1, 1);
        else
            box.setPadding(0, 0, 0, 1);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                DimenUtil.dip2px(getContext(), 45f));
        lp.weight = 1;
        if (showCvv)
            lp.rightMargin = 1;

        // Four digits in MMYY order, which validateExpire reads as month then two-digit year.
        EditText expireEditText = this.createEditText(null, expireId, "\u5361\u6709\u6548\u671f(0218)", 4, false);
        expireEditText.setLayoutParams(lp);
        expireEditText.setBackgroundColor(0xffffffff);
        // Points down to the CVV cell even when it is hidden.
        expireEditText.setNextFocusDownId(cvvId);
        expireEditText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        box.addView(expireEditText);
        expireEditText.setVisibility(showExpire ? View.VISIBLE : View.GONE);

        lp = new LinearLayout.LayoutParams(0, DimenUtil.dip2px(getContext(), 45f));
        lp.weight = 1;

        EditText cvvEditText = this.createEditText(null, cvvId, "\u5361\u6821\u9a8c\u7801(124)", 3, false);
        cvvEditText.setLayoutParams(lp);
        cvvEditText.setBackgroundColor(0xffffffff);
        // The CVV's next focus is the frame itself rather than another edit, so focus stops at
        // this row.
        cvvEditText.setNextFocusDownId(verifyBoxId);
        cvvEditText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        box.addView(cvvEditText);
        cvvEditText.setVisibility(showCvv ? View.VISIBLE : View.GONE);
        // 有效期/验证码 输入框容器 end

        // 图片容器
        LinearLayout imgBox = new LinearLayout(getContext());
        // The images get the same weights as the edits above them so each lines up under its
        // field.
        imgBox.setId(imgBoxId);
        imgBox.setOrientation(LinearLayout.HORIZONTAL);
        l.addView(imgBox, createParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false));

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        // The 10 dp gap is only needed when the CVV image sits to the right.
        if (showCvv)
            lp.rightMargin = DimenUtil.dip2px(getContext(), 10);

        ImageView expireImg = new ImageView(getContext());
        expireImg.setLayoutParams(lp);
        expireImg.setScaleType(ImageView.ScaleType.FIT_START);

        Drawable dExpire = resourceLoader.getDrawable(1073741904);
        expireImg.setImageDrawable(dExpire);
        imgBox.addView(expireImg);
        if (this.screenMode == 65282)
            expireImg.setPadding(DimenUtil.dip2px(getContext(), 12f), 0, 0, 0);

        expireImg.setVisibility(showExpire ? View.VISIBLE : View.GONE);

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;

        ImageView cvvImg = new ImageView(getContext());
        cvvImg.setLayoutParams(lp);
        cvvImg.setScaleType(ImageView.ScaleType.FIT_START);
        Drawable dCvv = resourceLoader.getDrawable(1073741908);
        cvvImg.setImageDrawable(dCvv);
        imgBox.addView(cvvImg);
        if (this.screenMode == 65282)
            cvvImg.setPadding(DimenUtil.dip2px(getContext(), 12f), 0, 0, 0);

        cvvImg.setVisibility(showCvv ? View.VISIBLE : View.GONE);
        // 图片容器 end

        // 默认值
        this.setValue(expireId, "");
        // Both edits are new, so clearing them mainly wipes any value set under the same ids
        // before this rebuild.
        this.setValue(cvvId, "");

        return l;
    }
    /** 调整焦点 */
    public final void focusField(final int id) {
        // Checked at call time: an unregistered or hidden field makes this a no-op, and nothing is
        // queued.
        final EditText field = (EditText)editTexts.get(id);
        if (field == null || !field.isShown())
            return;

        // The 200 ms delay gives a newly added row time to be laid out. The current focus is
        // cleared first, and nothing runs when the context is not an Activity.
        this.postDelayed(new Runnable() {
            public void run() {
                Context c = getContext();
                if (c instanceof Activity) {
                    View v = ((Activity)c).getCurrentFocus();
                    if (v != null) // 取消原有的焦点，否则可能无法让新的控件获取到焦点.
                        v.clearFocus();
                    field.requestFocus();
                }
            }
        }, 200);
    }


    /**
     * Focus given to the widget as a whole is passed on to the last chosen field, after the normal
     * request.
     */
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean b = super.requestFocus(direction, previouslyFocusedRect);
        focusField(this.lastFocusId);
        return b;
    }


    /**
     * 往上抛出的 View 指令.
     * @see LimitSetListener#notifyAction(int, View)
     */
    public void setStepListener(LimitSetListener lPas) {
        this.stepListener = lPas;
    }


    /**
     * 获取指定id的控件的内容值.
     * @param fieldId	--	需要获取的控件的id.
     * @return			--	控件值.
     */
    public String getFieldValue(int fieldId) {
        // Returns "" for an unknown id, a missing or hidden edit, and a card number with no edit;
        // the password case may return null.
        String val = "";
        // 卡号是从currentCard里取的值.
        if (fieldId == cardNoId && currentCard != null)
            val = currentCard.getCardNo();
        else if (fieldId == fakePwdId) {
            val = this.password;
        } else {
            // Card number with no current card falls through to here and is read from its edit;
            // spaces are stripped from every text value.
            EditText et = (EditText)editTexts.get(fieldId);
            if (et != null && et.isShown()) {
                val = et.getText().toString();
                if (val != null)
                    val = val.replaceAll(" ", "");

                // Upper-casing turns a typed x into X, so validators and callers see one form.
                if (fieldId == idCardId)
                    val = val.toUpperCase();
            }
        }
        return val;
    }

    /**
     * 将该界面填入的值放入参数的各个项	<br/>
     *
     * @param params	-- 长度不小于 17
     * 1 -- 卡号<br/>
     * 2 -- 有效期<br/>
     * 3 -- CVV<br/>
     * 4 -- 手机号<br/>
     * 6 -- 身份证<br/>
     * 7 -- 真实姓名<br/>
     * 8 -- 取款密码<br/>
     * 9 -- onceCardId<br/>
     * 10- 银行名称<br/>
     * 12- 协议字段<br/>
     */
    public void fillParams(String[] params) {
        // Indexes 0, 5, 11 and 13 to 16 are not written here, and the size check covers slots this
        // method never fills.
        if (params == null || params.length < 17)
            throw new IllegalArgumentException("@Generate Params: Length of params is illegal!");

        // 卡号
        params[1] = this.getFieldValue(cardNoId);
        params[2] = this.getFieldValue(expireId);
        params[3] = this.getFieldValue(cvvId);
        params[4] = this.getFieldValue(phoneId);

        params[6] = this.getFieldValue(idCardId);
        params[7] = this.getFieldValue(nameId);
        params[8] = this.getFieldValue(fakePwdId);
        // Null when no card is set, unlike slot 10, which gets "" in that case.
        params[9] = getBankCardId();
        if(currentCard != null){
            params[10] = currentCard.getBankName();
        }else {
            params[10] = "";
        }

        // "" when the box is checked or was never built, "N" when unchecked.
        params[12] = getAgreementFlag();
    }
    /**
     * The card id comes only from the card chosen by showBankCard or from a bound card in
     * verifyBankCard.
     */
    private String getBankCardId()
    {
        return this.currentCard != null ? this.currentCard.getCardId() : null;
    }

    /**
     * 设置指定id控件的显示字符
     * @param viewId --	控件的id.
     * @param value  --	需要显示的字符串.
     */
    public void setValue(int viewId, String value) {
        // Ids with no registered edit are ignored.
        EditText et = (EditText)editTexts.get(viewId);
        if (et != null) {
            et.setText(value);
            // For the password cell the tag is always cleared, and an empty value also drops the
            // stored password, so a cleared mask never leaves a password behind.
            if (fakePwdId == viewId) {
                et.setTag(null);
                if (TextUtils.isEmpty(value))
                    password = null;
            }
        }
    }

    /**
     * 是否有可见的 View Field
     * @return		--	是否有可见的 View Field.
     */
    public final boolean hasVisibleField() {
        // A field counts only when it is registered and shown; a hidden widget reports none
        // without checking fields.
        if(this.isShown()) {
            for(int id : fieldIds) {
                View v = (View)editTexts.get(id);
                if(v != null && v.isShown()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 清空所有 TextView 的内容
     */
    public final void clearFields() {
        // Walks every registered edit, including ones no longer in the layout, so card number,
        // hidden cells and stale instances are all emptied.
        if(this.editTexts != null) {
            for(int i = 0; i < editTexts.size(); i++) {
                ((CustEditText)editTexts.valueAt(i)).setText("");
                if( fakePwdId == editTexts.keyAt(i ))
                    ((CustEditText)editTexts.valueAt(i)).setTag(null);
            }
        }
        // Cleared even when editTexts is empty, so the password never outlives the fields.
        password = null;
    }




    /**
     * 通过Luhn算法校验一个卡号是否有效
     *
     * @param cardNo 卡号
     * @return true-卡号有效 false-卡号无效
     */
    private static boolean isValidCardNo(String cardNo) {
        // Empty input or a length outside 15 to 19 gives false without running the checksum.
        boolean isValid = false;
        if (!TextUtils.isEmpty(cardNo)) {
            // Trimming here covers leading or trailing spaces; inner spaces are already removed by
            // the caller.
            cardNo = cardNo.trim();
            // 卡号长度 15～19之间
            if (cardNo.length() >= 15 && cardNo.length() <= 19) {
                char[] arr = cardNo.toCharArray();
                int total = 0;
                // Walks from the rightmost digit; any non-digit returns false at once.
                for (int i = arr.length - 1; i >= 0; i--) {
                    if (arr[i] < '0' || arr[i] > '9')
                        // 有非法数字，直接返回false
                        return false;
                    // Weight is 1 for the rightmost digit and alternates 1, 2 leftwards; a doubled
                    // value of 10 or more loses 9, so 7 doubled gives 14 and then 5.
                    int current = (arr[i] - '0')
                            * ((arr.length - 1 - i) % 2 + 1);
                    if (current >= 10)
                        current -= 9;
                    total += current;
                }
                // Valid only when the weighted sum is a multiple of 10, for example a sum of 70
                // passes and 71 fails.
                isValid = total % 10 == 0;
            }
        }
        return isValid;
    }

    /**
     * 校验信用卡有效时间
     *
     * @param val MMYY 格式的信用卡有效期，e.g 1013
     * @return 返回验证错误提示，验证通过返回<i>null</i>
     */
    private static String validateExpire(String val) {
        // Messages cover empty input, a length other than four, a month outside 1 to 12, a past
        // year, and a past month of the current year.
        String error = null;
        if (TextUtils.isEmpty(val))
            error = "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u65e5\u671f";
        else {
            val = val.trim();
            // 日期合法
            if (val.length() == 4) {
                // getYear returns years since 1900 and getMonth is 0-based, which is why the month
                // check below adds 1.
                Date d = new Date(System.currentTimeMillis());
                @SuppressWarnings("deprecation")
                int year = d.getYear();
                @SuppressWarnings("deprecation")
                int month = d.getMonth();
                int expireMonth = Integer.valueOf(val.substring(0, 2));
                // Adding 100 puts the two-digit year on the same since-1900 scale, taking it as a
                // year in the 2000s; for example 1130 gives month 11 and year 130.
                int expireYear = Integer.valueOf(val.substring(2, val.length())) + 100;
                // Month 00 or 13 and above fails before any year check; a card that ends in the
                // current month passes.
                if (expireMonth > 0 && expireMonth <= 12) {
                    if (expireYear < year)
                        error = "\u5230\u671f\u5e74\u4efd\u4e0d\u5408\u6cd5";
                    else if (expireYear == year
                            && expireMonth < month + 1) {
                        error = "\u5230\u671f\u65f6\u95f4\u4e0d\u5408\u6cd5";
                    }
                } else
                    error = "\u6708\u4efd\u4e0d\u5408\u6cd5";
            } else
                error = "\u957f\u5ea6\u4e0d\u5408\u6cd5";
        }
        return error;
    }

    /**
     * 校验信用卡Cvv码
     *
     * @param val cvv码
     * @return 返回验证错误提示，验证通过返回<i>null</i>
     */
    private static String validateCvv(String val) {
        // Exactly three characters are accepted; content is not checked here, since the field
        // takes numbers only.
        String error = null;
        if (TextUtils.isEmpty(val) || val.length() < 3
                || val.length() > 3)
            error = "\u6821\u9a8c\u7801\u4e0d\u5408\u6cd5";
        return error;
    }

    /** 参数验证，取出第一个错误参数 */
    public Pair findInvalidField() {
        // Returns null when nothing is visible or every visible field passes; otherwise the first
        // failing edit and its message, in fieldIds order.
        Pair<EditText, String> card = null;
        if (!hasVisibleField())
            return card;
        // The card number is checked only while its edit is shown, that is in state 0; in state 1
        // it comes from the card and is not validated here.
        for (int id : fieldIds) {
            EditText edit = (EditText)editTexts.get(id);
            if (edit != null && edit.isShown()) {
                // Every id in fieldIds has a validator, so the lookup is not null for the fields
                // shown.
                FieldValidator v = (FieldValidator)this.validators.get(id);
                String msg = v.validate(this.getFieldValue(id));
                if (!TextUtils.isEmpty(msg)) {
                    card = new Pair<EditText, String>(edit, msg);
                    break;
                }
            }
        }
        return card;
    }

    /**
     * 获取用户填入的信息生成相应的BankCardInfo. 只获取已在用户界面出现的字段
     *
     * @return 用户填入的信息生成的银行卡
     */
    public BankCardInfo getBankCardInfo() {
        // Only state 0 yields a card; in state 1 this returns null and getCurrentCard holds the
        // card.
        BankCardInfo ci = null;
        if (this.state == 0) {
            String cardNo = this.getFieldValue(cardNoId);
            if (!TextUtils.isEmpty(cardNo) && !TextUtils.isEmpty(cardNo.trim())) {
                // Spaces are removed before storing, so the tail is the last four digits, not
                // spaces.
                cardNo = cardNo.replaceAll(" ", "");
                ci = new BankCardInfo();
                ci.setCardNo(cardNo);
                // The tail is the last four characters of the stripped number.
                ci.setCardTail(cardNo.substring(cardNo.length() - 4));
            }
        }
        return ci;
    }

    /**
     * Set by showBankCard or by a bound result in verifyBankCard; cleared by resetView and by a
     * card with an error message.
     */
    public BankCardInfo getCurrentCard()
    {
        return this.currentCard;
    }

    /** 验证是否已经绑定这个银行卡/是一张有效的银行卡. */
    public void verifyBankCard(BankCardInfo ci, String mobile, String onceCardId) {

        // Only one check runs at a time; a new call cancels the one still running.
        if (bindTask != null)
            bindTask.cancel(true);

        // The loading dialog is hidden in every result branch below, after the result is handled.
        LoadingDialog.INSTANCE.show(getContext(), "\u6b63\u5728\u9a8c\u8bc1\u94f6\u884c\u5361\u53f7...", false);
        // ci must be non-null, since its card number is passed to execute. Arguments go in the
        // order mobile, onceCardId, card number.
        bindTask = new BindCardTask(getContext(), new AsyncCallbackRunner.DataCallback<BindCardTask.Result>() {
            @Override
            public void onResult(int errCode, String errMsg, BindCardTask.Result
                    httpResp) {

                // A non-zero code or a null response only shows a toast; state and current card
                // stay as they were.
                if (errCode != 0) // 请求失败
                    ToastUtil.show(getContext(), errMsg);
                else if (httpResp == null) // 未知错误
                    ToastUtil.show(getContext(), "\u94f6\u884c\u5361\u9a8c\u8bc1\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5...");
                else if (httpResp.isBound()) { // 已绑定
                    // 清空卡号Edit
                    PayCardDetailInputor.this.setValue(cardNoId, "");
                    // A bound card replaces the current one, and stepListener gets event 65298
                    // with true so it can move on.
                    currentCard = httpResp.getCard();
                    if(stepListener != null)
                        stepListener.onEvent(65298, PayCardDetailInputor.this, true);
                } else { // 尚未绑定

                    // For error codes 4010201 and 4010202 stepListener also gets event 65303;
                    // every unbound result still ends with a toast, using a fixed text when the
                    // server gives none.
                    int errCodeFromJsonObj = httpResp.getErrCode();
                    PayLog.log(logTag, "httpResp.getErrCode():", errCodeFromJsonObj);
                    if (errCodeFromJsonObj == 4010201
                            || errCodeFromJsonObj == 4010202) {
                        if (stepListener != null)
                            stepListener.onEvent(65303, PayCardDetailInputor.this);
                    }

                    String msg = httpResp.getErrMsg();
                    ToastUtil.show(getContext(), TextUtils.isEmpty(msg) ? "\u94f6\u884c\u5361\u9a8c\u8bc1\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5..." : msg);
                }
                // Hiding here, after the branches, keeps the dialog from staying up on any
                // outcome.
                LoadingDialog.INSTANCE.hide();
            }
        }).execute(mobile, onceCardId, ci.getCardNo());
    }

    /**
     * Scans the flat list for field; on a match result[0] becomes 1 and the element right after
     * it, when present, is mapped to a view id in result[1]. The index then skips that element, so
     * it is never matched itself. A match in last place leaves result[1] at 0, and later matches
     * overwrite earlier ones.
     */
    public int[] findFieldIndex(String[] array, String field){
        int[] result = {0,0};
        if(array != null)
        {
            for(int i=0;i<array.length;i++)
            {
                // Every element is compared, so the list must not hold nulls.
                if(array[i].equals(field))
                {
                    result[0] = 1;
                    i++;
                    if(i < array.length)
                    {
                        // The element after a match must be a key in fieldIdMap for the lookup to
                        // give an id.
                        Integer id = fieldIdMap.get(array[i]);
                        result[1] = id.intValue();
                    }
                }
            }
        }
        return result;
    }
    /**
     * 创建同意协议的视图
     * @return 视图View
     */
    private View createAgreementRow() {
        // Row height is 30 dp, shared by the tick area, the text and the close icon so they align.
        int height = DimenUtil.dip2px(getContext(), (float) 30);
        final LinearLayout.LayoutParams lpparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                height);
        lpparams.topMargin = DimenUtil.dip2px(getContext(), (float) 10);
        LinearLayout agreementRow = new LinearLayout(getContext());
        agreementRow.setLayoutParams(lpparams);
        agreementRow.setOrientation(65282);
        agreementRow.setGravity(Gravity.CENTER_VERTICAL);

        // In mode 65282 the row gets the same 12 dp left inset as the hint images above it.
        if (screenMode == 65282) {
            agreementRow.setPadding(DimenUtil.dip2px(getContext(), (float) 12), 0, 0, 0);
        }


        //selectView Layout
        int width = DimenUtil.dip2px(getContext(), (float) 16);
        LinearLayout agreementSelectRow = new LinearLayout(getContext());
        agreementSelectRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,height));
        agreementSelectRow.setGravity(Gravity.CENTER_VERTICAL);
        agreementSelectRow.setPadding(0,
                0, 0, DimenUtil.dip2px(getContext(), (float) 10));
        // The tick and empty label sit in one container that owns the click, giving a larger touch
        // area than the 16 dp box.
        agreementSelectRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换勾选状态.
                if (agreementCheckBox != null) {
                    agreementCheckBox.setChecked(!agreementCheckBox.isChecked(), false);
                }
            }
        });
        agreementRow.addView(agreementSelectRow);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width,width);
        // Replaces any earlier box each time this row is built, so getAgreementFlag reads the
        // newest one.
        agreementCheckBox = new CustomCheckBox(getContext());
        agreementCheckBox.setLayoutParams(layoutParams1);
        agreementCheckBox.setChecked(true, true);
        // Not clickable itself, so taps reach the parent container, which toggles it once.
        agreementCheckBox.setClickable(false);
        agreementSelectRow.addView(agreementCheckBox);

        TextView leftText = new TextView(getContext());
        leftText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        leftText.setText("");
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 13.3);
        leftText.setTextColor(0xFF4C4C4C);
        leftText.setIncludeFontPadding(false);
        agreementSelectRow.addView(leftText);

        TextView rightText = new TextView(getContext());
        rightText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height));
        rightText.setText("\u540c\u610f\u670d\u52a1\u534f\u8bae");
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 13.3);
        // Two states: text is 0xFF666666 when enabled and not pressed, and darker 0xFF333333 while
        // pressed.
        ColorStateList csl = new ColorStateList(new int[][]{ new int[] {
                android.R.attr.state_enabled, - android.R.attr.state_pressed },
                new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }},
                new int[] { 0xFF666666, 0xFF333333 });
        rightText.setTextColor(csl);
        rightText.setIncludeFontPadding(false);
        rightText.setGravity(Gravity.CENTER_VERTICAL);
        rightText.setPadding(0, 0, 0, DimenUtil.dip2px(getContext(), (float) 10));
        // Only the text opens the agreement; tapping the tick area toggles the box instead.
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bindCardCallback != null) {
                    bindCardCallback.onAgreementClick();
                }
            }
        });
        agreementRow.addView(rightText);

        // The large right and bottom padding shrink the icon inside its 30 dp wide cell while
        // keeping the full cell as the tap target.
        ImageView bankCloseImageView = new ImageView(getContext());
        bankCloseImageView.setPadding(DimenUtil.dip2px(getContext(), 2f), DimenUtil.dip2px(getContext(), 4f),
                DimenUtil.dip2px(getContext(), 16f), DimenUtil.dip2px(getContext(), 14f));
        resourceLoader.setStateDrawable(bankCloseImageView, 1073741921, 1073741922, 1073741922);
        bankCloseImageView.setLayoutParams(new LinearLayout.LayoutParams(
                DimenUtil.dip2px(getContext(), 30f), height));
        bankCloseImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bindCardCallback != null) {
                    bindCardCallback.onCloseClick();
                }
            }
        });
        agreementRow.addView(bankCloseImageView);

        return agreementRow;
    }

    /**
     * Not checked gives "N"; checked or no box gives "", the value fillParams writes to slot 12.
     */
    public String getAgreementFlag()
    {
        // A form that never showed the agreement row is treated as agreed.
        return this.agreementCheckBox == null ? "" : this.agreementCheckBox.isChecked() ? "" : "N";
    }

    /**
     * A single callback; a later call replaces the earlier one.
     */
    public void setOnBindBankCardPotocalClickListener(BindCardCallback callback)
    {
        this.bindCardCallback = callback;
    }
    /**
     * Re-ticks the box without rebuilding the row; no effect before the row exists.
     */
    public void resetAgreement()
    {
        if(this.agreementCheckBox != null)
        {
            this.agreementCheckBox.setChecked(true,false);
        }
    }

    // 验证工具.
    private interface FieldValidator {
        /**
         * Returns null or an empty string when the value passes, otherwise the message to show.
         */
        public String validate(String val);
    }

    /**
     * 判断字符串是否是全中文姓名校验
     * @param str
     * @return 如果全是中文返回true,如果有其它字符，返回false
     */
    public static boolean isChineseName(String str) {
        // Null, empty, or only-space input is rejected before the character scan.
        if (str == null || "".equals(str.trim())) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            int chartValue = (int) str.charAt(i);
            // Only char values from 19968 to 40869 pass. Characters outside the basic plane,
            // stored as surrogate pairs, fail. A middle dot or a space in a name also fails.
            if (chartValue >= 19968 && chartValue <= 40869) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 监听管理
     */
    public interface BindCardCallback
    {
        /**
         * Called from the help icon beside the phone field.
         */
        public void onHelpClick();
        /**
         * Called from the close icon at the end of the agreement row.
         */
        public void onCloseClick();
        /**
         * Called from the agreement text; toggling the tick box does not call it.
         */
        public void onAgreementClick();
    }
}
