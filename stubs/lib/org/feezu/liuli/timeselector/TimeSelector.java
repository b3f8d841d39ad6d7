// Stand-in for the TimeSelector date/time picker library: a dialog with a date picker limited to
// [startDate, endDate], a time picker when HOUR or MINUTE scroll, and a "确定" button.
package org.feezu.liuli.timeselector;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class TimeSelector {

    public enum SCROLLTYPE {
        YEAR, MONTH, DAY, HOUR, MINUTE
    }

    public interface ResultHandler {
        void handle(String time);
    }

    private final Dialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public TimeSelector(Context context, final ResultHandler resultHandler, String startDate, String endDate) {
        datePicker = new DatePicker(context);
        datePicker.setMinDate(toMillis(startDate));
        datePicker.setMaxDate(toMillis(endDate));
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        Button ok = new Button(context);
        ok.setText("确定");

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(datePicker);
        box.addView(timePicker);
        box.addView(ok);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(box);
        dialog = new Dialog(context);
        dialog.setContentView(scroll);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultHandler.handle(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                        datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute()));
                dialog.dismiss();
            }
        });
    }

    // "yyyy-M-d HH:mm" to local time in ms
    private static long toMillis(String date) {
        String[] p = date.trim().split("[- :]+");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]),
                Integer.parseInt(p[3]), Integer.parseInt(p[4]));
        return c.getTimeInMillis();
    }

    /**
     * Only HOUR and MINUTE count here: they show or hide the whole time picker, and YEAR, MONTH
     * and DAY change nothing, whereas the library uses the listed units to set which of its wheels
     * can scroll.
     */
    public void setScrollUnit(SCROLLTYPE... types) {
        boolean time = Arrays.asList(types).contains(SCROLLTYPE.HOUR) || Arrays.asList(types).contains(SCROLLTYPE.MINUTE);
        timePicker.setVisibility(time ? View.VISIBLE : View.GONE);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
