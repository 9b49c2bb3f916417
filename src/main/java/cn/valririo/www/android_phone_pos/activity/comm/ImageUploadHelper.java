package cn.valririo.www.android_phone_pos.activity.comm;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import api.ApiConfig;
import api.ApiRequest;
import app.dao.ProductDao;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkProduct;

/** Keeps what the cashier changed on a product (its sell price) in the store's products; uploads the pictures taken of products. */
public class ImageUploadHelper {
    public static final ImageUploadHelper INSTANCE = new ImageUploadHelper();

    public void saveSellPrice(SdkProduct sdkProduct) {
        ProductDao.getInstance().saveProduct(sdkProduct);
    }

    /**
     * Uploads a picture file to the store's image host, kept there under remotePath; its answer
     * comes in the future returned (a file that cannot be read fails it at once).
     */
    public static Future<ApiRespondData<String>> uploadProductImage(String remotePath, String localPath) {
        RequestFuture<ApiRespondData<String>> future = RequestFuture.newFuture();
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("path", remotePath);
        try {
            body.put("content", Base64.getEncoder().encodeToString(Files.readAllBytes(new File(localPath).toPath())));
        } catch (IOException e) {
            future.onErrorResponse(new VolleyError(e));
            return future;
        }
        ApiRequest<String> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/image/upload"), body, String.class, "ImageUploadHelper-upload");
        request.setResponseListener(future).setErrorListener(future);
        future.setRequest(request);
        ManagerApp.getRequestQueue().add(request);
        return future;
    }
}
