/*
 * One-time tutorial screen locked to portrait. Tapping its button opens MainPageActivity with
 * every extra this activity received, such as "wifiConnected" and "reload", then finishes.
 */
package com.teltario.wifihdd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * 
 *	Loading Tutorial used only for first use. Press to continue. 
 *
 */
public class LoadingTutorial extends Activity{

	private ImageButton btnmanual;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_loading_tutorial);

		btnmanual=(ImageButton)findViewById(R.id.btn_tutorial);
		btnmanual.setOnClickListener(listener);
	}



	private View.OnClickListener listener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(LoadingTutorial.this, MainPageActivity.class);
			// Copying all extras from the incoming intent keeps whatever LoadingActivity passed,
			// so the main page sees the same values whether or not the tutorial was shown.
			intent.putExtras(getIntent());
			startActivity(intent);  			    
			// Restores rotation before finishing.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);  
			LoadingTutorial.this.finish();  
			System.gc();
		}
		
	};

}
