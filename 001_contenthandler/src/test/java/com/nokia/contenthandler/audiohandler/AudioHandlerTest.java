/*
 * Checks the audio handler end to end through the favourite links. A WAV file is built and served
 * over local HTTP, then opened by Execute and Proceed. The test then checks that the AudioHandler
 * that starts shows its player form and writes the file's samples to the speaker file, and that
 * Back ends it. A second link answers GET with an error, so the handler shows an alert and writes
 * nothing.
 */
package com.nokia.contenthandler.audiohandler;

import static javax.microedition.lcdui.Emulator.fire;
import static javax.microedition.lcdui.Emulator.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Emulator;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.contenthandler.texthandler.OpenLinkTest;

public class AudioHandlerTest {

    /** Where the speaker's stand-in (stubs/asound.conf) writes what is played. */
    static final File SPEAKER = new File("target/speaker.raw");

    /**
     * Holds 4000 bytes of 16-bit mono samples: 2000 samples, a quarter second at 8000 Hz.
     */
    static final byte[] PCM = new byte[4000];

    static String base;

    @BeforeClass
    public static void serve() throws Exception {
        for (int i = 0; i < PCM.length; i++) {
            // Values run from 1 to 251, so no byte is zero. For example i=0 gives 1 and i=36 gives
            // 252 % 251 + 1 = 2.
            PCM[i] = (byte) (i * 7 % 251 + 1);
        }
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(wav);
        out.writeBytes("RIFF");
        // WAV fields are little-endian while DataOutputStream writes big-endian, hence
        // reverseBytes. The RIFF size 36 + 4000 = 4036 counts "WAVE" (4), the fmt chunk (24) and
        // the data header (8) before the samples.
        out.writeInt(Integer.reverseBytes(36 + PCM.length));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(8000));
        // The byte rate is 8000 samples/s × 1 channel × 2 bytes = 16000, and the block align below
        // is 2.
        out.writeInt(Integer.reverseBytes(16000));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(PCM.length));
        out.write(PCM);
        Map<String, byte[]> bodies = new HashMap<String, byte[]>();
        bodies.put("/sound.wav", wav.toByteArray());
        // The serve method answers GET on /gone paths with 500 but still answers HEAD with 200 and
        // audio/x-wav. The type lookup therefore picks the audio handler, and only the fetch
        // fails.
        bodies.put("/gone.wav", wav.toByteArray());
        base = Emulator.serve(bodies);
    }

    @Before
    public void quiet() {
        // The file is cleared before each test, so the length wait and the exists check see only
        // this test's playback.
        SPEAKER.delete();
    }

    /** From the favourite links, Execute then Proceed on the link; returns the started handler. */
    static AudioHandler open(String url) throws Exception {
        // Waits for the TextHandler to exit and for the AudioHandler, started after it, to run.
        return Emulator.next(OpenLinkTest.open(url), AudioHandler.class);
    }

    @Test
    public void wavLinkPlaysInTheAudioPlayerAndBackEnds() throws Exception {
        AudioHandler player = open(base + "/sound.wav");
        Form form = (Form) shown(player, "Audio Player");
        assertEquals("Playing Audio File", form.getTicker().getString());
        // Polls for up to 100 × 50 ms = 5 s until the speaker file holds at least the 4000 sample
        // bytes.
        for (int i = 0; i < 100 && SPEAKER.length() < PCM.length; i++) {
            Thread.sleep(50);
        }
        // ISO-8859-1 maps each byte to exactly one char, so the contains check below finds the PCM
        // bytes as one unbroken run.
        String played = new String(Files.readAllBytes(SPEAKER.toPath()), "ISO-8859-1");
        assertTrue(played.contains(new String(PCM, "ISO-8859-1")));

        fire(form, "Back");
        assertTrue(Emulator.exited(player));
    }

    @Test
    public void wavThatIsNotThereShowsAnAlertAndPlaysNothing() throws Exception {
        String url = base + "/gone.wav";
        MIDlet player = open(url);
        shown(player, "Audio not available at " + url);
        // Gives any late playback half a second to write the file before asserting that none was
        // written.
        Thread.sleep(500);
        assertFalse(SPEAKER.exists());
    }
}
