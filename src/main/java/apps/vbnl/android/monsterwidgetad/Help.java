/*
 * Shows the help layout and closes when the close button is released; the result is set to
 * RESULT_CANCELED first, so a caller waiting for a result receives that value.
 */
package apps.vbnl.android.monsterwidgetad;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class Help extends Activity {

	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState); 
		this.setResult(RESULT_CANCELED, null);
		
		setContentView(R.layout.help);
		((Button)findViewById(R.id.closehelp)).setOnTouchListener(new closeMouse());
	}
	
	public class closeMouse implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent e) {     
	    		// Each touch is consumed, and only the release finishes the screen.
	    		if(e.getAction()==MotionEvent.ACTION_UP)
	    			finish();
	                   
	            return true; 
		}
    };
}
