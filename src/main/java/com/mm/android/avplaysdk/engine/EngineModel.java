/*
 * Runs a single process-wide playback engine: a native engine handle, a queue of engine messages
 * and a list of play groups, all consumed by one background EngineThread. Callers obtain the
 * instance, call start() once, register groups with addPlayGroup and post work with
 * notifySendData. The thread takes each message, finds the sender's group and feeds data through
 * DHPlayer. stop() posts an exit message, waits for the thread, destroys the native engine and
 * clears the groups and queue. The queue's and the list's own monitors guard them, and each
 * player's monitor keeps a send and a group removal for that player apart.
 */
package com.mm.android.avplaysdk.engine;

import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class EngineModel
{
	/**
	 * Passed as the last argument to DHPlayer.sendData on every send made by the engine thread. It
	 * is static and public, so a change affects all players.
	 */
	public static int SEND_DATA_MIN_THRESHOLD = 500;
	/**
	 * Zero-length array used only as the monitor for creating the singleton.
	 */
	private static byte[] m_engineLock = new byte[0];
	/**
	 * Volatile so the unlocked null check in instance() sees a fully constructed object once
	 * another thread has published it.
	 */
	private static volatile EngineModel m_engineModel = null;
	long m_nativeEngine = 0L;//DHPlayer.createEngine
	/**
	 * Set by stop() before the exit message is queued. The engine thread checks it before each
	 * take.
	 */
	boolean m_bStop = false;
	private Thread m_engineThread = null;
	/**
	 * Holds EngineMessage objects. Producers also lock on this queue so that finding an existing
	 * message and adding a new one happen as one step.
	 */
	BlockingQueue m_msgBlockQueue = null;
	/**
	 * PlayGroup objects the engine thread searches by player. Always accessed under this list's
	 * monitor.
	 */
	LinkedList m_listPlayGroup = null;
	
	/**
	 * Read and written under m_initLock. It stays true until stop() destroys the engine
	 * successfully.
	 */
	private boolean m_bInitilize = false;
	private byte[] m_initLock = new byte[0];
	
	private EngineModel()
	  {
	    m_msgBlockQueue = new LinkedBlockingQueue();
	    this.m_listPlayGroup = new LinkedList();
	  }
	/**
	 * Double-checked locking: after the first call the lock is skipped, and only the first caller
	 * to find it null constructs the engine model.
	 */
	public static EngineModel instance()
	  {
	    if (m_engineModel == null)
	      synchronized (m_engineLock)
	      {
	        if (m_engineModel == null)
	        {
	          m_engineModel = new EngineModel();
	          return m_engineModel;
	        }
	        return m_engineModel;
	      }
	    return m_engineModel;
	  }
	/**
	 * The exit message carries a null player. The engine thread breaks on it before it would lock
	 * or look up playerFrom.
	 */
	private void notifyStop()
	  {
	    synchronized (this.m_msgBlockQueue)
	    {
	      EngineMessage engineMsg = new EngineMessage(this);
	      engineMsg.playerFrom = null;
	      engineMsg.eMsgType = MSG_TYPE.MSG_TYPE_EXIT;
	      this.m_msgBlockQueue.add(engineMsg);
	    }
	  }
	private void removeAllPlayGroup()
	  {
	    synchronized (this.m_listPlayGroup)
	    {
	      this.m_listPlayGroup.clear();
	    }
	  }
	/**
	 * Drops every queued message whose sender is this exact player object (identity compare). The
	 * engine thread calls this when sendData returns 2.
	 */
	final void removeEngineMsg(AVPlayer player)
	  {
	    synchronized (this.m_msgBlockQueue)
	    {
	      Iterator iter = this.m_msgBlockQueue.iterator();
	      while (iter.hasNext())
	      {
	        EngineMessage engineMsg = (EngineMessage)iter.next();
	        if (engineMsg.playerFrom == player)
	          this.m_msgBlockQueue.remove(engineMsg);
	      }
	    }
	  }
	
	//register a play group so the engine thread can feed its player
	  public void addPlayGroup(PlayGroup playGroup)
	  {
	    synchronized (this.m_listPlayGroup)
	    {
	      this.m_listPlayGroup.add(playGroup);
	    }
	  }
	  //queue a send-data request for the player unless one is already pending
	  public void notifySendData(AVPlayer playerFrom)
	  {
	    synchronized (this.m_msgBlockQueue)
	    {
	      // A match on any queued message from this player suppresses the new one. For example,
	      // three calls made before the thread wakes leave a single message.
	      boolean bFind = false;
	      if (this.m_msgBlockQueue.peek() != null)
	      {
	        Iterator iter = this.m_msgBlockQueue.iterator();
	        while (iter.hasNext())
	        {
	          EngineMessage msg = (EngineMessage)iter.next();
	          if (msg.playerFrom == playerFrom)
	          {
	            bFind = true;
	            break;
	          }
	        }
	      }
	      if (!bFind)
	      {
	        EngineMessage msg = new EngineMessage(this);
	        msg.playerFrom = playerFrom;
	        msg.eMsgType = MSG_TYPE.MSG_TYPE_SEND_DATA;
	        this.m_msgBlockQueue.add(msg);
	      }
	    }
	  }
	public void removePlayGroup(PlayGroup playGroup) {
	    // Taking the player's lock waits for a send already running for that player, so the
	    // group is never removed mid-send. The engine thread takes it before the list's too.
	    synchronized (playGroup.getPlayer()) {
	      synchronized (this.m_listPlayGroup) {
	        this.m_listPlayGroup.remove(playGroup);
	      }
	      return;
	    }
	  }
	
	//create the native engine and start the engine thread
	  public synchronized boolean start(long nPlayerProperty)
	  {
	    boolean bRet = true;
	    synchronized (this.m_initLock)
	    {
	      if (this.m_bInitilize)
	        return bRet;
	    }
	    this.m_nativeEngine = DHPlayer.createEngine(nPlayerProperty);
	    if (this.m_nativeEngine == 0L)
	    {
	      bRet = false;
	    }
	    else
	    {
	      this.m_bStop = false;
	      this.m_engineThread = new Thread(new EngineThread(this), "Engine Thread");
	      this.m_engineThread.start();
	      synchronized (this.m_initLock)
	      {
	        this.m_bInitilize = true;
	      }
	    }
	    return bRet;
	  }
	  
	  
	  //stop the engine thread and destroy the engine
	  public boolean stop()
	  {
	    boolean bRet = false;
	    if (!this.m_bStop && this.m_engineThread != null)
	    {
	      this.m_bStop = true;
	      // The exit message wakes the engine thread even when it is blocked in take() on an empty
	      // queue.
	      notifyStop();
	      try
	      {
	        // The join happens before destroyEngine, so the thread is no longer using
	        // m_nativeEngine when the handle is freed.
	        this.m_engineThread.join();
	      }
	      catch (InterruptedException e)
	      {
	        e.printStackTrace();
	      }
	      bRet = DHPlayer.destroyEngine(this.m_nativeEngine);
	      if (bRet)
	      {
	        this.m_nativeEngine = 0L;
	        removeAllPlayGroup();
	        // The queue is emptied and the model marked uninitialized, so start() begins afresh.
	        this.m_msgBlockQueue.clear();
	        this.m_bInitilize = false;
	      }
	    }
	    return bRet;
	  }
}
