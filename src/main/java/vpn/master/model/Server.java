/*
 * Plain data object that Gson fills field by field from the API's JSON; after parsing, only
 * premium and the ad mark change, through their setters.
 */
package vpn.master.model;

/**
 * A VPN server as the API describes it. The list gives the fields shown and sorted on; asked for
 * by id, the API adds the OpenVPN config and the credentials.
 */
public class Server {
    private int id;
    private String ip;
    private String countryCode;
    private String countryName;
    private String config;
    private String username;
    private String password;
    /** "1" for a premium server, "0" for a free one. */
    private String premium;
    private int appsMode;
    private long rank;
    private int position;
    /** Marks the ad placeholders that MainActivity puts into the list; never sent by the API. */
    private transient boolean ad;

    public int getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getConfig() {
        return config;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isPremium() {
        // Any other value, including null when the JSON has no premium field, counts as a free
        // server.
        return "1".equals(premium);
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public int getAppsMode() {
        return appsMode;
    }

    public long getRank() {
        return rank;
    }

    public int getPosition() {
        return position;
    }

    public boolean isAd() {
        return ad;
    }

    /**
     * Only app code sets this: Gson skips transient fields, so every parsed server starts with
     * false.
     */
    public void setAd(boolean ad) {
        this.ad = ad;
    }
}
