/*
 * Builds a popup with two sets of day, hour and minute wheels that choose a time range, reusing
 * DateSelector's label arrays. On OK it shows the range as text and stores both ends in the
 * caller's params map under "from" and "to". Each end is converted to a Date with
 * DateSelector.toDate.
 */
package com.mirafen.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirafen.activity.R;

import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class QueryDate {

	private TextView selectDate;

	public PopupWindow makePopupWindow(Context cx, TextView tv, final Map<String, Object> params,  int width, int height) {
		final PopupWindow window = new PopupWindow(cx);
		selectDate = tv;

		View contentView = LayoutInflater.from(cx).inflate(R.layout.date_query, null);
		window.setContentView(contentView);
		final WheelView fromDay = (WheelView) contentView.findViewById(R.id.date_from_day);
		fromDay.setViewAdapter(new ArrayWheelAdapter<String>(cx, DateSelector.days));
		final WheelView fromHour = (WheelView) contentView.findViewById(R.id.date_from_hour);
		fromHour.setViewAdapter(new ArrayWheelAdapter<String>(cx, DateSelector.hours));
		final WheelView fromMinute = (WheelView) contentView.findViewById(R.id.date_from_minute);
		fromMinute.setViewAdapter(new ArrayWheelAdapter<String>(cx, DateSelector.minutes));
		// All six wheels start at index 0, so pressing OK untouched yields "今天-00点-00分" for both
		// ends, which is today's midnight.
		fromDay.setCurrentItem(0);
		fromHour.setCurrentItem(0);
		fromMinute.setCurrentItem(0);
		final WheelView toDay = (WheelView) contentView.findViewById(R.id.date_to_day);
		toDay.setViewAdapter(new ArrayWheelAdapter<String>(cx, DateSelector.days));
		final WheelView toHour = (WheelView) contentView.findViewById(R.id.date_to_hour);
		toHour.setViewAdapter(new ArrayWheelAdapter<String>(cx, DateSelector.hours));
		final WheelView toMinute = (WheelView) contentView.findViewById(R.id.date_to_minute);
		toMinute.setViewAdapter(new ArrayWheelAdapter<String>(cx, DateSelector.minutes));
		toDay.setCurrentItem(0);
		toHour.setCurrentItem(0);
		toMinute.setCurrentItem(0);
		Button button_ok = (Button)contentView.findViewById(R.id.date_select_btn_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built in the same day-hour-minute shape that toDate splits on "-", so every part
				// is present and the 23 and 59 defaults never apply.
				String from = DateSelector.days[fromDay.getCurrentItem()] + "-" + DateSelector.hours[fromHour.getCurrentItem()] + "-" + DateSelector.minutes[fromMinute.getCurrentItem()];
				String to = DateSelector.days[toDay.getCurrentItem()] + "-" + DateSelector.hours[toHour.getCurrentItem()] + "-" + DateSelector.minutes[toMinute.getCurrentItem()];
				selectDate.setText("从" + from + "到" + to);
				// Writes into the caller's map, replacing both keys on each OK.
				params.put("from", DateSelector.toDate(from));
				params.put("to", DateSelector.toDate(to));
				window.dismiss();
			}
		});
		window.setWidth(width);
		window.setHeight(height);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		return window;
	}

}
