package jp.norbeza.smartphone.fukuishimbun.service.response;

import jp.norbeza.smartphone.fukuishimbun.model.InAppAdService;

import lombok.Data;
import r1.c_2;

@Data
public class AdServiceResponse {

    private int result;

    @c_2("data")
    private InAppAdService inappAdService;

    public InAppAdService getAdService() {
        return inappAdService;
    }
}
