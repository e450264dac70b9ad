/*
 * Sets up, in one JVM, what the server's container would provide: an activated in-memory naming
 * context and a PostgreSQL datasource loaded with the rt and inventory schemas. It also starts a
 * non-persistent embedded ActiveMQ broker with rtQueue, binds proxy homes for the rt manager and
 * puts MonitorRTEJBImpl on the queue. start does all this once, using the static dataSource as its
 * done flag. It runs the startup listener last, so everything that listener looks up is already
 * bound. getDataSource answers null until start has assigned the datasource.
 */
package com.pelrazo.hq.rt.example;

import com.pelrazo.hq.rt.server.mdb.MonitorRTEJBImpl;
import com.pelrazo.hq.rt.server.session.RtManagerEJBImpl;
import com.pelrazo.hq.rt.server.session.RtStartupListener;
import com.pelrazo.hq.rt.shared.RtManager;
import com.pelrazo.hq.rt.shared.RtManagerHome;
import com.pelrazo.hq.rt.shared.RtManagerLocal;
import com.pelrazo.hq.rt.shared.RtManagerLocalHome;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.hyperic.hq.product.RtPluginManager;
import org.hyperic.hq.product.shared.ProductManagerUtil;
import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * The monitoring server's part of the example, as its EJB container would set it up: naming,
 * the datasource and schema, the queue, the rt bean's homes, the message-driven bean and the
 * startup listener. The database comes from the system properties rt.db.url, rt.db.user and
 * rt.db.password.
 */
public class ServerHost {
    // RtManagerEJBImpl.DATASOURCE_NAME
    public static final String DATASOURCE_NAME = "java:/HypericDS";

    /**
     * Assigned only near the end of start, so it marks completion; if start throws before the
     * assignment, this stays null and a later call begins again from the top.
     */
    private static PGSimpleDataSource dataSource = null;

    /**
     * Starts the server part once; later calls do nothing.
     */
    public static synchronized void start() throws Exception {
        // The method is synchronized, so two callers cannot both pass this check and start two
        // brokers or bind naming twice.
        if (dataSource != null) {
            return;
        }
        // The activated builder makes its context the one that new InitialContext() returns across
        // the JVM, which is how EEDAOFactory and the RtManagerUtil lookups find what is bound
        // below.
        SimpleNamingContextBuilder naming =
            SimpleNamingContextBuilder.emptyActivatedContextBuilder();

        PGSimpleDataSource ds = new PGSimpleDataSource();
        // Each setting can be overridden with the matching system property; the defaults point at
        // a local database named rt.
        ds.setURL(System.getProperty("rt.db.url", "jdbc:postgresql://localhost:5432/rt"));
        ds.setUser(System.getProperty("rt.db.user", "rt"));
        ds.setPassword(System.getProperty("rt.db.password", "rt"));
        // Both scripts run against the live database, rt first and then inventory, before anything
        // is bound in naming.
        runScript(ds, "rt-schema.sql");
        runScript(ds, "inventory-schema.sql");
        naming.bind(DATASOURCE_NAME, ds);

        BrokerService broker = new BrokerService();
        broker.setBrokerName("rt");
        // Non-persistent and without JMX: queued messages live only in memory and are gone when
        // the JVM ends.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        // create=false makes the vm connection attach to the broker named rt started above instead
        // of creating an embedded broker of its own.
        ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory("vm://rt?create=false");
        // ObjectMessage payloads are deserialized only from these packages, which covers an
        // ArrayList of org.hyperic.hq.product objects.
        cf.setTrustedPackages(new ArrayList(Arrays.asList(new String[] {
            "org.hyperic.hq.product", "java.util", "java.lang" })));
        ActiveMQQueue queue = new ActiveMQQueue("rtQueue");
        naming.bind("ConnectionFactory", cf);
        naming.bind("queue/rtQueue", queue);

        // Both the local and the remote home are bound, and each gives out proxies whose create
        // builds a fresh bean.
        naming.bind(RtManagerLocalHome.JNDI_NAME, home(RtManagerLocalHome.class,
                                                       RtManagerLocal.class));
        naming.bind(RtManagerHome.JNDI_NAME, home(RtManagerHome.class, RtManager.class));

        // The message-driven bean gets the container's calls in order, a context (null here) and
        // then ejbCreate, before it receives any message.
        MonitorRTEJBImpl mdb = new MonitorRTEJBImpl();
        mdb.setMessageDrivenContext(null);
        mdb.ejbCreate();
        QueueConnection conn = cf.createQueueConnection();
        QueueSession session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        QueueReceiver receiver = session.createReceiver(queue);
        // Messages begin to arrive only after conn.start(); the connection and session are never
        // closed, so they stay open for the life of the JVM.
        receiver.setMessageListener(mdb);
        conn.start();

        // Registers the response-time plugin manager with the product manager under the name
        // responsetime.
        ProductManagerUtil.getLocalHome().create()
            .setPluginManager("responsetime", new RtPluginManager());
        // Assigned before hqStarted, so getDataSource already answers while the startup listener
        // runs.
        dataSource = ds;
        new RtStartupListener().hqStarted();
    }

    public static PGSimpleDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Reads a classpath resource as UTF-8 and runs the whole text as one JDBC statement, which
     * PostgreSQL's driver accepts even when the text holds several statements.
     */
    private static void runScript(PGSimpleDataSource ds, String resource) throws Exception {
        InputStream in = ServerHost.class.getClassLoader().getResourceAsStream(resource);
        String sql;
        try {
            sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
        Connection conn = ds.getConnection();
        try {
            Statement stmt = conn.createStatement();
            stmt.execute(sql);
            stmt.close();
        } finally {
            conn.close();
        }
    }

    /**
     * A home whose create() hands out a view over a new RtManagerEJBImpl, made as a container
     * makes a session bean.
     */
    private static Object home(Class homeClass, final Class viewClass) {
        // One loader serves both proxy levels, so the view interface must be visible to the loader
        // that loaded ServerHost.
        final ClassLoader loader = ServerHost.class.getClassLoader();
        return Proxy.newProxyInstance(loader, new Class[] { homeClass }, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                // Object methods such as toString and hashCode are answered by the handler itself,
                // so they never reach the create check below.
                if (m.getDeclaringClass() == Object.class) {
                    return m.invoke(this, args);
                }
                // create is the only home method offered; any other call throws.
                if (!m.getName().equals("create")) {
                    throw new UnsupportedOperationException(m.getName());
                }
                // Each create makes and initializes a new bean with a null session context; beans
                // are neither pooled nor shared between views.
                RtManagerEJBImpl bean = new RtManagerEJBImpl();
                bean.setSessionContext(null);
                bean.ejbCreate();
                // The view proxy implements only viewClass and forwards each call to the bean
                // through BeanView.
                return Proxy.newProxyInstance(loader, new Class[] { viewClass },
                                              new BeanView(bean));
            }
        });
    }

    private static class BeanView implements InvocationHandler {
        private final Object bean;

        BeanView(Object bean) {
            this.bean = bean;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            Method target;
            try {
                // Matches on name and exact parameter types among the bean's public methods, so a
                // view method the bean lacks fails only when it is called, not when the proxy is
                // made.
                target = bean.getClass().getMethod(m.getName(), m.getParameterTypes());
            } catch (NoSuchMethodException e) {
                throw new UnsupportedOperationException(m.getName());
            }
            try {
                return target.invoke(bean, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper, so callers see the bean's own exception, checked
                // or not, just as with a direct call.
                throw e.getCause();
            }
        }
    }
}
