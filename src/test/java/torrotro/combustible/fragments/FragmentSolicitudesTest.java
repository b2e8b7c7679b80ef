/*
 * Tests the requests tab of a card's detail for the NECTAR_EMAIL account. Each test opens the
 * first card and its third detail tab, reads rows with cell(), answers a request through its
 * dialog, and checks the request and sub-account records in the server store. settle waits for
 * both the toast and the row's new status, so the list has refreshed before the asserts run.
 */
package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import torrotro.combustible.R;

/** Tab 1, the balance requests a Nectar user answers, from the login on. */
public class FragmentSolicitudesTest extends CardDetailTest {

    /** Opens Ana's first card and its tab of requests. */
    Fragment requests() {
        openCard(NECTAR_EMAIL, NECTAR_PASS, 2, 0);
        return openTab(FragmentCardDetailTabHost.TAB_3_TAG);
    }

    /** Taps the row and returns the request's dialog, its amount set to the text. */
    static Dialog answer(Fragment tab, int row, String amount) {
        tapRow(tab, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAmount)).setText(amount);
        return dialog;
    }

    Store.BalanceRequest request(int number) {
        // Finds the request by its necRequest number; get() throws if the store holds no such
        // request.
        return server.store().balanceRequests.stream().filter(r -> r.necRequest == number).findFirst().get();
    }

    @Test
    public void requestsOfTheLastThirtyDays() {
        Fragment tab = requests();
        assertEquals(3, rows(tab));
        assertEquals("P-101 Norte", cell(tab, 0, R.id.tvKimiName));
        assertEquals("60.00 Lts", cell(tab, 0, R.id.tvAmount));
        // Row 0's amount is in litres and row 1's in Q. Row 2 is already approved, so its dialog
        // disables approval and shows the approved 40.00.
        assertEquals("400.00 Q", cell(tab, 1, R.id.tvAmount));
        assertEquals("Aprobada", cell(tab, 2, R.id.tvStatus));
        Dialog answered = answer(tab, 2, "");
        assertFalse(answered.findViewById(R.id.btnAprobar).isEnabled());
        assertEquals("40.00 Q", ((TextView) answered.findViewById(R.id.tvAprobado)).getText().toString());
    }

    @Test
    public void approveOneWithAnEditedAmountAndRejectAnother() {
        Fragment tab = requests();
        // Approves 35.50 instead of the requested amount. The server records 35.5 and the
        // approving user, and sub-account 0 goes from the 150 litres the last test shows unchanged
        // to 150 + 35.5 = 185.5.
        answer(tab, 0, "35.50").findViewById(R.id.btnAprobar).performClick();
        settle(() -> shown("Se aprob\u00f3 con \u00e9xito la solicitud") && "Aprobada".equals(cell(tab, 0, R.id.tvStatus)));
        assertEquals(35.5, request(1).approvedAmount, 0.001);
        assertEquals("alopez", request(1).approvedUser);
        assertEquals(185.5, server.store().subAccounts.get(0).litres, 0.001);

        Dialog afternoon = answer(tab, 1, "400.00");
        // The dialog shows the request's date with its time of day.
        assertTrue(((TextView) afternoon.findViewById(R.id.tvFecha)).getText().toString().endsWith(" 14:40:00"));
        afternoon.findViewById(R.id.btnRechazar).performClick();
        settle(() -> shown("Se rechaz\u00f3 con \u00e9xito la solicitud") && "Rechazada".equals(cell(tab, 1, R.id.tvStatus)));
        // Rejecting sets statusRequest to 0 on the server.
        assertEquals(0, request(2).statusRequest);
        assertEquals(950.0, server.store().subAccounts.get(1).amount, 0.001);
    }

    @Test
    public void anEmptyAmountIsCaughtAndARequestAnsweredMeanwhileRefused() {
        Fragment tab = requests();
        Dialog dialog = answer(tab, 0, "");
        dialog.findViewById(R.id.btnAprobar).performClick();
        // An empty amount is stopped on the phone with a toast, and no request is sent.
        assertEquals("El campo de Monto no puede estar vac\u00edo.", ShadowToast.getTextOfLatestToast());
        // Setting statusRequest to 0 on the server behind the open dialog makes the next approval
        // meet an answered request. The server refuses it, leaving the approved amount at 0 and
        // the litres at 150.
        request(1).statusRequest = 0;
        ((EditText) dialog.findViewById(R.id.etAmount)).setText("10");
        dialog.findViewById(R.id.btnAprobar).performClick();
        settle(() -> shown("La solicitud ya fue atendida"));
        assertEquals(0.0, request(1).approvedAmount, 0);
        assertEquals(150.0, server.store().subAccounts.get(0).litres, 0.001);
    }
}
