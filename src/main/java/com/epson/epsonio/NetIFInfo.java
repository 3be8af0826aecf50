/*
 * Static helpers that walk the device's network interfaces through java.net.NetworkInterface,
 * skipping loopback addresses and using only IPv4 ones. getNetInfoNum and getNetInfoList form a
 * count-then-fill pair: both read the interfaces first and then the output of the getprop
 * system-property command, in the same order, so the count can size the array the list method
 * fills. getTargetSmartDeviceNetIfNum and createNetworkInterfaceArray form a second pair limited
 * to interfaces whose display name begins with wlan, eth or mlan. getNetworkInterfaceName and
 * getMyAddress then give a chosen interface's name and address details. Failures come back as
 * integer statuses or null, and diagnostics go to a logger looked up by reflection when the class
 * loads.
 */
package com.epson.epsonio;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class NetIFInfo
{
	// IPアドレス指定
	private static final int NET_IF_ADDR_TYPE_IP_ADDRESS = 0;
	// ブロードキャストアドレス指定
	private static final int NET_IF_ADDR_TYPE_BROADCAST_ADDRESS = 1;
	// サブネットマスク指定
    private static final int NET_IF_ADDR_TYPE_SUBNET_MASK = 2;
    
    /**
     * Display-name prefixes that select interfaces for the wlan/eth/mlan methods; matching uses
     * startsWith, so names such as wlan0 or eth1 qualify.
     */
    private static final String NET_IF_NAME_WLAN	= "wlan";
    private static final String NET_IF_NAME_ETH		= "eth";
    private static final String NET_IF_NAME_MLAN	= "mlan";
    
    /**
     * These stay null when the logger class or its method cannot be found, and every outputLogInfo
     * call then fails inside its own try, so logging silently does nothing.
     */
    private static Class<?> mClassOutputLog = null;
    private static Method  mOutputLogInfoMethod = null;
    
    static {
    	// Runs once on class load; a NoClassDefFoundError raised while resolving the logger is
    	// swallowed so the network helpers stay usable without it.
    	try {
    		initializeOuputLogFunctions();    	
        } catch (NoClassDefFoundError e) {
    		
    	}
    }
    
    /* ロガー関連初期化 */
   	private static void initializeOuputLogFunctions() {
   		try {
   			// Looked up by name at run time, so this class has no compile-time dependency on the
   			// logger; a failed lookup lands in the catch below and leaves the method field null.
   			mClassOutputLog = Class.forName("com.epson.epos2.OutputLog");
   			mOutputLogInfoMethod = mClassOutputLog.getDeclaredMethod("outputLogInfo", new Class[]{Long.TYPE, Object[].class});
   			// Lets the reflective call succeed even if the looked-up method is not public.
   			mOutputLogInfoMethod.setAccessible(true);
            } catch (Exception e) {
               e.printStackTrace();
            }
   	}
    
    /* ロガー */
   	private static void outputLogInfo(Object... param) {
   		try {
   			// Passes a long 0 and the caller's varargs array as the two arguments of the (long,
   			// Object[]) signature found above; any reflection failure, including a null method, is
   			// discarded.
   			mOutputLogInfoMethod.invoke(mClassOutputLog, new Object[]{Long.valueOf(0), param});
   		} catch (Exception e) {
   		}
   	}
    /* IP設定取得コマンド */
	private static final String COMMAND_GET_PROP		= "/system/bin/getprop";
    /* プロパティ名 */
    private static final String PACKAGE_HOST_ADDRESS	= "arc.net.ipv4.host_address";

    public static int getNetInfoNum( int[] netIfNum )
    {
    	// Counts non-loopback IPv4 addresses, not interfaces, so one interface with two IPv4
    	// addresses adds 2; it then adds one for each getprop output line that resolves to an
    	// address. On success the total goes into netIfNum[0] and 0 is returned. A SocketException
    	// while enumerating returns 255 and leaves netIfNum unchanged. getprop failures are only
    	// logged, so the interface count alone is still reported.
    	int                   nNetIfNum;
        Enumeration <NetworkInterface>  netIFs;

        try
        {
            nNetIfNum = 0;
   
            for ( netIFs = NetworkInterface.getNetworkInterfaces(); netIFs.hasMoreElements(); )
            {
                NetworkInterface netIF = netIFs.nextElement();
                
                for ( Enumeration <InetAddress> ipAddrs = netIF.getInetAddresses(); ipAddrs.hasMoreElements(); )
                {
                    InetAddress ip = ipAddrs.nextElement();

                    if ( ip.isLoopbackAddress() )
                    {
                    	continue;
                    }
                    
                    if ( ip instanceof Inet4Address )
                    {
                        nNetIfNum++;
                    }
                    else if ( ip.isLinkLocalAddress() || ip instanceof Inet6Address )
                    {
                        continue;
                    }               
                }
                
            }         
        }
        catch( SocketException e )
        {
            outputLogInfo( e );
        	return( 255 );
        }    	
        
        /* getpropコマンドでプロパティを取得する */
        try
        {
	        ProcessBuilder processBuilder = new ProcessBuilder();
	        // Reads the command's standard output line by line; the loop stops at end of stream or
	        // at the first empty line, so an empty first line adds nothing.
	        Process result = processBuilder.command( COMMAND_GET_PROP, PACKAGE_HOST_ADDRESS ).start();
	        InputStream inputStream = result.getInputStream();
	        InputStreamReader inputStreamReader = new InputStreamReader( inputStream );
	        BufferedReader bufferedReader = new BufferedReader( inputStreamReader );
	        try
	        {
	        String line = bufferedReader.readLine();
	        
	        while ( line != null && !line.isEmpty() )
	        {
	        	try
	        	{
	        		InetAddress ipAddress = InetAddress.getByName( line );
	        		
	                outputLogInfo( "getprop_ipAddress(Num) : " + ipAddress );
	                
	                if (null != ipAddress) {
	                	byte[]  ipAddressByteArray = ipAddress.getAddress();
	                    if (null != ipAddressByteArray) {
	                    	nNetIfNum++;
	                    	outputLogInfo("getprop_ipAddress count up.");
	                    }
	                }
	                
	        	}
	        	catch( Exception e )
	        	{
	                outputLogInfo( e );
	        	}
	        	
	        	line = bufferedReader.readLine();
	        }    		
	        }
	        finally
	        {
	        	// Ends the child process and closes the reader even when reading throws.
	        	result.destroy();
	        	bufferedReader.close();
	        }
        }
        catch( Exception e )
        {
            outputLogInfo( e );
        }
        
        netIfNum[ 0 ] = nNetIfNum;
        
        return( 0 );
    	
    }
    
    public static NetIfResult[] getNetInfoList( int netIfNum )
    {
        // Builds an array of exactly netIfNum entries, filled in the order getNetInfoNum counts:
        // interface IPv4 addresses first, then getprop addresses, each as a new NetIfResult given
        // the raw address bytes. It returns as soon as the array is full. If fewer addresses are
        // found, the trailing slots stay null. A SocketException returns null instead of an array.
        // Pass the count from getNetInfoNum; a smaller value truncates the list.
        Enumeration <NetworkInterface>  netIFs;
        NetIfResult[]  netIfResult;
        int                   i = 0;
        boolean               netIfFin = false;
        
        netIfResult = new NetIfResult[ netIfNum ];
        
        try
        {
            // netIfFin ends the outer loop once the inner loop has filled the last slot and broken
            // out.
            for ( netIFs = NetworkInterface.getNetworkInterfaces(); netIFs.hasMoreElements() && netIfFin == false; )
            {
                NetworkInterface netIF = netIFs.nextElement();
                
                for ( Enumeration <InetAddress> ipAddrs = netIF.getInetAddresses(); ipAddrs.hasMoreElements(); )
                {
                    InetAddress ip = ipAddrs.nextElement();

                    if ( ip.isLoopbackAddress() )
                    {
                    	continue;
                    }
                    
                    if ( ip instanceof Inet4Address )
                    {
                        netIfResult[ i ] = new NetIfResult();
                        netIfResult[ i ].NetIfsetIpAddress(ip.getAddress());
                        i++;
                        // With netIfNum 2, the second IPv4 address makes i 2, marks the array
                        // complete, and the getprop step is skipped.
                        if (netIfNum == i) {
                        	netIfFin = true;
                        	break;
                        }
                    }
                    else if ( ip.isLinkLocalAddress() || ip instanceof Inet6Address )
                    {
                        continue;
                    }                	
                }
                
            }
        	if (netIfFin) {
                return netIfResult;
        	}
        }
        catch( SocketException e )
        {
            outputLogInfo( e );
        	return( null );
        }
        
        /* getpropコマンドでプロパティを取得する */
        try
        {
	        ProcessBuilder processBuilder = new ProcessBuilder();
	        Process result = processBuilder.command( COMMAND_GET_PROP, PACKAGE_HOST_ADDRESS ).start();
	        InputStream inputStream = result.getInputStream();
	        InputStreamReader inputStreamReader = new InputStreamReader( inputStream );
	        BufferedReader bufferedReader = new BufferedReader( inputStreamReader );
	        try
	        {
	        String line = bufferedReader.readLine();
	        
	        while ( line != null && !line.isEmpty() )
	        {
	        	try
	        	{
	        		// Parsed the same way as in getNetInfoNum, so an address counted there lands
	        		// in the next free slot here; a resolution error skips only that line.
	        		InetAddress ipAddress = InetAddress.getByName( line );
	        		
                    outputLogInfo( "getprop_ipAddress : " + ipAddress );
                    
                    if (null != ipAddress) {
                    	byte[]  ipAddressByteArray = ipAddress.getAddress();
                        if (null != ipAddressByteArray) {
                            netIfResult[ i ] = new NetIfResult();
                            netIfResult[ i ].NetIfsetIpAddress(ipAddressByteArray);
                            i++;
                            outputLogInfo("getprop_ipAddress create NetIfResult");
                            if (netIfNum == i) {
                            	return netIfResult;
                            }
                        }
                    }
	        	}
	        	catch( Exception e )
	        	{
	                outputLogInfo( e );
	        	}
	        	
	        	line = bufferedReader.readLine();
	        }    		
	        }
	        finally
	        {
	        	result.destroy();
	        	bufferedReader.close();
	        }
        }
        catch( Exception e )
        {
            outputLogInfo( e );
        }
        
        // Reached when the sources run out before the array is full or when getprop fails; slots
        // from index i onward remain null.
        return( netIfResult );
    	
    }    
    
    /**
     * ネットワークインターフェースの（Inet4Addressタイプの）仮想アドレス（エイリアス）数を返す。
     * 対象は wlan（Wi-Fi），eth（Ethernet），mlan．
     *
     * @return ステータス情報
     * @param[in]  <b>targetCount</b> ターゲットとなるネットワークインターフェースの個数を出力するint型整数型の配列．
     */
    public static int getTargetSmartDeviceNetIfNum(int[] targetCount)
    {
    	// Counts non-loopback IPv4 addresses on interfaces whose display name starts with wlan,
    	// eth or mlan, one per address, so eth0 with two IPv4 addresses adds 2. Status is 1 for a
    	// null array, 255 for any exception (targetCount is then left unchanged), and 0 after the
    	// count is stored. Unlike getNetInfoNum, getprop output is not consulted.
    	int status;
        if (null == targetCount) {
        	status = 1;
        	return(status);
        }
        int tmpTargetCount = 0;
        
        try {
	        Enumeration<NetworkInterface> netIFs;
	        netIFs = NetworkInterface.getNetworkInterfaces();
        
	        // getNetworkInterfaces can return null when no interfaces exist; the count then stays
	        // 0 and the status is still 0.
	        if (null != netIFs) {
	        
	        	while (netIFs.hasMoreElements()) {
	        		NetworkInterface netIF;
	        		netIF = netIFs.nextElement();
        	
	        	    Enumeration <InetAddress> ipAddrs;
	        	    for ( ipAddrs = netIF.getInetAddresses(); ipAddrs.hasMoreElements(); ) {
	        	    	InetAddress ip = ipAddrs.nextElement();

	        	    	if ( ip.isLoopbackAddress() ) {
	        	    		continue;
	        	    	}
	                
	        	    	if (ip instanceof Inet4Address) {
	        	    		String ifName;
	                    	// The display name is matched, not getName; an interface whose display
	                    	// name is null is not counted.
	                    	ifName = netIF.getDisplayName();
	                    	
	                    	if (null != ifName) {
	                    		if (ifName.startsWith(NET_IF_NAME_WLAN) ||
	                    			ifName.startsWith(NET_IF_NAME_ETH) ||
	                    			ifName.startsWith(NET_IF_NAME_MLAN)) {
	                    			tmpTargetCount++;
	                    		}
	                    	}
	                    	
	        	    	} else if ((ip.isLinkLocalAddress() || ! (ip instanceof Inet6Address) )) {
	        	    		
	        	    	}        	    	
	        	    }
	        	}
	        }        
        } catch (Exception e) {
        	status = 255;
        	return(status);
        }
        
        targetCount[0] = tmpTargetCount;
        
        status = 0;
        return(status);
    }
    
    /**
     * ネットワークインターフェースの配列を生成する。
     *
     * @return ステータス情報
     * @param[in]  <b>networkIf</b> ネットワークインターフェースの配列
     * @param[in]  <b>networkIfCount</b> 要素数
     */
    public static int createNetworkInterfaceArray(NetworkInterface[] networkIf, int networkIfCount)
    {
    	// Stores the NetworkInterface object once per qualifying IPv4 address, with the same
    	// filter and order as getTargetSmartDeviceNetIfNum, so that count fills the array exactly
    	// and an interface with two addresses takes two slots. Returns 1 for a null array or zero
    	// count. Otherwise 255 is set first, so any exception, such as networkIfCount exceeding
    	// the array length, yields 255 with already written slots kept. A normal scan returns 0,
    	// and slots past the last match are not written.
    	int status = 1;
        
    	if (null == networkIf || 0 == networkIfCount) {
    		return(status);
    	}
    	
    	status = 255;
        
        try {
        	int netIfIndex = 0;
        	boolean isIfsuFin = false;
        	        	
	        Enumeration<NetworkInterface> netIFs;
	        netIFs = NetworkInterface.getNetworkInterfaces();
	        
	        if (null != netIFs) {
	        
	        	while (netIFs.hasMoreElements()) {
	        		NetworkInterface netIF;
	        		netIF = netIFs.nextElement();
        	
	        	    Enumeration <InetAddress> ipAddrs;
	        	    for ( ipAddrs = netIF.getInetAddresses(); ipAddrs.hasMoreElements(); ) {
	        	    	InetAddress ip = ipAddrs.nextElement();

	        	    	if ( ip.isLoopbackAddress() ) {
	        	    		continue;
	        	    	}
	                
	        	    	if (ip instanceof Inet4Address) {
	        	    		
	        	    		String ifName;
	                    	ifName = netIF.getDisplayName();
	                    	
	                    	// A null display name, or one without any of the three prefixes, moves
	                    	// on to the next address without using a slot.
	                    	if (null != ifName) {
                    		} else {
                    			continue;
                    		}
	                    		
	                    	if (ifName.startsWith(NET_IF_NAME_WLAN) ||
	                        		ifName.startsWith(NET_IF_NAME_ETH) ||
	                        		ifName.startsWith(NET_IF_NAME_MLAN)) {
	                    	} else {
	                    		continue;
	                    	}

	                    	networkIf[netIfIndex] = netIF;
	                    	// Pre-increment: with networkIfCount 3, the third match writes index
	                    	// 2, makes netIfIndex 3, and isIfsuFin then ends both loops.
	                    	if (++netIfIndex == networkIfCount) {
	                    		isIfsuFin = true;
	                    		break;
	                    	}
	                
	        	    	} else if ((ip.isLinkLocalAddress() || ! (ip instanceof Inet6Address) )) {
	        	    		
	        	    	}        	    	
	        	    }
	        	    
	        	    if (isIfsuFin) {
	        	    	break;
	        	    }
	        	    
	        	}
	        }   
	        status = 0;
        } catch (Exception e) {
        	return(status);
        }
        
        
        return(status);
    
    }
    
    /**
     * ネットワークインターフェースの名前を返す。
     *
     * @return ネットワークインターフェースの名前
     * @param[in]  <b>networkIf</b> ネットワークインターフェース
     */
    public static String getNetworkInterfaceName(NetworkInterface networkIf)
    {
    	// Returns the display name, the same string the selection methods filter on and
    	// getMyAddress compares against; null input or an exception from getDisplayName gives
    	// null.
    	String ifName = null;
    	if (null == networkIf) {
    		return(ifName);
    	}
    	
    	try {	
        	ifName = networkIf.getDisplayName();	
        } catch (Exception e) {
        }
    
    	return(ifName);
    }
    
    /**
     * ネットワークインターフェースに関連づけられたアドレス情報を返す。
     *
     * @return アドレス情報文字列
     * @param[in]  <b>interfaceName</b> ネットワークインターフェース名
     * @param[in]  <b>infoType</b> アドレス情報種別
     */
    public static String getMyAddress(String interfaceName, int infoType)
    {
    	// Finds the first non-loopback IPv4 address on an interface whose display name equals
    	// interfaceName exactly. It returns one detail chosen by infoType: 0 gives the address
    	// text, 1 its broadcast address, 2 its prefix length. The type constants are private, so
    	// callers pass these raw values. An unknown infoType, no matching interface, or an
    	// exception gives null.
    	String addrString = null;
    	if (null == interfaceName) {
    		return(addrString);
    	}
        
    	try {    	    	
	        Enumeration<NetworkInterface> netIFs;
	        netIFs = NetworkInterface.getNetworkInterfaces();
	        
	        if (null != netIFs) {
	        
	        	boolean doBreak = false;
	        	
	        	while (netIFs.hasMoreElements()) {
	        		NetworkInterface netIF;
	        		netIF = netIFs.nextElement();
        	
	        	    Enumeration <InetAddress> ipAddrs;
	        	    for ( ipAddrs = netIF.getInetAddresses(); ipAddrs.hasMoreElements(); ) {
	        	    	InetAddress ip = ipAddrs.nextElement();

	        	    	if ( ip.isLoopbackAddress() ) {
	        	    		continue;
	        	    	}
	                
	        	    	if (ip instanceof Inet4Address) {
	        	    		
	        	    		String ifName;
	                    	ifName = netIF.getDisplayName();
	                    	
	                    	if (null == ifName || !ifName.equals(interfaceName)) {
	                    		continue;
	                    	}

	            			String tmpAddrInet = "";
	                    	tmpAddrInet = ip.getHostAddress();
	                    	
	                    	switch (infoType) {
	                    	case NetIFInfo.NET_IF_ADDR_TYPE_IP_ADDRESS:
	                    		if (null == tmpAddrInet) {
	                    			// continue here moves to the next address of the same
	                    			// interface, since the switch sits inside the address loop.
	                    			continue;
	                    		}
	                        	addrString = tmpAddrInet;
	                        	doBreak = true;
	                        	break;
	                        	
	                    	case NetIFInfo.NET_IF_ADDR_TYPE_BROADCAST_ADDRESS:
	                    		if (null == tmpAddrInet) {
	                    			continue;
	                    		}
	                    		
	                    		List <InterfaceAddress> netIFAdders;	                    		
	                    		netIFAdders = netIF.getInterfaceAddresses();
	                    		if(null != netIFAdders) {
	                    			for ( InterfaceAddress  netIfAddrEntry : netIFAdders ) {
	                    				InetAddress tmpInet;
	                    				tmpInet = netIfAddrEntry.getAddress();
	                    				if (null != tmpInet) {
	                    					String tmpAddrIFAdder;
	                    					// toString()の先頭の'/'を除いてアドレス文字列を得る
	                    					tmpAddrIFAdder = tmpInet.toString().substring(1);
	                    					
	                    					// InetAddress.toString yields host name, slash and
	                    					// literal, so the text after the first character is
	                    					// compared with the host address found above. The
	                    					// broadcast is stripped of its slash the same way,
	                    					// giving for example 192.168.1.255. A match with no
	                    					// broadcast leaves addrString null, and the search
	                    					// goes on.
	                    					if (null != tmpAddrIFAdder && tmpAddrInet.equals(tmpAddrIFAdder)) {
	                    						if (null != netIfAddrEntry.getBroadcast()) {
	                    							addrString = netIfAddrEntry.getBroadcast().toString().substring(1);
	                    							doBreak = true;
	                    							break;
	                    						}
	                    					}
	                    				}
	                    			}
	                    		}
	                    		break;

	                    	case NetIFInfo.NET_IF_ADDR_TYPE_SUBNET_MASK:
	                    		if (null == tmpAddrInet) {
	                    			continue;
	                    		}
	                    		List <InterfaceAddress> netIFSubMask;	                    		
	                    		netIFSubMask = netIF.getInterfaceAddresses();
	                    		if(null != netIFSubMask) {
	                    			for ( InterfaceAddress  netIfAddrEntry : netIFSubMask ) {
	                    				InetAddress tmpInet;
	                    				tmpInet = netIfAddrEntry.getAddress();
	                    				if (null != tmpInet) {
	                    					String tmpAddrIFAdder;
	                    					// toString()の先頭の'/'を除いてアドレス文字列を得る
	                    					tmpAddrIFAdder = tmpInet.toString().substring(1);
	                    					
	                    					if (null != tmpAddrIFAdder && tmpAddrInet.equals(tmpAddrIFAdder)) {
	                    						// サブネットマスクはプレフィックス長で返す
	                    						addrString = String.valueOf(netIfAddrEntry.getNetworkPrefixLength());
	                    						doBreak = true;
	                    						break;
	                    					}
	                    				}
	                    			}
	                    		}
	                    		break;
	                    	default:
	                    		break;
	                    	}
	                    	
	        	    	} else if ((ip.isLinkLocalAddress() || ! (ip instanceof Inet6Address) )) {
	        	    		
	        	    	}
	        	    	
	        	    	// The break statements inside the switch only leave the switch or the
	        	    	// entry loop, so doBreak carries a success out of the address loop here
	        	    	// and out of the interface loop below; the first match wins.
	        	    	if (doBreak) {
	        	    		break;
	        	    	}
	        	    }
	        	    
	        	    if (doBreak) {
	        	    	break;
	        	    }
	        	}
	        }
    	} catch (Exception e) {
    		outputLogInfo( e );
    		
    		// Any exception yields null, after it is logged.
    		addrString = null;
    	}
    
    	return(addrString);
    }
}
