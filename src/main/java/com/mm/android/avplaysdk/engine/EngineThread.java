/*
 * Implements the engine's consumer loop. It blocks on the shared message queue, skips messages
 * whose player no longer has a registered group, and feeds each remaining player through
 * DHPlayer.sendData. It then reacts to the result code.
 */
package com.mm.android.avplaysdk.engine;

import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.util.Iterator;

class EngineThread
  implements Runnable
{
	  final EngineModel engineModel;

	  EngineThread(EngineModel engineModel)
	  {
	    this.engineModel = engineModel;
	  }

	  /**
	   * Linear identity search of the shared list. It returns null when the group was removed
	   * after the message was queued.
	   */
	  private PlayGroup getPlayGroup(AVPlayer player) {
	    synchronized (this.engineModel.m_listPlayGroup) {
	      Iterator iter = this.engineModel.m_listPlayGroup.iterator();
	      while (iter.hasNext()) {
	        PlayGroup playGroup = (PlayGroup)iter.next();
	        if (playGroup.getPlayer() == player) {
	          return playGroup;
	        }
	      }
	      return null;
	    }
	  }
	  
	  //process queued engine messages until stopped or told to exit
	  public void run()
	  {
	    // Declared outside the loop, so it keeps the last send's result across iterations.
	    int nRet = -1;
	    while (!this.engineModel.m_bStop)
	    {
	      EngineMessage msg = null;
	      try
	      {
	        msg = (EngineMessage)this.engineModel.m_msgBlockQueue.take();
	      }
	      catch (InterruptedException e)
	      {
	        e.printStackTrace();
	      }
	      if (msg.eMsgType == MSG_TYPE.MSG_TYPE_EXIT)
	      {
	        break;
	      }
	            synchronized (msg.playerFrom)
	            {
	            PlayGroup playGroup = getPlayGroup(msg.playerFrom);
	            if (playGroup == null) {
	            	 // Leaving the synchronized block here releases the player's monitor and drops
	            	 // the message without sending.
	            	 continue;
	            }
	            long indexer = playGroup.getDataSource().getIndexer().getIndexer();
	            nRet = DHPlayer.sendData(this.engineModel.m_nativeEngine, 
	              indexer, playGroup.getPlayer().getNativePlayer(), EngineModel.SEND_DATA_MIN_THRESHOLD);
	            // A result of 1 passes the indexer's remaining time to the data source's
	            // notifyInputData.
	            if (1 == nRet) {
	            	playGroup.getDataSource().notifyInputData(DHPlayer.getIndexRemainTime(indexer));
	            	}
	          }
	            // A result of 2 purges every other pending message for this player from the queue.
	            if (2 == nRet) {
	              this.engineModel.removeEngineMsg(msg.playerFrom);

	          }
	      }
	    }
	  }
