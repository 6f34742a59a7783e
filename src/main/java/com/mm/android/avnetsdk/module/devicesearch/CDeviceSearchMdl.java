/*
 * Finds devices on the local network by multicast and changes their settings over the same
 * channel. StartSearchLanDevice opens a MulticastClient and registers this object as its listener,
 * so received datagrams arrive in onData and the end of a search arrives in onSearchFinish. It
 * then sends a search request, and device announcements go to the caller's listener until
 * StopSearchLanDevice clears the searching flag and drops the client. ModifyLanDevice sends
 * through that same client, so it works only while a search is started. It waits for a reply that
 * onData matches by MAC through the shared operator map. The map, the flag and the client are
 * shared between caller threads and the receiving callback.
 */
package com.mm.android.avnetsdk.module.devicesearch;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_IN_ModifyLanDevice;
import com.mm.android.avnetsdk.param.AV_IN_SearchLanDevice;
import com.mm.android.avnetsdk.param.AV_OUT_ModifyLanDevice;
import com.mm.android.avnetsdk.param.AV_OUT_SearchLanDevice;
import com.mm.android.avnetsdk.param.SearchLanDeviceListener;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifyFirstRequest;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifyFirstResponse;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifySecondRequest;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifySecondResponse;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceSearchRequest;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceSearchResponse;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.tplayer.MulticastClient;
import com.mm.android.tplayer.MulticastListener;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CDeviceSearchMdl extends CFuncMdl implements MulticastListener {
    private SearchLanDeviceListener m_searchLanDevListener = null;
    private MulticastClient m_muticastClient = null;
    /**
     * Gates onData: device announcements that arrive while this is false are dropped.
     */
    private boolean m_isSearching = false;
    /**
     * Modify operates waiting for a reply, keyed by device MAC; pushMuticastOperate adds and
     * removes entries, and onData looks them up.
     */
    private Map m_operators = new HashMap();
    private int mSerachId;

    /**
     * A modify takes one or two round trips. If the device rejects the first request, its reply
     * supplies encryption, random and realm for a second request. Each wait lasts twice nWaitTime.
     * Only a timeout, or no started search to send with, sets the last error
     * (AV_NET_WAIT_TIMEOUT); a plain rejection just returns false.
     */
    public boolean ModifyLanDevice(AV_IN_ModifyLanDevice param, AV_OUT_ModifyLanDevice outParams) {
        boolean result = false;
        MulticastDeviceModifyFirstResponse rspparam = new MulticastDeviceModifyFirstResponse();
        MulticastDeviceModifyFirstRequest reqparam = new MulticastDeviceModifyFirstRequest();
        reqparam.lanDev = param.lanDevice;
        COperate operate = new COperate(OpType.NULL);
        // rspparam is this operate's receive PDU; onData deserializes the device's reply into it
        // in place, which is why its fields can be read right after the push returns.
        operate.setSRPDU(reqparam, rspparam);
        if (pushMuticastOperate(operate, CManager.instance().getNetWorkParam().nWaitTime * 2, param.lanDevice.MAC) < 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
        } else if (rspparam.result) {
            result = true;
        } else {
            MulticastDeviceModifySecondResponse response = new MulticastDeviceModifySecondResponse();
            MulticastDeviceModifySecondRequest request = new MulticastDeviceModifySecondRequest();
            request.lanDev = param.lanDevice;
            request.encryption = rspparam.encryption;
            request.random = rspparam.random;
            request.realm = rspparam.realm;
            COperate operate2 = new COperate(OpType.NULL);
            operate2.setSRPDU(request, response);
            if (pushMuticastOperate(operate2, CManager.instance().getNetWorkParam().nWaitTime * 2, param.lanDevice.MAC) < 0) {
                CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            } else if (response.result) {
                result = true;
            }
        }
        return result;
    }

    public synchronized boolean StartSearchLanDevice(AV_IN_SearchLanDevice param, AV_OUT_SearchLanDevice outParams) {
        boolean result = true;
        if (param == null || param.searchDeviceListener == null) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            result = false;
        } else {
            this.m_isSearching = true;
            // Each start builds a new client with the caller's timeout and overwrites the
            // reference to any earlier one.
            this.m_muticastClient = new MulticastClient(param.timeout);
            this.mSerachId = param.id;
            // mSerachId is passed with each found device, while onSearchFinish forwards whatever
            // id the client reports.
            this.m_muticastClient.setListener(this, this.mSerachId);
            this.m_searchLanDevListener = param.searchDeviceListener;
            MulticastDeviceSearchRequest request = new MulticastDeviceSearchRequest();
            COperate operate = new COperate(OpType.NULL);
            // There is no receive PDU: search replies are not matched to this operate but arrive
            // unsolicited in onData.
            operate.setSRPDU(request, null);
            // The client was just set, so this send returns 0; the result stays true for any valid
            // param.
            this.pushMuticastOperate(operate);
        }
        return result;
    }

    /**
     * Clears the flag on both this object and the client, then drops the client, so later pushes
     * return -1 and ModifyLanDevice fails with AV_NET_WAIT_TIMEOUT until the next start; always
     * returns null.
     */
    public synchronized Object StopSearchLanDevice() {
        this.m_isSearching = false;
        if (null != this.m_muticastClient) {
            this.m_muticastClient.setFlag(this.m_isSearching);
        }
        this.m_muticastClient = null;
        return null;
    }

    @Override
    public synchronized int onData(byte[] data, int len, int offset) {
        int nRet = 0;
        // wrap sets the limit to offset + len, while getInt(16) below and the String built from
        // data read at absolute indexes of data, not relative to offset.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data, offset, len);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        if (byteBuffer.limit() < ProtocolDefine.HEADER_LEN) {
            return -1;
        }
        // length of the JSON body, which starts after the 32-byte header
        int cmdLen = byteBuffer.getInt(16);
        // Rejects a negative length or one running past the limit, so the String below stays in
        // bounds; with a limit of HEADER_LEN + 40, cmdLen may be 0 to 40.
        if (cmdLen < 0 || cmdLen > byteBuffer.limit() - ProtocolDefine.HEADER_LEN) {
            return -1;
        }
        String jsonString = null;
        try {
            jsonString = new String(data, ProtocolDefine.HEADER_LEN, cmdLen, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 0;
        }
        // Dispatch is a substring test on the raw JSON text; 0 means handled, -1 means dropped or
        // unmatched.
        if (jsonString.contains("client.notifyDevInfo")) {
            if (!this.m_isSearching) {
                nRet = -1;
            } else {
                MulticastDeviceSearchResponse searchRsp = new MulticastDeviceSearchResponse();
                if (searchRsp.Deserialize(data)) {
                    // The listener runs under this object's monitor, so other threads calling
                    // Start or Stop wait until it returns.
                    this.m_searchLanDevListener.onFindDevice(this.mSerachId, searchRsp.lanDevice);
                } else {
                    nRet = -1;
                }
            }
        } else if (jsonString.contains("client.notifyCfgChange")) {
            try {
                // A body without "mac" throws JSONException, which the catch below turns into -1.
                String mac = new JSONObject(jsonString).getString("mac");
                if (mac == null) {
                    nRet = -1;
                } else {
                    synchronized (this.m_operators) {
                        // A reply with no waiting operate is dropped, including one that arrives
                        // after its timeout removed the entry.
                        if (!this.m_operators.containsKey(mac)) {
                            nRet = -1;
                        } else {
                            COperate operate = (COperate) this.m_operators.get(mac);
                            // The reply is parsed from the whole datagram into the caller's
                            // receive PDU before the waiter is woken.
                            operate.getRecvPDU().Deserialize(data);
                            synchronized (operate.getWaitEvent()) {
                                // setEvent sets bSet, which the waiter checks after wait returns
                                // to tell a reply from a timeout; notify needs this monitor held.
                                operate.getWaitEvent().setEvent();
                                operate.getWaitEvent().notify();
                            }
                        }
                    }
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
                nRet = -1;
            }
        } else {
            nRet = -1;
        }
        return nRet;
    }

    @Override
    public void onSearchFinish(int searchId) {
        this.m_searchLanDevListener.onSearchFinish(searchId);
    }

    public int pushMuticastOperate(COperate operate) {
        MulticastClient client = this.m_muticastClient;
        // Without a started search there is no client to send with, and -1 is returned.
        if (null == client) {
            return -1;
        }
        // The send result is not checked; with a client this always returns 0.
        client.send(operate.getSendPDU().Serialize());
        return 0;
    }

    /**
     * With nTimeout 0 the operate is only sent, and 0 means it went out. Otherwise it waits up to
     * nTimeout ms for onData to signal it and returns 0 only on a reply. ModifyLanDevice passes
     * nWaitTime * 2, so an nWaitTime of 3000 gives a wait of 6000 ms.
     */
    public int pushMuticastOperate(COperate operate, int nTimeout, String key) {
        int nRet = -1;
        if (nTimeout == 0) {
            if (pushMuticastOperate(operate) == 0) {
                nRet = 0;
            }
        } else {
            // Registering and sending while holding the wait-event monitor keeps onData from
            // notifying before wait releases it, so a fast reply is not lost. A second operate
            // under the same MAC replaces the first in the map.
            synchronized (operate.getWaitEvent()) {
                // The operate is registered under key before the send; onData finds it there.
                this.m_operators.put(key, operate);
                if (pushMuticastOperate(operate) == 0) {
                    try {
                        // wait returns on notify, timeout or interrupt; an interrupt is only
                        // logged, and the result still depends on bSet.
                        operate.getWaitEvent().wait(nTimeout);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The entry is removed before the check, so a reply arriving later finds no
                    // entry.
                    this.m_operators.remove(key);
                    if (operate.getWaitEvent().bSet) {
                        nRet = 0;
                    }
                } else {
                    // nothing was sent, so no reply can come for the entry
                    this.m_operators.remove(key);
                }
            }
        }
        return nRet;
    }
}
