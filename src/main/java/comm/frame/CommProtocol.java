/*
 * Moves byte packages over a Channel as numbered, LRC-checked frames in a stop-and-wait exchange.
 * send splits a package into frames of at most frameSize bytes and waits for an ACK on each.
 * receive collects frames until one ends with etxEnd, acknowledging each and NAKing corrupt ones.
 * The sizes come from a sync handshake that sendPackData starts when they are unknown, and a
 * resync also runs when frame numbers disagree or the peer sends an out-of-step frame. packNo,
 * frameNo, packSize and frameSize are shared by every step, so the public send and receive are
 * synchronized on the instance.
 */
package comm.frame;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.pax.paxsemilinklibrary.api.ResponseCode;

import protocol.ProtocolException;
import transport.Channel;

/**
 * Frame based packet protocol over a {@link Channel}.
 */
public class CommProtocol {
    
    /**
     * Holds one received frame as recvFrame splits it. header is 8 bytes: stx, data type, then
     * packNo, frameNo and data length, each 2 bytes big-endian. data is the payload, and tail is
     * the LRC byte followed by the end byte.
     */
    private static class Frame {
        private byte[] data;
        private byte[] header;
        private byte[] tail;
    }

    /**
     * Passes one accepted frame out of recvDataFrame: payload is its data, and hasNext is true
     * when the frame ended with etxNext, which keeps recvPackData's loop going.
     */
    private static class RecvData {
        private boolean hasNext;
        private byte[] payload;
    }
    
    /**
     * Largest package send accepts, learned from the sync response; -1 means unknown, and
     * sendPackData syncs before sending while it is not positive.
     */
    int packSize = -1; // max package size
    /**
     * Largest data part of one outgoing frame, also taken from the sync response.
     */
    int frameSize = -1; // max frame size
    /**
     * Data frames carry a package number of 1000 or more, while numbers below 1000 mark control
     * frames: 0 for ACK/NAK confirms, 1 for the sync request and response, and 2 for the peer's
     * out-of-step frame. Each assignment in this class sets it to 1000.
     */
    int packNo = 1000; // current package number
    /**
     * Number of the frame being sent or expected, counting from 1 within a package; the package
     * loops set it to 0 and increment it before each frame.
     */
    int frameNo = 0; // current frame number
    private Channel channel; // comm transport channel
    // frame format:stx+dt+packNo+frameNo+frameLen+data+lrc+etx
    private byte dataType = 0x01; // type of data
    private byte stx = 0x02; // start of text
    /**
     * The end byte tells the receiver whether the package continues: etxNext makes recvDataFrame
     * set hasNext, and etxEnd ends the package.
     */
    private byte etxNext = 0x17; // end of text, more frames follow
    private byte etxEnd = 0x03; // end of text
    /**
     * ACK and NAK travel as the single data byte of a confirm frame.
     */
    private byte ackCode = 0x06; // correct response
    private byte nakCode = 0x15; // wrong response

    /**
     * Does no I/O; resetState leaves the sizes unknown, so the first send performs a sync.
     */
    public CommProtocol(Channel channel) {
        this.channel = channel;

        resetState();
    }

    /**
     *
     * receive confirm frame from slave
     *
     * @return byte ACK, NAK or 2 for an out step frame
     *
     */
    private byte receiveConfirm(int frameNo) throws ProtocolException {
        // Reads one frame and returns its ACK or NAK byte, or returns 2 when the peer sent an
        // out-of-step frame (package number 2) instead. A data frame, a confirm for a different
        // frame number, or any other control frame throws ERR_PROTO_RECV, and recvFrame's own
        // errors pass through. sendFrame passes its current frame number, and synWithSlave passes
        // 1 for the sync request.
        DebugLog.warn("CommProtocol", "recvConfirm confirm frame:" + frameNo);

        Frame frame = new Frame();
        recvFrame(frame);

        short peerPackNo = HexUtil.readShort(frame.header, 2);
        short peerFrameNo = HexUtil.readShort(frame.header, 4);
        DebugLog.debug("CommProtocol", "recvConfirm peerPackNo = " + peerPackNo + ",peerFrameNo:" + peerFrameNo);
        // A package number of 1000 or more is a data frame, not a confirm.
        if (peerPackNo >= 1000) {
            DebugLog.warn("CommProtocol", "recvConfirm  frame is not confirm frame, retry to recv confirm  frame ");
            throw new ProtocolException(ResponseCode.ERR_PROTO_RECV);
        }
        // default frame num  is 000
        if ((peerPackNo != 0 || frameNo != peerFrameNo)) {
            // export the out step frame
            if (peerPackNo == 2) {
                // The out-of-step frame is returned whatever its frame number, so the caller can
                // resync.
                return (byte) 2;
            } else {
                DebugLog.warn("CommProtocol", "recvConfirm frame number dose not match, peerPackNo:" + peerPackNo);
                // do sync
                DebugLog.warn("CommProtocol", "recvConfirm recv out step frame, do sync");

                throw new ProtocolException(ResponseCode.ERR_PROTO_RECV);
            }
        }

        // check respond code
        if (frame.data.length != 1 || (frame.data[0] != ackCode && frame.data[0] != nakCode)) {
            // A confirm must carry exactly one data byte, and that byte must be ACK or NAK.
            DebugLog.warn("CommProtocol", "recvConfirm frame data invalid, data is not 0x06 or 0x15");
            throw new ProtocolException(ResponseCode.ERR_PROTO_RECV);
        }

        return frame.data[0];
    }

