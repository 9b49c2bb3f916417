package cn.valririo.www.util;

/** Whether an electronic scale is connected to the till (a scale driver sets it). */
public class ScaleUtil {
    private static volatile boolean connected;

    public static boolean isScaleConnected() {
        return connected;
    }

    public static void setScaleConnected(boolean scaleConnected) {
        connected = scaleConnected;
    }
}
