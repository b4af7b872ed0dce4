/*
 * Shows a single ImageView with a drawable as the whole content; taps on it do nothing, and
 * touches that reach the activity itself are logged with their coordinates before default
 * handling.
 */
package com.lantalio.qavpm;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lantalio.qavpm.logger.Timber;

public class DebugActivity extends Activity implements View.OnClickListener {

	private boolean isShown = true;

	private View btn1, btn2, btn3, btn4;

	ImageView button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		button = new ImageView(this);
		button.setOnClickListener(this);
		button.setImageResource(R.drawable.atom_qavpm_cfa_button_action);

		setContentView(button);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The casts truncate the coordinates, so an x of 12.7 is logged as 12.
		Timber.d("MotionEvent activity(%d,%d)", (int) event.getX(), (int) event.getY());
		return super.onTouchEvent(event);
	}
}
