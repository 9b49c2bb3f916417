/*
 * Stands in for the offline face-recognition SDK's bean (com.pospalface), which is not served:
 * a face feature with the id of the face it belongs to.
 */
package com.pospalface.bean;

public class FeatureWithFaceID {
    private String faceID;
    private byte[] feature;

    public String getFaceID() {
        return faceID;
    }

    public void setFaceID(String faceID) {
        this.faceID = faceID;
    }

    public byte[] getFeature() {
        return feature;
    }

    public void setFeature(byte[] feature) {
        this.feature = feature;
    }
}
