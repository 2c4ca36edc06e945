/*
 * Reply holding an in-app ad service; Gson reads the JSON "data" field into inappAdService.
 */
package jp.norbeza.smartphone.fukuishimbun.service.response;

import jp.norbeza.smartphone.fukuishimbun.model.InAppAdService;

import lombok.Data;
import com.google.gson.annotations.SerializedName;

@Data
public class AdServiceResponse {

    private int result;

    @SerializedName("data")
    private InAppAdService inappAdService;

    /**
     * Returns the same value as Lombok's generated getInappAdService.
     */
    public InAppAdService getAdService() {
        return inappAdService;
    }
}