    /**
     *
     * send a frame
     *
     * @return int 0 when acknowledged, 1 when the peer asked to sync
     *
     */
    private int sendFrame(byte[] data, boolean lastFrame) throws ProtocolException {
        // Builds one data frame from data using the current packNo and frameNo, and sends it up to
        // three times until confirmed. Returns 0 on ACK. Returns 1 after a successful resync
        // triggered by the peer's out-of-step frame, which tells sendPackData to restart the
        // package. A NAK or a confirm timeout (ERR_PROTO_NO_ENOUGH_DATA) uses up one transmission.
        // A sync failure or a cancel becomes ERR_PROTO_SEND, and other receive errors become
        // ERR_PROTO_RECV.
        if (!checkConnected()) {
            DebugLog.warn("CommProtocol", "sendFrame isConnect false");

            throw new ProtocolException(ResponseCode.ERR_PROTO_CONN);
        }

        DebugLog.debug("CommProtocol", "sendFrame try to send package " + this.packNo + " frame " + this.frameNo);
        // combine send data
        byte[] sendData = new byte[data.length + 10];
        // The frame is the payload plus 10 bytes; e.g. 3 data bytes give a 13-byte array, and
        // packNo 1000 is written as 03 E8 in bytes 2 and 3.
        sendData[0] = stx;
        sendData[1] = dataType;
        sendData[2] = (byte) (this.packNo >> 8);
        sendData[3] = (byte) this.packNo;
        sendData[4] = (byte) (this.frameNo >> 8);
        sendData[5] = (byte) this.frameNo;
        sendData[6] = (byte) (data.length >> 8);
        sendData[7] = (byte) data.length;
        System.arraycopy(data, 0, sendData, 8, data.length);
        // At this point the LRC slot still holds 0 and the end byte is unset, so the LRC covers
        // only the header and data. The receiver XORs those bytes plus this one and expects 0.
        sendData[sendData.length - 2] = calcLrc(sendData, 0, sendData.length - 2);// exclude etx and lrc
        if (lastFrame) {
            sendData[sendData.length - 1] = etxEnd;
        } else {
            sendData[sendData.length - 1] = etxNext;
        }
        DebugLog.debug("CommProtocol", "sendFrame current frame data: " + HexUtil.toHex(sendData));

        // send data and receive correct response
        int currentSendRetries = 0;
        // Each pass resends the same bytes; a NAK or a timeout falls through to the counter below.
        do {

            // log its re-sending or just sending
            if (currentSendRetries + 1 > 1)
            {
                DebugLog.debug("CommProtocol",
                        "sendFrame re-sending data... countdown:" + (currentSendRetries + 2));
            } else {
                DebugLog.debug("CommProtocol", "sendFrame sending data...");
            }
            // clear expire data
            try {

                // try to send the package
                channel.reset();
                channel.send(sendData);

                // waiting response
                DebugLog.debug("CommProtocol", "sendFrame waiting for resp ACK/NAK...");
                // The confirm must name this.frameNo; a confirm for any other frame throws and
                // ends the send with ERR_PROTO_RECV.
                byte confirmCode = receiveConfirm(this.frameNo);
                if (confirmCode == ackCode) {
                    DebugLog.debug("CommProtocol", "sendFrame has recved ACK, send package: " + this.packNo + ",frame: "
                            + this.frameNo + " success");
                    return 0;
                } else if (confirmCode == nakCode) {
                    DebugLog.debug("CommProtocol", "sendFrame recved NAK, resend frame:" + this.frameNo + ", continue...");
                } else if (confirmCode == 2) {
                    DebugLog.warn("CommProtocol", "sendFrame  receive out step frame, need sync:" + this.frameNo
                            + ", continue...");
                    // synWithSlave resets packNo and frameNo and may change frameSize, so this
                    // frame's bytes no longer fit. Returning 1 makes sendPackData rebuild the
                    // package from its first frame.
                    synWithSlave();
                    return 1;
                }
            } catch (ProtocolException e) {
                // Nothing, or too little, came back for the confirm, so another transmission
                // follows.
                if (e.getCode() == ResponseCode.ERR_PROTO_NO_ENOUGH_DATA) {
                    // nothing received in time, send again
                } else if (e.getCode() == ResponseCode.ERR_PROTO_SYNC) {
                    // This branch is also reached when synWithSlave above throws ERR_PROTO_SYNC,
                    // because that call runs inside this try.
                    throw new ProtocolException(ResponseCode.ERR_PROTO_SEND);
                } else if (e.getCode() == ResponseCode.ERR_PROTO_CANCEL) {
                    throw new ProtocolException(ResponseCode.ERR_PROTO_SEND);
                } else {
                    DebugLog.error("CommProtocol", "sendFrame EcrProtocolException: " + e.getLocalizedMessage());
                    DebugLog
                            .error("CommProtocol",
                                    "sendFrame recvMsg error (timeout(recv nothing,not enough data), data format error, lrc check error), try resend fram");
                    // Other failures, such as a mismatched confirm or a lost connection, end the
                    // send at once without another transmission.
                    throw new ProtocolException(ResponseCode.ERR_PROTO_RECV);
                }
            }
            currentSendRetries++;
        } while (currentSendRetries < 3); // send at most 3 times
        DebugLog.error("CommProtocol", "sendFrame retry recv frame fail");
        // All three transmissions ended in a NAK or a timeout.
        throw new ProtocolException(ResponseCode.ERR_PROTO_RECV);
    }

