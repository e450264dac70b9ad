/*
 * Stand-in for the monitoring server's product manager home.
 */
package org.hyperic.hq.product.shared;

public class ProductManagerLocalHome {

    private static final ProductManagerLocal ONE = new ProductManagerLocal();

    public ProductManagerLocal create() {
        return ONE;
    }
}
