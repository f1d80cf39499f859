/*
 * Shows the terms step of the PDF download with three buttons (read terms, accept, cancel), each
 * forwarded to the host activity through GeneralTermsListener. The host becomes the listener in
 * onAttach and is cleared in onDetach, so clicks that arrive while the fragment is detached are
 * dropped.
 */
package de.mirorix.share;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendelix.framework.views.ListButton;

import de.mirorix.alpregio.Villach.R;

public class PdfGeneralTermsFragment extends Fragment {

    private GeneralTermsListener listener;

    /**
     * Accepting reaches onTermsAccepted, which is declared in the inherited TermsAcceptedListener.
     */
    public interface GeneralTermsListener extends
            de.mirorix.fragments.GeneralTermsFragment.TermsAcceptedListener {
        void onReadTermsClicked();

        void onCancelClicked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View terms = inflater.inflate(R.layout.fragment_pdf_general_terms, container, false);

        ListButton readTermsButton = (ListButton) terms.findViewById(R.id.read_general_terms_button);
        readTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReadTermsClicked();
                }
            }
        });

        ListButton okButton = (ListButton) terms.findViewById(R.id.accept_general_terms_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTermsAccepted();
                }
            }
        });

        ListButton cancelButton = (ListButton) terms.findViewById(R.id.cancel_general_terms_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClicked();
                }
            }
        });

        return terms;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement GeneralTermsListener fails at attach time with a
            // ClassCastException rather than at the first click.
            listener = (GeneralTermsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IPdfGeneralTermsListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to the activity after detaching.
        listener = null;
        super.onDetach();
    }
}
