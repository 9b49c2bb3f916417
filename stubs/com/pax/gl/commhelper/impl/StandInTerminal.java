/*
 * Every whole request is approved at once with rspCode 00 and an incremented traceNo, whatever its
 * task, whereas a real payment terminal waits on the card and can decline. The only refusal here
 * is a request whose JSON cannot be read, which is answered with rspCode 30.
 */
package com.pax.gl.commhelper.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the PAX payment terminal at the far end of the link. It speaks the slave side of
 * comm.frame.CommProtocol's frames (STX, type, packNo, frameNo, length, data, LRC, ETX): answers
 * a sync with ACK and its pack/frame sizes, ACKs good data frames and NAKs bad ones, and answers
 * each whole request {"task":..,"data":..} with an approval carrying the task, a trace number
 * and the request's data, sent in frames it resends on NAK.
 */
final class StandInTerminal extends Thread {

    static final int PACK_SIZE = 4096;
    static final int FRAME_SIZE = 64;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;

    private final BlockingQueue<Byte> fromHost = new LinkedBlockingQueue<>();
    private final BlockingQueue<Byte> toHost;
    private int traceNo;

    StandInTerminal(BlockingQueue<Byte> toHost) {
        super("pax-stand-in-terminal");
        setDaemon(true);
        this.toHost = toHost;
    }

    void receive(byte[] data) {
        for (byte b : data) {
            fromHost.add(b);
        }
    }

    @Override
    public void run() {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        int expected = 1;
        try {
            while (true) {
                byte[] f = readFrame();
                int pack = u16(f, 2);
                int no = u16(f, 4);
                if (!intact(f)) {
                    write(frame(0, no, new byte[]{NAK}, true));
                } else if (pack == 1) { // sync
                    request.reset();
                    expected = 1;
                    write(frame(0, 1, new byte[]{ACK}, true));
                    write(frame(1, 1, new byte[]{0, 0, PACK_SIZE >> 8, 0, 0, 0, 0, FRAME_SIZE}, true));
                } else if (pack >= 1000 && no == expected) {
                    request.write(f, 8, f.length - 10);
                    expected++;
                    write(frame(0, no, new byte[]{ACK}, true));
                    if (f[f.length - 1] == 0x03) {
                        reply(pack, answer(new String(request.toByteArray(), StandardCharsets.UTF_8)));
                        request.reset();
                        expected = 1;
                    }
                } else if (pack >= 1000 && no == expected - 1) { // our ACK was lost: ACK again
                    write(frame(0, no, new byte[]{ACK}, true));
                }
            }
        } catch (InterruptedException e) {
            // disconnected
        }
    }

    private byte[] answer(String json) {
        JSONObject rsp = new JSONObject(true);
        try {
            JSONObject req = JSON.parseObject(json);
            rsp.put("task", req.getString("task"));
            rsp.put("rspCode", "00");
            rsp.put("rspMsg", "APPROVED");
            rsp.put("traceNo", ++traceNo);
            rsp.put("data", req.get("data"));
        } catch (RuntimeException e) {
            rsp.put("rspCode", "30");
            rsp.put("rspMsg", "FORMAT ERROR");
        }
        return rsp.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private void reply(int pack, byte[] data) throws InterruptedException {
        int frameNo = 0;
        for (int start = 0; start < data.length; start += FRAME_SIZE) {
            frameNo++;
            boolean last = start + FRAME_SIZE >= data.length;
            byte[] f = frame(pack, frameNo, Arrays.copyOfRange(data, start, Math.min(data.length, start + FRAME_SIZE)), last);
            int tries = 0;
            byte[] confirm;
            do {
                write(f);
                confirm = readFrame();
            } while (!(intact(confirm) && u16(confirm, 2) == 0 && confirm[8] == ACK) && ++tries < 3);
            if (tries == 3) {
                return;
            }
        }
    }

    private byte[] readFrame() throws InterruptedException {
        byte[] header = take(8);
        byte[] rest = take(u16(header, 6) + 2);
        byte[] f = Arrays.copyOf(header, 8 + rest.length);
        System.arraycopy(rest, 0, f, 8, rest.length);
        return f;
    }

    private byte[] take(int n) throws InterruptedException {
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = fromHost.take();
        }
        return out;
    }

    private void write(byte[] f) {
        for (byte b : f) {
            toHost.add(b);
        }
    }

    private static boolean intact(byte[] f) {
        return f[0] == 0x02 && f[1] == 0x01 && lrc(f, f.length - 2) == f[f.length - 2];
    }

    private static int u16(byte[] f, int at) {
        return (f[at] & 0xFF) << 8 | (f[at + 1] & 0xFF);
    }

    private static byte lrc(byte[] f, int len) {
        byte r = 0;
        for (int i = 0; i < len; i++) {
            r ^= f[i];
        }
        return r;
    }

    private static byte[] frame(int pack, int no, byte[] data, boolean last) {
        byte[] f = new byte[data.length + 10];
        f[0] = 0x02;
        f[1] = 0x01;
        f[2] = (byte) (pack >> 8);
        f[3] = (byte) pack;
        f[4] = (byte) (no >> 8);
        f[5] = (byte) no;
        f[6] = (byte) (data.length >> 8);
        f[7] = (byte) data.length;
        System.arraycopy(data, 0, f, 8, data.length);
        f[f.length - 2] = lrc(f, f.length - 2);
        f[f.length - 1] = last ? (byte) 0x03 : (byte) 0x17;
        return f;
    }
}
