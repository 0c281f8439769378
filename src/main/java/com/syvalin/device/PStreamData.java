/*
 * Classifies a stream by its fourcc code as VIDEO, AUDIO or NONE and records its frame size. The
 * constructor first lets parseFourcc set the type and, for some codes, a fixed size. It then fills
 * any size still at -1 from the caller's arguments. Values do not change after construction,
 * because the class has only getters.
 */
package com.syvalin.device;

public class PStreamData {
    public static final int AUDIO = 2;
    public static final int AUDIO_G721 = 4097;
    public static final int AUDIO_G722 = 4098;
    public static final int DATA = 3;
    public static final int DATA_Z_SENSER = 57345;
    public static final int H24C = 1211250243;
    public static final int H24H = 1211250248;
    public static final int H264 = 1211250228;
    public static final int H264_I_CROSS = 2;
    public static final int H264_I_EVENODD = 3;
    public static final int H264_PROGRESS = 1;
    public static final int H26F = 1211250246;
    public static final int MJPEG = 1244804678;
    public static final int MJPEG_I_CROSS = 514;
    public static final int MJPEG_I_EVENODD = 515;
    public static final int MJPEG_PROGRESS = 513;
    public static final int MP4C = 1295136323;
    public static final int MP4F = 1295136326;
    public static final int MP4H = 1295136328;
    public static final int MPEG4_I_CROSS = 258;
    public static final int MPEG4_I_EVENODD = 259;
    public static final int MPEG4_PROGRESS = 257;
    public static final int NONE = 0;
    public static final int VIDEO = 1;
    private int m_DataType;
    private int m_Fourcc = 0;
    /**
     * -1 means parseFourcc did not set a size, and the constructor then takes the caller's
     * value.
     */
    private int m_Height = -1;
    private int m_Width = -1;

    /**
     * Example: H26F with 1920x1080 ends as 720x480 video, H264 with 1920x1080 keeps 1920x1080, and
     * AUDIO_G721 keeps the given size and reports AUDIO.
     */
    public PStreamData(PRemoteDevice device, int fourcc, int width, int height) {
        this.m_DataType = NONE;
        parseFourcc(device, fourcc);
        if (this.m_Width == -1) {
            this.m_Width = width;
        }
        if (this.m_Height == -1) {
            this.m_Height = height;
        }
    }

    private void parseFourcc(PRemoteDevice device, int fourcc) {
        // Only the listed codes are recognised; H24C, H24H, MJPEG, MP4C, MP4F, MP4H and
        // DATA_Z_SENSER reach default and become NONE with fourcc 0.
        switch (fourcc) {
            case H264_PROGRESS:
            case H264_I_CROSS:
            case H264_I_EVENODD:
            case MPEG4_PROGRESS:
            case MPEG4_I_CROSS:
            case MPEG4_I_EVENODD:
            case MJPEG_PROGRESS:
            case MJPEG_I_CROSS:
            case MJPEG_I_EVENODD:
            case H264:
                this.m_Fourcc = fourcc;
                this.m_DataType = VIDEO;
                return;
            case AUDIO_G721:
            case AUDIO_G722:
                this.m_Fourcc = fourcc;
                this.m_DataType = AUDIO;
                return;
            case H26F:
                this.m_Fourcc = fourcc;
                this.m_DataType = VIDEO;
                // Setting the size here stops the constructor from applying the caller's width and
                // height.
                this.m_Width = 720;
                this.m_Height = 480;
                return;
            default:
                // An unrecognised input is stored as 0, not kept, so getFourcc returns either a
                // listed code or 0.
                this.m_Fourcc = 0;
                this.m_DataType = NONE;
                return;
        }
    }

    public int getDataType() {
        return this.m_DataType;
    }

    /**
     * isVideo and isAudio are both false for a NONE stream.
     */
    public boolean isVideo() {
        return this.m_DataType == VIDEO;
    }

    public boolean isAudio() {
        return this.m_DataType == AUDIO;
    }

    public int getWidth() {
        return this.m_Width;
    }

    public int getHeight() {
        return this.m_Height;
    }

    public int getFourcc() {
        return this.m_Fourcc;
    }
}
