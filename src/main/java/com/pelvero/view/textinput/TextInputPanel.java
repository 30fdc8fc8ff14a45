/*
 * A full-screen translucent dialog in which the user edits one text value with the soft keyboard;
 * the final text is handed to native code. onCreate builds the views, then initInputPanel loads
 * the shared TextInputAttribute, creates the Handler and wires the listeners, and 200 ms later
 * focuses the field and opens the keyboard. The return-type and input-type setters go through that
 * Handler, so they need initInputPanel to have run. The OK button, the Back key and an editor
 * action on a single-line field all end in closeKeyboard, which queues the final text and the
 * DidHide status to the GL thread and dismisses the dialog.
 */
package com.pelvero.view.textinput;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TextInputPanel extends Dialog implements TextInputInterface{


	/**
	 * Message codes sent to mHandler by closeKeyboard callers and the two type setters and
	 * dispatched in its handleMessage.
	 */
	public static final int HANDLER_CLOSE_IME_KEYBOARD = 1;
	public static final int HANDLER_SET_RETURN_TYPE = 2;
	public static final int HANDLER_SET_INPUT_TYPE = 3;
	/**
	 * Null until initInputPanel runs; the no-argument Handler binds to the Looper of the thread
	 * that creates it, here the one running onCreate.
	 */
	protected Handler mHandler;
	protected TextView mHintTextView;
	protected EditText mInputEditText;
	protected Button mDoneButton;
	/**
	 * Mutable settings shared with the setters, which write each new value back into it. oriText
	 * holds the text last passed to setText, not what the user typed; isMultiLine is read when the
	 * input type is applied and when an editor action arrives.
	 */
	public static class TextInputAttribute{
		public String oriText;
		public String hintText;
		public int maxLength;
		public boolean isMultiLine;
		public TextInputAttribute(String originalText, String hintText, int maxLength, boolean isMultiLine) {
			super();
			this.oriText = originalText;
			this.hintText = hintText;
			this.maxLength = maxLength;
			this.isMultiLine = isMultiLine;
		}

		
	}
	/**
	 * Must be an Activity: onCreate casts it to read the display size.
	 */
	protected Context mContext;
	protected TextInputAttribute mTextInputAttr;
	/**
	 * Attached in initInputPanel and removed in closeKeyboard.
	 */
	protected TextInputWatcher mTextInputWatcher;
	

	public TextInputPanel(Context context, TextInputAttribute textInputAttr) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mContext = context;
		this.mTextInputAttr = textInputAttr;
	}

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		// Half-transparent black behind the panel dims whatever lies under the dialog.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));
		Display display = ((Activity) this.mContext).getWindowManager().getDefaultDisplay();

		// Vertical layout to wrap the label and edit-text.
		final LinearLayout layout = new LinearLayout(this.getContext());
		final ViewGroup.LayoutParams cocos2dxLayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(cocos2dxLayout_params);
		layout.setGravity(Gravity.CENTER_HORIZONTAL); 
		layout.setOrientation(LinearLayout.VERTICAL);

		// The label which shows what you are editing.
		this.mHintTextView = new TextView(this.getContext());
		final LinearLayout.LayoutParams textviewParams;
		{
			textviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textviewParams.leftMargin = textviewParams.rightMargin = this.convertDipsToPixels(10);
		}
	
		this.mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		this.mHintTextView.setTextColor(Color.WHITE);
		layout.addView(this.mHintTextView, textviewParams);

		LinearLayout editLayout = new LinearLayout(this.getContext());
		final ViewGroup.LayoutParams editLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		editLayout.setOrientation(LinearLayout.HORIZONTAL);
		editLayout.setGravity(Gravity.CENTER);
		layout.addView(editLayout, editLayoutParams);
		
		// The EditText where you actually edit your text in.
		this.mInputEditText = new EditText(this.getContext());
		// The field width is the screen width minus 100 dp, leaving room for the OK button and the
		// margins; a 720 px wide screen at density 2.0 gives 720 - 200 = 520 px.
		final LinearLayout.LayoutParams edittext_layout_params = new LinearLayout.LayoutParams(display.getWidth() - convertDipsToPixels(100), ViewGroup.LayoutParams.WRAP_CONTENT);
		edittext_layout_params.leftMargin = edittext_layout_params.rightMargin = this.convertDipsToPixels(10);
		this.mInputEditText.setBackgroundColor(0xAA000000);
		this.mInputEditText.setTextColor(Color.WHITE);
		editLayout.addView(this.mInputEditText, edittext_layout_params);
		
		// The button that closes the input panel.
		this.mDoneButton = new Button(this.getContext());
		this.mDoneButton.setBackgroundColor(0xAA000000);
		this.mDoneButton.setTextColor(Color.WHITE);
		final ViewGroup.LayoutParams button_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

		editLayout.addView(this.mDoneButton, button_params);

		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.setContentView(layout, layoutParams);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Runs after the views exist, because the setters it calls write into mInputEditText and
		// mHintTextView.
		this.initInputPanel();
	}

	

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	@SuppressLint("HandlerLeak")
	public void initInputPanel(){
		// The initial text is set before the watcher is attached further down, so it is not
		// reported through the watcher.
		setText(mTextInputAttr.oriText);
		setHintText(mTextInputAttr.hintText);
		setMaxLength(mTextInputAttr.maxLength);
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				if (what == TextInputPanel.HANDLER_CLOSE_IME_KEYBOARD) {
					TextInputPanel.this.closeKeyboard();
				} else if(what == TextInputPanel.HANDLER_SET_RETURN_TYPE){
					int returnType = msg.arg1;					
					// IME_FLAG_NO_EXTRACT_UI is combined again here because setImeOptions replaces
					// the whole value, including the flag set during setup.
					mInputEditText.setImeOptions(returnType|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				} else if(what == TextInputPanel.HANDLER_SET_INPUT_TYPE){
					int inputType = msg.arg1;
					// A multi-line panel keeps the multi-line flag whatever class was asked for;
					// for example the email code becomes TYPE_CLASS_TEXT |
					// TYPE_TEXT_VARIATION_EMAIL_ADDRESS | TYPE_TEXT_FLAG_MULTI_LINE.
					if(mTextInputAttr.isMultiLine)
					{
						inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
					}
					mInputEditText.setInputType(inputType);
				}
			}
		};
		
		// After a 200 ms delay the field takes focus, the cursor moves to the end of the text and
		// the keyboard opens, which also reports DidShow.
		this.mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				TextInputPanel.this.mInputEditText.requestFocus();
				TextInputPanel.this.mInputEditText.setSelection(TextInputPanel.this.mInputEditText.length());

				TextInputPanel.this.openKeyboard();
			}
		}, 200);
		// Adds the no-extract flag to the options already set, rather than replacing them.
		int imeOption =mInputEditText.getImeOptions();
		mInputEditText.setImeOptions(imeOption | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		this.mTextInputWatcher = new TextInputWatcher();
		this.mInputEditText.addTextChangedListener(this.mTextInputWatcher);
		
		this.mDoneButton.setText("OK");
		this.mDoneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextInputPanel.this.closeKeyboard();	
			}
		});
		this.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(final DialogInterface pDialog, final int pKeyCode, final KeyEvent pKeyEvent)
			{
				boolean result = false;

				// The Back key closes through closeKeyboard so the text is still sent to native code.
				if(pKeyCode == KeyEvent.KEYCODE_BACK)
				{
					TextInputPanel.this.closeKeyboard();
					result = true;
				}
				return result;
			}
		});

		this.mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(final TextView pTextView, final int pActionID, final KeyEvent pKeyEvent)
			{
				// The test holds when the id has no bits outside the action mask, which covers
				// every IME_ACTION value, UNSPECIFIED (0) included. A single-line field closes; a
				// multi-line field still consumes the action but stays open.
				if((pActionID & EditorInfo.IME_MASK_ACTION) ==  pActionID) {
					if(!TextInputPanel.this.mTextInputAttr.isMultiLine) {
						TextInputPanel.this.closeKeyboard();						
					}
					return true;
				}
				return false;
			}
		});
	}

	//from TextInputInterface
	public void openKeyboard(){
		   // The keyboard is shown on this thread, while the status call is queued so that it runs
		   // on the GL thread.
		   InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
		                              Context.INPUT_METHOD_SERVICE);
		   
		   imm.showSoftInput(this.mInputEditText, 0);
		   Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
				@Override
				public void run() {
					TextInputJNIListener.nativeSetKeyboardStatus(TextInputInterface.kKeyBoardStatusDidShow);
				}
			});
	}
	
	public void closeKeyboard(){
		// The editor-action listener and the watcher are detached first, so the hide and dismiss
		// that follow no longer reach them.
		this.mInputEditText.setOnEditorActionListener(null);
		this.mInputEditText.removeTextChangedListener(this.mTextInputWatcher);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.mInputEditText.getWindowToken(), 0);
		// The text is copied on this thread before dismissal; the queued Runnable only uses this
		// copy.
		final String replacingText = this.mInputEditText.getEditableText().toString();

		Cocos2dxActivity.getGLView().queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				// Native code receives DidHide first and then the whole text as a replacement.
				TextInputJNIListener.nativeSetKeyboardStatus(TextInputInterface.kKeyBoardStatusDidHide);
				TextInputJNIListener.nativeTextInputReplaceText(TextInputWatcher.convert2Byte(replacingText));
			}
		});
		// Runs right away, so the dialog can be gone before the queued Runnable has run.
		dismiss();
	}
	
	public void setText(String pText){
		mTextInputAttr.oriText = pText;
		// Once the watcher is attached, this replacement also passes through it.
		mInputEditText.setText(pText);
	}

	public void setHintText(String pHintText){
		mTextInputAttr.hintText = pHintText;
		mHintTextView.setText(pHintText);
	}
	
	public void setMaxLength(int pMaxLength){
		mTextInputAttr.maxLength = pMaxLength;
		// A length of 0 or less adds no filter and leaves any earlier filter in place; a positive
		// length replaces every filter on the field.
		if(pMaxLength > 0){
			mInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pMaxLength)});
		}
	}
	
	public void setKeyBoardReturnType(int type){
		int returnType;
		// Google maps to Search and Join to Go; Route, Yahoo, EmergencyCall and unknown codes fall
		// back to Done.
		if(type == TextInputInterface.kTextInputKeyBoardReturnKeyTypeDone) returnType = EditorInfo.IME_ACTION_DONE;
		else if(type == TextInputInterface.kTextInputKeyBoardReturnKeyTypeGo) returnType = EditorInfo.IME_ACTION_GO;
		else if(type == TextInputInterface.kTextInputKeyBoardReturnKeyTypeGoogle) returnType = EditorInfo.IME_ACTION_SEARCH;
		else if(type == TextInputInterface.kTextInputKeyBoardReturnKeyTypeJoin) returnType = EditorInfo.IME_ACTION_GO;
		else if(type == TextInputInterface.kTextInputKeyBoardReturnKeyTypeNext) returnType = EditorInfo.IME_ACTION_NEXT;
		else if(type == TextInputInterface.kTextInputKeyBoardReturnKeyTypeSearch) returnType = EditorInfo.IME_ACTION_SEARCH;
		else if(type == TextInputInterface.kTextInputKeyBoardReturnKeyTypeSend) returnType = EditorInfo.IME_ACTION_SEND;
		else returnType = EditorInfo.IME_ACTION_DONE;	
		Message msg = new Message();
		msg.what = HANDLER_SET_RETURN_TYPE;
		msg.arg1 = returnType;
		// Applied later by handleMessage, not during this call.
		mHandler.sendMessage(msg);
	}

	public int getKeyBoardReturnType(){
		// Only the action part of the ime options is compared: they also hold
		// IME_FLAG_NO_EXTRACT_UI from initInputPanel and from the handler. Any code that does not
		// match comes back as Search.
		int type = mInputEditText.getImeOptions() & EditorInfo.IME_MASK_ACTION;
		// The mapping does not round-trip: a panel set to Google reports Search and one set to
		// Join reports Go. A call made right after the setter, on the Handler's own thread, still
		// sees the old options, because the queued message has not yet run.
		int returnType;
		if(type == EditorInfo.IME_ACTION_DONE) returnType = TextInputInterface.kTextInputKeyBoardReturnKeyTypeDone;
		else if(type == EditorInfo.IME_ACTION_GO) returnType = TextInputInterface.kTextInputKeyBoardReturnKeyTypeGo;
		else if(type == EditorInfo.IME_ACTION_NEXT) returnType = TextInputInterface.kTextInputKeyBoardReturnKeyTypeNext;
		else if(type == EditorInfo.IME_ACTION_SEARCH) returnType = TextInputInterface.kTextInputKeyBoardReturnKeyTypeSearch;
		else if(type == EditorInfo.IME_ACTION_SEND) returnType = TextInputInterface.kTextInputKeyBoardReturnKeyTypeSend;
		else returnType = TextInputInterface.kTextInputKeyBoardReturnKeyTypeSearch;
		
		return returnType;
	}
	public void setKeyBoardInputType(int type){
		// The default 0 is sent unchanged for unknown codes. A variation or flag goes with its
		// input class.
		int inputType = 0;
		// NumbersAndPunctuation and NumberPad both give the plain number class and Twitter gives
		// plain text; DecimalPad gives TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL.
		if(type == TextInputInterface.kTextInputKeyBoardTypeASCIICapable) inputType = InputType.TYPE_CLASS_TEXT;
		else if(type == TextInputInterface.kTextInputKeyBoardTypeNumbersAndPunctuation) inputType = InputType.TYPE_CLASS_NUMBER;
		else if(type == TextInputInterface.kTextInputKeyBoardTypeNumberPad) inputType = InputType.TYPE_CLASS_NUMBER;
		else if(type ==TextInputInterface.kTextInputKeyBoardTypeURL ) inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		else if(type == TextInputInterface.kTextInputKeyBoardTypePhonePad)  inputType = InputType.TYPE_CLASS_PHONE;
		else if(type == TextInputInterface.kTextInputKeyBoardTypeNamePhonePad) inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PHONETIC;
		else if(type == TextInputInterface.kTextInputKeyBoardTypeEmailAddress) inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		else if(type == TextInputInterface.kTextInputKeyBoardTypeDecimalPad) inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		else if(type == TextInputInterface.kTextInputKeyBoardTypeTwitter) inputType = InputType.TYPE_CLASS_TEXT;
		
		Message msg = new Message();
		msg.what = HANDLER_SET_INPUT_TYPE;
		msg.arg1 = inputType;
		// handleMessage replaces the whole input type, adding only the multi-line flag where
		// needed.
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Converts a given value in DIPs to a pixels-value.
	 */
	private int convertDipsToPixels(final float pDIPs) {
		final float scale = this.getContext().getResources().getDisplayMetrics().density;
		// The display density scales the value and the result is rounded; 10 dp at density 1.5
		// gives 15 px.
		return Math.round(pDIPs * scale);
	}
}
