/*
 * Holds a purchase's raw JSON, its signature and its SKU list, set once in the constructor and
 * read through getters; the list is kept and returned as passed.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import java.util.ArrayList;

public class MyPurchase {
    private String originalJson;
    private String signature;
    private ArrayList<String> skus;

    public MyPurchase( String orgJson, String sig, ArrayList<String> skus) {
        this.originalJson = orgJson;
        this.signature = sig;
        this.skus = skus;
    }
    public String getOriginalJson(){
        return this.originalJson;
    }

    public String getSignature(){
        return this.signature;
    }

    public ArrayList<String> getSkus() { return this.skus;}
}