    /**
     *
     * reset out data
     *
     */
    private void resetState() {
        // Unknown sizes force a sync before the next send; 1000 is the first package number
        // outside the control range.
        this.packSize = -1;
        this.frameSize = -1;
        this.packNo = 1000;// 0~1000 protocol reserved
        this.frameNo = 0;
    }

    /**
     *
     * send response
     *
     */
    private void sendConfirmFrame(int frameNo, byte confirmCode) throws ProtocolException {
        // Sends an 11-byte confirm at once, without waiting for any reply. Package number 0 marks
        // it as control, the frame number echoes the frame being answered, and the single data
        // byte is ACK or NAK.
        if (!checkConnected()) {
            DebugLog.warn("CommProtocol", "sendConfirmFrame isConnect false");

            throw new ProtocolException(ResponseCode.ERR_PROTO_CONN);
        }

        DebugLog.info("CommProtocol", "sendConfirmFrame frameNo = " + frameNo + ", confirmCode = " + confirmCode);
        // send to slave
        byte[] sendData = new byte[11];
        sendData[0] = stx;
        sendData[1] = dataType;
        sendData[2] = 0;// default is 000
        sendData[3] = 0;
        sendData[4] = (byte) (frameNo >> 8);
        sendData[5] = (byte) frameNo;
        // data len 1B,data
        sendData[6] = 0;
        sendData[7] = 01;
        sendData[8] = confirmCode;
        // lrc
        sendData[9] = calcLrc(sendData, 0, 9);
        // etx
        sendData[10] = etxEnd;

        DebugLog.debug("CommProtocol", "sendConfirmFrame sendData = " + HexUtil.toHex(sendData));
        channel.send(sendData);

        DebugLog.warn("CommProtocol", "sendConfirmFrame finished");
    }

