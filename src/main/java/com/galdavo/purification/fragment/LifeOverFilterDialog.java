/*
 * Dialog that lists the filters passed in the "list" argument, all selected to start with, and
 * lets the user toggle each one. On submit it joins the sequence numbers of the selected filters
 * into one string for OnFilterSubmitListener; cancel just closes the dialog. setSubmitListener
 * must be called before submit is tapped.
 */
package com.galdavo.purification.fragment;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galdavo.purification.R;
import com.galdavo.purification.adapter.HomeFilterAdapter;
import com.galdavo.purification.entity.HomeFilterBean;

import java.util.ArrayList;

public class LifeOverFilterDialog extends DialogFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private HomeFilterAdapter filterAdapter;
    private ArrayList<HomeFilterBean> filterList;
    private OnFilterSubmitListener listener;
    private TextView submitButton;
    private TextView cancelButton;

    private StringBuffer selectedSeqNumbers = new StringBuffer();

    private void initViews(View view) {
        recyclerView = (RecyclerView) view
                .findViewById(R.id.filter_life_over_recyclerView);
        cancelButton = (TextView) view.findViewById(R.id.filter_life_over_cancel);
        submitButton = (TextView) view.findViewById(R.id.filter_life_over_submit);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The "list" argument is required, and every filter in it starts selected (state 1).
        filterList = getArguments().getParcelableArrayList("list");

        for (int i = 0; i < filterList.size(); i++) {
            filterList.get(i).setState(1);
        }
        filterAdapter = new HomeFilterAdapter(getActivity(), filterList);
        recyclerView.setAdapter(filterAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        filterAdapter.setListener(new HomeFilterAdapter.FilterClickListener() {
            @Override
            public void onItemClick(int position) {
                Log.e("tag", "filter position " + position);

                // A tap flips the state between 0 and 1 and hands the whole list back to the
                // adapter so it redraws.
                filterList.get(position).setState(filterList.get(position)
                        .getState() == 0 ? 1 : 0);
                filterAdapter.setFilters(filterList);
            }
        });
    }

    public void setSubmitListener(OnFilterSubmitListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_life_over_cancel:

                break;
            case R.id.filter_life_over_submit:
                // Cleared on each submit so a tap after an empty selection starts fresh. Every
                // selected number is followed by a comma, so sequence numbers 1 and 3 give "1,3,".
                selectedSeqNumbers.setLength(0);
                for (int i = 0; i < filterList.size(); i++) {
                    if (filterList.get(i).getState() == 1) {
                        selectedSeqNumbers.append(filterList.get(i).getSeqNumber() + ",");
                    }
                }

                // With nothing selected the listener is told, and return skips dismiss, so the
                // dialog stays open.
                if (TextUtils.isEmpty(selectedSeqNumbers.toString())) {
                    listener.onNoFilterSelected();
                    return;
                } else {
                    listener.onFiltersSelected(selectedSeqNumbers.toString());
                }

                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // requestWindowFeature must run before the dialog's content is set, so it comes first. The
        // transparent drawable removes the window's default background behind the layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_filter_life_over, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews(view);
        return view;
    }

    public interface OnFilterSubmitListener{
        void onFiltersSelected(String seqNumbers);
        void onNoFilterSelected();
    }
}
