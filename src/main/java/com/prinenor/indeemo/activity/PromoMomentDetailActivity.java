package com.prinenor.indeemo.activity;

/**
 * Activity to represent a promo moment.
 */
public class PromoMomentDetailActivity extends MomentDetailActivity {
}
