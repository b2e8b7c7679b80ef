/*
 * Shows the detail of one campaign report from the fragment arguments: an HTML body, a title, a
 * report URL and an optional chart JSON. onCreateView renders the HTML in a WebView, reads the
 * chart's type and data array, and picks one create*Chart method. That method configures a chart
 * view and fills it through its matching set*Data method; all of them read the same data array and
 * reuse the label, x, y and percento fields as scratch values. A share button opens a dialog that
 * stores the entered address in the static email field and starts asyncSendEmail, which appends it
 * to the report URL, sends a GET, and toasts and logs the outcome.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

public class FragmentPromotionsCampaignDetail extends Fragment {
    /**
     * The tag is built from FragmentPromotionsDetail's class name, so log lines from this fragment
     * appear under that name.
     */
    private String TAG = FragmentPromotionsDetail.class.getName();

    /**
     * These are static, so they belong to the class and are shared by every instance; email is
     * written by the send button and read by asyncSendEmail on its background thread.
     */
    public static String idCampaign, merchantName, notification, promotionURL, description, campaign;
    private String nectarUrl;
    public static String email;
    private String message;
    private JSONObject chart;
    /**
     * Scratch fields that each parsing loop overwrites; after a loop they hold the values of the
     * last element read.
     */
    private double percento, y, x;
    /**
     * Written by asyncSendEmail.doInBackground and read in onPostExecute; it stays 0 when the
     * request throws.
     */
    private int responseCode;
    private String xSite, xToken, userEmail;
    private String title, html, type, label, xLabel, yLabel;
    /**
     * Chart points from the "chart" argument; this stays null when that argument is missing or
     * unparsable, or lacks "type" or "data", and onCreateView then resizes the web area instead of
     * showing a chart.
     */
    private JSONArray data;

    private String idCountry;
    private Bundle bundle;
    private Context context;
    private Activity activity;
    private SharedPreferences sharedPref;

    private ImageButton ibShareReport;
    private TextView tvTitle;
    private ImageView ivImage, btnBack;
    private WebView web_description;
    private Dialog dialogSendReport;
    private PieChart pieChart;
    private ScatterChart scatterChart;
    private BarChart barChart;
    private Toolbar toolbar;
    TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        bundle = getArguments();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to "0" and is later passed to Integer.parseInt in both log calls, so it must
        // hold a decimal integer.
        idCountry = sharedPref.getString("idCountry", "0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_promotions_campaign_detail, container, false);

        // xToken and userEmail are passed along with every Utils.sendOneLog call made here.
        xSite = getArguments().getString("site", "https://site.example");
        xToken = getArguments().getString("token", null);
        userEmail = getArguments().getString("xUserCustom", "");

        ibShareReport = (ImageButton) view.findViewById(R.id.ibShareReport);
        web_description = (WebView) view.findViewById(R.id.web_description);

        pieChart = (PieChart) view.findViewById(R.id.pie_chart);
        barChart = (BarChart) view.findViewById(R.id.bar_chart);
        scatterChart = (ScatterChart) view.findViewById(R.id.scatter_chart);

        btnBack        = (ImageView) view.findViewById(R.id.btn_back);
        toolbar         = (Toolbar) view.findViewById(R.id.toolbar);
        mTitle          = (TextView) toolbar.findViewById(R.id.toolbar_title);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCards();
            } });

        Log.d(TAG,"bundle:" + bundle);
        // nectarUrl must already carry a query string, since asyncSendEmail appends
        // "&appSendMail=..." to it; html is used below without a null check, so the "html"
        // argument must be present.
        nectarUrl = bundle.getString("nectarUrl");
        html = bundle.getString("html");
        title = bundle.getString("title", "");
        // Example: a 30-character title shows its first 27 characters plus "...", 30 in all, and a
        // title of exactly 27 is shown unchanged; the field itself is cut, so the share dialog
        // later shows the 27 characters without the ellipsis.
        if (title.length() > 27) {
            title = title.substring(0, 27);
            mTitle.setText(title + "...");
        } else {
            mTitle.setText(title);
        }
         // "type" is read before "data", so a missing type also leaves data null; an empty or
         // missing "chart" string throws here and is only printed.
         try{
             chart = new JSONObject(bundle.getString("chart", ""));
             type  = chart.getString("type");
             data  = chart.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The markup is Base64-encoded and loaded with the "base64" encoding, so characters such
        // as '#' or '%' in it are not read as URL syntax by loadData.
        String ss = Base64.encodeToString(html.getBytes(),Base64.NO_PADDING);
        web_description.loadData(ss, "text/html; charset=UTF-8", "base64");
        ibShareReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap; it is not cancelable, so only the close
                // button or a send dismisses it.
                dialogSendReport = new Dialog(context);
                dialogSendReport.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSendReport.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogSendReport.setContentView(R.layout.dialog_send_report_email);

                TextView textCardTitle = (TextView) dialogSendReport.findViewById(R.id.tvNewCardTitle);
                textCardTitle.setText(title);
                TextView textDialogDescript = (TextView) dialogSendReport.findViewById(R.id.tvNewCardDescript);
                textDialogDescript.setText(R.string.title_fpcd_sendemail);
                dialogSendReport.setCancelable(false);
                final EditText etEmail   = (EditText) dialogSendReport.findViewById(R.id.etEmail);
                Button btnSendEmail  = (Button) dialogSendReport.findViewById(R.id.btnSendEmail);
                ImageView btnClose   = (ImageView) dialogSendReport.findViewById(R.id.btnClose);

                btnSendEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Kept in the static email field because asyncSendEmail reads it from
                        // there rather than taking parameters; the only check before sending is
                        // that the text is not empty.
                        email = etEmail.getText().toString();

                        if (!email.isEmpty()) {
                            new asyncSendEmail().execute();
                        } else {
                            Toast.makeText(context, "Debe ingresar un correo electrónico", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogSendReport.dismiss();
                    }
                });

                dialogSendReport.show();

            }});

        // A chart is shown only when data is non-null and non-empty and type is "pie", "scatter",
        // "bar" or "bar2"; any other type leaves every chart view at its layout visibility.
        LinearLayout lity	= (LinearLayout) view.findViewById(R.id.linearLayoutWeb);
        if (data != null) {
            if (data.length() > 0) {
                if (type.equals("pie")) {
                    createPieChart();
                    pieChart.setVisibility(View.VISIBLE);
                } else if (type.equals("scatter")) {
                    createScatterChart();
                    scatterChart.setVisibility(View.VISIBLE);
                } else if (type.equals("bar")) {
                    createBarChart();
                    barChart.setVisibility(View.VISIBLE);
                } else if (type.equals("bar2")) {
                    createBarChart2();
                    barChart.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no chart data, the web container gets match-parent width and wrap-content
            // height; a present but empty data array does not reach this branch.
            lity.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return view;
    }

    /**
     * Turns on touch, drag, scaling and pinch zoom and blanks the description before filling data;
     * point values are drawn only while at most 200 are visible.
     */
    private void createScatterChart() {
        Description des = new Description();
        des.setText("");                    //descripcion de la app en el grafico
        scatterChart.setDescription(des);

        scatterChart.setDrawGridBackground(false);
        scatterChart.setTouchEnabled(true);
        scatterChart.setDragEnabled(true);
        scatterChart.setScaleEnabled(true);
        scatterChart.setMaxVisibleValueCount(200);
        scatterChart.setPinchZoom(true);

        setScatterData();
    }

    private void setScatterData() {
        ArrayList<Entry> values1 = new ArrayList<>();
        ArrayList<String> labelData = new ArrayList<String>();

        JSONObject elem = null;
        // Each element needs label, x, y, xLabel and yLabel; a missing key throws before the add
        // calls, so that element is left out of both lists together.
        for(int i = 0;i<this.data.length();i++) {
            try {
                elem = this.data.getJSONObject(i);
                label   = elem.getString("label");
                x   = elem.getDouble("x");
                y   = elem.getDouble("y");
                xLabel   = elem.getString("xLabel");
                yLabel   = elem.getString("yLabel");
                // x is truncated to an int before it is stored, e.g. 2.7 becomes 2 and -1.5
                // becomes -1.
                values1.add(new Entry((int)x, (float)y));
                labelData.add(label);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } //end for

        // The dataset legend uses the label of the last element read, because label is a field
        // overwritten by the loop: elements labelled "A" then "B" give the legend "B".
        ScatterDataSet set1 = new ScatterDataSet(values1, label);
        set1.setScatterShape(ScatterChart.ScatterShape.SQUARE);
        set1.setColor(ColorTemplate.COLORFUL_COLORS[0]);
        ScatterData data = new ScatterData(set1);
        scatterChart.setData(data);

        XAxis xAxis = scatterChart.getXAxis();

        // IndexAxisValueFormatter labels by position in labelData, so axis value n shows the label
        // of the n-th element read, regardless of which point has that x.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labelData));
    }

    /**
     * Percent mode shows each slice as its share of the total; there is no center hole, and touch
     * rotation and tap highlighting are on.
     */
    public void createPieChart() {
        pieChart.setUsePercentValues(true);

        pieChart.setExtraOffsets(5, 10, 5, 5);

        pieChart.setDragDecelerationFrictionCoef(0.95f);


        pieChart.setDrawHoleEnabled(false);

        pieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        Description des = new Description();
        des.setText("");                    //descripcion de la app en el grafico
        pieChart.setDescription(des);

        setPieData();
    }

    private void setPieData() {
        ArrayList<PieEntry> vals = new ArrayList<>();
        ArrayList<String> labels = new ArrayList();

        JSONObject elem = null;
        for(int i = 0;i<this.data.length();i++) {
            try {
                elem     = this.data.getJSONObject(i);
                label    = elem.getString("label");
                // Slice size comes from "percento"; y is read too, so an element without y throws
                // and is dropped even though y does not size the slice.
                percento = elem.getDouble("percento");
                y        = elem.getDouble("y");
                vals.add(new PieEntry((float) percento, label));
                labels.add(label);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        PieDataSet dataSet = new PieDataSet(vals, "");
        PieData data = new PieData(dataSet);
        // With setUsePercentValues(true) the chart converts values to shares before formatting, so
        // entries 30 and 10 display as 75 % and 25 % even when they do not sum to 100.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(10);

        pieChart.setData(data);
    }

    /**
     * Sets offsets, a one-second Y animation, touch and drag highlighting, and value text above
     * bars, then fills the chart through setBarData.
     */
    public void createBarChart() {

        barChart.setExtraOffsets(5, 10, 5, 5);

        barChart.setDragDecelerationFrictionCoef(0.95f);

        barChart.setHighlightPerDragEnabled(true);

        barChart.animateY(1000);

        barChart.setTouchEnabled(true);


        barChart.setBackgroundColor(Color.TRANSPARENT);

        barChart.setDrawGridBackground(false);
        barChart.setDrawValueAboveBar(true);

        Description des = new Description();
        des.setText("");                    //descripcion de la app en el grafico
        barChart.setDescription(des);

        setBarData();
    }

    private void setBarData() {
        ArrayList<BarEntry> values1 = new ArrayList<BarEntry>();
        ArrayList<String> labelData = new ArrayList<String>();

        JSONObject elem;
        for(int i = 0;i < this.data.length();i++) {
            try {
                elem     = this.data.getJSONObject(i);
                label    = elem.getString("label");
                percento = elem.getDouble("percento");
                y        = elem.getDouble("y");
                // The bar's x is the element index i, not a JSON value, so with granularity 1 each
                // bar sits on a whole number that the formatter maps to labelData[i]; three
                // elements give bars at 0, 1 and 2.
                values1.add(new BarEntry((float)i, (float)y));
                labelData.add(label);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        BarDataSet dataSet1;
        dataSet1 = new BarDataSet(values1, "");
        // Passing the whole palette makes the colors cycle from bar to bar.
        dataSet1.setColors(ColorTemplate.COLORFUL_COLORS);
        BarData data = new BarData(dataSet1);
        data.setValueTextSize(10f);
        barChart.setData(data);

        barChart.setFitBars(true);		// make the x-axis fit exactly all bars

        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labelData));
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);


        xAxis.setDrawGridLines(false);    // disable grid lines
        xAxis.setTextSize(8f);

        // Right-axis labels are hidden, so only the left axis shows the scale.
        barChart.getAxisRight().setDrawLabels(false);

        barChart.getLegend().setForm(Legend.LegendForm.CIRCLE);
        // invalidate forces a redraw after the data and axis changes.
        barChart.invalidate();


    }

    /**
     * Same chart setup as createBarChart, but it fills through setBarData2, which supports an
     * optional second series.
     */
    public void createBarChart2() {

        barChart.setExtraOffsets(5, 10, 5, 5);

        barChart.setDragDecelerationFrictionCoef(0.95f);

        barChart.setHighlightPerDragEnabled(true);

        barChart.animateY(1000);

        barChart.setTouchEnabled(true);


        barChart.setBackgroundColor(Color.TRANSPARENT);

        barChart.setDrawGridBackground(false);
        barChart.setDrawValueAboveBar(true);


        Description des = new Description();
        des.setText("");                    //descripcion de la app en el grafico
        barChart.setDescription(des);

        setBarData2();
    }

    public void setBarData2() {
        ArrayList<BarEntry> values1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> values2 = new ArrayList<BarEntry>();
        ArrayList<String> labelData = new ArrayList<String>();

        JSONObject elem;
        for(int i = 0;i < this.data.length();i++) {
            try {
                elem     = this.data.getJSONObject(i);
                label    = elem.getString("label");
                percento = elem.getDouble("percento");
                y        = elem.getDouble("y");
                // "z" is optional for each element: when it parses as a float, a y bar and a z bar
                // are both added at index i; when it is missing or not a number, the exception is
                // swallowed and only the y bar is added. Example: {"y":5,"z":"3"} gives bars 5 and
                // 3 at that index, and {"y":4} gives just 4.
                try {
                    Float z = Float.parseFloat(elem.getString("z"));
                    values2.add(new BarEntry((float)i, z));
                    values1.add(new BarEntry((float)i, (float)y));
                } catch (Exception e) {
                    values1.add(new BarEntry((float)i, (float)y));
                }
                labelData.add(label);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        BarDataSet dataSet1, dataSet2;
        BarData data;
        // Two datasets are built as soon as any element had a z value, so values2 may hold fewer
        // entries than values1; the z series uses the second pastel color and draws no value text,
        // and otherwise this branch matches setBarData.
        if (values2.size() > 0) {
            dataSet1 = new BarDataSet(values1, "");
            dataSet2 = new BarDataSet(values2, "");
            dataSet1.setColor(ColorTemplate.PASTEL_COLORS[0]);
            dataSet2.setColor(ColorTemplate.PASTEL_COLORS[1]);
            dataSet2.setDrawValues(false);
            List<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(dataSet1);
            dataSets.add(dataSet2);
            data = new BarData(dataSets);
            data.setValueTextSize(10f);
            barChart.setData(data);
        } else {
            dataSet1 = new BarDataSet(values1, "");
            dataSet1.setColors(ColorTemplate.COLORFUL_COLORS);
            data = new BarData(dataSet1);
            data.setValueTextSize(10f);
            barChart.setData(data);
        }

        barChart.setFitBars(true);		// make the x-axis fit exactly all bars

        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labelData));
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawGridLines(false);    // disable grid lines
        xAxis.setTextSize(8f);

        barChart.getAxisRight().setDrawLabels(false);


        barChart.getLegend().setForm(Legend.LegendForm.CIRCLE);
        barChart.invalidate();


    }

    private void goToCards() {
        // popBackStackImmediate pops at once, returning to the fragment beneath this one on the
        // back stack.
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onResume(){
        super.onResume();
        GlobalVars.activityResumed();
        // Event 18 is logged only while the fragment is marked visible to the user; parseInt
        // throws if the stored country is not an integer.
        if (getUserVisibleHint()) {
            String idMobile = ActivityMain.idMobile;
            Utils.sendOneLog(18, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, "", idMobile);
        }

    }

    /**
     * Takes no parameters: it reads the email and nectarUrl fields, writes responseCode in the
     * background, and reports the result on the UI thread.
     */
    class asyncSendEmail extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Closes the share dialog on the UI thread before the request starts; the null check
            // covers a run without a dialog.
            if (dialogSendReport != null) {
                dialogSendReport.dismiss();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reset to 0 so a code left by an earlier run is never reused when this request
            // throws.
            responseCode = 0;
            try {
                // The address is URL-encoded before it is appended, e.g. "a+b" becomes "a%2Bb" and
                // a space becomes "+", so it cannot break the query string.
                responseCode = Utils.makeGETRequest(String.format("%s&appSendMail=%s", nectarUrl, URLEncoder.encode(email, "UTF-8")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only status 200 counts as success; any other code, including 0 after an IOException,
            // shows the error message.
            if (responseCode == 200) {
                message = "Reporte enviado de forma exitosa";
            } else {
                message = "Error no se pudo enviar el reporte seleccionado";
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            // Event 19 is logged with the same text the toast shows, so the log records which
            // outcome the user saw.
            Utils.sendOneLog(19, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, message, ActivityMain.idMobile);
            super.onPostExecute(result);
        }
    }

}
