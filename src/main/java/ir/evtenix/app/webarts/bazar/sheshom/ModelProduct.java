/*
 * Carries one product row, made of a numeric id, a name, a store SKU, a price and an int type. All
 * of them are fixed by the constructor and exposed only through getters.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

/**
 * Read-only holder for one older year's product; type is the year it activates.
 */
public class ModelProduct {
    private int product_id;
    private String product_name;
    private String product_sku;
    /**
     * The price stays text exactly as passed in; nothing here parses or formats it, so callers
     * decide how to show or compare it.
     */
    private String product_price;
    private int type;

    public ModelProduct(int product_id, String product_name, String product_sku, String product_price, int type) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_sku = product_sku;
        this.product_price = product_price;
        this.type = type;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_sku() {
        return product_sku;
    }

    public String getProduct_price() {
        return product_price;
    }

    public int getType() {
        return type;
    }
}
