/*
 * Parses the device's permission list reply into nested maps. Deserialize skips the fixed header,
 * splits the text body on "&&" and reads each entry as number:name. Per-channel Monitor and Replay
 * rights go into m_mapIntAuth, keyed by a zero-based channel index. Account and the configuration
 * rights go into m_mapStrAuth, keyed by the name text. Entries that match no known flag are
 * ignored. The constructor must run first so the Monitor, Replay and Account inner maps exist
 * before Deserialize writes into them.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.HashMap;
import java.util.Map;

public class UAAuthListResponse implements IPDU{
    //键值AuthType.xxx
    public Map m_mapIntAuth;
    /**
     * Inner maps here are keyed by the text after the colon, e.g. "Account", and hold the number
     * in front of it.
     */
    public Map m_mapStrAuth;

    private static final String AUTH_FLAG_MONITOR = "Monitor"; 		//监视
    private static final String AUTH_FLAG_REPLAY = "Replay"; 		//回放
    private static final String AUTH_FLAG_ACCOUNT = "Account"; 			//帐号
    private static final String AUTH_FLAG_VEDIOCONF = "VideoConfig"; 	//视频参数配置
    private static final String AUTH_FLAG_ENCODECONF = "EncodeConf"; 	//编码设置
    private static final String AUTH_FLAG_ALARM = "Alarm"; 				//报警设置
    private static final String AUTH_FLAG_RECORDCONF = "RecordConf"; 	//录像设置
    private static final String AUTH_FLAG_ALARMCONF = "AlarmConf"; 		//报警参数配置

    /**
     * The config-type inner maps (VIDEOCONF, ENCODECONF, RECORDCONF, ALARMCONF, ALARM) are not
     * made here; they exist only after a matching entry has been parsed.
     */
    public UAAuthListResponse(){
        m_mapIntAuth = new HashMap();
        m_mapStrAuth = new HashMap();
        m_mapIntAuth.put(AuthType.MONITOR,new HashMap());
        m_mapIntAuth.put(AuthType.REPLAY,new HashMap());
        m_mapStrAuth.put(AuthType.ACCOUNT,new HashMap());
    }
    @Override
    public boolean Deserialize(byte[] inBuffer) {
        try
        { 
            // The body is decoded with the platform default charset, starting right after the
            // fixed-length header.
            String szInputBuf = new String(inBuffer, ProtocolDefine.HEADER_LEN, inBuffer.length - ProtocolDefine.HEADER_LEN);
            //监控权限: 权限值:Monitor_通道号, 通道号从1开始
            String szMonitorString = AUTH_FLAG_MONITOR;
            //回放权限: 权限值:Replay_通道号
            String szReplayString = AUTH_FLAG_REPLAY;
            //帐号: 权限值:Account
            String szAccountString = AUTH_FLAG_ACCOUNT;
            //视频参数配置: 权限值:VideoConfig
            String szVideoConfString = AUTH_FLAG_VEDIOCONF;
            //编码设置: 权限值:EncodeConf
            String szEncodeConfString = AUTH_FLAG_ENCODECONF;
            //报警设置: 权限值:Alarm
            String szAlarmString = AUTH_FLAG_ALARM;
            //录像设置: 权限值:RecordConf
            String szRecordConfString = AUTH_FLAG_RECORDCONF;
            //报警参数配置: 权限值:AlarmConf
            String szAlarmConfString = AUTH_FLAG_ALARMCONF;

            // The body looks like "1:Monitor_3&&0:Account"; an empty entry matches no flag and is
            // skipped.
            String[] aryAuth = szInputBuf.split("&&");
            for (String singleAuth : aryAuth)
            {
                // Matching uses contains, so an entry goes to the first branch whose flag appears
                // anywhere in it, and the branch order settles overlaps.
                if (singleAuth.contains(szMonitorString))
                {
                    String[] tmpAry = singleAuth.split(":");
                    if (singleAuth.contains("_"))
                    {
                        // For "1:Monitor_3", tmpAry is ["1","Monitor_3"] and aryInfo is
                        // ["Monitor","3"], so key 2 maps to 1. An entry without a colon throws
                        // here and ends the whole parse.
                        String[] aryInfo = tmpAry[1].split("_");
                        String chl = aryInfo[1];
                        ((Map)m_mapIntAuth.get(AuthType.MONITOR)).put(Integer.parseInt(chl) - 1, Integer.parseInt(tmpAry[0]));
                    }
                    else
                    {
                        ((Map)m_mapIntAuth.get(AuthType.MONITOR)).put(-1, Integer.parseInt(tmpAry[0]));
                    }
                }
                else if (singleAuth.contains(szReplayString))
                {
                    String[] tmpAry = singleAuth.split(":");
                    if (singleAuth.contains("_"))
                    {
                        // Same layout as Monitor: "0:Replay_1" stores 0 under channel key 0, and
                        // "0:Replay" stores it under -1.
                        String[] aryInfo = tmpAry[1].split("_");
                        String chl = aryInfo[1];
                        ((Map)m_mapIntAuth.get(AuthType.REPLAY)).put(Integer.parseInt(chl) - 1,Integer.parseInt(tmpAry[0]));
                    }
                    else
                    {
                        ((Map)m_mapIntAuth.get(AuthType.REPLAY)).put(-1, Integer.parseInt(tmpAry[0]));
                    }
                }
                else if (singleAuth.contains(szAccountString))
                {
                    String[] tmpAry = singleAuth.split(":");
                    ((Map)m_mapStrAuth.get(AuthType.ACCOUNT)).put(tmpAry[1], Integer.parseInt(tmpAry[0]));
                }
                else if (singleAuth.contains(szVideoConfString))
                {
                    // A fresh map is made for every matching entry, so a later VideoConfig entry
                    // replaces whatever an earlier one stored. The same holds for the branches
                    // below.
                    m_mapStrAuth.put(AuthType.VIDEOCONF,new HashMap());
                    String[] tmpAry = singleAuth.split(":");
                    ((Map)m_mapStrAuth.get(AuthType.VIDEOCONF)).put(tmpAry[1], Integer.parseInt(tmpAry[0]));
                }
                else if (singleAuth.contains(szEncodeConfString))
                {
                    m_mapStrAuth.put(AuthType.ENCODECONF,new HashMap());
                    String[] tmpAry = singleAuth.split(":");
                    ((Map)m_mapStrAuth.get(AuthType.ENCODECONF)).put(tmpAry[1], Integer.parseInt(tmpAry[0]));
                }
                else if (singleAuth.contains(szRecordConfString))
                {
                    m_mapStrAuth.put(AuthType.RECORDCONF,new HashMap());
                    String[] tmpAry = singleAuth.split(":");
                    ((Map)m_mapStrAuth.get(AuthType.RECORDCONF)).put(tmpAry[1], Integer.parseInt(tmpAry[0]));
                }
                else if (singleAuth.contains(szAlarmConfString))
                {
                    // AlarmConf is tested before Alarm because "AlarmConf" contains "Alarm"; in
                    // the other order, AlarmConf entries would be filed under ALARM.
                    m_mapStrAuth.put(AuthType.ALARMCONF,new HashMap());
                    String[] tmpAry = singleAuth.split(":");
                    ((Map)m_mapStrAuth.get(AuthType.ALARMCONF)).put(tmpAry[1], Integer.parseInt(tmpAry[0]));
                }
                else if (singleAuth.contains(szAlarmString))
                {
                    m_mapStrAuth.put(AuthType.ALARM,new HashMap());
                    String[] tmpAry = singleAuth.split(":");
                    ((Map)m_mapStrAuth.get(AuthType.ALARM)).put(tmpAry[1], Integer.parseInt(tmpAry[0]));
                }
            }
            return true;
        } catch (Exception e) {
            // A non-numeric value or a missing colon lands here and the method returns false, but
            // entries parsed before the failure stay in the maps.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public byte[] Serialize() {
        return null;
    }
}
