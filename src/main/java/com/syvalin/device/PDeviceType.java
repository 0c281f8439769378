/*
 * Defines integer device-type codes and a fixed table, g_List, of DEVICE records that pairs each
 * code with display, model, serial and description strings. PRemoteDevice searches this table by
 * model name and then by the first serial character. Entry order therefore decides which record a
 * lookup returns, and entry 0 is the fallback when nothing matches.
 */
package com.syvalin.device;

public class PDeviceType {
    public static final int I1K = 4096;
    public static final int J = 1;
    public static final int K = 2;
    public static final int M1K = 3;
    public static final int M6K = 1025;
    public static final int M7K = 1281;
    public static final int MAX = 65535;
    public static final int NONE = 0;
    public static final int X3K = 512;
    public static final int X4K = 768;
    public static final int X5K = 1537;
    public static final int X6K = 1793;
    public static final int X7K = 2049;
    public static final int XM3K = 256;
    public static final int X31K = 513;
    public static final int X51K = 1537;

    /**
     * Holds one table row; the constructor takes no video signal type, so m_VideoSignalType stays
     * null.
     */
    public static class DEVICE {
        public String m_Description;
        public String m_Modelname;
        public String m_Osd;
        public String m_Serial;
        public int m_Type;
        public String m_VideoSignalType;

        public DEVICE(int type, String osd, String modelname, String serial, String description) {
            m_Type = type;
            m_Osd = osd;
            m_Modelname = modelname;
            m_Serial = serial;
            m_Description = description;
        }

        public int getType() {
            return m_Type;
        }

        public String getOSDRepresent() {
            return m_Osd;
        }

        public String getModelname() {
            return m_Modelname;
        }

        public String getSerial() {
            return m_Serial;
        }

        public String getDescription() {
            return m_Description;
        }
    }

    /**
     * Index 0 must stay the NONE entry because both lookups in PRemoteDevice start from it as
     * their default. Later entries are scanned in order, and the first match wins.
     */
    public static DEVICE[] g_List = {new DEVICE(NONE, "UNKOWN", "UNKOWN", " ", "UNKOWN"), new DEVICE(XM3K, "X", "XX", "X", "DDDDDD"), new DEVICE(X3K, "Y", "XX", "X", "DDDDDD"), new DEVICE(X3K, "Y", "XX", "X", "DDDDDD"), new DEVICE(X3K, "Y", "XX", "X", "DDDDDD"), new DEVICE(X3K, "Y", "XX", "X", "DDDDDD"), new DEVICE(X3K, "Y", "XX", "X", "DDDDDD"), new DEVICE(MAX, "Y", "XX", "X", "DDDDDD")};
}
