/*
 * Shows a device list in a vertical RecyclerView with a back arrow in the toolbar. The list comes
 * in through the static setDevices and is read once in initData to build the adapter, so it has to
 * be set before this activity is created. When the list is null or empty, a not-found image
 * becomes the list's background. The adapter still gets the list in that case.
 */
package com.example.coastredwoodtech;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.example.coastredwoodtech.objectBean.Device;
import com.example.coastredwoodtech.view.adapter.DeviceRecyclerViewAdapter;

import java.util.List;
import java.util.Objects;

public class DeviceOrPlantListActivity extends AppCompatActivity {
    /**
     * Static, so every instance shares it and it outlives any one activity. It holds whatever
     * setDevices passed last, including null.
     */
    private static List<Device> mDevices;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private AppCompatTextView guanzhuTV;

    public static void setDevices(List<Device> devices) {
        mDevices = devices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_or_plant_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // requireNonNull throws if setSupportActionBar left no action bar. The next line relies on
        // that check having passed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back);

        initView();
        initData();
    }

    void initView() {
        recyclerView = findViewById(R.id.list);
        swipeRefresh = findViewById(R.id.swipe_refresh);
    }

    void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // The adapter gets mDevices exactly as it is, null included.
        DeviceRecyclerViewAdapter mAdapter = new DeviceRecyclerViewAdapter(mDevices, this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        if (mDevices==null||mDevices.size()==0) {
            recyclerView.setBackgroundResource(R.mipmap.not_found_device);
        }

        // Pull-to-refresh only stops the spinner. The list is not reloaded.
        swipeRefresh.setOnRefreshListener(() -> {
            swipeRefresh.setRefreshing(false);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Reached only after finish() for the home item.
        return false;
    }
}
