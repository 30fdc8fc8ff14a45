/*
 * Integer codes for keyboard layouts, return-key labels and keyboard status, plus the operations a
 * text input panel offers. Interface fields are implicitly public static final, so all of these
 * are constants. The layout and return-key codes are what setKeyBoardInputType and
 * setKeyBoardReturnType take and getKeyBoardReturnType returns; implementations translate them
 * into platform values. The status codes are reported to native code when the keyboard shows or
 * hides.
 */
package com.pelvero.view.textinput;

public interface TextInputInterface {
	//inputType
	public static int kTextInputKeyBoardTypeASCIICapable         =0;      
	public static int kTextInputKeyBoardTypeNumbersAndPunctuation=1;      
	public static int kTextInputKeyBoardTypeURL                  =2;      
	public static int kTextInputKeyBoardTypeNumberPad            =3;      
	public static int kTextInputKeyBoardTypePhonePad             =4;      
	public static int kTextInputKeyBoardTypeNamePhonePad         =5;      
	public static int kTextInputKeyBoardTypeEmailAddress         =6;      
	public static int kTextInputKeyBoardTypeDecimalPad           =7;      
	public static int kTextInputKeyBoardTypeTwitter              =8;      

	//returnType
	public static int kTextInputKeyBoardReturnKeyTypeDone           =0;   
	public static int kTextInputKeyBoardReturnKeyTypeGo             =1;   
	public static int kTextInputKeyBoardReturnKeyTypeGoogle         =2;   
	public static int kTextInputKeyBoardReturnKeyTypeJoin           =3;   
	public static int kTextInputKeyBoardReturnKeyTypeNext           =4;   
	public static int kTextInputKeyBoardReturnKeyTypeRoute          =5;   
	public static int kTextInputKeyBoardReturnKeyTypeSearch         =6;   
	public static int kTextInputKeyBoardReturnKeyTypeSend           =7;   
	public static int kTextInputKeyBoardReturnKeyTypeYahoo          =8;   
	public static int kTextInputKeyBoardReturnKeyTypeEmergencyCall  =9;  

	//status
	public static int kKeyBoardStatusWillShow= 1;
	public static int kKeyBoardStatusDidShow = 2;
	public static int kKeyBoardStatusWillHide= 3;
	public static int kKeyBoardStatusDidHide = 4;
	
	public void openKeyboard();
	public void closeKeyboard();
	public void setText(String pText);
	public void setHintText(String pHintText);
	public void setMaxLength(int pMaxLength);
	public void setKeyBoardReturnType(int pReturnType);
	/**
	 * Returns one of the return-key codes above, not a platform value.
	 */
	public int getKeyBoardReturnType();
	public void setKeyBoardInputType(int pInputType);
}
