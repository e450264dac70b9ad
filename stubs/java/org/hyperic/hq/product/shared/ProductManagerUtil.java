/*
 * Stand-in for the monitoring server's lookup of the product manager home.
 */
package org.hyperic.hq.product.shared;

public class ProductManagerUtil {

    private static final ProductManagerLocalHome HOME = new ProductManagerLocalHome();

    public static ProductManagerLocalHome getLocalHome() {
        return HOME;
    }
}
