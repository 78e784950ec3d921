/*
 * Dialog that shows a date picker and a confirm button from its layout. Pressing confirm reads the
 * picker's year, month and day, dismisses the dialog, then passes the date to the listener given
 * through setListener, which must be set before the button is pressed.
 */
package com.galdavo.purification.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.galdavo.purification.R;

public class CalendarDialog extends Dialog {
	
	private OnDateSelectedListener listener;
	private DatePicker datePicker;
	private Button confirmButton;
	
	public CalendarDialog(Context context) {
		super(context);
	}
	
	public void setListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_dialog);
		confirmButton = (Button) findViewById(R.id.button1);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		// Only logs the picked date; the confirm button is what delivers it to the listener.
		datePicker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int dayOfMonth = datePicker.getDayOfMonth();
				Log.d("TAG", String.valueOf(year) + "年" + String.valueOf(month) + "月" + String.valueOf(dayOfMonth) + "日");
			}
		});
	
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int year = datePicker.getYear();
				// DatePicker.getMonth is zero-based, so the listener receives 0 for January and 11
				// for December.
				int month = datePicker.getMonth();
				int dayOfMonth = datePicker.getDayOfMonth();
				dismiss();
				listener.onDateSelected(year, month, dayOfMonth);
				
			}
		});
	}
	public interface OnDateSelectedListener{
		public void onDateSelected(int year,int month,int day);
	}

}
