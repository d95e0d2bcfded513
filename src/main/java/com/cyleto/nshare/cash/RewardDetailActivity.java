/*
 * Shows the reward detail screen from the activity_detail_order layout, with a back button and a
 * title, and closes itself from either control. setContentView must run before initTitle and
 * setupListener, since both look up views in that layout.
 */
package com.cyleto.nshare.cash;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.cyleto.nshare.R;

public class RewardDetailActivity  extends AppCompatActivity{
    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_order);
        initTitle();
        setupListener();
    }
    private void initTitle(){
        View backBtn = findViewById(R.id.title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = (TextView)findViewById(R.id.title_name);
        title.setText(getString(R.string.cash_offer_detail_title));
    }
    private void setupListener(){
        // Pressing the buy button only finishes the activity; no order is placed or stored here.
        findViewById(R.id.detail_buyit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
