/*
 * Reads an ID card through a native reader library loaded with JNA and returns its fields as a
 * string map. The constructor searches for a reader once and keeps its port. getInfo then sets the
 * library's output formats, opens that port, finds, selects and reads the card, decodes each GBK
 * byte field into a trimmed string, and adds the photo file as a base64 JPEG data URI.
 */
package com.syrirex.service;

import com.sun.jna.Function;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.win32.StdCallLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IDCard {

    public interface SynIDCardAPI extends StdCallLibrary {
        static File directory = new File("");// 参数为空
        /**
         * The library is looked up under dll in the working directory, which is the absolute path
         * of an empty File; on Linux, for example, mapLibraryName gives libSynIDCardAPI.so.
         */
        static String path = Platform.isWindows() ? directory.getAbsolutePath().replace("/", "\\") + "\\dll\\SynIDCardAPI.dll"
                : directory.getAbsolutePath() + "/dll/" + System.mapLibraryName("SynIDCardAPI");
        /**
         * Windows keeps the stdcall convention of StdCallLibrary, while other platforms override
         * it with the C calling convention.
         */
        SynIDCardAPI INSTANCE = Native.loadLibrary(path, SynIDCardAPI.class, Platform.isWindows() ? Collections.emptyMap()
                : Collections.singletonMap(Library.OPTION_CALLING_CONVENTION, Function.C_CONVENTION));
        int Syn_SetMaxRFByte(int iPort, char ucByte, int ucFlag);
        int Syn_GetCOMBaudEx(int iPort);
        int Syn_SetCOMBaud(int iPort, int iBaud, int iFlag);
        //打开端口
        int Syn_OpenPort(int iPort);
        //关闭端口
        int Syn_ClosePort(int iPort);

        //SAM模块复位
        int Syn_ResetSAM(int iPort, int iMode);

        //检查SAM是否已插入
        int Syn_GetSAMStatus(int iPort, int iSAM);

        //读取SAM模块的物理卡号(8字节)
        int Syn_GetSAMID(int iPort, char[] pucSAMID, int iSAM);

        //检查天线范围内是否有卡片
        int Syn_StartFindIDCard(int iPort, char[] pucIIN, int iIfOpen);

        //在Syn_StartFindIDCard()为OK的前提下，读取身份证的物理卡号
        int Syn_SelectIDCard(int iPort, char[] pucSN, int iIfOpen);

        //读取身份证用户信息
        int Syn_ReadMsg(int iPort, int iIfOpen, IDCardData ICData);

        //自动搜索读卡器
        int Syn_FindReader();

        int Syn_SetPhotoPath(int iPort, String ExtName);
        int Syn_SetPhotoType(int type);
        int Syn_SetPhotoName(int name);
        int Syn_SetSexType(int type);
        int Syn_SetNationType(int type);
        int Syn_SetBornType(int type);
        int Syn_SetUserLifeBType(int type);
        int Syn_SetUserLifeEType(int type,int khar);
    }

    /**
     * Decimal port number from Syn_FindReader; it stays null when no reader was found, and getInfo
     * then returns null at once.
     */
    String port;

    public IDCard() {
        // A result of 0 means no reader, above 1000 a USB port such as 1001, and anything else a
        // serial port.
        int nRet = SynIDCardAPI.INSTANCE.Syn_FindReader();
        String sMsg;
        if (nRet == 0) {
            sMsg = "没有找打读卡器";

        } else {
            if (nRet > 1000) {
                sMsg = String.format("读卡器连接在USB端口 %d", nRet);
            } else {
                try {
                    // Waits 200 ms before asking the serial port for its SAM baud rate.
                    Thread.sleep(200);
                } catch (InterruptedException exc) {
                    System.out.println("error");
                }
                int uiCurrBaud = SynIDCardAPI.INSTANCE.Syn_GetCOMBaudEx(nRet);
                sMsg = String.format("读卡器连接在串口 %d,当前SAM波特率为 %d", nRet, uiCurrBaud);
            }
            // Both USB and serial ports are kept the same way, so getInfo treats them alike.
            this.port = String.format("%d", nRet);

        }
        System.out.println(sMsg);
    }

    /**
     * The buffer is sized by available() and filled with one read; an IOException prints the trace
     * and returns null instead of a data URI.
     */
    public static String getImageStr(String imgFile) {
        InputStream inputStream = null;
        byte[] data = null;
        try {
            inputStream = new FileInputStream(imgFile);
            data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Base64.Encoder encoder = Base64.getEncoder();
        return  "data:image/jpeg;base64,"+encoder.encodeToString(data);
    }

    public Map<String,String> getInfo(){
        int iPort;
        int nRet;

        // These format settings are sent on every call, before the port check, so they also run
        // when no reader was found.
        SynIDCardAPI.INSTANCE.Syn_SetSexType(1);
        SynIDCardAPI.INSTANCE.Syn_SetNationType(1);
        SynIDCardAPI.INSTANCE.Syn_SetBornType(2);
        SynIDCardAPI.INSTANCE.Syn_SetUserLifeBType(3);
        SynIDCardAPI.INSTANCE.Syn_SetUserLifeEType(4,1);
        SynIDCardAPI.INSTANCE.Syn_SetPhotoType(1);

        if (this.port == null) {
            return null;
        }
        // The stored port was written with %d, so parsing it back cannot fail.
        iPort = Integer.parseInt(this.port);
        nRet = SynIDCardAPI.INSTANCE.Syn_OpenPort(iPort);
        // The library reports success as 0 here, unlike Syn_FindReader, where 0 means no reader.
        if (nRet == 0) {

            // Sets the maximum RF byte count to 80; any non-zero result skips the card read and
            // ends at the close below.
            nRet = SynIDCardAPI.INSTANCE.Syn_SetMaxRFByte(iPort, (char) 80, 0);
            if (nRet == 0) {
                char[] pucIIN = new char[8];
                char[] pucSN = new char[8];
                IDCardData idcardData = new IDCardData();
                nRet = SynIDCardAPI.INSTANCE.Syn_StartFindIDCard(iPort, pucIIN, 0);
                nRet = SynIDCardAPI.INSTANCE.Syn_SelectIDCard(iPort, pucSN, 0);
                // Only Syn_ReadMsg decides success; the find and select results are overwritten
                // without being checked.
                if (SynIDCardAPI.INSTANCE.Syn_ReadMsg(iPort, 0, idcardData) == 0) {
                    System.out.println("读取身份证信息成功!");
                    Map<String,String> msg = new HashMap<String,String>();
                    String strTemp = "";
                    try {
                        // Each field is raw GBK bytes; trim drops the padding around the text.
                        strTemp = new String(idcardData.Name, "GBK");
                        msg.put("name",strTemp.trim());
                        strTemp = new String(idcardData.Sex, "GBK");
                        msg.put("gender",strTemp.trim());
                        strTemp = new String(idcardData.Nation, "GBK");
                        msg.put("ethnicity",strTemp.trim());
                        strTemp = new String(idcardData.Born, "GBK");
                        msg.put("birth",strTemp.trim());
                        strTemp = new String(idcardData.Address, "GBK");
                        msg.put("address",strTemp.trim());
                        strTemp = new String(idcardData.IDCardNo, "GBK");
                        msg.put("id",strTemp.trim());
                        strTemp = new String(idcardData.GrantDept, "GBK");
                        msg.put("issuing",strTemp.trim());
                        strTemp = new String(idcardData.UserLifeBegin, "GBK");
                        msg.put("start-date",strTemp.trim());
                        strTemp = new String(idcardData.UserLifeEnd, "GBK");
                        msg.put("end-date",strTemp.trim());
                        strTemp = new String(idcardData.PhotoFileName, "GBK");
                        // The photo path comes from the card data; if the file cannot be read, the
                        // "pic" value is null.
                        msg.put("pic",getImageStr(strTemp.trim()));
                        // The port is closed here on success, and by the close below on every
                        // other path after it was opened.
                        SynIDCardAPI.INSTANCE.Syn_ClosePort(iPort);
                        return msg;
                    } catch (UnsupportedEncodingException une) {
                        une.printStackTrace();
                    }
                } else {
                    System.out.println("null");
                }
            }
        } else {
            System.out.println("打开端口错误");
        }

        SynIDCardAPI.INSTANCE.Syn_ClosePort(iPort);
        return null;
    }

}
