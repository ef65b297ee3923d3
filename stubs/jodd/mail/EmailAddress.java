// Stand-in for jodd-mail's EmailAddress (the app calls a jodd-mail API no served version has): a mail address with an optional personal name.
package jodd.mail;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class EmailAddress {
    private final String personalName;
    private final String email;

    public EmailAddress(String personalName, String email) {
        this.personalName = personalName;
        this.email = email;
    }

    /** Parses "Name <a@b>" or a bare address; an unparsable text is kept whole as the address. */
    public EmailAddress(String address) {
        String name = null;
        String addr = address;
        try {
            InternetAddress parsed = new InternetAddress(address, false);
            name = parsed.getPersonal();
            addr = parsed.getAddress();
        } catch (AddressException ignored) {
        }
        this.personalName = name;
        this.email = addr;
    }

    public String getPersonalName() {
        return personalName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        if (personalName == null || personalName.isEmpty()) {
            return email;
        }
        return personalName + " <" + email + ">";
    }
}
