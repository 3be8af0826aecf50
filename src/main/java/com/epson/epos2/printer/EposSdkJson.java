/*
 * Copies a chosen set of nested values out of a printer JSON string into a new JSON string that
 * keeps the same nesting and drops everything else. Each public entry point supplies a table of
 * key paths to createSdkJson, which parses the input, reads a string leaf for each path, and
 * rebuilds the tree through appendSdkJson. Failures go to a logging method found by reflection
 * when the class loads; if that lookup fails, nothing is logged.
 */
package com.epson.epos2.printer;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class EposSdkJson {
    /**
     * Both fields are set once by the static initializer and read only by outputLogInfo; they stay
     * null if the lookup fails.
     */
    private static Class<?> mClassOutputLog = null;
    private static Method mOutputLogInfoMethod = null;

    static {
        try {
            // A missing logging class must not stop this class from loading, so the link error is
            // swallowed and conversion still works without logging.
            initializeOuputLogFunctions();
        } catch (NoClassDefFoundError e) {}
    }

    /**
     * Null input gives an empty string, not "{}".
     */
    public static String jsonToSdkJson(String printerJsonStr) {
        if (printerJsonStr == null) {
            outputLogInfo();
            return "";
        }

        // In each row, every entry but the last names a nested object and the last names the leaf,
        // which is read as a string. One-entry rows such as FormatName are read at the top level.
        String[][] keyList = {
            // printer information
            {"PrinterSpec", "Product", "SerialNo"},
            {"PrinterSpec", "Spec", "Language"},
            {"PrinterSpec", "Spec", "PaperWidth"},
            {"PrinterSpec", "Spec", "HeadDpi"},
            // settings
            {"Setting", "AutoCut", "CutAfterPaperset"},
            {"Setting", "Buzzer", "Select"},
            {"Setting", "Command", "AutoCR"},
            {"Setting", "Interface", "USB", "NetworkTethering"},
            {"Setting", "Interface", "USB2LAN", "Active"},
            {"Setting", "Print", "Density"},
            {"Setting", "Print", "Speed"},
            {"Setting", "Print", "ColumnEmulation"},
            {"Setting", "Print", "RollPaperWidth"},
            {"Setting", "Print", "PaperWidthWithGuide"},
            {"Setting", "Print", "NearEndSetting"},
            {"Setting", "WifiCfg", "Ssid"},
            {"Setting", "WifiCfg", "EncType_Select"},
            {"Setting", "WifiCfg", "WpaPsk", "Key"},
            {"Setting", "WifiCfg", "WlanChip", "ChipMode_Select"},
            {"Setting", "TcpIpCfg", "IpV4", "Acquiring_Select"},
            {"Setting", "TcpIpCfg", "IpV4", "Ip"},
            {"Setting", "TcpIpCfg", "IpV4", "Sm"},
            {"Setting", "TcpIpCfg", "IpV4", "Gw"},
            {"Setting", "TcpIpCfg", "IpV4", "IpAddlessPrint_Select"},
            // maintenance
            {"Maintenance", "ThermalHead", "NumberOfWarningDot"},
            {"Maintenance", "ThermalHead", "PositionOfWarningDot"},
            {"Maintenance", "ThermalHead", "NumberOfBrokenDot"},
            {"Maintenance", "ThermalHead", "PositionOfBrokenDot"},
            {"Maintenance", "Counter", "RollPaper_FeedLines"},
            {"Maintenance", "Counter", "RollPaper_CutterDrives"},
            // format
            {"FormatName"},
            {"Rev"}
        };

        return createSdkJson(keyList, printerJsonStr);
    }

    /**
     * Same as jsonToSdkJson with a shorter table: print settings and format fields only, with no
     * spec, network, Wi-Fi or maintenance paths.
     */
    public static String jsonToSdkJsonDeprecated(String printerJsonStr) {
        if (printerJsonStr == null) {
            outputLogInfo();
            return "";
        }

        String[][] keyList = {
            // settings
            {"Setting", "AutoCut", "CutAfterPaperset"},
            {"Setting", "Buzzer", "Select"},
            {"Setting", "Command", "AutoCR"},
            {"Setting", "Print", "Density"},
            {"Setting", "Print", "Speed"},
            {"Setting", "Print", "ColumnEmulation"},
            {"Setting", "Print", "RollPaperWidth"},
            {"Setting", "Print", "PaperWidthWithGuide"},
            {"Setting", "Print", "NearEndSetting"},
            // format
            {"FormatName"},
            {"Rev"}
        };

        return createSdkJson(keyList, printerJsonStr);
    }

    /**
     * Returns "" for null arguments, an empty table or unparsable input. A path whose objects or
     * leaf are absent is left out. For example, {"Setting":{"Print":{"Density":"3","Speed":"2"}}}
     * with the rows Setting/Print/Density and Rev gives {"Setting":{"Print":{"Density":"3"}}}. If
     * no row matches, the result is "{}".
     */
    public static String createSdkJson(String[][] keyList, String printerJsonStr) {
        int i;
        JSONObject sdkJson;

        if (keyList == null || printerJsonStr == null) {
            outputLogInfo();
            return "";
        }

        int nRowKeyList = keyList.length;
        if(nRowKeyList == 0) {
            outputLogInfo();
            return "";
        }
        String[] valueList = new String[nRowKeyList];

        for (i = 0; i < nRowKeyList; ++i) {
            int j;
            JSONObject printerJson = null;

            try {
                // The input is parsed again for each row because printerJson moves down the tree
                // as a path is walked.
                printerJson = new JSONObject(printerJsonStr);
            } catch (Exception e) {
                outputLogInfo(e);
                return "";
            }

            for (j = 0; j < keyList[i].length; ++j) {
                if (j == keyList[i].length - 1) {
                    try {
                        valueList[i] = printerJson.getString(keyList[i][j]);
                    } catch (Exception e) {
                        valueList[i] = null;
                    }
                } else {
                    try {
                        printerJson = printerJson.getJSONObject(keyList[i][j]);
                    } catch (Exception e) {
                        valueList[i] = null;
                        break;
                    }
                }
            }
        }

        try {
            sdkJson = new JSONObject();
        } catch (Exception e) {
            outputLogInfo(e);
            return "";
        }

        // Rows that share a prefix end up under one nested object.
        for (i = 0; i < valueList.length; ++i) {
            if (valueList[i] != null) {
                appendSdkJson(sdkJson, keyList[i], valueList[i]);
            }
        }

        return sdkJson.toString();
    }

    /**
     * Reuses existing objects along the path and creates missing ones, so repeated calls merge
     * into one tree. A key that already holds a non-object, or an empty path, throws; the
     * exception is logged and the value is dropped.
     */
    public static void appendSdkJson(JSONObject jsonObj, String[] keyList, String value) {
        int i;
        JSONObject targetJsonObj = jsonObj;

        if (jsonObj == null || keyList == null || value == null) {
            return;
        }

        try{
            if (1 != keyList.length) {
                for (i = 0; i<keyList.length-1; ++i) {
                    if (!targetJsonObj.has(keyList[i])) {
                        JSONObject objNode = new JSONObject();
                        targetJsonObj.put(keyList[i], objNode);
                    }

                    targetJsonObj = targetJsonObj.getJSONObject(keyList[i]);
                }
            }

            targetJsonObj.put(keyList[keyList.length - 1], value);
        } catch(Exception e){
            outputLogInfo(e);
        }
    }

    private static void initializeOuputLogFunctions() {
        try {
            mClassOutputLog = Class.forName("com.epson.epos2.OutputLog");
    
            mOutputLogInfoMethod = mClassOutputLog.getDeclaredMethod("outputLogInfo", long.class, Object[].class);
            mOutputLogInfoMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void outputLogInfo(Object...objects) {
        try {
            // With a null method, the exception is caught here, so logging fails silently.
            mOutputLogInfoMethod.invoke(mClassOutputLog, 0, objects);
        } catch (Exception e) {
            // do nothing
        }
    }
}
