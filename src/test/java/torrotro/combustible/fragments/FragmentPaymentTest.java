/*
 * Exercises the QR payment tab. It signs in the QR user, waits until tab 1 has stored the cards in
 * the local database and switches to tab 3. From there it feeds QR codes through the scanner
 * activity, drags the slide switch and fills the card-data dialog. Results come from the screen's
 * views, the default SharedPreferences (cardToPay, purseToPay) and server.store()'s cards, sales,
 * transactions and survey answers. Helpers depend on order: openPayment sets main, scan needs the
 * payment screen, and slide pays only once scanSale has filled an amount.
 */
package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.taldevex.lib.qrmodule.activity.QrScannerActivity;
import standin.Store;
import torrotro.combustible.R;
import torrotro.combustible.StandInTest;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.tabs.BaseContainerFragment;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.MySwitch;

/** Tab 3, the QR payment, from the login on. */
public class FragmentPaymentTest extends StandInTest {

    /**
     * QR codes known to the server's store: REGULAR sells 20.5 L of Regular, DIESEL is paid with
     * the money card, and TOO_MUCH exceeds the first card's balance.
     */
    static final String REGULAR = "NQR-101-0001-7F3A9C", DIESEL = "NQR-103-0002-B81E4D", TOO_MUCH = "NQR-104-0003-2C77A0";
    ActivityMain main;

    /** Signs in as the QR user, lets tab 1 load the cards, opens tab 3 and waits for its carousel. */
    void openPayment(int cards) {
        // The camera permission is granted up front, so the scan button starts the scanner instead
        // of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = startMain(QR_EMAIL, QR_PASS);
        // The carousel is built from the cards in cardPaymentDao, so the wait is for tab 1 to
        // store the expected number.
        waitFor(() -> GlobalVars.appDatabase.cardPaymentDao().getAll().size() == cards);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(ActivityMain.TAB_3_TAG);
        waitFor(() -> screen() instanceof FragmentPayment && pager().getAdapter() != null);
    }

