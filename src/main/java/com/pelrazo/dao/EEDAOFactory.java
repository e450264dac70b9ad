/*
 * Holds one shared factory whose getConnection looks up the server datasource in JNDI on every
 * call.
 */
package com.pelrazo.dao;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.hyperic.util.jdbc.DBUtil;

/**
 * Gives the rt DAOs their connections, from the server's datasource in naming.
 */
public class EEDAOFactory {
    private static final String DATASOURCE_NAME = "java:/HypericDS";
    private static final EEDAOFactory INSTANCE = new EEDAOFactory();

    public static EEDAOFactory getEEDAOFactory() {
        return INSTANCE;
    }

    public Connection getConnection() throws NamingException, SQLException {
        // A new InitialContext on each call means whichever naming is active at that moment is
        // used; the caller owns the returned connection and must close it.
        return DBUtil.getConnByContext(new InitialContext(), DATASOURCE_NAME);
    }
}