    /**
     *
     * recv data frame
     *
     */
    private void recvDataFrame(RecvData outData) throws ProtocolException {
        // Waits for the data frame numbered this.frameNo in package this.packNo, ACKs it, and
        // stores its payload and continuation flag in outData. Up to three frames are examined. A
        // control frame or a repeat of the previous frame uses one try, and so does a corrupt
        // frame, which is NAKed. A frame from the wrong package, or one too far off in number,
        // triggers a sync and then ERR_PROTO_RECV. Timeouts and other errors propagate.
        if (!checkConnected()) {
            DebugLog.warn("CommProtocol", "recvDataFram isConnect false");

            throw new ProtocolException(ResponseCode.ERR_PROTO_CONN);
        }

        DebugLog.info("CommProtocol", "recvDataFrame try to recv package: " + this.packNo + " frame: " + this.frameNo);
        int currentRetries = 0;

        do {
            // receive data
            Frame frame = new Frame();
            try {
                recvFrame(frame);
                short peerPackNo = HexUtil.readShort(frame.header, 2);
                short peerFrameNo = HexUtil.readShort(frame.header, 4);
                DebugLog.debug("CommProtocol", "recvDataFrame peerPackNo = " + peerPackNo);
                DebugLog.debug("CommProtocol", "recvDataFrame peerFrameNo = " + peerFrameNo);
                DebugLog.debug("CommProtocol", "recvDataFrame this.packNo = " + this.packNo);
                DebugLog.debug("CommProtocol", "recvDataFrame this.frameNo = " + this.frameNo);

                // check if it is sync frame
                if (peerPackNo == 2) {
                    // send sync frame
                    DebugLog.debug("CommProtocol", "recvDataFrame, received out step frame, request to sync...");
                    // synWithSlave sets frameNo to 1, so the next frame awaited is the first of a
                    // restarted package; the out-of-step frame itself falls into the control
                    // branch below and is dropped.
                    synWithSlave();
                }
                // received a control frame, continue to recv data frame
                if (peerPackNo < 1000) {
                    // A control frame, including a stray confirm, costs one of the three tries.
                    DebugLog.debug("CommProtocol",
                            "recvDataFrame, received control frame, discard, continue recv data frame");
                } else {
                    // check if it is out of sync
                    if ((peerPackNo != this.packNo)
                            || (peerPackNo == this.packNo && (peerFrameNo != this.frameNo) && (peerFrameNo != (this.frameNo - 1)))) {
                        // send sync frame
                        // let it send whole sync procedure by itself
                        DebugLog.debug("CommProtocol",
                                "recvDataFrame outof step, request do sync, then terminate recv");
                        // Only the expected number or the one before it is accepted. E.g. when
                        // expecting 3, frame 3 is taken and frame 2 is re-ACKed, while frame 5 or
                        // another package number leads here.
                        synWithSlave();
                        throw new ProtocolException(ResponseCode.ERR_PROTO_RECV);
                    }
                    // Here the number is either this.frameNo or the one before it; equality with
                    // this.frameNo means the new frame.
                    if (peerFrameNo != this.frameNo - 1) {
                        DebugLog.debug("CommProtocol", "recvDataFrame recv package: " + this.packNo + " frame: "
                                + this.frameNo + " success");

                        // send ACK
                        sendConfirmFrame(this.frameNo, this.ackCode);

                        // check if there is next frame
                        outData.payload = frame.data;
                        // recvFrame accepts only etxNext or etxEnd as the end byte, so one of
                        // these branches always sets hasNext.
                        if (frame.tail[1] == etxNext) {
                            DebugLog.warn("CommProtocol",
                                    "recvDataFrame has next frame, continue to recv next frame");
                            outData.hasNext = true;
                        } else if (frame.tail[1] == etxEnd) {
                            DebugLog.warn("CommProtocol", "recvDataFrame last frame");
                            outData.hasNext = false;
                        }
                        return;
                    } else {
                        DebugLog.debug("CommProtocol",
                                "recvDataFrame it is previous frame, discard, send ACK and continue to recv...");

                        // A repeat of the previous frame is re-ACKed under its own number so the
                        // sender can move on, and then the expected frame is awaited again.
                        sendConfirmFrame(peerFrameNo, this.ackCode);
                    }
                }
            } catch (ProtocolException e) {
                DebugLog.error("CommProtocol", "recvDataFrame, e:" + e);
                // A frame that failed the header or LRC check is NAKed with the expected number,
                // which is the number the sender's receiveConfirm requires, so the sender
                // transmits that frame again.
                if (e.getCode() == ResponseCode.ERR_PROTO_CHECKSUM || e.getCode() == ResponseCode.ERR_PROTO_DATA_FORMAT) {
                    // send NAK
                    DebugLog.error("CommProtocol", "recvDataFrame LRC error, send NAK, continue recv...");
                    sendConfirmFrame(this.frameNo, this.nakCode);
                } else {
                    DebugLog.error("CommProtocol", "recvDataFrame EcrProtocolException: " + e.getCode());
                    // Timeouts, a lost connection, a sync failure and the out-of-sync
                    // ERR_PROTO_RECV thrown above are not retried here.
                    throw e;
                }
            }
            currentRetries++;
        } while (currentRetries < 3);
        DebugLog.error("CommProtocol", "recvDataFrame retry recv frame fail");
        // Three frames were examined without accepting the expected one.
        throw new ProtocolException(ResponseCode.ERR_PROTO_RECV);
    }

