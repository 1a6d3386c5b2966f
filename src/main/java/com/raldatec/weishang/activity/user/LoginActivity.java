/*
 * Shows a LoginFragment and registers with MyActivityManager. It uses a two-press back key to
 * leave: the first press shows a toast, and a second press within 3 seconds calls the manager's
 * exit.
 */
package com.raldatec.weishang.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.user.LoginFragment;
import com.raldatec.weishang.util.MyActivityManager;

/*
 * 登陆界面
 */
public class LoginActivity extends SingleFragmentActivity {
	/**
	 * Time of the last back press in milliseconds. It starts at 0, so the first press is always
	 * far outside the 3000 ms window and only shows the toast.
	 */
	private long m_ts_quit = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("LoginActivity", this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new LoginFragment();
	}
	
    @Override  
    public boolean dispatchKeyEvent(KeyEvent event) {     
        boolean bFlag = false;  
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  
        	long lTemp = System.currentTimeMillis();
        	// Example: a press at t and another at t+2000 gives 2000 < 3000, so the app exits. If
        	// the second press is at t+4000, the window restarts from t+4000 and the toast shows
        	// again.
        	if (lTemp - m_ts_quit < 3000) {
        		MyActivityManager.getInstance().exit();
        	} else {
        		m_ts_quit = lTemp;
        		Toast.makeText(this, getResources().getString(R.string.quit_app), Toast.LENGTH_SHORT).show();
        	}
            // A back press-down is always consumed here, whichever branch ran.
            bFlag = true;  
        } else {
            bFlag = super.dispatchKeyEvent(event);  
        }  
        return bFlag;  
    }
}
