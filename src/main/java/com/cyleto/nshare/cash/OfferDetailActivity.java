/*
 * Shows the offer detail screen from the activity_detail_offer layout, with a back button and a
 * title, and closes itself from either control. setContentView must run before initTitle and
 * setupListener, since both look up views in that layout.
 */
package com.cyleto.nshare.cash;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.cyleto.nshare.R;

public class OfferDetailActivity extends  AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_offer);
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
        // The download button does nothing but finish the activity, the same as the back button.
        findViewById(R.id.detail_downit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
