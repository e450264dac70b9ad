/*
 * Stand-in for the monitoring server's DAOFactory.
 */
package org.hyperic.dao;

public class DAOFactory {

    private static final DAOFactory ONE = new DAOFactory();

    public static DAOFactory getDAOFactory() {
        return ONE;
    }
}
