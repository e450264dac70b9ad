/*
 * Looks up the RT JMS queue and its queue connection factory through JNDI. The no-argument
 * variants use a default InitialContext and cache the looked-up object in a static field after the
 * first success. The Hashtable variants build a context from the given environment and look up
 * afresh on every call, without caching. Each context is closed in a finally block, even when the
 * lookup fails.
 */
package com.pelrazo.hq.rt.shared;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class MonitorRTUtil {
    
   private static Queue              cachedQueue             = null;
   private static QueueConnectionFactory cachedConnectionFactory = null;

   private static final String DESTINATION_JNDI_NAME = "queue/rtQueue";
   private static final String CONNECTION_FACTORY_JNDI_NAME = "ConnectionFactory";
   
   
   public static Queue getQueue() throws NamingException {
      // A failed lookup leaves the cache null, so the next call tries again. An object of the
      // wrong type fails the cast with ClassCastException.
      if( cachedQueue == null ) {
         InitialContext initialContext = new InitialContext();
         try {
            Object objRef = initialContext.lookup( DESTINATION_JNDI_NAME );
            cachedQueue = ( Queue ) objRef;
         } finally {
            initialContext.close();
         }
      }
      return cachedQueue;
   }

   public static Queue getQueue( Hashtable environment ) throws NamingException {
      InitialContext initialContext = new InitialContext( environment );
      try {
         Object objRef = initialContext.lookup( DESTINATION_JNDI_NAME );
         return ( Queue ) objRef;
      } finally {
         initialContext.close();
      }
   }

   public static QueueConnection getQueueConnection()
               throws NamingException,
                      JMSException {
      if( cachedConnectionFactory == null ) {
         InitialContext initialContext = new InitialContext();
         try {
            Object objRef = initialContext.lookup( CONNECTION_FACTORY_JNDI_NAME );
            cachedConnectionFactory = ( QueueConnectionFactory ) objRef;
         } finally {
            initialContext.close();
         }
      }
      // Only the factory is cached. Every call creates a new connection, which the caller owns and
      // must close.
      return cachedConnectionFactory.createQueueConnection();
   }

   public static QueueConnection getQueueConnection( Hashtable environment )
               throws NamingException,
                      JMSException {
      InitialContext initialContext = new InitialContext( environment );
      try {
         Object objRef = initialContext.lookup( CONNECTION_FACTORY_JNDI_NAME );
         QueueConnectionFactory connectionFactory = ( QueueConnectionFactory ) objRef;
         return connectionFactory.createQueueConnection();
      } finally {
         initialContext.close();
      }
   }
   
   
}
