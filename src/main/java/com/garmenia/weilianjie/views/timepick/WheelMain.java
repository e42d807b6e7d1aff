/*
 * Drives three NumberPickers for a year from 1900 to 2100, a month and a day. initDateTimePicker
 * sets their ranges and values and must run before getTime reads them. After that, every year or
 * month change recomputes the day range.
 */
package com.garmenia.weilianjie.views.timepick;

import android.view.View;
import android.widget.NumberPicker;

import com.dianxun.linkv.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择滚轮：布局里的三个NumberPicker（year、month、day），getTime返回yyyy-MM-dd。
 */
public class WheelMain {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    public int screenheight;

    private NumberPicker wv_year;
    private NumberPicker wv_month;
    private NumberPicker wv_day;
    private boolean hasSelectDay;

    /**
     * @param hasSelectTime 是否选择时分（布局里没有时分滚轮，只能为false）
     * @param hasSelectDay  是否选择日，为false时隐藏日滚轮，getTime返回yyyy-MM
     */
    public WheelMain(View view, boolean hasSelectTime, boolean hasSelectDay) {
        this.hasSelectDay = hasSelectDay;
        wv_year = (NumberPicker) view.findViewById(R.id.year);
        wv_month = (NumberPicker) view.findViewById(R.id.month);
        wv_day = (NumberPicker) view.findViewById(R.id.day);
        wv_day.setVisibility(hasSelectDay ? View.VISIBLE : View.GONE);
    }

    /**
     * @param month 从0开始，与Calendar一致
     */
    public void initDateTimePicker(int year, int month, int day) {
        wv_year.setMinValue(START_YEAR);
        wv_year.setMaxValue(END_YEAR);
        wv_year.setValue(year);
        wv_month.setMinValue(1);
        wv_month.setMaxValue(12);
        // The picker shows months 1 to 12, so the 0-based month is shifted up by one.
        wv_month.setValue(month + 1);
        wv_day.setMinValue(1);
        // The day range is set before the day value so that the value lands inside it.
        updateDays();
        wv_day.setValue(day);
        // 年、月变化时，日的上限跟着当月天数变
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        wv_year.setOnValueChangedListener(listener);
        wv_month.setOnValueChangedListener(listener);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time so that only the given year, month and day are set.
        calendar.clear();
        calendar.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
        // This gives 28 to 31, for example 29 for February of a leap year; NumberPicker lowers a
        // selected day above the new maximum to that maximum.
        wv_day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public String getTime() {
        if (hasSelectDay) {
            // Locale.US keeps the digits ASCII, and %02d pads month 3 to 03.
            return String.format(Locale.US, "%d-%02d-%02d", wv_year.getValue(), wv_month.getValue(), wv_day.getValue());
        }
        return String.format(Locale.US, "%d-%02d", wv_year.getValue(), wv_month.getValue());
    }
}
