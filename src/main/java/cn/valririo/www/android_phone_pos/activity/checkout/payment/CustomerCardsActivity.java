package cn.valririo.www.android_phone_pos.activity.checkout.payment;

import android.content.Intent;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.printer.config.AppState;
import callback.ApiCallback;
import checkout.CheckoutData;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.ShoppingCardCost;
import customer.CustomerSync;

/**
 * One of the sale's customer's cards. Shopping cards ("kind" shoppingCards, request 233; the
 * customer's cards given as "cards"): a tap gives the card back as "shoppingCardSelect". Prepaid
 * cards ("kind" prepaidCards, request 217; the "payMethod" and the "amount" to pay): the cards the
 * cloud holds for the customer that pay today; a card that holds the amount pays it: it is
 * recorded on the checkout (CheckoutData's prepaid cards) and the "payMethod" comes back with the
 * "amount"; one that does not is refused.
 */
public class CustomerCardsActivity extends PlainListActivity {
    private final List<ShoppingCardCost> cards = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("shoppingCards".equals(getIntent().getStringExtra("kind"))) {
            setTitleText(getString(R.string.customer_shopping_cards));
            showCards((List<ShoppingCardCost>) getIntent().getSerializableExtra("cards"));
            return;
        }
        setTitleText(getString(R.string.customer_prepaid_cards, getIntent().getStringExtra("amount")));
        // Left without a card: the pay method comes back cancelled (its amount stays as it was).
        setResult(RESULT_CANCELED, new Intent().putExtra("payMethod", getIntent().getSerializableExtra("payMethod")));
        if (AppState.session.sellingData.customer == null) {
            showToast(R.string.customer_coupons_need_customer);
            finishWith(RESULT_CANCELED, null);
            return;
        }
        CustomerSync.queryCards("prepaidCards", AppState.session.sellingData.customer.getUid(), new ApiCallback<ShoppingCardCost[]>() {
            @Override
            public void success(ApiRespondData<ShoppingCardCost[]> data) {
                if (data.getResult() == null) {
                    showToast(data.getAllErrorMessage());
                } else if (data.getResult().length == 0) {
                    showToast(R.string.no_available_prepaid_card);
                } else {
                    showCards(Arrays.asList(data.getResult()));
                }
            }

            @Override
            public void error(ApiRespondData<ShoppingCardCost[]> data) {
                showToast(R.string.net_error_warning);
            }
        });
    }

    private void showCards(List<ShoppingCardCost> shown) {
        cards.clear();
        cards.addAll(shown);
        List<String> names = new ArrayList<>();
        for (ShoppingCardCost card : cards) {
            names.add(card.getName() + "  " + NumberUtil.formatAmount(card.getBalance()));
        }
        showRows(names);
    }

    @Override
    protected void onPick(int position) {
        ShoppingCardCost card = cards.get(position);
        if ("shoppingCards".equals(getIntent().getStringExtra("kind"))) {
            finishWith(RESULT_OK, new Intent().putExtra("shoppingCardSelect", card));
            return;
        }
        BigDecimal amount = NumberUtil.parseDecimal(getIntent().getStringExtra("amount"));
        if (card.getBalance().compareTo(amount) < 0) {
            showToast(getString(R.string.prepaid_card_balance_short, NumberUtil.formatAmount(card.getBalance())));
            return;
        }
        card.setAmount(amount);
        CheckoutData.getPrepaidCards().add(card);
        CheckoutData.setPrepaidAmount(amount);
        CheckoutData.setSpecialPayInfo(card.getName());
        CheckoutData.setSpecialPayAmount(amount);
        finishWith(RESULT_OK, new Intent().putExtra("payMethod", getIntent().getSerializableExtra("payMethod")).putExtra("amount", amount));
    }
}
