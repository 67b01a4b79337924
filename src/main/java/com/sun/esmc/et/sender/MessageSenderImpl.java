/*
 * Sender thread that takes each message from the persistent queue, picks an active receiver from
 * the pool and posts the message's XML through the HTTP client. A message leaves the queue only
 * after a successful send. A receiver failure marks that receiver down and keeps the same message
 * for the next pass, and any other exception sets the state to DIE, which ends the loop. kill and
 * the send step both hold LOCK_OBJECT, so shutdown cannot overlap a send.
 */
package com.sun.esmc.et.sender;

import com.sun.esmc.util.PersistentQueue;

import java.io.IOException;

/**
 * MessageSenderImpl.java
 *
 * Implementation for SenderThread.
 *
 */
public class MessageSenderImpl extends StateThreadImpl
{
    
    ReceiverPoolImpl pool = null;   
    ReceiverHttpClientImpl client = null;
    PersistentQueue pqueue = null;
    /**
     * Guards against kill closing the client and pool while a send is in progress.
     */
    private Object LOCK_OBJECT = new Object();
 
    
    public MessageSenderImpl(PersistentQueue queue) {
        
       pqueue = queue;
       pool = new ReceiverPoolImpl();
       client = new ReceiverHttpClientImpl();
    }
    
    

    /**
     * Holding the lock makes kill wait for any send in progress, and the state change by
     * super.kill is seen by the check inside the send block.
     */
    public void kill()
    {
        try{
            synchronized(LOCK_OBJECT)
            {
                super.kill();
                client.exit();
                pool.exit();
            }
        }
        catch(Exception ex)
        {
            ETSenderEnv.log(0,"Shutdown of sender failed.",ex);
        }
    }
    
    public void run()
    {
        state = ThreadState.RUNNING;
        
        if (pool == null || client == null)
        {
            ETSenderEnv.log(0,"Queue object OR Client object is null");
            return;
        }
        Object obj = null;
        
        //Do it forever.
       
        while(true)
        {
       
            /*
             * Check the state variable and exit.
             */
            if (this.state != ThreadState.RUNNING)
            {
                return;
            }
            //Get the message packet object from the persistent queue.
            if (obj == null)
            {
                // obj is fetched again only when it is null, so a message whose send failed is
                // retried instead of being lost.
                obj =  pqueue.get(true);
            }
                     
            String name = pool.getActiveReceiver(true);
     
            /*
             * Use try catch here for diff exception handling for send Method of 
             * client send()
             */
            
            synchronized(LOCK_OBJECT)
            {
                try
                {
                    // Checked again after taking the lock, because kill may have run while the
                    // thread was blocked in get or getActiveReceiver.
                    if (this.state != ThreadState.RUNNING)
                    {
                        return;
                    }
                    String msgstr = ((Message)obj).toXML();
                    ETSenderEnv.log(1,"message being sent :"+ msgstr);
                    this.client.send(name,msgstr);
                    //Remove message from PQ.Object fetched by get(true) method is same as being removed.
                    try
                    {
                        // A failed removal is only logged, and obj is still cleared below.
                        this.pqueue.remove(obj);
                    }catch(Exception ex)
                    {
                        ETSenderEnv.log(0," WARNING : Failed to remove message from queue :"+msgstr,ex);
                    }
                    obj = null;
                } catch (ReceiverDownException ex) {
                    ETSenderEnv.log(0,"Receiver is down :"+name,ex);
                    pool.setReceiverDown(name);    
                }catch (IOException ex) {
                    ETSenderEnv.log(0,"IOException occured while sending data th' http client.",ex);
                    pool.setReceiverDown(name);
                }
                catch (Exception ex) {
                    ETSenderEnv.log(0,"Exception occured while sending data th' http client.",ex);
                    this.state = ThreadState.DIE;
                }
            }
            
        }
    }
    
} // MessageSenderImpl
