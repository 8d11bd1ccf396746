/*
 * Builds a feedback form in a scrollable column: a multi-line question box, a contact row that
 * pairs a text field with a five-entry type spinner, and a submit button. The question box's
 * watcher drives the button's enabled state. A click checks the question length and then passes
 * the contact (prefixed with its type label), the trimmed question and extraInfo to the registered
 * listener. FeedbackStore supplies a saved spinner index and contact text during construction and
 * a saved question in onShow, and the question is written back after each submit that reaches a
 * listener. savedSpinnerIndex and savedContactText are shared by the spinner listener, the contact
 * watcher and the click handler, so that selecting the saved type again brings its text back.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.support.component.ComponentPage;
import com.qihoo.gamecenter.sdk.support.drawable.StateDrawableBinder;

/**
 * 意见反馈窗.
 */
public class FeedBackLayout extends FrameLayout implements View.OnClickListener, ComponentPage {

	/**
	 * Called once per accepted submit. contactText may be an empty string, and questionText is
	 * already trimmed.
	 */
	public interface OnFeedbackClickListener {
		/**
		 * 意见反馈:提交
		 * @param contactText 联系方式
		 * @param questionText 用户提交的问题描述
		 * @param extraInfo 附加信息
		 */
		void onSubmit(String contactText, String questionText, String extraInfo);
	}

	
	private Activity activity = null;
	private StateDrawableBinder styler = null;
	private CustButton submitButton = null;
	private EditText questionInput = null;

	private LinearLayout contentLayout = null;	// 外层布局
	private OnFeedbackClickListener feedbackListener = null;
	private String extraInfo = null;
	
	/** 联系方式 */
	private CustEditText contactInput = null;
	private Spinner contactTypeSpinner = null;
	/**
	 * Position of the contact type last loaded or submitted, or -1 when there is none. Together
	 * with savedContactText it lets the spinner listener refill the field when that type is
	 * selected again.
	 */
	private int savedSpinnerIndex = -1;
	private String savedContactText = null;
	/**
	 * contactTypes and contactHints are read with the same spinner position, so they must keep the
	 * same length and order. Position 4, the last entry, is the only one given a text keyboard
	 * below.
	 */
	private String[] contactTypes = {"QQ", "手机", "固话", "飞信", "邮箱" };
	private String[] contactHints = {"请输入QQ号", "请输入手机号，必须为11位数字", "请输入固定电话", "请输入飞信号或手机号", "请输入邮箱" };
	
	/**
	 * initViews runs first, so savedSpinnerIndex is still -1 while buildForm executes and the
	 * stored values are loaded into the fields only afterwards.
	 */
	public FeedBackLayout(Activity act) {
		super(act);
		activity = act;
		this.styler = StateDrawableBinder.getInstance(activity);
		initViews();
		
		// An empty or missing value under key -258 leaves both saved fields at their defaults. A
		// non-numeric stored value makes Integer.valueOf throw NumberFormatException.
		String spinner =  FeedbackStore.get(activity, -258);
		if (!TextUtils.isEmpty(spinner)) {
			savedSpinnerIndex = Integer.valueOf(spinner);
			savedContactText =  FeedbackStore.get(activity, -259);
		}
	}
	
	/**
	 * 设置监听器 
	 * @param feedbackClickListener
	 */
	public void setOnFeedbackClickListener(OnFeedbackClickListener feedbackClickListener) {
		feedbackListener = feedbackClickListener;
	}
	
	/**
	 * 初始化控件
	 * 
	 */
	private void initViews() {
		this.contentLayout = new LinearLayout(activity);
		
		this.contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(this.contentLayout);
		
		buildForm();
	}

