/*
 * Lists the water boxes held in a static field that the caller fills with setWaterBoxes before
 * starting the screen, not in the intent. The list goes to WaterboxRecyclerViewAdapter in a
 * vertical LinearLayoutManager. When it is null or empty, the list's background shows a not-found
 * image instead. A pull to refresh only ends the spinner at once and reloads nothing.
 */
package com.example.coastredwoodtech;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.example.coastredwoodtech.objectBean.WaterBox;
import com.example.coastredwoodtech.view.adapter.WaterboxRecyclerViewAdapter;

import java.util.List;
import java.util.Objects;

/**
 * Lists the water boxes passed in through setWaterBoxes before this screen is started.
 */
public class WaterboxListActivity extends AppCompatActivity {
    /**
     * Static, so it outlives the screen, and a later open shows the last list set unless
     * setWaterBoxes is called again.
     */
    private static List<WaterBox> mWaterBoxes;

    public static void setWaterBoxes(List<WaterBox> waterBoxes) {
        mWaterBoxes = waterBoxes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_or_plant_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back);

        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new WaterboxRecyclerViewAdapter(mWaterBoxes, this));
        if (mWaterBoxes == null || mWaterBoxes.size() == 0) {
            recyclerView.setBackgroundResource(R.mipmap.not_found_device);
        }

        SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(() -> swipeRefresh.setRefreshing(false));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
