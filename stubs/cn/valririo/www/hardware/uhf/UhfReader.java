/*
 * Stands in for the handheld's UHF RFID reader (a device driver this machine does not have).
 * Tags are placed in (and taken out of) its field by hand; while an inventory runs it reports
 * every tag in its field to the listener, round after round, from its own thread, as the real
 * reader reports each tag it hears: each round hears them in no fixed order.
 */
package cn.valririo.www.hardware.uhf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UhfReader {

    /** A tag heard by the reader (its EPC). */
    public interface TagListener {
        void onTagRead(String epc);
    }

    private static final UhfReader INSTANCE = new UhfReader();
    private static final long ROUND_MS = 300;

    private final Set<String> field = new LinkedHashSet<>();
    private Thread inventory;

    public static UhfReader getInstance() {
        return INSTANCE;
    }

    public synchronized void placeTag(String epc) {
        field.add(epc);
    }

    public synchronized void removeTag(String epc) {
        field.remove(epc);
    }

    /** Reports the tags in the field until stopInventory. */
    public synchronized void startInventory(TagListener listener) {
        stopInventory();
        Thread round = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                List<String> heard;
                synchronized (this) {
                    heard = new ArrayList<>(field);
                }
                Collections.shuffle(heard);
                for (String epc : heard) {
                    listener.onTagRead(epc);
                }
                try {
                    Thread.sleep(ROUND_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "uhf-inventory");
        round.setDaemon(true);
        inventory = round;
        round.start();
    }

    public synchronized void stopInventory() {
        if (inventory != null) {
            inventory.interrupt();
            inventory = null;
        }
    }
}
