/*
 * Drives tab 1 from sign-in: the card list, its refresh and offline message, and adding a card by
 * number and PIN. It also opens a card's detail and its tabs, accepts the terms and policy
 * documents, and covers the detail's PIN and balance-request menu actions and the card-list
 * survey. screen() and list() always look up the fragment currently in tab 1's container, so they
 * follow the user into the detail and back. Most checks poll with waitFor until a dialog, list
 * count or server.store() entry shows up, because the screens load from the server asynchronously.
 */
package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.hardware.biometrics.BiometricManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.Store;
import torrotro.combustible.R;
import torrotro.combustible.StandInTest;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.tabs.BaseContainerFragment;
import torrotro.combustible.utils.GlobalVars;

/**
 * Tab 1, the cards, from the login on. The card detail styles its tabs' indicator
 * views, which Robolectric's own TabHost shadow doesn't make: the real TabHost runs here.
 */
@Config(shadows = {FragmentCardHolderTest.RealTabHost.class, FragmentCardHolderTest.RealTabSpec.class})
public class FragmentCardHolderTest extends StandInTest {

    // Has no methods of its own and only extends ShadowViewGroup, so every TabHost call runs the
    // framework's code; CardDetailTest's config installs the same two classes.
    @Implements(TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    // Like RealTabHost, this is empty, so TabSpec's own code builds the indicator views.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Set by openCards, startMain or a test's own activity build; screen() and list() dereference
    // it, so one of those must run first.
    ActivityMain main;

    /** Signs in, opens the main screen (tab 1 is the first) and waits for the card list. */
    ListView openCards(String email, String pass, int cards) {
        main = startMain(email, pass);
        // The adapter fills only after the server answers, so the wait also requires the exact
        // number of rows, not just an adapter.
        waitFor(() -> screen() instanceof FragmentCardHolder && list() != null && list().getAdapter() != null
                && list().getAdapter().getCount() == cards);
        return list();
    }

    Fragment screen() {
        BaseContainerFragment tab = (BaseContainerFragment) main.getSupportFragmentManager().findFragmentByTag(ActivityMain.TAB_1_TAG);
        // Returns null until tab 1's container is attached; afterwards it returns whatever
        // fragment occupies container_framelayout, which changes when a card is opened.
        return tab == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    ListView list() {
        // Null while the current screen has no view yet, so waitFor conditions can call it before
        // the list exists.
        return screen() == null || screen().getView() == null ? null : screen().getView().findViewById(R.id.list);
    }

    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Reads SwipeRefreshLayout's private listener by reflection and calls onRefresh directly,
        // which runs the same refresh a pull gesture would. getDeclaredField throws
        // NoSuchFieldException if the field is absent.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void myCardsLoadAndRefresh() throws Exception {
        ListView list = openCards(QR_EMAIL, QR_PASS, 2);
        // A third card for user id "2" is added on the server after the list has shown 2, so
        // reaching 3 rows proves that the refresh fetched again.
        Store.DriverCard card = new Store.DriverCard();
        card.idUser = "2";
        card.cardNumber = "7001000000009012";
        card.pin = "1122";
        server.store().driverCards.add(card);
        pull(screen().getView().findViewById(R.id.swipeContainer));
        waitFor(() -> list().getAdapter().getCount() == 3);
        assertTrue(list().getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void offlineTheCardsTabSaysSo() {
        Intent intent = signIn(QR_EMAIL, QR_PASS);
        // The active network is removed before the activity is built, so the screen's very first
        // loads already see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        waitFor(() -> screen() instanceof FragmentCardHolder);
        boolean said = false;
        // Scans every dialog shown, not only the latest, because other dialogs may open after the
        // connection message.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            said |= main.getString(R.string.validate_connection).equals(((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        assertTrue(said);
    }

    /** Fills the add-card dialog and sends it; returns the message shown at the end. */
    String addCard(String number, String pin) {
        screen().getView().findViewById(R.id.btnAddCard).performClick();
        // Right after the click, the add-card dialog is the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etCardNumber)).setText(number);
        ((EditText) dialog.findViewById(R.id.etCardPin)).setText(pin);
        dialog.findViewById(R.id.btnAddCard).performClick();
        // Waits until the add dialog has closed and the latest SweetAlert is no longer the
        // progress type, so the text returned is the outcome, not "loading".
        waitFor(() -> !dialog.isShowing() && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() != SweetAlertDialog.PROGRESS_TYPE);
        return dialogText();
    }

    @Test
    public void addACardByNumberAndPin() {
        openCards(QR_EMAIL, QR_PASS, 2);
        // Spaces in the number are accepted: the same spaced number fails here only because of the
        // wrong PIN, and it succeeds with 1122 below. A duplicate card brings back the server's
        // own message and leaves the store at 2 cards.
        assertEquals(main.getString(R.string.data_card_invalid), addCard("7001 0000 0000 9012", "9999"));
        assertEquals(main.getString(R.string.data_card_invalid), addCard("", ""));
        assertEquals("La tarjeta ya est\u00e1 registrada", addCard("7001000000001234", "4321"));
        assertEquals(2, server.store().driverCards.size());
        assertEquals(main.getString(R.string.added_card), addCard("7001 0000 0000 9012", "1122"));
        waitFor(() -> list().getAdapter().getCount() == 3);
        assertEquals(3, server.store().driverCards.size());
    }

    /** Taps a row of the list as the user does (the screen changes after the row's animation). */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Advancing the main looper by one second runs the row animation's delayed work, after
        // which the screen has switched or the refusal dialog is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void navigateUp(Toolbar toolbar) {
        // Finds the up button as the toolbar child ImageButton whose drawable is the navigation
        // icon, then clicks it.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton && ((ImageButton) toolbar.getChildAt(i)).getDrawable() == toolbar.getNavigationIcon())
                toolbar.getChildAt(i).performClick();
    }

    @Test
    public void openACardSwitchItsTabsAndGoBack() {
        ListView list = openCards(QR_EMAIL, QR_PASS, 2);
        // Row 1 is a card the app refuses to open: it shows check_status_card_60 and stays on the
        // card list.
        tap(list, 1);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.check_status_card_60), message.getText().toString());
        assertTrue(screen() instanceof FragmentCardHolder);

        tap(list, 0);
        assertTrue(screen() instanceof FragmentCardDetailTabHost);
        Fragment detail = screen();
        PausedExecutorService background = new PausedExecutorService(); // see CardDetailTest
        ShadowPausedAsyncTask.overrideExecutor(background);
        ((TabHost) detail.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag(FragmentCardDetailTabHost.TAB_2_TAG);
        // Each poll first runs the queued AsyncTasks and then checks for the sub-accounts tab with
        // its 2 rows, so the load finishes before the list is read.
        waitFor(() -> {
            background.runAll();
            Fragment accounts = detail.getChildFragmentManager().findFragmentByTag(FragmentCardDetailTabHost.TAB_2_TAG);
            return accounts instanceof FragmentSubAccounts && accounts.getView() != null
                    && ((ListView) accounts.getView().findViewById(R.id.list)).getAdapter().getCount() == 2;
        });
        navigateUp(detail.getView().findViewById(R.id.toolbar));
        waitFor(() -> screen() instanceof FragmentCardHolder && list() != null);
    }

    /** Accepts the document dialog open under the tag; returns once the server has taken it. */
    void accept(String tag) {
        // The document dialogs live in the parent fragment manager of the tab's screen, under the
        // tag they were shown with.
        DialogFragment document = (DialogFragment) screen().getParentFragmentManager().findFragmentByTag(tag);
        Button button = document.getView().findViewById(R.id.btnClose);
        button.performClick();
        // Clicking while the checkbox is unticked must leave the dialog open; only the second
        // click, after ticking, sends the acceptance and dismisses it, leaving getDialog() null.
        assertTrue(document.getDialog().isShowing());
        ((CheckBox) document.getView().findViewById(R.id.chkTerm)).setChecked(true);
        button.performClick();
        waitFor(() -> document.getDialog() == null);
    }

    @Test
    public void termsThenPolicyUntilAccepted() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GlobalVars.getAppContext());
        // The third user has not yet accepted the current terms or policy, so both documents come
        // up after sign-in.
        ActivityController<ActivityMain> turned = Robolectric.buildActivity(ActivityMain.class, signIn("maria.ruiz@correo.example", "Maria2024")).setup();
        main = turned.get();
        // idPolicy in the preferences shows that the document ids have arrived from the server.
        waitFor(() -> screen() instanceof FragmentCardHolder && prefs.contains("idPolicy"));
        // Recreating the activity, then taking it to stopped and back after two seconds, checks
        // that the terms dialog still appears after a rotation and a trip out of the app.
        main = turned.recreate().get();   // the screen turns before the terms come up
        turned.pause().saveInstanceState(new Bundle()).stop();   // and the user goes home
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        turned.start().resume();
        accept("TermAndConditions");
        waitFor(() -> screen().getParentFragmentManager().findFragmentByTag("PrivacyPolicies") != null);
        accept("PrivacyPolicies");
        Store.User maria = server.store().userByEmail("maria.ruiz@correo.example");
        assertEquals(server.store().app.terms.id, maria.acceptedTerms);
        assertEquals(server.store().app.policy.id, maria.acceptedPolicy);

