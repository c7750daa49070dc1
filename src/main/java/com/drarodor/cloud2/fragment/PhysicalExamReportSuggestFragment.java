/*
 * Shows a report's conclusion, suggestion and disclaimer, each passed in as a string argument and
 * rendered from HTML markup. newInstance stores the three strings, onCreate reads them back, and
 * onCreateView finds the three TextViews and fills them.
 */
package com.drarodor.cloud2.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.StringUtils2;

public class PhysicalExamReportSuggestFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_CONCLUSION = "reportConclusion";
    private static final String ARG_SUGGESTION = "reportSuggestion";
    private static final String ARG_DISCLAIMER = "reportDisclaimer";
    private String conclusion, suggestion, disclaimer;

    private TextView conclusionText, suggestionText, disclaimerText;

    /**
     * Storing the strings as arguments lets the framework give them back if the fragment is
     * recreated.
     */
    public static PhysicalExamReportSuggestFragment newInstance(String conclusion, String suggestion, String disclaimer) {
        PhysicalExamReportSuggestFragment fragment = new PhysicalExamReportSuggestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONCLUSION, conclusion);
        args.putString(ARG_SUGGESTION, suggestion);
        args.putString(ARG_DISCLAIMER, disclaimer);
        fragment.setArguments(args);
        return fragment;
    }

    public PhysicalExamReportSuggestFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments all three strings stay null, and bindData then leaves every view
        // unchanged.
        if (getArguments() != null) {
            conclusion = getArguments().getString(ARG_CONCLUSION);
            suggestion = getArguments().getString(ARG_SUGGESTION);
            disclaimer = getArguments().getString(ARG_DISCLAIMER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_physical_exam_report_suggest, container, false);

        // initViews must run first, because bindData writes into the views it finds.
        initViews(rootView);
        bindData();

        return rootView;
    }

    private void initViews(View rootView) {
        conclusionText = (TextView) rootView.findViewById(R.id.tv_report_conclusion);
        suggestionText = (TextView) rootView.findViewById(R.id.tv_report_suggestion);
        disclaimerText = (TextView) rootView.findViewById(R.id.tv_disclaimer);
    }

    private void bindData() {
        // Blank text is skipped; other text is parsed as HTML, so "<b>Normal</b>" shows as a bold
        // "Normal".
        if (StringUtils2.isNotBlank(conclusion)) {
            conclusionText.setText(Html.fromHtml(conclusion));
        }
        if (StringUtils2.isNotBlank(suggestion)) {
            suggestionText.setText(Html.fromHtml(suggestion));
        }
        if (StringUtils2.isNotBlank(disclaimer)) {
            disclaimerText.setText(Html.fromHtml(disclaimer));
        }
    }
}
