package cn.valririo.www.vo;

import java.io.Serializable;

/** An image uploaded to the cloud for a line (an appointment's product, a discarded product), by its path there. */
public class AppointmentProductImage implements Serializable {
    private String imageUrl;

    public AppointmentProductImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() { return imageUrl; }
}
