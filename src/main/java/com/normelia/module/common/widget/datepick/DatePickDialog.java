package com.normelia.module.common.widget.datepick;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.normelia.module.common.R;
import com.normelia.module.common.widget.datepick.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A bottom dialog of wheels for a date (and a time or a half day, as its DateType says), from the
 * start date up to yearLimit years on; nothing before the start date can be picked.
 */
public class DatePickDialog extends Dialog {

    public interface OnDialogCancelListener {
        void onCancel();
    }

    public interface OnChangeListener {
        void onChanged(Date date);
    }

    private static final String[] HALF_DAYS = {"上午", "下午"};

    private Date startDate = new Date();
    private int yearLimit = 10;
    private String title = "";
    private DateType type = DateType.TYPE_YMDHM;
    private String messageFormat = "yyyy-MM-dd HH:mm";
    private OnChangeListener onChangeListener;
    private OnSureListener onSureListener;
    private OnDialogCancelListener onDialogCancelListener;

    private NumberPicker npYear, npMonth, npDay, npHour, npMinute, npHalfDay;
    private TextView tvMessage;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setOnSureListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    public void setOnDialogCancelListener(OnDialogCancelListener onDialogCancelListener) {
        this.onDialogCancelListener = onDialogCancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comm_dialog_date_pick);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        tvMessage = findViewById(R.id.tvMessage);
        npYear = findViewById(R.id.npYear);
        npMonth = findViewById(R.id.npMonth);
        npDay = findViewById(R.id.npDay);
        npHour = findViewById(R.id.npHour);
        npMinute = findViewById(R.id.npMinute);
        npHalfDay = findViewById(R.id.npHalfDay);

        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        npYear.setMinValue(start.get(Calendar.YEAR));
        npYear.setMaxValue(start.get(Calendar.YEAR) + yearLimit);
        npMonth.setMinValue(1);
        npMonth.setMaxValue(12);
        npDay.setMinValue(1);
        npHour.setMinValue(0);
        npHour.setMaxValue(23);
        npMinute.setMinValue(0);
        npMinute.setMaxValue(59);
        npHalfDay.setMinValue(0);
        npHalfDay.setMaxValue(1);
        npHalfDay.setDisplayedValues(HALF_DAYS);
        npHalfDay.setValue(start.get(Calendar.HOUR_OF_DAY) < 12 ? 0 : 1);
        boolean halfDay = type == DateType.TYPE_YMDT;
        npHour.setVisibility(halfDay ? View.GONE : View.VISIBLE);
        npMinute.setVisibility(halfDay ? View.GONE : View.VISIBLE);
        npHalfDay.setVisibility(halfDay ? View.VISIBLE : View.GONE);
        show(start);

        NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar picked = picked();
                if (picked.getTime().before(earliest())) {
                    picked.setTime(earliest());
                }
                show(picked);
                if (onChangeListener != null) {
                    onChangeListener.onChanged(picked.getTime());
                }
            }
        };
        for (NumberPicker picker : new NumberPicker[]{npYear, npMonth, npDay, npHour, npMinute, npHalfDay}) {
            picker.setOnValueChangedListener(changed);
        }

        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogCancelListener != null) {
                    onDialogCancelListener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.tvSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSureListener != null) {
                    onSureListener.onSure(picked().getTime(),
                            type == DateType.TYPE_YMDT ? HALF_DAYS[npHalfDay.getValue()] : format(picked().getTime()));
                }
            }
        });
    }

    /** The start date, to the day for a half-day pick, to the minute otherwise. */
    private Date earliest() {
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        if (type == DateType.TYPE_YMDT) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The wheels' date (midnight for a half-day pick). */
    private Calendar picked() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(npDay.getValue(), days));
        if (type != DateType.TYPE_YMDT) {
            c.set(Calendar.HOUR_OF_DAY, npHour.getValue());
            c.set(Calendar.MINUTE, npMinute.getValue());
        }
        return c;
    }

    private void show(Calendar c) {
        npYear.setValue(c.get(Calendar.YEAR));
        npMonth.setValue(c.get(Calendar.MONTH) + 1);
        npDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        npDay.setValue(c.get(Calendar.DAY_OF_MONTH));
        npHour.setValue(c.get(Calendar.HOUR_OF_DAY));
        npMinute.setValue(c.get(Calendar.MINUTE));
        String message = format(c.getTime());
        tvMessage.setText(type == DateType.TYPE_YMDT ? message + " " + HALF_DAYS[npHalfDay.getValue()] : message);
    }

    private String format(Date date) {
        return new SimpleDateFormat(messageFormat, Locale.getDefault()).format(date);
    }
}
