/*
 * Shows a single bar in a dialog. onCreate reads category and value from the fragment arguments,
 * and onCreateView builds one BarEntry at x=0 whose axis label is the category. The arguments must
 * be set before the dialog is created, because onCreate reads them without a null check.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.HashMap;

import torrotro.combustible.R;

public class FragmentBarChart extends DialogFragment {

    public static final String TAG = "torrotro.combustible.fragments.FragmentBarChart";

    protected Activity activity;
    protected SweetAlertDialog pDialog = null;

    /**
     * Static, so it holds the chart of the most recently created dialog.
     */
    public static BarChart bChart;

    protected Context context;
    protected Bundle bundle;

    public static String response;
    public static String message;
    public static String cardNumber;
    public static String idUser;
    public static String idGiftCard;
    public static String cardName;
    public static String category;
    public static String balance;
    public static String status;
    public static Float value;

    public static ArrayList<HashMap<String, String>> listTransactions = new ArrayList<HashMap<String, String>>();


    /**
     * Returns a bare instance. onCreate needs a Bundle with category and value, so the caller must
     * attach one with setArguments before showing it.
     */
    public static FragmentBarChart newInstance(int num) {
        FragmentBarChart f = new FragmentBarChart();
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the window title so only the chart layout shows. requestFeature has to run before
        // the dialog's content is set, which is why it happens here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        bundle = getArguments();
        category = bundle.getString("category", "Vacio");
        // The value is read as a double and narrowed to float. For example, 12.5 becomes 12.5f,
        // and a missing key gives 0, a bar of zero height.
        value = (float) bundle.getDouble("value", 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismiss();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the fragment layout
        View view = inflater.inflate(R.layout.fragment_bar_chart, container, false);
        bChart = (BarChart) view.findViewById(R.id.bar_chart);
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<String>();

        // The only entry sits at x=0, which IndexAxisValueFormatter maps to labels index 0, the
        // category.
        entries.add(new BarEntry(0, value));
        labels.add(category);

        BarDataSet bardataset = new BarDataSet(entries, "");

        BarData data = new BarData(bardataset);

        bChart.setData(data);
        // Granularity 1 places ticks only at whole x positions, which are the indices the
        // formatter turns into labels.
        bChart.getXAxis().setGranularity(1f);
        bChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
        Description desc = new Description();
        // An empty Description hides the chart's default description text.
        desc.setText("");
        bChart.setDescription(desc);

        return view;
    }

}
