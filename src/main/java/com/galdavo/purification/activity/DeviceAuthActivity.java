/*
 * Lists device entries for authorisation beneath a select-all toggle. onCreate binds the views
 * first and then fills the RecyclerView, because initDeviceList needs deviceList bound. Tapping
 * the select-all image flips allSelected and repaints that image and its text colour, leaving the
 * list rows untouched.
 */
package com.galdavo.purification.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavo.purification.PurificationBaseActivity;
import com.galdavo.purification.R;
import com.galdavo.purification.adapter.AuthDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeviceAuthActivity extends PurificationBaseActivity implements View.OnClickListener {

    private AuthDeviceAdapter deviceAdapter;
    /**
     * False on start; only a tap on the select-all image changes it.
     */
    private boolean allSelected;

    private ImageView selectAllImage;
    private TextView selectAllText;
    private RecyclerView deviceList;
    private TextView authButton;

    private void initDeviceList() {
        // Three empty strings serve as rows, so the list always shows three entries.
        List<String> mDemoList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            mDemoList.add("");
        }
        deviceAdapter = new AuthDeviceAdapter(this, mDemoList);
        // Item taps are received but do nothing.
        deviceAdapter.setListener(new AuthDeviceAdapter.AuthItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });

        deviceList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        deviceList.setAdapter(deviceAdapter);
    }

    private void initViews() {
        this.selectAllImage = (ImageView) findViewById(R.id.device_auth_all_select_image);
        this.selectAllText = (TextView) findViewById(R.id.device_auth_all_select_text);

        this.deviceList = (RecyclerView) findViewById(R.id.device_auth_list);

        this.authButton = (TextView) findViewById(R.id.device_auth_btn);

        this.selectAllImage.setOnClickListener(this);
        this.authButton.setOnClickListener(this);
    }

    private void updateSelectAllState() {
        // Selected shows the main colour with the selected icon; unselected shows the text colour
        // with a dashed circle.
        if (this.allSelected) {
            this.selectAllText.setTextColor(getResources().getColor(R.color.color_main));
            this.selectAllImage.setImageResource(R.mipmap.icon_device_auth_selected);
        } else {
            this.selectAllText.setTextColor(getResources().getColor(R.color.color_text));
            this.selectAllImage.setImageResource(R.drawable.widget_dash_circle);
        }
    }

    @Override
    public void onClick(View v) {
        // The auth button also sends its clicks here, but no case matches it, so its taps do
        // nothing.
        switch (v.getId()) {
            case R.id.device_auth_all_select_image:
                allSelected = !allSelected;
                updateSelectAllState();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_auth);
        initViews();
        initDeviceList();
    }
}
