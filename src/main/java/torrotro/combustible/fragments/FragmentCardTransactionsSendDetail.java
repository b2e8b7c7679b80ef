/*
 * Shows a dialog whose e-mail field is prefilled from the stored "xUserCustom" preference. Send
 * checks that the field is not empty. A background task then issues a GET to emailURL with the
 * address, the "number" argument and days=30 appended as URL-encoded query parameters. Only HTTP
 * status 200 shows the success dialog and closes this one. Any other status, including 0 after an
 * IOException, shows an error and leaves the dialog open for another try.
 */
package torrotro.combustible.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.net.URLEncoder;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * Asks the web service to e-mail a summary of the card's transactions (ActivityMain.emailURL) to
 * the address given, for the last 30 days. The arguments are the card's, as FragmentCardHolder
 * builds them ("number"); the title of newInstance is shown until they replace it.
 */
public class FragmentCardTransactionsSendDetail extends DialogFragment {

    /**
     * Set to the hosting activity in onCreateView; the task's onPostExecute uses it for strings
     * and dialogs.
     */
    private Context context;

    /**
     * Only "title" is set here; "number" is read later with "" as the default, so the caller adds
     * it to the arguments.
     */
    public static FragmentCardTransactionsSendDetail newInstance(String title) {
        FragmentCardTransactionsSendDetail fragment = new FragmentCardTransactionsSendDetail();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the window title; requestFeature has to run before the dialog's content is set,
        // which is why it happens here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_transactions_send_detail, container, false);
        context = requireActivity();
        // With no arguments an empty bundle stands in, so the title falls back to send_summary and
        // the card number to "".
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) view.findViewById(R.id.tvTitle)).setText(args.getString("title", getString(R.string.send_summary)));
        EditText etEmail = view.findViewById(R.id.etEmail);
        // Prefills the stored user address, or an empty string when none is stored.
        etEmail.setText(PreferenceManager.getDefaultSharedPreferences(context).getString("xUserCustom", ""));
        ((ImageView) view.findViewById(R.id.btn_close)).setOnClickListener(v -> dismiss());
        ((Button) view.findViewById(R.id.btnSend)).setOnClickListener(v -> {
            String email = etEmail.getText().toString().trim();
            if (email.isEmpty()) {
                GlobalVars.showErrorDialog(getString(R.string.msg_register_fields), context);
                return;
            }
            // The card number is read from the arguments at click time, with "" when it is absent.
            new asyncSendSummary().execute(email, args.getString("number", ""));
        });
        return view;
    }

    /** Takes the address and the card's number; on success the dialog closes. */
    private class asyncSendSummary extends AsyncTask<String, Void, String> {
        // Written in doInBackground, read in onPostExecute; 0 when the request fails.
        private int status;

        @Override
        protected String doInBackground(String... strings) {
            try {
                status = Utils.makeGETRequest(ActivityMain.emailURL + "&email=" + URLEncoder.encode(strings[0], "UTF-8")
                        + "&cardNumber=" + URLEncoder.encode(strings[1], "UTF-8") + "&days=30");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // 200 is the only success; other codes and the 0 default go to the error dialog.
            if (status == 200) {
                GlobalVars.showSuccessDialog(context.getString(R.string.summary_sent), context, null, "");
                // The dialog closes only after a successful send.
                dismiss();
            } else {
                GlobalVars.showErrorDialog(context.getString(R.string.anErrorOcurred), context);
            }
        }
    }
}