    /**
     *
     * recv frame
     *
     */
    private void recvFrame(Frame frame) throws ProtocolException {
        // Reads one frame in three reads: the 8-byte header, then as many data bytes as the
        // header's length field gives, then the 2-byte tail. A null or short read throws
        // ERR_PROTO_NO_ENOUGH_DATA. A bad start byte, data type or end byte throws
        // ERR_PROTO_DATA_FORMAT, and a nonzero LRC total throws ERR_PROTO_CHECKSUM, both after
        // clearFlush. Package and frame numbers are left for the callers to check.
        if (!checkConnected()) {
            DebugLog.warn("CommProtocol", "recvFrame isConnect false");

            throw new ProtocolException(ResponseCode.ERR_PROTO_CONN);
        }

        DebugLog.warn("CommProtocol", "recvFrame");
        // recv head
        frame.header = channel.recv(8);
        int headLen = frame.header == null ? 0 : frame.header.length;
        DebugLog.debug("CommProtocol", "recvFrame head len = " + headLen);
        if (frame.header == null || headLen != 8) {
            DebugLog.error("CommProtocol", "recvFrame  receive head fail");

            throw new ProtocolException(ResponseCode.ERR_PROTO_NO_ENOUGH_DATA);
        }

        DebugLog.debug("CommProtocol", "recvFrame head = " + HexUtil.toHex(frame.header));

        if (frame.header[0] != stx || frame.header[1] != dataType) {
            DebugLog.error("CommProtocol", "recvFrame receive head fail, first byte is not stx");
            // The rest of a malformed frame may still be arriving; clearFlush waits and then drops
            // it, so the next read starts at a fresh frame.
            clearFlush();
            throw new ProtocolException(ResponseCode.ERR_PROTO_DATA_FORMAT);
        }
        // calc head lrc
        byte headLrc = calcLrc(frame.header, 0, 8);
        // get data len
        int dataLength = HexUtil.readShort(frame.header, 6) & 0xFFFF;
        // The 0xFFFF mask reads the length as unsigned, from 0 to 65535. Length bytes 01 00 give
        // 256, and 0 gives an empty payload, as in a sync request.
        DebugLog.debug("CommProtocol", "recvFrame head dataLen = " + dataLength);
        // recv data
        frame.data = channel.recv(dataLength);
        if (frame.data == null || frame.data.length != dataLength) {
            DebugLog.error("CommProtocol", "recvFrame receive data fail");
            if (frame.data != null) {
                DebugLog.info("CommProtocol", "just receive data len:" + frame.data.length);
            }
            throw new ProtocolException(ResponseCode.ERR_PROTO_NO_ENOUGH_DATA);
        }

        // The running XOR now covers the header and data; the received LRC byte is added once the
        // tail is read.
        DebugLog.debug("CommProtocol", "recvFrame recv data = " + HexUtil.toHex(frame.data));
        // calc data lrc and concat with head lrc
        headLrc = (byte) (headLrc ^ calcLrc(frame.data, 0, dataLength));
        // recv lrc and end tag
        frame.tail = channel.recv(2);
        if (frame.tail == null || frame.tail.length != 2) {
            DebugLog.error("CommProtocol", "recvFrame receive tail fail");

            throw new ProtocolException(ResponseCode.ERR_PROTO_NO_ENOUGH_DATA);
        }

        DebugLog.debug("CommProtocol", "recvFrame recv tail = " + HexUtil.toHex(frame.tail));
        // check tail
        if (frame.tail[1] != etxEnd && frame.tail[1] != etxNext) {
            DebugLog.error("CommProtocol", "recv tail[1] not MSG_ETX_END or MSG_ETX_NEXT");
            clearFlush();
            throw new ProtocolException(ResponseCode.ERR_PROTO_DATA_FORMAT);
        }
        // concat lrc
        headLrc = (byte) (headLrc ^ frame.tail[0]);
        // check lrc
        if (headLrc != 0) {
            // The header, data and received LRC XOR to nonzero. E.g. header 02 01 03 E8 00 01 00
            // 01 with data 41 needs LRC A9 to reach a zero total.
            DebugLog.error("CommProtocol", "recvFrame check lrc failed lrc = " + headLrc);
            clearFlush();
            throw new ProtocolException(ResponseCode.ERR_PROTO_CHECKSUM);
        }
        DebugLog.debug("CommProtocol", "recvFrame end ");
    }