    Fragment screen() {
        BaseContainerFragment tab = (BaseContainerFragment) main.getSupportFragmentManager().findFragmentByTag(ActivityMain.TAB_3_TAG);
        return tab == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    ViewPager pager() {
        return screen().getView().findViewById(R.id.myviewpager);
    }

    String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    /** Reads the QR through the scanner stand-in: the code typed in its viewfinder, then Done. */
    void scan(String qr) {
        screen().getView().findViewById(R.id.btnReaderQr).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(QrScannerActivity.class.getName(), asked.getComponent().getClassName());
        // The scanner is built from the exact intent that was requested; in this build its
        // viewfinder is an EditText, and Done finishes it with a result.
        Activity scanner = Robolectric.buildActivity(QrScannerActivity.class, asked).setup().get();
        EditText viewfinder = scanner.findViewById(me.taldevex.lib.qrmodule.R.id.viewfinder_view);
        viewfinder.setText(qr);
        viewfinder.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(scanner.isFinishing());
        // The scanner's result is handed back to main as the answer to its request, as the system
        // would on return.
        shadowOf(main).receiveResult(asked, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Scans and waits for the sale's amount. */
    void scanSale(String qr) {
        scan(qr);
        // The amount stays empty until the server has answered for the scanned sale.
        waitFor(() -> text(R.id.etAmountPayment).length() > 0);
    }

    /** Drags the switch's thumb from one end to the other. */
    void slide() {
        MySwitch slider = screen().getView().findViewById(R.id.slideToUnlock);
        // The thumb is dragged from x = half the height to width minus half the height; for a
        // 300×60 switch that is from 30 to 270.
        float y = slider.getHeight() / 2f, end = slider.getWidth() - y;
        long now = SystemClock.uptimeMillis();
        // Down, move and up get increasing event times (+50, +100 ms), so the switch sees a drag
        // rather than a tap.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, y, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, end, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, end, y, 0));
    }

    /** The dialog of the data the card asks for, filled in. */
    Dialog fillData(String tag, String odometer) {
        Dialog data = ShadowDialog.getLatestDialog();
        ((TextView) data.findViewById(R.id.txtTag)).setText(tag);
        ((TextView) data.findViewById(R.id.txtDriverCode)).setText("D0451");
        ((TextView) data.findViewById(R.id.txtOdometer)).setText(odometer);
        ((TextView) ((android.view.ViewGroup) data.findViewById(R.id.ExtraFields)).getChildAt(0)).setText("4471");
        return data;
    }

    Store.Card card(String number) {
        return server.store().card(number);
    }

    /** Registers the user's second QR card, a money card of diesel, as tab 1 would. */
    void addDieselCard() {
        Store.DriverCard diesel = new Store.DriverCard();
        // Cards for user id "2" appear for the QR user, as openPayment(2) below shows.
        diesel.idUser = "2";
        diesel.cardNumber = "7001000000009012";
        diesel.pin = "1122";
        server.store().driverCards.add(diesel);
    }

    @Test
    public void chooseTheCardInTheCarousel() {
        addDieselCard();
        openPayment(2);
        pager().setCurrentItem(1);
        waitFor(() -> "7001000000009012".equals(PreferenceManager.getDefaultSharedPreferences(main).getString("cardToPay", "")));
        // Moving the carousel to page 1 stores that card as cardToPay and its purse "3" as
        // purseToPay.
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(main).getString("purseToPay", ""));
    }

    @Test
    public void scanTheQrShowsTheSale() {
        openPayment(1);
        scanSale(REGULAR);
        assertEquals("Estaci\u00f3n Nectar Roosevelt", text(R.id.toolbar_title));
        assertEquals("Regular", text(R.id.tvProductName));
        // The amount and volume come from the scanned sale, and a loaded sale enables the slide
        // switch.
        assertEquals("644.73", text(R.id.etAmountPayment));
        assertEquals("20.500 Lts", text(R.id.txtMeasure));
        assertTrue(screen().getView().findViewById(R.id.slideToUnlock).isEnabled());
    }

    @Test
    public void cancelTheScannedSale() {
        openPayment(1);
        scanSale(REGULAR);
        screen().getView().findViewById(R.id.btnCancelPayment).performClick();
        assertEquals("", text(R.id.etAmountPayment));
        assertEquals(main.getString(R.string.payment_title_window), text(R.id.toolbar_title));
        // Cancel clears the amount, resets the title and disables the switch again.
        assertFalse(screen().getView().findViewById(R.id.slideToUnlock).isEnabled());
    }

    @Test
    public void slideToPayWithTheCardsDataGivesTheVoucher() {
        openPayment(1);
        scanSale(REGULAR);
        slide();
        fillData("C123BCD", "45300").findViewById(R.id.btnSavePin).performClick();
        waitFor(() -> screen().getParentFragmentManager().findFragmentByTag("fragment_payment_receipt_nectar") != null);
        // The litre card had 180.5 L; paying 20.5 L leaves 160.0, and the odometer entered becomes
        // the card's hodos.
        assertEquals(160.0, card("7001000000001234").litres, 0.001);
        assertEquals(45300.0, card("7001000000001234").hodos, 0.001);
        Store.Transaction paid = server.store().transactions.get(server.store().transactions.size() - 1);
        // Formatted under Locale.US so the amount is written with a dot, letting three fields be
        // checked in one assertion.
        assertEquals("7001000000001234 644.73 D0451", String.format(java.util.Locale.US, "%s %.2f %s", paid.cardNumber, paid.amount, paid.driverCode));
    }

    @Test
    public void theVoucherIsShownAndSharedByEmail() {
        addDieselCard();
        openPayment(2);
        pager().setCurrentItem(1);
        scanSale(DIESEL);
        slide();
        // With the money card, the slide leads straight to the voucher, with no data dialog
        // filled.
        waitFor(() -> screen().getParentFragmentManager().findFragmentByTag("fragment_payment_receipt_nectar") != null);
        FragmentPaymentReceiptNectar voucher = (FragmentPaymentReceiptNectar) screen().getParentFragmentManager().findFragmentByTag("fragment_payment_receipt_nectar");
        View view = voucher.getView();
        assertEquals("Servicentro Petapa", ((TextView) view.findViewById(R.id.tvTitlePos1)).getText().toString());
        // Total plus balance equals the money card's 1500: 444.75 + 1055.25.
        assertEquals("444.75 1055.25", ((TextView) view.findViewById(R.id.tvTotal)).getText() + " " + ((TextView) view.findViewById(R.id.tvBalance)).getText());
        ((androidx.appcompat.widget.Toolbar) view.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_send_email, 0);
        Intent chooser;
        // Earlier started activities are skipped until the share chooser is found.
        do chooser = shadowOf(main).getNextStartedActivity(); while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("receipt.jpg", ((android.net.Uri) mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getLastPathSegment());
        // the next payment is made with the card chosen, not the first one
        assertEquals("7001000000009012", PreferenceManager.getDefaultSharedPreferences(main).getString("cardToPay", ""));
    }

    @Test
    public void theSurveyOfTheQrAnswerIsAnsweredAfterThePayment() {
        addDieselCard();
        openPayment(2);
        pager().setCurrentItem(1);
        scanSale(DIESEL);
        slide();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof BottomSheetDialog));
        // Searched among all shown dialogs, because the voucher or other dialogs may be the
        // latest.
        Dialog sheet = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BottomSheetDialog).findFirst().get();
        ((EditText) sheet.findViewById(R.id.txt_comment)).setText("Muy r\u00e1pido");
        sheet.findViewById(R.id.iv_rating_4).performClick();
        sheet.findViewById(R.id.btnOK).performClick();
        waitFor(() -> server.store().surveyAnswers.size() == 1);
        // The answer is stored under notification id 2, the survey tied to this payment.
        assertEquals(2, server.store().surveyAnswers.get(0).idNotification);
        assertEquals("Muy r\u00e1pido", server.store().surveyAnswers.get(0).comment);
    }

