/*
 * Tests the sub-accounts tab of a card's detail. accounts() signs in as QR_EMAIL, opens the first
 * card's second tab and checks it lists two rows; each test then reads rows, filters, opens a
 * row's detail or adds a sub-account with the detail screen's button. Dialogs are found in
 * fragment managers under the tag "dialog". Activities started by a tap are built from the intent
 * the main activity recorded, since Robolectric does not launch them itself. Server-side effects
 * are checked in the store's subAccounts list.
 */
package torrotro.combustible.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.Store;
import torrotro.combustible.R;

/** Tab 1, the card detail's sub-accounts, from the login on. */
public class FragmentSubAccountsTest extends CardDetailTest {

    /** Opens Carlos's first card (7001000000001234) and its sub-accounts. */
    Fragment accounts() {
        openCard(QR_EMAIL, QR_PASS, 2, 0);
        Fragment tab = openTab(FragmentCardDetailTabHost.TAB_2_TAG);
        // Callers rely on these two rows: row 0 with alias "Camión C-12", and row 1 with 25.000
        // litres.
        assertEquals(2, rows(tab));
        return tab;
    }

    @Test
    public void theCardsSubAccounts() {
        Fragment tab = accounts();
        assertEquals("Cami\u00f3n C-12", cell(tab, 0, R.id.subacc_alias));
        assertEquals("25.000 Lts", cell(tab, 1, R.id.subacc_balance));
        assertEquals("**** **** **** 1234", cell(tab, 1, R.id.subacc_number));
        // back in the app, the list is loaded again
        lifecycle.pause().resume();
        settle(() -> rows(tab) == 2);
    }

    @Test
    public void aNectarUsersSubAccountsComeWithItsSessionAndItAddsNone() {
        openCard(NECTAR_EMAIL, NECTAR_PASS, 2, 0);
        Fragment tab = openTab(FragmentCardDetailTabHost.TAB_2_TAG);
        // This account sees one sub-account and no add button.
        assertEquals(1, rows(tab));
        assertEquals("P-101 Norte", cell(tab, 0, R.id.subacc_alias));
        assertEquals(View.GONE, screen().getView().findViewById(R.id.ibNewSubAccount).getVisibility());
    }

    @Test
    public void filterByAliasThenUserNameThenClear() {
        Fragment tab = accounts();
        EditText search = tab.getView().findViewById(R.id.etSearch);
        // The filter runs as the text changes. "ayud" keeps only the alias starting "Ayudante", so
        // matching ignores case. "xol" matches on the user name column, and "zz" matches nothing,
        // so a dialog says so. Cancel brings both rows back.
        search.setText("ayud");
        assertEquals(1, rows(tab));
        assertEquals("Ayudante C-12", cell(tab, 0, R.id.subacc_alias));
        search.setText("xol");
        assertEquals("Pedro Xol", cell(tab, 0, R.id.subacc_user_name));
        search.setText("zz");
        assertEquals("No hay resultados que coincidan con la b\u00fasqueda!", dialogText());
        tab.getView().findViewById(R.id.btnCancelSearch).performClick();
        assertEquals(2, rows(tab));
    }

    static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void openASubAccountThenItsRestrictionsAndServices() {
        Fragment tab = accounts();
        FragmentCardHolderTest.tap(tab.getView().findViewById(R.id.list), 0);
        // Tapping row 0 opens its detail as a DialogFragment tagged "dialog" in the tab's parent
        // manager; it shows the alias as its title and a balance of 180.500 litres.
        DialogFragment detail = (DialogFragment) tab.getParentFragmentManager().findFragmentByTag("dialog");
        assertEquals("Cami\u00f3n C-12", text(detail, R.id.tvTitle));
        assertEquals("180.500 Lts", text(detail, R.id.tvBalance));

        detail.getView().findViewById(R.id.btnRestrictions).performClick();
        // The restrictions activity is built from the recorded intent, and its list fills later,
        // so the adapter is awaited. It holds 4 entries, each a HashMap with "TEXT" and "VALUE"
        // keys.
        ActivitySubAccountRestrictionDetail restrictions = Robolectric.buildActivity(ActivitySubAccountRestrictionDetail.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rules = restrictions.findViewById(R.id.list);
        settle(() -> rules.getAdapter() != null);
        assertEquals(4, rules.getAdapter().getCount());
        assertEquals("Productos", ((HashMap<?, ?>) rules.getAdapter().getItem(1)).get("TEXT"));
        assertEquals("300", ((HashMap<?, ?>) rules.getAdapter().getItem(3)).get("VALUE"));

        detail.getView().findViewById(R.id.btnServices).performClick();
        // The services intent is recorded only after pending work runs, so the test settles until
        // one is queued before building the activity.
        settle(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivitySubAccountService services = Robolectric.buildActivity(ActivitySubAccountService.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(5, ((StickyListHeadersListView) services.findViewById(R.id.listServices)).getAdapter().getCount());
    }

    @Test
    public void addASubAccountFromTheDetailsButtonThenPullTheList() throws Exception {
        Fragment tab = accounts();
        View add = screen().getView().findViewById(R.id.ibNewSubAccount);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        settle(() -> screen().getParentFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment form = (DialogFragment) screen().getParentFragmentManager().findFragmentByTag("dialog");
        ((EditText) form.getView().findViewById(R.id.etAlias)).setText("Reserva C-12");
        // Saving with only an alias shows the msg_register_fields dialog. Once an email is given,
        // the save creates the sub-account, shows a toast and dismisses the form.
        form.getView().findViewById(R.id.btnSave).performClick();
        assertEquals(main.getString(R.string.msg_register_fields), dialogText());
        ((EditText) form.getView().findViewById(R.id.etEmail)).setText("maria.ruiz@correo.example");
        form.getView().findViewById(R.id.btnSave).performClick();
        settle(() -> shown("Sub-cuenta creada") && form.getDialog() == null);
        // The newest record is last in the store's list; it is tied to the open card's number and
        // carries the user the server set for it.
        Store.SubAccount added = server.store().subAccounts.get(server.store().subAccounts.size() - 1);
        assertEquals("7001000000001234", added.cardNumber);
        assertEquals("Mar\u00eda Ruiz", added.user);

        // The new row is checked after a pull on the swipe container fetches the list again; it
        // comes third, with the new alias.
        FragmentCardHolderTest.pull(tab.getView().findViewById(R.id.swipeContainer));
        settle(() -> rows(tab) == 3);
        assertEquals("Reserva C-12", cell(tab, 2, R.id.subacc_alias));
    }

    @Test
    public void anAliasTheCardHasAlreadyIsRefused() {
        accounts();
        screen().getView().findViewById(R.id.ibNewSubAccount).performClick();
        settle(() -> screen().getParentFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment form = (DialogFragment) screen().getParentFragmentManager().findFragmentByTag("dialog");
        ((EditText) form.getView().findViewById(R.id.etAlias)).setText("ayudante c-12");
        ((EditText) form.getView().findViewById(R.id.etEmail)).setText("pedro.xol@transportes.example");
        form.getView().findViewById(R.id.btnSave).performClick();
        settle(() -> shown("Ya existe una sub-cuenta con ese alias"));
        assertEquals(5, server.store().subAccounts.size());
        assertTrue(form.getDialog().isShowing());
    }
}
