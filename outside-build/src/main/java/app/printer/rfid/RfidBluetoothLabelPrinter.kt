/*
 * Drives an RFID label printer over Bluetooth through the shared BluetoothLabelDriver singleton.
 * Each job is rendered to one bitmap and sent once per tag value in the job's extra data, and the
 * printing thread then blocks until the driver's write callbacks have resolved every expected tag
 * or a timeout fires. Connection attempts are serialized with connectLock and the connecting flag,
 * and each attempt gets a new connectEpoch so that callbacks from older attempts are ignored. Tag
 * bookkeeping (pending, acknowledged, succeeded and failed tags) lives under ackLock and is reset
 * by resetAckState before every print. On failure the printer either sends a resumable message
 * while still connected, or disconnects and tears the device down through handleConnectException,
 * which runs once until its disconnect completes.
 */
package app.printer.rfid

import android.bluetooth.BluetoothDevice
import android.graphics.Bitmap
import android.os.SystemClock
import android.text.TextUtils
import ble.ConnectCallback
import cn.valririo.www.hardware.printer.oject.NoBitmapPrintJob
import cn.valririo.www.hardware.printer.oject.NoTagPrintJob
import cn.valririo.www.hardware.printer.oject.PrintJob
import cn.valririo.www.hardware.printer.oject.RfidPrintJob
import cn.valririo.www.mo.disconnectRfidDeviceByException
import cn.valririo.www.otto.PrintEvent
import app.printer.config.PrintQueue
import core.LogHub
import db.BluetoothLabelDriver
import lifecycle.PrinterLifecycle
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicLong

class RfidBluetoothLabelPrinter(
    private val macAddress: String,
    index: Long,
    type: Int
) : BasePrinter(), PrinterLifecycle {
    /**
     * Set by resetAckState and cleared when waitPrintAck returns; notifications on ackLock are
     * only sent while it is true.
     */
    private var ackWaiting = false
    
    /**
     * Number of tag results a print needs; resetAckState forces it to at least 1, and it also sets
     * how many placeholders initPendingEpcs creates.
     */
    @Volatile
    private var expectedCount = 1
    
    /**
     * Counts write callbacks of the current print; its value before the increment is the index
     * used for a placeholder when a callback names no tag.
     */
    @Volatile
    private var callbackCount = 0
    
    /**
     * True while at least one tag has reported result code 2 and is still unresolved; while it
     * holds, waitPrintAck waits without a deadline and a disconnect is treated as a paused print
     * rather than a connection failure.
     */
    @Volatile
    private var hasAckedEpcs = false
    
    /**
     * Identifies the latest connect attempt; callbacks created for an older value are dropped by
     * isCurrentConnect. It is bumped by every connect start, forced disconnect and closePrinter.
     */
    @Volatile
    private var connectEpoch = 0L
    
    /**
     * Guarded by connectLock: true while a connect attempt is in flight, cleared by
     * releaseConnectWaiter or by the timeout in waitForConnectResult.
     */
    @Volatile
    private var connecting = false
    
    /**
     * Set by closePrinter and cleared by initPrinter; while set, a late connect success is
     * disconnected again and failures are not reported.
     */
    @Volatile
    private var closed = false

    
    /**
     * False after closePrinter or handleConnectException; it has the same effect as closed on
     * callbacks and failure reporting, and initPrinter turns it back on.
     */
    @Volatile
    private var connectionEnabled = true

    
    /**
     * Set when handleConnectException starts tearing the device down, cleared when that disconnect
     * completes or the printer unregisters itself; while set, initPrinter refuses to connect and
     * further exception handling is skipped.
     */
    @Volatile
    private var disconnectingByException = false
    /**
     * Identity hash used only to tell instances apart in log tags.
     */
    private val instanceId = System.identityHashCode(this)
    /**
     * -1 until set; completePrint and postPrintEvent count a print as successful only when this is
     * 0.
     */
    private var printerStatus = -1
    /**
     * Tag value used for a single-entry print, and the fallback pending tag when extraDataList
     * yields none.
     */
    private var firstExtraData = ""
    /**
     * Guards ackState transitions and all tag collections below; onWriteResult, waitPrintAck and
     * the connect callbacks synchronize here.
     */
    private val ackLock = Object()
    private val successEpcs = mutableListOf<String>()
    private val failedEpcs = mutableListOf<String>()
    private var extraDataList: List<String> = emptyList()
    /**
     * Tags still awaiting a final result, trimmed, in print order; a print succeeds only after
     * this empties.
     */
    private val pendingEpcs = linkedSetOf<String>()
    /**
     * Tags that reported result code 2; they stay in pendingEpcs as well until a final result
     * arrives.
     */
    private val ackedEpcs = linkedSetOf<String>()
    /**
     * Prefix of synthetic tag names used when a job has no tag values, so results can still be
     * counted.
     */
    private val placeholderPrefix = "__idx_"
    /**
     * Placeholder tags resolved with code 0; added to successEpcs.size when checking against
     * expectedCount.
     */
    private var placeholderSuccessCount = 0
    
    /**
     * Outcome of the current write phase; only PENDING accepts write callbacks, and tryCompleteAck
     * only moves away from PENDING.
     */
    @Volatile
    private var ackState = AckState.IDLE
    /**
     * Guards connecting and is the monitor that connect waiters sleep on.
     */
    private val connectLock = Object()
    /**
     * Source of connect epochs; incrementAndGet keeps each value unique even when bumped from
     * callback threads.
     */
    private val epochCounter = AtomicLong(0)
    
    /**
     * Longest total wait in waitForConnectResult for a connect callback.
     */
    private val connectTimeoutMs = 6000L
    
    /**
     * How long onConnectSuccess polls for the driver to report the link as connected.
     */
    private val connectStableWaitMs = 1500L
    
    /**
     * Silence allowed in waitPrintAck without any tag result; it restarts after every wake-up
     * while tags are acknowledged.
     */
    private val printAckTimeoutMs = 15000L
    
    /**
     * How long a forced reconnect polls for the old link to drop before connecting again.
     */
    private val disconnectWaitMs = 1500L
    
    /**
     * Copy count passed to disconnectRfidDeviceByException.
     */
    private val defaultCopyCount = 1
    /**
     * Sets up the shared driver with the queue's context before any connect; printerType,
     * printerIndex and lineWidth are base-class fields.
     */
    init {
        BluetoothLabelDriver.getInstance().init(PrintQueue.context)
        printerType = 4
        printerIndex = index
        lineWidth = AppSessionState.getLineWidth()
    }
    /**
     * resetAckState moves to PENDING; write callbacks, timeouts, interrupts, connect errors or
     * disconnects move it to a final state, and closePrinter returns it to IDLE.
     */
    private enum class AckState {
        IDLE,
        PENDING,
        SUCCESS,
        FAIL,
        TIMEOUT
    }
    
    /**
     * Output sink that drops every byte; printing goes through BluetoothLabelDriver bitmaps
     * instead of a stream.
     */
    inner class DiscardOutputStream : OutputStream() {
        override fun write(b: Int) {}
        override fun write(b: ByteArray?) {}
    }
    override fun getMacAddress(): String {
        return macAddress
    }

    override fun getStatus(): Int {
        return printerStatus
    }

    override fun getPrinterName(): String {
        return "RFID蓝牙标签机"
    }

    override fun releaseResources() {
    }

    override fun createOutputStream(): OutputStream {
        return  DiscardOutputStream()
    }

    override fun checkSupported(): Boolean {
        throw AbstractMethodError()
    }

    /**
     * Re-enables a closed printer, resets its status to -1 and connects through ensureConnected;
     * returns false without connecting while disconnectingByException is set.
     */
    override fun initPrinter(): Boolean {
        super.initPrinter()
        if (disconnectingByException) {
            LogHub.logger.error("${epochTag(connectEpoch)} initPrinter skipped: disconnectingByException=true")
            return false
        }
        connectionEnabled = true
        closed = false
        printerStatus = -1
        updateStatus(0)
        val connected = ensureConnected()
        return connected
    }

    /**
     * Reports only the driver's live connection state; no printer handshake is made.
     */
    override fun checkInitialized(): Boolean {
        val logPrinterStatus = BluetoothLabelDriver.getInstance().isConnection()
        LogHub.logger.info("${epochTag(connectEpoch)} isInitedOK = $logPrinterStatus")
        return logPrinterStatus
    }

    /**
     * Disables the printer before disconnecting and moves ackState to IDLE, so any thread blocked
     * in waitPrintAck leaves its loop once woken, and connect waiters are released.
     */
    override fun closePrinter() {
        closed = true
        connectionEnabled = false
        ackState = AckState.IDLE
        disconnectingByException = false  
        // The new epoch makes the current connection's callbacks stale, so the disconnect they
        // report does not reach onDisconnected or handleConnectException.
        connectEpoch = epochCounter.incrementAndGet()
        wakeAckWaiters()
        releaseConnectWaiter()
        BluetoothLabelDriver.getInstance().reset()
        try {
            BluetoothLabelDriver.getInstance().disconnect()
            LogHub.logger.error("PrintLabelByRFIDBluetooth closePrinter, instance=$instanceId")
        } catch (e: Exception) {
            LogHub.logger.error("PrintLabelByRFIDBluetooth closePrinter disconnect throw: $e, instance=$instanceId")
        }
    }

    /**
     * Validates tag data, connects if needed, renders the first print string to one bitmap, prints
     * it once per tag, then blocks in waitPrintAck until all tag results arrive; the result comes
     * from completePrint, except for the connected-failure case at the end.
     */
    @Throws(PrinterError.PrintException::class)
    override fun doPrint(printJob: PrintJob): Boolean {
        statusTracker = PrintStatusTracker(this)
        // Starts as SUCCESS so a job that prints nothing (a "finish" string) is judged by
        // printerStatus alone; resetAckState switches it to PENDING before real printing.
        ackState = AckState.SUCCESS
        if (BluetoothLabelDriver.getInstance().isConnection() && printerStatus != 0) {
            printerStatus = 0
        }
        postJobStatus(printJob, 1)
        // Only NoTagPrintJob and NoBitmapPrintJob may run without tag values.
        val requireExtra = if (!(printJob is NoTagPrintJob) && !(printJob is NoBitmapPrintJob)) {
            true
        } else {
            false
        }
        // Example: extraDataList ["A", "", "A", "B"] resolves to [A, B]; an empty list with
        // extraData "C" resolves to [C].
        val resolvedExtraDataList = resolveExtraDataList(
            preferredExtraData = printJob.extraData,
            rawExtraDataList = printJob.extraDataList,
            requireExtra = requireExtra
        )
        // The invalid job is reported with job status 4 but true is returned, so it counts as
        // handled.
        if (requireExtra && resolvedExtraDataList.isEmpty()) {
            printerStatus = 3
            ackState = AckState.FAIL
            LogHub.logger.error("${epochTag(connectEpoch)} skip invalid print job: extraData is empty, job=${printJob.javaClass.simpleName}, uid=${printJob.uid}")
            postJobStatus(printJob, 4)
            return true
        }
        extraDataList = resolvedExtraDataList
        // Falls back to the job's own extraData, which can be empty for jobs that need no tags.
        firstExtraData = extraDataList.firstOrNull()
            ?: printJob.extraData.orEmpty()
        // Connects lazily; the second check re-reads the driver after initPrinter reported
        // success.
        if (!checkInitialized()) {
            if (!initPrinter()) {
                LogHub.logger.error("AbstractTscPrinter isInitedOK = false")
                updateStatus(4)
                postJobStatus(printJob, 4)
                return false
            }

            if (!checkInitialized()) {
                LogHub.logger.error("AbstractTscPrinter isInitedOK = false")
                updateStatus(4)
                postJobStatus(printJob, 4)
                return false
            }
        }
        printJob.prepare()
        val printStrings = printJob.toPrintStrings(this)
        // Nothing to print counts as success without touching the printer.
        if (printStrings.isNullOrEmpty()) {
            return true
        }
        if (!BluetoothLabelDriver.getInstance().isConnection()) {
            printerStatus = 2
            throw PrinterError.PrintException("打印机错误")
        }
        printerStatus = 0
        // Scales the job width by 24/40 and rounds to nearest: width 40 gives 24, width 50 gives
        // 30. This and the casts below require an RfidPrintJob, otherwise a ClassCastException is
        // thrown.
        lineWidth = (24 * ((printJob as RfidPrintJob).getWidth() / 40.0f) + 0.5).toInt()
        postJobStatus(printJob, 2)
        // Only the first print string is rendered; the same bitmap is sent for every tag value.
        val printString = printStrings[0]
        if (!TextUtils.equals(printString, "finish")) {
            val bitmap = try {
                BasePrinter.textToBitmap(
                    printString,
                    (printJob as RfidPrintJob).getWidth(),
                    (printJob as RfidPrintJob).getHeight(),
                    1.58f,
                    true
                )
            } catch (e: Exception) {
                // A rendering failure skips printing and leaves printerStatus 3, so completePrint
                // reports failure.
                printerStatus = 3
                null
            }
            if (bitmap != null) {
                // Arms ack tracking before anything is sent, because onWriteResult drops callbacks
                // unless ackState is PENDING; a list of 3 tags expects 3 results.
                val expectCount = extraDataList.size.coerceAtLeast(1)
                resetAckState(expectCount)
                try {
                    if (extraDataList.size > 1) {
                        // Tries the driver's batch call first and, if it throws, sends the tags
                        // one by one.
                        val batchPrinted = printBatchBitmap(bitmap, extraDataList)
                        if (!batchPrinted) {
                            LogHub.logger.error("${epochTag(connectEpoch)} batch print api unavailable, fallback single print loop")
                            extraDataList.forEach { extraData ->
                                BluetoothLabelDriver.getInstance().printBitmap(bitmap, extraData)
                            }
                        }
                    } else {
                        BluetoothLabelDriver.getInstance().printBitmap(bitmap, firstExtraData)
                    }
                } catch (e: Exception) {
                    LogHub.logger.error("PrintLabelByRFIDBluetooth printBitmap throw: $e")
                    // tryCompleteAck succeeds only while still PENDING, so a failure already
                    // settled by a callback is not reported twice.
                    if (tryCompleteAck(AckState.FAIL)) {
                        reportPrintFailure("printBitmap throw")
                    }
                }
                // Returns at once if a callback or the catch above already settled ackState.
                waitPrintAck(printAckTimeoutMs)
            }
        }
        val printSuccess = completePrint()
        onPrintFinished(printStrings, 0, true)
        // A failed print whose printer is still connected, or whose tags were acknowledged before
        // a disconnect, returns true so the job counts as consumed; resuming is left to the
        // message sent by notifyConnectedPrintFail.
        if (!printSuccess && (BluetoothLabelDriver.getInstance().isConnection() || hasAckedEpcs) && ackState != AckState.SUCCESS && connectionEnabled && !closed) {
            LogHub.logger.error("${epochTag(connectEpoch)} connected-print-fail consume current job, wait user resume")
            return true
        }
        return printSuccess
    }

    /**
     * Success needs all three of printerStatus 0, ackState SUCCESS and a live connection at this
     * moment; the PrintEvent is posted in every case.
     */
    override fun completePrint(): Boolean {
        val connected = BluetoothLabelDriver.getInstance().isConnection()
        val printerSuccess = printerStatus == 0 && ackState == AckState.SUCCESS && connected
        LogHub.logger.info("PrintLabelByRFIDBluetooth completePrint, printerStatus = $printerStatus, printAck = $ackState, connected = $connected")
        postPrintEvent()
        return printerSuccess
    }

    /**
     * Surfaces a failed write: nothing after close, a resumable message while the link is up,
     * otherwise marks the printer disconnected and tears the device down through
     * handleConnectException.
     */
    private fun reportPrintFailure(reason: String) {
        if (!connectionEnabled || closed) {
            return
        }
        if (BluetoothLabelDriver.getInstance().isConnection()) {
            notifyConnectedPrintFail(reason)
            return
        }
        printerStatus = 2
        updateStatus(3)
        handleConnectException(reason)
    }

    /**
     * Routes every driver write result to onWriteResult; installed by finishConnect only after a
     * connection is confirmed.
     */
    private fun registerConnectCallback() {
        BluetoothLabelDriver.getInstance().setWriteCallback { event, epc, resultCode ->
            onWriteResult(event, epc, resultCode)
        }
    }

    /**
     * Each callback remembers the epoch of the attempt that created it, so events from an older
     * connection cannot touch the current one.
     */
    private fun createConnectCallback(epoch: Long): ConnectCallback {
        return object : ConnectCallback {
            override fun onDisconnect() {
                if (!isCurrentConnect(epoch)) {
                    LogHub.logger.info("${epochTag(epoch)} ignore stale disConnect, current=$connectEpoch")
                    return
                }
                onDisconnected()
            }
            override fun onConnected(device: BluetoothDevice) {
                if (!isCurrentConnect(epoch)) {
                    LogHub.logger.info("${epochTag(epoch)} ignore stale connectSuccess, current=$connectEpoch")
                    return
                }
                onConnectSuccess(epoch)
            }
            override fun onConnectError(e: Throwable) {
                if (!isCurrentConnect(epoch)) {
                    LogHub.logger.info("${epochTag(epoch)} ignore stale connectError, current=$connectEpoch")
                    return
                }
                onConnectFail(epoch, e)
            }
        }
    }

    /**
     * Tries a plain connect first; if that fails, forces one disconnect and reconnect, and only
     * then gives up through handleConnectException.
     */
    private fun ensureConnected(): Boolean {
        if (connectOnce(false)) {
            return true
        }
        if (BluetoothLabelDriver.getInstance().isConnection()) {
            return true
        }
        LogHub.logger.error("${epochTag(connectEpoch)} connect failed on print entry, do one disconnect+reconnect")
        if (connectOnce(true) && BluetoothLabelDriver.getInstance().isConnection()) {
            return true
        }
        handleConnectException("connect still false after disconnect+reconnect")
        return false
    }

    /**
     * Only one thread connects at a time: a caller that finds connecting set waits for that
     * attempt and returns its result instead of starting another. Every exit after setting
     * connecting clears it, here through releaseConnectWaiter or later through the callbacks and
     * waitForConnectResult.
     */
    private fun connectOnce(forceDisconnectBeforeConnect: Boolean): Boolean {
        synchronized(connectLock) {
            if (connecting) {
                waitForConnectResult()
                return BluetoothLabelDriver.getInstance().isConnection()
            }
            connecting = true
        }
        if (forceDisconnectBeforeConnect) {
            // Bumping the epoch before the forced disconnect makes the old connection's disconnect
            // callback stale, so it does not run onDisconnected and trigger
            // handleConnectException.
            connectEpoch = epochCounter.incrementAndGet()
            try {
                BluetoothLabelDriver.getInstance().disconnect()
            } catch (e: Exception) {
                LogHub.logger.error("${epochTag(connectEpoch)} pre-connect disconnect throw: $e")
            }
            waitDisconnected(disconnectWaitMs)
        }
        val device = BluetoothLabelDriver.getInstance().getDevice(macAddress)
        if (device == null) {
            printerStatus = 3
            updateStatus(4)
            releaseConnectWaiter()
            return false
        }
        // A fresh epoch per attempt; callbacks from this attempt are honored only until another
        // attempt or closePrinter bumps it.
        val epoch = epochCounter.incrementAndGet()
        connectEpoch = epoch
        LogHub.logger.info("${epochTag(epoch)} connectOnce start, forceDisconnectBeforeConnect=$forceDisconnectBeforeConnect")
        val callback = createConnectCallback(epoch)
        try {
            BluetoothLabelDriver.getInstance().connect(device, callback)
        } catch (e: Exception) {
            LogHub.logger.error("${epochTag(epoch)} connect throw: $e")
            printerStatus = 3
            updateStatus(4)
            releaseConnectWaiter()
            return false
        }
        // Blocks until a callback calls releaseConnectWaiter or the timeout passes; the result is
        // re-read from the driver rather than taken from the callback.
        waitForConnectResult()
        return BluetoothLabelDriver.getInstance().isConnection()
    }

    /**
     * Waits on connectLock until connecting is cleared, for at most connectTimeoutMs in total even
     * across spurious wake-ups, since the remaining time is recomputed from a fixed deadline. On
     * timeout it clears connecting itself and marks the printer failed if the driver is not
     * connected; an interrupt restores the interrupt flag and stops waiting.
     */
    private fun waitForConnectResult() {
        val deadline = SystemClock.elapsedRealtime() + connectTimeoutMs
        synchronized(connectLock) {
            while (connecting) {
                val remain = deadline - SystemClock.elapsedRealtime()
                if (remain <= 0) {
                    connecting = false
                    if (!BluetoothLabelDriver.getInstance().isConnection()) {
                        printerStatus = 3
                        updateStatus(4)
                    }
                    break
                }
                try {
                    connectLock.wait(remain)
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                    break
                }
            }
        }
    }

    /**
     * Blocks the printing thread until ackState leaves PENDING. Without acknowledged tags it gives
     * up after ackTimeout of silence: with 15000 ms and no callback, pending tags become failed
     * and ackState becomes TIMEOUT. The failure is reported after leaving ackLock, so
     * reportPrintFailure runs without holding the lock.
     */
    private fun waitPrintAck(ackTimeout: Long) {
        var failureReason: String? = null
        var shouldReportFailure = false
        synchronized(ackLock) {
            var waitDeadline = SystemClock.elapsedRealtime() + ackTimeout
            while (ackState == AckState.PENDING) {
                // While tags are acknowledged, wait without a deadline; the deadline restarts afterwards
                if (hasAckedEpcs) {
                    try {
                        ackLock.wait()
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        if (ackState == AckState.PENDING) {
                            failPendingEpcs()
                            ackState = AckState.FAIL
                            printerStatus = 3
                            failureReason = buildFailureMessage("write interrupted")
                            shouldReportFailure = true
                        }
                        break
                    }
                    waitDeadline = SystemClock.elapsedRealtime() + ackTimeout
                    continue
                }
                val remain = waitDeadline - SystemClock.elapsedRealtime()
                if (remain <= 0) {
                    failPendingEpcs()
                    ackState = AckState.TIMEOUT
                    printerStatus = 3
                    failureReason = buildFailureMessage("write timeout")
                    shouldReportFailure = true
                    break
                }
                try {
                    ackLock.wait(remain)
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                    if (ackState == AckState.PENDING) {
                        failPendingEpcs()
                        ackState = AckState.FAIL
                        printerStatus = 3
                        failureReason = buildFailureMessage("write interrupted")
                        shouldReportFailure = true
                    }
                    break
                }
            }
            // Cleared under the lock so later callbacks stop notifying once nobody waits.
            ackWaiting = false
        }
        if (shouldReportFailure) {
            val reason = failureReason ?: "write fail"
            LogHub.logger.error("PrintLabelByRFIDBluetooth waitPrintAck timeout/fail, report failure event, reason=$reason")
            reportPrintFailure(reason)
        }
    }

    /**
     * Handles one tag result under ackLock; callbacks outside a PENDING print are dropped, and a
     * missing epc resolves to the first acknowledged, then first pending tag. Example: tags [A,
     * B]: (A, 0) leaves B pending; (B, 0) empties pending with 2 successes against expectedCount
     * 2, so ackState becomes SUCCESS and waitPrintAck is woken. Any other code fails the named tag
     * and every still-pending tag at once.
     */
    private fun onWriteResult(event: String?, epc: String?, resultCode: Int?) {
        var finished = false
        var shouldReportFailure = false
        var writeFailReason = "write failed callback"
        synchronized(ackLock) {
            if (ackState != AckState.PENDING) {
                return
            }
            val index = callbackCount
            callbackCount += 1
            val targetEpc = resolveEpc(epc, index)
            // 0: tag written, 2: tag acknowledged with the result still pending, anything else: write failed
            when (resultCode) {
                0 -> {
                    markEpcSuccess(targetEpc)
                }
                2 -> {
                    markEpcAcked(targetEpc)
                }
                else -> {
                    markEpcFailed(targetEpc)
                    failPendingEpcs()
                    ackState = AckState.FAIL
                    printerStatus = 3
                    writeFailReason = buildFailureMessage("write failed callback")
                    finished = true
                    shouldReportFailure = true
                }
            }
            if (!finished && pendingEpcs.isEmpty()) {
                // Success needs no failed tags and at least expectedCount successes. Placeholders
                // are removed and counted as successes without being recorded as EPCs.
                if (failedEpcs.isEmpty() && successEpcs.size + placeholderSuccessCount >= expectedCount) {
                    ackState = AckState.SUCCESS
                    printerStatus = 0
                    finished = true
                } else {
                    ackState = AckState.FAIL
                    printerStatus = 3
                    writeFailReason = buildFailureMessage("write failed callback")
                    finished = true
                    shouldReportFailure = true
                }
            }
            // Waiters are also woken on acknowledgements so waitPrintAck can switch to its
            // unbounded wait and restart its deadline.
            if ((finished || hasAckedEpcs) && ackWaiting) {
                ackLock.notifyAll()
            }
        }
        // Reporting happens outside ackLock; success only logs, since doPrint reads the result
        // through completePrint.
        if (finished) {
            if (shouldReportFailure) {
                LogHub.logger.error("${epochTag(connectEpoch)} write callback finished with failures, success=${successEpcs.size}, fail=${failedEpcs.size}, expected=$expectedCount")
                reportPrintFailure(writeFailReason)
            } else {
                LogHub.logger.info("${epochTag(connectEpoch)} write callback finished, all success, count=$expectedCount")
            }
        }
    }

    /**
     * A success arriving after close or disable is disconnected at once. Otherwise it polls up to
     * connectStableWaitMs for the driver to agree and only then registers the write callback; all
     * three branches wake both the connect waiter and the ack waiter.
     */
    private fun onConnectSuccess(epoch: Long) {
        if (closed || !connectionEnabled) {
            BluetoothLabelDriver.getInstance().disconnect()
            printerStatus = 2
            updateStatus(3)
            releaseConnectWaiter()
            wakeAckWaiters()
            return
        }
        printerStatus = 0
        if (!waitConnected(connectStableWaitMs)) {
            LogHub.logger.error("${epochTag(epoch)} connectSuccess callback but isConnection still false")
            releaseConnectWaiter()
            wakeAckWaiters()
            return
        }
        finishConnect()
        releaseConnectWaiter()
        wakeAckWaiters()
    }

    /**
     * Polls every 50 ms; the final re-read decides, so a connection made just at the deadline
     * still counts.
     */
    private fun waitConnected(timeoutMs: Long): Boolean {
        val deadline = SystemClock.elapsedRealtime() + timeoutMs
        while (!BluetoothLabelDriver.getInstance().isConnection() && SystemClock.elapsedRealtime() < deadline) {
            SystemClock.sleep(50)
        }
        val connected = BluetoothLabelDriver.getInstance().isConnection()
        return connected
    }

    private fun finishConnect() {
        registerConnectCallback()
        updateStatus(1)
    }

    /**
     * Fails the pending print, if any, and tears down the device through handleConnectException.
     */
    private fun onConnectFail(epoch: Long, error: Throwable) {
        printerStatus = 3
        updateStatus(4)
        LogHub.logger.error("${epochTag(epoch)} onConnectFail: $error")
        handleConnectException("connect error callback: $error")
        releaseConnectWaiter()
        tryCompleteAck(AckState.FAIL)
        wakeAckWaiters()
    }

    /**
     * Three cases: after close or disable it only resets the driver and wakes waiters; with
     * acknowledged tags the print is treated as paused, pending tags fail and a resumable message
     * is sent; otherwise the pending print fails and the device is torn down through
     * handleConnectException.
     */
    private fun onDisconnected() {
        if (closed || !connectionEnabled) {
            printerStatus = 2
            updateStatus(3)
            BluetoothLabelDriver.getInstance().reset()
            releaseConnectWaiter()
            wakeAckWaiters()
            return
        }
        if (hasAckedEpcs) {
            var reason: String
            synchronized(ackLock) {
                if (ackState == AckState.PENDING) {
                    failPendingEpcs()
                    // Kept true after failPendingEpcs cleared it, so doPrint's final check still
                    // sees that tags had been acknowledged and consumes the job.
                    hasAckedEpcs = true
                    ackState = AckState.FAIL
                    printerStatus = 3
                    if (ackWaiting) {
                        ackLock.notifyAll()
                    }
                }
                reason = buildFailureMessage("device paused and disconnected")
            }
            printerStatus = 2
            updateStatus(3)
            BluetoothLabelDriver.getInstance().reset()
            releaseConnectWaiter()
            wakeAckWaiters()
            notifyConnectedPrintFail(reason)
            return
        }
        printerStatus = 2
        updateStatus(3)
        BluetoothLabelDriver.getInstance().reset()
        releaseConnectWaiter()
        tryCompleteAck(AckState.FAIL)
        wakeAckWaiters()
        handleConnectException("disconnect callback")
    }

    /**
     * Sends the reason as message 15 after resetting printIndex to -1; unlike
     * handleConnectException it neither disables nor disconnects the printer.
     */
    private fun notifyConnectedPrintFail(reason: String) {
        printIndex = -1
        sendMessage(15, reason)
        LogHub.logger.error("${epochTag(connectEpoch)} notify connected-print-fail, reason=$reason")
    }

    /**
     * Runs once until disconnectingByException is cleared by the disconnect callback or
     * forceUnregisterSelf. Disabling the connection first makes reportPrintFailure ignore later
     * failures and sends connect and disconnect callbacks into their closed-printer branches.
     */
    private fun handleConnectException(reason: String) {
        if (disconnectingByException) {
            LogHub.logger.info("${epochTag(connectEpoch)} skip duplicated handleConnectException, reason=$reason")
            return
        }
        disconnectingByException = true
        connectionEnabled = false
        sendMessage(16, reason)
        LogHub.logger.error("${epochTag(connectEpoch)} handle connect-exception, reason=$reason, start disconnectDevice")
        disconnectRfidDevice()
    }

    /**
     * Prefers the registered entry with this MAC, compared ignoring case, and otherwise takes the
     * first entry with the same deviceType and targetUid; without one, or if the call throws, the
     * printer unregisters itself instead.
     */
    private fun disconnectRfidDevice() {
        val device = PrintQueue.bleDeviceExts.firstOrNull {
            it.deviceType == 0 &&
                it.targetUid == 6L &&
                it.macAddress.equals(macAddress, ignoreCase = true)
        } ?: PrintQueue.bleDeviceExts.firstOrNull {
            it.deviceType == 0 && it.targetUid == 6L
        }
        if (device == null) {
            LogHub.logger.error("${epochTag(connectEpoch)} disconnectDevice skipped, target not found in bleDeviceExts")
            forceUnregisterSelf()
            return
        }
        try {
            disconnectRfidDeviceByException(device, defaultCopyCount, 6L) {
                LogHub.logger.info("${epochTag(connectEpoch)} disconnectDevice callback complete")
                disconnectingByException = false
            }
        } catch (e: Exception) {
            LogHub.logger.error("${epochTag(connectEpoch)} disconnectDevice throw: $e")
            forceUnregisterSelf()
        }
    }

    /**
     * The finally block clears disconnectingByException even when unregistering throws, so
     * initPrinter is not blocked afterwards.
     */
    private fun forceUnregisterSelf() {
        try {
            PrintQueue.printerManager.unregisterPrinter(this)
            LogHub.logger.error("${epochTag(connectEpoch)} force unregist self after connect-exception")
        } catch (e: Exception) {
            LogHub.logger.error("${epochTag(connectEpoch)} force unregist self throw: $e")
        } finally {
            disconnectingByException = false
        }
    }

    /**
     * Moves ackState from PENDING to targetState and wakes waitPrintAck; returns false when the
     * print was already settled, letting callers report a failure only once.
     */
    private fun tryCompleteAck(targetState: AckState): Boolean {
        var completed = false
        synchronized(ackLock) {
            if (ackState == AckState.PENDING) {
                ackState = targetState
                printerStatus = if (targetState == AckState.SUCCESS) {
                    0
                } else {
                    3
                }
                completed = true
                if (ackWaiting) {
                    ackLock.notifyAll()
                }
            }
        }
        return completed
    }

    /**
     * Polls every 50 ms until the driver reports no connection or timeoutMs passes; connectOnce
     * proceeds to connect either way.
     */
    private fun waitDisconnected(timeoutMs: Long): Boolean {
        val deadline = SystemClock.elapsedRealtime() + timeoutMs
        while (SystemClock.elapsedRealtime() < deadline) {
            if (!BluetoothLabelDriver.getInstance().isConnection()) {
                return true
            }
            SystemClock.sleep(50)
        }
        return !BluetoothLabelDriver.getInstance().isConnection()
    }


    /**
     * Fills pendingEpcs from the trimmed tag values; the linked set keeps print order and drops
     * duplicates. Without tag values it uses firstExtraData, and without that it adds
     * expectedCount placeholders, e.g. __idx_0 for a single untagged label.
     */
    private fun initPendingEpcs() {
        if (extraDataList.isNotEmpty()) {
            extraDataList.forEach { epc ->
                if (!TextUtils.isEmpty(epc)) {
                    pendingEpcs.add(epc.trim())
                }
            }
        }
        if (pendingEpcs.isEmpty() && !TextUtils.isEmpty(firstExtraData)) {
            pendingEpcs.add(firstExtraData.trim())
        }
        if (pendingEpcs.isEmpty()) {
            for (i in 0 until expectedCount) {
                pendingEpcs.add("$placeholderPrefix$i")
            }
        }
    }

    /**
     * Sends the same bitmap once per tag value in a single driver call; any exception returns
     * false so doPrint falls back to per-tag printing.
     */
    private fun printBatchBitmap(bitmap: Bitmap, extraDataList: List<String>): Boolean {
        return try {
            val bitmaps = ArrayList<Bitmap>(extraDataList.size)
            repeat(extraDataList.size) {
                bitmaps.add(bitmap)
            }
            BluetoothLabelDriver.getInstance().printBitmaps(bitmaps, extraDataList)
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun isPlaceholder(epc: String): Boolean {
        return epc.startsWith(placeholderPrefix)
    }

    /**
     * Runs under ackLock so no callback sees a half-reset state; a count of 0 or less is raised to
     * 1.
     */
    private fun resetAckState(expectCount: Int) {
        synchronized(ackLock) {
            ackWaiting = true
            expectedCount = if (expectCount <= 0) 1 else expectCount
            ackState = AckState.PENDING
            hasAckedEpcs = false
            callbackCount = 0
            placeholderSuccessCount = 0
            successEpcs.clear()
            failedEpcs.clear()
            pendingEpcs.clear()
            ackedEpcs.clear()
            initPendingEpcs()
        }
    }

    /**
     * A code-2 result keeps the tag pending (re-adding to the set changes nothing) and drops any
     * earlier failure of it; with no epc the first pending tag is taken.
     */
    private fun markEpcAcked(epc: String?) {
        val acked = if (TextUtils.isEmpty(epc)) {
            pendingEpcs.firstOrNull().orEmpty()
        } else {
            epc.orEmpty().trim()
        }
        if (!TextUtils.isEmpty(acked)) {
            pendingEpcs.add(acked)
            ackedEpcs.add(acked)
            failedEpcs.removeAll { it.equals(acked, ignoreCase = true) }
        }
        hasAckedEpcs = ackedEpcs.isNotEmpty()
    }

    /**
     * Placeholders count toward placeholderSuccessCount only the first time they leave
     * pendingEpcs; real tags are recorded once, case-insensitively, and cleared from the failed,
     * pending and acknowledged sets.
     */
    private fun markEpcSuccess(epc: String?) {
        if (TextUtils.isEmpty(epc)) {
            return
        }
        val acked = epc.orEmpty().trim()
        if (isPlaceholder(acked)) {
            if (pendingEpcs.remove(acked)) {
                placeholderSuccessCount += 1
            }
            ackedEpcs.remove(acked)
            hasAckedEpcs = ackedEpcs.isNotEmpty()
            return
        }
        if (successEpcs.none { it.equals(acked, ignoreCase = true) }) {
            successEpcs.add(acked)
        }
        failedEpcs.removeAll { it.equals(acked, ignoreCase = true) }
        pendingEpcs.removeAll { it.equals(acked, ignoreCase = true) }
        ackedEpcs.removeAll { it.equals(acked, ignoreCase = true) }
        hasAckedEpcs = ackedEpcs.isNotEmpty()
    }

    /**
     * A tag that already succeeded is never turned into a failure; placeholders are only removed,
     * so they never appear in failedEpcs or the failure message.
     */
    private fun markEpcFailed(epc: String?) {
        if (TextUtils.isEmpty(epc)) {
            return
        }
        val value = epc.orEmpty().trim()
        if (isPlaceholder(value)) {
            pendingEpcs.remove(value)
            ackedEpcs.remove(value)
            hasAckedEpcs = ackedEpcs.isNotEmpty()
            return
        }
        if (successEpcs.any { it.equals(value, ignoreCase = true) }) {
            return
        }
        if (failedEpcs.none { it.equals(value, ignoreCase = true) }) {
            failedEpcs.add(value)
        }
        pendingEpcs.removeAll { it.equals(value, ignoreCase = true) }
        ackedEpcs.removeAll { it.equals(value, ignoreCase = true) }
        hasAckedEpcs = ackedEpcs.isNotEmpty()
    }

    /**
     * Example: with epc null, no acknowledged tags and pending [__idx_0, __idx_1], the first
     * pending placeholder is returned; only when both sets are empty does the callback index name
     * a new placeholder.
     */
    private fun resolveEpc(epc: String?, callbackIndex: Int): String {
        if (!TextUtils.isEmpty(epc)) {
            return epc.orEmpty().trim()
        }
        if (ackedEpcs.isNotEmpty()) {
            return ackedEpcs.first()
        }
        if (pendingEpcs.isNotEmpty()) {
            return pendingEpcs.first()
        }
        return "$placeholderPrefix$callbackIndex"
    }

    /**
     * Returns 1-based positions in extraDataList of failed tags, matched ignoring case: for [A, B,
     * C] with B and C failed it gives [2, 3].
     */
    private fun findFailedIndexes(): List<Int> {
        if (extraDataList.isEmpty() || failedEpcs.isEmpty()) {
            return emptyList()
        }
        val indexList = mutableListOf<Int>()
        extraDataList.forEachIndexed { index, epc ->
            if (TextUtils.isEmpty(epc)) {
                return@forEachIndexed
            }
            if (failedEpcs.any { it.equals(epc, ignoreCase = true) }) {
                indexList.add(index + 1)
            }
        }
        return indexList
    }

    /**
     * With failed positions [2, 3] the user message lists them joined by 、 and asks the user to
     * tap continue to reprint; with none it returns defaultMessage.
     */
    private fun buildFailureMessage(defaultMessage: String): String {
        val failedIndexes = findFailedIndexes()
        if (failedIndexes.isEmpty()) {
            return defaultMessage
        }
        return "第${failedIndexes.joinToString("、")}个标签写入失败，请处理后点击“继续”补打"
    }

    /**
     * Drops null and empty entries and exact duplicates, keeping first-seen order; whitespace-only
     * entries are kept.
     */
    private fun filterNonBlank(list: List<String>?): List<String> {
        if (list.isNullOrEmpty()) {
            return emptyList()
        }
        val result = linkedSetOf<String>()
        list.forEach { item ->
            if (!TextUtils.isEmpty(item)) {
                result.add(item)
            }
        }
        return result.toList()
    }

    /**
     * Orders successes by their position in extraDataList (exact match), then appends the rest in
     * result order: list [A, B, C] with successes [C, A, X] gives [A, C, X].
     */
    private fun collectSuccessEpcs(): List<String> {
        synchronized(ackLock) {
            if (successEpcs.isEmpty()) {
                return emptyList()
            }
            val ordered = linkedSetOf<String>()
            extraDataList.forEach { epc ->
                if (successEpcs.contains(epc)) {
                    ordered.add(epc)
                }
            }
            successEpcs.forEach { epc ->
                if (!TextUtils.isEmpty(epc)) {
                    ordered.add(epc)
                }
            }
            return ordered.toList()
        }
    }

    /**
     * Tag values win over the single extraData; for jobs that need tags an empty result makes
     * doPrint reject the job, otherwise one entry, possibly empty, is returned so one label still
     * prints.
     */
    private fun resolveExtraDataList(
        preferredExtraData: String?,
        rawExtraDataList: List<String>?,
        requireExtra: Boolean
    ): List<String> {
        val sanitizedList = filterNonBlank(rawExtraDataList)
        if (sanitizedList.isNotEmpty()) {
            return sanitizedList
        }
        if (!TextUtils.isEmpty(preferredExtraData)) {
            return listOf(preferredExtraData!!)
        }
        return if (requireExtra) {
            emptyList<String>()
        } else {
            listOf(preferredExtraData.orEmpty())
        }
    }


    /**
     * Iterates a copy because markEpcFailed removes from pendingEpcs; afterwards nothing is
     * pending or acknowledged.
     */
    private fun failPendingEpcs() {
        if (pendingEpcs.isNotEmpty()) {
            val pendingSnapshot = ArrayList(pendingEpcs)
            pendingSnapshot.forEach { epc -> markEpcFailed(epc) }
        }
        pendingEpcs.clear()
        ackedEpcs.clear()
        hasAckedEpcs = false
    }

    private fun epochTag(epoch: Long): String {
        return "PrintLabelByRFIDBluetooth[instance=$instanceId, epoch=$epoch]"
    }


    private fun isCurrentConnect(epoch: Long): Boolean {
        return connectEpoch == epoch
    }

    /**
     * Wakes waitPrintAck so it re-checks ackState; closePrinter and the connect callbacks rely on
     * this to end a wait whose state they changed.
     */
    private fun wakeAckWaiters() {
        synchronized(ackLock) {
            if (ackWaiting) {
                ackLock.notifyAll()
            }
        }
    }

    /**
     * Ends every wait in waitForConnectResult and lets the next connectOnce start its own attempt.
     */
    private fun releaseConnectWaiter() {
        synchronized(connectLock) {
            connecting = false
            connectLock.notifyAll()
        }
    }

    /**
     * Skips posting when the last event for the same job uid already had status 3, so a completed
     * job is not announced twice. Status is 3 only when printerStatus is 0 and ackState is
     * SUCCESS, otherwise 4; successful tags go into extraList and the first one into extra.
     */
    private fun postPrintEvent() {
        val lastEvent = lastPrintEvent
        if (lastEvent != null && lastEvent.uid == currentJob.uid && lastEvent.status == 3) {
            return
        }
        val successEpcList = collectSuccessEpcs()
        val event = PrintEvent()
        event.uid = currentJob.uid
        event.clazz = currentJob.javaClass
        event.qty = currentJob.cnt
        if (successEpcList.isNotEmpty()) {
            event.extraList = successEpcList
            event.extra = successEpcList[0]
        }
        event.status = if (printerStatus == 0 && ackState == AckState.SUCCESS) {
            3
        } else {
            4
        }
        lastPrintEvent = event
        LogHub.bus.post(event)
    }
}
