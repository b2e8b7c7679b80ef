/*
 * A dialog that reveals a PIN one character at a time, taking the PIN from the fragment arguments
 * under the key "pin". Each press of the timer button re-masks the whole PIN with asterisks and
 * then shows only the character at index lenPin. The same press restarts a countdown of about ten
 * seconds, and when it ends the display is masked again. Once every position has been shown, the
 * button reads "Salir" and the next press dismisses. Dismissing cancels any running countdown.
 */
package torrotro.combustible.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.makeramen.roundedimageview.RoundedImageView;

import torrotro.combustible.R;
import torrotro.combustible.utils.ImageLoader;

public class FragmentReminderPin extends DialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;



    public ImageLoader imageLoader;

    /**
     * Index of the next PIN character to reveal. It runs from 0 up to pin.length(), and at that
     * value a press dismisses instead of revealing.
     */
    private int lenPin = 0;
    private String pin;
    private String bgPin;

    ImageView btnClose;
    Button btnPinTimer;
    TextView tvPinTimer;
    TextView tvNumPin;
    RoundedImageView riv;

    CountDownTimer countDownTimer;

    public static FragmentReminderPin newInstance() {
        FragmentReminderPin fragment = new FragmentReminderPin();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reminder_pin, container, false);
        if (getDialog() != null && getDialog().getWindow() !=null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Remove title bar
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        }


        btnPinTimer = (Button) view.findViewById(R.id.btnPinTimerShow);
        tvPinTimer = (TextView) view.findViewById(R.id.tvPinTimershow);
        tvNumPin = (TextView) view.findViewById(R.id.tv_num_pin);
        btnClose = (ImageView) view.findViewById(R.id.btn_close);
        riv = (RoundedImageView) view.findViewById(R.id.bgImage);


        // newInstance stores an empty Bundle, so whoever shows this dialog must put a "pin" string
        // into the arguments first; the later length() calls need it non-null.
        pin = getArguments().getString("pin");

        // The mask has the PIN's length: for the PIN "4821", padLeft("", '*', 4) gives "****".
        tvNumPin.setText(padLeft("", '*', pin.length()));

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();


            }
        });

        btnPinTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the last character has been revealed, lenPin equals the length, so this
                // press closes the dialog.
                if(lenPin >= pin.length()){
                    dismiss();
                }else{
                    // The text is re-masked first so that only one character is ever visible. For
                    // example, with pin "4821" and lenPin 1, "****" becomes "*8**" and lenPin
                    // moves to 2.
                    tvNumPin.setText(padLeft("", '*', pin.length()));
                    String pinText = tvNumPin.getText().toString();
                    char posicionPin = pin.subSequence(lenPin,lenPin + 1).charAt(0);
                    char[] tempPin = pinText.toCharArray();
                    tempPin[lenPin] = posicionPin;
                    String cadenaPin = String.valueOf(tempPin);
                    tvNumPin.setText(cadenaPin);
                    lenPin++;
                    // Reached right after the final character is shown, so the label tells the
                    // user that the next press exits.
                    if(lenPin == pin.length()){
                        btnPinTimer.setText("Salir");
                    }
                    // Every reveal restarts the countdown, giving each character its own full
                    // display window.
                    cdTimer();

                }


            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The timer exists only after the first reveal. Cancelling it stops onFinish from writing
        // to views after the dialog has closed.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Prepends padding until the string reaches length. A text that is already long enough comes
     * back unchanged, and a length of 0 or less gives back the text as is. With an empty text it
     * builds exactly length copies of padding.
     */
    public static String padLeft(String text, char padding, int length) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < length) {
            sb.insert(0, padding);
        }
        return sb.toString();
    }



    // Countdown de unos 10 segundos para mostrar el pin a validar
    public void cdTimer(){
        // A timer that already exists is reused: cancel followed by start runs it again from its
        // full duration.
        if(countDownTimer!= null){
            countDownTimer.cancel();
            countDownTimer.start();
        }else{
            // With 10200 ms and 1000 ms ticks, the tick fired at start sees about 10200 ms and
            // shows 10200/1000 = 10. Integer division then counts down one second per tick.
            countDownTimer = new CountDownTimer(10200, 1000) {

                public void onTick(long millisUntilFinished) {

                    // The check skips the update once the fragment is no longer attached, since
                    // getResources needs a host.
                    if(getActivity() != null) {

                        tvPinTimer.setText(getResources().getString(R.string.string_message_one_pin, String.valueOf(millisUntilFinished / 1000)));

                    }
                }

                public void onFinish() {
                    if(getActivity() != null) {

                        // This masks the display but does not reset lenPin, so the next press
                        // reveals the following position.
                        tvNumPin.setText(padLeft("", '*', pin.length()));
                        tvPinTimer.setText(getResources().getString(R.string.string_message_finished));

                    }


                }
            }.start();
        }

    }

}
