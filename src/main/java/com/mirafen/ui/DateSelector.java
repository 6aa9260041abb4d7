/*
 * Builds a wheel popup for picking a relative day, hour and minute, writing the choice into a
 * TextView as text such as "明天-09点-30分". toDate converts that text back into a Date. The three
 * label arrays are package-visible and QueryDate reuses them, so the text produced here is exactly
 * what toDate parses: parts joined by "-", with the hour ending in 点 and the minute in 分.
 */
package com.mirafen.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirafen.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class DateSelector {

	/**
	 * Used only to cut the current time down to midnight by formatting and reparsing it.
	 */
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * toDate matches the first two labels by their text and treats any other day label as two days
	 * ahead.
	 */
	static final String[] days = new String[] { "今天", "明天", "后天" };
	static final String[] hours = new String[] { "00点", "01点", "02点", "03点", "04点", "05点", "06点", "07点", "08点", "09点", "10点", "11点", "12点", "13点", "14点", "15点", "16点", "17点", "18点", "19点", "20点", "21点", "22点", "23点" };
	static final String[] minutes = new String[] { "00分", "01分", "02分", "03分", "04分", "05分", "06分", "07分", "08分", "09分", "10分", "11分", "12分", "13分", "14分", "15分", "16分", "17分", "18分", "19分", "20分", "21分", "22分", "23分", "24分", "25分", "26分", "27分", "28分", "29分", "30分", "31分", "32分", "33分", "34分", "35分", "36分", "37分", "38分", "39分", "40分", "41分", "42分", "43分", "44分", "45分", "46分", "47分", "48分", "49分", "50分", "51分", "52分", "53分", "54分", "55分", "56分", "57分", "58分", "59分" };

	/**
	 * Kept as a field, so the listeners write to the view passed on the latest call.
	 */
	private TextView textView;

	public PopupWindow makePopupWindow(Context cx, final TextView tv, int width, int height) {
		final PopupWindow window = new PopupWindow(cx);
		textView = tv;

		View contentView = LayoutInflater.from(cx).inflate(R.layout.date_select, null);
		window.setContentView(contentView);

		final WheelView selectedDay = (WheelView) contentView.findViewById(R.id.date_select_day);
		selectedDay.setVisibleItems(5);
		selectedDay.setViewAdapter(new ArrayWheelAdapter<String>(cx, days));
		// Each wheel writes progressively more: the day wheel writes only the day, the hour wheel
		// writes day and hour, and the minute wheel writes all three. toDate fills in a missing
		// hour or minute.
		selectedDay.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				textView.setText(days[selectedDay.getCurrentItem()]);
			}
		});
		final WheelView selectedHour = (WheelView) contentView.findViewById(R.id.date_select_hour);
		selectedHour.setViewAdapter(new ArrayWheelAdapter<String>(cx, hours));
		selectedHour.setVisibleItems(5);
		selectedHour.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				textView.setText(days[selectedDay.getCurrentItem()] + "-" + hours[selectedHour.getCurrentItem()]);
			}
		});
		final WheelView selectedMinute = (WheelView) contentView.findViewById(R.id.date_select_minute);
		selectedMinute.setViewAdapter(new ArrayWheelAdapter<String>(cx, minutes));
		selectedMinute.setVisibleItems(5);
		selectedMinute.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				textView.setText(days[selectedDay.getCurrentItem()] + "-" + hours[selectedHour.getCurrentItem()] + "-" + minutes[selectedMinute.getCurrentItem()]);
			}
		});
		// Starts the day wheel on today.
		selectedDay.setCurrentItem(0);

		Button button_ok = (Button)contentView.findViewById(R.id.date_select_btn_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The OK button writes all three parts even if no wheel was scrolled, so the full
				// format is always produced.
				textView.setText(days[selectedDay.getCurrentItem()] + "-" + hours[selectedHour.getCurrentItem()] + "-" + minutes[selectedMinute.getCurrentItem()]);
				window.dismiss();
			}
		});

		window.setWidth(width);
		// Uses half the requested height.
		window.setHeight(height / 2);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		return window;
	}

	/**
	 * Turns wheel text into an absolute Date counted from today's midnight. Empty or null input
	 * gives tomorrow at 00:00, and a missing hour or minute defaults to 23 and 59. For example,
	 * "今天-08点-30分" gives today 08:30, "明天" alone gives tomorrow 23:59, and "后天-10点" gives the day
	 * after tomorrow at 10:59. Any parse error is logged and the current time is returned.
	 */
	public static Date toDate(String dateStr) {
		Date now = new Date();
		Date date = now;

		try {
			// Formatting then parsing drops the time of day, leaving today's midnight in the
			// default time zone.
			Date today = dayFormat.parse(dayFormat.format(now));
			Calendar cal=Calendar.getInstance();
			cal.setTime(today);
			// cal now holds tomorrow's midnight, which serves as the empty-input result and as the
			// base for the day branches.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			date = cal.getTime();
			if(dateStr == null || dateStr.length() == 0) {
				return date;
			}

			String[] splits = dateStr.split("-");
			String day = splits[0];
			if("今天".equals(day)) {
				date = today;
			}else if("明天".equals(day)) {
				date = cal.getTime();
			}else {
				// Any day text other than the first two labels lands here and gets a second day
				// added.
				cal.add(Calendar.DAY_OF_MONTH, 1);
				date = cal.getTime();
			}

			cal.setTime(date);
			int hour = 23;
			if(splits.length < 2) {
				
			}else {
				// Strips the 点 suffix, so "08点" becomes 8. A non-numeric part throws and sends
				// control to the catch.
				hour = Integer.parseInt(splits[1].replace("点", "").trim());
			}
			cal.add(Calendar.HOUR, hour);

			int min = 59;
			if(splits.length < 3) {

			}else {
				min = Integer.parseInt(splits[2].replace("分", "").trim());
			}
			cal.add(Calendar.MINUTE, min);
			date = cal.getTime();
		}catch(Exception e) {
			Log.e("DateSelector", e.getMessage(), e);
			date = now;
		}

		return date;
	}

}
