package com.pelnobex.campusm.iaap;

/**
 * One instance of a web product (micro web app): its id, the product's name, its JSON config and
 * whether it is enabled.
 */
public class ProductsDataModel {
    /**
     * Kept as an int, but ProductsDataHelper stores it as text and parses it back on read.
     */
    private int productInstanceId;
    private String productName;
    private String productConfig;
    /**
     * Passed through as the stored string, not a boolean; neither accessor interprets it.
     */
    private String isproductEnabled;

    public int getProductInstanceId() {
        return productInstanceId;
    }

    public void setProductInstanceId(int productInstanceId) {
        this.productInstanceId = productInstanceId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductConfig() {
        return productConfig;
    }

    public void setProductConfig(String productConfig) {
        this.productConfig = productConfig;
    }

    public String getIsproductEnabled() {
        return isproductEnabled;
    }

    public void setIsproductEnabled(String isproductEnabled) {
        this.isproductEnabled = isproductEnabled;
    }
}
