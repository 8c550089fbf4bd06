/*
 * Lists event services in a four-column vertical grid. The adapter is built once in onCreate from
 * the context, nulls and a true flag only, so whatever it lists is produced inside
 * ServicesAdapter.
 */
package com.norrivik.smartzone.Activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivik.smartzone.Adapter.ServicesAdapter;
import com.norrivik.smartzone.R;

public class SelectEventServicesActivity extends ActivityBase {
   private RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_event_services);
        setTitle(getString(R.string.event_services));

        rv=(RecyclerView) findViewById(R.id.rv);

        rv.setHasFixedSize(true);
        // Four columns per row; changing the span count changes how many services share a row.
        GridLayoutManager manager = new GridLayoutManager(getActiviy(),4);
        manager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(manager);
        rv.setVisibility(View.VISIBLE);

        initAdapter();
    }

    private void initAdapter(){
        ServicesAdapter mAdapter = new ServicesAdapter(getActiviy(),null,null,null,true);
        rv.setAdapter(mAdapter);
    }
}
