/*
 * Resolves a remote device's static description from PDeviceType.g_List and holds its video signal
 * type. The constructor looks the device up by model name and, for a type other than NONE or MAX,
 * resolves it again by serial prefix. The getters then read whichever DEVICE record was chosen.
 * The video signal type is built from a string through VideoSignalType.
 */
package com.syvalin.device;

import com.common.audio.AudioSignalType;
import com.common.video.VideoSignalType;

public class PRemoteDevice {
    private PDeviceType.DEVICE m_Device = null;
    private VideoSignalType m_VideoSignalType;
    private AudioSignalType m_AudioSignalType;

    /**
     * The model name picks the entry. Only a type other than NONE or MAX is then refined by the
     * serial's first character. For example, "xx" matches g_List[1]; serial "X12" keeps type 256,
     * while "Z12" falls back to type 0.
     */
    public PRemoteDevice(String modelname, String serial, String videoSignalType) {
        m_Device = PDeviceType.g_List[0];
        m_Device = getDeviceByModelname(modelname);
        if ((m_Device.getType() != PDeviceType.NONE) && (m_Device.getType() != PDeviceType.MAX)) {
            // The serial result replaces the model match entirely, so model name, OSD and
            // description also come from the serial's entry. A one-character serial such as "X"
            // yields entry 0.
            m_Device = getDeviceBySerial(serial);
        }
        setVideoType(videoSignalType);
    }

    public void setVideoType(String type) {
        this.m_VideoSignalType = new VideoSignalType(type);
    }

    public VideoSignalType getVideoType() {
        return this.m_VideoSignalType;
    }

    public void setType(int type) {
    }

    public int getType() {
        return this.m_Device.getType();
    }

    public void setOSDRepresent(String osd) {
    }

    public String getOSDRepresent() {
        return this.m_Device.getOSDRepresent();
    }

    public void setModelName(String modelname) {
    }

    public String getModelName() {
        return this.m_Device.getModelname();
    }

    public void setSerial(char serial) {
    }

    public String getSerial() {
        return this.m_Device.getSerial();
    }

    public void setDescription(String string) {
    }

    public String getDescription() {
        return this.m_Device.getDescription();
    }

    private PDeviceType.DEVICE getDeviceBySerial(String serial) {
        PDeviceType.DEVICE ret = PDeviceType.g_List[0];
        // Serials of one character or fewer skip the scan and give entry 0. The assert trips only
        // for an empty serial when assertions are enabled. A null serial throws
        // NullPointerException here.
        if (serial.length() <= 1) {
            assert serial.length() > 0;
            return ret;
        }
        char serialHeader = serial.charAt(0);
        for (int i = 0; i < PDeviceType.g_List.length; i++) {
            // Only the first character is compared; entry 0's serial is a single space, so a
            // serial beginning with a space matches it.
            if (PDeviceType.g_List[i].getSerial().charAt(0) == serialHeader) {
                ret = PDeviceType.g_List[i];
                return ret;
            }
        }
        return ret;
    }

    private PDeviceType.DEVICE getDeviceByModelname(String modelname) {
        PDeviceType.DEVICE ret = PDeviceType.g_List[0];
        // An empty name returns entry 0; a null name throws NullPointerException here.
        if (modelname.length() <= 0) {
            assert modelname.length() > 0;
            return ret;
        }
        for (int i = 0; i < PDeviceType.g_List.length; i++) {
            // The match is exact but ignores case, so "xx" and "XX" both find the first "XX"
            // entry, index 1.
            if (PDeviceType.g_List[i].getModelname().compareToIgnoreCase(modelname) == 0) {
                ret = PDeviceType.g_List[i];
                return ret;
            }
        }
        return ret;
    }
}
