/*
 * Keeps process-wide settings (server and IDC addresses and ports, connection timeout, connection
 * type and several text values) in fields that other code reads through the getters. onCreate
 * fills most of them once at startup by reading each key from the xtcs table through
 * DBxtcs.QueryCSZ, so they reflect the database as it stood at launch. The setters change only
 * this in-memory copy; the stored row is changed separately through DBxtcs.UpdateCSZ.
 */
package obrinia.witcher;

import android.app.Application;

import obrinia.witcher.db.DBxtcs;

public class MyApplication extends Application {
	private String ServerIP,IDCIP,VODNUM,IVRSendNum;
	private int ServerPort,IDCPort;
	/**
	 * Not loaded in onCreate, so it stays 0 until a caller sets it.
	 */
	private int ServerConStatus;//服务器连接状态
	/**
	 * These initial values for the timeout and the connection type are replaced in onCreate by the
	 * stored ConnectTimeout and ConnetType rows, which are seeded as 3000 and 2.
	 */
	private int ServerConTimeout=3000;//服务器连接超时时间，单位：毫秒
	private int ConnetType=1;//快捷通道连接方式
	private String Version="110303";//当前软件的版本号
	
	private String FDMC,FDBM,BXMC;

	//获取当前软件的版本号
	public String getVersion() {
		return Version;
	}
	//设置当前软件的版本号
	public void setVersion(String version) {
		Version = version;
	}


	public String getIVRSendNum() {
		return IVRSendNum;
	}

	public void setIVRSendNum(String iVRSendNum) {
		IVRSendNum = iVRSendNum;
	}

	public String getFDMC() {
		return FDMC;
	}

	public void setFDMC(String fDMC) {
		FDMC = fDMC;
	}
	//获取快捷通道连接方式
	public int getConnetType() {
		return ConnetType;
	}
	//设置快捷通道连接方式
	public void setConnetType(int connetType) {
		ConnetType = connetType;
	}
	//获取IDC服务器IP地址
	public String getIDCIP() {
		return IDCIP;
	}
	//设置IDC服务器IP地址
	public void setIDCIP(String iDCIP) {
		IDCIP = iDCIP;
	}

	public int getIDCPort() {
		return IDCPort;
	}

	public void setIDCPort(int iDCPort) {
		IDCPort = iDCPort;
	}

	public String getFDBM() {
		return FDBM;
	}

	public void setFDBM(String fDBM) {
		FDBM = fDBM;
	}

	public String getBXMC() {
		return BXMC;
	}

	public void setBXMC(String bXMC) {
		BXMC = bXMC;
	}

	public String getVODNUM() {
		return VODNUM;
	}

	public void setVODNUM(String vODNUM) {
		VODNUM = vODNUM;
	}
	//获取服务器连接超时时间
	public int getServerConTimeout() {
		return ServerConTimeout;
	}
	//设置服务器连接超时时间
	public void setServerConTimeout(int serverConTimeout) {
		ServerConTimeout = serverConTimeout;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//加载系统参数
		DBxtcs sdbxtcs=new DBxtcs();
		String sCSZ;
		sCSZ=sdbxtcs.QueryCSZ(this, "ServerIP");
    	this.setServerIP(sCSZ);
    	sCSZ=sdbxtcs.QueryCSZ(this, "ServerPort");
    	// Integer.valueOf throws NumberFormatException when the stored text is not a whole number;
    	// nothing here catches it, so it propagates out of onCreate.
    	this.setServerPort(Integer.valueOf(sCSZ));
    	sCSZ=sdbxtcs.QueryCSZ(this, "IDCIP");
    	this.setIDCIP(sCSZ);
    	sCSZ=sdbxtcs.QueryCSZ(this, "IDCPort");
    	this.setIDCPort(Integer.valueOf(sCSZ));
    	sCSZ=sdbxtcs.QueryCSZ(this, "VODNUM");
    	this.setVODNUM(sCSZ);
    	sCSZ=sdbxtcs.QueryCSZ(this, "ConnetType");
    	this.setConnetType(Integer.valueOf(sCSZ));
    	// The stored key is ConnectTimeout, not the field's name, so the lookup must use this
    	// exact spelling.
    	sCSZ=sdbxtcs.QueryCSZ(this, "ConnectTimeout");
    	this.setServerConTimeout(Integer.valueOf(sCSZ));
    	sCSZ=sdbxtcs.QueryCSZ(this, "FDBM");
    	this.setFDBM(sCSZ);
    	sCSZ=sdbxtcs.QueryCSZ(this, "FDMC");
    	this.setFDMC(sCSZ);
    	sCSZ=sdbxtcs.QueryCSZ(this, "BXMC");
    	this.setBXMC(sCSZ);
    	sCSZ=sdbxtcs.QueryCSZ(this, "IVRSendNum");
    	this.setIVRSendNum(sCSZ);
	}
	//获取服务器IP
	public String getServerIP() {
		return ServerIP;
	}
	//设置服务器IP
	public void setServerIP(String serverIP) {
		ServerIP = serverIP;
	}
	public int getServerPort() {
		return ServerPort;
	}
	public void setServerPort(int serverPort) {
		ServerPort = serverPort;
	}
	public int getServerConStatus() {
		return ServerConStatus;
	}
	public void setServerConStatus(int serverConStatus) {
		ServerConStatus = serverConStatus;
	}
}
