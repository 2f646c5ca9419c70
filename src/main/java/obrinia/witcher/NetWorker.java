/*
 * Client for a branch server reached over plain TCP sockets. Each request builds a text message of
 * the form version, psSplitThree, branch code, psSplitOne, command, then psSplitOne-separated
 * arguments. It prefixes PubStaticFunc.psNWVer to the PubStaticFunc.DESEncrypt output, writes that
 * to a fresh socket and reads back a single UTF-8 line. Query methods send through getDataString
 * and turn the reply into a list of maps. Command methods send through sendCMDMessage and map the
 * numeric reply code to a string resource id. Address, port, timeout and branch code are instance
 * state set by the constructor or UpdateServer. isBind is static and shared by every instance.
 */
package obrinia.witcher;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;

import obrinia.pub.MyUtils;
import obrinia.pub.PubStaticFunc;

public class NetWorker {
	
	/**
	 * Shared by all instances; sendBXBD sets it to true on reply code 0, and nothing in this class
	 * ever sets it back to false.
	 */
	public static boolean isBind = false;
	/**
	 * These initial separator values survive only the no-argument constructor; the five-argument
	 * constructor overwrites all three with the PubStaticFunc values.
	 */
	private String psSplitOne = "@";					//分隔符1
	private String psSplitTwo = "@@";					//分隔符2
	private String psSplitThree = "#";					//分隔符3
	/**
	 * Milliseconds, used for both the connect wait and the read wait in sendCMDMessage and
	 * getDataString.
	 */
	private int piTimeout=3000;							//超时设置
	/**
	 * Leads every message this class builds, before psSplitThree.
	 */
	private String psVersion = "110303";				//客户端版本号
	private String psFDBM;								//分店编码
	private String psServerIP;							//分店IP
	private int piServerPort;							//分店端口
	
	/**
	* 构造函数
	* @param sVersion 客户端版本号
	* @param sFDBM 分店编码
	* @param sServerIP 分店IP
	* @param iServerPort 分店端口
	* @param iTimeout 超时设置
	*/
	public NetWorker(String sVersion, String sFDBM, String sServerIP, int iServerPort, int iTimeout){
		// The separators must match the ones the server parses with, so they are taken from the
		// shared PubStaticFunc values rather than the field defaults.
		psSplitOne = PubStaticFunc.psSplitOne;
		psSplitTwo = PubStaticFunc.psSplitTwo;
		psSplitThree = PubStaticFunc.psSplitThree;
		
		this.psServerIP = sServerIP;
		this.piServerPort = iServerPort;
		this.piTimeout=iTimeout;
		
		this.psFDBM = sFDBM;
		this.psVersion = sVersion;
	}
	
	/**
	 * 构造函数
	 */
	public NetWorker() {
		
	}
	/**
	 * Leaves psVersion and the separators untouched; after the no-argument constructor this is
	 * what supplies the address, port, timeout and branch code that every request reads.
	 */
	public void UpdateServer(String sFDBM, String sServerIP, int iServerPort, int iTimeout) {
		this.psServerIP = sServerIP;
		this.piServerPort = iServerPort;
		this.piTimeout=iTimeout;
		this.psFDBM = sFDBM;
	}
	
