/*
 * Exercises the value classes through their public calls only: device type from model and serial,
 * stream data kinds and sizes, the OSD and OEM holders in PSystem, and the signal type, codec and
 * resolution holders.
 */
package com.syvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.audio.AudioCodec;
import com.common.audio.AudioSignalType;
import com.common.video.VideoResulution;
import com.common.video.VideoSignalType;
import com.syvalin.device.PDeviceType;
import com.syvalin.device.PRemoteDevice;
import com.syvalin.device.PStreamData;
import com.syvalin.system.PSystem;

import org.junit.Test;

/** The value classes' public calls. */
public class ValueClassesTest {

    @Test
    public void deviceTypeIsFoundByModelThenRefinedBySerial() {
        // Serial X12 with the lower-case model gives XM3K, while Z12 and a one-letter serial give
        // NONE; an unknown model reads back as UNKOWN, spelled so.
        assertEquals(PDeviceType.XM3K, new PRemoteDevice("xx", "X12", "NTSC").getType());
        assertEquals(PDeviceType.NONE, new PRemoteDevice("XX", "Z12", "NTSC").getType());
        assertEquals("UNKOWN", new PRemoteDevice("no such model", "X12", "PAL").getModelName());
        assertEquals(PDeviceType.NONE, new PRemoteDevice("XX", "X", "PAL").getType());
    }

    @Test
    public void streamDataKindsAndSizes() {
        PRemoteDevice device = new PRemoteDevice("XX", "X1", "NTSC");
        PStreamData h264 = new PStreamData(device, PStreamData.H264, 352, 240);
        assertTrue(h264.isVideo());
        assertEquals(352, h264.getWidth());
        assertTrue(new PStreamData(device, PStreamData.AUDIO_G721, 0, 0).isAudio());
        assertTrue(new PStreamData(device, PStreamData.H264_PROGRESS, 352, 240).isVideo());
        // H26F ignores the 1 by 1 size given and reports 720 by 480; the unknown fourcc 12345 is
        // neither video nor audio and reads back as 0.
        PStreamData fixed = new PStreamData(device, PStreamData.H26F, 1, 1);
        assertEquals(720, fixed.getWidth());
        assertEquals(480, fixed.getHeight());
        assertEquals(PStreamData.H26F, fixed.getFourcc());
        assertTrue(fixed.isVideo());
        PStreamData unknown = new PStreamData(device, 12345, 10, 20);
        assertFalse(unknown.isVideo() || unknown.isAudio());
        assertEquals(0, unknown.getFourcc());
    }

    @Test
    public void systemFlagSetsAddRemoveAndRejectOutOfRange() {
        // OSD set ORs bits in and remove clears them: TIME|STATUS less TIME leaves STATUS, then
        // adding DATE|CAM_NAME and removing CAM_NAME leaves STATUS|DATE.
        PSystem.FUNC.OSD.set(PSystem.FUNC.OSD.TIME | PSystem.FUNC.OSD.STATUS);
        PSystem.FUNC.OSD.remove(PSystem.FUNC.OSD.TIME);
        assertEquals(PSystem.FUNC.OSD.STATUS, PSystem.FUNC.OSD.get());
        PSystem.FUNC.OSD.set(PSystem.FUNC.OSD.DATE | PSystem.FUNC.OSD.CAM_NAME);
        PSystem.FUNC.OSD.remove(PSystem.FUNC.OSD.CAM_NAME);
        assertEquals(PSystem.FUNC.OSD.STATUS | PSystem.FUNC.OSD.DATE, PSystem.FUNC.OSD.get());
        PSystem.OEM.set(PSystem.OEM.LOREX);
        // MAX is refused, so the earlier OEM value stays.
        PSystem.OEM.set(PSystem.OEM.MAX);
        assertEquals(PSystem.OEM.LOREX, PSystem.OEM.get());
    }

    @Test
    public void signalTypeCodecAndResolutionHolders() {
        VideoSignalType video = new VideoSignalType("pal");
        // Out-of-range numbers are refused: 99 keeps PAL, and 42 gives NONE; names match without
        // regard to case, and the unknown "MP3" gives NONE or keeps PCM.
        video.set(99);
        assertEquals(VideoSignalType.PAL, video.get());
        assertEquals(AudioSignalType.TUNER, new AudioSignalType("Tuner").get());
        assertEquals(AudioCodec.NONE, new AudioCodec(42).get());
        assertEquals(AudioCodec.G722, new AudioCodec(AudioCodec.G722).get());
        assertEquals(AudioCodec.ADPCM, new AudioCodec("adpcm").get());
        assertEquals(AudioCodec.G722, new AudioCodec("G722").get());
        AudioCodec codec = new AudioCodec("MP3");
        assertEquals(AudioCodec.NONE, codec.get());
        codec.set("pcm");
        codec.set("MP3");
        assertEquals(AudioCodec.PCM, codec.get());
        VideoResulution resolution = new VideoResulution();
        assertEquals(-1, resolution.getWidth());
        // Image width 704 and start X 8 come from the fourth and sixth arguments, and width reads
        // -1 until set is called.
        resolution.set(1, 720, 480, 704, 480, 8, 0);
        assertEquals(704, resolution.getImageWidth());
        assertEquals(8, resolution.getStartX());
    }
}
