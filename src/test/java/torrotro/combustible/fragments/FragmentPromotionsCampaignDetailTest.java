/*
 * Drives the report detail screen. openReport signs in and switches the list to reports, then
 * hands off to openLoadedReport, which waits for the four reports and taps one row. The chart test
 * walks all four reports in turn. It presses back after each one, so the list reloads before the
 * next row is tapped. send works through the share dialog, and the sending tests read the outcome
 * from the latest toast and from the mails kept in the server's store.
 */
package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import torrotro.combustible.R;

/** A report: its chart and text and sending it by e-mail. */
public class FragmentPromotionsCampaignDetailTest extends Tab2Test {

    /** Signs in as the Nectar user, whose reports load on their own, and opens report i. */
    private FragmentPromotionsCampaignDetail openReport(int i) {
        openTab2(NECTAR_EMAIL, NECTAR_PASS).getView().findViewById(R.id.btnReports).performClick();
        return openLoadedReport(i);
    }

    /**
     * Assumes the list already shows reports. The rows arrive later, so it polls until the adapter
     * exists and holds four rows; tapping earlier would hit a missing or partial list. The cast
     * fails if the tap did not open the detail screen.
     */
    private FragmentPromotionsCampaignDetail openLoadedReport(int i) {
        FragmentPromotions news = (FragmentPromotions) screen();
        waitFor(() -> news.listReports.getAdapter() != null && news.listReports.getAdapter().getCount() == 4);
        FragmentPromotionsTest.tapRow(news.listReports, i);
        return (FragmentPromotionsCampaignDetail) screen();
    }

    @Test
    public void reportShowsItsTextAndTheChartOfItsData() throws Exception {
        // The chart view each report index must show: report 0 a pie, report 1 a scatter chart,
        // reports 2 and 3 a bar chart.
        int[] charts = {R.id.pie_chart, R.id.scatter_chart, R.id.bar_chart, R.id.bar_chart};
        openReport(0);
        for (int i = 0; i < 4; i++) {
            // Report 0 is already open from openReport. Each later one is opened from the list
            // that the back press at the end of the previous pass returned to.
            View view = (i == 0 ? screen() : openLoadedReport(i)).getView();
            assertEquals(View.VISIBLE, view.findViewById(charts[i]).getVisibility());
            // The chart JSON is read from the same static list the screen was built from. Only the
            // first row's label is required to appear in the description HTML.
            JSONArray data = new JSONObject(FragmentPromotions.arrayReports.get(i).get("chart")).getJSONArray("data");
            assertTrue(FragmentPromotionsTest.loadedHtml(view.findViewById(R.id.web_description)).contains(data.getJSONObject(0).getString("label")));
            if (i == 0) {
                // each slice is sized by its row's share and carries its label
                Field pieData = PieChart.class.getDeclaredField("data");
                pieData.setAccessible(true);
                List<PieEntry> slices = ((PieData) pieData.get(view.findViewById(R.id.pie_chart))).getDataSet().getEntries();
                for (int j = 0; j < data.length(); j++) {
                    // Entries hold float Y values while the JSON holds doubles, so a 0.01
                    // tolerance absorbs the rounding.
                    assertEquals(data.getJSONObject(j).getDouble("percento"), slices.get(j).getY(), 0.01);
                    assertEquals(data.getJSONObject(j).getString("label"), slices.get(j).getLabel());
                }
            }
            if (i == 2) {
                // Report 2 also sets a fixed toolbar title, checked verbatim.
                assertEquals("Consumo por estación", ((TextView) view.findViewById(R.id.toolbar_title)).getText().toString());
                BarChart bars = view.findViewById(R.id.bar_chart);
                // The x-axis formatter turns bar index j into row j's label, so each bar is named
                // after its row.
                for (int j = 0; j < data.length(); j++)
                    assertEquals(data.getJSONObject(j).getString("label"), bars.getXAxis().getValueFormatter().getFormattedValue(j));
            }
            // back to the list, which reloads the reports
            view.findViewById(R.id.btn_back).performClick();
        }
    }

    /** Types the address into the send dialog and sends. */
    private void send(FragmentPromotionsCampaignDetail report, String address) {
        // getLatestDialog assumes the share button's dialog is the last one opened.
        report.getView().findViewById(R.id.ibShareReport).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etEmail)).setText(address);
        dialog.findViewById(R.id.btnSendEmail).performClick();
    }

    @Test
    public void reportIsSentToTheAddressGiven() {
        FragmentPromotionsCampaignDetail report = openReport(1);
        send(report, "jefe.flota@empresa.example");
        // The success toast appears only after the send finishes, so it is polled rather than read
        // at once.
        waitFor(() -> "Reporte enviado de forma exitosa".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("jefe.flota@empresa.example", server.store().mails.get(0).to);
        // The subject prefix ties the stored mail to report 1's title.
        assertTrue(server.store().mails.get(0).subject.startsWith("Consumo diario"));
    }

    @Test
    public void emptyOrMalformedAddressSendsNothing() {
        FragmentPromotionsCampaignDetail report = openReport(1);
        // The empty-address toast can be read at once, with no wait. The malformed address shows
        // its error toast only later, so that one is awaited. Neither attempt may leave a mail in
        // the store.
        send(report, "");
        assertEquals("Debe ingresar un correo electrónico", ShadowToast.getTextOfLatestToast());
        send(report, "jefe.flota");
        waitFor(() -> "Error no se pudo enviar el reporte seleccionado".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store().mails.isEmpty());
    }

    @Test
    public void reportWithoutTransactionsShowsNoChart() {
        // Clearing the transactions before sign-in means the reports are built with no data rows.
        server.store().transactions.clear();
        View view = openReport(0).getView();
        for (int chart : new int[]{R.id.pie_chart, R.id.scatter_chart, R.id.bar_chart})
            assertEquals(View.GONE, view.findViewById(chart).getVisibility());
        // With every chart hidden, the description's container falls back to wrapping its content.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.findViewById(R.id.linearLayoutWeb).getLayoutParams().height);
    }
}
