/*
 * Builds the bound-card detail screen, then fills and updates it through background tasks. The
 * screen has an account header above a scrolling column, and the column holds a two-row
 * payment-limit table and a credit-limit picker. setBindCard shows the card's single and monthly
 * limits and queries the selectable security limits into the picker. changeSafeLimit sends a
 * changed selection to the server and stores it locally, and unbindCard removes the card and then
 * re-queries the user. currentLimit, in yuan, is shared by the query and change callbacks.
 * buildLayout must run before setBindCard, or the limit labels and picker are still null and
 * setBindCard skips them.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.task.QueryCreditLimitTask;
import com.qihoo.gamecenter.sdk.pay.task.SetCreditLimitTask;
import com.qihoo.gamecenter.sdk.pay.task.UnbindCardTask;
import com.qihoo.gamecenter.sdk.pay.task.UserQueryTask;
import com.qihoo.gamecenter.sdk.pay.user.PayUserManager;
import com.qihoo.gamecenter.sdk.pay.util.CreditLimitPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends APayWidget, whose resourceLoader and getScaledTextSize supply the divider image and the
 * label sizes used here.
 */
public class BindCardDetailView
  extends APayWidget
{
  private static final int accountInfoViewId = PayViewId.PAY_CARD_DETAIL_ACCOUNT_INFO.ordinal();
  private LinearLayout contentLayout;
  private PayPopupCreditInfo creditInfoPopup;
  /**
   * Current security limit in yuan. It is 200 until a query succeeds, and it is the value shown
   * when a query fails or returns no usable options.
   */
  private long currentLimit = 200L;
  private Context context;
  private Intent intent;
  /**
   * Non-null while a limit query runs; setBindCard starts no second query until the callback or
   * onDetachedFromWindow clears it.
   */
  private QueryCreditLimitTask limitQueryTask;
  /**
   * Non-null while a limit change is in flight; changeSafeLimit ignores further requests until the
   * callback clears it.
   */
  private SetCreditLimitTask securityLimitTask;
  private TextView singleLimitView;
  private TextView monthlyLimitView;
  /**
   * Latest unbind request; a new unbindCard call cancels the previous one before replacing it.
   */
  private UnbindCardTask unbindTask;
  
  public BindCardDetailView(Context context)
  {
    super(context);
    this.context = context;
  }
  
  @Override
  public void buildLayout(int screenMode)
  {
    int verticalPadding;
    int horizontalPadding;
    // 65282 selects the side-by-side layout with wider horizontal padding
    if (65282 == screenMode)
    {
      // In this mode the vertical padding is 15 dp and the header and content are indented 80 dp;
      // otherwise the padding is 20 dp on all sides.
      verticalPadding = DimenUtil.dip2px(context, 15.0F);
      horizontalPadding = DimenUtil.dip2px(context, 80.0F);
    }
    else
    {
      verticalPadding = DimenUtil.dip2px(context, 20.0F);
      horizontalPadding = verticalPadding;
    }
    // The header is full width, 40 dp tall and pinned to the parent's top (rule 10). The scroll
    // view is placed below it by id (rule 3), which is why the header needs its fixed id.
    RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(-1, DimenUtil.dip2px(context, 40.0F));
    nameParams.addRule(10);
    AccountNameView accountNameView = new AccountNameView(context);
    accountNameView.setId(accountInfoViewId);
    accountNameView.setLayoutParams(nameParams);
    accountNameView.setPadding(horizontalPadding, 0, 0, 0);
    addView(accountNameView);
    RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(-1, -1);
    scrollParams.addRule(3, accountInfoViewId);
    ScrollView scrollView = new ScrollView(context);
    scrollView.setLayoutParams(scrollParams);
    addView(scrollView);
    // The vertical column inside the scroll view must exist before buildLimitRows fills it.
    contentLayout = new LinearLayout(context);
    contentLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    contentLayout.setOrientation(1);
    contentLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    scrollView.addView(contentLayout);
    buildLimitRows(screenMode);
  }
  
  /**
   * Adds the title, a two-row limit table and the credit picker to contentLayout, in that order,
   * and keeps the two value labels and the picker for setBindCard. The table's background shows
   * through its 2 px padding and the gaps between rows, which draws the borders.
   */
  private void buildLimitRows(int screenMode)
  {
    int margin = DimenUtil.dip2px(context, 10.0F);
    int padding = DimenUtil.dip2px(context, 10.0F);
    DimenUtil.dip2px(context, 14.0F);
    LinearLayout.LayoutParams titleParams = createLayoutParams(new int[0]);
    titleParams.bottomMargin = margin;
    contentLayout.addView(createLimitText("支付限额", 14.7F, -9934744), titleParams);
    LinearLayout.LayoutParams tableParams = createLayoutParams(new int[] { -1 });
    // Half again the normal margin: a 30 px margin gives 45 px.
    tableParams.bottomMargin = (margin * 3 / 2);
    LinearLayout tableLayout = new LinearLayout(context);
    tableLayout.setPadding(2, 2, 2, 2);
    tableLayout.setLayoutParams(tableParams);
    tableLayout.setBackgroundColor(-1710619);
    // Rows sit side by side (horizontal) in the 65282 mode and are stacked otherwise.
    tableLayout.setOrientation(screenMode == 65282 ? 0 : 1);
    contentLayout.addView(tableLayout);
    LinearLayout.LayoutParams singleRowParams = createLayoutParams(new int[] { -1 });
    if (screenMode == 65282)
    {
      // Side by side, each row takes half the width. This 1 px right margin and the second row's 1
      // px left margin leave a 2 px seam of table background between them.
      singleRowParams.weight = 0.5F;
      singleRowParams.rightMargin = 1;
    }
    LinearLayout singleRow = new LinearLayout(context);
    singleRow.setOrientation(0);
    singleRow.setBackgroundColor(-1);
    singleRow.setPadding(padding, padding, padding, padding);
    tableLayout.addView(singleRow, singleRowParams);
    LinearLayout.LayoutParams singleLabelParams = createLayoutParams(new int[0]);
    singleLabelParams.weight = 0.5F;
    singleRow.addView(createLimitText("单笔限额", 14.7F, -13421773), singleLabelParams);
    LinearLayout.LayoutParams singleValueParams = createLayoutParams(new int[0]);
    singleValueParams.weight = 0.5F;
    // Placeholder text until setBindCard replaces it; gravity 5 right-aligns the amount in its
    // half of the row.
    singleLimitView = createLimitText("3000元", 14.7F, -6710887);
    singleLimitView.setGravity(5);
    singleRow.addView(singleLimitView, singleValueParams);
    // Stacked rows get a 2 px divider between them instead of the margin seam.
    if (screenMode != 65282) {
      tableLayout.addView(createDividerView(), createLayoutParams(new int[] { -1, 2 }));
    }
    LinearLayout.LayoutParams monthlyRowParams = createLayoutParams(new int[] { -1 });
    if (screenMode == 65282)
    {
      monthlyRowParams.weight = 0.5F;
      monthlyRowParams.leftMargin = 1;
    }
    LinearLayout monthlyRow = new LinearLayout(context);
    monthlyRow.setOrientation(0);
    monthlyRow.setBackgroundColor(-1);
    monthlyRow.setPadding(padding, padding, padding, padding);
    tableLayout.addView(monthlyRow, monthlyRowParams);
    LinearLayout.LayoutParams monthlyLabelParams = createLayoutParams(new int[0]);
    monthlyLabelParams.weight = 0.5F;
    monthlyRow.addView(createLimitText("每月限额", 14.7F, -13421773), monthlyLabelParams);
    LinearLayout.LayoutParams monthlyValueParams = createLayoutParams(new int[0]);
    monthlyValueParams.weight = 0.5F;
    monthlyLimitView = createLimitText("5000元", 14.7F, -6710887);
    monthlyLimitView.setGravity(5);
    monthlyRow.addView(monthlyLimitView, monthlyValueParams);
    // The picker is filled by setBindCard's query and read by changeSafeLimit.
    creditInfoPopup = new PayPopupCreditInfo(context);
    contentLayout.addView(creditInfoPopup, createLayoutParams(new int[] { -1 }));
  }
  
  @Override
  protected void onAttachedToWindow()
  {
    // Refreshes the picker on each attach; nothing happens if buildLayout has not created it yet.
    super.onAttachedToWindow();
    if (creditInfoPopup != null) {
      creditInfoPopup.refresh();
    }
  }
  
  /**
   * Shows the card's limits first. If the picker exists and no query is running, it then disables
   * the picker and queries the limit options. Only a result with at least one positive option
   * enables the picker again.
   */
  public void setBindCard(BankCardInfo cardInfo, String userId, String accessToken)
  {
    // limits are divided by 100 before being shown in yuan
    if (singleLimitView != null) {
      // A single limit of 300000 reads 3000元; the long division truncates, so 12345 shows 123.
      singleLimitView.setText(cardInfo.getSingleLimit() / 100L + "元");
    }
    if (monthlyLimitView != null) {
      monthlyLimitView.setText(cardInfo.getMonthlyLimit() / 100L + "元");
    }
    if ((creditInfoPopup != null) && (limitQueryTask == null))
    {
      // The picker stays disabled while the query runs.
      creditInfoPopup.setEnabled(false);
      limitQueryTask = new QueryCreditLimitTask(context, new AsyncCallbackRunner.DataCallback() {
        @Override
        public void onResult(int code, String message, Object result)
        {
          onResult(code, message, (QueryCreditLimitTask.Result)result);
        }
        
        public void onResult(int code, String message, QueryCreditLimitTask.Result result)
        {
          if ((result != null) && (result.isSuccess()))
          {
            // The server limit is converted to yuan and kept, so that changeSafeLimit can compare
            // against it.
            currentLimit = (result.getCurrentLimit() / 100L);
            long[] options = result.getLimitOptions();
            int selection = 0;
            List list = null;
            // Options of zero or below are skipped; selection is the match's place in the list.
            if ((options != null) && (options.length != 0))
            {
              list = new ArrayList();
              // Example: options {10000, 0, 50000, 20000} with a current limit of 50000 give
              // entries 100, 500 and 200 and selection 1. If no option matches, selection stays 0.
              for (int index = 0; index < options.length; index++)
              {
                long option = options[index];
                if (option > 0L)
                {
                  long limit = option / 100L;
                  if (currentLimit == limit) {
                    selection = list.size();
                  }
                  // Each entry pairs 0 with the amount in yuan as a string.
                  list.add(new Pair(Integer.valueOf(0), "" + limit));
                }
              }
            }
            if ((list != null) && (!list.isEmpty()))
            {
              creditInfoPopup.setEnabled(true);
              creditInfoPopup.setInfoList(list, "");
              creditInfoPopup.setSelection(selection);
            }
            else
            {
              // With no positive options, the picker only displays the current limit and stays
              // disabled.
              creditInfoPopup.setEnabled(false);
              creditInfoPopup.setCurrentInfo(new Pair(Integer.valueOf(0), String.valueOf(currentLimit)));
            }
          }
          else if (creditInfoPopup != null)
          {
            creditInfoPopup.setEnabled(false);
            creditInfoPopup.setCurrentInfo(new Pair(Integer.valueOf(0), String.valueOf(currentLimit)));
          }
          // Clearing the guard lets the next setBindCard start a fresh query.
          limitQueryTask = null;
        }
      });
      limitQueryTask.execute(new String[] { userId, accessToken });
    }
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Cancels a running limit query and clears the guard, so a later setBindCard can query again.
    if (limitQueryTask != null)
    {
      limitQueryTask.cancel(true);
      limitQueryTask = null;
    }
  }
  
  /**
   * Unbinds the card in the background behind a loading dialog. On success it re-queries the user
   * before hiding the dialog and running onUnbound, so the dialog stays up across both requests.
   */
  public final void unbindCard(final String userId, final String accessToken, String cardId, String cardType, final Runnable onUnbound)
  {
    if (unbindTask != null) {
      unbindTask.cancel(true);
    }
    LoadingDialog.INSTANCE.show(context, "正在解绑您的银行卡...");
    unbindTask = new UnbindCardTask(context, new AsyncCallbackRunner.DataCallback()
    {
      @Override
      public void onResult(int code, String message, Object result)
      {
        onResult(code, message, (UnbindCardTask.Result)result);
      }
      
      public void onResult(int code, String message, UnbindCardTask.Result result)
      {
        // A non-zero code shows the task's own message. A zero code with a null or unsuccessful
        // result gets the generic failure toast.
        if (code != 0)
        {
          ToastUtil.show(context, message);
          LoadingDialog.INSTANCE.hide();
        }
        else if ((result != null) && (result.isSuccess()))
        {
          ToastUtil.show(context, "您的银行卡解绑成功");
          PayUserManager.queryUser(context, userId, accessToken, "user_query", new AsyncCallbackRunner.DataCallback()
          {
            @Override
            public void onResult(int queryCode, String queryMessage, Object queryResult)
            {
              onResult(queryCode, queryMessage, (UserQueryTask.Result)queryResult);
            }
            
            public void onResult(int queryCode, String queryMessage, UserQueryTask.Result queryResult)
            {
              // Runs whatever the user query returns: the dialog is hidden, onUnbound runs and the
              // refresh flag is set even if the query failed.
              LoadingDialog.INSTANCE.hide();
              if (onUnbound != null) {
                onUnbound.run();
              }
              PayUserManager.setNeedRefresh(true);
            }
          });
        }
        else
        {
          ToastUtil.show(context, "解绑失败，请稍后再试...");
          LoadingDialog.INSTANCE.hide();
        }
        // Runs after every branch, even before the nested user query in the success branch
        // finishes.
        unbindTask = null;
      }
    });
    unbindTask.execute(new String[] { userId, accessToken, cardId, cardType });
  }
  
  /**
   * Sends the picker's selected limit only when it differs from currentLimit and no change is in
   * flight. The user id and token come from the qihoo_user_id and access_token extras. Example:
   * selecting 500 while currentLimit is 200 sends 50000; on success currentLimit becomes 500 and
   * 50000 is saved locally.
   */
  public final void changeSafeLimit(Intent newIntent)
  {
    intent = newIntent;
    String userId = intent.getStringExtra("qihoo_user_id");
    String accessToken = intent.getStringExtra("access_token");
    if (creditInfoPopup != null)
    {
      String value = creditInfoPopup.getSelectedValue();
      if (!TextUtils.isEmpty(value))
      {
        final long limit = DimenUtil.parseLong(value);
        if ((limit != currentLimit) && (!TextUtils.isEmpty(value)) && (securityLimitTask == null))
        {
          securityLimitTask = new SetCreditLimitTask(context, new AsyncCallbackRunner.DataCallback()
          {
            @Override
            public void onResult(int code, String message, Object result)
            {
              onResult(code, message, (SetCreditLimitTask.Result)result);
            }
            
            public void onResult(int code, String message, SetCreditLimitTask.Result result)
            {
              // currentLimit and the stored value change only on success. After a failure
              // currentLimit keeps its old value, so choosing the same option again retries.
              if (code != 0)
              {
                ToastUtil.show(context, message);
              }
              else if ((result != null) && (result.isSuccess()))
              {
                ToastUtil.show(context, "您的安全额度更改成功~");
                currentLimit = limit;
                CreditLimitPrefs.saveCreditLimit(context, currentLimit * 100L);
              }
              else
              {
                ToastUtil.show(context, "安全额度设置失败");
              }
              securityLimitTask = null;
            }
          });
          securityLimitTask.execute(new String[] { userId, accessToken, String.valueOf(limit * 100L) });
        }
      }
    }
  }
  
  /**
   * Single-line label; the given size is scaled by getScaledTextSize and applied in dp (unit 1).
   */
  private TextView createLimitText(CharSequence text, float textSize, int textColor)
  {
    TextView textView = new TextView(context);
    textView.setText(text);
    textView.setSingleLine();
    textView.setTextColor(textColor);
    textView.setTextSize(1, getScaledTextSize(textSize));
    return textView;
  }
  
  /**
   * A bitmap divider drawable is tiled in both directions over white. Any other drawable, or none,
   * gives a flat fill in the table's background colour.
   */
  private View createDividerView()
  {
    ImageView imageView = new ImageView(context);
    Drawable drawable = resourceLoader.getDrawable(1073742048);
    if ((drawable instanceof BitmapDrawable))
    {
      ((BitmapDrawable)drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      imageView.setBackgroundColor(-1);
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      imageView.setImageDrawable(drawable);
    }
    else
    {
      imageView.setBackgroundColor(-1710619);
    }
    return imageView;
  }
  
  // no sizes: wrap both; one size: width only; two sizes: width and height
  protected final LinearLayout.LayoutParams createLayoutParams(int... sizes)
  {
    // A null array is treated like an empty one.
    if ((sizes == null) || (sizes.length <= 0)) {
      return new LinearLayout.LayoutParams(-2, -2);
    }
    if (sizes.length == 1) {
      return new LinearLayout.LayoutParams(sizes[0], -2);
    }
    return new LinearLayout.LayoutParams(sizes[0], sizes[1]);
  }
}
