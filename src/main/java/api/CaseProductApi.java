/*
 * Unpacks case products into their loose item products, either by asking the server or by working
 * it out on the device. requestUnpack queues a server request tagged with its request type and
 * using the default retry policy. saveStocks writes each SdkCaseProductResponse through
 * ProductDao. unpackLocally builds responses of that same shape from stock already held, without
 * writing anything itself.
 */
package api;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dao.ProductDao;
import callback.ApiCallback;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

/** Unpacking cases into loose items: on the server, or here when it cannot be reached. */
public class CaseProductApi {

    /** Asks the server to unpack; the answer comes back with the request type. */
    public static void requestUnpack(SdkCaseProductRequest request, Integer requestType, ApiCallback callback) {
        // The common parameters are copied so the shared map is left unchanged.
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("unPackUid", request.getUnPackUid());
        body.put("caseItemProductUid", request.getCaseItemProductUid());
        body.put("atLeastNeedCaseItemProductStock", request.getAtLeastNeedCaseItemProductStock());
        ApiRequest<SdkCaseProductResponse[]> apiRequest = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/product/unpackCaseProduct"),
                body, SdkCaseProductResponse[].class, String.valueOf(requestType));
        // The same request type is also used as the tag, so the callback can match the answer.
        apiRequest.setRequestType(requestType);
        apiRequest.setCallback(callback);
        // The default retry policy lets an unpack survive a slow or failed first attempt.
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    /** Writes the new stock and buy price of each product into the local catalogue. */
    public static void saveStocks(List<SdkCaseProductResponse> responses) {
        // Responses are written one by one in list order; a null list throws.
        for (SdkCaseProductResponse response : responses) {
            ProductDao.getInstance().updateFromCaseResponse(response);
        }
    }

    /**
     * Unpacks as few whole cases as cover the item's need: the case stock goes down by the cases
     * opened, the item's up by cases × items per case, at the case's buy price per item.
     */
    public static ApiRespondData<List<SdkCaseProductResponse>> unpackLocally(Object requester, SdkProduct caseProduct, Product item,
                                                                              BigDecimal neededStock, SdkCaseProductItemForRetail relation, Object callback) {
        // The requester and callback arguments are never read.
        ApiRespondData<List<SdkCaseProductResponse>> data = new ApiRespondData<>();
        SdkProduct itemProduct = item.getSdkProduct();
        // A missing item stock counts as zero.
        BigDecimal itemStock = itemProduct.getStock() == null ? BigDecimal.ZERO : itemProduct.getStock();
        BigDecimal perCase = relation.getCaseItemQuantity();
        // A zero per-case quantity would make the divide below throw, so it fails early with no
        // message, as a missing case product or a negative quantity does. The relation itself must
        // not be null.
        if (caseProduct == null || perCase == null || perCase.signum() <= 0) {
            data.setSuccess(false);
            return data;
        }
        // When the item's stock already meets the need, the shortage is zero or less: the result
        // is an empty list that still counts as success.
        BigDecimal shortage = neededStock.subtract(itemStock);
        List<SdkCaseProductResponse> result = new ArrayList<>();
        if (shortage.signum() > 0) {
            // Whole cases are rounded up. A shortage of 7 with 6 items per case gives 7/6 ≈ 1.17,
            // so 2 cases.
            BigDecimal cases = shortage.divide(perCase, 0, RoundingMode.CEILING);
            BigDecimal caseStock = caseProduct.getStock() == null ? BigDecimal.ZERO : caseProduct.getStock();
            // If the case stock cannot cover the cases needed, nothing is changed and the message
            // names the case product.
            if (caseStock.compareTo(cases) < 0) {
                data.setSuccess(false);
                data.setMessage(ManagerApp.getInstance().getString(cn.valririo.www.android_phone_pos.elc.R.string.product_stock_not_enough, caseProduct.getName()));
                return data;
            }
            SdkCaseProductResponse caseResponse = new SdkCaseProductResponse();
            caseResponse.setProductUid(caseProduct.getUid());
            // With 5 cases in stock and 2 opened, the case stock becomes 3.
            caseResponse.setStock(caseStock.subtract(cases));
            caseResponse.setBuyPrice(caseProduct.getBuyPrice());
            result.add(caseResponse);
            SdkCaseProductResponse itemResponse = new SdkCaseProductResponse();
            itemResponse.setProductUid(itemProduct.getUid());
            // With 3 items in stock, 2 cases of 6 bring it to 3 + 12 = 15, which covers a need of
            // 10.
            itemResponse.setStock(itemStock.add(cases.multiply(perCase)));
            if (caseProduct.getBuyPrice() != null) {
                // Each item costs the case's buy price over the case size, to 4 places: 12 / 6
                // gives 2.0000. With no case price, the item's buy price is left unset.
                itemResponse.setBuyPrice(caseProduct.getBuyPrice().divide(perCase, 4, RoundingMode.HALF_UP));
            }
            result.add(itemResponse);
        }
        data.setSuccess(true);
        data.setResult(result);
        return data;
    }
}
