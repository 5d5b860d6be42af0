/*
 * Holds one printer's connection details as serializable string fields: name, model name, MAC and
 * IP address, port, display address, Wi-Fi SSID and password, and serial number. A static block
 * fills three lookup tables once per class load: connection-manager model names to SDK Model
 * values, SDK model strings back to connection-manager names, and port strings to SDK Port values.
 * getPrinterNameByModel, getModel and getPort all search one table the same way, returning the
 * value of the first key found as a substring of the input. They return null for null input or
 * when no key matches.
 */
package com.obvovan.ptouch.cablelabel.printersetting;

import com.obvovan.pns.connectionmanager.constant.ConnectionManagerConstants;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;
import com.obvovan.ptouch.sdk.PrinterInfo.Port;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The EsPrinterConnectInfo class used to store connection information modelName macAddress serialNo
 */
public class EsPrinterConnectInfo implements Serializable{
	
	/**
	 * Static maps are not part of the serialized form; only the instance strings are written.
	 */
	private static final long serialVersionUID = 1L;
	
	/* key is printer model name, value is Model */
    private static Map<String, Model> modelMap = new HashMap<String, Model>();

    /* key is Port , value is Port constants*/
    private static Map<String, Port> portMap;

    /* key is model comes from Model Enum in SDK, value is model comes from connection manager */
    private static Map<String, String> printerNameMap;


    static {
    	modelMap.put(ConnectionManagerConstants.MODELNAME_PT_E550W, Model.PT_E550W);
    	modelMap.put(ConnectionManagerConstants.MODELNAME_PT_P750W, Model.PT_P750W);
    	modelMap.put(ConnectionManagerConstants.MODELNAME_PT_D800W, Model.PT_D800W);
    	modelMap.put(ConnectionManagerConstants.MODELNAME_PT_E850TKW, Model.PT_E850TKW);
    	modelMap.put(ConnectionManagerConstants.MODELNAME_PT_P900W, Model.PT_P900W);
    	modelMap.put(ConnectionManagerConstants.MODELNAME_PT_P950NW, Model.PT_P950NW);
    	modelMap.put(ConnectionManagerConstants.MODELNAME_PT_E800W, Model.PT_E800W);
    	
    	printerNameMap = new HashMap<String, String>();
    	printerNameMap.put(Model.PT_E550W.toString(), ConnectionManagerConstants.MODELNAME_PT_E550W);
    	printerNameMap.put(Model.PT_P750W.toString(), ConnectionManagerConstants.MODELNAME_PT_P750W);
    	printerNameMap.put(Model.PT_D800W.toString(), ConnectionManagerConstants.MODELNAME_PT_D800W);
    	printerNameMap.put(Model.PT_E850TKW.toString(), ConnectionManagerConstants.MODELNAME_PT_E850TKW);
    	printerNameMap.put(Model.PT_P900W.toString(), ConnectionManagerConstants.MODELNAME_PT_P900W);
    	printerNameMap.put(Model.PT_P950NW.toString(), ConnectionManagerConstants.MODELNAME_PT_P950NW);
    	printerNameMap.put(Model.PT_E800W.toString(), ConnectionManagerConstants.MODELNAME_PT_E800W);

    	portMap = new HashMap<String,Port>();
    	// "WIFI-DIRECT" contains both "WIFI" and "WIFI-DIRECT", but both give Port.NET, so
    	// iteration order does not change the result.
    	portMap.put("WIFI", Port.NET);
    	portMap.put("WIFI-DIRECT", Port.NET);
    }
    
    /**
     * Matches by substring, so an input like a longer model string containing a key still
     * resolves. If several keys occur in the input, the HashMap's iteration order decides which
     * one is returned.
     */
    public static String getPrinterNameByModel(String model) {
    	String printerName = null;
    	if ( model != null){
    		Set<String> modelSet = printerNameMap.keySet();
    		Iterator<String> it = modelSet.iterator();
    		while( it.hasNext() ){
    			String key = it.next();
    			if ( model.indexOf(key) > -1 ){
    				printerName = printerNameMap.get(key);
    				break;
    			}
    		}
    	}
    	return printerName;
    }
    
	/**
	 * This is an instance method, but it reads only the static modelMap, so its result does not
	 * depend on the object's fields.
	 */
	public Model getModel(String printerName){
		Model model = null;
		if ( printerName != null){
    		Set<String> modelSet = modelMap.keySet();
    		Iterator<String> it = modelSet.iterator();
    		while( it.hasNext()){
    			String key = it.next();
    			if ( printerName.indexOf(key) > -1){
    				model = modelMap.get(key);
    				break;
    			}
    		}
		}
		return model;
	}
	
	/**
	 * Returns null unless the input contains "WIFI" or "WIFI-DIRECT"; any such match gives
	 * Port.NET.
	 */
	public Port getPort(String port){
		Port portName = null;
		if ( port != null){
    		Set<String> portSet = portMap.keySet();
    		Iterator<String> it = portSet.iterator();
    		while( it.hasNext()){
    			String key = it.next();
    			if ( port.indexOf(key) > -1 ){
    				portName = portMap.get(key);
    				break;
    			}
    		}
		}
		return portName;
	}
	
	/**
	 * Every field starts as an empty string, so getters return "" rather than null unless a setter
	 * is passed null.
	 */
	private String password = "";
	private String ssid = "";
	private String serialNo = "";
	private String ipAddress = "";
	private String port = "";
	private String modelName = "";
	private String macAddress = "";
	private String printerName = "";
	private String displayAddress = "";


	/**
	 * Sets the password, SSID and serial number back to empty strings, the same values as their
	 * initializers.
	 */
	public EsPrinterConnectInfo(){
		password = "";
		ssid = "";
		serialNo = "";
	}
	/**
	 * Get Wi-Fi password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Set Wi-Fi password
	 * @param mPassword
	 */
	public void setPassword(String mPassword) {
		this.password = mPassword;
	}

	/**
	 * Get printer serial no
	 */
	public String getSerialNo() {
		return serialNo;
	}

	/**
	 * Set printer serial no
	 * @param serialNo
	 */
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	/**
	 * Get printer ssid
	 */
	public String getSsid() {
		return ssid;
	}

	/**
	 * Set printer ssid
	 * @param mSsid
	 */
	public void setSsid(String mSsid) {
		this.ssid = mSsid;
	}

	public void setPrinterName(String data) {
		this.printerName = data;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setModelName(String data) {
		this.modelName = data;
	}

	public String getModelName() {
		return modelName;
	}

	public void setMacAddress(String data) {
		this.macAddress = data;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setPort(String data) {
		this.port = data;
	}

	public String getPort() {
		return port;
	}

	public void setIpAddress(String data) {
		this.ipAddress = data;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setDisAddress(String data) {
		this.displayAddress = data;
	}

	public String getDisAddress() {
		return displayAddress;
	}

}
