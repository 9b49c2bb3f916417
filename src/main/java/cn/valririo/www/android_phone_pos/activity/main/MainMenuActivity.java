package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.IndustryCheckKt;

/**
 * The main menu (the main screen's title-bar button): one entry for each menu code whose branch in
 * the main screen's request-7 handler reaches a job of this code; a pick returns its code in the
 * extra "menu".
 */
public class MainMenuActivity extends PlainListActivity {
    private static final int[][] ENTRIES = {
            {40, R.string.menu_checkout},
            {2, R.string.menu_product_back},
            {0, R.string.menu_handover},
            {9, R.string.menu_flow_out},
            {11, R.string.menu_discard},
            {29, R.string.menu_product_check},
            {7, R.string.menu_product_check_zero},
            {33, R.string.menu_adjust_price},
            {19, R.string.menu_flow_request},
            {34, R.string.menu_acceptance_notice},
            {36, R.string.menu_partner},
            {39, R.string.menu_my_shop},
            {41, R.string.menu_enterprise},
            {49, R.string.menu_chinese_food}};

    private final List<Integer> codes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.menu_title));
        List<String> names = new ArrayList<>();
        for (int[] entry : ENTRIES) {
            // The Chinese-food view is there only in the stores that order by it (page mode).
            if (entry[0] == 49 && !IndustryCheckKt.isPageMode()) {
                continue;
            }
            codes.add(entry[0]);
            names.add(getString(entry[1]));
        }
        showRows(names);
    }

    @Override
    protected void onPick(int position) {
        finishWith(RESULT_OK, new Intent().putExtra("menu", codes.get(position)));
    }
}
