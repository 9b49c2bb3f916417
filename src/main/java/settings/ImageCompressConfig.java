package settings;

import java.io.File;

import cn.valririo.www.app.ManagerApp;

/** Where the bank (ICBC) ticket images are kept, and the printable line of one. */
public class ImageCompressConfig {

    /** The name the store's ticket images start with (setting "icbcTicketPrefix"), or null for none. */
    public static String getTicketPrefix() {
        return PosSettings.getString("icbcTicketPrefix", null);
    }

    /** The image line of the ticket image with the name (#IMG{its path}), or null when the till has no such image. */
    public static String toTicketImage(String name) {
        File file = new File(new File(ManagerApp.getInstance().getFilesDir(), "tickets"), name);
        return file.isFile() ? "#IMG{" + file.getAbsolutePath() + "}" : null;
    }
}
