/*
 * CommProtocol runs a framed exchange over a Channel. Terminal plays the far side in memory: it
 * answers each frame the host sends by queueing bytes that the host's recv then reads. send()
 * first sends a sync frame and takes the package and frame sizes from the reply, then splits the
 * data into numbered data frames, each of which waits for an ACK and is resent on a NAK. receive()
 * joins incoming data frames up to the one ending in ETX, acking or naking each. The tests check
 * the exact bytes sent and the error codes for repeated NAKs, bad order and oversize data.
 */
package comm.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import protocol.ProtocolException;
import transport.Channel;

@RunWith(RobolectricTestRunner.class)
public class CommProtocolTest {

    /** A terminal on the far side: answers sync and data frames, resends its frame on NAK. */
    static class Terminal implements Channel {
        /**
         * Bytes waiting for the host; recv drains them in order.
         */
        final ArrayDeque<Byte> toHost = new ArrayDeque<>();
        /**
         * Every frame the host sent, in order, kept for the asserts.
         */
        final List<byte[]> sent = new ArrayList<>();
        int naksToSend;      // data frames to refuse before accepting
        boolean corrupt;     // every frame it (re)sends carries a wrong LRC
        /**
         * The frame replayed when the host sends a NAK; the test sets it.
         */
        byte[] lastFrame;

        /**
         * Returns at most len bytes, and fewer, down to none, when fewer are queued.
         */
        public byte[] recv(int len) {
            byte[] out = new byte[Math.min(len, toHost.size())];
            for (int i = 0; i < out.length; i++) {
                out[i] = toHost.poll();
            }
            return out;
        }

        public void send(byte[] f) {
            sent.add(f);
            // Bytes 2-3 hold the package number and bytes 4-5 the frame number, big-endian.
            int pack = (f[2] & 0xFF) << 8 | (f[3] & 0xFF);
            int no = (f[4] & 0xFF) << 8 | (f[5] & 0xFF);
            // Package 1 is the sync frame. It is answered with an ACK and then the sizes frame,
            // whose bytes give 0x0400 = 1024 for the package and 4 for the frame.
            if (pack == 1) {
                queue(frame(0, 1, new byte[]{0x06}, true));
                queue(frame(1, 1, new byte[]{0, 0, 4, 0, 0, 0, 0, 4}, true)); // packSize 1024, frameSize 4
            } else if (pack >= 1000) {
                queue(frame(0, no, new byte[]{naksToSend-- > 0 ? (byte) 0x15 : 0x06}, true));
            } else if (f[8] == 0x15) {
                queue(lastFrame);
            }
        }

        void queue(byte[] f) {
            byte[] copy = f.clone();
            // Byte 2 is the high byte of the package number: nonzero for 1000 (0x03E8) but zero
            // for packages 0 and 1, so only data frames are damaged. XOR with 0x5A always changes
            // the LRC byte.
            if (corrupt && f[2] != 0) { // data frames only
                copy[copy.length - 2] ^= 0x5A;
            }
            for (byte b : copy) {
                toHost.add(b);
            }
        }

        public void reset() {
            toHost.clear();
        }

        public boolean isConnected() {
            return true;
        }
    }

    /**
     * Builds a frame in the layout the protocol expects: STX 0x02, then 0x01, the package and
     * frame numbers, the length in byte 7 (byte 6 stays 0) and the data from byte 8. The LRC is
     * the XOR of every byte before it, and the frame ends in ETX 0x03 for the last frame or ETB
     * 0x17 otherwise.
     */
    static byte[] frame(int pack, int no, byte[] data, boolean last) {
        byte[] f = new byte[data.length + 10];
        f[0] = 0x02;
        f[1] = 0x01;
        f[2] = (byte) (pack >> 8);
        f[3] = (byte) pack;
        f[4] = (byte) (no >> 8);
        f[5] = (byte) no;
        f[7] = (byte) data.length;
        System.arraycopy(data, 0, f, 8, data.length);
        for (int i = 0; i < f.length - 2; i++) {
            f[f.length - 2] ^= f[i];
        }
        f[f.length - 1] = last ? (byte) 0x03 : 0x17;
        return f;
    }

    @Test
    public void sendSyncsThenSplitsIntoFramesWithLrcAndEtx() throws Exception {
        Terminal t = new Terminal();
        new CommProtocol(t).send("0123456789".getBytes());

        // The sync frame is package 1, frame 1, no data, with LRC 03 = 02^01^01^01.
        assertEquals("02010001000100000303", HexUtil.toHex(t.sent.get(0)));
        // Ten bytes at a frame size of 4 make three data frames of 4 + 4 + 2 bytes, all in package
        // 1000, numbered from 1; only the last ends in ETX.
        assertEquals(4, t.sent.size());
        assertArrayEquals(frame(1000, 1, "0123".getBytes(), false), t.sent.get(1));
        assertArrayEquals(frame(1000, 2, "4567".getBytes(), false), t.sent.get(2));
        assertEquals("020103E8000300023839E803", HexUtil.toHex(t.sent.get(3)));
    }

