/*
 * Holds one device's connection and capability settings: address, port, login, channel count,
 * connection type, custom mode and three groups of feature flags. The constructor gives every
 * field a default (port 7000, manual connection, custom mode 0) and creates one instance of each
 * flag group. setHost splits a host:port string into mHostname and mPort and keeps the whole
 * trimmed string in mHost.
 */
package com.branotro.MobileCMSLib;

import java.util.StringTokenizer;

public class Device
{
    public static final int CONNECTIONTYPE_MANUAL = 0;
    public static final int CONNECTIONTYPE_UPNP = 1;
    public static final int CONNECTIONTYPE_HOLE = 2;

    public int mDevid = -1;
    public int mRank;
    public String mCmsID;
    public String mName;
    public String mHost;
    public String mHostname;
    public int mPort;
    public String mUsername;
    public String mPassword;
    public String mDescription;
    public int mChannelCount;
    public String mSerial;
    public String mModel;

    public DevicePrivilege mPrivilege;
    public DeviceSupport mSupport;
    public DeviceUserNoti mUserNoti;
    
    /**
     * mLevelOfDeviceInformation starts at this level.
     */
    static final int CONFIG_DEVICE_INFO_LEVEL = 1;
    public int mLevelOfDeviceInformation = CONFIG_DEVICE_INFO_LEVEL;
    
    public int mAlarmInCount = 1;
    public int mAlarmOutCount = 1;
    public String mEasyConnection = "";
    public int mConnectionType;
    public boolean mVirtualDevice = false;
    public int mCustomMode;
    
    /**
     * Values for mCustomMode; the constructor picks 0.
     */
    static final int CUSTOM_MODE_SYVALIN = 0;
    static final int CUSTOM_MODE_KODICOM = 1;
    static final int CUSTOM_MODE_VELLEDEX = 2;
    static final int CUSTOM_MODE_TOSHIBA = 3;
    static final int CUSTOM_MODE_KTT = 4;
    static final int CUSTOM_MODE_DODWELL = 5;
    static final int CUSTOM_MODE_PINKERTON = 6;
    static final int CUSTOM_MODE_VELLEDEX_2 = 7;
    static final int CUSTOM_MODE_IKEGAMI = 8;
    static final int CUSTOM_MODE_LOREX = 9;
    static final int CUSTOM_MODE_CLOVER = 10;
    static final int CUSTOM_MODE_SPS = 11;
    static final int CUSTOM_MODE_BIGES = 12;
    static final int CUSTOM_MODE_SANYO = 13;
    static final int CUSTOM_MODE_DIGIMERGE = 14;
    static final int CUSTOM_MODE_KOAMBRA = 15;
    static final int CUSTOM_MODE_HDL = 16;
    static final int CUSTOM_MODE_SECOM_M6K = 17;
    static final int CUSTOM_MODE_JOONG_M6K = 18;
    static final int CUSTOM_MODE_GENIE = 19;
    static final int CUSTOM_MODE_DIGIMERGE_2 = 20;
    static final int CUSTOM_MODE_NSS = 21;
    static final int CUSTOM_MODE_CLINK = 22;
    static final int CUSTOM_MODE_HYPER = 23;
    static final int CUSTOM_MODE_DALS = 24;
    static final int CUSTOM_MODE_FUJIKO = 25;
    static final int CUSTOM_MODE_JSS = 26;
    static final int CUSTOM_MODE_DUHYUN = 27;
    static final int CUSTOM_MODE_INTERLUCK = 28;
    static final int CUSTOM_MODE_NO29 = 29;
    static final int CUSTOM_MODE_EMW4 = 30;
    static final int CUSTOM_MODE_SDH = 31;
    static final int CUSTOM_MODE_EMW8 = 32;
    
    /**
     * A non-static inner class, so each instance is tied to a Device; code outside Device creates
     * one with device.new DevicePrivilege(). Every flag starts true.
     */
    public class DevicePrivilege
    {
        public boolean fgMenu = true;
        public boolean fgPB = true;
        public boolean fgBackup = true;
        public boolean fgPTZ = true;
        public boolean fgRecordStop = true;
        public boolean fgAlarmStop = true;
        public boolean fgScheduleStop = true;
        public boolean fgSystem = true;
        public boolean fgPushNoti = true;
    }

    /**
     * Also an inner class; the two general flags start true and the four push-event flags start
     * false.
     */
    public class DeviceSupport
    {
        public boolean fgPushNoti = true;
        public boolean fgPeerSDK = true;
        
        public boolean fgPushEventMotion = false;
        public boolean fgPushEventVLoss = false;
        public boolean fgPushEventAlarmIn = false;
        public boolean fgPushEventSystem = false;
    }

    public class DeviceUserNoti
    {
        public boolean fgNewFeaturePushService = true;
        public boolean fgNewFeature_More = true;
    }
    
    public Device()
    {
        mDevid = -1;
        mRank = 0;
        mCmsID = "01234567890123456789012345678901234";
        mName = "";
        mHost = "";
        mHostname = "";
        // This port stays in place when setHost receives no usable port part.
        mPort = 7000;
        mUsername = "";
        mPassword = "";
        // Description, serial and model default to a single space, unlike the empty name and host
        // strings.
        mDescription = " ";
        mChannelCount = 0;
        mSerial = " ";
        mModel = " ";

        mPrivilege = new DevicePrivilege();
        mSupport = new DeviceSupport();
        mUserNoti = new DeviceUserNoti();

        mEasyConnection = "";
        mCustomMode = CUSTOM_MODE_SYVALIN;
        mConnectionType = CONNECTIONTYPE_MANUAL;
    }

    /**
     * A null host throws NullPointerException at trim. StringTokenizer skips empty tokens, so
     * "dvr:8000" gives mHostname "dvr" and mPort 8000. Both "dvr" and "dvr:" keep the old mPort,
     * and "dvr:abc" sets mPort 0. In "a:80:x" the x is ignored. ":80" makes mHostname "80" and
     * leaves the port alone. mHostname is not trimmed, so "dvr :80" stores "dvr " with its space.
     */
    public void setHost(String host)
    {
        host = host.trim();
        StringTokenizer st;
        st = new StringTokenizer(host, ":");
        String szPort;
        if(st.hasMoreTokens())
        {
            mHostname = st.nextToken();
            if(st.hasMoreTokens())
            {
                szPort = st.nextToken();
                if(szPort.length() == 0)
                {
                    return;
                }
                szPort = szPort.trim();
                try {
                    mPort = Integer.parseInt(szPort);
                }
                catch(Exception e)
                {
                    mPort = 0;
                }
            }
        }
        // mHost keeps the whole trimmed text, port included, for example "dvr:8000".
        mHost = host;
    }

    @Override
    public String toString()
    {
        // Converting a Device to a string yields only mName, so two devices with the same name
        // print alike.
        return mName;
    }

    /**
     * True only when mLevelOfDeviceInformation is below 1, for example 0; the default of 1 gives
     * false.
     */
    public boolean needToUpdateDBWithInfoCGI()
    {
        return (mLevelOfDeviceInformation < Device.CONFIG_DEVICE_INFO_LEVEL);
    }
}
