/*
 * The take-photo button starts the camera app for a result. onActivityResult then takes the Bitmap
 * from the "data" extra, compresses it to JPEG and saves it in the receipts folder, named after
 * the "idTransaction" argument. Only when both the folder and the file are written does it notify
 * the target fragment and dismiss; a failed write shows a toast and keeps the dialog open. A
 * cancelled capture, missing extras or a missing id return without any message.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;

import torrotro.combustible.R;
import torrotro.combustible.utils.FileManager;

/**
 * Takes a photo of the bill of a payment with the camera app and keeps it as
 * mediafiles/receipts/&lt;idTransaction&gt;.jpg, where the receipts look for it; then tells the
 * target fragment (RESULT_OK) and closes. The arguments carry "idTransaction".
 */
public class FragmentPaymentBill extends DialogFragment {

    /**
     * Matches the camera's reply in onActivityResult.
     */
    private static final int REQUEST_PHOTO = 1;
    /**
     * Relative path given to FileManager both for creating the folder and for saving the photo.
     */
    private final String pathToFolderReceipts = "mediafiles" + File.separator + "receipts";

    /**
     * Only the title goes in; the caller must add "idTransaction" to the arguments, or
     * onActivityResult returns before saving.
     */
    public static FragmentPaymentBill newInstance(String title) {
        FragmentPaymentBill fragment = new FragmentPaymentBill();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_bill, container, false);
        ((ImageView) view.findViewById(R.id.btn_close)).setOnClickListener(v -> dismiss());
        ((Button) view.findViewById(R.id.btnTakePhoto)).setOnClickListener(v -> {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity gives null when no app can capture, so a toast shows instead of the
            // ActivityNotFoundException that starting the intent would throw.
            if (camera.resolveActivity(requireActivity().getPackageManager()) != null)
                startActivityForResult(camera, REQUEST_PHOTO);
            else
                Toast.makeText(getActivity(), R.string.anErrorOcurred, Toast.LENGTH_SHORT).show();
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or a reply without extras, leaves nothing to save.
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null)
            return;
        // Without EXTRA_OUTPUT on the request, the camera returns only a small thumbnail in the
        // "data" extra, and that thumbnail is what gets saved.
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        String idTransaction = getArguments() == null ? null : getArguments().getString("idTransaction");
        if (photo == null || idTransaction == null)
            return;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 80 of 100 gives up some detail for a smaller file.
        photo.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        // The && makes the save run only when the folder exists or was just created.
        if (FileManager.craeteFolder(pathToFolderReceipts, requireActivity())
                && FileManager.saveMultimedia(requireActivity(), pathToFolderReceipts, idTransaction + ".jpg", bytes)) {
            if (getTargetFragment() != null)
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
            dismiss();
        } else {
            Toast.makeText(getActivity(), R.string.anErrorOcurred, Toast.LENGTH_SHORT).show();
        }
    }
}