        // A second sign-in after both acceptances must show neither document, even after two
        // seconds of looper time.
        main = startMain("maria.ruiz@correo.example", "Maria2024");
        waitFor(() -> screen() instanceof FragmentCardHolder && prefs.contains("idPolicy"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(screen().getParentFragmentManager().findFragmentByTag("TermAndConditions"));
        assertNull(screen().getParentFragmentManager().findFragmentByTag("PrivacyPolicies"));
    }

    /** Waits for a SweetAlert of the type and returns its message. */
    static String alert(int type) {
        // Requires the latest dialog to be a showing SweetAlert of the given type, which skips
        // progress alerts that come first.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == type);
        return dialogText();
    }

    /** Opens the first card (active); returns the detail's toolbar with its menu. */
    Toolbar openFirstCard() {
        // Row 0 is an active card, so the tap opens its detail, whose toolbar carries the menu.
        tap(openCards(QR_EMAIL, QR_PASS, 2), 0);
        return screen().getView().findViewById(R.id.toolbar);
    }

    @Test
    public void revealThePinAfterTheAccountPasswordOrRecoverThePassword() {
        // a phone without a fingerprint sensor asks for the password
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        Toolbar toolbar = openFirstCard();
        toolbar.getMenu().performIdentifierAction(R.id.action_show_pin, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPass_for_pin)).setText("Carlos#2023");
        dialog.findViewById(R.id.btnOk_pin).performClick();
        // A wrong password yields an error-type alert with msg_combination_passwordpin.
        assertEquals(main.getString(R.string.msg_combination_passwordpin), alert(SweetAlertDialog.ERROR_TYPE));

        toolbar.getMenu().performIdentifierAction(R.id.action_show_pin, 0);
        Dialog second = ShadowDialog.getLatestDialog();
        // The recovery link in a fresh PIN dialog sends a mail to QR_EMAIL; it is the first mail
        // in the server's store.
        second.findViewById(R.id.tv_recovery_passpin).performClick();
        assertEquals(main.getString(R.string.msg_fcardHol_sendemail), alert(SweetAlertDialog.NORMAL_TYPE));
        assertEquals(QR_EMAIL, server.store().mails.get(0).to);

        ((EditText) second.findViewById(R.id.etPass_for_pin)).setText(QR_PASS);
        second.findViewById(R.id.btnOk_pin).performClick();
        // After the right password, the PIN screen is added to the parent fragment manager, so it
        // is searched there by type.
        waitFor(() -> screen().getParentFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragmentReminderPin));
        FragmentReminderPin pin = (FragmentReminderPin) screen().getParentFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentReminderPin).findFirst().get();
        TextView digits = pin.getView().findViewById(R.id.tv_num_pin);
        assertEquals("****", digits.getText().toString());
        pin.getView().findViewById(R.id.btnPinTimerShow).performClick();
        // The PIN starts fully masked; the timer-show button reveals the first digit: "****"
        // becomes "4***".
        assertEquals("4***", digits.getText().toString());
    }

    @Test
    public void requestBalanceForTheCard() {
        openFirstCard().getMenu().performIdentifierAction(R.id.action_request_balance, 0);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etAmount) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Cami\u00f3n C-12", ((TextView) dialog.findViewById(R.id.tvAlias)).getText().toString());
        assertEquals("180.500 Lts", ((TextView) dialog.findViewById(R.id.tvBalance)).getText().toString());
        dialog.findViewById(R.id.btnOperation).performClick();
        // An empty amount is refused before any request is sent.
        assertEquals("Debe ingresar un monto", alert(SweetAlertDialog.ERROR_TYPE));
        ((EditText) dialog.findViewById(R.id.etAmount)).setText("15000");
        dialog.findViewById(R.id.btnOperation).performClick();
        assertEquals("Solicitud enviada", alert(SweetAlertDialog.SUCCESS_TYPE));
        Store.BalanceRequest request = lastRequest();
        assertEquals("7001000000001234", request.cardNumber);
        // The amount field treats its last two digits as decimals: typing 15000 requests 150.0.
        // necMeasure is "10" for this litre card.
        assertEquals(150.0, request.requestAmount, 0.001);
        assertEquals("10", request.necMeasure);
    }

    @Test
    @Config(qualifiers = "es-rEC")
    public void aBalanceTypedWithADecimalCommaIsAskedAsTyped() {
        openFirstCard().getMenu().performIdentifierAction(R.id.action_request_balance, 0);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etAmount) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAmount)).setText("15000");
        // Under the es-EC locale the same 15000 displays as "150,00", yet the request still
        // carries 150.0.
        assertEquals("150,00", ((EditText) dialog.findViewById(R.id.etAmount)).getText().toString());
        dialog.findViewById(R.id.btnOperation).performClick();
        alert(SweetAlertDialog.SUCCESS_TYPE);
        assertEquals(150.0, lastRequest().requestAmount, 0.001);
    }

    Store.BalanceRequest lastRequest() {
        // Returns the most recent request; throws if the store has none.
        return server.store().balanceRequests.get(server.store().balanceRequests.size() - 1);
    }

    @Test
    public void surveyOfTheCardListIsAnsweredAndStored() {
        openCards(NECTAR_EMAIL, NECTAR_PASS, 2);
        // The NECTAR_EMAIL user's card list opens a survey as a bottom sheet once loaded.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.iv_rating_4).performClick();
        sheet.findViewById(R.id.btnOK).performClick();
        ((EditText) sheet.findViewById(R.id.txt_comment)).setText("Muy lento");
        sheet.findViewById(R.id.iv_rating_1).performClick();
        // The sheet takes two answers: first iv_rating_4 alone, then iv_rating_1 with a comment.
        // The store records 3 for the first and 1 plus "Muy lento" for the second.
        sheet.findViewById(R.id.btnOK).performClick();
        waitFor(() -> server.store().surveyAnswers.size() == 2);
        assertEquals(3, server.store().surveyAnswers.get(0).value);
        assertEquals(1, server.store().surveyAnswers.get(1).value);
        assertEquals("Muy lento", server.store().surveyAnswers.get(1).comment);
    }

    static String rowText(ListView list, int position, int id) {
        // Builds a fresh row view with no recycled view, so the text reflects the adapter's data
        // for that position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void balancesShowAsEachCardCountsThem() throws Exception {
        Store.DriverCard money = new Store.DriverCard();
        money.idUser = "2";
        money.cardNumber = "7001000000009012";
        money.pin = "1122";
        server.store().driverCards.add(money);
        ListView list = openCards(QR_EMAIL, QR_PASS, 3);
        assertEquals("180.500 Lts", rowText(list, 0, R.id.tvCardBalance));
        // The money card shows "Q 1,500.00" in the list, while its balance dialog below shows
        // "$1,500.00"; each card formats its own balance.
        assertEquals("Q 1,500.00", rowText(list, 2, R.id.tvCardBalance));

        tap(list, 2);
        ((Toolbar) screen().getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_request_balance, 0);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etAmount) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("$1,500.00", ((TextView) dialog.findViewById(R.id.tvBalance)).getText().toString());
        ((EditText) dialog.findViewById(R.id.etAmount)).setText("50000");
        dialog.findViewById(R.id.btnOperation).performClick();
        alert(SweetAlertDialog.SUCCESS_TYPE);
        assertEquals("30", lastRequest().necMeasure);
        // For the money card, 50000 typed becomes 500.0 and necMeasure is "30", unlike "10" for
        // the litre card.
        assertEquals(500.0, lastRequest().requestAmount, 0.001);
    }
}