    @Test
    public void nakedFrameIsResentAndThreeNaksFail() throws Exception {
        Terminal t = new Terminal();
        t.naksToSend = 1;
        new CommProtocol(t).send("ab".getBytes());
        assertEquals(3, t.sent.size()); // sync, refused frame, same frame again
        assertArrayEquals(t.sent.get(1), t.sent.get(2));

        Terminal refusing = new Terminal();
        // With three NAKs the frame goes out three times after the sync, then send gives up with
        // -102.
        refusing.naksToSend = 3;
        try {
            new CommProtocol(refusing).send("ab".getBytes());
            fail();
        } catch (ProtocolException e) {
            assertEquals(-102, e.getCode());
        }
        assertEquals(4, refusing.sent.size());
    }

    @Test
    public void tooLongPackageIsRefusedBeforeAnyDataFrame() throws Exception {
        Terminal t = new Terminal();
        try {
            // 1025 bytes is one past the 1024-byte package size from the sync reply, so -103 comes
            // before any data frame and only the sync was sent.
            new CommProtocol(t).send(new byte[1025]);
            fail();
        } catch (ProtocolException e) {
            assertEquals(-103, e.getCode());
        }
        assertEquals(1, t.sent.size());
    }

    @Test
    public void receiveJoinsFramesAndAcksEach() throws Exception {
        Terminal t = new Terminal();
        t.queue(frame(1000, 1, "ab".getBytes(), false));
        t.queue(frame(1000, 2, "c".getBytes(), true));

        assertEquals("abc", new String(new CommProtocol(t).receive()));
        // receive sends no sync; its first ACK is package 0, frame 1, data 06, LRC 05
        // (02^01^01^01^06), then ETX.
        assertEquals("0201000000010001060503", HexUtil.toHex(t.sent.get(0)));
        assertArrayEquals(frame(0, 2, new byte[]{0x06}, true), t.sent.get(1));
    }

    @Test
    public void aResentFrameIsAckedUnderItsOwnNumberAndAStaleOneEndsTheReceive() throws Exception {
        Terminal t = new Terminal();
        t.queue(frame(1000, 1, "ab".getBytes(), false));
        t.queue(frame(1000, 1, "ab".getBytes(), false)); // our ACK was missed
        t.queue(frame(1000, 2, "c".getBytes(), true));
        assertEquals("abc", new String(new CommProtocol(t).receive()));
        // The repeat of frame 1 adds no data a second time and is acked again under number 1.
        assertArrayEquals(frame(0, 1, new byte[]{0x06}, true), t.sent.get(1));

        Terminal stale = new Terminal();
        stale.queue(frame(1000, 1, "ab".getBytes(), false));
        // Frame 5 right after frame 1 is out of order and ends the receive with -102.
        stale.queue(frame(1000, 5, "zz".getBytes(), true));
        try {
            new CommProtocol(stale).receive();
            fail();
        } catch (ProtocolException e) {
            assertEquals(-102, e.getCode());
        }
    }

    @Test
    public void badLrcIsNakedAndResentFrameAccepted() throws Exception {
        Terminal t = new Terminal();
        t.lastFrame = frame(1000, 1, "ok".getBytes(), true);
        byte[] damaged = t.lastFrame.clone();
        // Changing a data byte breaks the LRC; the NAK makes Terminal replay the intact lastFrame,
        // which is then acked.
        damaged[8] = 'X';
        t.queue(damaged);

        assertEquals("ok", new String(new CommProtocol(t).receive()));
        assertEquals(0x15, t.sent.get(0)[8]);
        assertEquals(0x06, t.sent.get(1)[8]);
    }

    @Test
    public void lrcNeverRightEndsReceiveAfterThreeNaks() {
        Terminal t = new Terminal();
        // Every replay is damaged again, so receive sends three NAKs, acks nothing and stops with
        // -102.
        t.corrupt = true;
        t.lastFrame = frame(1000, 1, "ok".getBytes(), true);
        t.queue(t.lastFrame);
        try {
            new CommProtocol(t).receive();
            fail();
        } catch (ProtocolException e) {
            assertEquals(-102, e.getCode());
        }
        assertEquals(3, t.sent.size());
        for (byte[] f : t.sent) {
            assertEquals(Arrays.toString(f), 0x15, f[8]);
        }
    }
}
