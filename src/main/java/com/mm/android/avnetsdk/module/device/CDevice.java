/*
 * Holds the connection state of one device: the main TCP socket, per-channel sub sockets, the
 * COperateData that tracks pending operations, login details, device info and P2P port mappings.
 * Each operation is registered with the operate data before its PDU is written, so a reply can be
 * matched to it. The timed pushOperate then blocks on the operation's wait event. Teardown runs
 * through clean or onDisconnect, which release P2P ports, close sockets and set m_bDisConnect. The
 * constructor links the main socket and operate data back to this device.
 */
package com.mm.android.avnetsdk.module.device;

import android.util.Log;

import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.CSequenceOperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info.afk_device_info_type;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.dhproxy.client.DHProxyClient;
import com.mm.android.tplayer.ITPListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class CDevice implements AV_HANDLE, ITPListener
{
	private CTcpSocket			m_mainTcpSocket;	// 主链接
	/**
	 * Sub sockets keyed by Integer channel ID; every access locks the map itself.
	 */
	private Map					m_subTcpSockets;
	private COperateData 		m_operateData;		// 所有操作
	
	private String 				m_strUsername;
	private String  			m_strPassword;
	private String				m_strDevIp;
	private int					m_nPort;
	private Afk_dvrdevice_info	m_devInfo;
	
	private int 				m_chnNameProVer;
	
	private ConnectStatusListener				m_connectStatusListener;
	private boolean				m_bDisConnect;
	private boolean				m_bSupportSub;
	private int 					m_nRecordProto;
	
	/**
	 * P2P mappings whose values are Integer local ports, released through the proxy client in
	 * cleanP2PSource.
	 */
	private Map 					m_PortMap;
	private int					m_p2pType;
	private String				m_deviceCode;
	
	/**
	 * Empty array used only as a monitor around registering operations.
	 */
	private byte[]				m_pushOperateLock;
	
	public CDevice()
	{
		m_mainTcpSocket = new CTcpSocket();
		m_subTcpSockets = new HashMap();
		m_operateData = new COperateData();
		m_strUsername = null;
		m_strPassword = null;
		m_strDevIp = null;
		m_nPort = 0;
		m_devInfo = null;
		m_chnNameProVer = 0;
		m_connectStatusListener = null;
		m_bDisConnect = false;
		m_bSupportSub = true;
		m_nRecordProto = -1;
		
		m_PortMap = new HashMap();
		m_p2pType = -1;
		m_deviceCode = null;
		
		m_pushOperateLock = new byte[0];
		
		m_mainTcpSocket.setDevice(this);
		m_mainTcpSocket.setOperateData(m_operateData);
		m_operateData.setDevice(this);
		m_bDisConnect = false;
	}
	
	/**
	 * For a P2P type other than 1 or 2 no proxy client is chosen, so no ports are released, but
	 * the map is still cleared.
	 */
	private void cleanP2PSource()
	{
		DHProxyClient proxyClient = null;
		 switch(m_p2pType)
		 {
			 case 1:
			 { 
				 // As at login and SetupSession: P2P type 1 uses proxy client 2, type 2 client 1.
				 proxyClient = CManager.instance().getProxyClientByType(2).getProxyClient();
				 break;
			 }
			 case 2:
			 {
				 proxyClient = CManager.instance().getProxyClientByType(1).getProxyClient();
				 break;
			 }
			 default:break;
		 }
		 
		 // A disconnect and clean() can both get here; the lock lets one clear the map before the
		 // other reads it.
		 synchronized(m_PortMap)
		 {
			 if(proxyClient != null)
			 {
				 Iterator iter = m_PortMap.entrySet().iterator();
				 while(iter.hasNext())
				 {
					 Entry entry = (Entry)iter.next();
					 proxyClient.delPort(((Integer)entry.getValue()).intValue());
				 }
			 }
		 
			 m_PortMap.clear();
		 }
	}
	
	/**
	 * The sub socket shares this device's operate data, so replies arriving on it are matched
	 * against the same pending operations.
	 */
	public synchronized void addSubTcpSocket(int chnID, CTcpSocket tcpSocket)
	{
		synchronized(m_subTcpSockets)
		{
			m_subTcpSockets.put(chnID, tcpSocket);
		}
		tcpSocket.setOperateData(getOperateData());
	}

	/**
	 * Releases ports before closing sockets. Setting m_bDisConnect last makes a later onDisconnect
	 * skip its teardown, and the nulled operate data makes later pushes skip registration.
	 */
	public void clean()
	{
		cleanP2PSource();
		m_mainTcpSocket.close();
		cleanSubTcpSockets();
		m_operateData = null;
		m_strUsername = null;
		m_strPassword = null;
		m_strDevIp = null;
		m_devInfo = null;
		m_bDisConnect = true;
	}
	
	public void cleanSubTcpSockets()
	{
		synchronized(m_subTcpSockets)
		{
			for(Iterator iter = m_subTcpSockets.values().iterator(); iter.hasNext();)
			{
				CTcpSocket value = (CTcpSocket)iter.next();
				value.close();
			}
				
			m_subTcpSockets.clear();
		}
	}
	
	public synchronized int flashLightAsSequenceOperate(IPDU sendPDU, IPDU fetchPDU, int nSequence, int TimeOut)
	{		
		CSequenceOperate seqOper = new CSequenceOperate();
		seqOper.setSequenceID(nSequence);
		seqOper.setSendPDU(sendPDU);
		seqOper.setRecvPDU(fetchPDU);	
		
		return pushOperate(seqOper, TimeOut);
	}
	
	public int getChnCfgProVersion()
	{
		return m_chnNameProVer;
	}

	public Afk_dvrdevice_info getDevInfo() 
	{
		return m_devInfo;
	}
	
	public String getDevIp()
	{
		return m_strDevIp;
	}
	
	public int getDevPort()
	{
		return m_nPort;
	}
	
	public String getDeviceCode()
	{
		return m_deviceCode;
	}
	
	/**
	 * Only the record protocol type is stored; every other type gives -1, which is also the value
	 * before setInfo.
	 */
	public int getInfo(afk_device_info_type dit_type)
	{
		int info = -1;
		switch (dit_type) 
		{
		case dit_recordprotocol_type:
			info = m_nRecordProto;
			break;
		default:
			break;
		}
		return info;
	}
	
	public CTcpSocket getMainSocket()
	{
		return m_mainTcpSocket;
	}
	
	public COperateData getOperateData()
	{
		return m_operateData;
	}

	public int getP2PType()
	{
		return this.m_p2pType;
	}
	
	public String getPassword()
	{
		return m_strPassword;
	}
	
	public Map getPortMap() 
	{
		return m_PortMap;
	}
	
	public synchronized CTcpSocket getSubTcpSocket(int chnID)
	{
		synchronized(m_subTcpSockets)
		{
			if(m_subTcpSockets.containsKey(chnID))
			{
				return (CTcpSocket)m_subTcpSockets.get(chnID);
			}
		}
		
		return null;
	}
	
	public boolean getSupportSub()
	{
		return m_bSupportSub;
	}
	
	public String getUsername()
	{
		return m_strUsername;
	}
	
	public void heartbeat()
	{
		if(m_mainTcpSocket != null)
		{
			m_mainTcpSocket.heartbeat();
		}
	}
	
	public boolean isDisConnect()
	{
		return m_bDisConnect;
	}
	
	@Override
	public int onData(int nSocketHandle, byte[] pData, int nLength) {
		return 0;
	}

	/**
	 * m_bDisConnect limits the teardown to one pass. Unlike clean, this keeps the sub sockets in
	 * the map and keeps the login details. The listener is told false with the device address
	 * before pending operations are failed through onDisConnect.
	 */
	@Override
	public int onDisconnect(int nSocketHandle) {
		Log.d("CDevice","onDisconnect");
		if(!m_bDisConnect)
		{
			m_bDisConnect = true;
			cleanP2PSource();
			m_mainTcpSocket.close();
			synchronized(m_subTcpSockets)
			{
				for(Iterator iter = m_subTcpSockets.keySet().iterator();iter.hasNext();)
				{
					Integer key = (Integer)iter.next();
					CTcpSocket tcpSocket = (CTcpSocket)m_subTcpSockets.get(key);
					tcpSocket.close();
				}
			}
			if(m_connectStatusListener != null)
			{
				m_connectStatusListener.onConnectStatus(this, false, m_strDevIp, m_nPort, null);
			}
			
			// clean() on another thread may clear the field meanwhile, so it is read once.
			COperateData operateData = m_operateData;
			if(operateData != null)
			{
				operateData.onDisConnect();
			}
		}
		
		return 0;
	}
	
	@Override
	public int onReconnect(int nSocketHandle) {
		return 0;
	}
	
	@Override
	public int onSendDataAck(int nSocketHandle, int nSendPos) {
		return 0;
	}

	public int pushAsSequenceOperate(IPDU sendPDU, IPDU fetchPDU, int nSequence, int TimeOut)
	{		
		CSequenceOperate seqOper = new CSequenceOperate();
		seqOper.setSequenceID(nSequence);
		seqOper.setSendPDU(sendPDU);
		seqOper.setRecvPDU(fetchPDU);	
		
		return pushOperate(seqOper, TimeOut);
	}
	
	/**
	 * Registers before writing so that a fast reply finds its operation. Without a main socket
	 * this returns 0, the same value the timed overload treats as sent.
	 */
	public int pushOperate(COperate operate)
	{
		synchronized(m_pushOperateLock)
		{
			if(m_operateData != null)
			{
				m_operateData.addOperate(operate);
			}
		}
		
		if(m_mainTcpSocket != null)
		{
			return m_mainTcpSocket.write(0, operate.getSendPDU().Serialize());
		}
		return 0;
	}
	
	// TimeOut of 0 sends without waiting for the reply
	public int pushOperate(COperate operate, int TimeOut)
	{
		int nRet = -1;
		if(TimeOut == 0)
		{
			if(pushOperate(operate) == 0)
			{
				return 0;
			}
		}
		else
		{
			// The wait event's monitor is held across both the send and the wait, so a reply that
			// sets bSet cannot slip in before wait starts. With TimeOut 3000, the call waits up to
			// 3000 ms and returns 0 only if bSet is true; a timeout, an interrupt or a non-zero
			// write result returns -1.
			synchronized(operate.getWaitEvent())
			{
				if(pushOperate(operate) == 0)
				{
					try
					{
						operate.getWaitEvent().wait(TimeOut);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
					if(operate.getWaitEvent().bSet)
					{
						return 0;
					}
				}
			}
		}
		
		return nRet;
	}
	
	/**
	 * The operation is registered even when the channel has no socket; in that case nothing is
	 * written and 0 is returned.
	 */
	public int pushSubOperate(COperate operate, int chnl)
	{
		synchronized(m_pushOperateLock)
		{
			if(m_operateData != null)
			{
				m_operateData.addOperate(operate);
			}
		}
		
		CTcpSocket subTcpSocket;
		synchronized(m_subTcpSockets)
		{
			subTcpSocket = (CTcpSocket)m_subTcpSockets.get(chnl);
		}
		if(subTcpSocket != null)
		{
			return subTcpSocket.write(0, operate.getSendPDU().Serialize());
		}
		return 0;
	}
	
	public void removeSubTcpSocket(int chnID)
	{
		synchronized(m_subTcpSockets)
		{
			if(m_subTcpSockets.containsKey(chnID))
			{
				CTcpSocket subTcpSocket = (CTcpSocket)m_subTcpSockets.get(chnID);
				subTcpSocket.close();
				m_subTcpSockets.remove(chnID);
			}
		}
	}
	
	public void setChnCfgProVersion(int nVersion)
	{
		m_chnNameProVer = nVersion;
	}

	public void setConnectStatusListener(ConnectStatusListener connectStatusListener)
	{
		m_connectStatusListener = connectStatusListener;
	}

	public void setDeviceCode(String m_deviceCode) {
		this.m_deviceCode = m_deviceCode;
	}

	public void setInfo(afk_device_info_type dit_type, int setValue) 
	{
		switch (dit_type) 
		{
		case dit_recordprotocol_type:
			m_nRecordProto = setValue;
			break;
		default:
			break;
		}
	}
	
	/**
	 * nLocal is stored boxed as Integer, which is the type cleanP2PSource unboxes when it releases
	 * the port.
	 */
	public void setM_PortMap(int nSn, int nLocal)
	{
		m_PortMap.put(nSn, nLocal);
	}
	
	public void setMainTcpSocket(CTcpSocket m_mainTcpSocket) 
	{
		this.m_mainTcpSocket = m_mainTcpSocket;
	}

	public void setNotifyListener(IAV_NotifyProcess notify)
	{
		m_operateData.setNotifyListener(this,notify);
	}
	
	public void setP2PType(int p2pType)
	{
		this.m_p2pType = p2pType;
	}
	
	public void setSupportSub(boolean bSupportSub)
	{
		m_bSupportSub = bSupportSub;
	}

	/**
	 * ConfigUitl keeps its cached version, method and member maps in this info object, so those
	 * caches belong to whichever info object is set here.
	 */
	public void updateDeviceInfo(Afk_dvrdevice_info devInfo, String strDevIp, int nPort, String strUsername, String strPassword)
	{
		m_devInfo = devInfo;
		m_strDevIp = strDevIp;
		m_nPort = nPort;
		m_strUsername = strUsername;
		m_strPassword = strPassword;
	}
}
