/*
 * Builds a full-width dialog at the bottom of the screen whose number wheels stay inside the
 * [start, end] bounds parsed at construction. Every wheel change goes through one listener.
 * selectedTime reads the wheels into a Calendar, fits the day to the month and clamps the result
 * to the bounds. updateRanges then narrows each wheel from that moment and sets its value. show
 * runs the same updateRanges before the dialog appears, so the wheels have valid ranges on first
 * display.
 */
package com.zensalia.rubik.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.zensalia.rubik.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom dialog with year / month / day (and, with precise time on, hour / minute) wheels limited
 * to the range [start, end] given as "yyyy-MM-dd HH:mm". Confirming hands the chosen moment to the
 * listener in the same format.
 */
public class CustomDatePicker {

    public interface TimeSelectListener {
        void onTimeSelected(String time);
    }

    /**
     * Shared by parse and the confirm button, so the listener gets strings in the same shape that
     * the constructor and show accept.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final TimeSelectListener listener;
    private final Calendar startTime;
    private final Calendar endTime;
    private final Dialog dialog;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    /**
     * Read by setRange, which reapplies it after every range change, so the setScrollLoop choice
     * outlasts later wheel updates.
     */
    private boolean scrollLoop = true;

    public CustomDatePicker(Context context, TimeSelectListener listener, String startDate, String endDate) {
        this.listener = listener;
        startTime = parse(startDate);
        endTime = parse(endDate);

        dialog = new Dialog(context, R.style.BottomListDialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_custom_date_picker);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        yearPicker = (NumberPicker) dialog.findViewById(R.id.year_pv);
        monthPicker = (NumberPicker) dialog.findViewById(R.id.month_pv);
        dayPicker = (NumberPicker) dialog.findViewById(R.id.day_pv);
        hourPicker = (NumberPicker) dialog.findViewById(R.id.hour_pv);
        minutePicker = (NumberPicker) dialog.findViewById(R.id.minute_pv);
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Locale.CHINA keeps ASCII digits in the padded text whatever the device locale
                // is, so 7 shows as 07.
                return String.format(Locale.CHINA, "%02d", value);
            }
        };
        NumberPicker.OnValueChangeListener rangeUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A change in a higher wheel can narrow the lower ones (range ends, month length).
                updateRanges(selectedTime());
            }
        };
        for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker, hourPicker, minutePicker}) {
            // Only month, day, hour and minute are zero-padded; the year wheel shows plain
            // numbers.
            if (picker != yearPicker) {
                picker.setFormatter(twoDigits);
            }
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(rangeUpdater);
        }

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedTime is used rather than the raw wheel values, so the reported moment is
                // already day-fitted and clamped.
                CustomDatePicker.this.listener.onTimeSelected(new SimpleDateFormat(FORMAT, Locale.CHINA)
                        .format(selectedTime().getTime()));
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the dialog on the given moment ("yyyy-MM-dd HH:mm"), kept within the range.
     */
    public void show(String time) {
        Calendar selected = parse(time);
        // A moment outside the range is replaced by a copy of the nearer bound, which meets
        // updateRanges' precondition. With start 2020-01-01 00:00, show("2019-06-01 12:00") opens
        // on the start.
        if (selected.before(startTime)) {
            selected = (Calendar) startTime.clone();
        } else if (selected.after(endTime)) {
            selected = (Calendar) endTime.clone();
        }
        updateRanges(selected);
        dialog.show();
    }

    /**
     * Off shows only the date wheels; the hour and minute then stay as show() set them.
     */
    public void setCanShowPreciseTime(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        hourPicker.setVisibility(visibility);
        minutePicker.setVisibility(visibility);
        dialog.findViewById(R.id.hour_text).setVisibility(visibility);
        dialog.findViewById(R.id.minute_text).setVisibility(visibility);
    }

    public boolean getScrollLoop() {
        return scrollLoop;
    }

    /**
     * Whether a wheel wraps around from its last value to its first.
     */
    public void setScrollLoop(boolean scrollLoop) {
        this.scrollLoop = scrollLoop;
        for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker, hourPicker, minutePicker}) {
            picker.setWrapSelectorWheel(scrollLoop);
        }
    }

    private Calendar selectedTime() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, which the parsed bounds also hold at zero.
        // Without it, the clock's current seconds would make a moment equal to endTime compare as
        // after it.
        calendar.clear();
        int year = yearPicker.getValue();
        int month = monthPicker.getValue() - 1;
        calendar.set(year, month, 1);
        // The day wheel may still hold a day the newly chosen month lacks. With 2023, February and
        // day 31, getActualMaximum gives 28, so day 28 is used.
        int day = Math.min(dayPicker.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(year, month, day, hourPicker.getValue(), minutePicker.getValue());
        // A moment before start or after end returns a copy of that bound, so a caller can change
        // the result without touching startTime or endTime.
        if (calendar.before(startTime)) {
            return (Calendar) startTime.clone();
        }
        if (calendar.after(endTime)) {
            return (Calendar) endTime.clone();
        }
        return calendar;
    }

    /**
     * Sets every wheel's range for the given moment (which must lie in [start, end]) and its value.
     */
    private void updateRanges(Calendar time) {
        int year = time.get(Calendar.YEAR);
        int month = time.get(Calendar.MONTH) + 1;
        int day = time.get(Calendar.DAY_OF_MONTH);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);

        setRange(yearPicker, startTime.get(Calendar.YEAR), endTime.get(Calendar.YEAR), year);

        // Each lower wheel is narrowed only while every higher wheel sits on the same bound. With
        // start 2020-03-15 10:30 and time 2020-03-20 08:00, startYear and startMonth are true but
        // startDay is false. The day wheel then spans 15..31, and hour and minute span their full
        // 0..23 and 0..59.
        boolean startYear = year == startTime.get(Calendar.YEAR);
        boolean endYear = year == endTime.get(Calendar.YEAR);
        setRange(monthPicker, startYear ? startTime.get(Calendar.MONTH) + 1 : 1,
                endYear ? endTime.get(Calendar.MONTH) + 1 : 12, month);

        boolean startMonth = startYear && month == startTime.get(Calendar.MONTH) + 1;
        boolean endMonth = endYear && month == endTime.get(Calendar.MONTH) + 1;
        // Outside the end month, the upper limit is the length of time's own month, so February of
        // a leap year gives 29.
        setRange(dayPicker, startMonth ? startTime.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? endTime.get(Calendar.DAY_OF_MONTH) : time.getActualMaximum(Calendar.DAY_OF_MONTH), day);

        boolean startDay = startMonth && day == startTime.get(Calendar.DAY_OF_MONTH);
        boolean endDay = endMonth && day == endTime.get(Calendar.DAY_OF_MONTH);
        setRange(hourPicker, startDay ? startTime.get(Calendar.HOUR_OF_DAY) : 0,
                endDay ? endTime.get(Calendar.HOUR_OF_DAY) : 23, hour);

        boolean startHour = startDay && hour == startTime.get(Calendar.HOUR_OF_DAY);
        boolean endHour = endDay && hour == endTime.get(Calendar.HOUR_OF_DAY);
        setRange(minutePicker, startHour ? startTime.get(Calendar.MINUTE) : 0,
                endHour ? endTime.get(Calendar.MINUTE) : 59, minute);
    }

    private void setRange(NumberPicker picker, int min, int max, int value) {
        // The value is moved into the new range before the bounds change.
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(Math.max(max, picker.getMaxValue()));
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Wrapping is set again after the bounds change, so the scrollLoop choice holds for the
        // new range.
        picker.setWrapSelectorWheel(scrollLoop);
    }

    private static Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time));
        } catch (ParseException e) {
            // The ParseException is rethrown unchecked with the bad text, so callers need no try
            // block.
            throw new IllegalArgumentException("time must look like " + FORMAT + ": " + time, e);
        }
        return calendar;
    }
}
