// Stand-in for SlideDateTimePicker (not served by any registry): a dialog with a DatePicker and a TimePicker whose OK and Cancel call the listener.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {
    private final FragmentManager fragmentManager;
    private final SlideDateTimeListener listener;
    private final Date initialDate;
    private final Date maxDate;

    private SlideDateTimePicker(Builder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        initialDate = builder.initialDate;
        maxDate = builder.maxDate;
    }

    public void show() {
        PickerDialog dialog = new PickerDialog();
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putLong("initial", initialDate != null ? initialDate.getTime() : System.currentTimeMillis());
        if (maxDate != null) {
            args.putLong("max", maxDate.getTime());
        }
        dialog.setArguments(args);
        dialog.show(fragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;
        private Date maxDate;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        /** The date shown first; null shows now. */
        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        /** No later date and time can be picked. */
        public Builder setMaxDate(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    /** The dialog; a listener is not kept when the system recreates it, so then the buttons only close it. */
    public static class PickerDialog extends DialogFragment {
        SlideDateTimeListener listener;

        @Override
        @SuppressWarnings("deprecation")
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = requireArguments();
            final long max = args.getLong("max", Long.MAX_VALUE);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Math.min(args.getLong("initial"), max));
            final DatePicker datePicker = new DatePicker(requireContext());
            if (max != Long.MAX_VALUE) {
                datePicker.setMaxDate(max);
            }
            datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            final TimePicker timePicker = new TimePicker(requireContext());
            // This stub always shows a 24-hour clock, unlike the library, whose Builder lets the
            // caller choose 12- or 24-hour time.
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
            LinearLayout layout = new LinearLayout(requireContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(datePicker);
            layout.addView(timePicker);
            // The date and time pickers are stacked in one scrolling view in this stub, unlike the
            // library, which shows them on separate tabs that the user slides between.
            ScrollView scroll = new ScrollView(requireContext());
            scroll.addView(layout);
            return new AlertDialog.Builder(requireContext())
                    .setView(scroll)
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        if (listener != null) {
                            listener.onDateTimeSet(new Date(Math.min(picked.getTimeInMillis(), max)));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (d, which) -> cancelled())
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            cancelled();
        }

        private void cancelled() {
            if (listener != null) {
                listener.onDateTimeCancel();
            }
        }
    }
}
