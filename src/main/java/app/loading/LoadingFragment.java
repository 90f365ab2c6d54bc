/*
 * Shows a loading screen for a module: an optional action bar, a title drawn from session settings
 * or campaign data, and a progress bar. onCreateView builds the view and keeps it in rootView.
 * showEmptyState, showError and hideContent then change that same view, so they can only be called
 * after onCreateView has run. The title follows one rule throughout: with AppUtils.isEnabled false
 * it is the configured title or the selected campaign's name, otherwise a period built from the
 * first campaign's dates.
 */
package app.loading;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.selterix.R;
import com.selterix.commons.utils.AppUtils;
import com.selterix.controllers.application.AppDelegate;

import app.core.session.SessionHolder;

import org.apache.commons.lang3.text.WordUtils;

public class LoadingFragment extends Fragment {

    private ConstraintLayout actionBarLayout;
    private View rootView = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.view_loading_modulo, container, false);

        // Binding ids | Enlazando ids
        actionBarLayout = view.findViewById(R.id.cl_actionbar);

        // The action bar shows only when AppUtils.isActive; on tablets the title size comes from a
        // dimension resource, applied as pixels because getDimension already returns pixels.
        if (AppUtils.isActive) {
            if (AppUtils.isTablet()) {
                TextView title = view.findViewById(R.id.tvaction);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.actionbar_tabletsize));
            }

            actionBarLayout.setVisibility(View.VISIBLE);
        } else {
            actionBarLayout.setVisibility(View.GONE);
        }

        TextView tvtitulocargando = view.findViewById(R.id.tvtituloload);

        if (!AppUtils.isEnabled) {

            // An empty configured title falls back to the selected campaign's name, lowercased and
            // then capitalized word by word, so "CAMPAÑA DE INVIERNO" becomes "Campaña De
            // Invierno".
            tvtitulocargando.setText(SessionHolder.instance.state.settings.title.isEmpty() ? WordUtils.capitalize(
                            SessionHolder.instance.appState.campaignData.campaigns.get(
                                    SessionHolder.instance.appState.userData.selectedCampaignIndex).
                                            name.toLowerCase()) :
                            SessionHolder.instance.state.settings.title);
        } else {
            try {
                // Builds the same text as campaignPeriodTitle, inline, with the same catch that
                // blanks the title.
                tvtitulocargando.setText("Campaña " +
                        SessionHolder.instance.appState.campaignData.campaigns.get(0).
                                startDate.substring(0, 4) +
                        "/" + SessionHolder.instance.appState.campaignData.campaigns.get(0).
                                endDate.substring(0, 4));
            } catch (Exception e) {
                tvtitulocargando.setText("");
                Log.e("LoadingModuloFragment", "error es" + e.getMessage());
            }
        }

        TextView tvsubtitulocargando = view.findViewById(R.id.tvsubtituloload);
        // The subtitle stays hidden while loading; showEmptyState and showError make it visible.
        tvsubtitulocargando.setVisibility(View.GONE);

        rootView = view;
        return view;
    }

    public void showEmptyState() {
        // The root is made visible again, undoing hideContent.
        rootView.setVisibility(View.VISIBLE);
        TextView tvtitulocargando = rootView.findViewById(R.id.tvtituloload);

        // Same title rule as in onCreateView, with the enabled case delegated to
        // campaignPeriodTitle.
        tvtitulocargando.setText(!AppUtils.isEnabled ? (SessionHolder.instance.state.settings.title.isEmpty() ? WordUtils.capitalize(
                        SessionHolder.instance.appState.campaignData.campaigns.get(SessionHolder.instance.appState.
                                userData.selectedCampaignIndex).name.toLowerCase()) :
                        SessionHolder.instance.state.settings.title) :
                campaignPeriodTitle());

        TextView tvsubtitulocargando = rootView.findViewById(R.id.tvsubtituloload);
        tvsubtitulocargando.setVisibility(View.VISIBLE);
        tvsubtitulocargando.setText("No hay información.");

        ProgressBar pbcargando = rootView.findViewById(R.id.pbload);
        // Hiding the progress bar marks loading as finished, leaving only the title and the
        // empty-state text.
        pbcargando.setVisibility(View.GONE);
    }

    public void showError(String errorMessage) {
        TextView tvtitulocargando = rootView.findViewById(R.id.tvtituloload);
        tvtitulocargando.setText("Parece que algo ha fallado");

        TextView tvsubtitulocargando = rootView.findViewById(R.id.tvsubtituloload);
        tvsubtitulocargando.setVisibility(View.VISIBLE);
        // With an empty message only the retry prompt shows; otherwise the message follows on a
        // new line, indented by six spaces.
        tvsubtitulocargando.setText(errorMessage.isEmpty() ? "Volver a intentarlo" :
                "Volver a intentarlo\n      " + errorMessage);

        ProgressBar pbcargando = rootView.findViewById(R.id.pbload);
        pbcargando.setVisibility(View.GONE);

        // A tap anywhere on the screen restarts the current activity with its own intent;
        // overridePendingTransition(0, 0) after both finish and start suppresses the animations so
        // the reload happens in place. Exceptions in the restart are swallowed.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppDelegate.getCurrentActivity().finish();
                    AppDelegate.getCurrentActivity().overridePendingTransition(0, 0);
                    startActivity(AppDelegate.getCurrentActivity().getIntent());
                    AppDelegate.getCurrentActivity().overridePendingTransition(0, 0);
                } catch (Exception e) {
                    // Nothing to show...
                }
            }
        });
    }

    // An empty campaign list or a date shorter than four characters leaves the title blank.
    private String campaignPeriodTitle() {
        try {
            return "Campaña " +
                    SessionHolder.instance.appState.campaignData.campaigns.get(0).
                            startDate.substring(0, 4) +
                    "/" + SessionHolder.instance.appState.campaignData.campaigns.get(0).
                            endDate.substring(0, 4);
        } catch (Exception e) {
            Log.e("LoadingModuloFragment", "error es" + e.getMessage());
            return "";
        }
    }

    public void hideContent() {
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        rootView.setVisibility(View.INVISIBLE);
    }
}
