// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): a user the account may schedule for.
package us.zoom.sdk;

public class Alternativehost {
    private final String email;
    private final String firstName;
    private final String lastName;
    private final String picUrl;
    private final long pmi;

    public Alternativehost(String email, String firstName, String lastName, String picUrl, long pmi) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.picUrl = picUrl;
        this.pmi = pmi;
    }

    public String getEmail() { return email; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getPicUrl() { return picUrl; }
    public long getPmi() { return pmi; }
}
