/*
 * Receives JMS messages for a message-driven bean and hands list payloads to the RT manager's
 * addData. The manager reference is created lazily on the first message and reused for later ones.
 * Messages of other types, and object messages that don't hold a List, are dropped without effect.
 */
package com.pelrazo.hq.rt.server.mdb;

import com.pelrazo.hq.rt.shared.RtManagerLocal;
import com.pelrazo.hq.rt.shared.RtManagerUtil;

import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MonitorRTEJBImpl implements MessageDrivenBean, MessageListener {

    private final Log log = LogFactory.getLog(MonitorRTEJBImpl.class);
    private MessageDrivenContext ctx = null;
    /**
     * Stays null until a create succeeds, so a failed lookup or create is retried on the next
     * message.
     */
    private RtManagerLocal rtMan = null;
    
    public void onMessage(Message inMessage) {
       try {
           if (rtMan == null) {
               rtMan = RtManagerUtil.getLocalHome().create();
           }
           
           // The manager is created before this type check, so even a non-object message triggers
           // the first create.
           if (!(inMessage instanceof ObjectMessage)) {
               return;
           }
           
           ObjectMessage om = (ObjectMessage) inMessage;
        
           if ( om.getObject() instanceof List ) {
             rtMan.addData((List) om.getObject());
           }
       } catch (JMSException e) {
           log.error("JMSException", e);    
           e.printStackTrace();
       } catch (NamingException e) {
           log.warn("Cannot lookup RtManager", e);    
       } catch (CreateException e) {
           log.error("Cannot create RtManager", e);    
       } 
    }
    
    public void ejbCreate() {}
    
    public void ejbPostCreate() {}

    public void ejbActivate() {}
    
    public void ejbPassivate() {}
    
    public void ejbRemove() { ctx = null; }

    public void setMessageDrivenContext(MessageDrivenContext ctx)
            throws EJBException {
        this.ctx = ctx;
    }
    
}