    /**
     *
     * send data pack
     *
     */
    private void sendPackData(byte[] sendData) throws ProtocolException {
        // Sends one package as consecutive frames numbered from 1, each confirmed through
        // sendFrame before the next is built. It syncs first when the sizes are unknown, and it
        // rejects data longer than packSize with ERR_PROTO_PACKAGE_TOO_LONG before sending
        // anything. It restarts from the first frame whenever sendFrame reports a resync. Errors
        // from sendFrame or synWithSlave propagate, leaving any frames already confirmed
        // delivered.
        if (!checkConnected()) {
            DebugLog.warn("CommProtocol", "sendPack isConnect false");

            throw new ProtocolException(ResponseCode.ERR_PROTO_CONN);
        }
        DebugLog.info("CommProtocol", "begin sendPack" + "  this.packSize=" + packSize + ", this.packNo=" + packNo
                + ", this.frameSize=" + this.frameSize);
        // first get sync params, if sync fail throw excption
        if (packSize <= 0 || frameSize <= 0) {
            // A sync failure throws ERR_PROTO_SYNC from here, before the size check.
            synWithSlave();
        }

        DebugLog.info("CommProtocol", "begin sendPack" + "  sendData.length=" + sendData.length);

        // check pack size
        if (sendData.length > packSize) {
            throw new ProtocolException(ResponseCode.ERR_PROTO_PACKAGE_TOO_LONG);
        }
        // Numbering restarts for every package; the loop increments before building each frame, so
        // the first frame goes out as 1.
        this.frameNo = 0;
        // loop to send each frame
        DebugLog.debug("CommProtocol", "sendPack begin send data");

        int pointer = 0;
        boolean lastFrame = false;
        DebugLog.debug("CommProtocol", "sendPack this package include : "
                + ((sendData.length + this.frameSize - 1) / this.frameSize) + " frame");
        while (pointer < sendData.length) {
            this.frameNo++;
            byte[] sendBuff = null;

            // The strict < means the last frame takes whatever remains. 25 bytes at frameSize 10
            // give frames of 10, 10 and 5, and 20 bytes give 10 and 10 with no empty frame. Empty
            // data never enters the loop, so no frame is sent.
            if ((pointer + frameSize) < sendData.length) {
                sendBuff = new byte[frameSize];
                System.arraycopy(sendData, pointer, sendBuff, 0, frameSize);
                pointer += frameSize;

                lastFrame = false;
            } else {
                // last frame
                DebugLog.debug("CommProtocol", "sendPack last remain bytes = " + (sendData.length - pointer));
                sendBuff = new byte[sendData.length - pointer];
                System.arraycopy(sendData, pointer, sendBuff, 0, sendData.length - pointer);
                pointer = sendData.length;

                lastFrame = true;
            }
            int ret = sendFrame(sendBuff, lastFrame);
            DebugLog.info("CommProtocol", "sendFrame,ret=" + ret + ",frameNo:" + this.frameNo);
            if (ret == 0) {
                // A 0 for a middle frame just moves on to the next chunk.
                if (lastFrame) {
                    DebugLog.debug("CommProtocol", "sendPack send package: " + this.packNo + " success");
                    return;
                }
            } else if (ret == 1) {
                // frameSize may have changed in the sync, so the chunks are cut again from the
                // start of sendData.
                DebugLog.info("CommProtocol", "sendPack try resend whole package");
                // sendFrame try resend total package
                this.frameNo = 0;
                pointer = 0;
            }
        }
    }

    /**
     *
     * clear incoming bytes
     *
     */
    private void clearFlush() {
        // Does nothing when disconnected. The 500 ms pause blocks the calling thread, which holds
        // the instance lock whenever this is reached through send or receive.
        if (checkConnected()) {
            DebugLog.debug("CommProtocol", "clearFlush clearing incoming garbage bytes");

            // wait 500ms, then drop whatever has arrived
            SystemClock.sleep(500);
            // clear
            channel.reset();
        }
    }

