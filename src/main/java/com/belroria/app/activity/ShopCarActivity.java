/*
 * Hosts the shopping-cart fragment inside the shop_page container. The activity's only work is
 * attaching that fragment once in onCreate, reusing the instance the fragment manager restores
 * after recreation instead of stacking a second one.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.belroria.app.R;
import com.belroria.app.fragment.ShopCarFragment;
import com.telnonix.BaseActivity;

public class ShopCarActivity extends BaseActivity {

    /**
     * The manager and transaction are kept as fields, but in this class they are only used within
     * initView.
     */
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    private FrameLayout shop_page;
    ShopCarFragment shopCarFragment;
    public static void tome(Context context) {
        Intent intent = new Intent(context, ShopCarActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_car);
        initView();
    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        shop_page = findViewById(R.id.shop_page);
        // After a recreation the restored fragment is kept rather than adding another.
        shopCarFragment = (ShopCarFragment) fragmentManager.findFragmentByTag("shopcarfragment");
        if (shopCarFragment == null) {
            shopCarFragment = ShopCarFragment.newInstance("", "");
            // The fragment is added under the same tag the lookup above searches for, so the next
            // recreation finds it.
            transaction.add(R.id.shop_page,shopCarFragment,"shopcarfragment");
        }
        // show is applied to both a new and a restored fragment, so a restored one that had been
        // hidden becomes visible again.
        transaction.show(shopCarFragment);
        transaction.commit();

    }
}
