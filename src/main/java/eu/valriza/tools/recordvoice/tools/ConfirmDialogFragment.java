/*
 * Shows a confirmation dialog whose settings travel in the fragment arguments. newInstance packs
 * an id, title, message, three button labels and a record id into a Bundle, and onCreateDialog
 * reads them back to build an AlertDialog. Each button reports to the hosting MainActivity with
 * the id, and the positive one also passes the record id. The fragment therefore has to be shown
 * from that activity.
 */
package eu.valriza.tools.recordvoice.tools;

import android.os.Bundle;

import eu.valriza.tools.recordvoice.MainActivity;

public class ConfirmDialogFragment extends android.app.DialogFragment {

    /**
     * The framework recreates fragments through this public no-argument constructor, so all
     * settings go through the arguments written by newInstance.
     */
    public ConfirmDialogFragment() {
    }

    /**
     * Passing "" as the neutral or negative label leaves that button out. The keys written here
     * must match the ones onCreateDialog reads.
     */
    public static eu.valriza.tools.recordvoice.tools.ConfirmDialogFragment newInstance(int id, java.lang.String title, java.lang.String message, java.lang.String positiveLabel, java.lang.String negativeLabel, java.lang.String neutralLabel, long recordId) {
        final ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("positive_title", positiveLabel);
        bundle.putString("negative_title", negativeLabel);
        bundle.putString("neutral_title", neutralLabel);
        bundle.putLong("db_id", recordId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        int resultId;
        String title;
        String message;
        String positiveLabel;
        String negativeLabel;
        String neutralLabel;
        long recordId;
        android.app.AlertDialog.Builder builder;

        resultId = getArguments().getInt("id");
        title = getArguments().getString("title");
        message = getArguments().getString("message");
        positiveLabel = getArguments().getString("positive_title");
        negativeLabel = getArguments().getString("negative_title");
        neutralLabel = getArguments().getString("neutral_title");
        recordId = getArguments().getLong("db_id");

        builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setIcon(eu.valriza.tools.recordvoice.tools.AppUtils.getAppIcon());
        builder.setTitle(title);
        builder.setMessage(message);
        // The positive button calls onDialogResult with the dialog id and the record id.
        // getActivity() is cast to MainActivity, so any other host throws ClassCastException.
        builder.setPositiveButton(positiveLabel, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).onDialogResult(resultId, recordId);
            }
        });
        // An empty label hides the button; a null label throws NullPointerException from equals.
        if (!neutralLabel.equals("")) {
            // The neutral button calls onDialogPositive with the dialog id only.
            builder.setNeutralButton(neutralLabel, new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    ((MainActivity) getActivity()).onDialogPositive(resultId);
                }
            });
        }
        if (!negativeLabel.equals("")) {
            // The negative button calls onDialogNegative with the dialog id only.
            builder.setNegativeButton(negativeLabel, new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    ((MainActivity) getActivity()).onDialogNegative(resultId);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment the dismiss message is cleared before the view is destroyed, so
        // tearing down the view does not send the dialog's dismissal.
        if ((getDialog() != null) && (getRetainInstance())) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
