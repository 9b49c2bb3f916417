package dao;

/** The store's server-side configuration. */
public class ServerConfig {
    private static final ServerConfig INSTANCE = new ServerConfig();

    /** Group dining (canteen) service is switched on for the store. */
    private boolean enabled;

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