    /**
     *
     * data sync
     *
     */
    private void synWithSlave() throws ProtocolException {
        // Runs the sync handshake up to three times. Each attempt sends the sync request, waits
        // for its confirm on frame 1, and on ACK reads the sync response that sets packSize and
        // frameSize. A NAK, an out-of-step reply or any ProtocolException just starts the next
        // attempt. When all three fail, the sizes become -1 and ERR_PROTO_SYNC is thrown; a lost
        // connection at entry throws ERR_PROTO_CONN instead.
        if (!checkConnected()) {
            DebugLog.warn("CommProtocol", "synWithSlave isConnect false");

            throw new ProtocolException(ResponseCode.ERR_PROTO_CONN);
        }

        int currentRecvTimes = 0;
        do {
            DebugLog.info("CommProtocol", "synWithSlave start sync");
            try {
                // send sync request
                sendSynFrame();
                // recv confirm
                byte respCode = receiveConfirm(1);
                // 1 is the frame number of the sync request sent just before.
                if (respCode == ackCode) {
                    DebugLog.debug("CommProtocol", "sendFrame has recved ACK, send package: " + this.packNo
                            + ", frame: " + this.frameNo + " sucess");

                    // receive sync response
                    recvSynResp();
                    return;
                } else if (respCode == nakCode) {
                    DebugLog.debug("CommProtocol", "sendFrame recved NAK " + this.frameNo);
                }
            } catch (ProtocolException e) {
                // Errors are only logged, and the loop tries again.
                DebugLog.error("CommProtocol", "synWithSlave, error:" + e.getCode());
            }
            currentRecvTimes++;
        } while (currentRecvTimes <= 2);
        DebugLog.warn("CommProtocol", "synWithSlave failed");
        // Non-positive sizes make the next sendPackData start a new sync.
        this.packSize = -1;
        this.frameSize = -1;
        throw new ProtocolException(ResponseCode.ERR_PROTO_SYNC);
    }

    /**
     *
     * send sync frame
     *
     */
    private void sendSynFrame() throws ProtocolException {
        // Sends the fixed 10-byte sync request (package 1, frame 1, no data) and resets the
        // counters at once, before any reply, so every later frame number counts from the sync.
        if (!checkConnected()) {
            DebugLog.warn("CommProtocol", "sendSynFrame isConnect false");

            throw new ProtocolException(ResponseCode.ERR_PROTO_CONN);
        }

        DebugLog.info("CommProtocol", "sendSynFrame start");
        // send to slave
        byte[] synData = new byte[10];// head+lrc+end
        synData[0] = stx;
        synData[1] = dataType;
        // fixed packNo = 0001, frameNo = 0001
        synData[2] = 0;
        synData[3] = 1;
        synData[4] = 0;
        synData[5] = 1;
        // data len 0, no data
        synData[6] = 0;
        synData[7] = 0;
        // lrc
        synData[8] = this.calcLrc(synData, 0, synData.length - 2);
        // end
        synData[9] = etxEnd;

        DebugLog.debug("CommProtocol", "sendSynFrame synData = " + HexUtil.toHex(synData));
        // clear expire data
        channel.reset();
        channel.send(synData);
        // reset pack frame
        this.packNo = 1000;
        // frameNo 1 is the value recvPackData tests to drop payloads gathered before a sync.
        this.frameNo = 1;
    }

