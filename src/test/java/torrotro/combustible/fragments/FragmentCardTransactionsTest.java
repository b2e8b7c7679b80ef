/*
 * Tests the transactions tab of a card's detail, built on CardDetailTest's openCard, settle and
 * row helpers. It switches the period buttons, filters by search text, opens a transaction's
 * receipt and shares the receipt by mail. Every action that loads from the server is followed by
 * settle, so queued AsyncTasks finish before a row count is read; search filtering is read at
 * once.
 */
package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import torrotro.combustible.R;

/** Tab 1, the card detail's transactions, from the login on. */
public class FragmentCardTransactionsTest extends CardDetailTest {

    /** Opens Carlos's first card (7001000000001234): its transactions of the last 30 days. */
    Fragment transactions() {
        Fragment tab = openCard(QR_EMAIL, QR_PASS, 2, 0);
        // The default period is 30 days, which has 2 transactions.
        assertEquals(2, rows(tab));
        return tab;
    }

    @Test
    public void transactionsOfThirtySixtyAndNinetyDays() {
        Fragment tab = transactions();
        int[] periods = {R.id.btn60days, R.id.btn90days, R.id.btn30days};
        // Counts pair with the buttons above: 60 days gives 3 rows, 90 gives 4, and back to 30
        // gives 2.
        int[] counts = {3, 4, 2};
        for (int i = 0; i < periods.length; i++) {
            tab.getView().findViewById(periods[i]).performClick();
            // Copied into a local so the lambda captures an effectively final value.
            int count = counts[i];
            settle(() -> rows(tab) == count);
        }
        // back in the app, the chosen period is loaded again
        tab.getView().findViewById(R.id.btn90days).performClick();
        settle(() -> rows(tab) == 4);
        lifecycle.pause().resume();
        // After pause and resume, one settle round runs the reload; 4 rows shows that the 90-day
        // period was kept, not reset to 30.
        settle(() -> true);
        assertEquals(4, rows(tab));
    }

    @Test
    public void aNectarUsersTransactionsComeWithItsSession() {
        assertEquals(1, rows(openCard(NECTAR_EMAIL, NECTAR_PASS, 2, 0)));
    }

    @Test
    public void searchByStationThenCardNumberThenClear() {
        Fragment tab = transactions();
        EditText search = tab.getView().findViewById(R.id.etSearch);
        search.setText("petapa");
        // Filtering runs on the loaded rows without a server call, so counts are read right after
        // setText. "petapa" and "021234" each match one row, "0" matches none and raises the
        // empty_find toast, and cancel restores both rows.
        assertEquals(1, rows(tab));
        search.setText("021234");
        assertEquals(1, rows(tab));
        search.setText("0");
        assertEquals(main.getString(R.string.empty_find), ShadowToast.getTextOfLatestToast());
        tab.getView().findViewById(R.id.btnCancelSearch).performClick();
        assertEquals(2, rows(tab));
    }

    /** Taps the newest transaction and returns its receipt. */
    DialogFragment receipt() {
        Fragment tab = transactions();
        tapRow(tab, 0);
        settle(() -> tab.getParentFragmentManager().findFragmentByTag("fragment_payment_receipt") != null);
        return (DialogFragment) tab.getParentFragmentManager().findFragmentByTag("fragment_payment_receipt");
    }

    static String text(DialogFragment receipt, int id) {
        return ((TextView) receipt.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void openATransactionsReceipt() {
        DialogFragment receipt = receipt();
        assertEquals("Q629.00", text(receipt, R.id.tvAmountReceipt));
        assertEquals("POS-101-03", text(receipt, R.id.tvIdTerminal));
        assertEquals("784512", text(receipt, R.id.tvRef));
        assertEquals("20.000 Lts", text(receipt, R.id.tvGasVolume));
        assertEquals("152,340", text(receipt, R.id.tvOdos));
        assertEquals("151,990", text(receipt, R.id.tvOdosOld));
        // Efficiency derives from the odometers and volume: (152,340 − 151,990) km / 20 L = 350 /
        // 20 = 17.50 km/l.
        assertEquals("17.50 km/l", text(receipt, R.id.tv_EfficVal));
    }

    @Test
    public void shareTheReceiptByMail() {
        DialogFragment receipt = receipt();
        ((Toolbar) receipt.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_send_email, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertTrue(files.get(0).getPath().endsWith("receipt.jpg"));
        // The shared image is also written to disk under mediafiles/receipts in the app's files
        // directory.
        assertTrue(new File(main.getFilesDir(), "mediafiles/receipts/receipt.jpg").length() > 0);
    }
}