	/**
	 * 创建表单
	 */
	private void buildForm() {
		ScrollView scrollView = new ScrollView(activity);
		LinearLayout.LayoutParams scrollViewLayoutParams = new LinearLayout.LayoutParams( 
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(scrollViewLayoutParams);

		// 将输入区域放到滚动视图中
		contentLayout.addView(scrollView);
		
		// 输入布局
		LinearLayout inputLayout = new LinearLayout(activity);
		inputLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		inputLayout.setPadding(DimenUtil.dip2px(activity, 25), 0, DimenUtil.dip2px(activity, 25), 0);
		scrollView.addView(inputLayout);
		
		// 问题描述
		LinearLayout.LayoutParams questionLabelLparams = 
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		questionLabelLparams.topMargin = DimenUtil.dip2px(activity, 4);
		int paddingDip = DimenUtil.dip2px(activity, 8);
		TextView questionLabelView = new TextView(activity);
		questionLabelView.setLayoutParams(questionLabelLparams);
		questionLabelView.setText("您的问题描述:" );
		questionLabelView.setTextColor(Color.BLACK);
		questionLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 13.3f)); 
		inputLayout.addView(questionLabelView);
		
		LinearLayout.LayoutParams questionEditViewLparams = 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		questionEditViewLparams.topMargin = DimenUtil.dip2px(activity, 4);
		questionInput = new EditText(activity);
		questionInput.setLayoutParams(questionEditViewLparams);
		questionInput.setBackgroundColor(Color.TRANSPARENT);
		questionInput.setHintTextColor(0xffcccccc);
		questionInput.setLines(6);
		questionInput.setHint("游戏中遇到什么困难，我们来帮您解决~");
		questionInput.setLineSpacing(3.4f, 1.0f);
		questionInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 13.3f)); 
		questionInput.setPadding(paddingDip, paddingDip, paddingDip, paddingDip);
		questionInput.setGravity(Gravity.LEFT | Gravity.TOP);
		// Caps typed or pasted text at 1000 characters, which is also the upper bound checked in
		// isValidQuestion.
		questionInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(1000) });
		styler.setBackground(questionInput, -1073741789);
		int padding = DimenUtil.dip2px(activity, 5);
		// This replaces the 8dp padding set above. It comes after the styler sets the background,
		// so it is the padding that stays in effect.
		questionInput.setPadding(padding, DimenUtil.dip2px(activity, 6), padding, DimenUtil.dip2px(activity, 6));
		inputLayout.addView(questionInput);
		
		// 监听描述信息改动，更新提交按钮的可点击状态
		questionInput.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text is cleared, and clearing runs this watcher again with an
				// empty string. The button is enabled only when the trimmed text is non-empty. For
				// example, "   " is cleared and disables the button, while "a" enables it even
				// though isValidQuestion later rejects it as too short.
				String info = questionInput.getText().toString();
				if (!TextUtils.isEmpty(info)) {
					info = info.trim();
					if (TextUtils.isEmpty(info)) {
						questionInput.setText("");
					}
				}
                // submitButton is created later in buildForm, so this relies on no question text
                // being set before that point.
                submitButton.setEnabled(!TextUtils.isEmpty(info));
			}
		});
		
		// 联系方式标签
		LinearLayout.LayoutParams contactHeaderLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout header = new LinearLayout(activity);
		header.setLayoutParams(contactHeaderLayoutParams);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		TextView contactWayLabel = new TextView(activity);
		contactWayLabel.setTextColor(Color.BLACK);
		contactWayLabel.setText("您的联系方式:");
		contactWayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 13.3f));
		header.addView(contactWayLabel, textParams);
		inputLayout.addView(header, textParams);
	
		// 联系方式区域
		LinearLayout.LayoutParams contactLayoutParams = 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 36));
		contactLayoutParams.topMargin = DimenUtil.dip2px(activity, 4);
		LinearLayout contactLayout = new LinearLayout(activity);
		contactLayout.setLayoutParams(contactLayoutParams);
		contactLayout.setOrientation(LinearLayout.HORIZONTAL);
		contactLayout.setBackgroundDrawable(styler.getDrawable(-1073741777));
		int widgetPadding = DimenUtil.dip2px(activity, 0.3f);
		contactLayout.setPadding(0, widgetPadding, widgetPadding, 0);
		inputLayout.addView(contactLayout);

		contactTypeSpinner = new Spinner(activity);
		contactTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Every selection replaces the contact text. Only the saved type gets
				// savedContactText back, and any other type starts empty, so text typed before
				// changing type is lost.
				contactInput.setHint(contactHints[position]);
				if (position == savedSpinnerIndex) {
					contactInput.setText(savedContactText);
				} else {
					contactInput.setText("");
				}

				// The email entry at position 4 gets a text keyboard; every other type gets
				// numeric input.
				if (position != 4) {
					contactInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					contactInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		styler.bind(contactTypeSpinner, -1073741798, 
				-1073741797, 0);
		contactTypeSpinner.setAdapter(new BaseAdapter(){
			
			@Override
			public int getCount() {
				return contactTypes.length;
			}

			@Override
			public Object getItem(int position) {
				return contactTypes[position];
			}

			@Override
			public long getItemId(int position) {
				return position + contactTypes[position].hashCode();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				TextView view = null;
				if (convertView != null && null instanceof TextView) {
					view = (TextView)convertView;
				} else {
					int padding = DimenUtil.dip2px(activity, 8);
					view = new TextView(activity);
					view.setTextColor(Color.BLACK);
					view.setSingleLine();
					view.setPadding(padding, padding, padding, padding);
					view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 12));
				}
				// Both branches reach this line, so the shown label always matches the position.
				view.setText(contactTypes[position]);
				return view;
			}

		});
		
		LinearLayout.LayoutParams contactInputLayoutParams = 
				new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		contactInput = new CustEditText(activity);
		contactInput.setLayoutParams(contactInputLayoutParams);
		contactInput.setBackgroundColor(Color.TRANSPARENT);
		contactInput.setHintTextColor(0xffcccccc);
		contactInput.setGravity(Gravity.CENTER_VERTICAL);
		contactInput.setSingleLine();
		// Limits the raw contact text to 50 characters; the type prefix is added later, on submit.
		contactInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(50) });
		contactInput.setHint(contactHints[0]);
		contactInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		contactInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 12));
		contactInput.initEditorAction();
		contactInput.initImeBehavior();
		contactInput.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text is cleared. Any other non-empty text that differs from
				// savedContactText blanks savedContactText, so after an edit, switching back to
				// the saved type shows an empty field. An empty field leaves savedContactText
				// unchanged, and the setText call made by the spinner listener matches it, so that
				// call keeps it too.
				String content = contactInput.getText().toString();
				if (!TextUtils.isEmpty(content) && TextUtils.isEmpty(content.trim())) {
					contactInput.setText("");
				} else if (!TextUtils.isEmpty(content) && !content.equals(savedContactText)) {
					savedContactText = "";
				}
			}
		});
		
		LinearLayout.LayoutParams contactTypeSpinnerParams = 
				new LinearLayout.LayoutParams(DimenUtil.dip2px(activity, 96), LayoutParams.MATCH_PARENT);
		// The input is added before the spinner, so it sits on the left.
		contactLayout.addView(contactInput);
		contactLayout.addView(contactTypeSpinner, contactTypeSpinnerParams);
		
		// Applies the stored type and contact text directly, because savedSpinnerIndex has not
		// been loaded yet during construction. A non-numeric stored index throws here as well.
		String spinnerIndex =  FeedbackStore.get(activity, -258);
		if (!TextUtils.isEmpty(spinnerIndex)) {
			int Index = Integer.valueOf(spinnerIndex);
			contactTypeSpinner.setSelection(Index);
			contactInput.setText(FeedbackStore.get(activity, -259));
		}
		
		// 提交按钮
		LinearLayout.LayoutParams submitButtonLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 47));
		submitButtonLayoutParams.setMargins(0, DimenUtil.dip2px(activity, 13), 0, DimenUtil.dip2px(activity, 10));
		submitButton = new CustButton(activity);
		submitButton.setLayoutParams(submitButtonLayoutParams);
		submitButton.setTextColor(Color.WHITE);
		submitButton.setText("提交");
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 14.7f));
		styler.bind(submitButton, -1073741775, -1073741774, -1073741776);
		inputLayout.addView(submitButton);
		// Stays disabled until the question watcher sees text that is not blank.
		submitButton.setEnabled(false);
		submitButton.initClickHook();
		submitButton.attachClickHook();
		submitButton.setOnClickListener(this);
	}

	/**
	 * 检查用户输入的问题描述是否合法
	 * 
	 * @param questionText
	 * @return 合法时返回 true
	 */
	private boolean isValidQuestion(String questionText) {
        boolean res = false;
        // Length is checked on the untrimmed text, so surrounding spaces count. For example, "
        // ab" has 4 characters and passes. LengthFilter caps input at 1000, and an input of
        // exactly 1000 characters is accepted.
        if (TextUtils.isEmpty(questionText) || questionText.length() <= 2) {
        	ToastUtil.show(activity, "描述太简单了，再多说两句吧！", 0, 80);
		} else if (questionText.length() > 1000) {
			ToastUtil.show(activity, "问题描述最多不超过 1000字符", 0, 80);
		} else {
			res = true;
		}
		return res;
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onShow() {
		// Fills the question from the value stored under -257 only when the box is empty, so text
		// the user has typed is kept. setText also runs the question watcher, which enables submit
		// for non-blank text.
		if (questionInput != null) {
            String newExtraInfo =  FeedbackStore.get(activity, -257);
            String questionDesc = questionInput.getText().toString();
            if (!TextUtils.isEmpty(newExtraInfo) && TextUtils.isEmpty(questionDesc)) {
            	questionInput.setText(newExtraInfo);
            }
            // When the selection actually changes, the spinner listener restores savedContactText
            // for this type.
            if (savedSpinnerIndex >= 0) {
            	contactTypeSpinner.setSelection(savedSpinnerIndex);
            }

            // 延迟设置焦点
			postDelayed(new Runnable(){
				@Override
				public void run() {
					Context context = getContext();
					if (context instanceof Activity) {
						View oldFocusView = ((Activity)context).getCurrentFocus();
						if (oldFocusView != null) {
							// 清除老的 FOCUS
							oldFocusView.clearFocus();
						}
						// 设置新的FOCUS
						questionInput.requestFocus();
					}
				}
			}, 200);
		}
	}

	@Override
	public View getContentView() {
		return this;
	}
	
	@Override
	public void onClick(View view) {
		if (view == submitButton) {
			String question = questionInput.getText().toString();
			// The untrimmed text is validated, so surrounding spaces count toward the length, but
			// the listener receives the trimmed question.
			if (isValidQuestion(question)) {
				String contact = contactInput.getText().toString();
				// An empty contact is passed on as an empty string with no prefix. Otherwise the
				// type label and a full-width colon are prepended, so type QQ with text 12345
				// becomes "QQ：12345". The index and raw text are kept in memory only and are not
				// written to FeedbackStore here.
				if (!TextUtils.isEmpty(contact)) {
					savedSpinnerIndex = contactTypeSpinner.getSelectedItemPosition();
					savedContactText = contact;
					String contactType = contactTypes[savedSpinnerIndex];
					contact = contactType + "：" + contact;
				}
				if (feedbackListener != null) {
					feedbackListener.onSubmit(contact, question.trim(), extraInfo);
					// The untrimmed question is stored under -257, and only when a listener
					// received it; onShow reads it back into an empty box.
					FeedbackStore.put(activity, -257, question);
				}
			}

		}
	}
	
	
}
