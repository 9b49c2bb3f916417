package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;

import java.util.ArrayList;

import cn.valririo.www.android_phone_pos.activity.comm.SingleSelectActivity;
import cn.valririo.www.vo.SdkProductColorSize;

/**
 * One colour or size of a clothing style's list: extras "intentType" (1 colour, 2 size) and
 * "intentList" (the choices, their names as "items"). The one tapped comes back as RESULT_OK with
 * "intentType" and "intentSelected".
 */
public class ColorSizeSelectActivity extends SingleSelectActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onChosen(int position) {
        ArrayList<SdkProductColorSize> choices = (ArrayList<SdkProductColorSize>) getIntent().getSerializableExtra("intentList");
        Intent data = new Intent();
        data.putExtra("intentType", getIntent().getIntExtra("intentType", 1));
        data.putExtra("intentSelected", choices.get(position));
        setResult(RESULT_OK, data);
        finish();
    }
}