	/**
	* 测试分店地址
	* @param sServerIP 服务器IP
	* @param iServerPort 服务器端口
	* @param iTimeout 超时设置
	* @return 成功返回true,失败返回false
	**/
	public Boolean CheckServer(String sFDBM, String sServerIP, int iServerPort, int iTimeout){
		// Stays false unless a reply line was read without any exception; a failed connect, a
		// timeout or a write error all land in the catch and leave it false.
		Boolean bFunRet = false;

		// With the default separators and symbolic values V and B this is "V#B@test"; the address
		// comes from the parameters, but psVersion comes from this instance.
		String sMessage = this.psVersion + this.psSplitThree + sFDBM + this.psSplitOne + "test";
		
		// The same prefix-plus-encrypted layout is used by every request in this class, so the
		// server must accept it for the probe to count.
		String sDESMessage = PubStaticFunc.psNWVer + PubStaticFunc.DESEncrypt(sMessage);
		
		Log.d("NetWorker-CheckServer", "MSG:" + sMessage);
		Log.d("NetWorker-CheckServer", "DES:" + sDESMessage);
		Log.d("NetWorker-CheckServer", "IP:" + sServerIP);
		Log.d("NetWorker-CheckServer", "PORT:" + iServerPort);
		// The socket is closed on every path, a failed one too.
		try (Socket socket = new Socket()) {
			SocketAddress socketAddress = new InetSocketAddress(sServerIP, iServerPort);
			socket.connect(socketAddress, iTimeout);
			// The timeout bounds the wait for the answer as well.
			socket.setSoTimeout(iTimeout);
			Log.d("NetWorker-CheckServer", sServerIP + ":" + String.valueOf(iServerPort));
			if (socket.isConnected()) {

				DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
				dos.write(sDESMessage.getBytes());

				BufferedReader mReader = new BufferedReader(new InputStreamReader(
						socket.getInputStream(), "UTF-8"), 8192);
				// The reply's content is only logged, not checked, so any line at all, even one
				// saying error, makes the method return true.
				String sRMsg = mReader.readLine();
				// Shutting down both directions and closing here ends the exchange before the log
				// call; the automatic close of the try block then has nothing left to do, because
				// closing a closed Socket does nothing.
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
				Log.d("test测试分店地址连接情况 返回结果=", sRMsg);
				bFunRet = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bFunRet;
	}
	
	/**
	* 查询金曲排行
	* 返回ArrayList<HashMap<String, String>>
	* @throws Exception 发生异常抛出异常
	**/
	public ArrayList<HashMap<String, String>> getDataJQPH() throws Exception {
		try {
			// The trailing "0" fills the argument slot for a command that takes no argument; with
			// the default separators and symbolic V and B the message is "V#B@jqph@0".
			String sMessage = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "jqph"+this.psSplitOne+"0";
			String sFunRet = getDataString(sMessage);
			// Exceptions from the socket or from parsing a short row are logged here under this
			// method's tag and rethrown unchanged to the caller.
			return getNormalData(sFunRet);
		} catch (Exception ex) {
			Log.e("NetWorker-getDataJQPH", String.valueOf(ex.getMessage()));
			throw ex;
		}
	}
	
	/**
	* 查询新歌首发
	* @return 存有新歌首发歌曲的ArrayList
	* @throws Exception 发生错误时抛出异常
	**/
	public ArrayList<HashMap<String, String>> getDataXGSF() throws Exception {
		try {
			// Same layout as the chart query, with only the command word changed.
			String sMessage = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "xgsf"+this.psSplitOne+"0";
			String sFunRet = getDataString(sMessage);
			return getNormalData(sFunRet);
		} catch (Exception ex) {
			Log.e("NetWorker-getDataXGSF", String.valueOf(ex.getMessage()));
			throw ex;
		}
	}

	/**
	* 搜索歌曲
	* @param sInfo 查询条件
	* @return 存有歌曲数据的ArrayList
	* @throws Exception 发生错误时抛出异常
	**/
	public ArrayList<HashMap<String, String>> getDataSSGQ(String sInfo) throws Exception {
		try {
			// sInfo is appended as it stands, as the single argument after the command.
			String sMessage = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "ssgq"+this.psSplitOne+sInfo;
			
			String sFunRet = getDataString(sMessage);
			return getNormalData(sFunRet);
		} catch (Exception ex) {
			Log.e("NetWorker-getDataSSGQ", String.valueOf(ex.getMessage()));
			throw ex;
		}
	}

	/**
	 * 获取全局优惠信息
	 * 返回ArrayList<HashMap<String,String>>
	 */
	public ArrayList<HashMap<String, String>> getDataJPYH() throws Exception {
		try {
			 
			// Unlike the other list queries this one goes through getJPYHData, which expects six
			// columns per row.
			String sMessage = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne +
					           "hqyhxx"+this.psSplitOne+"0";
			System.out.println("sMessage = "+sMessage);
			String sFunRet = getDataString(sMessage);
			
			System.out.println("sFunRet = " + sFunRet);
			
			return getJPYHData(sFunRet);
		}catch (Exception ex) {
			Log.e("NetWorker-getDataJQPH", String.valueOf(ex.getMessage()));
			throw ex;
		}
	}
	//二次解析数据
	private ArrayList<HashMap<String, String>> getJPYHData(String sFunRet) {
		// The reply is split into rows on psSplitTwo, and each row into columns on psSplitOne.
		ArrayList<HashMap<String, String>> aryData = new ArrayList<HashMap<String, String>>();
		String[] Rows = PubStaticFunc.split(sFunRet, this.psSplitTwo, 0);	
		// The loop stops one short of the end, so the last element split returns is never read as
		// a row; a reply that splits into one element yields an empty list.
		for(int i=0;i<Rows.length-1;i++){
			String[] Cols = PubStaticFunc.split(Rows[i], this.psSplitOne, 0);
			HashMap<String, String> map = new HashMap<String, String>();
			// Each row needs at least six columns; a shorter row throws
			// ArrayIndexOutOfBoundsException, which getDataJPYH logs and rethrows.
			map.put("cs", Cols[0]);  //城市
			map.put("fdmc", Cols[1]); //分店名称
			map.put("fdbm", Cols[2]); //分店编码
			map.put("yhnr", Cols[3]); //优惠信息
			map.put("xturl", Cols[4]); //小图
			map.put("dturl", Cols[5]); //大图
			aryData.add(map);
		}
		return aryData;
	
	}
	
	/**
	 * 根据包厢校验码获取已点歌曲
	 * @param sVODNUM 包厢校验码
	 * @return 由HashMap组成的ArrayList
	 * @throws Exception 发生错误时抛出异常
	 */
	public ArrayList<HashMap<String, String>> getDataYDGQ(String sVODNUM) throws Exception{
		try {
			// sVODNUM takes the argument slot, so the server answers for that room code.
			String sMessage = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "ydgq"+this.psSplitOne+sVODNUM;
			String sFunRet = getDataString(sMessage);
			return getNormalData(sFunRet);
		} catch (Exception ex) {
			Log.e("NetWorker-getDataYDGQ", String.valueOf(ex.getMessage()));
			throw ex;
		}
	}
	
	/**
	* 查询歌星列表
	* @param sInfo 查询条件
	* @return 包含查询信息的ArrayList
	* @throws Exception 发生错误时抛出异常
	**/
	public ArrayList<HashMap<String, String>> getDataGX(String sInfo) throws Exception{
		try {
			String sMessage = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "gxlb"+this.psSplitOne+sInfo;
			String sFunRet = getDataString(sMessage);
			// getSingleData keeps only the first column of each row, under the key "value".
			return getSingleData(sFunRet);
		} catch (Exception ex) {
			Log.e("NetWorker-getDataJQPH", String.valueOf(ex.getMessage()));
			throw ex;
		}
	}
	
	/**
	 * 根据歌星查找歌曲列表
	 * @param sGX 歌星
	 * @return 由HashMap组成的ArrayList
	 * @throws Exception 发生异常时抛出异常
	 */
	public ArrayList<HashMap<String, String>> getDataGXGQ(String sGX) throws Exception {
		try {
			String sMessage = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "gxgq"+this.psSplitOne+sGX;
			String sFunRet = getDataString(sMessage);
			return getNormalData(sFunRet);
		} catch (Exception ex) {
			Log.e("NetWorker-getDataJQPH", String.valueOf(ex.getMessage()));
			throw ex;
		}
	}
	
	/**
	 * 查询点歌祝福歌曲
	 * @param sInfo 查询条件
	 * @return 由HashMap组成的ArrayList
	 * @throws Exception 当发生异常时抛出异常
	 */
	public ArrayList<HashMap<String, String>> getDataDGZF(String sInfo) throws Exception {
		try {
			String sMessage = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "dgzf"+this.psSplitOne+sInfo;
			String sFunRet = getDataString(sMessage);
			// getNormalDataEx reads a fourth column, exid, so each row of this reply must carry at
			// least four fields.
			return getNormalDataEx(sFunRet);
		} catch (Exception ex) {
			Log.e("NetWorker-getDataSSGQ", String.valueOf(ex.getMessage()));
			throw ex;
		}
	}

	/**
	 * 获取分店信息
	 * @return 由HashMap组成的ArrayList
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, String>> getDataFW() throws Exception{
		try {
			String sMessage = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "gxfw"+this.psSplitOne+"0";
			String sFunRet = getDataString(sMessage);
			// getFWData maps four columns per row to fwbm, fwmc, fwdz and fwdk.
			return getFWData(sFunRet);
		} catch (Exception ex) {
			Log.e("NetWorker-getDataFW", String.valueOf(ex.getMessage()));
			throw ex;
		}
	}

	/**
	* 包厢绑定
	* @param sVODNUM 包厢校验码
	* @return 调用成功返回的四元素数组
	* 0:方法返回代码
	* 1:消息详细信息
	* 2:消息简洁信息
	* 3:服务器返回的第三项
	*/
	public  String[] sendBXBD(String sVODNUM) {
		// Four slots where the other commands use three: slot 2 gets a resource id chosen here,
		// and slot 3 receives the server's third field.
		String[] sFunRet = new String[4];
		try {
			String sSMsg = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "bxbd" +this.psSplitOne+ sVODNUM;
			Log.d("包厢绑定参数", sSMsg);
			// sendCMDMessage catches its own socket errors and reports them as code "3", which the
			// switch below maps to conerror.
			String[] sSubFunRet = sendCMDMessage(sSMsg);
			sFunRet[0]=sSubFunRet[0];
			sFunRet[1]=sSubFunRet[1];
			sFunRet[3]=sSubFunRet[2];
			// Integer.valueOf throws NumberFormatException on a null or non-numeric code; the
			// catch then rewrites slot 0 to "1". Any number outside 0 to 4 leaves slot 2 null.
			switch(Integer.valueOf(sFunRet[0])){
			//0:绑定成功，1:绑定失败，2:包厢校验码错误
			case 0:
				isBind = true;
				// Slot 2 holds the resource id as a decimal string, so callers parse it back with
				// Integer.valueOf before using it.
				sFunRet[2]=String.valueOf(R.string.bindok);
				break;
			case 1:
				sFunRet[2]=String.valueOf(R.string.binderr);
				break;
			case 2:
				sFunRet[2]=String.valueOf(R.string.vodnumerr);
				break;			
			case 3:
				sFunRet[2]=String.valueOf(R.string.conerror);
				break;
			case 4:
				sFunRet[2]=String.valueOf(R.string.connodeerr);
				break;
			}
		} catch (Exception ex) {
			Log.e("NetWorker-sendBXBD", String.valueOf(ex.getMessage()));
			sFunRet[0] = "1";
			sFunRet[1] = ex.getMessage();
			sFunRet[2] = String.valueOf(R.string.exception);
		}	
		return sFunRet;
	}
	/**
	 * Orders the song with sendDBGQ on a thread of its own, off the UI thread. Element 2 of the reply
	 * is parsed as a string resource id for the activity's toast; a non-numeric value throws
	 * NumberFormatException on that thread.
	 */
	public void orderSong(final Activity activity, final String sVODNUM, final String sGQBM) {
		new Thread() {
			public void run() {
				// Slot 2 of sendDBGQ is the decimal form of an R.string id, so parsing it recovers
				// that id for the toast.
				int resID = Integer.valueOf(sendDBGQ(sVODNUM, sGQBM)[2]);
				MyUtils.showToast(activity, resID);
			}
		}.start();
	}

	/**
	* 点歌
	* @param sVODNUM 包厢校验码
	* @param sGQBM 歌曲编码
	* @return 调用成功返回的三元素数组
	* 0:方法返回代码
	* 1:消息详细信息
	* 2:消息简洁信息
	*/
	public  String[] sendDBGQ(String sVODNUM,String sGQBM) {
		// Slot 2 is set only by the switch or by the catch, so a numeric code outside 0 to 4
		// returns it as null.
		String[] sFunRet = new String[3];
		try {
			// This is the only command here that takes two arguments after the command word, the
			// room code and the song code: "V#B@dbgq@R@S" with the default separators.
			String sSMsg = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "dbgq" +this.psSplitOne+ sVODNUM +this.psSplitOne+ sGQBM;
			String[] sSubFunRet = sendCMDMessage(sSMsg);
			sFunRet[0]=sSubFunRet[0];
			sFunRet[1]=sSubFunRet[1];
			switch(Integer.valueOf(sFunRet[0])){
			//0:点歌成功，1:点歌失败，2:包厢校验码错误，3:操作失败，服务器连接失败！
			case 0:
				sFunRet[2]=String.valueOf(R.string.dbcg);
				break;
			case 1:
				sFunRet[2]=String.valueOf(R.string.dbsb);
				break;
			case 2:
				sFunRet[2]=String.valueOf(R.string.vodnumerr);
				break;
			case 3:
				sFunRet[2]=String.valueOf(R.string.conerror);
				break;
			case 4:
				sFunRet[2]=String.valueOf(R.string.connodeerr);
				break;
			}
		} catch (Exception ex) {
			Log.e("NetWorker-sendDBGQ", String.valueOf(ex.getMessage()));
			sFunRet[0] = "1";
			sFunRet[1] = ex.getMessage();
			sFunRet[2] = String.valueOf(R.string.exception);
		}
		return sFunRet;
	}
	
	/**
	 * 发送控制命令 bf
	 * @param sVODNUM 包厢校验码
	 * @return 0:方法返回代码 1:消息详细信息 2:消息简洁信息
	 */
	public  String[] sendDBKZBF(String sVODNUM) {
		String[] sFunRet = new String[3];
		try {
			// With the default separators this builds "V#B@bf@R@", ending in a separator after the
			// room code, unlike sendDBKZQG.
			String sSMsg = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "bf" +this.psSplitOne+ sVODNUM +this.psSplitOne;
			System.out.println(sSMsg);
			String[] sSubFunRet = sendCMDMessage(sSMsg);
			sFunRet[0]=sSubFunRet[0];
			sFunRet[1]=sSubFunRet[1];
			// Codes 0 to 6 get a resource id; any other number gives an empty string, and a
			// non-numeric code throws into the catch below.
			sFunRet[2] = getSendFunRetMessage(sFunRet[0]);
		} catch (Exception ex) {
			Log.e("NetWorker-sendDBKZBF", String.valueOf(ex.getMessage()));
			sFunRet[0] = "1";
			sFunRet[1] = ex.getMessage();
			sFunRet[2] = String.valueOf(R.string.exception);
		}
		return sFunRet;
	}
	
	/**
	 * 发送控制命令 ztbf
	 * @param sVODNUM 包厢校验码
	 * @return 0:方法返回代码 1:消息详细信息 2:消息简洁信息
	 */
	public  String[] sendDBKZZT(String sVODNUM) {
		String[] sFunRet = new String[3];
		try {
			String sSMsg = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "ztbf" +this.psSplitOne+ sVODNUM +this.psSplitOne;
			String[] sSubFunRet = sendCMDMessage(sSMsg);
			sFunRet[0]=sSubFunRet[0];
			sFunRet[1]=sSubFunRet[1];
			sFunRet[2] = getSendFunRetMessage(sFunRet[0]);
		} catch (Exception ex) {
			Log.e("NetWorker-sendDBKZZT", String.valueOf(ex.getMessage()));
			sFunRet[0] = "1";
			sFunRet[1] = ex.getMessage();
			sFunRet[2] = String.valueOf(R.string.exception);
		}
		return sFunRet;
	}
	
	/**
	 * 发送指定的控制命令
	 * @param sVODNUM 包厢校验码
	 * @param code 命令代码
	 * @return 0:方法返回代码 1:消息详细信息 2:消息简洁信息
	 */
	public  String[] sendDBKZbc(String sVODNUM,String code) {
		String[] sFunRet = new String[3];
		try {
			// The caller's code is used as the command word without any check, so this one method
			// can send any single-argument room command.
			String sSMsg = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + code +this.psSplitOne+ sVODNUM +this.psSplitOne;
			String[] sSubFunRet = sendCMDMessage(sSMsg);
			sFunRet[0]=sSubFunRet[0];
			sFunRet[1]=sSubFunRet[1];
			sFunRet[2] = getSendFunRetMessage(sFunRet[0]);
		} catch (Exception ex) {
			Log.e("NetWorker-sendDBKZZT", String.valueOf(ex.getMessage()));
			sFunRet[0] = "1";
			sFunRet[1] = ex.getMessage();
			sFunRet[2] = String.valueOf(R.string.exception);
		}
		return sFunRet;
	}
	
	/**
	 * 发送控制命令 fwl，第三项为服务器原样返回
	 * @param sVODNUM 包厢校验码
	 * @return 0:方法返回代码 1:消息详细信息 2:服务器返回信息
	 */
	public  String[] sendDBKZFW(String sVODNUM) {
		String[] sFunRet = new String[3];
		try {
			String sSMsg = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "fwl" +this.psSplitOne+ sVODNUM +this.psSplitOne;
			String[] sSubFunRet = sendCMDMessage(sSMsg);
			sFunRet[0]=sSubFunRet[0];
			sFunRet[1]=sSubFunRet[1];
			// Slot 2 is the server's own third field, not a resource id, so it is null when the
			// reply has fewer than three fields; on an exception it is a resource id instead.
			sFunRet[2]=sSubFunRet[2];
		} catch (Exception ex) {
			Log.e("NetWorker-sendDBKZZT", String.valueOf(ex.getMessage()));
			sFunRet[0] = "1";
			sFunRet[1] = ex.getMessage();
			sFunRet[2] = String.valueOf(R.string.exception);
		}
		return sFunRet;
	}
	
	/**
	 * 查询当前播放歌曲，第三项为服务器原样返回
	 * @param sVODNUM 包厢校验码
	 * @return 0:方法返回代码 1:消息详细信息 2:服务器返回信息
	 */
	public  String[] sendDBKZGQ(String sVODNUM) {
		String[] sFunRet = new String[3];
		try {
			// Same raw pass-through of slot 2 as sendDBKZFW; only the command word differs.
			String sSMsg = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "dqbfgq" +this.psSplitOne+ sVODNUM +this.psSplitOne;
			String[] sSubFunRet = sendCMDMessage(sSMsg);
			sFunRet[0]=sSubFunRet[0];
			sFunRet[1]=sSubFunRet[1];
			sFunRet[2]=sSubFunRet[2];
		} catch (Exception ex) {
			Log.e("NetWorker-sendDBKZZT", String.valueOf(ex.getMessage()));
			sFunRet[0] = "1";
			sFunRet[1] = ex.getMessage();
			sFunRet[2] = String.valueOf(R.string.exception);
			System.out.println(sFunRet[1]);
			System.out.println(sFunRet[2]);
		}
		return sFunRet;
	}
	
	/**
	 * 发送控制命令 dbkzqg
	 * @param sVODNUM 包厢校验码
	 * @return 0:方法返回代码 1:消息详细信息 2:消息简洁信息
	 */
	public  String[] sendDBKZQG(String sVODNUM) {
		String[] sFunRet = new String[3];
		try {
			// No trailing separator after the room code, unlike bf, ztbf and fwl.
			String sSMsg = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "dbkzqg" +this.psSplitOne+ sVODNUM;
			System.out.println(sSMsg);
			String[] sSubFunRet = sendCMDMessage(sSMsg);
			sFunRet[0]=sSubFunRet[0];
			sFunRet[1]=sSubFunRet[1];
			sFunRet[2] = getSendFunRetMessage(sFunRet[0]);
		} catch (Exception ex) {
			Log.e("NetWorker-sendDBKZQG", String.valueOf(ex.getMessage()));
			sFunRet[0] = "1";
			sFunRet[1] = ex.getMessage();
			sFunRet[2] = String.valueOf(R.string.exception);
		}
		return sFunRet;
	}
	
	/**
	 * 发送控制命令 dbkzqf
	 * @param sVODNUM 包厢校验码
	 * @param sQFNUM 气氛编号
	 * @return 0:方法返回代码 1:消息详细信息 2:消息简洁信息
	 */
	public  String[] sendDBKZQF(String sVODNUM,String sQFNUM) {
		String[] sFunRet = new String[3];
		try {
			// sQFNUM goes in as the second argument after the room code.
			String sSMsg = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "dbkzqf" +this.psSplitOne+ sVODNUM +this.psSplitOne+ sQFNUM;
			String[] sSubFunRet = sendCMDMessage(sSMsg);
			sFunRet[0]=sSubFunRet[0];
			sFunRet[1]=sSubFunRet[1];
			sFunRet[2] = getSendFunRetMessage(sFunRet[0]);
		} catch (Exception ex) {
			Log.e("NetWorker-sendDBKZQG", String.valueOf(ex.getMessage()));
			sFunRet[0] = "1";
			sFunRet[1] = ex.getMessage();
			sFunRet[2] = String.valueOf(R.string.exception);
		}
		return sFunRet;
	}
	
	/**
	 * 发送指定的区域控制命令
	 * @param sVODNUM 包厢校验码
	 * @param code 命令代码
	 * @return 0:方法返回代码 1:消息详细信息 2:消息简洁信息
	 */
	public  String[] sendDBKZZONE(String sVODNUM,String code) {
		String[] sFunRet = new String[3];
		try {
			// Built the same way as sendDBKZbc; the caller's code is the command word.
			String sSMsg = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + code +this.psSplitOne+ sVODNUM +this.psSplitOne;
			System.out.println(sSMsg);
			String[] sSubFunRet = sendCMDMessage(sSMsg);
			System.out.println(sSubFunRet.length);
			sFunRet[0]=sSubFunRet[0];
			sFunRet[1]=sSubFunRet[1];
			sFunRet[2] = getSendFunRetMessage(sFunRet[0]);
		} catch (Exception ex) {
			Log.e("NetWorker-sendDBKZZONE", String.valueOf(ex.getMessage()));
			sFunRet[0] = "1";
			sFunRet[1] = ex.getMessage();
			sFunRet[2] = String.valueOf(R.string.exception);
		}
		return sFunRet;
	}
	
	/**
	 * 发送跑马灯消息
	 * @param sVODNUM 包厢校验码
	 * @param sMessage 消息内容
	 * @return 0:方法返回代码 1:消息详细信息 2:消息简洁信息
	 */
	public  String[] sendDBKZPMD(String sVODNUM,String sMessage) {
		String[] sFunRet = new String[3];
		try {
			// The message text is appended last and as it stands.
			String sSMsg = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "dbkzpmd" +this.psSplitOne+ sVODNUM +this.psSplitOne+ sMessage;
			String[] sSubFunRet = sendCMDMessage(sSMsg);
			sFunRet[0]=sSubFunRet[0];
			sFunRet[1]=sSubFunRet[1];
			sFunRet[2] = getSendFunRetMessage(sFunRet[0]);
		} catch (Exception ex) {
			Log.e("NetWorker-sendDBKZQG", String.valueOf(ex.getMessage()));
			sFunRet[0] = "1";
			sFunRet[1] = ex.getMessage();
			sFunRet[2] = String.valueOf(R.string.exception);
		}
		return sFunRet;
	}
	
	/**
	 * 发送已点歌曲置顶命令 ydgqzd
	 * @param sVODNUM 包厢校验码
	 * @param sGQBM 歌曲编码
	 * @return 0:方法返回代码 1:消息详细信息 2:消息简洁信息
	 */
	public  String[] sendYDGQZD(String sVODNUM,String sGQBM) {
		String[] sFunRet = new String[3];
		try {
			String sSMsg = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "ydgqzd" +this.psSplitOne+ sVODNUM +this.psSplitOne+ sGQBM;
			String[] sSubFunRet = sendCMDMessage(sSMsg);
			sFunRet[0]=sSubFunRet[0];
			sFunRet[1]=sSubFunRet[1];
			sFunRet[2] = getSendFunRetMessage(sFunRet[0]);
		} catch (Exception ex) {
			Log.e("NetWorker-sendYDGQZD", String.valueOf(ex.getMessage()));
			sFunRet[0] = "1";
			sFunRet[1] = ex.getMessage();
			sFunRet[2] = String.valueOf(R.string.exception);
		}
		return sFunRet;
	}
	
	/**
	 * 发送已点歌曲删除命令 ydgqsc
	 * @param sVODNUM 包厢校验码
	 * @param sGQBM 歌曲编码
	 * @return 0:方法返回代码 1:消息详细信息 2:消息简洁信息
	 */
	public  String[] sendYDGQSC(String sVODNUM,String sGQBM) {
		String[] sFunRet = new String[3];
		try {
			String sSMsg = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "ydgqsc" +this.psSplitOne+ sVODNUM +this.psSplitOne+ sGQBM;
			String[] sSubFunRet = sendCMDMessage(sSMsg);
			sFunRet[0]=sSubFunRet[0];
			sFunRet[1]=sSubFunRet[1];
			sFunRet[2] = getSendFunRetMessage(sFunRet[0]);
		} catch (Exception ex) {
			Log.e("NetWorker-sendYDGQSC", String.valueOf(ex.getMessage()));
			sFunRet[0] = "1";
			sFunRet[1] = ex.getMessage();
			sFunRet[2] = String.valueOf(R.string.exception);
		}
		return sFunRet;
	}
	
	 /**
	 * 点歌祝福
	 * @param sGQBM 歌曲编码
	 * @param sFSHM 发送号码
	 * @param sJSHM 接受号码
	 * @return 调用成功返回的三元素数组
	 * 0:方法返回代码
	 * 1:消息详细信息
	 * 2:消息简洁信息
	 */
	public  String[] sendDGZF(String sGQBM,String sFSHM,String sJSHM) {
		String[] sFunRet = new String[3];
		try {
			// Has no room code: the arguments are song code, sender number and receiver number, in
			// that order.
			String sSMsg = this.psVersion + this.psSplitThree + this.psFDBM + this.psSplitOne + "dgzffs" +this.psSplitOne+ sGQBM
                           +this.psSplitOne+ sFSHM+this.psSplitOne+sJSHM;
			String[] sSubFunRet = sendCMDMessage(sSMsg);
			sFunRet[0]=sSubFunRet[0];
			sFunRet[1]=sSubFunRet[1];
			sFunRet[2] = getSendFunRetMessage(sFunRet[0]);
		} catch (Exception ex) {
			Log.e("NetWorker-sendDGZF", String.valueOf(ex.getMessage()));
			sFunRet[0] = "1";
			sFunRet[1] = ex.getMessage();
			sFunRet[2] = String.valueOf(R.string.exception);
		}
		return sFunRet;
	}
	
	/**
	 * 根据方法返回结果返回对应文字
	 * @param sFunRet 方法返回代码
	 * @return 对应文字资源编号
	 */
	private String getSendFunRetMessage(String sFunRet){
        // Stays empty for any number outside 0 to 6, so callers get "" rather than null for
        // unknown codes.
        String sFunRetMessage="";
		// Integer.valueOf throws NumberFormatException for null or non-numeric text; every caller
		// catches it and reports code "1".
		switch(Integer.valueOf(sFunRet)){
		//0:发送成功，1:发送失败，2:包厢校验码错误，3:操作失败，服务器连接失败！,4：操作失败，服务器不存在,5:操作失败，ID错误
		//6:操作失败，房卡互拨节点为0.
		case 0:
			sFunRetMessage=String.valueOf(R.string.sendok);
			break;
		case 1:
			sFunRetMessage=String.valueOf(R.string.senderr);
			break;
		case 2:
			sFunRetMessage=String.valueOf(R.string.vodnumerr);
			break;
		case 3:
			sFunRetMessage=String.valueOf(R.string.conerror);
			break;
		case 4:
			sFunRetMessage=String.valueOf(R.string.connodeerr);
			break;
		case 5:
			sFunRetMessage=String.valueOf(R.string.conidcerr);
			break;
		case 6:
			sFunRetMessage=String.valueOf(R.string.conivrerr);
			break;
		}
		return sFunRetMessage;
	}
	
	/**
	* 发送命令到服务器
	* @param sMessage(参数以"@"隔开)
	* @return 调用成功 返回方法执行代码，执行结果
	* 0:方法返回代码
	* 1:消息详细信息
	* 2:消息简洁信息
	*/
	public String[] sendCMDMessage(String sMessage) {
		// Errors are not thrown from here but come back as code "3" in slot 0, with the exception
		// message in slot 1.
		String sDESMessage = PubStaticFunc.psNWVer + PubStaticFunc.DESEncrypt(sMessage);
		Log.d("NetWorker-sendCMDMessage", "请求参数:" + sMessage);
		Log.d("NetWorker-sendCMDMessage", "加密后请求参数:" + sDESMessage);
		Log.d("NetWorker-sendCMDMessage", "备用分店IP:" + this.psServerIP);
		Log.d("NetWorker-sendCMDMessage", "备用分店PORT:" + this.piServerPort);
		// Five slots, so a reply that splits into two fields leaves slots 2 to 4 null, and callers
		// reading slot 2 then see null.
		String[] sFunRet = new String[5];
		try (Socket socket = new Socket()) {
			SocketAddress socketAddress = new InetSocketAddress(psServerIP, piServerPort);
			// Connecting and then setting the read timeout bounds each phase by piTimeout
			// separately, so a slow server can make the call last up to twice that long.
			socket.connect(socketAddress, this.piTimeout);
			socket.setSoTimeout(this.piTimeout);
			
			if (socket.isConnected()) {
				DataOutputStream dos = new DataOutputStream(socket
						.getOutputStream());
				dos.write(sDESMessage.getBytes());

				BufferedReader mReader = new BufferedReader(
						new InputStreamReader(socket.getInputStream(), "UTF-8"),
						8192);

				String sRMsg = mReader.readLine();
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
				Log.d("返回结果=", sRMsg);
				// Reply fields are separated by psSplitOne, the same separator used inside the
				// request.
				String[] msgList = PubStaticFunc.split(sRMsg, this.psSplitOne, 0);
				for (int i = 0; i < msgList.length; i++) {
					// A reply with more than five fields throws ArrayIndexOutOfBoundsException at
					// slot 5; the catch then sets code "3", while slots 2 to 4 keep the fields
					// already copied.
					sFunRet[i]=msgList[i];
					}
				
			}
		} catch (Exception ex) {
			Log.e("NetWorker-sendCMDMessage", String.valueOf(ex.getMessage()));
			// Code "3" is the value that every caller's switch maps to the conerror resource.
			sFunRet[0] = "3";
			sFunRet[1] = ex.getMessage();
		}	
		return sFunRet;
	}
	
	/**
	 * 连接网络并获取信息
	 * @param sMessage(以"@"隔开)
	 * @return 字符串
	 * @throws Exception 发生异常时抛出异常
	 */
	private String getDataString(String sMessage) throws Exception{
		// Unlike sendCMDMessage this rethrows errors, so the query methods either return a parsed
		// list or throw.
		String sFunRet = "";
		String sDESMessage =PubStaticFunc.psNWVer + PubStaticFunc.DESEncrypt(sMessage);
		Log.d("NetWorker-getDataString", "MSG:" + sMessage);
		Log.d("NetWorker-getDataString", "DES:" + sDESMessage);
		Log.d("NetWorker-getDataString", "IP:" + this.psServerIP);
		Log.d("NetWorker-getDataString", "PORT:" + this.piServerPort);
		try (Socket socket = new Socket()) {
			SocketAddress socketAddress = new InetSocketAddress(psServerIP, piServerPort);
			socket.connect(socketAddress, this.piTimeout);
			socket.setSoTimeout(this.piTimeout);
			if (socket.isConnected()) {

				DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
				dos.write(sDESMessage.getBytes());

				BufferedReader mReader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF-8"),8192);
				// Only the first line is read, so the whole result set must arrive on one line,
				// with rows separated by psSplitTwo.
				sFunRet = mReader.readLine();
				
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
				Log.d("NetWorker-getDataString", sFunRet);
			}
			return sFunRet;
		} catch (Exception ex) {
			Log.e("NetWorker-getDataString", String.valueOf(ex.getMessage()));
			throw ex;
		}
	}
	
	/**
	 * 解析数据组成HashMap
	 * @param sDataString 数据
	 * @return 解析后的查询结果
	 */
	
	private ArrayList<HashMap<String, String>> getNormalData(String sDataString) {
		ArrayList<HashMap<String, String>> aryData = new ArrayList<HashMap<String, String>>();
		String[] Rows = PubStaticFunc.split(sDataString, this.psSplitTwo, 0);	
		// Same one-short loop as getJPYHData: the last split element is not a row. With three
		// elements, only rows 0 and 1 become maps.
		for(int i=0;i<Rows.length-1;i++){
			String[] Cols = PubStaticFunc.split(Rows[i], this.psSplitOne, 0);
			HashMap<String, String> map = new HashMap<String, String>();
			// xh is the 1-based position in this reply, so row 0 gets "1" and row 1 gets "2".
			map.put("xh", String.valueOf(i+1));
			// Each row needs at least three columns; a shorter row throws
			// ArrayIndexOutOfBoundsException out through the calling query method.
			map.put("gqbm", Cols[0]);
			map.put("gqmc", Cols[1]);
			map.put("gx", Cols[2]);
			aryData.add(map);
		}
		return aryData;
	}
	
	/**
	 * 点歌祝福列表使用
	 * @param sDataString 点歌祝福歌曲信息
	 * @return 由HashMap组成的ArrayList
	 */
	private ArrayList<HashMap<String, String>> getNormalDataEx(String sDataString){
		Log.d("NetWorker-getNormalDataEx", sDataString);
		
		ArrayList<HashMap<String, String>> aryData = new ArrayList<HashMap<String, String>>();
		String[] Rows = PubStaticFunc.split(sDataString, this.psSplitTwo, 0);	
		for(int i=0;i<Rows.length-1;i++){
			String[] Cols = PubStaticFunc.split(Rows[i], this.psSplitOne, 0);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("xh", String.valueOf(i+1));
			map.put("gqbm", Cols[0]);
			map.put("gqmc", Cols[1]);
			map.put("gx", Cols[2]);
			// The fourth column is the only difference from getNormalData.
			map.put("exid", Cols[3]);
			aryData.add(map);
		}
		return aryData;
	}
	
	/**
	 * 获取分店列表
	 * @param sDataString 基本分店信息
	 * @return 由HashMap组成的ArrayList
	 */
	private ArrayList<HashMap<String, String>> getFWData(String sDataString){
		ArrayList<HashMap<String, String>> aryData = new ArrayList<HashMap<String, String>>();
		String[] Rows = PubStaticFunc.split(sDataString, this.psSplitTwo, 0);	
		for(int i=0;i<Rows.length-1;i++){
			String[] Cols = PubStaticFunc.split(Rows[i], this.psSplitOne, 0);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("xh", String.valueOf(i+1));
			// Needs four columns per row, so a shorter row throws out of getDataFW.
			map.put("fwbm", Cols[0]);
			map.put("fwmc", Cols[1]);
			map.put("fwdz", Cols[2]);
			map.put("fwdk", Cols[3]);

			aryData.add(map);
		}
		return aryData;
	}
	
	/**
	 * 返回单一数据HashMap
	 * @param sDataString 单一数据
	 * @return ArrayList
	 */
	private ArrayList<HashMap<String, String>> getSingleData(String sDataString){
		ArrayList<HashMap<String, String>> aryData = new ArrayList<HashMap<String, String>>();
		String[] Rows = PubStaticFunc.split(sDataString, this.psSplitTwo, 0);	
		for(int i=0;i<Rows.length-1;i++){
			String[] Cols = PubStaticFunc.split(Rows[i], this.psSplitOne, 0);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("xh", String.valueOf(i+1));
			// Only the first column is kept; any further columns in the row are ignored.
			map.put("value", Cols[0]);
			aryData.add(map);
		}
		return aryData;
	}
	
	/**
	 * 获取分店地址，返回数据格式如下
	 * 分店名称@分店地址@分店端口@备用分店地址@备用分店端口@
	 * @param sMessage
	 * @param serverIP
	 * @param serverPort
	 * @return
	 * @throws Exception
	 */
	public String getFWDZString(String sMessage,String serverIP,int serverPort) throws Exception{
		String sFunRet = "";
		String sDESMessage =PubStaticFunc.psNWVer + PubStaticFunc.DESEncrypt(sMessage);
		try (Socket socket = new Socket()) {
			SocketAddress socketAddress = new InetSocketAddress(serverIP,serverPort);
			// Uses the timeout field, which starts at 3000 and is not changed by UpdateServer,
			// rather than piTimeout.
			socket.connect(socketAddress,  this.timeout);
			socket.setSoTimeout(this.timeout);
			if (socket.isConnected()) {

				DataOutputStream dos = new DataOutputStream(socket
						.getOutputStream());
				dos.write(sDESMessage.getBytes());

				BufferedReader mReader = new BufferedReader(
						new InputStreamReader(socket.getInputStream(), "UTF-8"),
						8192);
				sFunRet = mReader.readLine();
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
				Log.d("NetWorker-getDataString", sFunRet);
			}
			// Returns "" only if the socket reports not connected; connect failures and read
			// timeouts go to the catch and are rethrown.
			return sFunRet;
		} catch (Exception ex) {
			Log.e("NetWorker-getDataString", String.valueOf(ex.getMessage()));
			throw ex;
		}
		
	}
	
	// The central server's address is a setting: the JVM system properties witcher.central.ip and
	// witcher.central.port, read here once, default to the address below.
	static final String serverIP = System.getProperty("witcher.central.ip", "203.0.113.10");		//服务器IP
	
	/**
	 * Integer.getInteger returns the default when the property is missing or not a valid integer.
	 */
	static final int serverPort = Integer.getInteger("witcher.central.port", 10010);					//服务器端口
	/**
	 * Read only by getFWDZString; nothing in this class assigns it after initialization.
	 */
	private  int timeout=3000;						//超时设置
	
	/**
	 * 根据分店编码获取该分店外网IP
	 * @param iFDBM 分店编码
	 * @return HashMap<String,String> 服务器返回信息
	 * fwbm 分店编码
	 * fwmc 分店名称
	 * fwdz 分店地址
	 * fwdk 分店端口
	 * wwdz 备用分店地址
	 * wwdk 备用分店端口
	 * @throws Exception 发生错误时抛出异常
	*/
	public HashMap<String,String> getDataFWDZ(int iFDBM) throws Exception{
		HashMap<String,String> hmData = new HashMap<String,String>();
		// Takes the branch code from the argument rather than psFDBM and adds no argument after
		// the command: "V#7@hqfwdz" for iFDBM 7 with the default separators.
		String sMessage = this.psVersion+this.psSplitThree+iFDBM+this.psSplitOne+"hqfwdz";
		System.out.println("getDataFWDZ = "+sMessage);
		// This request goes to the central address in serverIP and serverPort, not to the branch
		// address held in this instance.
		String sRet = this.getFWDZString(sMessage,serverIP,serverPort);
		
		// Zero-pads to two digits: 7 gives "07", while 123 stays "123".
		hmData.put("fwbm", String.format("%02d", iFDBM));
		
		// String.split treats the separator as a regular expression and drops trailing empty
		// strings, unlike the PubStaticFunc.split used by the other parsers.
		String[] rows = sRet.split(psSplitTwo);
		for(int i = 0;i<rows.length;i++)
		{
			// Each row writes the same five keys, so when the reply holds several rows, the last
			// row's values win.
			String[] cols = rows[i].split(psSplitOne);
			// A row with fewer than five columns throws ArrayIndexOutOfBoundsException, which is
			// not caught here; an empty reply splits into one empty row and throws at cols[1].
			hmData.put("fwmc",cols[0]);
			hmData.put("fwdz",cols[1]);
			hmData.put("fwdk",cols[2]);
			hmData.put("wwdz",cols[3]);
			hmData.put("wwdk",cols[4]);
		}

		System.out.println("getFWDZ 分店名称="+hmData.get("fwmc"));
		System.out.println("getDataFWDZ 备用分店端口="+hmData.get("wwdk"));
		return hmData;
	}
}
