package net.tortavia.com.app.ui.input;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import net.tellatra.util.UrlSigner;

/**
 * 选好日期：记下年、月（1 起）、日，显示出来
 */
public class DateSetListener implements DatePickerDialog.OnDateSetListener {
	private final InputRecord activity;

	public DateSetListener(InputRecord activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		activity.year = year;
		activity.month = monthOfYear + 1;
		activity.day = dayOfMonth;
		activity.dateView.setText(UrlSigner.formatDate(activity.year, activity.month, activity.day));
	}
}
