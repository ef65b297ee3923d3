// Stand-in for jodd-mail's EmailAttachment (the app calls a jodd-mail API no served version has): one attachment's name, content id and data.
package jodd.mail;

import javax.activation.DataSource;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmailAttachment {
    protected final String name;
    protected final String contentId;
    protected final boolean inline;
    protected final DataSource dataSource;
    protected int size = -1;

    public EmailAttachment(String name, String contentId, boolean inline, DataSource dataSource) {
        this.name = name;
        this.contentId = contentId;
        this.inline = inline;
        this.dataSource = dataSource;
    }

    public String getName() {
        return name;
    }

    public String getContentId() {
        return contentId;
    }

    public boolean isInline() {
        return inline;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /** The size in bytes as received, or -1 when unknown. */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void writeToFile(File destination) {
        try (InputStream in = dataSource.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed read or write gives a plain RuntimeException in this stub, where jodd-mail
            // throws its own MailException.
            throw new RuntimeException("Can't write attachment " + name, e);
        }
    }
}
