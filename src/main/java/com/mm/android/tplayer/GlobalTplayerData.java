/*
 * Holds state shared by player threads: an exit event, a thread counter and a list of thread info.
 * reset() clears these three for reuse but keeps the statistics listener.
 */
package com.mm.android.tplayer;

import java.util.LinkedList;
import java.util.List;

// 全局变量类（初始化，停止TStreamPlayer等）
class GlobalTplayerData {
	public Event m_ExitEvent; // 退出事件，如果设置则停止播放操作
	public int m_nThreadNumber;
	public List m_lstAllThreadInfo; // 所有线程信息队列
	public INetStatisticsListener m_netstatisticsListener; // 码流统计回调
		
	public GlobalTplayerData(){
		m_ExitEvent = new Event(false);
		m_nThreadNumber = 0;
		m_netstatisticsListener = null;
		m_lstAllThreadInfo = new LinkedList(); // 所有线程信息队列
	}
	
	public void reset(){
		m_ExitEvent.resetEvent();
		m_nThreadNumber = 0;
		m_lstAllThreadInfo.clear();
	}
}
