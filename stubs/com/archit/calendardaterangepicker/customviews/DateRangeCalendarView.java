/*
 * Stand-in for the calendar date-range picker's DateRangeCalendarView
 * (com.archit.calendardaterangepicker), which no registry this build reaches serves. Only what the
 * app calls: a month grid with previous/next month buttons. The first tap picks the start day, a
 * tap on the same or a later day picks the end; a tap before the start, or after a full range,
 * starts again. The chosen days are highlighted and the listener is told of each pick.
 */
package com.archit.calendardaterangepicker.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateRangeCalendarView extends LinearLayout {

    public interface CalendarListener {
        void onFirstDateSelected(Calendar startDate);

        void onDateRangeSelected(Calendar startDate, Calendar endDate);
    }

    private static final int COLOR_ENDS = Color.rgb(63, 81, 181);
    private static final int COLOR_RANGE = Color.rgb(197, 202, 233);

    private final Calendar currentMonth = Calendar.getInstance();
    private Calendar startDate;
    private Calendar endDate;
    private CalendarListener listener;
    private final TextView monthTitle;
    private final TextView[] dayViews = new TextView[42];

    public DateRangeCalendarView(Context context) {
        this(context, null);
    }

    public DateRangeCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        startOfDay(currentMonth);
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMonth.add(Calendar.MONTH, -1);
                drawMonth();
            }
        });
        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMonth.add(Calendar.MONTH, 1);
                drawMonth();
            }
        });
        header.addView(previous, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int firstDayOfWeek = currentMonth.getFirstDayOfWeek();
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        LinearLayout weekdayRow = newRow(context);
        for (int i = 0; i < 7; i++) {
            weekdayRow.addView(newCell(context, weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        for (int week = 0; week < 6; week++) {
            LinearLayout row = newRow(context);
            for (int i = 0; i < 7; i++) {
                final TextView day = newCell(context, "");
                day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayTapped((Calendar) v.getTag());
                    }
                });
                dayViews[week * 7 + i] = day;
                row.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        drawMonth();
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    public void setSelectedDateRange(Calendar startDate, Calendar endDate) {
        this.startDate = startOfDay((Calendar) startDate.clone());
        this.endDate = endDate == null ? null : startOfDay((Calendar) endDate.clone());
        drawMonth();
    }

    /** Shows the month that holds the given day. */
    public void setCurrentMonth(Calendar month) {
        currentMonth.setTimeInMillis(month.getTimeInMillis());
        startOfDay(currentMonth);
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);
        drawMonth();
    }

    private void onDayTapped(Calendar day) {
        if (day == null) {
            return;
        }
        if (startDate == null || endDate != null || day.before(startDate)) {
            startDate = (Calendar) day.clone();
            endDate = null;
            drawMonth();
            if (listener != null) {
                listener.onFirstDateSelected((Calendar) startDate.clone());
            }
        } else {
            endDate = (Calendar) day.clone();
            drawMonth();
            if (listener != null) {
                listener.onDateRangeSelected((Calendar) startDate.clone(), (Calendar) endDate.clone());
            }
        }
    }

    private void drawMonth() {
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentMonth.getTime()));
        Calendar day = (Calendar) currentMonth.clone();
        int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayViews.length; i++) {
            TextView view = dayViews[i];
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                view.setText("");
                view.setTag(null);
                view.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            Calendar date = (Calendar) currentMonth.clone();
            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            view.setText(String.valueOf(dayOfMonth));
            view.setTag(date);
            boolean isEnd = sameDay(date, startDate) || sameDay(date, endDate);
            boolean inRange = startDate != null && endDate != null && date.after(startDate) && date.before(endDate);
            view.setBackgroundColor(isEnd ? COLOR_ENDS : inRange ? COLOR_RANGE : Color.TRANSPARENT);
            view.setTextColor(isEnd ? Color.WHITE : Color.BLACK);
        }
    }

    private LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static TextView newCell(Context context, String text) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        cell.setText(text);
        return cell;
    }

    private static boolean sameDay(Calendar day, Calendar other) {
        return other != null && day.getTimeInMillis() == other.getTimeInMillis();
    }

    private static Calendar startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
