package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.dao.CategoryDao;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * The category chooser of the stock check: all categories (uid -999) or one top category of the
 * store. The pick comes back in the extra "category" (the main screen then checks that category).
 */
public class ChooseProductCategoryActivity extends PlainListActivity {
    private final List<SdkCategoryOption> options = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.choose_category));
        SdkCategory all = new SdkCategory();
        all.setUid(-999L);
        all.setName(getString(R.string.all_categories));
        SdkCategoryOption allOption = new SdkCategoryOption();
        allOption.setSdkCategory(all);
        allOption.setCategoryUid(-999L);
        allOption.seteShopDisplayName(all.getName());
        options.add(allOption);
        options.addAll(CategoryDao.getInstance().queryChildren(0));
        List<String> names = new ArrayList<>();
        for (SdkCategoryOption option : options) {
            names.add(option.getSdkCategory().getName());
        }
        showRows(names);
    }

    @Override
    protected void onPick(int position) {
        finishWith(RESULT_OK, new Intent().putExtra("category", options.get(position)));
    }
}