    @Test
    public void scansThatCantBePaidAreRefused() {
        openPayment(1);
        scan("NQR-999");
        // An unknown code raises payment_qr_valid; the diesel sale on the litre card is refused by
        // name, and the switch stays disabled.
        waitFor(() -> dialogText().equals(main.getString(R.string.payment_qr_valid)));
        scan(DIESEL);
        waitFor(() -> dialogText().equals("La tarjeta no permite pagar Diesel"));
        assertFalse(screen().getView().findViewById(R.id.slideToUnlock).isEnabled());
    }

    @Test
    public void theDataDialogCatchesMissingAndWrongData() {
        openPayment(1);
        scanSale(REGULAR);
        slide();
        Dialog data = fillData("", "45300");
        data.findViewById(R.id.btnSavePin).performClick();
        // An empty tag is caught by a toast, and an unknown tag gets tagValidation, both before
        // any server call.
        assertEquals(main.getString(R.string.tagEmpty), ShadowToast.getTextOfLatestToast());
        fillData("C999XXX", "45300").findViewById(R.id.btnSavePin).performClick();
        assertEquals(main.getString(R.string.tagValidation), ShadowToast.getTextOfLatestToast());
        fillData("C123BCD", "45210").findViewById(R.id.btnSavePin).performClick();
        // An odometer of 45210 is below the card's last reading, so the alert names it while the
        // data dialog stays open and the sale keeps no transaction id.
        assertTrue(dialogText().startsWith("El kilometraje no puede ser menor"));
        assertTrue(data.isShowing());
        assertNull(server.store().qrSale(REGULAR).idTransaction);
    }

    @Test
    public void aShortBalanceIsRefusedByThePaymentService() {
        server.store().paymentSurveys.clear();
        openPayment(1);
        scanSale(TOO_MUCH);
        slide();
        fillData("C123BCD", "45300").findViewById(R.id.btnSavePin).performClick();
        waitFor(() -> dialogText().equals("Saldo insuficiente"));
        // The refused payment leaves the card's 180.5 L untouched and the sale without a
        // transaction id.
        assertEquals(180.5, card("7001000000001234").litres, 0.001);
        assertNull(server.store().qrSale(TOO_MUCH).idTransaction);
    }
}
