package com.mm.android.dhproxy.client;

import android.util.Log;

/**
 * Wraps one native proxy instance. mHandle holds the value returned by Init, and every other call
 * passes it to the native side.
 */
public class DHProxyClient {
	/**
	 * -1 means no instance. Any value <= 0 makes every wrapper return -1 without calling native
	 * code.
	 */
	private int mHandle = -1;
	
	
    static{
        // Loads the library when the class loads, so the native methods resolve before any call
        // reaches them.
        System.loadLibrary("DHProxyClient");
    }
    
    /**
     * 代理初始化
     * @param serverAddress //代理服务器地址
     * @param serverPort //代理服务器监听端口
     * @param managePwd //代理服务器指定管理密码，0表示使用内置默认管理密码
     * @return true: 初始化成功 false初始化失败
     */
    public boolean init(String serverAddress, int serverPort, String managePwd){ 
    	// The handle is stored before it is checked, so a failed init replaces an earlier good
    	// handle and later calls are refused.
    	mHandle = Init(serverAddress, serverPort, managePwd);
    	if (mHandle <= 0){
    		return false;
    	}
    	Log.d("proxy","" + mHandle);
    	return true;
    }
    
    /**
     * 代理停止
     * @return 0成功,-1失败
     */
    public int exit(){
    	if (mHandle <= 0){
    		return -1;
    	}
    	Log.d("proxy","" + mHandle);
    	// mHandle is not reset here, so later calls still pass the same handle to native code.
    	return Exit(mHandle);
    }

    
    /**
     * 添加端口
     * @param strRemoteIP //视频服务器地址
     * @param uServerPort //视频服务器端口号 
     * @param uPort //代理端口号
     * @return 0成功， -1失败
     */
    public int addPort(String strRemoteIP, int uServerPort, int uPort){
    	if (mHandle <= 0){
    		return -1;
    	}
    	Log.d("proxy","" + mHandle);
    	// The handle is the second argument here; the other native calls take it last.
    	return AddPort(strRemoteIP, mHandle, uServerPort, uPort);
    }
    
    /**
     * 删除端口
     * @param uPort 要删除的端口号
     * @return 0表示成功 ，-1表示失败
     */
    public int delPort(int uPort){
    	if (mHandle <= 0){
    		return -1;
    	}
    	Log.d("proxy","" + mHandle);
    	return DelPort(uPort, mHandle);
    }
    
    /**
     * 查询指定端口对应信息
     * @param szPort 查询的端口号，0表示查询所有已添加端口
     * @return 指定端口对应的服务器信息
     */
    public int query(String szPort){
    	if (mHandle <= 0){
    		return -1;
    	}
    	Log.d("proxy","" + mHandle);
    	return Query(szPort, mHandle);
    }
    
    /**
     * 查询端口状态，指定端口是否添加正确且数据流传送正常
     * @param uPort 查询的端口号
     * @return 0成功有连接，-1出错
     */
    public int portStatus(int uPort){
    	if (mHandle <= 0){
    		return -1;
    	}
    	Log.d("proxy","" + mHandle);
    	return PortStatus(uPort, mHandle);
    }
    
    /**
     * 查询指定端口流量信息
     * @param uPort 查询的端口号, 0表示查询所有端口
     * @param dhRate 流量参数结构体
     * @return 0表示查询成功，-1表示查询失败
     */
    public int queryRate(int uPort, DHProxyRateParam dhRate){
    	if (mHandle <= 0){
    		return -1;
    	}
    	Log.d("proxy","" + mHandle);
    	return QueryRate(uPort, dhRate, mHandle);
    }
    
    /**
     * 查询代理状态
     * @return 0表示查询成功，-1表示查询失败
     */
    public int status(){
    	if (mHandle <= 0){
    		return -1;
    	}
    	Log.d("proxy","" + mHandle);
    	return Status(mHandle);
    }
    
    private native int Init(String ip, int port, String pwd); 
    private native int AddPort(String ip, int handle, int serverPort, int proxyPort); 
    private native int DelPort(int port, int handle); 
    private native int Exit(int handle); 
    private native int PortStatus(int port, int handle); 
    private native int Query(String serial, int handle); 
    private native int QueryRate(int port, DHProxyRateParam ratePara, int handle); 
    private native int Status(int handle); 
}
