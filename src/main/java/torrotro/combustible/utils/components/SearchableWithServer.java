package torrotro.combustible.utils.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.List;

import torrotro.combustible.models.LocationPolicy;
import torrotro.combustible.utils.GlobalVars;

/**
 * Location field of the station filter: a tap opens a list of the location policies stored in the
 * local database (regions of getPolicyDivision); the chosen one is shown here and becomes
 * GlobalVars' selected location policy, which the station request then sends.
 */
public class SearchableWithServer extends AppCompatEditText implements View.OnClickListener {

    private String title = "";
    private String positiveButton = "";

    public SearchableWithServer(Context context) {
        super(context);
        init();
    }

    public SearchableWithServer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFocusable(false);
        setOnClickListener(this);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    @Override
    public void onClick(View view) {
        final List<LocationPolicy> policies = GlobalVars.persistence().query(LocationPolicy.class).list();
        String[] names = new String[policies.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = policies.get(i).getName();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names), (dialog, which) -> {
                    setText(names[which]);
                    ((GlobalVars) GlobalVars.getAppContext()).setLocationPolicySelected(policies.get(which));
                })
                .setPositiveButton(positiveButton, null)
                .show();
    }
}
