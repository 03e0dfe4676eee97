/*
 * Shows an untitled dialog with a password field. The positive button hands the typed text to the
 * OnCustomDialogListener given at construction and closes the dialog, while the negative button
 * only closes it.
 */
package com.garrivik.wangxing;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class CustomDialog extends Dialog {
   private String name;
   private OnCustomDialogListener customDialogListener;		
   EditText etPassword;
   public CustomDialog(Context context , String name , 
		   OnCustomDialogListener customDialogListener) {
    super(context);
    this.name = name;
    this.customDialogListener = customDialogListener;
   }

   // 用户确认后把输入的密码回传给调用方
   public interface OnCustomDialogListener {
    public void back(String password);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is set, so this call stays ahead of
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.dialog_pass);
	etPassword = (EditText)findViewById(R.id.password);
	Button positiveButton = (Button) findViewById(R.id.positiveButton);
	positiveButton.setOnClickListener(clickListener);
	Button negativeButton = (Button) findViewById(R.id.negativeButton);
	negativeButton.setOnClickListener(new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			dismiss();
		}
	});
}
   private View.OnClickListener clickListener = new android.view.View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// The field is read at click time, and an empty field reaches the listener as an empty
		// string. The listener must be non-null and runs before the dialog is dismissed.
		customDialogListener.back(String.valueOf(etPassword.getText()));
		dismiss();
	}
   };
}
