/*
 * Shows a date-picker dialog that starts from a yyyy-MM-dd string, or from now if that text
 * doesn't parse. On the positive button it writes the picked date back into a TextView in the same
 * format and sends a "flag_dialog" broadcast. The constructor keeps the activity and the start
 * text, and dateTimePicKDialog builds, shows and returns the dialog.
 */
package com.galnovex.financial.taskmanager.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框：从initDate（yyyy-MM-dd，不是日期时用今天）开始，
 * 按“确定”把所选日期写入TextView，并发出广播"flag_dialog"
 */
public class DateTimePickDialogUtil {

    private final Activity activity;
    private final String initDate;

    public DateTimePickDialogUtil(Activity activity, String initDate) {
        this.activity = activity;
        this.initDate = initDate;
    }

    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        View layout = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
        final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
        Calendar calendar = Calendar.getInstance();
        try {
            // If parsing fails, the Calendar stays at now. Parsing is lenient and needs only a
            // matching prefix, so an out-of-range month such as 13 rolls into the next year
            // instead of failing.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(initDate));
        } catch (ParseException e) {
            // 不是日期：用今天
        }
        // Calendar months are 0-based like DatePicker's, so they pass through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        return new AlertDialog.Builder(activity).setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months are 0-based, hence the +1: a June pick gives
                        // getMonth() 5 and the text "06". The zero padding keeps the text
                        // parseable by the same pattern on a later open.
                        inputDate.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", datePicker.getYear(),
                                datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                        // This is sent after setText, so a receiver that reads the TextView sees
                        // the new date.
                        activity.sendBroadcast(new Intent("flag_dialog"));
                    }
                }).setNegativeButton("取消", null).show();
    }
}