    /**
     *
     * recv sync response
     *
     */
    private void recvSynResp() throws ProtocolException {
        // Reads the peer's sync answer: a frame with package number 1 whose 8 data bytes hold
        // packSize and then frameSize as big-endian ints. A wrong length, a wrong package number
        // or a non-positive size throws ERR_PROTO_SYNC before the fields are changed.
        DebugLog.info("CommProtocol", "recvSynResp try to recv sync response");
        // recv data
        Frame frame = new Frame();
        recvFrame(frame);

        if (frame.data.length != 8) {
            DebugLog.error("CommProtocol", "recvSynResp sync resp's data must be 8 bytes");

            throw new ProtocolException(ResponseCode.ERR_PROTO_SYNC);
        }

        short peerPackNo = HexUtil.readShort(frame.header, 2);
        short peerFrameNo = HexUtil.readShort(frame.header, 4);
        DebugLog.debug("CommProtocol", "recvSynResp peerPackNo = " + peerPackNo);
        DebugLog.debug("CommProtocol", "recvSynResp peerFrameNo = " + peerFrameNo);

        // check if it is sync frame
        if (peerPackNo != 1) {
            DebugLog.error("CommProtocol", "recvSynResp frame is not sync Frame");
            throw new ProtocolException(ResponseCode.ERR_PROTO_SYNC);
        }
        DebugLog.debug("CommProtocol", "recvSynResp recv sync resp success ");

        // E.g. data 00 00 04 00 00 00 01 00 gives packSize 1024 and frameSize 256.
        int peerPackSize = HexUtil.readInt(frame.data, 0);
        int peerFrameSize = HexUtil.readInt(frame.data, 4);
        if (peerPackSize <= 0 || peerFrameSize <= 0) {
            // A first byte of 0x80 or more reads as a negative int, so such a size is refused here
            // too.
            DebugLog.error("CommProtocol", "recvSynResp invalid packSize = " + peerPackSize + ", frameSize = "
                    + peerFrameSize);
            throw new ProtocolException(ResponseCode.ERR_PROTO_SYNC);
        }

        this.packSize = peerPackSize;
        this.frameSize = peerFrameSize;
        this.packNo = 1000;

        DebugLog.debug("CommProtocol", "recvSynResp packSize = " + packSize);
        DebugLog.debug("CommProtocol", "recvSynResp frameSize = " + frameSize);
    }

    /**
     *
     * receive a whole package, frame by frame
     *
     * @return byte[]
     *
     */
    private byte[] recvPackData() throws ProtocolException {
        // Collects one package: it numbers frames from 1, lets recvDataFrame accept and ACK each
        // one, and appends payloads until a frame ends with etxEnd. Any error from recvDataFrame
        // propagates, and the partial package is discarded.
        if (!checkConnected()) {
            DebugLog.warn("CommProtocol", "recvPack isConnect false");

            throw new ProtocolException(ResponseCode.ERR_PROTO_CONN);
        }

        DebugLog.info("CommProtocol", "recvPack begin to recv data");

        RecvData outData = new RecvData();
        // Starts true so that at least one frame is read.
        outData.hasNext = true;
        this.frameNo = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // loop recv
        while (outData.hasNext) {
            this.frameNo++;
            recvDataFrame(outData);
            if (this.frameNo == 1) {
                // a sync restarts the package at frame 1, so earlier payloads are dropped
                baos.reset();
            }
            try {
                baos.write(outData.payload);
            } catch (IOException e) {
                DebugLog.error("CommProtocol", "recvPack IOException" + "：" + e);
            }
        }
        if (this.packNo == 0) {
            // reset packno
            DebugLog.error("CommProtocol", "recvPack reset currentPageNum");
            this.packNo = 1000;
        }
        // The bytes come out as the appended payloads in frame order.
        byte[] recvData = baos.toByteArray();
        DebugLog.debug("CommProtocol", "recvPack ++++++++++++++++++Received Package++++++++++++++++++++");
        DebugLog.debug("CommProtocol", "recvPack total len: " + recvData.length);
        DebugLog.debug("CommProtocol", "recvPack received data : " + HexUtil.toHex(recvData));
        DebugLog.debug("CommProtocol", "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        return recvData;
    }
    
    /**
     * Shares the instance lock with send, so a receive and a send never interleave on the counters
     * or the channel.
     */
    public synchronized byte[] receive() throws ProtocolException {
        return this.recvPackData();
    }
    
    /**
     * Returns once the last frame is acknowledged, or throws.
     */
    public synchronized void send(byte[] data) throws ProtocolException {
        this.sendPackData(data);
    }
    
    /**
     *
     * calc lrc
     *
     * @return byte
     *
     */
    private byte calcLrc(byte[] data, int start, int len) {
        // XOR of len bytes from start, where len 0 gives 0. Because a run XORed with its own LRC
        // gives 0, recvFrame can check a frame by XORing everything, including the received LRC.
        byte rslt = 0;
        for (int i = 0; i < len; i++) {
            rslt = (byte) (rslt ^ data[i + start]);
        }
        return rslt;
    }

    /**
     * A null channel counts as disconnected, so each I/O method throws ERR_PROTO_CONN before
     * touching it.
     */
    private boolean checkConnected() {
        return channel != null && channel.isConnected();
    }
}
