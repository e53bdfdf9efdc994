/*
 * Changes the stored keypad password. The old entry must equal the "password" value in the private
 * prefs, and the new entry must match its confirmation and be non-empty. Only then is the new
 * value committed and the screen closed.
 */
package com.valdaza.keypad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valdaza.os8.keypad.R;

public class ActivityChangeKeypad extends Activity {
	
	Button okButton;
	EditText oldPassword, newPassword, confirmPassword;
	public static String PREFS_NAME = "MY_PREFS";
	int mode = Activity.MODE_PRIVATE;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);	
		setContentView(R.layout.activity_change_pass);	
		oldPassword=(EditText)findViewById(R.id.passwordold);
		newPassword=(EditText)findViewById(R.id.passwordnew);
		confirmPassword=(EditText)findViewById(R.id.passwordnewconfirm);
		okButton=(Button)findViewById(R.id.ok);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				prefs = getSharedPreferences(PREFS_NAME, mode);
		        // When no password has been saved yet, the default is an empty string, so an empty
		        // old-password field passes.
		        String storedPassword = prefs.getString("password","");
				
		        String oldValuePass = oldPassword.getText().toString();
		        String newValuePassConfirm = confirmPassword.getText().toString();
		        String newValuePass = newPassword.getText().toString();
		        
		        if (storedPassword.equals(oldValuePass)){
			        // For example, with a correct old password, a new value of "1234" and a
			        // confirmation of "1243" fail here and clear all three fields so the user
			        // retypes them; an empty new value is rejected the same way.
			        if (newValuePass.equals(newValuePassConfirm)==false || storedPassword.equals(oldValuePass)==false || newValuePass.matches("")){
			        	Toast.makeText(ActivityChangeKeypad.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT).show();
			        	oldPassword.setText("");
			        	newPassword.setText("");
			        	confirmPassword.setText("");
			        }
			        else {
			        	//change password
			        	SharedPreferences.Editor editor = prefs.edit();
			        	editor.putString("password", newValuePass);
			        	// commit writes synchronously, so the new value is stored before finish
			        	// closes the screen.
			        	editor.commit();
			        	finish();			        			        			        	
				    }
		        }else{
		        	// A wrong old password only shows the message, and the typed fields are kept.
		        	Toast.makeText(ActivityChangeKeypad.this,getString(R.string.password_try_again), Toast.LENGTH_SHORT).show();
		        }
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
