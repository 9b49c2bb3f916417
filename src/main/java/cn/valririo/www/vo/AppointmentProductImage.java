package cn.valririo.www.vo;

import java.io.Serializable;

/** A picture taken for a line of an appointment, by its path on the image host. */
public class AppointmentProductImage implements Serializable {
    private String imageUrl;

    public AppointmentProductImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
